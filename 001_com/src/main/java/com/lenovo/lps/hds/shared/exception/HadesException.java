/*
 * A checked exception that carries a numeric error code along with the usual message and cause.
 * The client subclasses add no state and pass their arguments straight to these constructors.
 */
package com.lenovo.lps.hds.shared.exception;

/***
 * <p>HadesException(Hades Exception and errorCode)
 *
 */
public class HadesException extends Exception {

    private static final long serialVersionUID = 6736183848799241212L;

    private long errorCode = -1;

    public HadesException(long errorCode) {
        // Passes an empty message so that getMessage returns "" instead of null.
        this(errorCode, "");
    }

    public HadesException(long errorCode, String msg) {
        super(msg);
        this.errorCode = errorCode;
    }

    public HadesException(long errorCode, Exception ex) {
        // The Throwable overload below does the same thing. Passing only a cause makes Throwable
        // use the cause's toString as the message.
        super(ex);
        this.errorCode = errorCode;
    }

    public HadesException(long errorCode, Throwable ex) {
        super(ex);
        this.errorCode = errorCode;
    }

    public HadesException(long errorCode, String msg, Throwable ex) {
        super(msg, ex);
        this.errorCode = errorCode;
    }

    /**
     * @return the errorCode
     */
    public long getErrorCode() {
        return errorCode;
    }

    /**
     * @param errorCode
     *            the errorCode to set
     */
    public void setErrorCode(long errorCode) {
        // The error code can still be changed after the exception is built.
        this.errorCode = errorCode;
    }

}
