/*
 * Helpers for the pay tests. start launches a billing server on a free port and points the
 * lenovo.pay.cashier and lenovo.pay.platform system properties at it. waitUntil polls a condition
 * while advancing the main looper, so callbacks posted to that looper get to run.
 */
package com.lenovo.payplussdk.api;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.time.Duration;
import java.util.concurrent.Callable;

import stubs.billing.BillingServer;

/**
 * Test support: the billing stand-in, pointed at by the cashier's and the platform's settings, and
 * a wait that runs the main looper (and its clock) while replies come in.
 */
public final class Billing {

	public static BillingServer start() throws Exception {
		BillingServer server = BillingServer.start(0);
		System.setProperty("lenovo.pay.cashier", server.cashierUrl());
		System.setProperty("lenovo.pay.platform", server.platformUrl());
		return server;
	}

	/**
	 * Makes at most 1000 rounds. Each round sleeps 10 ms of real time for network replies and
	 * idles the main looper 100 ms of its clock. That allows roughly 10 s of real time and 100 s
	 * of looper time before the test fails.
	 */
	public static void waitUntil(Callable<Boolean> condition) throws Exception {
		for (int i = 0; i < 1000; i++) {
			if (condition.call()) {
				return;
			}
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		}
		fail("timed out");
	}
}
