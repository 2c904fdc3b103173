/*
 * Lists two host kinds, Domain and Http, with no fields or behaviour.
 */
package com.lenovo.lps.reaper.sdk.util;

public enum HostType {
    Domain,
    Http;
}
