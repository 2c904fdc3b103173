/*
 * Read-only view of an account id and device details carried with a ticket.
 */
package com.lenovo.lps.userservice.serveragent.user;

public interface PidTicketInfo {

	public long getID();
	
	public String getDeviceID();

	public String getDeviceIDType();
	
	public String getDeviceVendor();

	public String getDeviceFamily();

	public String getDeviceModel();

	public String getAndroidID();
	
}
