/*
 * Exercises the mail screens as two signed-in users who write to each other through the
 * StubServer. setUp signs in alice and then bob and keeps each UserInfo, so bob is the current
 * user unless a test calls as() to swap the user and the token together. Tests put mails straight
 * into the server's Store with mail(), and MailHomeActivity then loads them through the server.
 * Taps on its lists start the read, web-read, system-read or send screens; tests capture those
 * intents with started() and build the screens with open(). Stamps are counted on the Store's
 * users, and tests set them to steer between reading, replying and the SmsPayDialog offer to buy.
 */
package com.cyvaza.activity.mail;

import static com.cyvaza.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.view.View;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.cyvaza.AppTestSupport;
import com.cyvaza.R;
import com.cyvaza.activity.match.ProfileActivity;
import com.cyvaza.activity.smspay.SmsPayDialog;
import com.cyvaza.service.AppServices;
import com.cyvaza.service.config.UserInfo;
import com.cyvaza.stub.Store;
import com.cyvaza.stub.StubServer;

import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Mail between two users on the server stand-in: Alice writes to Bob. The mailbox's tabs, deleting,
 * opening a mail that costs a stamp, the read screen, sent and system mail, writing and replying.
 */
@RunWith(RobolectricTestRunner.class)
public class MailTest {
	private StubServer server;
	private Store.User alice, bob;
	private UserInfo aliceInfo, bobInfo;

	@Before
	public void setUp() throws Exception {
		// startServices returns the server. Each signIn makes the new user current, so after these
		// lines bob is signed in, and both UserInfo objects are kept for as().
		server = AppTestSupport.startServices();
		alice = AppTestSupport.signIn();
		aliceInfo = AppServices.getInstance().getConfigManager().getCurrentUser();
		bob = AppTestSupport.signIn();
		bobInfo = AppServices.getInstance().getConfigManager().getCurrentUser();
		// Set on the kept UserInfo object, the same object as() later installs for bob.
		bobInfo.sex = "f";
	}

	/** Signs the app in as u. */
	private static void as(Store.User u, UserInfo info) {
		// Both change together. The current UserInfo decides who the screens treat as "me", and
		// the router's token is the session the server sees on each request.
		AppServices.getInstance().getConfigManager().setCurrentUser(info);
		AppServices.getInstance().getMessageRouter().setToken(u.token);
	}

	/** A mail as msg/dosend.php stores it. */
	private Store.Mail mail(Store.User from, Store.User to, String text) {
		// Each mail is stamped with the current time, so a later call makes a newer mail. The
		// inbox lists newest first, and the delete test relies on that.
		Store.Mail m = new Store.Mail(server.store.nextId(), from.uid, to.uid, text, System.currentTimeMillis());
		// The add holds the Store's monitor, the same lock MatchTest holds to keep the server from
		// answering, so the list does not change while a request is being served.
		synchronized (server.store) {
			server.store.mails.add(m);
		}
		return m;
	}

	private static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static AlertDialog dialog() {
		// This is the latest dialog of any kind, cast to AlertDialog; tests call it only right
		// after an action that shows an AlertDialog.
		return (AlertDialog) ShadowDialog.getLatestDialog();
	}

	private static Intent started(Activity a) {
		Intent[] next = new Intent[1];
		// Polls because the start may follow work done off the main thread. The poll takes the
		// intent off the queue, so a second call waits for a later start.
		waitFor("a started screen", () -> (next[0] = shadowOf(a).getNextStartedActivity()) != null);
		return next[0];
	}

	/** Taps the list's first mail, going past the "reading costs a stamp" prompt when it shows. */
	private static void openFirst(ListView list) {
		// Comparing the latest dialog with the one shown before the tap tells whether the tap
		// opened a new prompt. No prompt appears for a mail that is already read or free to read.
		Dialog before = ShadowDialog.getLatestDialog();
		list.performItemClick(null, 1, 0);
		if (ShadowDialog.getLatestDialog() != before && dialog().isShowing()) {
			// In the stamp prompt, the negative button goes ahead with reading, as the stamp test
			// shows.
			dialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		}
	}

	private static boolean payDialogShown() {
		// Any SmsPayDialog shown so far counts, including one shown earlier in the same test.
		return ShadowDialog.getShownDialogs().stream().anyMatch(d -> d instanceof SmsPayDialog);
	}

	private static <T extends Activity> T open(Class<T> type, Intent intent) {
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	@Test
	public void mailboxShowsItsTabsAndTheUnreadCountAndRefreshesOnPush() {
		// The store holds two mails to bob, one of them already read, plus one mail from bob and
		// one system mail. The inbox counts 2 because the system mail has its own tab, and
		// Unread(1) counts the mail not yet read.
		mail(alice, bob, "Hello Bob").read = true;
		mail(alice, bob, "Are you there?");
		mail(bob, alice, "Hi Alice");
		Store.Mail system = mail(alice, bob, "<p>Welcome</p>");
		system.kind = "system";
		system.subject = "Welcome";
		ActivityController<MailHomeActivity> c = Robolectric.buildActivity(MailHomeActivity.class).setup();
		MailHomeActivity a = c.get();
		waitFor("the inbox", () -> a.recvAdapter.getCount() == 2 && a.unreadButton.getText().toString().equals("Unread(1)"));
		View newest = a.recvAdapter.getView(0, null, a.recvList);
		assertEquals(alice.nickname, text(newest, R.id.mail_recv_all_cell_text1));
		// Reading an unread mail costs one stamp, and the row shows that cost.
		assertEquals("1 stamp", text(newest, R.id.mail_recv_all_cell_text2));

		a.unreadButton.performClick();
		waitFor("the unread tab", () -> a.unreadAdapter.getCount() == 1);
		a.sentButton.performClick();
		waitFor("the sent tab", () -> a.sentAdapter.getCount() == 1);
		// The sent tab puts the recipient's nickname in the same cell id the inbox uses for the
		// sender.
		assertEquals(alice.nickname, text(a.sentAdapter.getView(0, null, a.sentList), R.id.mail_recv_all_cell_text1));
		a.systemButton.performClick();
		waitFor("the system tab", () -> a.systemAdapter.getCount() == 1);
		assertEquals("Welcome", text(a.systemAdapter.getView(0, null, a.systemList), R.id.mail_system_cell_text0));

		mail(alice, bob, "One more");
		// A new intent with mail=refresh, as a push delivers it, reloads the inbox, which then
		// counts the third mail added above.
		c.newIntent(new Intent().putExtra("mail", "refresh"));
		waitFor("the inbox after the push", () -> a.recvAdapter.getCount() == 3 && a.recvList.getVisibility() == View.VISIBLE);
	}

	@Test
	public void deletingRemovesExactlyTheTickedMails() {
		Store.Mail one = mail(alice, bob, "one"), two = mail(alice, bob, "two"), three = mail(alice, bob, "three");
		MailHomeActivity a = Robolectric.buildActivity(MailHomeActivity.class).setup().get();
		waitFor("the inbox", () -> a.recvAdapter.getCount() == 3);
		a.editButton.performClick();
		// Index 0 is the newest mail (three) and index 2 the oldest (one). The check boxes only
		// show after the edit button is pressed.
		CheckBox newest = (CheckBox) a.recvAdapter.getView(0, null, a.recvList).findViewById(R.id.mail_recv_all_cell_delete_checkbox);
		CheckBox oldest = (CheckBox) a.recvAdapter.getView(2, null, a.recvList).findViewById(R.id.mail_recv_all_cell_delete_checkbox);
		assertEquals(View.VISIBLE, newest.getVisibility());
		newest.performClick();
		oldest.performClick();
		a.deleteButton.performClick();
		// The positive button confirms. The toast counts the two ticked mails, and only those are
		// marked deleted for the receiver.
		dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor("the deletion", () -> "Mails deleted: 2".equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(three.deletedByReceiver && one.deletedByReceiver);
		assertFalse(two.deletedByReceiver);
		assertEquals(1, a.recvAdapter.getCount());
	}

	@Test
	public void openingAnUnreadMailAsksAStampAndOffersToBuyWhenNoneAreLeft() {
		Store.Mail m = mail(alice, bob, "Hello Bob");
		MailHomeActivity a = Robolectric.buildActivity(MailHomeActivity.class).setup().get();
		waitFor("the inbox", () -> a.recvAdapter.getCount() == 1);
		// bob has no stamps yet, so the tap shows the stamp prompt. Going ahead opens the offer to
		// buy instead of the mail, which stays unread.
		a.recvList.performItemClick(null, 1, 0);
		assertEquals(a.getString(R.string.mail_stamp_alert_msg), shadowOf(dialog()).getMessage().toString());
		dialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		waitFor("the offer to buy stamps", MailTest::payDialogShown);
		assertFalse(m.read);

		bob.stamps = 1;
		int dialogs = ShadowDialog.getShownDialogs().size();
		// With one stamp, the same tap shows no new dialog, so the shown-dialog count is
		// unchanged, and it starts the read screen at once.
		a.recvList.performItemClick(null, 1, 0);
		assertEquals("asked once only", dialogs, ShadowDialog.getShownDialogs().size());
		Intent read = started(a);
		assertEquals(MailReadActivity.class.getName(), read.getComponent().getClassName());
		assertEquals("Hello Bob", read.getStringExtra("content"));
		assertEquals(alice.uid, read.getStringExtra("uid"));
		assertTrue(m.read);
		// The stamp is spent, from 1 to 0, and the unread counter drops from 1 to 0.
		assertEquals(0, bob.stamps);
		waitFor("the unread count", () -> a.unreadButton.getText().toString().equals("Unread(0)"));
	}

	@Test
	public void readScreenShowsTheSenderTheConversationAndBlocks() {
		Location here = new Location("test");
		here.setLatitude(39.9);
		here.setLongitude(116.4);
		// The device is at 39.9, 116.4 and the sender at 39.9, 116.5. A tenth of a degree of
		// longitude at latitude 39.9 is about 11.13 × cos(39.9°) ≈ 8.5 km, the distance the read
		// screen shows.
		AppServices.getInstance().getLocationHub().setLocation(here);
		alice.lat = 39.9;
		alice.lon = 116.5;
		// The entries are key/value pairs. Three of them are removed later to check the shorter
		// summary.
		for (String[] f : new String[][] { { "6", "1988" }, { "5", "1988-03-02" }, { "112", "182" }, { "153", "75" },
				{ "104", "40" }, { "114", "30" }, { "100", "11" }, { "101", "1101" }, { "123", "2" }, { "152", "3" } }) {
			alice.profile.put(f[0], f[1]);
		}
		// A read mail from bob and a free-to-read mail from alice: only the latter is in bob's
		// inbox and needs no stamp to open, and together they make the two-mail conversation.
		mail(bob, alice, "Hi Alice").read = true;
		mail(alice, bob, "Hello Bob").readFree = true;
		MailHomeActivity a = Robolectric.buildActivity(MailHomeActivity.class).setup().get();
		waitFor("the inbox", () -> a.recvAdapter.getCount() == 1);
		openFirst(a.recvList);
		Intent read = started(a);
		MailReadActivity r = open(MailReadActivity.class, read);
		assertEquals("Hello Bob", text(r, R.id.mail_read_content));
		waitFor("the sender and the distance to her", () -> text(r, R.id.mail_read_text_info_3).equals("Offline/8.5 km"));
		assertEquals(alice.nickname, text(r, R.id.mail_read_text_info_0));
		// her summary and inbox row as her profile screen shows her: "38 years | .. | College | 182 cm", "BeijingDongcheng|.."
		ProfileActivity p = open(ProfileActivity.class, new Intent(r, ProfileActivity.class).putExtra("uid", alice.uid).putExtra("sex", "f"));
		waitFor("her profile", () -> text(p, R.id.profile_activity_title).startsWith(alice.nickname));
		String[] info = text(p, R.id.profile_text_info_0).split(" \\| "), place = text(p, R.id.profile_text_info_1).split("\\|");
		assertEquals(info[0] + ", " + place[0], text(r, R.id.mail_read_text_info_1));
		assertEquals(info[3] + ", 75 kg, " + info[2] + ", " + place[1] + ", Science, Christianity", text(r, R.id.mail_read_text_info_2));
		assertEquals("Science", text(p, R.id.profile_text_info_44_0));
		// The inbox row replaces " years" with a space and appends the first place part, so an age
		// of "38 years" gives "38 " followed by that place.
		assertEquals(info[0].replace(" years", " ") + place[0], text(a.recvAdapter.getView(0, null, a.recvList), R.id.mail_recv_all_cell_text0));

		// without a weight, speciality or belief, which her profile screen hides, the summary leaves them out
		alice.profile.keySet().removeAll(Arrays.asList("153", "123", "152"));
		// A second read screen built from the same intent loads the profile again, now without
		// those entries.
		MailReadActivity bare = open(MailReadActivity.class, read);
		waitFor("her summary again", () -> text(bare, R.id.mail_read_text_info_3).startsWith("Offline"));
		assertEquals(info[3] + ", " + info[2] + ", " + place[1], text(bare, R.id.mail_read_text_info_2));

		// The toggle shows the conversation in editLayout. It holds both mails, with bob's own
		// earlier mail first, labelled "Me".
		r.findViewById(R.id.mail_read_toggle).performClick();
		assertEquals(View.VISIBLE, r.editLayout.getVisibility());
		waitFor("the conversation", () -> r.chatList.size() == 2);
		View first = r.chatAdapter.getView(0, null, (ListView) r.editLayout);
		assertEquals("Me", text(first, R.id.mail_chat_name));
		assertEquals("Hi Alice", text(first, R.id.mail_chat_content));

		r.findViewById(R.id.mail_read_btn_other).performClick();
		// Item 0 of the other-actions list blocks the sender: bob's blacklist on the server gains
		// alice, and a dialog mentions the blacklist. Item 2 then shows the blacklist, whose
		// message is her nickname.
		shadowOf(dialog()).clickOnItem(0);
		waitFor("the block", () -> bob.blacklist.contains(alice.uid) && dialog().isShowing()
				&& shadowOf(dialog()).getMessage().toString().contains("blacklist"));
		r.findViewById(R.id.mail_read_btn_other).performClick();
		shadowOf(dialog()).clickOnItem(2);
		waitFor("the blacklist", () -> alice.nickname.equals(String.valueOf(shadowOf(dialog()).getMessage())));
	}

	@Test
	public void aWebUsersMailOpensInTheWebReader() {
		// The sender uid "web42" is not a number like the Store's uids. Such a mail opens in the
		// web reader, which loads the HTML as data into its WebView.
		Store.Mail m = new Store.Mail(server.store.nextId(), "web42", bob.uid, "<p>Hi from the web</p>", System.currentTimeMillis());
		m.readFree = true;
		server.store.mails.add(m);
		MailHomeActivity a = Robolectric.buildActivity(MailHomeActivity.class).setup().get();
		waitFor("the inbox", () -> a.recvAdapter.getCount() == 1);
		openFirst(a.recvList);
		MailReadWebActivity w = open(MailReadWebActivity.class, started(a));
		assertEquals("<p>Hi from the web</p>", shadowOf((WebView) w.findViewById(R.id.mail_read_web_content)).getLastLoadDataWithBaseURL().data);
	}

	@Test
	public void sentAndSystemMailsOpen() {
		mail(bob, alice, "Hi Alice");
		Store.Mail system = mail(alice, bob, "<p>Welcome to Cyvaza</p>");
		system.kind = "system";
		system.subject = "Welcome";
		MailHomeActivity a = Robolectric.buildActivity(MailHomeActivity.class).setup().get();
		a.sentButton.performClick();
		waitFor("the sent tab", () -> a.sentAdapter.getCount() == 1);
		// The sent mail opens the read screen with box_type "outbox" and the recipient's uid.
		a.sentList.performItemClick(null, 1, 0);
		Intent sent = started(a);
		assertEquals(MailReadActivity.class.getName(), sent.getComponent().getClassName());
		assertEquals("outbox", sent.getStringExtra("box_type"));
		assertEquals(alice.uid, sent.getStringExtra("uid"));

		a.systemButton.performClick();
		waitFor("the system tab", () -> a.systemAdapter.getCount() == 1);
		a.systemList.performItemClick(null, 1, 0);
		// The system mail opens its own reader, which shows the subject with a "Subject: " prefix
		// and marks the mail read on the server.
		MailSystemReadActivity s = open(MailSystemReadActivity.class, started(a));
		waitFor("the system mail", () -> text(s, R.id.system_mail_text_info_0).equals("Subject: Welcome"));
		assertTrue(system.read);
	}

	@Test
	public void writingSendingAndReplying() {
		// Switches to alice for writing; the src extra is passed through as given.
		as(alice, aliceInfo);
		Intent toBob = new Intent(RuntimeEnvironment.getApplication(), MailSendActivity.class).putExtra("to_id", bob.uid)
				.putExtra("nickname", bob.nickname).putExtra("src", 1);
		MailSendActivity s = open(MailSendActivity.class, toBob);
		// The send type is checked with the server first, and the screen is only used once
		// luckView shows.
		waitFor("the send-type check", () -> s.luckView.getVisibility() == View.VISIBLE);
		// Quick reply position 1 then appends its text to what was typed: "Dear Bob. " plus "Would
		// you like to chat?" gives the stored content.
		s.contentEdit.setText("Dear Bob. ");
		((ListView) s.findViewById(R.id.mail_send_quick_reply_list)).performItemClick(null, 1, 0);
		s.findViewById(R.id.mail_send_btn_send).performClick();
		((CheckBox) shadowOf(dialog()).getView()).setChecked(true);
		// The send dialog's view is a check box. Ticking it and pressing negative sends the mail
		// and records send option 2 for alice in the config manager.
		dialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		waitFor("the mail sent", () -> s.isFinishing());
		assertEquals("Your mail has been sent", ShadowToast.getTextOfLatestToast());
		Store.Mail m = server.store.mails.get(server.store.mails.size() - 1);
		assertEquals(bob.uid, m.to);
		assertEquals("Dear Bob. Would you like to chat?", m.content);
		assertEquals(2, AppServices.getInstance().getConfigManager().getUser(alice.uid).sendOption);

		// Bob finds it among his unread mails, reads it and replies, paying a stamp.
		as(bob, bobInfo);
		// One stamp for bob, which reading alice's unread mail spends. The first reply attempt
		// therefore has none and opens the offer to buy, and sending works only after a stamp is
		// put back.
		bob.stamps = 1;
		MailHomeActivity home = Robolectric.buildActivity(MailHomeActivity.class).setup().get();
		home.unreadButton.performClick();
		waitFor("the unread mail", () -> home.unreadAdapter.getCount() == 1);
		openFirst(home.unreadList);
		MailReadActivity r = open(MailReadActivity.class, started(home));
		r.findViewById(R.id.mail_read_btn_reply).performClick();
		Intent reply = started(r);
		assertEquals(alice.uid, reply.getStringExtra("to_id"));
		MailSendActivity answer = open(MailSendActivity.class, reply);
		answer.contentEdit.setText("Hello Alice");
		answer.findViewById(R.id.mail_send_btn_send).performClick();
		// Positive here sends with a stamp, the path that needs one.
		dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor("the offer to buy stamps", MailTest::payDialogShown);
		bob.stamps = 1;
		answer.findViewById(R.id.mail_send_btn_send).performClick();
		dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor("the reply sent", () -> answer.isFinishing());
		// The second stamp was spent on the reply, leaving 0.
		assertEquals(0, bob.stamps);

		// Alice sees the reply and the conversation.
		as(alice, aliceInfo);
		// alice needs a stamp to read bob's reply. Her read screen then loads both mails as the
		// conversation.
		alice.stamps = 1;
		MailHomeActivity hers = Robolectric.buildActivity(MailHomeActivity.class).setup().get();
		waitFor("the reply", () -> hers.recvAdapter.getCount() == 1);
		openFirst(hers.recvList);
		MailReadActivity conversation = open(MailReadActivity.class, started(hers));
		assertEquals("Hello Alice", text(conversation, R.id.mail_read_content));
		waitFor("the conversation", () -> conversation.chatList.size() == 2);
	}

	@Test
	public void lostConnectionStopsTheSpinnerAndTheMenuRefreshReloads() {
		mail(alice, bob, "Hello Bob");
		MailHomeActivity a = Robolectric.buildActivity(MailHomeActivity.class).setup().get();
		waitFor("the inbox", () -> a.recvAdapter.getCount() == 1);
		// The back view is shown by hand, as if more mails were loading. The ConnectionError event
		// fired on the bus must swap it for the get-more view.
		a.recvBack.setVisibility(View.VISIBLE);
		AppServices.getInstance().getEventBus().fire(null, "com.cyvaza.http.ConnectionError");
		waitFor("the get-more button", () -> a.recvFront.getVisibility() == View.VISIBLE && a.recvBack.getVisibility() == View.GONE);
		mail(alice, bob, "Still there?");
		// reloadAll fetches again and picks up the mail added after the failure.
		a.reloadAll();
		waitFor("the reloaded inbox", () -> a.recvAdapter.getCount() == 2);
	}
}
