/*
 * A blacklist entry matched only by its lpsst string; the BlackList sweep drops it once ttl times
 * 1000 plus generationTime is earlier than the current millisecond clock.
 */
package com.lenovo.lps.userservice.model;

import java.util.Date;

public class BlackObj {
	private Date time = new Date();
	private String lpsst;
	private int ttl;
	private Long generationTime;

	public Date getTime() {
		return time;
	}

	public void setTime(Date time) {
		this.time = time;
	}

	/**
	 * Time, ttl and generationTime are ignored, so list contains and remove match any entry with
	 * the same lpsst.
	 */
	public boolean equals(Object obj) {
		if (obj instanceof BlackObj) {
			BlackObj o = (BlackObj) obj;
			if (o.getLpsst().equals(getLpsst())) {
				return true;
			} else {
				return false;
			}
		} else {
			return false;
		}
	}

	public String getLpsst() {
		return lpsst;
	}

	public void setLpsst(String lpsst) {
		this.lpsst = lpsst;
	}

	public int getTtl() {
		return ttl;
	}

	public void setTtl(int ttl) {
		this.ttl = ttl;
	}

	public Long getGenerationTime() {
		return generationTime;
	}

	public void setGenerationTime(Long generationTime) {
		this.generationTime = generationTime;
	}
}
