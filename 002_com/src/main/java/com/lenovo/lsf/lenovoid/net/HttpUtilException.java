/*
 * Checked wrapper that keeps the original exception as its cause, so callers can look at it.
 */
package com.lenovo.lsf.lenovoid.net;

/** A request that got no HTTP response (no network, refused, timed out). */
public class HttpUtilException extends Exception {
    public HttpUtilException(Throwable cause) {
        super(cause);
    }
}
