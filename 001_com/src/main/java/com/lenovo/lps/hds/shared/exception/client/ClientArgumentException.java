/*
 * A HadesException subtype that adds no fields and exists so callers can catch it on its own. Each
 * of its three constructors forwards the code, message and cause unchanged.
 */
package com.lenovo.lps.hds.shared.exception.client;

import com.lenovo.lps.hds.shared.exception.HadesException;

public class ClientArgumentException extends HadesException {

    private static final long serialVersionUID = 1L;

    public ClientArgumentException(long errorCode, String msg, Throwable ex) {
        super(errorCode, msg, ex);
    }

    public ClientArgumentException(long errorCode, Throwable ex) {
        super(errorCode, ex);
    }

    public ClientArgumentException(long errorCode, String msg) {
        super(errorCode, msg);
    }
}
