/*
 * Exercises the services that startServices builds, talking to the local StubServer: string
 * settings, requests sent through the message router, and the connection-error event. Tests
 * register server handlers with server.on, send through parseText with a listener, and poll
 * waitFor until the listener or the event bus fires. tearDown starts the server again because one
 * test stops it.
 */
package com.cyvaza.service;

import static org.junit.Assert.assertEquals;

import com.cyvaza.AppTestSupport;
import com.cyvaza.service.callback.ResponseListener;
import com.cyvaza.service.callback.ResultHandler;
import com.cyvaza.service.listener.EventListener;
import com.cyvaza.stub.Store;
import com.cyvaza.stub.StubServer;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The services Splash builds: settings, the data channel and its connection error. */
@RunWith(RobolectricTestRunner.class)
public class ServicesTest {
	private StubServer server;

	@Before
	public void setUp() throws Exception {
		server = AppTestSupport.startServices();
	}

	@After
	public void tearDown() throws Exception {
		StubServer.start();
	}

	@Test
	public void settingsPointAtTheStandIn() {
		// The push socket's host and port settings name the local server.
		assertEquals("127.0.0.1", AppServices.getInstance().getStringLookup().getValue("socketHost"));
		assertEquals(String.valueOf(StubServer.PUSH_PORT),
				AppServices.getInstance().getStringLookup().getValue("socketHostPort"));
	}

	@Test
	public void requestCarriesTheTokenAndItsReplyReachesTheListener() {
		// Echoes the uid of the token's user and the q parameter, or "nobody" when the request
		// carries no token user.
		server.on("uic/whoami.php", req -> req.user() == null ? "nobody" : req.user().uid + ":" + req.param("q"));
		Store.User user = AppTestSupport.signIn();
		final AtomicReference<String> reply = new AtomicReference<String>();
		ResponseListener listener = new ResponseListener() {
			@Override
			public void onResponse(Object id, InputStream in) throws java.io.IOException {
				reply.set(new String(in.readAllBytes(), StandardCharsets.UTF_8));
			}
		};
		// The request is given as path and query in a two-element array, and the JSON in q reaches
		// the server intact.
		AppServices.getInstance().getMessageRouter().parseText(listener,
				new String[] { "uic/whoami.php?", "q={\"a\":[1]}" }, "REQUEST_TYPE_DATA", "SERVER_TYPE_NORMAL");
		AppTestSupport.waitFor("the reply", () -> reply.get() != null);
		assertEquals(user.uid + ":{\"a\":[1]}", reply.get());
	}

	@Test
	public void aRequestDroppedWhileInFlightLeavesTheNextItsOwnReply() {
		CountDownLatch inFlight = new CountDownLatch(1), answer = new CountDownLatch(1);
		// Signals that the request has arrived, then holds the reply until the answer latch opens.
		server.on("uic/slow.php", req -> {
			inFlight.countDown();
			answer.await();
			return "slow";
		});
		server.on("uic/fast.php", req -> "fast");
		ResultHandler router = AppServices.getInstance().getMessageRouter();
		final AtomicReference<String> reply = new AtomicReference<String>();
		// Keeps the handle parseText returns for this request so that it can be dropped later.
		Object slow = router.parseText((id, in) -> reply.set("to the dropped request"),
				new String[] { "uic/slow.php?", "" }, "REQUEST_TYPE_DATA", "SERVER_TYPE_NORMAL");
		router.parseText((id, in) -> reply.set(new String(in.readAllBytes(), StandardCharsets.UTF_8)),
				new String[] { "uic/fast.php?", "" }, "REQUEST_TYPE_DATA", "SERVER_TYPE_NORMAL");
		// setResult must come while the slow request is held on the server, before its reply
		// exists.
		AppTestSupport.waitFor("the first request in flight", () -> inFlight.getCount() == 0);
		router.setResult(slow);
		answer.countDown();
		AppTestSupport.waitFor("the reply", () -> reply.get() != null);
		// The fast reply reaches its own listener, and the dropped request's listener does not
		// overwrite it.
		assertEquals("fast", reply.get());
	}

	@Test
	public void serverDownFiresConnectionError() {
		final AtomicReference<String> event = new AtomicReference<String>();
		EventListener listener = (source, name) -> event.set(name);
		// The listener is registered under the event's name and records which event fired.
		AppServices.getInstance().getEventBus().addListener(listener, "com.cyvaza.http.ConnectionError");
		// With the server stopped first, the request cannot connect.
		StubServer.stop();
		AppServices.getInstance().getMessageRouter().parseText((id, in) -> { }, new String[] { "uic/whoami.php?", "" },
				"REQUEST_TYPE_DATA", "SERVER_TYPE_NORMAL");
		AppTestSupport.waitFor("the connection error", () -> event.get() != null);
	}
}
