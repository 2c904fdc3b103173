/*
 * Final class declared with no members.
 */
package com.lenovo.lps.reaper.sdk.util;

public final class EmptyHolder
{
	
}
