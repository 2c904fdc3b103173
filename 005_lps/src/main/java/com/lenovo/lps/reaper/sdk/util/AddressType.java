/*
 * Enum declaring the two constants Domain and Http, with no fields or behavior.
 */
package com.lenovo.lps.reaper.sdk.util;

public enum AddressType
{
  Domain, Http;
}
