/*
 * Adapts AccountInfo to PidTicketInfo by mapping the upper-case getters onto the inherited ones.
 */
package com.lenovo.lps.userservice.serveragent.user.impl;

import com.lenovo.lps.userservice.serveragent.user.PidTicketInfo;

public class PidTicketInfoImpl extends AccountInfo implements PidTicketInfo {

	public long getID() {
		return this.getId();
	}

	public String getDeviceID() {
		return this.getDeviceId();
	}

}
