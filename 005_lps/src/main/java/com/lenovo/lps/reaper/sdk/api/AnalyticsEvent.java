/*
 * Immutable record of one legacy event; every field is final and set once, and the only behaviour
 * is reading, indexed parameter lookup and debug printing.
 */
package com.lenovo.lps.reaper.sdk.api;

import com.lenovo.lps.reaper.sdk.util.Level;
import com.lenovo.lps.reaper.sdk.util.Logger2;

/**
 * One event read back from another app's legacy data file (db13/db11/db3 formats), in the order
 * the file readers pass the fields; EventReportHandler2 formats it into a report line. The readers
 * fill some slots that the report line does not carry; those are taken and not kept.
 */
public final class AnalyticsEvent {

	private final long timestamp;
	private final int sessionNumber;
	private final String page;
	private final int eventType;
	private final long eventId;
	private final long counter;
	private final int dispatch;
	private final String category;
	private final String action;
	private final String label;
	private final double value;
	private final int status;
	private final String categoryId;
	private final String region;
	private final Level priority;
	private final ParamMap params;
	private final String source;
	private final String extra;

	/**
	 * Arguments are positional and must match the readers' calls exactly. Swapping two arguments
	 * of the same type, such as category and action, still compiles but mislabels the event.
	 */
	public AnalyticsEvent(long timestamp, int sessionNumber, String page, int eventType, long eventId,
			long counter, long unused1, long unused2, int dispatch, String category, String action, String label,
			double value, int status, int unused3, String categoryId, String region, Level priority,
			ParamMap params, String source, int unused4, String extra) {
		this.timestamp = timestamp;
		this.sessionNumber = sessionNumber;
		this.page = page;
		this.eventType = eventType;
		this.eventId = eventId;
		this.counter = counter;
		this.dispatch = dispatch;
		this.category = category;
		this.action = action;
		this.label = label;
		this.value = value;
		this.status = status;
		this.categoryId = categoryId;
		this.region = region;
		this.priority = priority;
		this.params = params;
		this.source = source;
		this.extra = extra;
	}

	public long getTimestamp() {
		return timestamp;
	}

	public int getSessionNumber() {
		return sessionNumber;
	}

	public String getPage() {
		return page;
	}

	public int getEventType() {
		return eventType;
	}

	public long getEventId() {
		return eventId;
	}

	public long getCounter() {
		return counter;
	}

	public int getDispatch() {
		return dispatch;
	}

	public String getCategory() {
		return category;
	}

	public String getAction() {
		return action;
	}

	public String getLabel() {
		return label;
	}

	public double getValue() {
		return value;
	}

	public int getStatus() {
		return status;
	}

	public String getCategoryId() {
		return categoryId;
	}

	public String getRegion() {
		return region;
	}

	public Level getPriority() {
		return priority;
	}

	public String getSource() {
		return source;
	}

	public String getExtra() {
		return extra;
	}

	/**
	 * Both parameter getters return null when the event has no ParamMap; otherwise the index is
	 * passed to ParamMap unchanged.
	 */
	public String getParamName(int index) {
		return params == null ? null : params.getName(index);
	}

	public String getParamValue(int index) {
		return params == null ? null : params.getValue(index);
	}

	/**
	 * Logs at debug level through Logger2 under the tag AnalyticsEvent; log() does the same.
	 */
	public void print() {
		Logger2.debug("AnalyticsEvent", toString());
	}

	public void log() {
		print();
	}

	@Override
	public String toString() {
		// Debug form category|action|label|value|timestamp|params. For example, category "c",
		// action "a", label null, value 1, timestamp 5 and no params give "c|a|null|1.0|5|null".
		return category + "|" + action + "|" + label + "|" + value + "|" + timestamp + "|" + params;
	}
}
