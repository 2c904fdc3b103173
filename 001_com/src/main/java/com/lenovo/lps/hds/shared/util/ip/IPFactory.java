/*
 * Builds an IPv4Network when the string contains a slash, otherwise a plain IPv4AddressRange.
 */
package com.lenovo.lps.hds.shared.util.ip;

public abstract class IPFactory {

	public static IPv4AddressRange createIPv4AddressRange(String ipstring) {
		if (ipstring.indexOf("/") != -1)
			return new IPv4Network(ipstring);
		else
			return new IPv4AddressRange(ipstring);
	}

}
