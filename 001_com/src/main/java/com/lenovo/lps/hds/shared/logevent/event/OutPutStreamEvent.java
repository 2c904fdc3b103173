package com.lenovo.lps.hds.shared.logevent.event;

import java.io.IOException;
import java.io.OutputStream;

/**
 *
 * the class is used to write a log event to an outputstream
 * 
 * its usage:
 *  OutPutStreamEvent outputstream = new OutPutStreamEvent(OutputStream outputstream); 
 *  outputstream.writeEvent(Logger logger)
 *  
 */
public class OutPutStreamEvent {

	private OutputStream out;
	private Logger log;

	public OutPutStreamEvent(OutputStream out) {
		this.out = out;
	}

	/**
	 * Writes the header and then, only for type 1, the API body; other types produce a header-only
	 * record.
	 */
	public void writeEvent(Logger logger) throws IOException {
		this.log = logger;
		this.writeHeader();
		if (log.getHeader().getType() == 1) {
			this.writeAPIEvent();
		}
	}

	/**
	 * write the header into the outputstream.
	 * 
	 * @throws IOException
	 */
	private void writeHeader() throws IOException {
		String proNumber = log.getHeader().getProNumber();
		int level = log.getHeader().getLevel();
		int type = log.getHeader().getType();
		long currentTime = log.getHeader().getCurrentTime();
		long length = log.getHeader().getLength();
		// The writing order must stay in step with InPutStreamEvent.readHeader: proNumber, level,
		// type, currentTime, then length.
		out.write(WriteUtil.stringToByte(proNumber));
		out.write(WriteUtil.intToByte(level));
		out.write(WriteUtil.intToByte(type));
		out.write(WriteUtil.longToByte(currentTime));
		out.write(WriteUtil.longToByte(length));
	}

	/**
	 * write the api-event as binary data into the outputstream;
	 * the throwable info is cut to at most 4194304 bytes
	 * 
	 * @throws IOException
	 */
	private void writeAPIEvent() throws IOException {
		String userName = ((APIEvent) log.getEvent()).getUserName();
		// The length prefix uses getBytes() in the platform charset, so it matches the written
		// bytes only if stringToByte encodes the same way.
		int namelen = userName.getBytes().length;
		out.write(WriteUtil.intToByte(namelen));
		out.write(WriteUtil.stringToByte(userName));
		String message = ((APIEvent) log.getEvent()).getMessage();
		// The message length is written as 8 bytes while the name length uses 4; the reader
		// expects exactly these widths.
		long meslen = message.getBytes().length;
		out.write(WriteUtil.longToByte(meslen));
		out.write(WriteUtil.stringToByte(message));
		Throwable e = ((APIEvent) log.getEvent()).getThrowable();
		// Whether the throwable info is written is decided by the Throwable object, not by the
		// info string; with no throwable a zero length is written, which the reader treats as
		// absent.
		if (e != null) {
			byte[] objarray = ((APIEvent) log.getEvent()).getThrowableinfo()
					.getBytes();
			long throwlen = objarray.length;
			// Throwable info longer than 4194304 bytes is cut to its first 4194304 bytes, and the
			// length prefix states the cut size so the reader stays aligned.
			if (throwlen > 4194304) {
				byte[] limitArray = new byte[4194304];
				System.arraycopy(objarray, 0, limitArray, 0, 4194304);
				out.write(WriteUtil.longToByte(4194304L));
				out.write(limitArray);
			} else {
				out.write(WriteUtil.longToByte(throwlen));
				out.write(objarray);
			}
		} else {
			out.write(WriteUtil.longToByte(0L));
		}

	}
}
