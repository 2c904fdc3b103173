package com.lenovo.pop.task;

/** DEFAULT: one background thread, in order; NETWORK: a pool for requests. */
public enum ExecutorType {
	DEFAULT, NETWORK
}
