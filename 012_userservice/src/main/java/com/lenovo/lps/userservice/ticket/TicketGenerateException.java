/*
 * Signals a failure while generating a ticket. The four constructors only pass an optional message
 * and cause up to LpsRuntimeException and add no state of their own.
 */
package com.lenovo.lps.userservice.ticket;

import com.lenovo.lps.LpsRuntimeException;

public class TicketGenerateException extends LpsRuntimeException {

    public TicketGenerateException() {
        super();
    }

    public TicketGenerateException(String message) {
        super(message);
    }

    public TicketGenerateException(Throwable cause) {
        super(cause);
    }

    public TicketGenerateException(String message, Throwable cause) {
        super(message, cause);
    }

}
