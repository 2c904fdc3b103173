package com.lenovo.lps.userservice.common;

import com.lenovo.lps.log.Log;

/**
 * Wraps the platform Log to write business records with a fixed field layout and a version tag on
 * the description.
 */
public class BusinessLog
{
	private Log log;
	
	/**
	 * Placeholder values for fields that have nothing to log; callers pass these in place of null.
	 */
	public static final int INT_NULL = -1;
	public static final long LONG_NULL = -1L;
	public static final String STRING_NULL = "";
	
	/**
	 * Values for the result argument of biz.
	 */
	public static final int RESULT_SUCCEED = 1;
	public static final int RESULT_FAILED = 0;
	
	/**
	 * Values for the operator_type argument of biz.
	 */
	public static final int OPERATOR_DEVICE = 1;
	public static final int OPERATOR_SERVICE = 2;
	public static final int OPERATOR_USER = 3;
	public static final int OPERATOR_PRINCIPAL = 4;
	
	//System main processor entry point related error.
	public static final int BaseAction =900;
	
	//Client requests check code
	public static final int ACTION_GET_PICTURE_VERIFY_CODE = 901;
	//Register
	public static final int ACTION_REG_PID_USER = 902;
	/**
	 * Action codes are written into the log records, so changing an existing number changes how
	 * earlier and later records match up.
	 */
	public static final int ACTION_REG_EMIAL_OR_MSISDN_USER = 903;
	//Activation
	public static final int ACTION_RETRIEVE_ACTIVATION_CODE = 904;
	public static final int ACTION_SEND_ACTIVATION_EMAIL = 905;
	public static final int ACTION_SEND_ACTIVATION_SMS = 906;
	//login
	public static final int ACTION_GET_TGT = 907;
	public static final int ACTION_RENEW_TGT = 908;
	public static final int ACTION_GET_ST = 909;
	//Modify password
	public static final int ACTION_MODIFY_PASSWORD = 910;
	//Retrieve a  password forwarding
	public static final int ACTION_RETRIEVE_PASSWORD = 911;
	public static final int ACTION_SEND_RETRIEVE_PASSWORD_EMAIL = 912;
	public static final int ACTION_SEND_RETRIEVE_PASSWORD_SMS = 913;
	//Sign out
	public static final int ACTION_LOGOUT = 914;
	//Account [Active]
	public static final int ACTION_ACTIVE_EMAIL_ACCOUNT = 915;
	public static final int ACTION_ACTIVE_MSISDN_ACCOUNT = 916;
	//Reset the password [new]
	public static final int ACTION_RESET_EMAIL_PASSWORD = 917;
	public static final int ACTION_SEND_NEW_PASSWORD_EMAIL = 918;
	public static final int ACTION_RESET_MSISDN_PASSWORD = 919;
	public static final int ACTION_SEND_NEW_PASSWORD_SMS = 920;
	
	//Get ID
	public static final int ACTION_GET_UID = 921;
	//The PID obtained
	public static final int ACTION_GET_PID = 922;
	//Gets the user profile
	public static final int ACTION_GET_USER_PROFILE = 923;
	//Connect the database failed
	public static final int ACTION_CONNECT_DB_FAILED = 924;
	//Connection mail server failed
	public static final int ACTION_CONNECT_MAIL_SERVER_FAILED = 925;
	//MemCached connection server failed
	public static final int ACTION_CONNECT_MEMCACHED_SERVER_FAILED = 926;
	//Connect the SMS server failed
	public static final int ACTION_CONNECT_SMS_SERVER_FAILED = 927;
	//Loading configuration file failed
	public static final int ACTION_LOAD_CONFIG_FAILED = 928;
	
	//Gets the userid by password
	public static final int ACTION_GET_USERID_BY_PASSWORD = 929;
	//Push users to send the phone number and text content, using the mobile phone number and SMS content to AuthService registration, and related verification, database access, and so on
	public static final int ACTION_GET_SMS_REGISTER_INFO = 930;
	//Gets the ST by password
	public static final int ACTION_GET_ST_BY_PASSWORD = 931;
	//Get userinfo based on the user name and password
	public static final int ACTION_GET_USERINFO_BY_PASSWORD = 932;
	//Gets the userinfo based on the specified field value. The field can be pid, userAlias and mailAddress
	public static final int ACTION_GET_USERINFO_BY_REALM = 933;
	//Gets the pidByRealm based on the user name
	public static final int ACTION_GET_PID_BY_REALM = 934;
	//Gets the PID and device information based on the user name and password
	public static final int ACTION_GET_USER_PID_AND_DEVICE_INFO = 935;

	/**
	 * Codes 936 to 939 continue the main sequence above.
	 */
	public static final int ACTION_PC_GET = 936;
	public static final int ACTION_PID_PROFILE_GET = 937;

	public static final int ACTION_SEND_SMSREG_RESULT_SMS = 938;
	
	public static final int ACTION_DEL_USER_PC = 939;
	
	
	/**
	 * Codes 960 to 968 form their own block, kept apart from the main sequence.
	 */
	public static final int ACTION_WAUTHEN_SUBLOGIN = 960;
	public static final int ACTION_WAUTHEN_LOGIN = 961;
	public static final int ACTION_WAUTHEN_VERIFY = 962;
	public static final int ACTION_WAUTHEN_RESETPWD = 963;
	public static final int ACTION_WAUTHEN_RESETPWD2 = 964;
	public static final int ACTION_WAUTHEN_MOFIFYPWD = 965;
	public static final int ACTION_WAUTHEN_LOGOUT = 966;
	public static final int ACTION_WAUTHEN_REGISTER = 967;
	public static final int ACTION_WAUTHEN_MODIFY_USERNAME = 968;
	
	//Get pid after registration
	public static final int ACTION_GET_PID_REG = 970;
	//Extend the registration mode, mobile phone numbers sent SMS registered
	public static final int ACTION_SMS_REG = 971;
	
	/**
	 * Configuration loading codes use the 980s, away from the other action groups.
	 */
	public static final int ACTION_LOAD_SACONFIG_FAILED = 980;
	public static final int ACTION_SHOW_SACONFIG_DATA = 981;

	/**
	 * Codes from 999 count downward, so new codes here must not reuse 995 to 999.
	 */
	public static final int ACTION_SA_AUTHENTICATE_FAILED = 999;
	
	public static final int ACTION_SET_PIDALIAS=998;
	public static final int ACTION_GET_PIDALIAS=997;
	public static final int ACTION_GET_VERIFICATIONSTATUS=996;
	public static final int ACTION_GOTOVERIFY=995;
	
	public BusinessLog(Class clazz)
	{
		log = Log.getInstance(clazz);
	}
	
	@SuppressWarnings("unused")
	private BusinessLog(){super();}
	
	 public void biz(int operator_type, long operator_id, String operator_name, 
			 int action, int resource_id, String resource_name, int result, String des)
	{
		// Null strings are replaced with the empty placeholder so the log record always has every
		// field.
		if(operator_name == null) operator_name = STRING_NULL;
		if(resource_name == null) resource_name = STRING_NULL;
		if(des == null) des = STRING_NULL;
		 // Every description is prefixed with "V1.2; ", so an empty description is logged as
		 // "V1.2; ".
		 log.biz(operator_type, operator_id, operator_name, action, resource_id, resource_name, result, "V1.2" + "; " +des);
	}
	
}
