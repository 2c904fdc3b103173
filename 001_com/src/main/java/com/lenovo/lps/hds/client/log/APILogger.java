/*
 * Buffers log events in a static queue and sends them over a TCP socket to one endpoint from a
 * list of "host:port" strings. The public error, info and warn methods build a Logger (a header
 * plus an APIEvent) through packet and hand it to put. put queues the event, drops the oldest once
 * there are more than 2000, and wakes any thread waiting on se. Each logging call runs init, which
 * starts the daemon Send thread and opens the first connection. setLogsMap needs a non-empty list
 * before logging for this to happen.
 */
package com.lenovo.lps.hds.client.log;

import com.lenovo.lps.hds.shared.logevent.EventLevel;
import com.lenovo.lps.hds.shared.logevent.EventType;
import com.lenovo.lps.hds.shared.logevent.event.APIEvent;
import com.lenovo.lps.hds.shared.logevent.event.Header;
import com.lenovo.lps.hds.shared.logevent.event.Logger;
import com.lenovo.lps.hds.shared.logevent.event.OutPutStreamEvent;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;

public final class APILogger {

	/**
	 * While this list is empty, init starts nothing and put neither trims the queue nor notifies.
	 */
	private static List<String> loggersMap = new LinkedList<String>();

	private static LinkedBlockingQueue<Object> queue = new LinkedBlockingQueue<Object>();
	private static Socket socket;
	private static boolean flag = true;
	/**
	 * Index of the current endpoint in loggersMap; it wraps to 0 after the last entry.
	 */
	private static int idx = 0;
	private static InetSocketAddress address;
	private static String ip = "";
	private static int port = 0;
	private static final String VERSION = "0001";

	private static final int QUEUE_SIZE = 2000;
	private static Send se = null;
	private static OutputStream ou;

	private APILogger() {
	}

	public static void setLogsMap(List<String> list) {
		loggersMap = list;
	}

	private static void init() {
		// flag makes the thread start and first connection happen once, on the first logging call
		// after the list is non-empty.
		if (loggersMap.size() > 0 && flag) {
			se = new Send();
			se.setDaemon(true);
			se.start();	
			flag = false;
			if (loggersMap.size() > 0) {
					getCon();
			}
		}
	}

	// Connects to the current "host:port" entry, moving on to the next one on failure.
	private static void getCon() {
		// Tries at most loggersMap.size() entries starting at idx: with three entries and idx 1,
		// it tries 1, 2, then 0, and stops at the first success.
		for (int attempt = 0; attempt < loggersMap.size(); attempt++) {
		
		try {				    
			// An entry like "host:9000" gives host "host" and port 9000; a connect timeout of 1000
			// ms follows.
			ip = loggersMap.get(idx).split(":")[0];
			port = Integer.parseInt(loggersMap.get(idx).split(":")[1]);
			address = new InetSocketAddress(ip, port);
			socket = new Socket();
		    socket.connect(address,1000);
			return;
		    
		} catch (IOException e) {
			idx++;
			if (idx == loggersMap.size()) {
				idx = 0;
			}
		}
		}
	}

	public static void error(String info, Throwable ex) {
		error(info, "", ex);
	}

	public static void error(String info, String userName, Throwable ex) {
		init();

		// Exceptions from building or queueing the event are caught here, so this overload never
		// throws to the caller.
		try {
			Logger log = packet(info, userName, ex, EventLevel.ERROR);
			APILogger.put(log);
		} catch (Exception e) {
		}
	}

	public static void error(String info) {
		error(info, "");
	}

	public static void error(String info, String userName) {
		init();
		Logger log = packet(info, userName, EventLevel.ERROR);

		APILogger.put(log);
	}

	public static void info(String info) {
		info(info, "");
	}

	public static void info(String info, String userName) {
		init();
		Logger log = packet(info, userName, EventLevel.INFO);
		APILogger.put(log);
	}

	public static void warn(String info) {
		warn(info, "");
	}

	public static void warn(String info, String userName) {
		init();
		Logger log = packet(info, userName, EventLevel.WARN);
		APILogger.put(log);
	}

	private static void put(Logger log) {

		// The queue is unbounded, so offer succeeds and the cap is applied afterwards: at 2001
		// entries one poll brings it back to 2000.
		queue.offer(log);
		if (loggersMap.size() > 0) {
			synchronized (se) {
				if (queue.size() > QUEUE_SIZE) {
					queue.peek();
					queue.poll();
				}
				se.notifyAll();
			}
		}

	}

	public static void send() {
		// Waits only while the queue is empty; put wakes it after queueing.
		synchronized (se) {
			if (queue.size() < 1) {
				try {
					se.wait();
				} catch (InterruptedException e) {
				}
			}
		}
			// With no socket yet, the call returns without writing anything.
			if(socket!=null){
				try {
					// probes the connection; throws if the peer is gone
					socket.sendUrgentData(0xFF);
					ou = socket.getOutputStream();
					if (queue.size() > 0) {
						synchronized (queue) {
							// The event is peeked and removed only after flush, so a failed write
							// leaves it queued for the next connection.
							Logger log = (Logger) queue.peek();
							OutPutStreamEvent out = new OutPutStreamEvent(ou);
							out.writeEvent(log);

							ou.flush();

							queue.poll();

						}
					}

				} catch (Exception e) {
					// Moves past the failed endpoint before reconnecting, so getCon starts with
					// the next entry.
					idx++;
					if (idx == loggersMap.size()) {
						idx = 0;
					}
					getCon();
					// no server reachable: wait before the next try rather than retry at once
					if (!socket.isConnected()) {
						try {
							Thread.sleep(1000);
						} catch (InterruptedException ie) {
						}
					}
				}
				
			}

	}

	private static Logger packet(String info, String userName, EventLevel lev) {

		Header h = new Header();
		h.setProNumber(VERSION);
		h.setLevel(lev.getValue());
		h.setType(EventType.API.getValue());
		h.setCurrentTime(System.currentTimeMillis());
		// Length is the message's byte count in the platform default charset.
		h.setLength(info.getBytes().length);

		APIEvent ee = new APIEvent();
		ee.setUserName(userName);

		ee.setMessage(info);
		ee.setThrowable(null);

		Logger log = new Logger(h, ee);

		return log;

	}

	private static Logger packet(String info, String userName,
			Throwable ex, EventLevel lev) throws Exception {

		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		// The stack trace is captured as text, and the header length adds its bytes to the
		// message's.
		ex.printStackTrace(new PrintWriter(buf, true));
		String expMessage = buf.toString();

		Header h = new Header();
		h.setProNumber(VERSION);
		h.setLevel(lev.getValue());
		h.setType(EventType.API.getValue());
		h.setCurrentTime(System.currentTimeMillis());
		h.setLength((info.getBytes().length + expMessage.getBytes().length));

		APIEvent ee = new APIEvent();
		ee.setUserName(userName);

		ee.setMessage(info);
		ee.setThrowableinfo(expMessage);
		ee.setThrowable(ex);

		Logger log = new Logger(h, ee);

		return log;

	}

}
