package com.cyvaza.stub;

import static com.cyvaza.stub.StubServer.retcode;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The square's requests of the server stand-in (the location server's under LOCATION_PREFIX).
 * loc/userGeoInfo.php?uid&loc={"lng":..,"lat":..}  stores the user's location, and the fix that
 *     missed encounters are computed from: {"retcode":1}; 0 without a user or a location.
 * loc/geoSearchRectangle.php?uid&topRight={"lng","lat"}&bottomLeft={..}&p  page p (PAGE users) of
 *     the others located in the rectangle: {"node":{uid:{"nickname","sex","avatar","loc":{"lat","lng"}}}}.
 * loc/geoSearchDefaultCondition.php?uid&p&loc  page p of the others with a location, nearest to loc
 *     (else to the user's own) first: {"num":n,"node":{uid:{user,"dis":km}}}; num 0 past the last.
 * loc/geoSearchMain.php?loc&user={"uid"}&status={"t"}&condition={"sex","min_age",..}&p  the others
 *     with the condition's sex, ages and heights (0 no limit), work location and sub-location,
 *     marriage (0 any), education ("edu_more_than":1 that one or higher), income (a profile code
 *     above it) and, with "avatar":1, an avatar; t 1 newest first, t 99 only the located
 *     ones, else nearest first (the located ones) where a location is known: {"num":n,"node":{..}}.
 * loc/missedEncounters.php?uid  the users with a fix within ENCOUNTER_KM and ENCOUNTER_SECONDS of one
 *     of the user's, counted once per fix of the user's:
 *     {"retcode":1,"encounters":[{"uid","count","last":seconds,"info":{user}}]}.
 * relation/get_wholookme_info.php?uid  who viewed the user's profile (Store.visits), once each with
 *     the last time, newest first: {"retcode":1,"wholookme":[{"0":uid,"1":seconds,"info":{user}}]}.
 * msg/dosend_more.php?from&to={"0":"uid",..} (or {0:'uid',..})  a greeting mail from the user to each
 *     known user who has not blocked them, pushed as cmd 101: {"retcode":1,"sucnum":n}.
 * A user's keys: "2" sex, "3" nickname, "6" age (from the birth year the profile holds), "100", "101",
 * "104", "112", "114" as the profile holds them, "206" 1 while the push socket is open, "221" the
 * portrait (as uic/infoquery.php gives it), "service" the user's service codes when there are any.
 */
final class SquareApi {
	static final int PAGE = 20;
	static final double ENCOUNTER_KM = 1.0;
	static final long ENCOUNTER_SECONDS = 3600;
	static final String GREETING = "Hello, nice to meet you!";
	private static final String LOC = StubServer.LOCATION_PREFIX;

	private SquareApi() {
	}

	static void register(StubServer server) {
		Store store = server.store;
		server.on(LOC + "userGeoInfo.php", req -> {
			JSONObject loc = json(req.param("loc"));
			synchronized (store) {
				Store.User u = req.user();
				if (u == null || loc == null) {
					return retcode(0);
				}
				u.lat = loc.getDouble("lat");
				u.lon = loc.getDouble("lng");
				store.fixes.add(new Store.GeoFix(u.uid, u.lat, u.lon, System.currentTimeMillis() / 1000));
			}
			return retcode(1);
		});
		server.on(LOC + "geoSearchRectangle.php", req -> {
			JSONObject tr = json(req.param("topRight")), bl = json(req.param("bottomLeft"));
			JSONObject node = new JSONObject();
			synchronized (store) {
				Store.User me = req.user();
				List<Store.User> in = new ArrayList<Store.User>();
				for (Store.User u : store.users.values()) {
					if (u != me && u.lat != null && u.lon != null && tr != null && bl != null
							&& u.lat >= bl.getDouble("lat") && u.lat <= tr.getDouble("lat")
							&& u.lon >= bl.getDouble("lng") && u.lon <= tr.getDouble("lng")) {
						in.add(u);
					}
				}
				for (Store.User u : page(in, req)) {
					node.put(u.uid, new JSONObject().put("nickname", u.nick()).put("sex", u.value("2"))
							.put("avatar", u.portrait())
							.put("loc", new JSONObject().put("lat", u.lat).put("lng", u.lon)));
				}
			}
			return new JSONObject().put("node", node);
		});
		server.on(LOC + "geoSearchDefaultCondition.php", req -> {
			synchronized (store) {
				Store.User me = req.user();
				double[] from = place(req.param("loc"), me);
				List<Store.User> list = new ArrayList<Store.User>();
				for (Store.User u : store.users.values()) {
					if (u != me && u.lat != null && u.lon != null) {
						list.add(u);
					}
				}
				if (from != null) {
					list.sort(nearest(from));
				}
				return people(page(list, req), from);
			}
		});
		server.on(LOC + "geoSearchMain.php", req -> {
			JSONObject status = json(req.param("status"));
			JSONObject condition = json(req.param("condition"));
			int t = status == null ? 0 : status.optInt("t");
			synchronized (store) {
				Store.User me = req.user();
				double[] from = place(req.param("loc"), me);
				List<Store.User> list = new ArrayList<Store.User>();
				for (Store.User u : store.users.values()) {
					if (u != me && fits(u, condition) && (t != 99 || u.lat != null && u.lon != null)) {
						list.add(u);
					}
				}
				if (t == 1) {
					list.sort((a, b) -> Long.compare(Long.parseLong(b.uid), Long.parseLong(a.uid)));
				} else if (from != null) {
					list.sort(nearest(from));
				}
				return people(page(list, req), from);
			}
		});
		server.on(LOC + "missedEncounters.php", req -> {
			JSONArray list = new JSONArray();
			synchronized (store) {
				Store.User me = req.user();
				if (me == null) {
					return retcode(0);
				}
				Map<String, long[]> met = new LinkedHashMap<String, long[]>();
				for (Store.GeoFix f : store.fixes) {
					if (!f.uid.equals(me.uid)) {
						continue;
					}
					Set<String> seen = new HashSet<String>();
					for (Store.GeoFix g : store.fixes) {
						if (!g.uid.equals(me.uid) && Math.abs(f.time - g.time) <= ENCOUNTER_SECONDS
								&& km(f.lat, f.lon, g.lat, g.lon) <= ENCOUNTER_KM && seen.add(g.uid)) {
							long[] c = met.computeIfAbsent(g.uid, k -> new long[2]);
							c[0]++;
							c[1] = Math.max(c[1], Math.max(f.time, g.time));
						}
					}
				}
				for (Map.Entry<String, long[]> e : met.entrySet()) {
					Store.User u = store.users.get(e.getKey());
					if (u != null) {
						list.put(new JSONObject().put("uid", u.uid).put("count", e.getValue()[0])
								.put("last", e.getValue()[1]).put("info", info(u)));
					}
				}
			}
			return new JSONObject().put("retcode", 1).put("encounters", list);
		});
		server.on("relation/get_wholookme_info.php", req -> {
			JSONArray list = new JSONArray();
			synchronized (store) {
				Store.User me = req.user();
				if (me == null) {
					return retcode(0);
				}
				Map<String, Long> last = new HashMap<String, Long>();
				for (Store.Visit v : store.visits) {
					if (v.viewed.equals(me.uid) && !v.viewer.equals(me.uid)) {
						last.merge(v.viewer, v.time / 1000, Math::max);
					}
				}
				List<Map.Entry<String, Long>> order = new ArrayList<Map.Entry<String, Long>>(last.entrySet());
				order.sort((a, b) -> Long.compare(b.getValue(), a.getValue()));
				for (Map.Entry<String, Long> e : order) {
					Store.User u = store.users.get(e.getKey());
					if (u != null) {
						list.put(new JSONObject().put("0", u.uid).put("1", e.getValue()).put("info", info(u)));
					}
				}
			}
			return new JSONObject().put("retcode", 1).put("wholookme", list);
		});
		server.on("msg/dosend_more.php", req -> {
			// the app writes the keys bare ({0:'uid'}), which org.json refuses as names
			String toParam = req.param("to");
			JSONObject to = json(toParam == null ? null : toParam.replaceAll("([{,])\\s*(\\d+)\\s*:", "$1\"$2\":"));
			List<Store.Mail> sent = new ArrayList<Store.Mail>();
			synchronized (store) {
				Store.User me = req.user();
				if (me == null || to == null) {
					return retcode(0);
				}
				for (Iterator<String> it = to.keys(); it.hasNext();) {
					Store.User u = store.users.get(to.getString(it.next()));
					if (u != null && u != me && !u.blacklist.contains(me.uid)) {
						Store.Mail m = new Store.Mail(store.nextId(), me.uid, u.uid, GREETING, System.currentTimeMillis());
						m.kind = "luck";
						store.mails.add(m);
						sent.add(m);
					}
				}
			}
			for (Store.Mail m : sent) {
				PushServer.get().mailStored(m);
			}
			return new JSONObject().put("retcode", 1).put("sucnum", sent.size());
		});
	}

	/** {"num":n,"node":{uid:{user},..}}, num first (the search list reads the text in this order). */
	private static String people(List<Store.User> list, double[] from) throws JSONException {
		JSONObject node = new JSONObject();
		for (Store.User u : list) {
			JSONObject o = info(u);
			String dis = distance(from, u);
			if (!dis.isEmpty()) {
				o.put("dis", dis);
			}
			node.put(u.uid, o);
		}
		return "{\"num\":" + list.size() + ",\"node\":" + node + "}";
	}

	static JSONObject info(Store.User u) throws JSONException {
		JSONObject o = new JSONObject().put("2", u.value("2")).put("3", u.nick()).put("6", age(u));
		for (String k : new String[] { "100", "101", "104", "112", "114" }) {
			o.put(k, num(u, k));
		}
		if (!u.services.isEmpty()) {
			o.put("service", new JSONArray(u.services));
		}
		return o.put("206", MatchApi.online(u)).put("221", u.portrait());
	}

	static boolean fits(Store.User u, JSONObject c) {
		if (c == null) {
			return true;
		}
		String sex = c.optString("sex");
		int age = age(u), height = num(u, "112");
		return (sex.length() == 0 || sex.equals(u.value("2")))
				&& (c.optInt("min_age") <= 0 || age >= c.optInt("min_age"))
				&& (c.optInt("max_age") <= 0 || age <= c.optInt("max_age"))
				&& (c.optInt("min_height") <= 0 || height >= c.optInt("min_height"))
				&& (c.optInt("max_height") <= 0 || height <= c.optInt("max_height"))
				&& (c.optInt("work_location") <= 0 || c.optInt("work_location") == num(u, "100"))
				&& (c.optInt("work_sublocation") <= 0 || c.optInt("work_sublocation") == num(u, "101"))
				&& (c.optInt("marriage") <= 0 || c.optInt("marriage") == num(u, "4"))
				&& (c.optInt("education") <= 0 || (c.optInt("edu_more_than") == 1 ? num(u, "104") >= c.optInt("education")
						: num(u, "104") == c.optInt("education")))
				&& (c.optInt("income") <= 0 || num(u, "114") > c.optInt("income"))
				&& (c.optInt("avatar") != 1 || u.photos.stream().anyMatch(p -> p.avatar));
	}

	/** {lat, lon} from the app's loc={"lng":..,"lat":..}, else the user's stored place; null unknown. */
	static double[] place(String loc, Store.User u) {
		try {
			JSONObject o = new JSONObject(loc);
			return new double[] { o.getDouble("lat"), o.getDouble("lng") };
		} catch (Exception e) {
			return u == null || u.lat == null || u.lon == null ? null : new double[] { u.lat, u.lon };
		}
	}

	/** Kilometres between the place and the user's, "" when either is unknown. */
	static String distance(double[] from, Store.User u) {
		return from == null || u.lat == null || u.lon == null ? ""
				: String.format(java.util.Locale.US, "%.2f", km(from[0], from[1], u.lat, u.lon));
	}

	/** Located users nearest first, then the others. */
	private static Comparator<Store.User> nearest(double[] from) {
		return Comparator.comparingDouble(u -> u.lat == null || u.lon == null ? Double.MAX_VALUE
				: km(from[0], from[1], u.lat, u.lon));
	}

	static <T> List<T> page(List<T> all, Req req) {
		int from = (Math.max(req.intParam("p", 1), 1) - 1) * PAGE;
		return from >= all.size() ? new ArrayList<T>() : all.subList(from, Math.min(from + PAGE, all.size()));
	}

	static double km(double lat1, double lon1, double lat2, double lon2) {
		double dLat = Math.toRadians(lat2 - lat1), dLon = Math.toRadians(lon2 - lon1);
		double a = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(Math.toRadians(lat1))
				* Math.cos(Math.toRadians(lat2)) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
		return 6371 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
	}

	private static int num(Store.User u, String key) {
		try {
			return Integer.parseInt(u.value(key).trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	/** The profile holds the birth year under "6" (a small number there is taken as the age). */
	static int age(Store.User u) {
		int year = num(u, "6");
		return year > 200 ? Calendar.getInstance().get(Calendar.YEAR) - year : year;
	}

	private static JSONObject json(String s) {
		try {
			return s == null ? null : new JSONObject(s);
		} catch (JSONException e) {
			return null;
		}
	}
}
