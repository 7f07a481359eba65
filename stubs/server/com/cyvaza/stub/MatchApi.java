package com.cyvaza.stub;

import static com.cyvaza.stub.StubServer.retcode;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The match screen's and the profile's requests of the server stand-in.
 * loc/fast_getid_cached.php?uid&offset&cursor[&loc={"lng":..,"lat":..}] (fast_getid_search.php
 *     for guests)  the other users who have a photo, of the other sex when both are known, offset
 *     at a time from cursor: {"size":n,"cursor":next,"node":{uid:{"3":nick,"206":online 0|1,
 *     "2":sex,"300":photo address,"dis":km or ""}}}.
 * photo/http_get.php?looked_uid&type=photo|avatar  {"retcode":1,"msg":[album photo addresses]}
 *     ("msg":"" for none); type=avatar: the avatar's address in msg.
 * photo/default.php?sex  the portrait of a user without photos (a plain colour).
 * msg/send_type.php?from&to  {"retcode":0} when a greeting can go (a stamp may go with it), else
 *     the code msg/dosend.php would answer.
 * mobile/stampnum.php?uid  {"retcode":1,"num":stamps,"sjnum":0}.
 * msg/dosend.php?from&to&src&self_pay|selfpay&withtype[&content][&reply_msg_id]  stores a mail for
 *     the receiver (withtype 1: the server's own text), a "luck" greeting unless it names the mail
 *     it answers (or none: ""), read free when the sender paid a stamp, and pushes cmd 101:
 *     {"retcode":1}; -100 unknown user, -111 to oneself, -119 the receiver blocked the sender, -120
 *     the sender blocked the receiver, -122 same sex, -127 already greeted, -124 a paid send
 *     without stamps.
 * uic/infoquery.php?uid&q_uid&userinfotypes=[..][&popup=1]  {"retcode":1,"userinfo":{key:value}}
 *     for each key asked: the profile's value, "3" the nickname, "206" online, "221" the portrait
 *     (avatar, else first photo, else photo/default.php), "105" the birth month from "5"
 *     (y-m-d), "127".."136" from the partner criteria (reg/register_match.php's names); a key the
 *     profile lacks is "" (text keys), [] (158, 171) or 0. popup=1 from another user records a
 *     Store.Visit and pushes cmd 103.
 * loc/distance.php?uid&loc={"lng":..,"lat":..}  {"code":"0","dis":km} from loc (else the signed-in
 *     user's place) to the user's, code "1" when a place is unknown.
 * uic/get_lastlogin_time.php?uid&looked_uid  {"retcode":1,"last_login":seconds}, 0 never.
 * The profile keys ProfileActivity shows (MatchProfile has them at each field): "2" sex, "3"
 * nickname, "4" marriage, "5" birthday, "6" birth year, "100"/"101" work location, "104"
 * education, "111" nation, "112" height, "114" income, "116" blood type, "121" house, "122" car,
 * "231" self-introduction, and the rest as MatchProfile notes them.
 */
final class MatchApi {
	private static final List<String> TEXT_KEYS = Arrays.asList("2", "3", "5", "74", "145", "175", "176", "184",
			"221", "231");
	private static final List<String> ARRAY_KEYS = Arrays.asList("158", "171");
	/** The partner criteria as reg/register_match.php stores them, under the keys infoquery gives. */
	private static final String[][] CRITERIA = { { "127", "nemin_age" }, { "128", "nemax_age" },
			{ "129", "nemin_height" }, { "130", "nemax_height" }, { "131", "nemarriage" }, { "132", "work_location1" },
			{ "133", "work_sublocation1" }, { "134", "needcer" }, { "135", "needucation" }, { "136", "needphoto" } };

	private MatchApi() {
	}

	static void register(StubServer server) {
		Store store = server.store;
		Route list = req -> {
			Store.User me = req.user();
			int offset = req.intParam("offset", 100), cursor = req.intParam("cursor", 0);
			double[] from = SquareApi.place(req.param("loc"), me);
			JSONObject nodes = new JSONObject();
			int size = 0;
			synchronized (store) {
				List<Store.User> candidates = new ArrayList<Store.User>();
				for (Store.User u : store.users.values()) {
					String sex = u.profile.get("2"), mine = me == null ? null : me.profile.get("2");
					if (u != me && !u.photos.isEmpty() && (sex == null || mine == null || !sex.equals(mine))) {
						candidates.add(u);
					}
				}
				for (int i = cursor; i < candidates.size() && size < offset; i++, size++) {
					Store.User u = candidates.get(i);
					nodes.put(u.uid, new JSONObject().put("3", u.nick()).put("206", online(u))
							.put("2", u.value("2")).put("300", u.photo()).put("dis", SquareApi.distance(from, u)));
				}
			}
			return new JSONObject().put("size", size).put("cursor", cursor + size).put("node", nodes);
		};
		server.on(StubServer.LOCATION_PREFIX + "fast_getid_cached.php", list);
		server.on(StubServer.LOCATION_PREFIX + "fast_getid_search.php", list);
		server.on("photo/http_get.php", req -> {
			Store.User u = store.users.get(req.param("looked_uid"));
			if (u == null) {
				return "{\"retcode\":0,\"msg\":\"\"}";
			}
			JSONArray urls = new JSONArray();
			String avatar = "";
			synchronized (store) {
				for (Store.Photo p : u.photos) {
					if (p.avatar) {
						avatar = p.url();
					} else {
						urls.put(p.url());
					}
				}
			}
			Object msg = "avatar".equals(req.param("type")) ? avatar : urls.length() == 0 ? "" : urls;
			return new JSONObject().put("retcode", 1).put("msg", msg);
		});
		server.on("photo/default.php", req -> png("f".equals(req.param("sex")) ? 0xE91E63 : 0x1E5AA8));
		server.on("msg/send_type.php", req -> retcode(check(store, req, true)));
		server.on("mobile/stampnum.php", req -> {
			Store.User u = store.users.get(req.param("uid"));
			return u == null ? retcode(0) : new JSONObject().put("retcode", 1).put("num", u.stamps).put("sjnum", 0);
		});
		server.on("msg/dosend.php", req -> {
			Store.Mail mail;
			synchronized (store) {
				// a mail written to someone carries the mail it answers (or none); a greeting does not
				String reply = req.param("reply_msg_id");
				boolean luck = reply == null || "NO_REPLY_MSG_ID".equals(reply);
				int code = check(store, req, luck);
				if (code != 0) {
					return retcode(code);
				}
				Store.User from = store.users.get(req.param("from"));
				boolean paid = "1".equals(req.param("self_pay")) || "1".equals(req.param("selfpay"));
				if (paid) {
					if (from.stamps <= 0) {
						return retcode(-124);
					}
					from.stamps--;
				}
				String withtype = req.param("withtype"), content = req.param("content");
				if (withtype == null || withtype.startsWith("1") || content == null) {
					content = from.nick() + " would like to get to know you.";
				}
				mail = new Store.Mail(store.nextId(), from.uid, req.param("to"), content, System.currentTimeMillis());
				mail.kind = luck ? "luck" : "mail";
				mail.readFree = paid;
				store.mails.add(mail);
			}
			PushServer.get().mailStored(mail);
			return retcode(1);
		});
		server.on("uic/infoquery.php", req -> {
			Store.User u = store.users.get(req.param("q_uid"));
			if (u == null) {
				return retcode(0);
			}
			JSONObject info = new JSONObject();
			String types = req.param("userinfotypes");
			synchronized (store) {
				for (String key : types == null ? new String[0] : types.replaceAll("[\\[\\] ]", "").split(",")) {
					if (!key.isEmpty()) {
						info.put(key, infoValue(u, key));
					}
				}
			}
			Store.User viewer = req.user();
			if ("1".equals(req.param("popup")) && viewer != null && viewer != u) {
				Store.Visit visit = new Store.Visit(viewer.uid, u.uid, System.currentTimeMillis());
				synchronized (store) {
					store.visits.add(visit);
				}
				PushServer.get().profileViewed(visit);
			}
			return new JSONObject().put("retcode", 1).put("userinfo", info);
		});
		server.on(StubServer.LOCATION_PREFIX + "distance.php", req -> {
			Store.User u = store.users.get(req.param("uid"));
			String dis = u == null ? "" : SquareApi.distance(SquareApi.place(req.param("loc"), req.user()), u);
			return new JSONObject().put("code", dis.isEmpty() ? "1" : "0").put("dis", dis);
		});
		server.on("uic/get_lastlogin_time.php", req -> {
			Store.User u = store.users.get(req.param("looked_uid"));
			return u == null || u.lastLogin == 0 ? retcode(0)
					: new JSONObject().put("retcode", 1).put("last_login", String.valueOf(u.lastLogin));
		});
	}

	/** 0 when from may greet to, else the refusal's code. */
	private static int check(Store store, Req req, boolean luck) {
		synchronized (store) {
			Store.User from = store.users.get(req.param("from")), to = store.users.get(req.param("to"));
			if (from == null || to == null) {
				return -100;
			}
			String sex = from.profile.get("2");
			if (from == to) {
				return -111;
			} else if (to.blacklist.contains(from.uid)) {
				return -119;
			} else if (from.blacklist.contains(to.uid)) {
				return -120;
			} else if (sex != null && sex.equals(to.profile.get("2"))) {
				return -122;
			}
			for (Store.Mail m : store.mails) {
				if (luck && "luck".equals(m.kind) && m.from.equals(from.uid) && m.to.equals(to.uid)) {
					return -127;
				}
			}
			return 0;
		}
	}

	private static Object infoValue(Store.User u, String key) throws JSONException {
		String v = u.profile.get(key);
		if ("3".equals(key)) {
			v = u.nick();
		} else if ("206".equals(key)) {
			return online(u);
		} else if ("221".equals(key)) {
			v = u.portrait();
		} else if ("105".equals(key) && v == null && u.value("5").matches("\\d+-\\d+-\\d+")) {
			v = u.value("5").split("-")[1];
		}
		for (String[] c : CRITERIA) {
			if (c[0].equals(key) && v == null) {
				v = u.profile.get(c[1]);
			}
		}
		if (v == null || v.isEmpty()) {
			return TEXT_KEYS.contains(key) ? "" : ARRAY_KEYS.contains(key) ? new JSONArray() : (Object) 0;
		}
		if (v.startsWith("[")) {
			return new JSONArray(v);
		}
		return TEXT_KEYS.contains(key) || !v.matches("-?\\d+") ? v : (Object) Long.valueOf(v);
	}

	static int online(Store.User u) {
		return PushServer.get() != null && PushServer.get().isConnected(u.uid) ? 1 : 0;
	}

	/** A 120x150 PNG of one colour. */
	private static byte[] png(int rgb) throws IOException {
		int w = 120, h = 150;
		ByteArrayOutputStream raw = new ByteArrayOutputStream();
		for (int y = 0; y < h; y++) {
			raw.write(0);
			for (int x = 0; x < w; x++) {
				raw.write(rgb >> 16);
				raw.write(rgb >> 8);
				raw.write(rgb);
			}
		}
		ByteArrayOutputStream idat = new ByteArrayOutputStream();
		DeflaterOutputStream z = new DeflaterOutputStream(idat);
		z.write(raw.toByteArray());
		z.close();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		out.write(new byte[] { (byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n' });
		ByteArrayOutputStream ihdr = new ByteArrayOutputStream();
		DataOutputStream d = new DataOutputStream(ihdr);
		d.writeInt(w);
		d.writeInt(h);
		d.write(new byte[] { 8, 2, 0, 0, 0 });
		chunk(out, "IHDR", ihdr.toByteArray());
		chunk(out, "IDAT", idat.toByteArray());
		chunk(out, "IEND", new byte[0]);
		return out.toByteArray();
	}

	private static void chunk(ByteArrayOutputStream out, String type, byte[] data) throws IOException {
		DataOutputStream d = new DataOutputStream(out);
		d.writeInt(data.length);
		byte[] t = type.getBytes("US-ASCII");
		d.write(t);
		d.write(data);
		CRC32 crc = new CRC32();
		crc.update(t);
		crc.update(data);
		d.writeInt((int) crc.getValue());
	}
}
