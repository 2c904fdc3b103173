/*
 * A HadesException subtype that callers can catch separately. Its constructors mirror the parent's
 * three-argument, cause and message forms without adding behaviour.
 */
package com.lenovo.lps.hds.shared.exception.client;

import com.lenovo.lps.hds.shared.exception.HadesException;

public class ClientUserException extends HadesException {

	private static final long serialVersionUID = 1L;

	public ClientUserException(long errorCode, String msg, Throwable ex) {
		super(errorCode, msg, ex);
	}

	public ClientUserException(long errorCode, Throwable ex) {
		super(errorCode, ex);
	}

	public ClientUserException(long errorCode, String msg) {
		super(errorCode, msg);
	}
}
