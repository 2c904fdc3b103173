/*
 * Mutable holder for an API event's user name, message and error, the error kept both as a
 * Throwable and as text; no setter checks its value, so any field may be null.
 */
package com.lenovo.lps.hds.shared.logevent.event;

/**
 * Body of an API log event.
 */
public class APIEvent {

    private String userName;
    private String message;
    private Throwable throwable;
    private String throwableinfo;

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public Throwable getThrowable() {
        return throwable;
    }

    public void setThrowable(Throwable throwable) {
        this.throwable = throwable;
    }

    public String getThrowableinfo() {
        return throwableinfo;
    }

    public void setThrowableinfo(String throwableinfo) {
        this.throwableinfo = throwableinfo;
    }
}
