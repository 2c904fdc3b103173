/*
 * Read-only view of a user ticket: account id, bind PID, credential type, username and device
 * details.
 */
package com.lenovo.lps.userservice.serveragent.user;

public interface UserTicketInfo {

	public long getID();
	
	public long getBindPID();
	
	public String getDeviceID();
	
	public String getCredentialType();
	
	public String getDeviceIDType();

	public String getDeviceVendor();

	public String getDeviceFamily();

	public String getDeviceModel();
	
	public String getUsername();

	public String getAndroidID();
}
