/*
 * Base class for the checked ticket exceptions. It holds two error codes and an account-type flag
 * that subclasses set through its constructors. getCode is final, so every subclass reports the
 * same way: the cause's description when a cause exists, otherwise one of the two codes.
 */
package com.lenovo.lps.userservice.ticket.exception;

public abstract class TicketException extends Exception {

	private static final long serialVersionUID = -6000583436059919480L;
	private String code;
	private String code2;
	private boolean isPIDAccount;

	public TicketException(String code, String code2, boolean isPIDAccount) {
		this.code = code;
		this.code2 = code2;
		this.isPIDAccount = isPIDAccount;
	}

	public TicketException(String code, String code2, boolean isPIDAccount, Throwable throwable) {
		super(throwable);
		this.code=code;
		this.code2=code2;
		this.isPIDAccount = isPIDAccount;
	}
	
	
	/**
	 * 有cause时返回cause的描述，否则按账号类型返回code或code2
	 */
	final public String getCode() {
		// A cause takes priority over both codes, so an exception built with a throwable never
		// reports code or code2.
		if (getCause() != null) {
			return getCause().toString();
		}
		return this.isPIDAccount ? this.code : this.code2;
	}

}
