/*
 * Adds a bind pid and a credential type to AccountInfo to satisfy UserTicketInfo. The interface's
 * upper-case getters forward to the inherited or local camel-case ones. The username is not stored
 * but is looked up in the cache by account id on every call.
 */
package com.lenovo.lps.userservice.serveragent.user.impl;

import com.lenovo.lps.userservice.cache.InfinispanCache;
import com.lenovo.lps.userservice.serveragent.user.UserTicketInfo;

public class UserTicketInfoImpl extends AccountInfo implements UserTicketInfo {

	private long bindPid;
	private String credentialType;

    public String getCredentialType() {
        return credentialType;
    }

    public void setCredentialType(String credentialType) {
        this.credentialType = credentialType;
    }

    public long getBindPid() {
		return bindPid;
	}
	public long getBindPID() {
		return this.getBindPid();
	}

	public void setBindPid(long bindPid) {
		this.bindPid = bindPid;
	}

	public long getID() {
		return this.getId();
	}

	public String getDeviceID() {
		return this.getDeviceId();
	}

	public String getUsername() {
		return InfinispanCache.getUsername(this.getID());
	}
}
