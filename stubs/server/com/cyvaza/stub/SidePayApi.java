package com.cyvaza.stub;

import static com.cyvaza.stub.StubServer.retcode;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Requests of the server stand-in for the background "people nearby" count and stamp purchases.
 * Billing stays in force: nothing here credits stamps unless a test has made a payment code valid.
 * loc/notifynew.php?uid&maxDis=km  {"num": the users whose stored location lies within maxDis km
 *     (default 1) of the user's own stored location}; 0 when the user has none.
 * uic/get_sendmsgall.php?operator=1|2|3  the stamp packs sold by premium SMS on that operator:
 *     {"retcode":1,"msg":[{"send_msg","send_mobile","num"},..]} (PACKS stamps, each SMS body naming
 *     the pack and the user); {"retcode":0} for another operator.
 * mobile/mobilemsg.php?uid&code  redeems an operator's payment code. A code is valid only once a
 *     test has put store.values "paycode:" + code = stamps; then it is used up, the user's stamps
 *     go up by that many and the reply is {"retcode":1}; otherwise {"retcode":0}, nothing credited.
 * payGateway/example/mobileBankPayCharge.jsp?user_id&amount&source_id  a UnionPay order for the
 *     amount in yuan, held in store.values "unionpay:" + order id = "uid amount unpaid" (the
 *     stand-in payment screen never pays it); the reply is the order XML the plug-in takes.
 */
final class SidePayApi {
	static final int[] PACKS = { 1, 5, 10 };
	static final String[] OPERATOR_NUMBERS = { "106580001", "106550002", "106590003" };
	static final String MERCHANT_ID = "898000000000001";

	private SidePayApi() {
	}

	static void register(StubServer server) {
		Store store = server.store;
		server.on(StubServer.LOCATION_PREFIX + "notifynew.php", req -> {
			Store.User u = req.user();
			double max;
			try {
				max = Double.parseDouble(req.param("maxDis"));
			} catch (RuntimeException e) {
				max = 1;
			}
			int num = 0;
			synchronized (store) {
				if (u != null && u.lat != null && u.lon != null) {
					for (Store.User other : store.users.values()) {
						if (other != u && other.lat != null && other.lon != null
								&& SquareApi.km(u.lat, u.lon, other.lat, other.lon) <= max) {
							num++;
						}
					}
				}
			}
			return new JSONObject().put("num", num);
		});
		server.on("uic/get_sendmsgall.php", req -> {
			int operator = req.intParam("operator", 0);
			Store.User u = req.user();
			if (operator < 1 || operator > 3 || u == null) {
				return retcode(0);
			}
			JSONArray packs = new JSONArray();
			for (int num : PACKS) {
				packs.put(new JSONObject().put("send_msg", "CYV " + num + " " + u.uid)
						.put("send_mobile", OPERATOR_NUMBERS[operator - 1]).put("num", num));
			}
			return new JSONObject().put("retcode", 1).put("msg", packs);
		});
		server.on("mobile/mobilemsg.php", req -> {
			Store.User u = req.user();
			synchronized (store) {
				String stamps = store.values.get("paycode:" + req.param("code"));
				if (u == null || stamps == null) {
					return retcode(0);
				}
				store.values.remove("paycode:" + req.param("code"));
				u.stamps += Integer.parseInt(stamps);
			}
			return retcode(1);
		});
		server.on("payGateway/example/mobileBankPayCharge.jsp", req -> {
			Store.User u = store.users.get(req.param("user_id"));
			int amount = req.intParam("amount", 0);
			if (u == null || amount <= 0) {
				return null;
			}
			String order = store.nextId();
			String time = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date());
			synchronized (store) {
				store.values.put("unionpay:" + order, u.uid + " " + amount + " unpaid");
			}
			return "<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<upomp application=\"LanchPay.Req\" version=\"1.0.0\">"
					+ "<merchantId>" + MERCHANT_ID + "</merchantId><merchantOrderId>" + order
					+ "</merchantOrderId><merchantOrderTime>" + time + "</merchantOrderTime></upomp>";
		});
	}
}
