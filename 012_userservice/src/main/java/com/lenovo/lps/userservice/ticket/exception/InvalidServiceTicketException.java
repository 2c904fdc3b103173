/*
 * Ticket exception for a rejected service ticket. The boolean argument picks which of two codes
 * getCode reports: true gives CODE ("0530"), false gives CODE2 ("0540"). Callers can also supply
 * their own pair of codes.
 */
package com.lenovo.lps.userservice.ticket.exception;

public class InvalidServiceTicketException extends TicketException {

	private static final long serialVersionUID = 3256723974594508849L;
	private static final String CODE = "0530";
	private static final String CODE2 = "0540";

	public InvalidServiceTicketException(boolean isLpsst) {
		super(CODE, CODE2, isLpsst);
	}

	public InvalidServiceTicketException(String code, String code2,
			boolean isLpsst) {
		super(code, code2, isLpsst);
	}

	public InvalidServiceTicketException(boolean isLpsst, Throwable throwable) {
		super(CODE, CODE2, isLpsst, throwable);
	}

	public InvalidServiceTicketException(String code, String code2,
			boolean isLpsst, Throwable throwable) {
		super(code, code2, isLpsst, throwable);
	}

}
