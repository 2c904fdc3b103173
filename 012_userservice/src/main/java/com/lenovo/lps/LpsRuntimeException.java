/*
 * Unchecked exception with the four standard constructors, so callers can wrap checked failures
 * without declaring them.
 */
package com.lenovo.lps;

public class LpsRuntimeException extends RuntimeException {

	public LpsRuntimeException() {
		super();
	}

	public LpsRuntimeException(String message) {
		super(message);
	}

	public LpsRuntimeException(Throwable cause) {
		super(cause);
	}

	public LpsRuntimeException(String message, Throwable cause) {
		super(message, cause);
	}
}
