/*
 * Walks through registration from the home page to a signed-in user: the choice of email or
 * mobile, the code check for a mobile number, the form, the head photo and the licence. fill
 * drives RegisterActivity the same way each time: it types the fields, confirms every row's picker
 * at its default and ticks the licence, so that submit becomes enabled. next polls the
 * application's queue of started screens for one class and drops the others, for flows that start
 * screens from background work. After submitting, the tests look up the new user in the server's
 * store by nickname and check what was sent.
 */
package com.cyvaza.activity.register;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.cyvaza.AppTestSupport;
import com.cyvaza.R;
import com.cyvaza.activity.Login;
import com.cyvaza.activity.MainTab;
import com.cyvaza.activity.Splash;
import com.cyvaza.activity.more.MyMateSelectionActivity;
import com.cyvaza.service.AppServices;
import com.cyvaza.stub.Store;
import com.cyvaza.stub.StubServer;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/**
 * Registration: choosing how, validating a mobile number, the form with its pickers, the head
 * photo and the licence, against the server stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class RegisterTest {
	private StubServer server;
	/**
	 * The application context, used for strings, system services and the content resolver.
	 */
	private final Context app = RuntimeEnvironment.getApplication();

	@Before
	public void setUp() throws Exception {
		server = AppTestSupport.startServices();
	}

	private static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	private String toast() {
		// Text of the most recent toast, or null when none has been shown.
		return ShadowToast.getTextOfLatestToast();
	}

	/** Opens each of the seven rows' pickers and confirms what it shows, then ticks the licence. */
	private static RegisterActivity fill(Intent intent, String name, String password, String nickname) {
		RegisterActivity a = Robolectric.buildActivity(RegisterActivity.class, intent).setup().get();
		// A null name skips the mail field; the mobile flow expects the form to fill it with the
		// validated number.
		if (name != null) {
			type(a, R.id.register_edit_text_mail, name);
		}
		type(a, R.id.register_edit_text_password, password);
		type(a, R.id.register_edit_text_nickname, nickname);
		ListView list = (ListView) a.findViewById(R.id.register_list);
		for (int row = 0; row < 7; row++) {
			// Positions 1 to 7 are the picker rows; position 0 is never clicked.
			list.performItemClick(null, row + 1, 0);
			Dialog picker = ShadowDialog.getLatestDialog();
			// Lets the picker's slots settle before the submit button confirms what they show.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
			picker.findViewById(R.id.submit).performClick();
		}
		// The submit button stays disabled until the licence is ticked, even with every row
		// confirmed.
		assertFalse(a.findViewById(R.id.register_botton_submit).isEnabled());
		a.findViewById(R.id.cb_license).performClick();
		assertTrue(a.findViewById(R.id.register_botton_submit).isEnabled());
		return a;
	}

	private static void submit(RegisterActivity a) {
		a.findViewById(R.id.register_botton_submit).performClick();
	}

	private Store.User user(String nickname) {
		// Returns the first user with that nickname, or null; callers such as the avatar wait
		// check for null.
		for (Store.User u : server.store.users.values()) {
			if (nickname.equals(u.nickname)) {
				return u;
			}
		}
		return null;
	}

	/** The next start of that screen; other screens started before it are passed over. */
	private Intent next(Class<?> screen) {
		// A one-element array, so the lambda can hand back the intent it found.
		final Intent[] next = new Intent[1];
		AppTestSupport.waitFor(screen.getSimpleName() + " to start", () -> {
			// Each poll removes one started intent, so screens started before the wanted one are
			// used up and lost.
			Intent i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
			if (i != null && i.getComponent() != null && screen.getName().equals(i.getComponent().getClassName())) {
				next[0] = i;
			}
			return next[0] != null;
		});
		return next[0];
	}

	@Test
	public void homePageRegisterOpensTheFormOrTheMobileValidation() {
		// Splash starts MainTab, and next waits for that start.
		Robolectric.buildActivity(Splash.class).setup();
		MainTab tab = Robolectric.buildActivity(MainTab.class, next(MainTab.class)).setup().get();
		// The register button lives in the tab's current child activity, not in MainTab itself.
		tab.getLocalActivityManager().getCurrentActivity().findViewById(R.id.home_botton_register).performClick();
		RegisterType type = Robolectric.buildActivity(RegisterType.class, next(RegisterType.class)).setup().get();
		type.findViewById(R.id.register_type_email).performClick();
		Intent next = shadowOf(type).getNextStartedActivity();
		assertEquals(RegisterActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(next.getBooleanExtra("isEmail", true));
		type.findViewById(R.id.register_type_mobile).performClick();
		assertEquals(ValidMobile.class.getName(), shadowOf(type).getNextStartedActivity().getComponent().getClassName());

		// a SIM that knows its own valid number goes to the form with it, no code needed
		shadowOf(app.getSystemService(TelephonyManager.class)).setLine1Number("13812345678");
		// A fresh RegisterType is built after the SIM number is set, and the mobile choice then
		// skips validation.
		type = Robolectric.buildActivity(RegisterType.class).setup().get();
		type.findViewById(R.id.register_type_mobile).performClick();
		next = shadowOf(type).getNextStartedActivity();
		assertEquals(RegisterActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("13812345678", next.getStringExtra("telNum"));
		assertFalse(next.getBooleanExtra("needValid", true));
	}

	@Test
	public void mobileValidatedByCodeThenRegistered() {
		ValidMobile v = Robolectric.buildActivity(ValidMobile.class).setup().get();
		// Ten digits: the format check rejects it with a toast.
		type(v, R.id.et_register_mobile, "1381234567");
		v.findViewById(R.id.btn_register_validate).performClick();
		assertEquals(app.getString(R.string.send_reg_vali_num_format_error), toast());

		type(v, R.id.et_register_mobile, "13812345678");
		v.findViewById(R.id.btn_register_validate).performClick();
		String sent = app.getString(R.string.send_reg_validation_sent);
		// The code is sent asynchronously, so the test waits for the confirmation toast.
		AppTestSupport.waitFor("the code sent", () -> sent.equals(toast()));
		// The server keeps the code it issued under "validation:" plus the number.
		String code = server.store.values.get("validation:13812345678");

		// "123" fails the code's format check before the next screen opens.
		type(v, R.id.et_register_valid_code, "123");
		v.findViewById(R.id.btn_register_next).performClick();
		assertEquals(app.getString(R.string.send_reg_validation_code_format_error), toast());
		type(v, R.id.et_register_valid_code, code);
		v.findViewById(R.id.btn_register_next).performClick();
		Intent form = shadowOf(v).getNextStartedActivity();
		// The validated code travels to the form as an extra.
		assertEquals(code, form.getStringExtra("validationCode"));

		RegisterActivity a = fill(form, null, "abc123", "Mobile");
		assertEquals("13812345678", ((TextView) a.findViewById(R.id.register_edit_text_mail)).getText().toString());
		submit(a);
		// Registration ends by finishing the form, so isFinishing marks success.
		AppTestSupport.waitFor("the registration", a::isFinishing);
		assertEquals("13812345678", user("Mobile").mobile);
	}

	@Test
	public void emailRegistrationStoresTheUserWhoIsThenSignedIn() {
		// the phone's address has no district (区): the area row shows just the province
		AppServices.getInstance().getLocationHub().setLocation(new Location(LocationManager.NETWORK_PROVIDER));
		ReflectionHelpers.setField(AppServices.getInstance().getLocationHub(), "address", "北京市密云县鼓楼东大街1号");
		ListView rows = (ListView) Robolectric.buildActivity(RegisterActivity.class).setup().get().findViewById(R.id.register_list);
		assertEquals("北京", ((TextView) rows.getChildAt(3).findViewById(R.id.register_cell_detail)).getText().toString());
		// (the area picker can't show a Chinese province name, so the form below is filled without it)
		ReflectionHelpers.setField(AppServices.getInstance().getLocationHub(), "address", null);

		RegisterActivity a = fill(new Intent(app, RegisterActivity.class), "ann@example.com", "abc123", "Ann");
		submit(a);
		AppTestSupport.waitFor("the registration", a::isFinishing);

		Store.User u = user("Ann");
		assertEquals("ann@example.com", u.email);
		assertEquals("abc123", u.password);
		// Profile entries are keyed by number; these are the values that fill left in place by
		// confirming each picker's default.
		assertEquals("m", u.profile.get("2"));
		assertEquals("170", u.profile.get("112"));
		assertEquals("1", u.profile.get("4"));
		// After registering, the partner-criteria screen opens with the new uid and token.
		Intent next = next(MyMateSelectionActivity.class);
		assertEquals(u.uid, next.getStringExtra("uid"));
		assertEquals(u.token, next.getStringExtra("token"));

		// the partner criteria confirmed, the new user is signed in with what was registered
		Robolectric.buildActivity(MyMateSelectionActivity.class, next).setup().get()
				.findViewById(R.id.mymateselection_botton_confirm).performClick();
		// Confirming leads to Login, and Login to MainTab, after which the current user must be
		// the new one.
		Robolectric.buildActivity(Login.class, next(Login.class)).setup();
		next(MainTab.class);
		assertEquals(u.uid, AppServices.getInstance().getConfigManager().getCurrentUser().userId);
	}

	@Test
	public void formRejectedBeforeSending() {
		// "abc" is rejected before any request, so the store stays empty.
		RegisterActivity a = fill(new Intent(app, RegisterActivity.class), "ann@example.com", "abc", "Ann");
		submit(a);
		assertEquals(app.getString(R.string.register_text_password_ilegal), toast());
		assertTrue(server.store.users.isEmpty());
	}

	@Test
	public void takenEmailShowsTheServersError() {
		Store.User taken = server.store.addUser("secret1");
		taken.email = "ann@example.com";
		// The address differs from the taken one only by case, yet the server's "taken" error is
		// expected.
		RegisterActivity a = fill(new Intent(app, RegisterActivity.class), "Ann@example.com", "abc123", "Ann");
		submit(a);
		String error = app.getString(R.string.register_text_register_error__20);
		AppTestSupport.waitFor("the error", () -> error.equals(toast()));
		// The form stays open, and the store still holds only the existing user.
		assertFalse(a.isFinishing());
		assertEquals(1, server.store.users.size());
	}

	@Test
	public void headPhotoFromTheGalleryIsCroppedAndUploaded() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		RegisterActivity a = fill(new Intent(app, RegisterActivity.class), "bob@example.com", "abc123", "Bob");
		a.findViewById(R.id.register_botton_head_image).performClick();
		// Context menu item 1 is expected to start an ACTION_PICK gallery request.
		a.onContextItemSelected(new RoboMenuItem(1));
		Intent pick = shadowOf(a).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_PICK, pick.getAction());

		ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
		// A 300 by 400 JPEG is registered as the content behind the picked URI, so the activity
		// can read it and then ask for a crop.
		Bitmap.createBitmap(300, 400, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
		Uri picked = Uri.parse("content://media/external/images/media/7");
		shadowOf(app.getContentResolver()).registerInputStream(picked, new ByteArrayInputStream(jpeg.toByteArray()));
		shadowOf(a).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picked));
		Intent crop = shadowOf(a).getNextStartedActivityForResult().intent;
		assertEquals("com.android.camera.action.CROP", crop.getAction());

		// A 100 by 120 crop is refused as too small; 220 by 270 is accepted and kept as
		// headBitmap.
		shadowOf(a).receiveResult(crop, Activity.RESULT_OK,
				new Intent().putExtra("data", Bitmap.createBitmap(100, 120, Bitmap.Config.ARGB_8888)));
		assertEquals(app.getString(R.string.error_img_too_small), toast());
		shadowOf(a).receiveResult(crop, Activity.RESULT_OK,
				new Intent().putExtra("data", Bitmap.createBitmap(220, 270, Bitmap.Config.ARGB_8888)));
		assertNotNull(a.headBitmap);

		// The avatar is uploaded after registration, so the test waits until the user exists and
		// has a photo, and that photo must be marked as the avatar.
		submit(a);
		AppTestSupport.waitFor("the avatar upload", () -> user("Bob") != null && !user("Bob").photos.isEmpty());
		assertTrue(user("Bob").photos.get(0).avatar);
	}

	@Test
	public void licenceOpensFromTheFormAndCloses() {
		RegisterActivity a = Robolectric.buildActivity(RegisterActivity.class).setup().get();
		a.findViewById(R.id.link_license).performClick();
		Intent intent = shadowOf(a).getNextStartedActivity();
		assertEquals(LicenseActivity.class.getName(), intent.getComponent().getClassName());
		LicenseActivity l = Robolectric.buildActivity(LicenseActivity.class, intent).setup().get();
		assertEquals(app.getString(R.string.license_content),
				((TextView) l.findViewById(R.id.license_content)).getText().toString());
		// Agreeing finishes the licence screen.
		l.findViewById(R.id.btn_agree_license).performClick();
		assertTrue(l.isFinishing());
	}
}
