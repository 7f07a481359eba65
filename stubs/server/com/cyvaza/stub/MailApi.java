package com.cyvaza.stub;

import static com.cyvaza.stub.StubServer.retcode;

import java.io.File;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.parsers.DocumentBuilderFactory;

import org.json.JSONArray;
import org.json.JSONObject;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * The mailbox's requests of the server stand-in; the user is the request's (Req.user()).
 * msg/list.php?uid&p&page_size&boxtype=inbox|outbox  a page (newest first) of the user's received
 *     or sent mails; order=1: of the unread received ones. [{"from_uid","msg_id","msg_id_display",
 *     "subject","to_status" (0 unread, 1 read, 2 replied),"user_info_nickname","user_info_detail"
 *     (the correspondent's, URL-encoded; the detail is the age and the place, the work location's
 *     names),"read_free" ("1" when the sender paid),"rude_type" (2 then, else 0)}]; [] past the end.
 * msg/listadm.php?uid&p&page_size  a page of the user's system mails:
 *     {"msg_list":[{"from_uid","msg_id","subject","nickname","to_status"}]}.
 * msg/other.php?uid&act=new  the number of unread received mails, bare.
 * msg/deletemsgs.php?uid&boxtype=inbox|outbox&msgid={0:'id',..}[&adm=1 system mails]  takes them
 *     out of the user's box: {"retcode":1,"sucnum":n}.
 * msg/showmsg.php?uid&msg_id&boxtype (adm=1&box: a system mail)  the mail, now read:
 *     {"retcode":1,"msg_id","from_uid","to_uid","subject","content","send_time" (seconds)}. A
 *     received unread mail that its sender did not pay for costs the reader a stamp:
 *     {"retcode":-8} without one. {"retcode":-1}: no such mail.
 * msg/chat.php?uid&another_uid  the mails between the two, oldest first, leaving out a received
 *     mail that is still to be paid for: [{"from_uid","to_uid","send_time","subject","content",
 *     "to_status"}].
 * relation/http_blacklist.php?uid&type=add|delete&black_uid  {"retcode":1}, -1 when nothing
 *     changed; type=query&p&rows  {"retcode":1,"total":n,"list":[{"uid","nickname"}]}.
 */
final class MailApi {
	private static final Pattern MSG_ID = Pattern.compile("'([^']*)'");

	private MailApi() {
	}

	static void register(StubServer server) {
		Store store = server.store;
		server.on("msg/list.php", req -> {
			Store.User u = req.user();
			if (u == null) {
				return "[]";
			}
			boolean unread = "1".equals(req.param("order"));
			boolean outbox = !unread && "outbox".equals(req.param("boxtype"));
			JSONArray rows = new JSONArray();
			synchronized (store) {
				List<Store.Mail> box = new ArrayList<Store.Mail>();
				for (int i = store.mails.size() - 1; i >= 0; i--) {
					Store.Mail m = store.mails.get(i);
					if (outbox ? sent(m, u) : received(m, u) && !(unread && m.read)) {
						box.add(m);
					}
				}
				for (Store.Mail m : page(box, req)) {
					Store.User other = store.users.get(outbox ? m.to : m.from);
					rows.put(new JSONObject().put("from_uid", m.from).put("msg_id", m.id).put("msg_id_display", m.id)
							.put("subject", m.subject).put("to_status", status(store, m))
							.put("user_info_nickname", encode(other == null ? "" : other.nickname))
							.put("user_info_detail", encode(detail(other))).put("read_free", m.readFree ? "1" : "0")
							.put("rude_type", m.readFree ? 2 : 0));
				}
			}
			return rows;
		});
		server.on("msg/listadm.php", req -> {
			Store.User u = req.user();
			JSONArray rows = new JSONArray();
			synchronized (store) {
				List<Store.Mail> box = new ArrayList<Store.Mail>();
				for (int i = store.mails.size() - 1; u != null && i >= 0; i--) {
					Store.Mail m = store.mails.get(i);
					if (system(m, u)) {
						box.add(m);
					}
				}
				for (Store.Mail m : page(box, req)) {
					Store.User from = store.users.get(m.from);
					rows.put(new JSONObject().put("from_uid", m.from).put("msg_id", m.id).put("subject", m.subject)
							.put("nickname", encode(from == null ? m.from : from.nickname)).put("to_status", m.read ? 1 : 0));
				}
			}
			return new JSONObject().put("msg_list", rows);
		});
		server.on("msg/other.php", req -> {
			Store.User u = req.user();
			int n = 0;
			synchronized (store) {
				for (Store.Mail m : store.mails) {
					if (u != null && received(m, u) && !m.read) {
						n++;
					}
				}
			}
			return String.valueOf(n);
		});
		server.on("msg/deletemsgs.php", req -> {
			Store.User u = req.user();
			boolean adm = "1".equals(req.param("adm"));
			boolean outbox = "outbox".equals(req.param("boxtype"));
			List<String> ids = new ArrayList<String>();
			for (Matcher m = MSG_ID.matcher(String.valueOf(req.param("msgid"))); m.find();) {
				ids.add(m.group(1));
			}
			int n = 0;
			synchronized (store) {
				for (Store.Mail m : store.mails) {
					if (u == null || !ids.contains(m.id)) {
						continue;
					}
					if (adm ? system(m, u) : outbox ? sent(m, u) : received(m, u)) {
						if (outbox && !adm) {
							m.deletedBySender = true;
						} else {
							m.deletedByReceiver = true;
						}
						n++;
					}
				}
			}
			return new JSONObject().put("retcode", 1).put("sucnum", n);
		});
		server.on("msg/showmsg.php", req -> {
			Store.User u = req.user();
			boolean adm = "1".equals(req.param("adm"));
			boolean outbox = "outbox".equals(req.param("boxtype"));
			synchronized (store) {
				for (Store.Mail m : store.mails) {
					if (u == null || !m.id.equals(req.param("msg_id"))
							|| !(adm ? system(m, u) : outbox ? sent(m, u) : received(m, u))) {
						continue;
					}
					if (!adm && !outbox && !m.read && !m.readFree) {
						if (u.stamps <= 0) {
							return retcode(-8);
						}
						u.stamps--;
					}
					if (!outbox) {
						m.read = true;
					}
					return new JSONObject().put("retcode", 1).put("msg_id", m.id).put("from_uid", m.from).put("to_uid", m.to)
							.put("subject", m.subject).put("content", m.content).put("send_time", String.valueOf(m.time / 1000));
				}
			}
			return retcode(-1);
		});
		server.on("msg/chat.php", req -> {
			Store.User u = req.user();
			String other = req.param("another_uid");
			JSONArray rows = new JSONArray();
			synchronized (store) {
				for (Store.Mail m : store.mails) {
					if (u == null || !(sent(m, u) && m.to.equals(other) || received(m, u) && m.from.equals(other)
							&& (m.read || m.readFree))) {
						continue;
					}
					rows.put(new JSONObject().put("from_uid", m.from).put("to_uid", m.to)
							.put("send_time", String.valueOf(m.time / 1000)).put("subject", m.subject)
							.put("content", m.content).put("to_status", String.valueOf(status(store, m))));
				}
			}
			return rows;
		});
		server.on("relation/http_blacklist.php", req -> {
			Store.User u = req.user();
			String type = req.param("type");
			if (u == null) {
				return retcode(-1);
			}
			synchronized (store) {
				if ("query".equals(type)) {
					List<String> all = new ArrayList<String>(u.blacklist);
					JSONArray list = new JSONArray();
					int rows = req.intParam("rows", 100), from = (req.intParam("p", 1) - 1) * rows;
					for (int i = Math.max(from, 0); i < all.size() && i < from + rows; i++) {
						Store.User b = store.users.get(all.get(i));
						list.put(new JSONObject().put("uid", all.get(i)).put("nickname", b == null ? "" : b.nickname));
					}
					return new JSONObject().put("retcode", 1).put("total", all.size()).put("list", list);
				}
				String black = req.param("black_uid");
				boolean changed = "add".equals(type)
						? store.users.containsKey(black) && !black.equals(u.uid) && u.blacklist.add(black)
						: "delete".equals(type) && u.blacklist.remove(black);
				return retcode(changed ? 1 : -1);
			}
		});
	}

	private static boolean received(Store.Mail m, Store.User u) {
		return m.to.equals(u.uid) && !m.deletedByReceiver && !"system".equals(m.kind);
	}

	private static boolean sent(Store.Mail m, Store.User u) {
		return m.from.equals(u.uid) && !m.deletedBySender && !"system".equals(m.kind);
	}

	private static boolean system(Store.Mail m, Store.User u) {
		return m.to.equals(u.uid) && !m.deletedByReceiver && "system".equals(m.kind);
	}

	/** 0 unread, 1 read, 2 once the receiver has written back after it. */
	private static int status(Store store, Store.Mail m) {
		if (!m.read) {
			return 0;
		}
		for (int i = store.mails.indexOf(m) + 1; i < store.mails.size(); i++) {
			Store.Mail later = store.mails.get(i);
			if (later.from.equals(m.to) && later.to.equals(m.from) && !"system".equals(later.kind)) {
				return 2;
			}
		}
		return 1;
	}

	private static List<Store.Mail> page(List<Store.Mail> box, Req req) {
		int size = Math.max(req.intParam("page_size", 10), 1), from = (req.intParam("p", 1) - 1) * size;
		return from < 0 || from >= box.size() ? new ArrayList<Store.Mail>() : box.subList(from, Math.min(from + size, box.size()));
	}

	/** The user's age and place, as the people lists show them. */
	private static String detail(Store.User u) throws Exception {
		if (u == null) {
			return "";
		}
		return (SquareApi.age(u) + " " + place(u)).trim();
	}

	/** The names of the user's work location ("100", "101") in the app's labels, "" unknown. */
	private static String place(Store.User u) throws Exception {
		int i = labels("work_location_code_array").indexOf(u.value("100"));
		if (i < 0) {
			return "";
		}
		int j = labels("work_location_code_array_" + i).indexOf(u.value("101"));
		return labels("work_location_array").get(i) + (j < 0 ? "" : labels("work_location_name_array_" + i).get(j));
	}

	/** The app's string-arrays in res/values/pickers.xml, by name; read once. */
	private static Map<String, List<String>> labels;

	private static synchronized List<String> labels(String name) throws Exception {
		if (labels == null) {
			Map<String, List<String>> all = new HashMap<String, List<String>>();
			NodeList arrays = DocumentBuilderFactory.newInstance().newDocumentBuilder()
					.parse(new File("src/main/res/values/pickers.xml")).getElementsByTagName("string-array");
			for (int i = 0; i < arrays.getLength(); i++) {
				Element array = (Element) arrays.item(i);
				List<String> items = new ArrayList<String>();
				for (int k = 0; k < array.getElementsByTagName("item").getLength(); k++) {
					items.add(array.getElementsByTagName("item").item(k).getTextContent().replace("\\'", "'"));
				}
				all.put(array.getAttribute("name"), items);
			}
			labels = all;
		}
		return labels.get(name);
	}

	private static String encode(String s) throws java.io.UnsupportedEncodingException {
		return URLEncoder.encode(s == null ? "" : s, "UTF-8");
	}
}
