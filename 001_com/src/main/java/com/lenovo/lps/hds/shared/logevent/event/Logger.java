/*
 * Plain mutable holder that pairs a Header with an untyped event object; the reader sets the
 * header first, then the event, and callers cast the event according to the header's type.
 */
package com.lenovo.lps.hds.shared.logevent.event;

/**
 * 
 * holds a log header and its event
 * 
 *
 */
public class Logger {

	private Header header;
	private Object event;

	public Logger() {
	}

	public Logger(Header header, Object event) {
		this.header = header;
		this.event = event;
	}

	public Header getHeader() {
		return header;
	}

	public void setHeader(Header header) {
		this.header = header;
	}

	public Object getEvent() {
		return event;
	}

	public void setEvent(Object event) {
		this.event = event;
	}

}
