/*
 * Exposes the same array object as ServerHosts, so a change to an element is visible through both
 * names.
 */
package com.lenovo.lps.reaper.sdk.util;

public final class DefaultServerHosts {
	public static final String[] addresses = ServerHosts.addresses;
}
