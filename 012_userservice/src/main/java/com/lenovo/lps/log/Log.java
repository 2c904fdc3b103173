/*
 * Wraps two commons-logging loggers per class: the class's own logger for ordinary messages, and
 * one named "biz." plus the class name for business records. getInstance builds a new pair on
 * every call.
 */
package com.lenovo.lps.log;

import org.apache.commons.logging.LogFactory;

/**
 * Platform log: plain messages through commons-logging, business records as one line on the
 * "biz" logger of the class.
 */
public class Log {

	private final org.apache.commons.logging.Log log;

	private final org.apache.commons.logging.Log bizLog;

	private Log(Class clazz) {
		log = LogFactory.getLog(clazz);
		// The "biz." prefix lets the logging configuration route business records separately from
		// the class's ordinary log.
		bizLog = LogFactory.getLog("biz." + clazz.getName());
	}

	public static Log getInstance(Class clazz) {
		return new Log(clazz);
	}

	public boolean isDebugEnabled() {
		return log.isDebugEnabled();
	}

	public void debug(Object message) {
		log.debug(message);
	}

	public void info(Object message) {
		log.info(message);
	}

	/**
	 * A Throwable passed on its own is logged with its text and its stack trace; any other object
	 * is logged as a plain message.
	 */
	public void error(Object message) {
		if (message instanceof Throwable)
			log.error(String.valueOf(message), (Throwable) message);
		else
			log.error(message);
	}

	public void error(Object message, Throwable t) {
		log.error(message, t);
	}

	/**
	 * The eight fields are joined with '|' in argument order into a single info line, for example
	 * 1|42|admin|3|7|res|0|ok; a null name or desc prints as "null".
	 */
	public void biz(int operatorType, long operatorId, String operatorName, int action,
			long resourceId, String resourceName, int result, String desc) {
		bizLog.info(operatorType + "|" + operatorId + "|" + operatorName + "|" + action + "|"
				+ resourceId + "|" + resourceName + "|" + result + "|" + desc);
	}
}
