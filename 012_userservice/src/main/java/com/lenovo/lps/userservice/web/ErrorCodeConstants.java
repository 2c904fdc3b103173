/*
 * Defines the error codes the web layer reports, each as a fixed four-digit string.
 * ErrorCodeMapper finds a code's text by joining a prefix, a dot and this string, so "0100"
 * becomes the key errorcode.0100.
 */
package com.lenovo.lps.userservice.web;

public class ErrorCodeConstants {

	/**
	 * Codes are text, not numbers, so the leading zero is part of the value and "100" would not
	 * match.
	 */
	public static final String UNVALID_USERNAME = "0100";

	public static final String PASSWORD_INCORRECT = "0101";

	public static final String DEVICEID_INCONSISTENT_NEED_BIND = "0102";

	public static final String USER_NOT_EXIST = "0103";

	public static final String DUPLICATE_USERNAME = "0104";

	public static final String UNVERIFIED = "0105";

	public static final String USERID_NOT_EXIST = "0107";

	public static final String INVALID_DEVICE_ID = "0110";
	
	public static final String ACCOUNT_DISABED = "0111";

	public static final String UNVALID_TGT = "0120";

	public static final String UNVALID_SERVICEID = "0121";

	public static final String SERVICE_UNSUPPORT = "0123";
	
	public static final String INVALID_REQUEST_DATA = "0135";

	public static final String INVALID_VERIFY_CODE = "0140";

	public static final String VERIFY_CODE_TIMEOUT = "0141";

	public static final String REQUEST_LOCKED = "0151";
	
	public static final String NEED_VC = "0160";
	
	public static final String BAD_PID_PWD = "0161";
	
	public static final String BAD_PID = "0162";
	
	public static final String PID_DISABLED = "0163";
	
	public static final String UNVALID_PASSWORD = "0170";
	
	public static final String ACCOUNT_ALREADY_VERIFIED = "0180";
	
	public static final String CONTACT_VERIFY_FAIL = "0181";
	
	public static final String UNVALID_LPSST = "0530";
	
	public static final String LPSSI_NOT_FOUND = "0532";
	
	public static final String UNVALID_LPSUST = "0540";
	
	public static final String LPSUSI_NOT_FOUND = "0542";
		
	public static final String LOAD_SACONFIG_FAILED = "0550";
	
	/**
	 * This code is out of numeric order, like 0404 below. Position in the class has no effect;
	 * only the value counts, and it must differ from every other code.
	 */
	public static final String UNVALID_MO = "0190";
	
	public static final String INTERFACE_OUT = "0404";
	
}
