package com.cyvaza.stub;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The people search's requests of the server stand-in (its lists, geoSearchMain.php, are in
 * SquareApi).
 * search/http_get_full.php?user={"uid"}&status&condition={"sex","min_age",..,"nickname"}&p  page p
 *     (PAGE users) of the others whose nickname holds the given one (any case) and who meet the
 *     condition as geoSearchMain.php reads it; the user map comes last, as the list reads the text:
 *     {"count":n,"u":{uid:{user as SquareApi gives it, "5" the birthday}},"priority":0}.
 * uic/multiinfoquery.php?uids=[id,..]&userinfotypes=[k,..]  {"userinfos":{id:{k:profile value}}};
 *     an unknown id's values are null.
 */
final class SearchApi {

	private SearchApi() {
	}

	static void register(StubServer server) {
		Store store = server.store;
		server.on("search/http_get_full.php", req -> {
			JSONObject condition = json(req.param("condition")), user = json(req.param("user"));
			String nick = condition.optString("nickname").toLowerCase();
			JSONObject node = new JSONObject();
			int count = 0;
			synchronized (store) {
				Store.User me = req.user();
				if (me == null) {
					me = store.users.get(user.optString("uid"));
				}
				List<Store.User> list = new ArrayList<Store.User>();
				for (Store.User u : store.users.values()) {
					String name = u.nick();
					if (u != me && !name.isEmpty() && name.toLowerCase().contains(nick) && SquareApi.fits(u, condition)) {
						list.add(u);
					}
				}
				for (Store.User u : SquareApi.page(list, req)) {
					node.put(u.uid, SquareApi.info(u).put("5", u.value("5")));
					count++;
				}
			}
			return "{\"count\":" + count + ",\"u\":" + node + ",\"priority\":0}";
		});
		server.on("uic/multiinfoquery.php", req -> {
			JSONArray uids = new JSONArray(req.param("uids")), types = new JSONArray(req.param("userinfotypes"));
			JSONObject infos = new JSONObject();
			synchronized (store) {
				for (int i = 0; i < uids.length(); i++) {
					Store.User u = store.users.get(uids.getString(i));
					JSONObject info = new JSONObject();
					for (int k = 0; k < types.length(); k++) {
						String v = u == null ? null : u.profile.get(types.getString(k));
						info.put(types.getString(k), v == null ? JSONObject.NULL : v);
					}
					infos.put(uids.getString(i), info);
				}
			}
			return new JSONObject().put("userinfos", infos);
		});
	}

	private static JSONObject json(String s) {
		try {
			return s == null ? new JSONObject() : new JSONObject(s);
		} catch (JSONException e) {
			return new JSONObject();
		}
	}
}
