package com.cyvaza.stub;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONObject;

/**
 * Stand-in for the app's push server, which can't be had: the socket that the app keeps open to
 * hear of new mail (cmd 101) and of someone viewing the user's profile (cmd 103).
 *
 * Handshake: the app sends "get /live?user=UID&hash=SHA1HEX(password)&... HTTP/1.0" and an empty
 * line; a known user with the right hash gets "HTTP/1.0 200 OK", an empty line and "OK" (or
 * "Redirect:HOST" once after redirectNext), anyone else "HTTP/1.0 403 Forbidden" and the close.
 * Then frames both ways: a 4-byte big-endian length and UTF-8 JSON {"cmd":..,"data":..}. Each
 * heartbeat (cmd 14) is answered with one; a connection that sends nothing for idleTimeout ms is
 * closed. Other areas call PushServer.get().mailStored/profileViewed (or push) when they store a
 * mail or a visit. StubServer starts it (register) on 127.0.0.1:PUSH_PORT with its store.
 */
public final class PushServer {
	private static PushServer instance;

	private final Store store;
	private final ServerSocket server;
	private final Map<String, List<Conn>> conns = new ConcurrentHashMap<String, List<Conn>>();
	private final Map<String, Integer> beats = new ConcurrentHashMap<String, Integer>();
	/** A connection silent for this many ms is closed; the app's heartbeat keeps it. */
	public volatile int idleTimeout = 90000;
	private volatile String redirect;

	private static final class Conn {
		final Socket socket;
		final DataOutputStream out;

		Conn(Socket socket) throws IOException {
			this.socket = socket;
			this.out = new DataOutputStream(socket.getOutputStream());
		}
	}

	/** Serves the store of a starting StubServer, closing the push server of an earlier one. */
	static synchronized void register(StubServer stub) {
		if (instance != null) {
			instance.close();
		}
		try {
			instance = new PushServer(stub.store, StubServer.PUSH_PORT);
		} catch (IOException e) {
			throw new java.io.UncheckedIOException(e);
		}
	}

	public static synchronized PushServer get() {
		return instance;
	}

	private PushServer(Store store, int port) throws IOException {
		this.store = store;
		server = new ServerSocket();
		server.setReuseAddress(true);
		server.bind(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port));
		Thread t = new Thread(this::acceptLoop, "push-stand-in");
		t.setDaemon(true);
		t.start();
	}

	void close() {
		try {
			server.close();
		} catch (IOException e) {
			// closing anyway
		}
		for (List<Conn> list : conns.values()) {
			for (Conn c : list) {
				closeQuietly(c.socket);
			}
		}
		conns.clear();
	}

	/** The next handshake is answered "Redirect:host" instead of being accepted. */
	public void redirectNext(String host) {
		redirect = host;
	}

	/** Whether the user has an accepted connection open. */
	public boolean isConnected(String uid) {
		List<Conn> list = conns.get(uid);
		return list != null && !list.isEmpty();
	}

	/** Heartbeats received from the user's connections. */
	public int heartbeats(String uid) {
		Integer n = beats.get(uid);
		return n == null ? 0 : n;
	}

	/** Tells the receiver of a stored mail: cmd 101 with the sender's nick and uid. */
	public boolean mailStored(Store.Mail mail) {
		String text = mail.content == null ? "" : mail.content;
		return push(mail.to, 101, about(mail.from, text.length() > 30 ? text.substring(0, 30) : text));
	}

	/** Tells the viewed user who viewed their profile: cmd 103. */
	public boolean profileViewed(Store.Visit visit) {
		return push(visit.viewed, 103, about(visit.viewer, null));
	}

	/** {"nick","uid"} of the user a push is about, and "desc" when there is one. */
	private JSONObject about(String uid, String desc) {
		Store.User u = store.users.get(uid);
		try {
			JSONObject data = new JSONObject().put("nick", u == null || u.nickname == null ? "" : u.nickname).put("uid", uid);
			return desc == null ? data : data.put("desc", desc);
		} catch (org.json.JSONException e) {
			throw new IllegalStateException(e);
		}
	}

	/** Sends one frame to each open connection of the user; false when none got it. */
	public boolean push(String uid, int cmd, Object data) {
		String json;
		try {
			json = new JSONObject().put("cmd", cmd).put("data", data).toString();
		} catch (org.json.JSONException e) {
			throw new IllegalArgumentException(e);
		}
		boolean sent = false;
		List<Conn> list = conns.get(uid);
		if (list != null) {
			for (Conn c : list) {
				try {
					write(c, json);
					sent = true;
				} catch (IOException e) {
					list.remove(c);
					closeQuietly(c.socket);
				}
			}
		}
		return sent;
	}

	private static void write(Conn c, String json) throws IOException {
		byte[] payload = json.getBytes(StandardCharsets.UTF_8);
		synchronized (c.out) {
			c.out.writeInt(payload.length);
			c.out.write(payload);
			c.out.flush();
		}
	}

	private void acceptLoop() {
		while (!server.isClosed()) {
			try {
				Socket s = server.accept();
				Thread t = new Thread(() -> serve(s), "push-stand-in-conn");
				t.setDaemon(true);
				t.start();
			} catch (IOException e) {
				// closed
			}
		}
	}

	private void serve(Socket socket) {
		String uid = null;
		Conn conn = null;
		try {
			socket.setSoTimeout(idleTimeout);
			InputStream in = socket.getInputStream();
			String request = readLine(in);
			for (String line = request; line != null && !line.isEmpty();) {
				line = readLine(in);
			}
			uid = signedInUser(request);
			conn = new Conn(socket);
			if (uid == null) {
				conn.out.write("HTTP/1.0 403 Forbidden\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
				conn.out.flush();
				return;
			}
			String to = redirect;
			redirect = null;
			conn.out.write(("HTTP/1.0 200 OK\r\n\r\n" + (to != null ? "Redirect:" + to : "OK") + "\n")
					.getBytes(StandardCharsets.US_ASCII));
			conn.out.flush();
			if (to != null) {
				return;
			}
			conns.computeIfAbsent(uid, k -> new CopyOnWriteArrayList<Conn>()).add(conn);
			DataInputStream frames = new DataInputStream(in);
			while (true) {
				byte[] payload = new byte[frames.readInt()];
				frames.readFully(payload);
				JSONObject frame = new JSONObject(new String(payload, StandardCharsets.UTF_8));
				if ("14".equals(frame.optString("cmd"))) {
					beats.merge(uid, 1, Integer::sum);
					write(conn, "{\"cmd\":14,\"data\":\"hello\"}");
				}
			}
		} catch (SocketTimeoutException e) {
			// idle for too long: dropped
		} catch (Exception e) {
			// the app closed the connection or sent something that is no frame
		} finally {
			if (uid != null && conn != null && conns.containsKey(uid)) {
				conns.get(uid).remove(conn);
			}
			closeQuietly(socket);
		}
	}

	/** The user id of a live request whose hash is the SHA-1 of that user's password; else null. */
	private String signedInUser(String request) throws Exception {
		if (request == null || !request.toLowerCase().startsWith("get /live?")) {
			return null;
		}
		String query = request.substring("get /live?".length()).split(" ")[0];
		String user = null, hash = null;
		for (String pair : query.split("&")) {
			if (pair.startsWith("user=")) {
				user = pair.substring(5);
			} else if (pair.startsWith("hash=")) {
				hash = pair.substring(5);
			}
		}
		Store.User u = user == null ? null : store.users.get(user);
		if (u == null || u.password == null || hash == null) {
			return null;
		}
		StringBuilder hex = new StringBuilder();
		for (byte b : MessageDigest.getInstance("SHA-1").digest(u.password.getBytes(StandardCharsets.UTF_8))) {
			hex.append(String.format("%02x", b & 0xff));
		}
		return hex.toString().equals(hash) ? u.uid : null;
	}

	private static String readLine(InputStream in) throws IOException {
		ByteArrayOutputStream line = new ByteArrayOutputStream();
		int c;
		while ((c = in.read()) != -1 && c != '\n') {
			if (c != '\r') {
				line.write(c);
			}
		}
		return c == -1 && line.size() == 0 ? null : line.toString("UTF-8");
	}

	private static void closeQuietly(Socket s) {
		try {
			s.close();
		} catch (IOException e) {
			// closing anyway
		}
	}
}
