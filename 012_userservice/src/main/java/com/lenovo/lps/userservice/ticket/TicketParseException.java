/*
 * Exception for failures while parsing a ticket. Each constructor passes its optional message and
 * cause straight to the matching LpsRuntimeException constructor.
 */
package com.lenovo.lps.userservice.ticket;

import com.lenovo.lps.LpsRuntimeException;

/**
 * 简单tikcet 解析异常
 */
public class TicketParseException extends LpsRuntimeException {

  public TicketParseException() {
  }

  public TicketParseException(String msg) {
    super(msg);
  }

  public TicketParseException(Throwable cause) {
    super(cause);
  }

  public TicketParseException(String msg, Throwable cause) {
    super(msg, cause);
  }
}
