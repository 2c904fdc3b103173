/*
 * Mutable pair for one outgoing message: a send count and the Future of its resend, both replaced
 * through setters. The count starts at 0 and the future at null.
 */
package com.veltefen.messagesdk.entity;

import java.util.concurrent.Future;

/** How often a message was sent, and its pending resend. */
public class FutureCount {
	private int count;
	private Future future;

	public int getCount() {
		return count;
	}

	public void setCount(int count) {
		this.count = count;
	}

	public Future getFuture() {
		return future;
	}

	public void setFuture(Future future) {
		this.future = future;
	}
}
