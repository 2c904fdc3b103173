/*
 * Each constant gets its own cached pool in AsyncTaskRunner.
 */
package com.lenovo.pop.http;

/**
 * Kinds of background work run by AsyncTaskRunner.
 */
public enum ExecutorType {
	IO, DEFAULT, NETWORK
}
