/*
 * A separate HadesException type for a distinct catch clause. Every constructor needs an error
 * code plus a message, a cause or both, and forwards them unchanged to the parent.
 */
package com.lenovo.lps.hds.shared.exception.client;

import com.lenovo.lps.hds.shared.exception.HadesException;

public class ClientInnerException extends HadesException {

    private static final long serialVersionUID = 1L;

    public ClientInnerException(long errorCode, String msg, Throwable ex) {
        super(errorCode, msg, ex);
    }

    public ClientInnerException(long errorCode, Throwable ex) {
        super(errorCode, ex);
    }

    public ClientInnerException(long errorCode, String msg) {
        super(errorCode, msg);
    }
}
