/*
 * Groups the service's shared constants into nested holder classes. These hold map keys and type
 * names for messages, tickets and configuration, plus numeric codes for account types, user
 * states, logout and revocation reasons, and ticket encoding options. Only AccountType and
 * AccountTypeStr carry logic, converting account-type codes to names and back. SysConfig alone
 * holds static fields that can be reassigned.
 */
package com.lenovo.lps.userservice.common;

public class SystemConstants {
	public static final int TGT_REALMID = 0;
	public static final String LOCALE = "LOCALE";

	public static class PasswordFindBack {
		public static final String USER_NAME = "username";
		public static final String PASSWORD = "password";
		public static final String TYPE = "PasswordFindBack";
	}

	public static class SendPassword {
		public static final String USER_NAME = "username";
		public static final String PASSWORD = "password";
		public static final String TYPE = "SendPassword";
	}

	public static class VerifyInfo {
		public static final String TYPE = "verifyInfo";
		public static final String USER_ID = "userId";
		public static final String REQUEST_URL_PATH = "requestUrlPath";
		public static final String VERIFY_CODE = "verifyCode";
		public static final String USER_NAME = "userName";
		public static final String CB = "cb";
		public static final String REALM = "realm";
	}

	public static final class MailMessageType {
		public final static String TYPE = "mailMessageType";
	}

	public static class SupportedChannel {
		public static final String EMAIL = "email";
	}

	public static class PasswordFormat {
		public static final int PLAINTEXT = 0;
		public static final int MD5 = 1;
	}

	public static class AccountType {
		public static final int EMAIL = 1;
		/**
		 * The codes are distinct bits: 1, 2 and 4.
		 */
		public static final int PID = 1 << 1;
		public static final int MOBILE = 1 << 2;

		/**
		 * This matches exact codes only, so a combined value such as 3 (EMAIL and PID) returns
		 * null. EMAIL maps to SupportedChannel.EMAIL, which is the same text as
		 * AccountTypeStr.EMAIL.
		 */
		public static final String toString(int nAccountType) {
			if (EMAIL == nAccountType) {
				return SupportedChannel.EMAIL;
			} else if (PID == nAccountType) {
				return AccountTypeStr.PID;
			} else if (MOBILE == nAccountType) {
				return AccountTypeStr.MOBILE;
			} else {
				return null;
			}
		}
	}

	public static class AccountTypeStr {
		final public static String EMAIL = "email";
		final public static String PID = "pid";
		final public static String MOBILE = "msisdn";

		/**
		 * This is the inverse of AccountType.toString. Calling equals on the constant makes a null
		 * argument return -1 instead of throwing, and any unknown string also gives -1.
		 */
		public static int toAccountType(String accountTypeStr) {
			if (EMAIL.equals(accountTypeStr)) {
				return AccountType.EMAIL;
			} else if (PID.equals(accountTypeStr)) {
				return AccountType.PID;
			} else if (MOBILE.equals(accountTypeStr)) {
				return AccountType.MOBILE;
			} else {
				return -1;
			}
		}
	}

	public static class RevokeUserTicketType {
		public static final int CLIENT_LOGOUT = 0;
		public static final int PASSWORD_RESET = 1;
		public static final int DEVICE_UNBIND = 2;
	}

	public static class LogoutType {
		public static final int NORMAL = 0;
		public static final int PWD_RESET = 1;
		public static final int TICKET_EXPIRED = 2;
		public static final int UNBIND = 3;
	}

	/**
	 * Format configuration for ticket.
	 * 
	 */
	public static class TicketConfig {

		public final static int BASE16ENCODE = 0;
		public final static int BASE64ENCODE = 1;

		public final static int NOENCRYPTION = 0;
		public final static int AESENCRYPTION = 1;

		public final static int NODIGEST = 0;
		public final static int HMACDIGEST = 1;

		/**
		 * TICKET_LENGTH is a count of 30; the unit it is measured in is not fixed here.
		 */
		public final static int TICKET_LENGTH = 30;
	}

	public static class UserState {
		/**
		 * The verified values are bits: email is 0x01 and msisdn is 0x04, so both together make
		 * 0x05. The other state pairs are plain 1/0 flags.
		 */
		public final static int VERIFIED_EMAIL = 0x01;
		public final static int VERIFIED_MSISDN = 0x04;
		public final static int UNVERIFIED = 0x00;

		public final static int DELETED = 0x01;
		public final static int UNDELETED = 0x00;

		public final static int ENABLED = 0x01;
		public final static int DISABLED = 0x00;

		public final static int BINDED = 0x01;
		public final static int UNBINDED = 0x00;

		public final static String VERIFY_CHANNEL_EMAIL = "email";
		public final static String VERIFY_CHANNEL_SMS = "sms";

		public final static int VERIFY_ACTION_CONFIRM = 0;
		public final static int VERIFY_ACTION_CANCEL = 1;

		public final static int PWD_RESET_CONFIRM = 0;
		public final static int PWD_RESET_CANCEL = 1;

		/**
		 * Both the verify actions and the reset actions use 0 for confirm and 1 for cancel; -1
		 * stays apart from both.
		 */
		public final static int ACTION_DEFAULT = -1; // default action for error,
														// unknown and failed
	}

	/**
	 * Accepted credential type for accountType attribute of Credential class.
	 * 
	 */
	public static class AcceptCredentialType {
		public static final int EMAIL = 1;
		public static final int IMEI = 2;
	}

	public static class TicketValueProperty {
		/**
		 * The random part of a ticket value is 8 long.
		 */
		public static final int RANDOM_DATA_LENGTH = 8;
		public static final String USERID = "userId";
		public static final String TTL = "ttl";
		public static final String ISSUETIME = "issueDate";
		public static final String REALMPID = "realmPid";
		public static final String CATEGORY = "category";
		public static final String RANDOMDATA = "randomData";
		public static final String OTHERDATA = "otherData";
		public static final String HMACDATA = "hmacData";
		public static final String DEVICEID = "deviceId";
		public static final String EXPIRETIME = "expireTime";
		public static final String TICKET_MAP = "ticketMap";
		public static final String SRC_VALUE = "srcValue";
	}

	public static class TicketRegistry {
		/**
		 * The table names are built from this prefix, e.g. USS_USER_ plus TGT gives USS_USER_TGT.
		 */
		public final static String TABLE_PREFIX = "USS_USER_";
		public final static String TGT = "TGT";
		public final static String ST = "ST";
		public final static String REVOKE_USER_TICKET = "REVOKE_USER_TICKET";
		/**
		 * 29 days in seconds: 29 × 24 × 60 × 60 = 2,505,600.
		 */
		public static final int EXP_TIME_IN_SEC = 29 * 24 * 60 * 60; // 29
																	// days
	}

	public static class SysConfig {
		public final static String KEY = "key";
		public final static String HMACSHA1 = "hmac-sha1";
		public final static String AES = "aes";
		public final static String SERVICE = "service";
		public final static String REALM = "realm";
		public final static String SYSCONFIGPATH = "SYSCONFIGPATH";
		/**
		 * Unlike the other fields here, these two are not final and start as null, so any code can
		 * assign them at run time.
		 */
		public static Object HMACSHA1_VALUE = null;
		public static Object AES_VALUE = null;
	}
	
	public static class ServerAgent {
		public final static String USER_ID = "userID";
		public final static String LPS_IDENTITY_INFO = "LPS_IdentityInfo";
	}
	
	public static class PageFlag{
		/**
		 * These page flags are 0 for verification and 1 for a forgotten password.
		 */
		public final static int VerifyFlag = 0;
		public final static int ForgetPwd = 1;
	}
	
	public static class messageType{
		public final static String CONTENT = "content";
		public final static String SUBJECT = "subject";
		public final static String FROMNAME = "fromname";
		public final static String LANG = "lang";
		public final static String USERNAME = "username";
	}
	
	public static class SMSRegisterResult{
		public final static String TO_PHONE = "to";
		public final static String USE_PHONE = "usephone";
		public final static String SMS_BODY = "smsbody";
	}
	
}
