/*
 * Drives PayPlusClient against the billing server from Billing.start. The first test runs a WX_SC
 * trade, then a query and two rescissions; the second runs a pay whose platform URL points at an
 * unreachable port. Callbacks append "code message" strings to one shared list, and resultCount
 * waits until that list grows. Each call is therefore awaited before the next is made, and the
 * final assertion checks both the replies and their order.
 */
package com.lenovo.payplussdk.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.graphics.Bitmap;

import com.lenovo.payplussdk.request.PayRequest;
import com.lenovo.payplussdk.request.QueryRequest;
import com.lenovo.payplussdk.request.RescissionRequest;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import stubs.billing.BillingServer;

@RunWith(RobolectricTestRunner.class)
public class PayPlusClientTest {
	/**
	 * Each test starts its own server, and stop shuts it down after every test.
	 */
	private BillingServer server;
	private final List<String> results = new ArrayList<String>();
	/**
	 * Written by the pay callback; once it is non-null, the trade was created and a QR bitmap came
	 * back.
	 */
	private Bitmap qr;

	@After
	public void stop() {
		server.stop();
	}

	private final QueryCallBack recorder = new QueryCallBack() {
		public void onSucess(String code, String message, String data) {
			results.add(code + " " + message);
		}

		public void onFailed(String code, String message, String data) {
			results.add(code + " " + message);
		}
	};

	/**
	 * Rescission replies go through the same recorder, so they land in the shared list after the
	 * query result.
	 */
	private final RescissionCallBack rescissionRecorder = new RescissionCallBack() {
		public void onSucess(String code, String message, String data) {
			recorder.onSucess(code, message, data);
		}

		public void onFailed(String code, String message, String data) {
			recorder.onFailed(code, message, data);
		}
	};

	/**
	 * Waits on a count, not on a particular entry, because the final assertion checks the contents
	 * and their order.
	 */
	private Callable<Boolean> resultCount(final int n) {
		return new Callable<Boolean>() {
			public Boolean call() {
				return results.size() >= n;
			}
		};
	}

	@Test
	public void aScannedTradeIsUnpaidUntilRescinded() throws Exception {
		server = Billing.start();
		Activity game = Robolectric.buildActivity(Activity.class).setup().get();
		// An empty private key suffices because the billing server checks no signatures.
		PayPlusClient client = new PayPlusClient.Builder().mchId("M1").appId("A1").privateKey("").build();
		// A product code ending in _SC makes the server answer the trade with a qr/ URL. That is
		// the path on which onBackQR receives the bitmap.
		PayRequest trade = new PayRequest(client).productCode(ProductCode.WX_SC.getType()).outOrderId("CO7").payFee("600")
				.goodsName("Gems").nonceStr("1").qeCodeSize(120, 120);
		client.pay(game, trade, new PayPlusCallBack() {
			@Override
			public void onBackQR(String code, Bitmap bmp) {
				qr = bmp;
			}
		});
		Billing.waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return qr != null;
			}
		});
		client.payQuery((QueryRequest) new QueryRequest(client).outOrderId("CO7").nonceStr("2"), recorder);
		Billing.waitUntil(resultCount(1));
		client.rescission((RescissionRequest) new RescissionRequest(client).outOrderId("CO7").nonceStr("3"), rescissionRecorder);
		Billing.waitUntil(resultCount(2));
		client.rescission((RescissionRequest) new RescissionRequest(client).outOrderId("CO8").nonceStr("4"), rescissionRecorder);
		Billing.waitUntil(resultCount(3));

		assertNotNull(qr);
		// Traced: the query finds CO7 still UNPAID, and the first rescission closes it, giving
		// CLOSED. CO8 was never created, so its rescission returns 400404.
		assertEquals("[100000 UNPAID, 100000 CLOSED, 400404 no such trade]", results.toString());
	}

	@Test
	public void aTradeThatCannotReachThePlatformIsReportedAsFailed() throws Exception {
		server = Billing.start();
		// Replaces the platform URL that Billing.start just set with port 1 on the loopback
		// address, so the trade request cannot connect.
		System.setProperty("lenovo.pay.platform", "http://127.0.0.1:1/");
		Activity game = Robolectric.buildActivity(Activity.class).setup().get();
		PayPlusClient client = new PayPlusClient.Builder().mchId("M1").appId("A1").privateKey("").build();
		PayRequest trade = new PayRequest(client).productCode(ProductCode.WX_SC.getType()).outOrderId("CO9").payFee("600")
				.goodsName("Gems").nonceStr("1").qeCodeSize(120, 120);
		client.pay(game, trade, new PayPlusCallBack() {
			@Override
			public void onFailed(String code, String message, String data) {
				results.add(code + " " + message);
			}
		});
		Billing.waitUntil(resultCount(1));
		// The failure callback reports the order id CO9 as its code, followed by "network error".
		assertEquals("[CO9 network error]", results.toString());
	}
}
