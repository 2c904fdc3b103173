/*
 * Holds a start and end time pair and, through addDefaultParams, fills in default parameters on an
 * Event before it is used. addDefaultParams makes sure the event has a ParamMap, then hands that
 * same map to LenovoIdTracker and PaymentTracker, which may add entries, and finally adds a role
 * id. PaymentTracker keeps static maps across calls, so a payment only gets its merged data if its
 * events arrive in order: Pay00, then Pay01, then Pay02 to Pay04 for real orders, or VPay00, then
 * VPay01 to VPay04 for virtual ones.
 */
package com.lenovo.lps.reaper.sdk.util;

import com.lenovo.lps.gamesdk.GameTracker;
import com.lenovo.lps.reaper.sdk.api.ParamMap;
import com.lenovo.lps.reaper.sdk.config.ConfigManager;
import com.lenovo.lps.reaper.sdk.db.Event;

import java.util.HashMap;
import java.util.Map;

public class TimeSpan {

	private long startTime;
	private long endTime;

	public TimeSpan() {
		super();
	}

	public TimeSpan(long in, long out) {
		this.startTime = in;
		this.endTime = out;
	}

	public long getStartTime() {
		return startTime;
	}

	public void setStartTime(long in) {
		this.startTime = in;
	}

	public long getEndTime() {
		return endTime;
	}

	public void setEndTime(long out) {
		this.endTime = out;
	}

	public static void addDefaultParams(Event event) {
		ParamMap params = (event.getParamMap() == null) ? new ParamMap() : event
				.getParamMap();
		// The map is stored back first, so the helpers below write into the event's own map even
		// when the event had none.
		event.setParamMap(params);

		if (event.getCategory().equals("IBayEvent")
				&& event.getAction().equals("Init")) {
			params.put(1, "PN", ConfigManager.getInstance()
					.getContext().getPackageName());
		}

		LenovoIdTracker.addLogoutParams(event, params);
		PaymentTracker.applyPaymentEvent(event, params);

		if (params == null) {
			params = new ParamMap();
		}
		// Uses an empty string when there is no role or the role has no id.
		params.put(5, "RoID", GameTracker.getRole() != null
				&& GameTracker.getRole().getRoleId() != null ? GameTracker
				.getRole().getRoleId() : "");
	}

	public static final class PaymentTracker {
		/**
		 * Orders that passed Pay01, keyed by their transid.
		 */
		private static Map ordersByTransId;
		/**
		 * Pay00 extras, keyed by exOrderNo, waiting for their Pay01.
		 */
		private static Map pendingOrders;
		private static Map pendingVirtualOrders;
		private static Map currentOrder;
		private static Map currentVirtualOrder;
		static {
			ordersByTransId = new HashMap();
			pendingOrders = new HashMap();
			pendingVirtualOrders = new HashMap();
			currentOrder = new HashMap();
			currentVirtualOrder = new HashMap();
		}

		static void applyPaymentEvent(Event event, ParamMap params) {
			if (event.getCategory().equals("IBayEvent")) {
				Map extras = params.getExtraParams();
				if (event.getAction().equals("Pay00")) {
					String orderNo = (String) extras
							.get("exOrderNo");
					if (orderNo != null) {
						pendingOrders.put(orderNo, extras);
					}
				} else if (event.getAction().equals(
						"Pay01")) {
					String orderNo = (String) extras
							.get("exOrderNo");
					if (orderNo != null) {
						// Pay01 merges its extras into the stored Pay00 map, then moves the merged
						// map from pendingOrders to ordersByTransId under its transid.
						currentOrder = (Map) pendingOrders.get(orderNo);
						if (currentOrder != null) {
							currentOrder.putAll(extras);
							ordersByTransId.put((String) currentOrder
									.get("transid"), currentOrder);
							pendingOrders.remove(orderNo);
						}
					}
				} else if (event.getAction().equals(
						"Pay02")
						|| event.getAction().equals(
								"Pay03")
						|| event.getAction().equals(
								"Pay04")) {
					String orderNo = (String) extras.get("transid");
					if (orderNo != null) {
						currentOrder = (Map) ordersByTransId.get(orderNo);
						if (currentOrder != null) {
							currentOrder.putAll(extras);
							ordersByTransId.put(orderNo, currentOrder);

							// last step: attach the accumulated order data.
							if (event
									.getAction()
									.equals("Pay04")) {
								// Example: Pay00 {exOrderNo=A, x=1}, Pay01 {exOrderNo=A,
								// transid=T}, Pay04 {transid=T, y=2} attaches {exOrderNo=A, x=1,
								// transid=T, y=2} and drops T.
								params.putExtras((Map) ordersByTransId
										.get(orderNo));
								ordersByTransId.remove(orderNo);
							}
						}
					}
				} else if (event.getAction().equals(
						"VPay00")) {
					// Virtual orders are keyed by transid from their first event, so one map
					// serves all their steps.
					String orderNo = (String) extras.get("transid");
					if (orderNo != null) {
						pendingVirtualOrders.put(orderNo, extras);
					}
				} else if (event.getAction().equals(
						"VPay01")
						|| event.getAction().equals(
								"VPay02")
						|| event.getAction().equals(
								"VPay03")
						|| event.getAction().equals(
								"VPay04")) {
					String orderNo = (String) extras.get("transid");
					if (orderNo != null) {
						currentVirtualOrder = (Map) pendingVirtualOrders
								.get(orderNo);
						if (currentVirtualOrder != null) {
							currentVirtualOrder.putAll(extras);
							pendingVirtualOrders.put(orderNo, currentVirtualOrder);

							// last step: attach the accumulated order data.
							if (event.getAction().equals(
									"VPay04")) {
								// Attaches the merged virtual order and then forgets it, so a
								// repeated VPay04 for the same transid adds nothing.
								params.putExtras((Map) pendingVirtualOrders
										.get(orderNo));
								pendingVirtualOrders.remove(orderNo);
							}
						}
					}
				}
			}
		}
	}

	public static final class LenovoIdTracker {
		/**
		 * Stays empty until setLenovoId is called, so earlier logout events get an empty LenovoID.
		 */
		private static String lenovoId = "";

		public static void setLenovoId(String id) {
			lenovoId = id;
		}

		static void addLogoutParams(Event event, ParamMap params) {
			if (event.getCategory().equals("lenovoid_logout")
					&& event.getAction().equals(
							"clk_logout_r_s")) {
				params.put(1, "LenovoID", lenovoId);
			}
		}
	}
}
