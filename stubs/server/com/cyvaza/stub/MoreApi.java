package com.cyvaza.stub;

import static com.cyvaza.stub.StubServer.retcode;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The More tab's requests of the server stand-in.
 * photo/http_upload.php?uid&type=avatar|photo, body: the image  stores it as the user's avatar
 *     (replacing the last) or as one more album photo: {"retcode":1}; msg "-4" over MAX_UPLOAD
 *     bytes, "-5" not a PNG, JPEG, GIF or BMP image.
 * photo/show.php?pid  the photo's bytes (the address Store.Photo.url() gives).
 * photo/http_delete.php?uid&type=photo&pid  removes the user's album photo: {"retcode":1}, else 0.
 * uic/infoupdate.php?uid&userinfo={"id":"value",..}  stores the profile fields of the JSON object
 *     ("231" the self-introduction): {"retcode":1}; 0 when nothing could be read.
 * uic/simplequery.php?oper=getnote&uid  {"userinfo":{"note":profile "231"}}.
 * reg/register_match.php?uid&nemin_age&nemax_age&nemin_height&nemax_height&work_location1
 *     &work_sublocation1&nemarriage&needucation&needphoto&needcer  stores the user's partner
 *     criteria in the profile under these names: {"retcode":1}; 0 without a user or with a
 *     minimum above its maximum (0 is "no limit").
 * mobile/get_version.php?version  the release the store holds: values "app.version" (newest),
 *     "app.minVersion" (oldest still allowed), "app.size": {"retcode":0} when the app is up to
 *     date, 1 newer (update/cyvaza-VERSION.apk), 2 when it is older than app.minVersion.
 * mobile_service.php?mt=android_h&file=PAGE&ch=md5(uid)  a plain page naming what was asked for
 *     and for whom; the purchase pages (deposit, diamond, msg_read, msg_send, vip) show the
 *     user's stamps and that nothing was paid; file=feedback stores fd_memo in values under
 *     "feedback:" + uid.
 */
final class MoreApi {
	static final int MAX_UPLOAD = 2 * 1024 * 1024;
	private static final String[] PAID_PAGES = { "deposit", "diamond", "msg_read", "msg_send", "vip" };
	private static final String[] CRITERIA = { "nemin_age", "nemax_age", "nemin_height", "nemax_height",
			"work_location1", "work_sublocation1", "nemarriage", "needucation", "needphoto", "needcer" };

	private MoreApi() {
	}

	static void register(StubServer server) {
		Store store = server.store;
		server.on("photo/http_upload.php", req -> {
			Store.User u = req.user();
			String type = req.param("type");
			if (u == null || !("avatar".equals(type) || "photo".equals(type))) {
				return "{\"retcode\":0,\"msg\":\"-1\"}";
			}
			if (req.body.length > MAX_UPLOAD) {
				return "{\"retcode\":0,\"msg\":\"-4\"}";
			}
			if (!isImage(req.body)) {
				return "{\"retcode\":0,\"msg\":\"-5\"}";
			}
			synchronized (store) {
				boolean avatar = "avatar".equals(type);
				if (avatar) {
					u.photos.removeIf(p -> p.avatar);
				}
				u.photos.add(new Store.Photo(store.nextId(), req.body, avatar));
			}
			return retcode(1);
		});
		server.on("photo/show.php", req -> {
			Store.Photo p = store.photo(req.param("pid"));
			return p == null ? null : p.data;
		});
		server.on("photo/http_delete.php", req -> {
			Store.User u = req.user();
			synchronized (store) {
				if (u != null) {
					for (Iterator<Store.Photo> it = u.photos.iterator(); it.hasNext();) {
						Store.Photo p = it.next();
						if (!p.avatar && p.id.equals(req.param("pid"))) {
							it.remove();
							return retcode(1);
						}
					}
				}
			}
			return retcode(0);
		});
		server.on("uic/infoupdate.php", req -> {
			Store.User u = req.user();
			String info = req.param("userinfo");
			if (u == null || info == null) {
				return retcode(0);
			}
			// userinfo is a JSON object; each key's value is stored as its string. Invalid JSON stores nothing.
			JSONObject json;
			try {
				json = new JSONObject(info);
			} catch (JSONException e) {
				return retcode(0);
			}
			int found = 0;
			synchronized (store) {
				for (Iterator<String> it = json.keys(); it.hasNext(); found++) {
					String key = it.next();
					u.profile.put(key, json.getString(key));
				}
			}
			return retcode(found > 0 ? 1 : 0);
		});
		server.on("uic/simplequery.php", req -> {
			Store.User u = store.users.get(req.param("uid"));
			if (u == null || !"getnote".equals(req.param("oper"))) {
				return retcode(0);
			}
			return new JSONObject().put("userinfo", new JSONObject().put("note", u.value("231")));
		});
		server.on("reg/register_match.php", req -> {
			Store.User u = req.user();
			if (u == null || req.intParam("nemin_age", 0) > req.intParam("nemax_age", 0) && req.intParam("nemax_age", 0) != 0
					|| req.intParam("nemin_height", 0) > req.intParam("nemax_height", 0)
							&& req.intParam("nemax_height", 0) != 0) {
				return retcode(0);
			}
			synchronized (store) {
				for (String name : CRITERIA) {
					u.profile.put(name, req.param(name) == null ? "0" : req.param(name));
				}
			}
			return retcode(1);
		});
		server.on("mobile/get_version.php", req -> {
			String newest = store.values.get("app.version");
			double installed = number(req.param("version"));
			if (newest == null || number(newest) <= installed) {
				return retcode(0);
			}
			String oldest = store.values.get("app.minVersion");
			int code = oldest != null && installed < number(oldest) ? 2 : 1;
			return new JSONObject().put("retcode", code)
					.put("url", "http://127.0.0.1:" + StubServer.HTTP_PORT + "/update/cyvaza-" + newest + ".apk")
					.put("publishType", "1").put("ver", newest)
					.put("size", Long.parseLong(store.values.getOrDefault("app.size", "0")));
		});
		server.on("mobile_service.php", req -> {
			String file = req.param("file");
			Store.User u = null;
			synchronized (store) {
				for (Store.User each : store.users.values()) {
					if (md5(each.uid).equals(req.param("ch"))) {
						u = each;
					}
				}
				if ("feedback".equals(file) && u != null) {
					store.values.put("feedback:" + u.uid, req.param("fd_memo"));
				}
			}
			StringBuilder page = new StringBuilder("<html><head><title>").append(html(file))
					.append("</title></head><body><h1>").append(html(file)).append("</h1><p>For: ")
					.append(u == null ? "guest" : html(u.nickname) + " (" + u.uid + ")").append("</p>");
			for (String paid : PAID_PAGES) {
				if (paid.equals(file)) {
					page.append("<p>Stamps: ").append(u == null ? 0 : u.stamps).append("</p><p>Payment: unpaid</p>");
				}
			}
			if ("feedback".equals(file)) {
				page.append("<p>Device report received:</p><pre>").append(html(req.param("fd_memo"))).append("</pre>");
			}
			return page.append("</body></html>").toString();
		});
	}

	/** PNG, JPEG, GIF or BMP, by the first bytes. */
	private static boolean isImage(byte[] b) {
		return b.length > 4 && ((b[0] & 0xff) == 0x89 && b[1] == 'P' && b[2] == 'N' && b[3] == 'G'
				|| (b[0] & 0xff) == 0xff && (b[1] & 0xff) == 0xd8 || b[0] == 'G' && b[1] == 'I' && b[2] == 'F'
				|| b[0] == 'B' && b[1] == 'M');
	}

	private static double number(String version) {
		try {
			return Double.parseDouble(version);
		} catch (RuntimeException e) {
			return 0;
		}
	}

	private static String md5(String s) throws Exception {
		byte[] d = MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8));
		return String.format("%032x", new BigInteger(1, d));
	}

	private static String html(String s) {
		return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}
}
