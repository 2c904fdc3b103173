/*
 * Lets a checked exception travel through code that may throw only unchecked ones, keeping it as
 * the cause.
 */
package com.lenovo.lps.hds.shared.util;

/**
 * A RuntimeException that carries a checked exception.
 */
public class WrappedRuntimeException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    public WrappedRuntimeException(Exception x) {
        super(x);
    }
}
