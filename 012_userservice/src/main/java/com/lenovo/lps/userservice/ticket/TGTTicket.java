/*
 * Adds inner and outer ST random data to TicketInfo. The setters store the caller's array itself
 * and the getters return it, so later changes to that array show through the getters.
 */
package com.lenovo.lps.userservice.ticket;

public class TGTTicket extends TicketInfo {
	private byte[] innerSTRandomData;
	private byte[] outerSTRandomData;
	/**
	 * @return the innerSTRandomData
	 */
	public byte[] getInnerSTRandomData() {
		return innerSTRandomData;
	}
	/**
	 * @param innerSTRandomData the innerSTRandomData to set
	 */
	public void setInnerSTRandomData(byte[] innerSTRandomData) {
		this.innerSTRandomData = innerSTRandomData;
	}
	/**
	 * @return the outerSTRandomData
	 */
	public byte[] getOuterSTRandomData() {
		return outerSTRandomData;
	}
	/**
	 * @param outerSTRandomData the outerSTRandomData to set
	 */
	public void setOuterSTRandomData(byte[] outerSTRandomData) {
		this.outerSTRandomData = outerSTRandomData;
	}
}
