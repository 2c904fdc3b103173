/*
 * A HadesException subtype with one constructor, so every instance needs both an error code and a
 * message.
 */
package com.lenovo.lps.hds.shared.exception.http;

import com.lenovo.lps.hds.shared.exception.HadesException;

public class LFSFileNotFoundException extends HadesException {

	private static final long serialVersionUID = -597865280373232356L;

	public LFSFileNotFoundException(long errorcode, String msg) {
		super(errorcode, msg);
	}

}
