package com.lenovo.lps.userservice.web;

import java.io.IOException;
import java.util.Properties;

/**
 * Lazily loaded lookup of error-code texts from ErrorCodeMapper.properties beside this class.
 */
public class ErrorCodeMapper {

	private static ErrorCodeMapper mapper=null;
	
	public static ErrorCodeMapper instance(){
		
		// The check and assignment are not synchronized, so two first callers may each load the
		// file; both end with equal contents.
		if(null!=mapper){
			return mapper;
		}
		
		Properties properties = new Properties();
		
		try {
			// A failed load only prints the trace, leaving an empty table where every get returns
			// null and every contains returns false.
			properties.load( ErrorCodeMapper.class.getResourceAsStream(ErrorCodeMapper.class.getSimpleName()+".properties") );
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		mapper = new ErrorCodeMapper();
		mapper.prop = properties;
		
		return mapper;
	}
	
		
	
	private Properties prop = null; 
	
	
	/**
	 * prefix must be the same as one used in .properties file. 
	 * @param prefix use <b>"errorcode"</b>.
	 * @see #setDefaultPrefix(String)
	 * @param key 
	 */
	public String get(String prefix, String key){
		// Keys have the form prefix.key, for example "errorcode.0100"; a description is found by
		// passing "0100.desc" as key.
		return prop.getProperty(prefix+"."+key);		
	}
	
	private String defaultPrefix = "errorcode";
	
	/**
	 * Stored and exposed but not used by any lookup in this class.
	 */
	private String defaultSuffix = "desc";
	
	public String getDefaultPrefix() {
		return defaultPrefix;
	}

	public void setDefaultPrefix(String defaultPrefix) {
		this.defaultPrefix = defaultPrefix;
	}

	/**
	 * Looks the key up under the default prefix, which is <b>"errorcode"</b>
	 * unless changed.
	 * @param key
	 * @see #setDefaultPrefix(String)
	 */
	public String get(String key){
		return get(this.defaultPrefix, key);
	}
	
	/**
	 * prefix must be the same as one used in .properties file. 
	 * @param prefix use "errorcode"
	 * @param key 
	 */
	public boolean contains(String prefix, String key){
		return prop.containsKey(prefix+"."+key);				
	}
	
	/**
	 * @param key
	 * @see #contains(String, String)
	 * @see #setDefaultPrefix(String)
	 */
	public boolean contains(String key){
		return contains(this.defaultPrefix, key);
	}
	
	private ErrorCodeMapper(){}
	
	public static void main(String[] args) {
		
		ErrorCodeMapper mapper = ErrorCodeMapper.instance();
		
		System.out.println(mapper.contains("errorcode", "0100"));
		
		System.out.println(mapper.contains("errorcode", "0104"));
		
		System.out.println(mapper.contains("0100"));
		
		System.out.println(mapper.contains("0104"));
		
		System.out.println( mapper.get("errorcode", "0100") );
		
		System.out.println( mapper.get("errorcode", "0104") );

		System.out.println( mapper.get("0100") );
		
		System.out.println( mapper.get("0104") );
		

		System.out.println( mapper.get("errorcode", "0100.desc") );
		
		System.out.println( mapper.get("errorcode", "0104.desc") );

		System.out.println( mapper.get("0100.desc") );
		
		System.out.println( mapper.get("0104.desc") );
	}

	/**
	 * @return the defaultSuffix
	 */
	public String getDefaultSuffix() {
		return defaultSuffix;
	}

	/**
	 * @param defaultSuffix the defaultSuffix to set
	 */
	public void setDefaultSuffix(String defaultSuffix) {
		this.defaultSuffix = defaultSuffix;
	}
	
}
