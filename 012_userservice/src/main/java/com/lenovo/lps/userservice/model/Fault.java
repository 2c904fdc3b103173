package com.lenovo.lps.userservice.model;

/**
 * Error reply of a rejected request, handed to the error page as request attribute "fault".
 */
public class Fault {
	private String errorId;
	private String message;
	private String detail;
	/**
	 * The time is kept as ready-made text; this class does not format it.
	 */
	private String time;

	public String getErrorId() {
		return errorId;
	}

	public void setErrorId(String errorId) {
		this.errorId = errorId;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public String getDetail() {
		return detail;
	}

	public void setDetail(String detail) {
		this.detail = detail;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}
}
