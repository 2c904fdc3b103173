package com.lenovo.lps.hds.shared.exception.mgm;

import java.io.Serializable;

/**
 * Unchecked. It carries a code plus an optional message key and arguments, but never message text,
 * so getMessage() is null.
 */
public class MGMException extends RuntimeException implements Serializable {

    private static final long serialVersionUID = -7919097855626447362L;
   
    /** The message key of the exception */
    private final String key;
    
    /** The message args of the exception */
    private final Object[] args;
    
    private final int code;

    public MGMException(int code) {
        super();
        this.key = null;
        this.args = null;
        this.code = code;
    }

    public MGMException(int code, String key) {
        this.key = key;
        this.args = null;
        this.code = code;
    }

    /**
     * args is stored and later returned as the same array, not a copy.
     */
    public MGMException(int code,String key, Object[] args) {
        this.key = key;
        this.args = args;
        this.code = code;
    }

    public MGMException(int code,Object[] args) {
        super();
        this.key = null;
        this.args = args;
        this.code = code;
    }

    /**
     * Returns the message key of the exception.
     *
     * @return The message key of the exception.
     */
    public String getMessageKey() {
        // Null when built with the code-only or the code-and-args constructor.
        return key;
    }

    /**
     * Returns the message arguments of the exception.
     *
     * @return The message arguments of the exception.
     */
    public Object[] getMessageArgs() {
        return args;
    }
    
    public int getCode() {
        return code;
    }
}
