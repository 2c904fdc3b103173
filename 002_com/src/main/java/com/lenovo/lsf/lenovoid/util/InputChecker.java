/*
 * Static regex checks for phone numbers and verification codes, with account checks passed on to
 * SdkUtils and two methods kept as aliases.
 */
package com.lenovo.lsf.lenovoid.util;

import java.util.regex.Pattern;

/** Checks typed input before it is sent: accounts are a mail address or a mobile number (SdkUtils' rule). */
public final class InputChecker {
	/**
	 * Exactly eleven digits beginning with 1. For example, "12345678901" passes, while
	 * "1234567890" and "+12345678901" fail.
	 */
	private static final Pattern PHONE = Pattern.compile("^1[0-9]{10}$");
	private static final Pattern CODE = Pattern.compile("^\\d{4,6}$");

	private InputChecker() {
	}

	public static boolean isValidPhone(String phone) {
		// null is rejected before matching, because the matcher would throw on it.
		return phone != null && PHONE.matcher(phone).matches();
	}

	public static boolean isValidAccount(String account) {
		return SdkUtils.isValidUserName(account);
	}

	public static boolean isAccountValid(String account) {
		return isValidAccount(account);
	}

	/** An SMS or mail code: 4 to 6 digits. */
	public static boolean isValidVerifyCode(String code) {
		return code != null && CODE.matcher(code).matches();
	}

	public static boolean isCaptchaValid(String code) {
		return isValidVerifyCode(code);
	}
}
