/*
 * Ticket exception for a rejected ticket-granting ticket. Both default codes are "0120", so with
 * the default constructors the boolean flag does not change what getCode returns. Callers can
 * supply their own pair of codes to make the flag matter.
 */
package com.lenovo.lps.userservice.ticket.exception;

public class InvalidTicketGrantingTicketException extends TicketException {

	private static final long serialVersionUID = 3256723974594508849L;
	private static final String CODE = "0120";
	private static final String CODE2 = "0120";

	public InvalidTicketGrantingTicketException(boolean isLpstgt) {
		super(CODE, CODE2, isLpstgt);
	}

	public InvalidTicketGrantingTicketException(String code, String code2,
			boolean isLpsst) {
		super(code, code2, isLpsst);
	}

	public InvalidTicketGrantingTicketException(boolean isLpstgt,
			Throwable throwable) {
		super(CODE, CODE2, isLpstgt, throwable);
	}

	public InvalidTicketGrantingTicketException(String code, String code2,
			boolean isLpsst, Throwable throwable) {
		super(code, code2, isLpsst, throwable);
	}

}
