/*
 * An empty package-private final class with no members or behavior.
 */
package com.lenovo.lps.reaper.sdk.sdac;

final class EmptyHolder
{
}
