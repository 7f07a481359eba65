/*
 * Signs a user in against the local StubServer and PushServer, starts the user services, and
 * checks the push socket. A stored mail produces a notification, heartbeats keep an idle link
 * alive, a lost link is re-established, and a redirect reply moves it to another host. setUp sets
 * the socket window from hour 0 to hour 23, covering every hour. signedInSocket waits until both
 * the client flag and the server report the link. PushServer.get() returns one shared instance, so
 * tests that change its idle timeout put it back in finally.
 */
package com.cyvaza.service.socket;

import static com.cyvaza.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.cyvaza.AppTestSupport;
import com.cyvaza.R;
import com.cyvaza.activity.Splash;
import com.cyvaza.service.AppServices;
import com.cyvaza.service.config.UserInfo;
import com.cyvaza.stub.PushServer;
import com.cyvaza.stub.Store;
import com.cyvaza.stub.StubServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The push socket a signed-in user keeps to the push server, and what its pushes show. */
@RunWith(RobolectricTestRunner.class)
public class PushSocketTest {
	private StubServer server;
	private Store.User user;
	private final Application app = RuntimeEnvironment.getApplication();

	@Before
	public void setUp() throws Exception {
		server = AppTestSupport.startServices();
		user = AppTestSupport.signIn();
		UserInfo info = AppServices.getInstance().getConfigManager().getCurrentUser();
		info.socketIson = "true";
		info.socketTimeFrom = "0";
		info.socketTimeEnd = "23";
	}

	private SocketConnection signedInSocket() {
		final SocketConnection socket = AppServices.getInstance().getSocketClient();
		AppServices.getInstance().startUserServices(app);
		// Both sides must agree, since the client flag can be set before the server has registered
		// the uid.
		waitFor("the push connection", () -> socket.connected && PushServer.get().isConnected(user.uid));
		return socket;
	}

	@Test
	public void newMailPushPostsNotificationThatOpensTheMailTab() {
		signedInSocket();
		Store.User sender = server.store.addUser("pw2");
		sender.nickname = "Ann";
		Store.Mail mail = new Store.Mail(server.store.nextId(), sender.uid, user.uid, "Hello there",
				System.currentTimeMillis());
		server.store.mails.add(mail);
		assertTrue(PushServer.get().mailStored(mail));

		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		// The new-mail notification is posted under id 101.
		waitFor("the new-mail notification", () -> shadowOf(nm).getNotification(101) != null);
		Notification n = shadowOf(nm).getNotification(101);
		// The ticker is the mail text in parentheses followed by the localized new-mail string.
		assertEquals("(Hello there)" + app.getString(R.string.socket_have_email), n.tickerText.toString());
		Intent opens = shadowOf(n.contentIntent).getSavedIntent();
		assertEquals(Splash.class.getName(), opens.getComponent().getClassName());
		// Tapping the notification opens Splash on page 2 with the mail extra set to "refresh".
		assertEquals(2, opens.getIntExtra("page", 0));
		assertEquals("refresh", opens.getStringExtra("mail"));
	}

	@Test
	public void heartbeatKeepsAnIdleConnection() throws Exception {
		// beats slower than the app's 5 s read timeout, faster than the server's idle limit
		PushServer.get().idleTimeout = 9000;
		// A 6 s period always sends a beat before the 9 s idle limit runs out.
		AppServices.getInstance().getSocketClient().heartbeat.period = 6000;
		try {
			SocketConnection socket = signedInSocket();
			ReadThread reader = socket.reader;
			// 12 s spans two periods and exceeds the idle limit, so the link survives only if the
			// beats arrive.
			Thread.sleep(12000);
			assertTrue(socket.connected);
			// The same reader thread shows that no reconnect happened in between.
			assertSame(reader, socket.reader);
			assertTrue(PushServer.get().isConnected(user.uid));
			assertTrue(PushServer.get().heartbeats(user.uid) >= 1);
		} finally {
			PushServer.get().idleTimeout = 90000;
		}
	}

	@Test
	public void connectionLostSoonAfterAReconnectComesBack() {
		SocketConnection socket = signedInSocket();
		// the network drops: the reconnect 5 s on gets a connection the server ends at once
		PushServer.get().idleTimeout = 500;
		try {
			// Delivers the network-off event directly to the socket.
			socket.onEvent(null, "NETWORK_CONNECTION_OFF");
			waitFor("the reconnect", () -> socket.connected);
			// With the 500 ms limit, the server ends the new link soon after it opens.
			waitFor("the connection lost", () -> !socket.connected);
		} finally {
			PushServer.get().idleTimeout = 90000;
		}
		// With the timeout restored, the next reconnect holds.
		waitFor("the connection again", () -> socket.connected && PushServer.get().isConnected(user.uid));
	}

	@Test
	public void redirectReplyMovesTheConnectionToTheNamedHost() {
		// Only the next connection is answered with a redirect to "localhost".
		PushServer.get().redirectNext("localhost");
		SocketConnection socket = signedInSocket();
		// The socket keeps the redirect's host as its current one.
		assertEquals("localhost", socket.host);
	}
}
