/*
 * Reads validation-config.xml once into a lazily created singleton, then checks user-supplied
 * strings against the limits and regular expressions it holds. getInstance creates the object
 * through a synchronized initialiser. The constructor reads each policy element with XPath into a
 * field and publishes itself only after every read succeeds. Each is...Valid method rejects null
 * input, applies any configured length bounds (zero means no bound), then requires the whole value
 * to match the configured pattern or date format. Getters expose the loaded settings, and main
 * prints whether a sample number fits the cellphone pattern.
 */
package com.lenovo.lps.userservice.common;

import java.io.InputStream;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.commons.validator.GenericValidator;
import org.apache.oro.text.regex.MalformedPatternException;
import org.apache.oro.text.regex.PatternCompiler;
import org.apache.oro.text.regex.PatternMatcher;
import org.apache.oro.text.regex.Perl5Compiler;
import org.apache.oro.text.regex.Perl5Matcher;
import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.Node;
import org.dom4j.io.SAXReader;
import org.springframework.util.StringUtils;

/**
 * Validation rules loaded from validation-config.xml.
 */
public class USSValidationUtils
{
    private static Log log = LogFactory.getLog(USSValidationUtils.class);
    /**
     * Set only at the end of a successful constructor run. It stays null while the config is
     * missing or unreadable, and getInstance then tries again on the next call.
     */
    private static USSValidationUtils instance;
    /**
     * Held statically, unlike the other settings. It stays empty when the config has no pattern,
     * and String.matches with an empty regex accepts only the empty string.
     */
    private static String passwordPattern = "";
    /**
     * Zero, the default when the element is absent, turns off the lower-length check in
     * isPasswordValid; the same holds for maxPasswordLength and the upper check.
     */
    private int minPasswordLength;
    private int minPasswordNumerics;
    private int maxPasswordLength;
    /**
     * Filled from the username-policy element but applied as the length bounds of isEmailValid;
     * zero disables either bound.
     */
    private int minEmailAddrLength;
    private int maxEmailAddrLength;
    /**
     * Source text for the static emailPattern, which is compiled from it on first use.
     */
    private String emailPatternStr;
    private String birthdayDateFormat;
    private String generalDateFormat;
    private String cellphoneNoPattern;
    /**
     * Zero disables the upper-length check in isCellphoneNoValid.
     */
    private int cellphoneNoMaxLength;
    private String verifyCodePattern;
    private String imeiNoPattern;
    private String genderPattern;
    private String zipCodePattern;
    private String nicknamePattern;
    private String realnamePattern;
    private String stateOrCityPattern;
    private String addressPattern;
    private String tagPattern;
    
    public String getCellphoneNoPattern() {
        return cellphoneNoPattern;
    }

    /**
     * Private, so only initialise creates the object. It copies each present, non-blank element
     * into its field and leaves the field at its default otherwise.
     */
    private USSValidationUtils()
    {
    	Document xmlDoc = null;
    	try {
        	String resourceName = "validation-config.xml";
	        InputStream inputStream = ResourceLocator.getResource(resourceName, false);
			SAXReader reader = new SAXReader();
			xmlDoc = reader.read(inputStream); 
			
			// An early return here leaves instance null, so getInstance hands null to its caller.
			if(null == xmlDoc)
			{
				log.debug("[## USS ##] Cannot instanciate xml Document object.");
				return;
			}	
			Node node = null;
			
			// Every lookup below follows one rule: a missing node, or text that is empty or
			// whitespace only, keeps the field's default, so one absent element never blocks the
			// rest. Integer.valueOf throws NumberFormatException on non-numeric text; that
			// exception is not caught here and escapes from getInstance.
			node = xmlDoc.selectSingleNode("//validation-config/password-policy/min-length");
			// The text is trimmed before parsing, so padded content such as " 8 " yields 8.
			if(null != node && StringUtils.hasText(node.getText()))			
				minPasswordLength = Integer.valueOf(node.getText().trim());
			
			node = xmlDoc.selectSingleNode("//validation-config/password-policy/max-length");
			if(null != node && StringUtils.hasText(node.getText()))
				maxPasswordLength = Integer.valueOf(node.getText().trim());
			
			node = xmlDoc.selectSingleNode("//validation-config/password-policy/min-numerics");
			if(null != node && StringUtils.hasText(node.getText()))
				minPasswordNumerics = Integer.valueOf(node.getText().trim());
			
			// Pattern text is stored untrimmed, so whitespace inside the element becomes part of
			// the regex.
			node = xmlDoc.selectSingleNode("//validation-config/password-policy/password-pattern");
			if(null != node && StringUtils.hasText(node.getText()))
				passwordPattern = node.getText();
			
			node = xmlDoc.selectSingleNode("//validation-config/date-policy/birthday-date-format");
			if(null != node && StringUtils.hasText(node.getText()))
				birthdayDateFormat = node.getText();
			
			node = xmlDoc.selectSingleNode("//validation-config/date-policy/general-date-format");
			if(null != node && StringUtils.hasText(node.getText()))
				generalDateFormat = node.getText();
			
			// Unlike the password limits, these values are parsed without trimming, so the element
			// text must be bare digits.
			node = xmlDoc.selectSingleNode("//validation-config/username-policy/min-length");
			if(null != node && StringUtils.hasText(node.getText()))
				minEmailAddrLength = Integer.valueOf(node.getText());
			
			node = xmlDoc.selectSingleNode("//validation-config/username-policy/max-length");
			if(null != node && StringUtils.hasText(node.getText()))
				maxEmailAddrLength = Integer.valueOf(node.getText());

			node = xmlDoc.selectSingleNode("//validation-config/username-policy/email-pattern");
			if(null != node && StringUtils.hasText(node.getText()))	
				emailPatternStr =  node.getText();
			
			// The cellphone pattern is also read by main through getCellphoneNoPattern, where a
			// different regex engine compiles it.
			node = xmlDoc.selectSingleNode("//validation-config/phoneno-policy/cellphone");
			if(null != node && StringUtils.hasText(node.getText()))	
				cellphoneNoPattern =  node.getText();
					
			node = xmlDoc.selectSingleNode("//validation-config/phoneno-policy/cellphone-no-max-length");
			if(null != node && StringUtils.hasText(node.getText()))	
				cellphoneNoMaxLength =  Integer.valueOf(node.getText());
			
			node = xmlDoc.selectSingleNode("//validation-config/gender/gender-pattern");
			if(null != node && StringUtils.hasText(node.getText()))	
				genderPattern =  node.getText();
			
			node = xmlDoc.selectSingleNode("//validation-config/verify-code-policy/verify-code-pattern");
			if(null != node && StringUtils.hasText(node.getText()))	
				verifyCodePattern =  node.getText();
			
			node = xmlDoc.selectSingleNode("//validation-config/tag-for-verify-code-policy/tag-pattern");
			if(null != node && StringUtils.hasText(node.getText()))	
				tagPattern =  node.getText();
			
	
			node = xmlDoc.selectSingleNode("//validation-config/imei-no-policy/imei-no-pattern");
			if(null != node && StringUtils.hasText(node.getText()))	
				imeiNoPattern =  node.getText();
			
			node = xmlDoc.selectSingleNode("//validation-config/zip-code/zip-code-pattern");
			if(null != node && StringUtils.hasText(node.getText()))	
				zipCodePattern =  node.getText();
			
			node = xmlDoc.selectSingleNode("//validation-config/nickname/nickname-pattern");
			if(null != node && StringUtils.hasText(node.getText()))	
				nicknamePattern =  node.getText();
			
			node = xmlDoc.selectSingleNode("//validation-config/realnmae/realname-pattern");
			if(null != node && StringUtils.hasText(node.getText()))	
				realnamePattern =  node.getText();
			
			node = xmlDoc.selectSingleNode("//validation-config/state-city/state-city-pattern");
			if(null != node && StringUtils.hasText(node.getText()))	
				stateOrCityPattern =  node.getText();
			
			node = xmlDoc.selectSingleNode("//validation-config/address/address-pattern");
			if(null != node && StringUtils.hasText(node.getText()))	
				addressPattern =  node.getText();
			
			// Every loaded setting is logged at debug level, so a run with debug on shows exactly
			// which values took effect.
			log.debug("Min password length - " + minPasswordLength);
			log.debug("Max password length - " + maxPasswordLength);
			log.debug("Min username length - " + minEmailAddrLength);
			log.debug("Max username length - " + maxEmailAddrLength);
			log.debug("emailPatternStr - " + emailPatternStr);
			log.debug("Min password numerics - " + minPasswordNumerics);
			log.debug("valid password pattern - " + passwordPattern);
			log.debug("birthday date format - " + birthdayDateFormat);
			log.debug("general date format - " + generalDateFormat);
			log.debug("cellphone no pattern - " + cellphoneNoPattern);
			log.debug("cellphone No Max Length - " + cellphoneNoMaxLength);
			log.debug("gender pattern - " + genderPattern);
			log.debug("zipCode pattern - " + zipCodePattern);
			log.debug("nickname Pattern - " + nicknamePattern);
			log.debug("realname Pattern - " + realnamePattern);
			log.debug("state Or City pattern - " + stateOrCityPattern);
			log.debug("address pattern - " + addressPattern);
			log.debug("imei no pattern - " + imeiNoPattern);
			log.debug("verify code pattern - " + verifyCodePattern);
			log.debug("tag 4 verify code pattern - " + tagPattern);
			// Publishing the instance as the last step means a half-read configuration is never
			// handed out through getInstance.
			instance = this;  
    	} catch(DocumentException de) {
    		// A parse failure is logged and swallowed. instance stays null and the next
    		// getInstance call repeats the whole load.
    		log.error("Unable to instantiate USSValidationUtils.");
    	}

    }
    
    /**
     * The unsynchronized null check keeps later calls cheap; only early callers enter initialise.
     * The result can still be null when loading failed.
     */
    public static USSValidationUtils getInstance()
    {
        if (instance == null)
        {
            initialise();
        }
        return instance;
    }
    
    private static synchronized void initialise()
    {
        // Check for instance again to prevent double instantiation.
        if (instance == null)
        {
            // The new object is not kept here; the constructor stores itself into instance on
            // success.
            new USSValidationUtils();
        }
    }

    /**
     * Checks null, then the minimum and maximum lengths, then a full match of passwordPattern.
     * With min 6 and max 20, "abc" fails the first length test and a 25-character value fails the
     * second, both before the regex is tried.
     */
    public boolean isPasswordValid(String password)
    {
        if (log.isDebugEnabled())
        {
            log.debug("Checking password");
        }
        if (password == null)
        {
            if (log.isDebugEnabled())
            {
                log.debug("Password cannot be null");
            }
            return false;
        }
        if ( minPasswordLength > 0 && password.length() < minPasswordLength)
        {
            if (log.isDebugEnabled())
            {
                log.debug("Password failed length check - " + minPasswordLength);
            }
            return false;
        }
        if ( maxPasswordLength > 0 && password.length() > maxPasswordLength)
        {
            if (log.isDebugEnabled())
            {
                log.debug("Password failed length check - " + maxPasswordLength);
            }
            return false;
        }
        if ( !password.matches( passwordPattern ))
        {
            if (log.isDebugEnabled())
            {
                log.debug("Password failed pattern check - " + passwordPattern);
            }
            return false;
        }
        return true;        
    }

    /**
     * Delegates to GenericValidator.isDate with strict set to false. The value must parse under
     * birthdayDateFormat with a non-lenient parser, but its length need not equal the format's
     * length.
     */
    public boolean isBirthdateValid(String birthdate)
    {
        if (log.isDebugEnabled())
        {
            log.debug("Checking birthdate : " + birthdate);
        }
        
        if (birthdate == null)
        {
            if (log.isDebugEnabled())
            {
                log.debug("Birthdate cannot be null");
            }
            return false;
        }
        
        boolean isBirthdate = false;
        isBirthdate = GenericValidator.isDate(birthdate,birthdayDateFormat, false);

        return isBirthdate;  
    }

    /**
     * Null is rejected first. GenericValidator.matchRegexp then requires the entire code to match
     * verifyCodePattern, not just a substring of it.
     */
    public boolean isVerifyCodeValid(String verifyCode)
    {
    	 if (log.isDebugEnabled())
         {
             log.debug("Checking verify code : " + verifyCode);
         }
         
         if (verifyCode == null)
         {
             if (log.isDebugEnabled())
             {
                 log.debug("verifyCode cannot be null");
             }
             return false;
         }
         
         if ( !GenericValidator.matchRegexp(verifyCode, verifyCodePattern) ) 
         {
        	 if (log.isDebugEnabled())
             {
                 log.debug("Verify code failed pattern check - " + verifyCodePattern);
             }
             return false;
        	}
         return true;  
    }
    
    public boolean isDeviceIdValid(String deviceId)
    {
        return false;
    }
    
    /**
     * Same flow as the verify-code check: reject null, then require a full match of imeiNoPattern.
     */
    public boolean isImeiNoValid(String imeiNo)
    {
    	 if (log.isDebugEnabled())
         {
             log.debug("Checking imei No : " + imeiNo);
         }
         
         if (imeiNo == null)
         {
             if (log.isDebugEnabled())
             {
                 log.debug("imeiNo cannot be null");
             }
             return false;
         }
         
         if ( !GenericValidator.matchRegexp(imeiNo, imeiNoPattern) ) 
         {
        	 if (log.isDebugEnabled())
             {
                 log.debug("IMEI No Pattern failed pattern check - " + imeiNoPattern);
             }
             return false;
        	}
         return true;  
    }

    /**
     * Same flow as isBirthdateValid, but parses against generalDateFormat instead.
     */
    public boolean isGeneralDateValid(String generalDate)
    {
        if (log.isDebugEnabled())
        {
            log.debug("Checking general date : " + generalDate);
        }
        
        if (generalDate == null)
        {
            if (log.isDebugEnabled())
            {
                log.debug("generalDate cannot be null");
            }
            return false;
        }
        
        boolean isBirthdate = false;
        isBirthdate = GenericValidator.isDate(generalDate,generalDateFormat, false);

        return isBirthdate;  
    }

    /**
     * The length test runs before the pattern, so an over-long value is logged as a length failure
     * even if it would also miss the regex. With a maximum of 11, "13412345678" passes the length
     * test and is then matched in full against cellphoneNoPattern.
     */
    public boolean isCellphoneNoValid(String cellphoneNo)
    {
        if (log.isDebugEnabled())
        {
            log.debug("Checking cellphone No : " + cellphoneNo);
        }
        
        if (cellphoneNo == null)
        {
            if (log.isDebugEnabled())
            {
                log.debug("Cellphone No cannot be null");
            }
            return false;
        }
        if ( cellphoneNoMaxLength > 0 && cellphoneNo.length() > cellphoneNoMaxLength)
        {
            if (log.isDebugEnabled())
            {
                log.debug("Cellphone No failed length check - " + cellphoneNoMaxLength);
            }
            return false;
        }
        if ( !GenericValidator.matchRegexp(cellphoneNo, cellphoneNoPattern) ) {
       	 if (log.isDebugEnabled())
            {
                log.debug("Cellphone No failed pattern check - " + cellphoneNoPattern);
            }
            return false;
       	
       }
        return true;  
    }

    /**
     * isBlankOrNull rejects null and values that are empty after trimming, so a whitespace-only
     * gender never reaches the regex. A non-blank value with surrounding spaces still goes to the
     * regex untrimmed.
     */
    public boolean isGenderValid(String gender)
    {
    	if (log.isDebugEnabled())
        {
            log.debug("Checking gender : " + gender);
        }

    	if ( GenericValidator.isBlankOrNull(gender) )
    	{
	   	 	if (log.isDebugEnabled())
	        {
	            log.debug("Gender failed length check - BlankOrNull");
	        }
	        return false;
    	}
    	
        if ( !GenericValidator.matchRegexp(gender, genderPattern) ) 
        {
       	 if (log.isDebugEnabled())
         {
             log.debug("Gender failed pattern check - " + genderPattern);
         }
         return false;
        }
        return true;  
    }
    
    /**
     * Same blank-then-pattern order as isGenderValid, using zipCodePattern.
     */
    public boolean isZipCodeValid(String zipCode)
    {
    	if (log.isDebugEnabled())
        {
            log.debug("Checking zip code : " + zipCode);
        }

    	if ( GenericValidator.isBlankOrNull(zipCode) )
    	{
	   	 	if (log.isDebugEnabled())
	        {
	            log.debug("Zip code failed length check - BlankOrNull");
	        }
	        return false;
    	}
    	
        if ( !GenericValidator.matchRegexp(zipCode, zipCodePattern) ) 
        {
       	 if (log.isDebugEnabled())
         {
             log.debug("Zip code failed pattern check - " + zipCodePattern);
         }
         return false;
        }
        return true;  
    }
    
    /**
     * Same blank-then-pattern order, using addressPattern. No length limit is applied beyond what
     * the regex itself encodes.
     */
    public boolean isAddressValid(String address)
    {
    	if (log.isDebugEnabled())
        {
            log.debug("Checking address : " + address);
        }

    	if ( GenericValidator.isBlankOrNull(address) )
    	{
	   	 	if (log.isDebugEnabled())
	        {
	            log.debug("Address failed length check - BlankOrNull");
	        }
	        return false;
    	}
    	
        if ( !GenericValidator.matchRegexp(address, addressPattern) ) 
        {
       	 if (log.isDebugEnabled())
         {
             log.debug("Address failed pattern check - " + addressPattern);
         }
         return false;
        }
        return true;  
    }
    
    /**
     * Same blank-then-pattern order. On a pattern failure this method logs the rejected nickname
     * itself rather than the pattern.
     */
    public boolean isNicknameValid(String nickname)
    {
    	if (log.isDebugEnabled())
        {
            log.debug("Checking nickname : " + nickname);
        }
    	
    	if ( GenericValidator.isBlankOrNull(nickname) )
    	{
	   	 	if (log.isDebugEnabled())
	        {
	            log.debug("Nickname failed length check - BlankOrNull");
	        }
	        return false;
    	}
    	
        if ( !GenericValidator.matchRegexp(nickname, nicknamePattern) ) 
        {
       	 if (log.isDebugEnabled())
         {
             log.debug("Nickname failed pattern check - " + nickname);
         }
         return false;
        }
        
        return true;  
    }

    /**
     * Same shape as isNicknameValid: the debug log on failure carries the rejected value, not
     * realnamePattern.
     */
    public boolean isRealnameValid(String realname)
    {
    	if (log.isDebugEnabled())
        {
        	log.debug("Checking realname : " + realname);
        }
    	
    	if ( GenericValidator.isBlankOrNull(realname) )
    	{
	   	 	if (log.isDebugEnabled())
	        {
	            log.debug("Realname failed length check - BlankOrNull");
	        }
	        return false;
    	}
    	
        if ( ! GenericValidator.matchRegexp(realname, realnamePattern) ) 
        {
       	 if (log.isDebugEnabled())
         {
             log.debug("Realname failed pattern check - " + realname );
         }
         return false;
        }
        
        return true;  
    }
    
    /**
     * Blank tags are rejected before tagPattern is tried, and a pattern failure logs the tag
     * value.
     */
    public boolean isTagValid(String tag)
    {
    	if (log.isDebugEnabled())
        {
            log.debug("Checking tag : " + tag);
        }
    	
    	if ( GenericValidator.isBlankOrNull(tag) )
    	{
	   	 	if (log.isDebugEnabled())
	        {
	            log.debug("Tag failed length check - BlankOrNull");
	        }
	        return false;
    	}
    	
        if ( !GenericValidator.matchRegexp(tag, tagPattern) ) 
        {
       	 if (log.isDebugEnabled())
         {
             log.debug("Tag failed pattern check - " + tag);
         }
         return false;
        }
        
        return true;  
    }

    /**
     * Same blank-then-pattern order, with stateOrCityPattern; a pattern failure logs the submitted
     * name.
     */
    public boolean isStateOrCityValid(String stateOrCityName)
    {
    	if (log.isDebugEnabled())
        {
            log.debug("Checking state or city name : " + stateOrCityName);
        }
    	
    	if ( GenericValidator.isBlankOrNull(stateOrCityName) )
    	{
	   	 	if (log.isDebugEnabled())
	        {
	            log.debug("State or city name failed length check - BlankOrNull");
	        }
	        return false;
    	}
    	
        if ( !GenericValidator.matchRegexp(stateOrCityName, stateOrCityPattern) )
        {
       	 if (log.isDebugEnabled())
         {
             log.debug("State or city name failed pattern check - " + stateOrCityName );
         }
         return false;
        }
        
        return true;  
    }

    public boolean isValidationCodeValid(String code)
    {
    	
        return false;
    }
    
    /**
     * Rejects blank input, then applies the username-policy length bounds, then picks a regex by
     * length: the configured one above five characters, the fixed minimal one otherwise.
     */
    public boolean isEmailValid(String email)
    {
        if (log.isDebugEnabled())
        {
            log.debug("Checking email : " + email);
        }
        
        if ( GenericValidator.isBlankOrNull(email) )
    	{
	   	 	if (log.isDebugEnabled())
	        {
	            log.debug("Email failed length check - BlankOrNull");
	        }
	        return false;
    	}
        
        // Both bounds are inclusive: with min 6, a 6-character address passes this step and a
        // 5-character one is rejected here.
        if (minEmailAddrLength > 0 && email.length() < minEmailAddrLength )
        {
        	
       	 if (log.isDebugEnabled())
         {
             log.debug("email failed length check - " + minEmailAddrLength);
         }
         return false;
        }
   
        if (maxEmailAddrLength > 0 && email.length() > maxEmailAddrLength)
        {
       	 if (log.isDebugEnabled())
         {
             log.debug("email failed length check - " + maxEmailAddrLength);
         }
         return false;
        }
   
        // Short addresses are checked against the minimal built-in pattern
        if (email.length() > 5) {
        	// Compiled on the first long address and then reused by all callers, since
        	// emailPattern is static.
        	if ( null == emailPattern ) {
        		emailPattern = Pattern.compile(emailPatternStr);
        	}
            // Matcher.matches requires the whole address to fit the pattern, not just a prefix.
            Matcher m = emailPattern.matcher(email);
            return m.matches();
        } else {
        	Matcher m = minEmailPattern.matcher(email);
            return m.matches();
        }
    }
    
    /**
     * Used only for addresses of at most five characters. Its single-character classes make
     * exactly five the only length it can match.
     */
    private static final Pattern minEmailPattern = Pattern.compile("^[a-z0-9]@[a-z0-9]\\.[a-z0-9]");
    /**
     * Starts null and is filled once by isEmailValid from emailPatternStr.
     */
    private static Pattern emailPattern = null;

    public int getMinPasswordLength()
    {
        return minPasswordLength;
    }
    
    public int getMinPasswordNumerics()
    {
        return minPasswordNumerics;
    }
    
    public int getMaxPasswordLength()
    {
        return maxPasswordLength;
    }
    
    public String getBirthdayDateFormat()
    {
        return birthdayDateFormat;
    }
    
    public String getGeneralDateFormat()
    {
        return generalDateFormat;
    }
    
    /**
     * Returns the username-policy minimum, the same value isEmailValid enforces as the lower bound
     * on email length.
     */
    public int getMinUsernameLength()
    {
        return minEmailAddrLength;
    }
    
    /**
     * Returns the username-policy maximum, the upper bound isEmailValid enforces.
     */
    public int getMaxUsernameLength()
    {
        return maxEmailAddrLength;
    }


    /**
     * 用样例号码验证手机号码模式。
     */
    public static void main(String[] args) 
    {
    	
    	// Calling getInstance here runs the full XML load before the pattern is tested.
    	USSValidationUtils vu = getInstance();
    	// Uses the Apache ORO Perl5 engine rather than java.util.regex, so the configured pattern
    	// is compiled under Perl5 syntax rules.
    	PatternCompiler compiler = new Perl5Compiler();
    	PatternMatcher matcher = new Perl5Matcher();
    	//验证手机号码方式
    	org.apache.oro.text.regex.Pattern pattern = null;
    	//test 电话号码
    	String input = "13412345678";
    	  try {
    	      // Compile our regular expression.     	      
    	      pattern = compiler.compile(vu.getCellphoneNoPattern());

    	      // Perl5Matcher.matches requires the whole input to match, like the full-match checks
    	      // used by the validators above.
    	      if (matcher.matches(input, pattern)) {
    	        System.out.println(input + " is a cellphone number");
    	        
    	      }
    	      else {
    	        System.out.println(input + " is not a cellphone number");   	       
    	      }
    	  }
    	  catch (MalformedPatternException e) {
    	    System.out.println("Bad pattern."); 
    	    System.out.println(e.getMessage());
    	    // Exits with status 1 so a script running this check sees a malformed pattern as a
    	    // failure.
    	    System.exit(1);    	    
    	  }
          
    }

	public String getGenderPattern() {
		return genderPattern;
	}

	public String getVerifyCodePattern() {
		return verifyCodePattern;
	}

	public String getImeiNoPattern() {
		return imeiNoPattern;
	}

	public String  getEmailPatternStr() {
		return emailPatternStr;
	}

	/**
	 * Updates only the stored text. The compiled emailPattern is rebuilt from it only while that
	 * static field is still null.
	 */
	public void setEmailPatternStr(String emailPattern) {
		this.emailPatternStr = emailPattern;
	}    
}
