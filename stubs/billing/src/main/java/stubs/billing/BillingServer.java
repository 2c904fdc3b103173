/*
 * Stand-in for two billing services the Android cashier (002_com com.lenovo.payplus and
 * com.lenovo.payplussdk) calls, which can't be had: the cashier server (app configuration, the
 * user's V-coin balance and coupons, charge orders, paying from the balance) and the payment
 * platform (trades, phone-card values, query, rescission). Plain: it keeps what it is sent in
 * memory, signatures are taken as sent, and nothing is ever paid unless a test calls setPaid.
 */
package stubs.billing;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class BillingServer {
	/** The cashier's pay types: type code and platform product code. */
	private static final Object[][] PAY_TYPES = {{45, "WX_MB"}, {47, "WX_SC"}, {40, "ALI_MB"}, {42, "ALI_SC"}, {51, "SZF"}};

	private final HttpServer server;
	private final Gson gson = new Gson();
	private final Map<String, List<Map<String, Object>>> goods = new HashMap<String, List<Map<String, Object>>>();
	private final List<Map<String, Object>> coupons = new ArrayList<Map<String, Object>>();
	private final Map<String, Integer> balances = new HashMap<String, Integer>();
	private final Map<String, Charge> charges = new HashMap<String, Charge>();
	private final Map<String, String> trades = new HashMap<String, String>();
	private final List<String> requests = new ArrayList<String>();
	private int lastId;

	private static final class Charge {
		String chargeOrderId, transID, authName;
		int amount;
		boolean paid;
	}

	private BillingServer(int port) throws IOException {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) throws IOException {
				Map<String, String> params = form(exchange);
				String path = exchange.getRequestURI().getPath();
				Object reply;
				synchronized (BillingServer.this) {
					requests.add(path);
					reply = path.startsWith("/api/h5/") ? null : answer(path, params);
				}
				byte[] body = (reply == null ? "<html><body>" + path + "</body></html>" : gson.toJson(reply)).getBytes("UTF-8");
				exchange.getResponseHeaders().set("Content-Type", reply == null ? "text/html" : "application/json; charset=UTF-8");
				exchange.sendResponseHeaders(reply == null && !path.startsWith("/api/h5/") ? 404 : 200, body.length);
				OutputStream out = exchange.getResponseBody();
				out.write(body);
				out.close();
			}
		});
		server.start();
	}

	/** Starts on 127.0.0.1; port 0 takes a free one. */
	public static BillingServer start(int port) throws IOException {
		return new BillingServer(port);
	}

	public static void main(String[] args) throws IOException {
		BillingServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
		System.out.println("lenovo.pay.cashier=" + s.cashierUrl() + " lenovo.pay.platform=" + s.platformUrl());
	}

	public String cashierUrl() {
		return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
	}

	public String platformUrl() {
		return cashierUrl() + "api/";
	}

	public void stop() {
		server.stop(0);
	}

	/** An app's goods item; an app the cashier is asked about must have one. */
	public synchronized void addGoods(String appId, String feeId, String feeName, int feeType, int price) {
		if (!goods.containsKey(appId)) {
			goods.put(appId, new ArrayList<Map<String, Object>>());
		}
		goods.get(appId).add(map("feeId", feeId, "feeName", feeName, "feeType", feeType, "price", price));
	}

	/** A coupon every user holds until it is spent. */
	public synchronized void addCoupon(String couponId, String name, int availableAmount) {
		coupons.add(map("chargeOrderId", couponId, "vCurrencyCouponsName", name, "amount", availableAmount,
				"availableAmount", availableAmount, "expireDate", "2099-12-31", "vbIsLimit", false));
	}

	/** Marks the trade of a charge (by the charge's chargeOrderId) paid: the charge's amount goes to the user's balance. */
	public synchronized void setPaid(String chargeOrderId) {
		Charge c = charges.get(chargeOrderId);
		if (c != null && !c.paid) {
			c.paid = true;
			balances.put(c.authName, balance(c.authName) + c.amount);
		}
		trades.put(chargeOrderId, "PAID");
	}

	/** The chargeOrderId of the latest charge, or null. */
	public synchronized String lastChargeOrderId() {
		return lastId == 0 ? null : "CO" + lastId;
	}

	/** The paths asked for, in order. */
	public synchronized List<String> requests() {
		return new ArrayList<String>(requests);
	}

	private Object answer(String path, Map<String, String> p) {
		String authName = p.get("authName");
		if (path.equals("/cashier/init")) {
			List<Map<String, Object>> items = goods.get(p.get("appID"));
			if (items == null) {
				return map("resultCode", 1, "errorMsg", "unknown app " + p.get("appID"));
			}
			List<Object> types = new ArrayList<Object>();
			for (Object[] t : PAY_TYPES) {
				types.add(map("type", t[0], "productCode", t[1], "visible", 1));
			}
			Map<String, Object> channel = map("appId", p.get("appID"), "merchantId", "M" + p.get("appID"),
					"privateKey", "", "notifyUrl", cashierUrl() + "cashier/notify");
			return map("resultCode", 0, "body", map("channel", channel, "channelList", types, "goodsList", items));
		} else if (path.equals("/cashier/user/info")) {
			if (isEmpty(authName)) {
				return map("resultCode", 2, "errorMsg", "not logged in");
			}
			Map<String, Object> user = map("userID", "U" + Integer.toHexString(authName.hashCode()), "userName", authName,
					"balance", balance(authName));
			return map("resultCode", 0, "body", map("appId", p.get("appID"), "userInfo", user, "voucher", coupons));
		} else if (path.equals("/cashier/user/auth")) {
			return map("resultCode", 0, "body", map("overLimit", 0, "isVerified", "1"));
		} else if (path.equals("/cashier/charge")) {
			int amount = number(p.get("chargeAmount"));
			if (isEmpty(authName) || amount <= 0) {
				return map("resultCode", 998, "errorMsg", "bad charge");
			}
			Charge c = new Charge();
			c.chargeOrderId = "CO" + (++lastId);
			c.transID = "TR" + lastId;
			c.authName = authName;
			c.amount = amount;
			charges.put(c.chargeOrderId, c);
			return map("resultCode", 0, "body", map("chargeOrderId", c.chargeOrderId, "transID", c.transID));
		} else if (path.equals("/cashier/charge/query")) {
			for (Charge c : charges.values()) {
				if (c.transID.equals(p.get("transID"))) {
					return map("resultCode", 0, "body", map("orderStatus", c.paid ? 1 : 0));
				}
			}
			return map("resultCode", 0, "body", map("orderStatus", 2));
		} else if (path.equals("/cashier/pay")) {
			Map<String, Object> coupon = null;
			for (Map<String, Object> c : coupons) {
				coupon = c.get("chargeOrderId").equals(p.get("chargeOrderId")) ? c : coupon;
			}
			int due = number(p.get("amount")) - (coupon == null ? 0 : (Integer) coupon.get("availableAmount"));
			if (isEmpty(authName) || balance(authName) < Math.max(due, 0)) {
				return map("resultCode", 106, "errorMsg", "balance too low");
			}
			balances.put(authName, balance(authName) - Math.max(due, 0));
			coupons.remove(coupon);
			return map("resultCode", 0, "body", map("balance", balance(authName)));
		} else if (path.equals("/api/v1/pay/trade")) {
			String id = p.get("outOrderId");
			String code = p.get("productCode");
			if (isEmpty(id) || isEmpty(code) || isEmpty(p.get("mchId")) || number(p.get("payFee")) <= 0) {
				return map("code", "400001", "msg", "missing parameter", "data", "");
			}
			trades.put(id, "UNPAID");
			String data = code.endsWith("_MB") ? platformUrl() + "h5/" + id : code.endsWith("_SC") ? platformUrl() + "qr/" + id : id;
			return map("code", "100000", "msg", "created", "data", data);
		} else if (path.equals("/api/v1/config/szf/recharge")) {
			return map("code", "100000", "msg", "ok", "data", Arrays.asList(
					map("cardTypeCombine", "MOBILE", "cardTypeCombineName", "Mobile", "denomination", Arrays.asList("10", "30", "50", "100")),
					map("cardTypeCombine", "UNICOM", "cardTypeCombineName", "Unicom", "denomination", Arrays.asList("20", "30", "50"))));
		} else if (path.equals("/api/v1/pay/query") || path.equals("/api/v1/pay/rescission")) {
			String id = p.get("outOrderId");
			if (!trades.containsKey(id)) {
				return map("code", "400404", "msg", "no such trade", "data", "");
			}
			if (path.endsWith("rescission")) {
				if ("PAID".equals(trades.get(id))) {
					return map("code", "400002", "msg", "trade is paid", "data", id);
				}
				trades.put(id, "CLOSED");
			}
			return map("code", "100000", "msg", trades.get(id), "data", gson.toJson(map("outOrderId", id, "status", trades.get(id))));
		}
		return null;
	}

	private int balance(String authName) {
		Integer b = balances.get(authName);
		return b == null ? 0 : b;
	}

	private static boolean isEmpty(String s) {
		return s == null || s.length() == 0;
	}

	private static int number(String s) {
		try {
			return Integer.parseInt(s);
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	private static Map<String, Object> map(Object... kv) {
		Map<String, Object> m = new LinkedHashMap<String, Object>();
		for (int i = 0; i < kv.length; i += 2) {
			m.put((String) kv[i], kv[i + 1]);
		}
		return m;
	}

	private static Map<String, String> form(HttpExchange exchange) throws IOException {
		InputStream in = exchange.getRequestBody();
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		byte[] b = new byte[4096];
		for (int n; (n = in.read(b)) > 0;) {
			buf.write(b, 0, n);
		}
		String body = buf.toString("UTF-8");
		Map<String, String> params = new HashMap<String, String>();
		for (String pair : body.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				params.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
			}
		}
		return params;
	}
}
