package com.cyvaza.stub;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

/**
 * Stand-in for the app's own server, which can't be had: plain Java on the JDK's HTTP server,
 * keeping everything in memory ({@link Store}), and the push socket ({@link PushServer}).
 *
 * Use: StubServer.start() (idempotent) serves HTTP on 127.0.0.1:HTTP_PORT and the push socket on
 * PUSH_PORT, the addresses that the app's raw config (res/raw/http_config.xml, common.xml) names;
 * StubServer.get().store is what it holds (store.reset() between tests), PushServer.get() the push
 * server; StubServer.stop() ends the HTTP server (a test of the server being down) until the next
 * start().
 * Requests: on("path.php", req -> reply) with the path relative to the server's base address
 * (the location server's under LOCATION_PREFIX, e.g. on(LOCATION_PREFIX + "distance.php", ..));
 * req.param(name) reads the query (and a form body), req.body the raw body (uploads), req.user()
 * the signed-in user: the owner of the token= parameter (else the uid= parameter's user).
 * Sign-in: store.addUser(password) makes a user, store.signIn(user) hands it a new token, which
 * the app then sends as token= with each request. A reply is what {@link Route} says; a path with
 * no route answers 404, which the app counts as a failed request.
 * Each area registers its requests in its own AREAApi.register(StubServer) and adds one line to
 * registerAll().
 */
public final class StubServer {
	public static final int HTTP_PORT = 18080;
	public static final int PUSH_PORT = 18081;
	/** The location server's base address is the normal one plus this prefix. */
	public static final String LOCATION_PREFIX = "loc/";

	private static StubServer instance;

	public final Store store = new Store();
	private final Map<String, Route> routes = new ConcurrentHashMap<String, Route>();
	private HttpServer http;

	public static synchronized StubServer start() throws IOException {
		if (instance == null || instance.http == null) {
			HttpServer http = bind();
			if (instance == null) {
				instance = new StubServer();
				instance.registerAll();
			}
			http.createContext("/", instance::serve);
			http.setExecutor(java.util.concurrent.Executors.newCachedThreadPool());
			http.start();
			instance.http = http;
		}
		return instance;
	}

	/** Binds HTTP_PORT, waiting up to 2 minutes while another run (another JVM) holds it. */
	private static HttpServer bind() throws IOException {
		long end = System.currentTimeMillis() + 120000;
		while (true) {
			try {
				return HttpServer.create(new InetSocketAddress("127.0.0.1", HTTP_PORT), 0);
			} catch (java.net.BindException e) {
				if (System.currentTimeMillis() > end) {
					throw e;
				}
				try {
					Thread.sleep(200);
				} catch (InterruptedException ie) {
					throw e;
				}
			}
		}
	}

	public static synchronized StubServer get() {
		return instance;
	}

	/** Ends the HTTP server; start() serves again, with the same store and requests. */
	public static synchronized void stop() {
		if (instance != null && instance.http != null) {
			instance.http.stop(0);
			instance.http = null;
		}
	}

	private void registerAll() {
		// one line per area: XxxApi.register(this);
		PushServer.register(this);
		MailApi.register(this);
		MoreApi.register(this);
		MatchApi.register(this);
		RegisterApi.register(this);
		SidePayApi.register(this);
		StartApi.register(this);
		SquareApi.register(this);
		SearchApi.register(this);
	}

	public void on(String path, Route route) {
		routes.put(path, route);
	}

	private void serve(HttpExchange ex) throws IOException {
		// the app's paths are relative to a base address ending in '/'; one starts with '/' itself
		// (from the URI's text: a path starting "//" would otherwise be read as a host)
		String path = ex.getRequestURI().toString().replaceFirst("[?#].*", "").replaceFirst("^/+", "");
		byte[] body = ex.getRequestBody().readAllBytes();
		String type = ex.getRequestHeaders().getFirst("Content-Type");
		boolean form = type != null && type.startsWith("application/x-www-form-urlencoded");
		Route route = routes.get(path);
		byte[] out;
		int code = 200;
		try {
			Object reply = route == null ? null : route.handle(new Req(store, ex.getRequestURI().getRawQuery(), body, form));
			if (reply == null) {
				code = 404;
				out = ("no " + path).getBytes(StandardCharsets.UTF_8);
			} else if (reply instanceof byte[]) {
				out = (byte[]) reply;
			} else {
				out = reply.toString().getBytes(StandardCharsets.UTF_8);
			}
		} catch (Exception e) {
			code = 500;
			out = String.valueOf(e).getBytes(StandardCharsets.UTF_8);
		}
		ex.sendResponseHeaders(code, out.length == 0 ? -1 : out.length);
		OutputStream os = ex.getResponseBody();
		os.write(out);
		os.close();
	}

	/** The plain reply {"retcode":code}. */
	static String retcode(int code) {
		return "{\"retcode\":" + code + "}";
	}

	/** Serves on the ports the app's raw config names, until the process is stopped. */
	public static void main(String[] args) throws Exception {
		start();
		System.out.println("stand-in server on 127.0.0.1:" + HTTP_PORT + ", push on " + PUSH_PORT);
	}
}
