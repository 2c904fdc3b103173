/*
 * Adds nothing beyond its type and serialVersionUID. The message-and-cause, cause-only and
 * message-only constructors each hand the error code straight to HadesException.
 */
package com.lenovo.lps.hds.shared.exception.client;

import com.lenovo.lps.hds.shared.exception.HadesException;

public class ClientOperationException extends HadesException {

	private static final long serialVersionUID = 1L;

	public ClientOperationException(long errorCode, String msg, Throwable ex) {
		super(errorCode, msg, ex);
	}

	public ClientOperationException(long errorCode, Throwable ex) {
		super(errorCode, ex);
	}

	public ClientOperationException(long errorCode, String msg) {
		super(errorCode, msg);
	}
}
