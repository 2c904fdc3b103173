/*
 * Plain data holder for one clientinfo row: ClientDao fills every field from a result set when
 * reading, add reads all but id when inserting, and modify uses only clientId and pt.
 */
package com.lenovo.lps.sdk;

public class ClientInfo {
    /**
     * add never reads this field, so a value set before inserting has no effect.
     */
    private long id;
    private String clientId;
    private String groupName;
    private String pt;
    private long expire;
    private String extarinfo;    
	public long getId() {
		return id;
	}
	
	public void setId(long id) {
		this.id = id;
	}
    
	public String getGroupName() {
		return groupName;
	}
	
	public void setGroupName(String groupName) {
		this.groupName = groupName;
	}
	
	public String getPt() {
		return pt;
	}
	
	public void setPt(String pt) {
		this.pt = pt;
	}
	
	public long getExpire() {
		return expire;
	}
	
	public void setExpire(long expire) {
		this.expire = expire;
	}
	
	public String getExtarinfo() {
		return extarinfo;
	}
	
	public void setExtarinfo(String extarinfo) {
		this.extarinfo = extarinfo;
	}

	public String getClientId() {
		return clientId;
	}

	public void setClientId(String clientId) {
		this.clientId = clientId;
	}
}
