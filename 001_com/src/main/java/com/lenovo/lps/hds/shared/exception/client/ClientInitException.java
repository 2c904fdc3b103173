/*
 * A HadesException subtype with no extra state. Its three constructors pass the code, message and
 * cause through unchanged, and none of them accepts a code alone, unlike HadesException.
 */
package com.lenovo.lps.hds.shared.exception.client;

import com.lenovo.lps.hds.shared.exception.HadesException;

public class ClientInitException extends HadesException {

    private static final long serialVersionUID = 1L;

    public ClientInitException(long errorCode, String msg, Throwable ex) {
        super(errorCode, msg, ex);
    }

    public ClientInitException(long errorCode, Throwable ex) {
        super(errorCode, ex);
    }

    public ClientInitException(long errorCode, String message) {
        super(errorCode, message);
    }

}
