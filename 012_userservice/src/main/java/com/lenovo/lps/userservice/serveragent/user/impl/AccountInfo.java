/*
 * Base holder for an account id, device id, device id type and session id, shared by both ticket
 * views. Device vendor, family, model and Android id are not stored here. Each call fetches them
 * from the cache, keyed by the id plus the session id or, when none is set, the device id, and
 * each getter passes its own index.
 */
package com.lenovo.lps.userservice.serveragent.user.impl;

import com.lenovo.lps.userservice.cache.InfinispanCache;

public class AccountInfo {
	
	private long id;

	private String deviceId;

	private String deviceIDType;

	private String sessionId;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public String getDeviceIDType() {
        return deviceIDType;
    }

    public void setDeviceIDType(String deviceIDType) {
        this.deviceIDType = deviceIDType;
    }

    public String getSessionId() {
		return sessionId;
	}
    
    public void setSessionId(String sessionId) {
		this.sessionId = sessionId;
		
		// Blank session ids become null so that cache lookups fall back to the device id; for
		// example, a session id of "  " is stored as null.
		if (this.sessionId != null && this.sessionId.trim().length() == 0)
	            this.sessionId = null;
	}

	public String getDeviceVendor() {
		return InfinispanCache.get(id, 
				sessionId == null ? deviceId : sessionId, 
				1);
	}

	public String getDeviceFamily() {
		return InfinispanCache.get(id, 
				sessionId == null ? deviceId : sessionId, 
				0);
	}

	public String getDeviceModel() {
		return InfinispanCache.get(id, 
				sessionId == null ? deviceId : sessionId, 
				2);
	}

	public String getAndroidID() {
		return InfinispanCache.get(id, 
				sessionId == null ? deviceId : sessionId, 
				3);
	}
}
