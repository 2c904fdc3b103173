/*
 * Carries an LFS error as a HadesException, passing a long code, an optional message and an
 * optional cause to the superclass; int constants such as LfsErrorCode's widen to long.
 */
package com.lenovo.lps.hds.shared.exception.lfs;

import com.lenovo.lps.hds.shared.exception.HadesException;

public class LfsException extends HadesException {

    private static final long serialVersionUID = 1L;
    
    public LfsException(long errorCode, final String msg, Throwable ex) {
        super(errorCode, msg, ex);
    }
    
    public LfsException(long errorCode, Throwable ex) {
        super(errorCode, ex);
    }

    public LfsException(final long errorCode, final String msg) {
        super(errorCode, msg);
    }
}
