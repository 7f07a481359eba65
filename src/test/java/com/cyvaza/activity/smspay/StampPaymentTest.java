/*
 * Covers buying stamps through SmsPayDialog's premium SMS, the confirmation SMS with its payment
 * code, PayActivity, CheckSMSService and the card payment screens, with a StubServer store holding
 * stamps, payment codes and orders. setUp signs a user in, clears SmsPayDialog's static pack
 * lists, makes the SIM ready on a named operator and registers Inbox as the "sms" content
 * provider. receive() then stores a text in that inbox and broadcasts it as an SMS_RECEIVED PDU
 * built by pdu(). A payment code credits stamps only after a test puts a "paycode:" value into the
 * store. Results are read from toasts, notifications, sent SMS and the user's stamp count.
 */
package com.cyvaza.activity.smspay;

import static com.cyvaza.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Looper;
import android.telephony.SmsManager;
import android.telephony.TelephonyManager;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.cyvaza.AppTestSupport;
import com.cyvaza.R;
import com.cyvaza.activity.Login;
import com.cyvaza.activity.ServiceActivity;
import com.cyvaza.activity.more.More;
import com.cyvaza.activity.more.ServiceCenter;
import com.cyvaza.activity.unionpay.UnionPayActivity;
import com.cyvaza.service.AppServices;
import com.cyvaza.stub.Store;
import com.cyvaza.stub.StubServer;

import java.io.ByteArrayOutputStream;
import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowToast;

/**
 * Buying stamps: by premium SMS, its confirmation SMS and payment code, and by UnionPay card, up
 * to the payment, which answers unpaid unless the test itself made a payment code valid.
 */
@RunWith(RobolectricTestRunner.class)
public class StampPaymentTest {
	/**
	 * Reused confirmation text; its code AB12 is the one PayActivity shows and the one the tests
	 * put into the store.
	 */
	private static final String PAID = "Cyvaza: you paid 10 yuan, payment code AB12";
	private final Application app = RuntimeEnvironment.getApplication();
	private StubServer server;
	private Store.User user;
	/**
	 * Replaced in each setUp and registered under the "sms" authority, so the app's inbox queries
	 * and read-marking hit this table.
	 */
	private Inbox inbox;

	@Before
	public void setUp() throws Exception {
		server = AppTestSupport.startServices();
		user = AppTestSupport.signIn();
		// the app keeps the packs it fetched for the rest of the process: this test's user starts afresh
		SmsPayDialog.mobileSmsInfo = SmsPayDialog.unicomSmsInfo = SmsPayDialog.telecomSmsInfo = null;
		// A ready SIM and a recognised operator name let the dialog load its packs without asking;
		// one test changes the name to "Other".
		TelephonyManager phone = app.getSystemService(TelephonyManager.class);
		shadowOf(phone).setSimState(TelephonyManager.SIM_STATE_READY);
		shadowOf(phone).setNetworkOperatorName("China Mobile");
		inbox = new Inbox();
		ShadowContentResolver.registerProviderInternal("sms", inbox);
	}

	/** The phone's SMS inbox, content://sms/inbox: _id, body, date (ms), read. */
	static class Inbox extends AppTestSupport.QueryProvider {
		/**
		 * create(null) makes an in-memory database, so each Inbox starts empty.
		 */
		final SQLiteDatabase db = SQLiteDatabase.create(null);

		Inbox() {
			db.execSQL("create table inbox (_id integer primary key, body text, date integer, read integer)");
		}

		void add(String body) {
			ContentValues v = new ContentValues();
			v.put("body", body);
			v.put("date", System.currentTimeMillis());
			// Stored unread (0); the app is expected to set it to 1 once it handles a
			// confirmation.
			v.put("read", 0);
			db.insert("inbox", null, v);
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			// Every URI maps to the one table; projection, selection, args and order go straight
			// to SQLite, with no grouping.
			return db.query("inbox", projection, selection, args, null, null, order);
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			// Lets the app mark messages read; one test reads the flag back from db.
			return db.update("inbox", values, selection, args);
		}
	}

	/** A GSM SMS-DELIVER PDU of a text in the 7-bit alphabet's ASCII part. */
	private static byte[] pdu(String from, String text) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		out.write(0); // no service centre
		out.write(0x04); // SMS-DELIVER
		// Address length counts digits; the digits follow two per byte, low nibble first, padded
		// with 0xf when odd: "10658000" becomes 0x01 0x56 0x08 0x00.
		out.write(from.length());
		out.write(0x81);
		for (int i = 0; i < from.length(); i += 2) {
			int high = i + 1 < from.length() ? from.charAt(i + 1) - '0' : 0xf;
			out.write(high << 4 | (from.charAt(i) - '0'));
		}
		out.write(0); // protocol
		out.write(0); // 7-bit alphabet
		out.write(new byte[] { 0x42, 0x21, 0x61, 0x21, 0x43, 0x00, 0x00 }, 0, 7);
		// The length counts characters (septets), not bytes.
		out.write(text.length());
		// Each character adds 7 bits above those still in acc, and every full byte is written low
		// first: "Hi" gives 0x48 | 0x69<<7 = 0x34C8, writes 0xC8, keeps 0x34 with 6 bits;
		// characters above 0x7f would spill past 7 bits.
		int bits = 0, acc = 0;
		for (char c : text.toCharArray()) {
			acc |= c << bits;
			bits += 7;
			for (; bits >= 8; bits -= 8, acc >>>= 8) {
				out.write(acc & 0xff);
			}
		}
		// Flushes the leftover bits, e.g. the final 0x34 for "Hi".
		if (bits > 0) {
			out.write(acc & 0xff);
		}
		return out.toByteArray();
	}

	/** The SMS arrives: it is in the inbox and the phone tells the receivers. */
	private void receive(String text) {
		// Stored in the inbox before the broadcast, so a receiver that queries it finds the
		// message; the 3 s idle lets the receivers and their posts run.
		inbox.add(text);
		Intent sms = new Intent("android.provider.Telephony.SMS_RECEIVED");
		sms.putExtra("pdus", new Object[] { pdu("10658000", text) });
		sms.putExtra("format", "3gpp");
		app.sendBroadcast(sms);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
	}

	private NotificationManager notifications() {
		return app.getSystemService(NotificationManager.class);
	}

	private SmsPayDialog payDialog(Activity host) {
		SmsPayDialog pay = new SmsPayDialog(host);
		pay.show();
		return pay;
	}

	@Test
	public void premiumSmsBuysTheChosenPackAndOpensTheStampPage() {
		// A plain Activity hosts the dialog and records what it starts.
		Activity host = Robolectric.buildActivity(Activity.class).setup().get();
		SmsPayDialog pay = payDialog(host);
		RadioGroup packs = (RadioGroup) pay.findViewById(R.id.rg_sms_pay_types);
		// Packs load asynchronously; four choices are expected, the last being the diamond
		// membership.
		waitFor("the packs", () -> packs.getChildCount() == 4);
		assertEquals("5 stamps", ((RadioButton) packs.getChildAt(1)).getText().toString());
		assertEquals(app.getString(R.string.buy_diamond_member), ((RadioButton) packs.getChildAt(3)).getText().toString());
		// the last pack is chosen
		assertEquals("Price: 20 yuan", ((TextView) pay.findViewById(R.id.sms_pay_total_pay)).getText().toString());

		// Sending closes the dialog and opens the stamp page; stamps stay at 0 because only a
		// payment code credits them.
		pay.findViewById(R.id.btn_sms_pay_send).performClick();
		SmsManager sms = SmsManager.getDefault();
		assertEquals("106580001", shadowOf(sms).getLastSentMultipartTextMessageParams().getDestinationAddress());
		assertEquals("CYV 10 " + user.uid, String.join("", shadowOf(sms).getLastSentMultipartTextMessageParams().getParts()));
		assertFalse(pay.isShowing());
		Intent stampPage = shadowOf(host).getNextStartedActivity();
		// ServiceActivity is built from the started intent; the URL its WebView loaded carries the
		// deposit tab.
		ServiceActivity page = Robolectric.buildActivity(ServiceActivity.class, stampPage).setup().get();
		String url = shadowOf((android.webkit.WebView) page.findViewById(R.id.webview)).getLastLoadedUrl();
		assertTrue(url, url.contains("&fill_type=2&file=deposit&tab=1&"));
		assertEquals(0, user.stamps);

		// more services: the service centre
		payDialog(host).findViewById(R.id.btn_sms_pay_more_service).performClick();
		assertEquals(ServiceCenter.class.getName(), shadowOf(host).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void unknownOperatorAsksWhichOneAndSendsNothingUnloaded() {
		// An unrecognised operator: the dialog asks for one and enables the operator choice;
		// sending with no packs loaded fails, sends nothing and closes.
		shadowOf(app.getSystemService(TelephonyManager.class)).setNetworkOperatorName("Other");
		Activity host = Robolectric.buildActivity(Activity.class).setup().get();
		SmsPayDialog pay = payDialog(host);
		assertTrue(ShadowToast.showedToast(app.getString(R.string.sms_pay_operator_select)));
		assertTrue(pay.findViewById(R.id.rg_sms_pay_operator).isEnabled());
		pay.findViewById(R.id.btn_sms_pay_send).performClick();
		assertEquals(app.getString(R.string.sms_pay_send_failed), ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(SmsManager.getDefault()).getLastSentMultipartTextMessageParams());
		assertFalse(pay.isShowing());
	}

	@Test
	public void payConfirmationSmsAfterSignInPostsTheNotificationThatOpensThePayment() {
		// a guest, who has not signed in
		AppServices.getInstance().getConfigManager().setCurrentUser(null);
		AppServices.getInstance().getMessageRouter().setToken(null);
		receive(PAID);
		assertTrue(shadowOf(notifications()).getAllNotifications().isEmpty());

		Login login = AppTestSupport.logIn(new Intent(app, Login.class), user.email);
		waitFor("the sign-in", login::isFinishing);
		// After sign-in, a text that is not a confirmation is ignored.
		receive("Hello, see you tonight");
		assertTrue(shadowOf(notifications()).getAllNotifications().isEmpty());

		receive(PAID);
		// The notification's content intent opens PayActivity with the code and a 5-stamp pack;
		// the matching inbox row has been marked read.
		Notification note = shadowOf(notifications()).getAllNotifications().get(0);
		assertEquals(app.getString(R.string.sms_pay_notify_title), shadowOf(note).getContentTitle().toString());
		PayActivity pay = Robolectric.buildActivity(PayActivity.class, shadowOf(note.contentIntent).getSavedIntent())
				.setup().get();
		assertEquals("Payment code: AB12", ((TextView) pay.findViewById(R.id.code)).getText().toString());
		assertEquals("5 stamps", ((TextView) pay.findViewById(R.id.num)).getText().toString());
		Cursor read = inbox.db.rawQuery("select read from inbox where body = ? order by _id desc", new String[] { PAID });
		read.moveToFirst();
		assertEquals(1, read.getInt(0));
		// Makes AB12 worth 5 stamps, so the payment credits them.
		server.store.values.put("paycode:AB12", "5");
		assertEquals(app.getString(R.string.sms_pay_success), pay(pay));
		assertEquals(5, user.stamps);
	}

	@Test
	public void afterSignInTheInboxIsCheckedForPayConfirmations() {
		inbox.add(PAID);
		// Starting the user services can start other services first; the loop skips
		// started-service intents until CheckSMSService's.
		AppServices.getInstance().startUserServices(app);
		Intent check;
		while (!(check = shadowOf(app).getNextStartedService()).getComponent().getClassName()
				.equals(CheckSMSService.class.getName())) {
		}
		// Run by hand: created, then given one start command (flags 0, start id 1); it finds the
		// unread PAID message and posts the notification.
		Robolectric.buildService(CheckSMSService.class, check).create().startCommand(0, 1);
		Notification note = shadowOf(notifications()).getAllNotifications().get(0);
		assertEquals("AB12", shadowOf(note.contentIntent).getSavedIntent().getStringExtra("code"));
	}

	private String payWithCode(String code) {
		// The same extras the notification passes: value 10 and the payment code.
		Intent intent = new Intent(app, PayActivity.class).putExtra("value", 10).putExtra("code", code);
		return pay(Robolectric.buildActivity(PayActivity.class, intent).setup().get());
	}

	/** Confirms the payment on that screen: the toast that answers. */
	private String pay(PayActivity pay) {
		// Cleared so an earlier toast cannot be taken for this payment's answer.
		ShadowToast.reset();
		pay.findViewById(R.id.pay).performClick();
		// PayActivity finishes at once on the click; the answering toast comes later.
		assertTrue(pay.isFinishing());
		waitFor("the answer", () -> ShadowToast.getTextOfLatestToast() != null);
		return ShadowToast.getTextOfLatestToast();
	}

	@Test
	public void paymentCodeCreditsStampsOnlyWhenTheServerKnowsIt() {
		// AB12 is not in the store yet, so the payment fails and credits nothing.
		assertEquals(app.getString(R.string.sms_pay_failed), payWithCode("AB12"));
		assertEquals(0, user.stamps);

		server.store.values.put("paycode:AB12", "5");
		assertEquals(app.getString(R.string.sms_pay_success), payWithCode("AB12"));
		assertEquals(5, user.stamps);
		// used up
		assertEquals(app.getString(R.string.sms_pay_failed), payWithCode("AB12"));
		// The refused reuse leaves the 5 stamps as they were.
		assertEquals(5, user.stamps);
	}

	private UnionPayActivity unionPay() {
		// The card payment screen is reached from More's unionpay entry and built from the intent
		// that entry starts.
		More more = Robolectric.buildActivity(More.class).setup().get();
		more.findViewById(R.id.unionpay).performClick();
		return Robolectric.buildActivity(UnionPayActivity.class, shadowOf(more).getNextStartedActivity()).setup().get();
	}

	@Test
	public void unionPayOrdersTheStampsAndItsPaymentScreenAnswersUnpaid() {
		UnionPayActivity pay = unionPay();
		EditText count = (EditText) pay.findViewById(R.id.et_pay_stamp_num);
		// 300 is over the limit: a toast, and the field is cleared.
		count.setText("300");
		assertTrue(ShadowToast.showedToast(app.getString(R.string.error_over_pay_limited)));
		assertEquals("", count.getText().toString());
		// the cleared field orders nothing: the hint shows 0 stamps, not the 1 of the untouched screen
		assertEquals("0 stamps cost 0 yuan", ((TextView) pay.findViewById(R.id.tv_pay_hint)).getText().toString());
		// An empty field and "0" are both refused with the minimum-count toast.
		pay.findViewById(R.id.btn_pay_submit).performClick();
		assertEquals(app.getString(R.string.pay_stamp_num_out_min_limited), ShadowToast.getTextOfLatestToast());
		count.setText("0");
		pay.findViewById(R.id.btn_pay_submit).performClick();
		assertEquals(app.getString(R.string.pay_stamp_num_out_min_limited), ShadowToast.getTextOfLatestToast());
		count.setText("5");
		// The hint prices stamps at 2 yuan each: 5 stamps cost 10 yuan.
		assertEquals("5 stamps cost 10 yuan", ((TextView) pay.findViewById(R.id.tv_pay_hint)).getText().toString());

		pay.findViewById(R.id.btn_pay_submit).performClick();
		Intent[] plugin = new Intent[1];
		waitFor("the payment screen", () -> (plugin[0] = shadowOf(pay).getNextStartedActivity()) != null);
		assertTrue(pay.isFinishing());
		// Orders are stored as "unionpay:<id>" with value "<uid> 10 unpaid"; substring(9) drops
		// the 9-character prefix, e.g. "unionpay:77" gives "77 <uid> 10 unpaid".
		String order = server.store.values.entrySet().stream().filter(e -> e.getKey().startsWith("unionpay:"))
				.map(e -> e.getKey().substring(9) + " " + e.getValue()).findFirst().get();
		assertEquals(user.uid + " 10 unpaid", order.substring(order.indexOf(' ') + 1));
		assertEquals(1, server.store.values.keySet().stream().filter(k -> k.startsWith("unionpay:")).count());
		String xml = plugin[0].getStringExtra("xml");
		// The payment screen's xml carries the order id that was saved.
		assertTrue(xml, xml.contains("<merchantOrderId>" + order.substring(0, order.indexOf(' ')) + "</merchantOrderId>"));

		// The intent must resolve to PaymentScreen, which is then built from it.
		ResolveInfo screen = app.getPackageManager().resolveActivity(plugin[0], 0);
		Activity payment = Robolectric.buildActivity(
				com.unionpay.upomp.bypay.paymain.PaymentScreen.class, plugin[0]).setup().get();
		assertEquals(payment.getClass().getName(), screen.activityInfo.name);
		// That screen's first content view shows the status; it answers unpaid and cancelled, and
		// no stamps are credited.
		TextView shown = (TextView) ((ViewGroup) payment.findViewById(android.R.id.content)).getChildAt(0);
		assertTrue(shown.getText().toString(), shown.getText().toString().endsWith("Payment: unpaid"));
		assertEquals(Activity.RESULT_CANCELED, shadowOf(payment).getResultCode());
		assertEquals(0, user.stamps);
	}

	@Test
	public void acceptedCardsOpenUnionPaysHelpPage() {
		UnionPayActivity pay = unionPay();
		pay.findViewById(R.id.supported_card_type).performClick();
		Intent view = shadowOf(pay).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals("http://online.unionpay.com/static/help/detail_36.html", view.getDataString());
		// Only that one view intent is started.
		assertNull(shadowOf(pay).getNextStartedActivity());
	}
}
