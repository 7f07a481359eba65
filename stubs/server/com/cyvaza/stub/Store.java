package com.cyvaza.stub;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * What the server stand-in holds, in memory. Each area's requests read and write these; an area
 * that needs more adds it here.
 */
public final class Store {

	public static final class User {
		public final String uid;
		public String password;
		public String email;
		public String mobile;
		public String nickname;
		/** Session token handed out at sign-in; requests carry it as token=. */
		public String token;
		/** Profile fields, under the keys that the replies use. */
		public final Map<String, String> profile = new LinkedHashMap<String, String>();
		/** Stamps bought: nothing until a test credits them. */
		public int stamps;
		public Double lat, lon;
		public final List<Photo> photos = new ArrayList<Photo>();
		/** Uids this user has blocked. */
		public final java.util.Set<String> blacklist = new java.util.LinkedHashSet<String>();
		/** When the user last signed in, in seconds; 0 never. */
		public long lastLogin;
		/**
		 * Membership services held (codes: 2 VIP, 33 chat monthly, 38 read monthly, 40 diamond, 999
		 * new member): none until a test grants them. The home page shows the VIPs (2 or 40).
		 */
		public final List<Integer> services = new ArrayList<Integer>();
		/** A blocked account can't sign in. */
		public boolean blocked;

		User(String uid) {
			this.uid = uid;
		}

		/** The profile's value under the key, "" when it has none. */
		public String value(String key) {
			String v = profile.get(key);
			return v == null ? "" : v;
		}

		/** The nickname, else the profile's "3", else "". */
		public String nick() {
			return nickname != null ? nickname : value("3");
		}

		/** The avatar's address, else the first photo's, else "". */
		public String photo() {
			for (Photo p : photos) {
				if (p.avatar) {
					return p.url();
				}
			}
			return photos.isEmpty() ? "" : photos.get(0).url();
		}

		/** The portrait's address: photo(), else the plain one for the sex. */
		public String portrait() {
			return photos.isEmpty() ? "http://127.0.0.1:" + StubServer.HTTP_PORT + "/photo/default.php?sex=" + value("2")
					: photo();
		}
	}

	public static final class Photo {
		public final String id;
		public final byte[] data;
		public final boolean avatar;

		public Photo(String id, byte[] data, boolean avatar) {
			this.id = id;
			this.data = data;
			this.avatar = avatar;
		}

		/**
		 * Where the stand-in serves it (MoreApi's photo/show.php). The app takes a photo's id from
		 * the last digits of the file name less its last character, so the name ends in id + one
		 * letter.
		 */
		public String url() {
			return "http://127.0.0.1:" + StubServer.HTTP_PORT + "/photo/show.php?pid=" + id + "&name=" + id
					+ (avatar ? "a.png" : "s.jpg");
		}
	}

	public static final class Mail {
		public final String id;
		public final String from, to;
		public String content;
		public String subject = "";
		/** Epoch milliseconds. */
		public final long time;
		public boolean read;
		/** The sender paid a stamp for it (self-pay): the receiver reads it free. */
		public boolean readFree;
		/** Free-form kind of mail (for example "mail", "luck", "system"). */
		public String kind = "mail";
		public boolean deletedBySender, deletedByReceiver;

		public Mail(String id, String from, String to, String content, long time) {
			this.id = id;
			this.from = from;
			this.to = to;
			this.content = content;
			this.time = time;
		}
	}

	/** A view of someone's profile: who viewed whom, when. */
	public static final class Visit {
		public final String viewer, viewed;
		public final long time;

		public Visit(String viewer, String viewed, long time) {
			this.viewer = viewer;
			this.viewed = viewed;
			this.time = time;
		}
	}

	/** A location a user submitted (userGeoInfo.php): where, and when in seconds. */
	public static final class GeoFix {
		public final String uid;
		public final double lat, lon;
		public final long time;

		public GeoFix(String uid, double lat, double lon, long time) {
			this.uid = uid;
			this.lat = lat;
			this.lon = lon;
			this.time = time;
		}
	}

	public final Map<String, User> users = new LinkedHashMap<String, User>();
	public final List<Mail> mails = new ArrayList<Mail>();
	public final List<Visit> visits = new ArrayList<Visit>();
	public final List<GeoFix> fixes = new ArrayList<GeoFix>();
	/** Small named values an area keeps (codes sent, versions, ...). */
	public final Map<String, String> values = new HashMap<String, String>();
	private final AtomicInteger ids = new AtomicInteger(100000);

	public synchronized String nextId() {
		return String.valueOf(ids.incrementAndGet());
	}

	public synchronized User addUser(String password) {
		User u = new User(nextId());
		u.password = password;
		users.put(u.uid, u);
		return u;
	}

	/** Any user's photo with this id, else null. */
	public synchronized Photo photo(String id) {
		for (User u : users.values()) {
			for (Photo p : u.photos) {
				if (p.id.equals(id)) {
					return p;
				}
			}
		}
		return null;
	}

	/** Signs the user in: a new session token, which the user's requests then carry as token=. */
	public synchronized String signIn(User u) {
		u.token = java.util.UUID.randomUUID().toString().replace("-", "");
		u.lastLogin = System.currentTimeMillis() / 1000;
		return u.token;
	}

	public synchronized void reset() {
		users.clear();
		mails.clear();
		visits.clear();
		fixes.clear();
		values.clear();
		ids.set(100000);
	}
}
