package com.lenovo.lps.hds.shared.logevent.event;

import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;

/**
 * 
 * the class is used to read a log event from an inputstream
 * its usage:
 * InPutStreamEvent inputstream = new InPutStreamEvent(InputStream inputstream)
 * inputstream.readEvent()
 *
 */
public class InPutStreamEvent {

	private InputStream in;
	/**
	 * One Logger instance is reused by every readEvent call, so each call overwrites the header
	 * and event returned by the previous one.
	 */
	private Logger log = new Logger();

	public InPutStreamEvent(InputStream in) {
		this.in = in;
	}

	/**
	 * read a log from the inputstream; returns null when the event type is not an api event
	 * @throws IOException
	 */
	public Logger readEvent() throws IOException {
		Header h = new Header();
		log.setHeader(h);
		// The header is read before the body because its type field decides whether an API event
		// body follows at all.
		this.readHeader(in);
		// Only type 1 carries an API body; for any other type nothing beyond the header is
		// consumed from the stream.
		if (log.getHeader().getType() == 1) {
			APIEvent api = new APIEvent();
			log.setEvent(api);
			this.readAPIEvent(in);
			return log;
		}
		return null;
	}

	/**
	 * read the logheader from inputstream
	 * @param in
	 * @throws IOException
	 */
	public void readHeader(InputStream in) throws IOException {
		byte[] proNumber = new byte[4];
		byte[] level = new byte[4];
		byte[] type = new byte[4];
		byte[] length = new byte[8];
		byte[] currentTime = new byte[8];
		// Fields are read in the order proNumber, level, type, currentTime, length; currentTime
		// comes before length, matching the writer's order.
		// A closed stream ends the reader instead of giving empty headers forever.
		int n = in.read(proNumber);
		if (n < 0)
			throw new EOFException("End of log stream");
		System.arraycopy(readBytes(in, proNumber.length - n), 0, proNumber, n, proNumber.length - n);
		level = readBytes(in, level.length);
		type = readBytes(in, type.length);
		// These fields are read in full through readBytes, like the body fields.
		currentTime = readBytes(in, currentTime.length);
		length = readBytes(in, length.length);
		log.getHeader().setProNumber(WriteUtil.byteToString(proNumber));
		log.getHeader().setLevel(WriteUtil.byteToInt(level));
		log.getHeader().setType(WriteUtil.byteToInt(type));
		log.getHeader().setCurrentTime(WriteUtil.byteToLong(currentTime));
		log.getHeader().setLength(WriteUtil.byteToLong(length));
	}

	/**
	 * read the apievent from the inputstream
	 * @param in
	 * @throws IOException
	 */
	public void readAPIEvent(InputStream in) throws IOException {
		byte[] nn = new byte[4];
		nn = readBytes(in, nn.length);
		int namelen = WriteUtil.byteToInt(nn);
		byte[] username = readBytes(in, namelen);
		((APIEvent) log.getEvent()).setUserName(WriteUtil
				.byteToString(username));
		byte[] ll = new byte[8];
		ll = readBytes(in, ll.length);
		long messlen = WriteUtil.byteToLong(ll);
		byte[] message = readBytes(in, messlen);
		((APIEvent) log.getEvent())
				.setMessage(WriteUtil.byteToString(message));
		byte[] throwtemp = new byte[8];
		throwtemp = readBytes(in, throwtemp.length);
		long throwlen = WriteUtil.byteToLong(throwtemp);
		if (throwlen != 0) {
			// This cap of 4194304 bytes matches the cut the writer applies, so a larger value
			// means the stream is out of step or corrupt.
			if (throwlen < 0 || throwlen > 4194304) {
				throw new IOException("Invalid throwable length: " + throwlen);
			}
			byte[] throwAble = readBytes(in, throwlen);
			((APIEvent) log.getEvent()).setThrowableinfo(WriteUtil
					.byteToString(throwAble));
		}

	}

	/**
	 * Reads exactly len bytes or fails; a negative length or one above Integer.MAX_VALUE is
	 * rejected before any allocation.
	 */
	private static byte[] readBytes(InputStream in, long len) throws IOException {
		if (len < 0 || len > Integer.MAX_VALUE) {
			throw new IOException("Invalid field length: " + len);
		}
		// The initial buffer is capped at 8192 bytes so a large declared length does not allocate
		// up front; the buffer grows only as data actually arrives.
		ByteArrayOutputStream buf = new ByteArrayOutputStream((int) Math.min(len, 8192L));
		byte[] chunk = new byte[8192];
		long remaining = len;
		while (remaining > 0) {
			int n = in.read(chunk, 0, (int) Math.min(chunk.length, remaining));
			// A stream that ends before len bytes have arrived raises EOFException instead of
			// returning a truncated field.
			if (n < 0) {
				throw new EOFException("Unexpected end of stream");
			}
			buf.write(chunk, 0, n);
			remaining -= n;
		}
		return buf.toByteArray();
	}

}
