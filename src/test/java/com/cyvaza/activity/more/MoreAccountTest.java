/*
 * Robolectric tests that drive the More tab and the screens it opens (album, profile editing, mate
 * criteria, upgrade check, logout) against the StubServer from AppTestSupport. Each test signs in
 * a fresh user with a server-side avatar photo. It then clicks through real activities and
 * dialogs, and checks three things: the server's Store, the in-memory current user from me(), and
 * a freshly read XmlUserStore. Helpers fake the gallery pick and crop replies and poll with
 * waitFor until background requests land.
 */
package com.cyvaza.activity.more;

import static com.cyvaza.AppTestSupport.me;
import static com.cyvaza.AppTestSupport.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.cyvaza.AppTestSupport;
import com.cyvaza.R;
import com.cyvaza.activity.Login;
import com.cyvaza.activity.MainTab;
import com.cyvaza.activity.home.HomeActivity;
import com.cyvaza.activity.match.ProfileActivity;
import com.cyvaza.activity.scroller.AgeRangePickerDialog;
import com.cyvaza.activity.scroller.SinglePickerDialog;
import com.cyvaza.activity.scroller.WorkLocationPickerDialog;
import com.cyvaza.activity.search.SearchConditionTab;
import com.cyvaza.service.AppServices;
import com.cyvaza.service.config.UserInfo;
import com.cyvaza.service.config.UserStore;
import com.cyvaza.service.config.XmlUserStore;
import com.cyvaza.stub.Store;
import com.cyvaza.stub.StubServer;
import com.cyvaza.util.LocationLookup;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The More tab's account jobs, against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class MoreAccountTest {
	/**
	 * The Robolectric application, used for intents, string resources, the cache directory and
	 * file paths.
	 */
	private final Application app = RuntimeEnvironment.getApplication();
	/**
	 * Set up again before each test, so every test starts with its own server state.
	 */
	private StubServer server;
	/**
	 * The server-side record of the signed-in member; tests change its profile map and photo list
	 * directly and read back what the app sent.
	 */
	private Store.User user;

	@Before
	public void setUp() throws Exception {
		server = AppTestSupport.startServices();
		user = AppTestSupport.signIn();
		// as a sign-in keeps the account: the last login
		AppServices.getInstance().getConfigManager().setLastLogin(user.uid);
		// Marks external storage as mounted for the picture and download steps.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// the portrait the user has on the server, whose address the app holds
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		// A 110x135 gray PNG, stored with the avatar flag true, so every test starts with one
		// photo that is the avatar and no album photos.
		bitmap(110, 135, Color.GRAY).compress(Bitmap.CompressFormat.PNG, 100, png);
		Store.Photo portrait = new Store.Photo(server.store.nextId(), png.toByteArray(), true);
		user.photos.add(portrait);
		// Points the app at the new photo so opening More loads it.
		me().avatarUrl = portrait.url();
	}

	/**
	 * Returns the first of the member's photos whose avatar flag matches, or null when none does;
	 * albumPhotoAddedThenDeleted relies on the null.
	 */
	private Store.Photo photo(boolean avatar) {
		for (Store.Photo p : user.photos) {
			if (p.avatar == avatar) {
				return p;
			}
		}
		return null;
	}

	/** The user as a fresh start of the user store reads it from users.xml. */
	static UserInfo afterRestart(String uid) {
		XmlUserStore store = new XmlUserStore();
		store.init(RuntimeEnvironment.getApplication());
		return store.getUser(uid);
	}

	private static <T extends Activity> T open(Class<T> type, Intent intent) {
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	/** The screen the activity's last startActivity leads to. */
	private static <T extends Activity> T next(Activity from, Class<T> type) {
		// getNextStartedActivity takes the intent off the queue, so each call checks a different
		// startActivity; the class-name check fails fast when a click led somewhere else.
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(type.getName(), intent.getComponent().getClassName());
		return open(type, intent);
	}

	private More openMore() {
		More more = open(More.class, new Intent(app, More.class));
		// More shows its progress bar while the avatar loads; waiting for it to hide keeps later
		// dialog and toast checks from racing that request.
		waitFor("the avatar request", () -> !more.progressBar.isShown());
		return more;
	}

	/** The member signs in on the sign-in screen, on a device that keeps no account. */
	private void firstSignIn() {
		// Clears the kept current, last and auto-login accounts so Login behaves as on a device
		// with no saved account, then waits until the sign-in screen finishes.
		user.profile.put("2", "m");
		UserStore users = AppServices.getInstance().getConfigManager();
		users.removeUser(me());
		users.setCurrentUser(null);
		users.setLastLogin(null);
		users.setAutoLogin(null);
		Login login = AppTestSupport.logIn(new Intent(app, Login.class), user.email);
		waitFor("the sign-in", login::isFinishing);
	}

	/** Whether More, opened now, shows the avatar reminder. */
	private boolean remindsOfAvatar() {
		// Identity comparison with the dialog seen before opening: an older reminder still counts
		// as latest, so only a new dialog with the reminder text returns true.
		AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
		openMore();
		AlertDialog latest = ShadowAlertDialog.getLatestAlertDialog();
		return latest != before
				&& app.getString(R.string.photo_dialog_msg).equals(String.valueOf(shadowOf(latest).getMessage()));
	}

	private static void click(AlertDialog dialog, int button) {
		dialog.getButton(button).performClick();
		waitFor("the dialog's work", () -> true);
	}

	private static Bitmap bitmap(int w, int h, int color) {
		Bitmap b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		b.eraseColor(color);
		return b;
	}

	/** A gallery pick: a PNG (no EXIF orientation) handed back to the pick request. */
	private void pickFromGallery(Activity screen) throws Exception {
		// Context item 1 is the gallery choice; the assertion checks it really started an
		// ACTION_PICK.
		screen.onContextItemSelected(new RoboMenuItem(1));
		ShadowActivity.IntentForResult pick = shadowOf(screen).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
		// PNG carries no EXIF, so no rotation should be applied to the 600x800 picture.
		File png = new File(app.getCacheDir(), "picked.png");
		try (FileOutputStream out = new FileOutputStream(png)) {
			bitmap(600, 800, Color.BLUE).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		// Delivers the file URI as the result of the pick request, as a gallery app would.
		shadowOf(screen).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(png)));
	}

	/** The crop step answers with the cropped bitmap. */
	private void crop(Activity screen, Bitmap cropped) {
		// Peeks without consuming until the app has started a CROP request, since the pick result
		// may be handled off the main thread.
		waitFor("the crop request", () -> {
			Intent next = shadowOf(screen).peekNextStartedActivityForResult() == null ? null
					: shadowOf(screen).peekNextStartedActivityForResult().intent;
			return next != null && "com.android.camera.action.CROP".equals(next.getAction());
		});
		Intent crop = shadowOf(screen).getNextStartedActivityForResult().intent;
		// The crop answer puts the bitmap under "data"; passing null tests the failure toast.
		shadowOf(screen).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra("data", cropped));
	}

	private static byte[] fetch(String url) throws Exception {
		// readAllBytes needs Java 9 or later.
		try (InputStream in = new URL(url).openStream()) {
			return in.readAllBytes();
		}
	}

	@Test
	public void headerShowsAccountServicesAndTheDailyAvatarReminder() {
		me().serviceType = null;
		More more = openMore();
		assertEquals(me().nickname, ((TextView) more.findViewById(R.id.nickname)).getText().toString());
		// The shown ID is the uid plus 1000000; for uid 42 the label reads "ID: 1000042".
		assertEquals("ID: " + (Integer.parseInt(user.uid) + 1000000),
				((TextView) more.findViewById(R.id.uid)).getText().toString());
		LinearLayout icons = (LinearLayout) more.findViewById(R.id.service_container);
		// Five children: one icon per service, all off, plus the hint to turn services on.
		assertEquals("four services off and the turn-on hint", 5, icons.getChildCount());
		assertEquals(R.drawable.icon_chat_monthly_off,
				shadowOf(((ImageView) icons.getChildAt(0)).getDrawable()).getCreatedFromResId());
		AlertDialog reminder = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(app.getString(R.string.photo_dialog_msg), shadowOf(reminder).getMessage().toString());
		// The reminder date is written to storage as today's date in yyyy-MM-dd, which is how the
		// same-day check below knows not to ask again.
		assertEquals(new SimpleDateFormat("yyyy-MM-dd").format(new Date()), afterRestart(user.uid).checkAvatarLastDate);

		// the same day: no reminder again; diamond and VIP on, sorted first
		me().serviceType = "{\"service\":[40,2]}";
		more = openMore();
		// Still the same dialog object, so opening More a second time the same day showed no new
		// reminder.
		assertSame(reminder, ShadowAlertDialog.getLatestAlertDialog());
		icons = (LinearLayout) more.findViewById(R.id.service_container);
		assertEquals(R.drawable.icon_daimond_on,
				shadowOf(((ImageView) icons.getChildAt(0)).getDrawable()).getCreatedFromResId());
		assertEquals(R.drawable.icon_vip_on,
				shadowOf(((ImageView) icons.getChildAt(1)).getDrawable()).getCreatedFromResId());

		// the next day it comes back
		me().checkAvatarLastDate = "2000-01-01";
		assertTrue(remindsOfAvatar());
		// signed in, the server says whether the member has an avatar of their own
		firstSignIn();
		// The server reports the member's avatar photo at sign-in, so no reminder; after the
		// photos are cleared, the next sign-in brings the reminder back.
		assertFalse(remindsOfAvatar());
		user.photos.clear();
		firstSignIn();
		assertTrue(remindsOfAvatar());
	}

	@Test
	public void changedAvatarIsUploadedAndServed() throws Exception {
		More more = openMore();
		more.findViewById(R.id.header).performClick();
		pickFromGallery(more);
		crop(more, bitmap(220, 270, Color.RED));
		// The crop result opens a confirmation dialog titled with the upload string before
		// anything is sent.
		AlertDialog upload = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(app.getString(R.string.avatar_upload), shadowOf(upload).getTitle().toString());
		click(upload, DialogInterface.BUTTON_POSITIVE);
		waitFor("the upload reply", () -> app.getString(R.string.avatar_upload_successful)
				.equals(ShadowToast.getTextOfLatestToast()));

		Store.Photo avatar = photo(true);
		// One photo left: the upload replaced the starting gray avatar instead of adding a second
		// one.
		assertEquals("the new avatar replaces the old", 1, user.photos.size());
		Bitmap sent = BitmapFactory.decodeByteArray(avatar.data, 0, avatar.data.length);
		// The server got the 220x270 crop at its own size.
		assertEquals(220, sent.getWidth());
		assertEquals(270, sent.getHeight());
		// The URL the server hands out serves exactly the bytes that were stored.
		assertArrayEquals(avatar.data, fetch(avatar.url()));
		assertEquals(View.VISIBLE, more.statusHintView.getVisibility());

		// refresh: the header now loads the address the server gives
		more.requestUserInfo();
		waitFor("the new avatar address", () -> avatar.url().equals(me().avatarUrl));

		// kept with the user: no reminder the next day
		assertEquals(1, afterRestart(user.uid).haveAvatar);
		me().checkAvatarLastDate = "2000-01-01";
		assertFalse(remindsOfAvatar());

		// a crop app that answers with no bitmap
		more.findViewById(R.id.header).performClick();
		pickFromGallery(more);
		// A crop reply with no bitmap must end in the pick-failed toast, not an upload.
		crop(more, null);
		assertEquals(app.getString(R.string.photo_pick_failed), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void imageQualityIsKept() {
		More more = openMore();
		more.findViewById(R.id.image_quality).performClick();
		AlertDialog quality = ShadowAlertDialog.getLatestAlertDialog();
		// Third choice in the list; it is kept as 2 after confirming.
		shadowOf(quality).clickOnItem(2);
		click(quality, DialogInterface.BUTTON_POSITIVE);
		assertEquals(2, afterRestart(user.uid).imageQuality);
	}

	@Test
	public void upgradeCheckOffersTheNewVersionAndDownloadsIt() throws Exception {
		// 5000 zero bytes; app.size gives the same length, so the download is complete when the
		// saved file has 5000 bytes and the cache store reports no download running.
		byte[] apk = new byte[5000];
		server.store.values.put("app.version", "2.0");
		server.store.values.put("app.size", String.valueOf(apk.length));
		// Serves the package under the file name built from the advertised version 2.0.
		server.on("update/cyvaza-2.0.apk", req -> apk);
		More more = openMore();
		more.findViewById(R.id.check_upgrade).performClick();
		waitFor("the update offer", () -> ShadowAlertDialog.getLatestAlertDialog() != null && app
				.getString(R.string.if_upgrade_message)
				.equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())));
		click(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);
		waitFor("the download", () -> app.getFileStreamPath("cyvaza-2.0.apk").length() == apk.length
				&& !AppServices.getInstance().getCacheStore().isDownloading());
	}

	@Test
	public void upgradeCheckWithTheServerDownStopsChecking() throws Exception {
		More more = openMore();
		// Static stop; the finally block restarts it so later tests find a running server.
		StubServer.stop();
		try {
			more.findViewById(R.id.check_upgrade).performClick();
			android.app.Dialog checking = ShadowDialog.getLatestDialog();
			// The checking dialog must show first and then close on the connection error instead
			// of staying up.
			assertTrue(checking.isShowing());
			waitFor("the connection error", () -> !checking.isShowing());
		} finally {
			StubServer.start();
		}
	}

	@Test
	public void logoutRemovingTheSavedAccountGoesHome() {
		// Page 5 makes More the current activity of the tab host.
		MainTab tab = open(MainTab.class, new Intent(app, MainTab.class).putExtra("page", 5));
		More more = (More) tab.getLocalActivityManager().getCurrentActivity();
		more.findViewById(R.id.logout).performClick();
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		((CheckBox) shadowOf(confirm).getView()).setChecked(true);
		click(confirm, DialogInterface.BUTTON_POSITIVE);
		assertTrue(tab.getLocalActivityManager().getCurrentActivity() instanceof HomeActivity);
		assertNull(me());
		assertNull(afterRestart(user.uid));
	}

	@Test
	public void albumPhotoAddedThenDeleted() throws Exception {
		More more = openMore();
		more.findViewById(R.id.my_photo).performClick();
		MyProfilePhotoActivity album = next(more, MyProfilePhotoActivity.class);
		waitFor("the photo list", () -> album.photoGrid.getAdapter() != null);
		// The member has only the avatar, which the album does not list, so the grid holds just
		// the add tile.
		assertEquals("only the add tile", 1, album.photoGrid.getAdapter().getCount());

		pickFromGallery(album);
		crop(album, bitmap(360, 480, Color.GREEN));
		click(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);
		// Two cells: the new album photo plus the add tile; the server now holds avatar and album
		// photo.
		waitFor("the reloaded list", () -> album.photoGrid.getAdapter().getCount() == 2);
		assertEquals(app.getString(R.string.photo_upload_successful), ShadowToast.getTextOfLatestToast());
		assertEquals(2, user.photos.size());

		GridView grid = album.photoGrid;
		grid.getOnItemLongClickListener().onItemLongClick(grid, null, 0, 0);
		// Long-pressing the first cell opens a menu; its third item, confirmed, is expected to
		// delete the photo.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
		click(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);
		waitFor("the delete reply", () -> app.getString(R.string.photo_delete_success)
				.equals(ShadowToast.getTextOfLatestToast()));
		// No non-avatar photo is left on the server, and the grid is back to the add tile alone.
		assertNull(photo(false));
		assertEquals(1, grid.getAdapter().getCount());
	}

	@Test
	public void uploadGuidePagesAndCloses() {
		More more = openMore();
		more.findViewById(R.id.my_photo).performClick();
		MyProfilePhotoActivity album = next(more, MyProfilePhotoActivity.class);
		album.findViewById(R.id.myprofile_upload_photo_hint).performClick();
		UploadPhotoGuide guide = next(album, UploadPhotoGuide.class);
		android.view.MotionEvent from = android.view.MotionEvent.obtain(0, 0, 0, 300, 100, 0);
		android.view.MotionEvent to = android.view.MotionEvent.obtain(0, 10, 2, 50, 100, 0);
		guide.onFling(from, to, -1000, 0);
		assertEquals(1, guide.flipper.getDisplayedChild());
		guide.findViewById(R.id.btn_back).performClick();
		assertTrue(guide.isFinishing());
	}

	@Test
	public void profileDetailsAndIntroductionAreSavedAndKept() {
		String note = "I like \"jazz\", hiking and old films.\nAnd cooking for friends.";
		// The server copy uses CRLF; the edit box is expected to show it with LF only.
		user.profile.put("231", "Old introduction\r\nsecond line");
		// With auto set to 2, the car row starts with a value, while the other rows start unset.
		me().auto = 2; // the member owns a car
		More more = openMore();
		more.findViewById(R.id.update_myprofile).performClick();
		MyProfileUpdateActivity edit = next(more, MyProfileUpdateActivity.class);
		waitFor("the introduction", () -> "Old introduction\nsecond line".equals(edit.noteEdit.getText().toString()));

		ListView rows = edit.profileList;
		// Row 2 is checked to be blood type so the indices in picked line up with the keys and
		// values below.
		View bloodRow = rows.getAdapter().getView(2, null, rows);
		assertEquals(app.getString(R.string.blood_type),
				((TextView) bloodRow.findViewById(R.id.myprofile_cell_title)).getText().toString());
		// each picker row confirmed as it opens: an unset row takes its first value, the car row keeps its own
		int[] picked = { 0, 2, 3, 4, 6, 7, 8 };
		String[] keys = { "106", "116", "111", "107", "121", "122", "125" };
		String[] values = { "No children", "A", "Han", "Computers and internet", "Renting", "Own a car", "Outgoing" };
		for (int i = 0; i < picked.length; i++) {
			shadowOf(rows).performItemClick(picked[i]);
			assertTrue(ShadowDialog.getLatestDialog() instanceof SinglePickerDialog);
			ShadowDialog.getLatestDialog().findViewById(R.id.submit).performClick();
			assertEquals(values[i], ((ProfileSearchSettings) edit.profileItems.get(picked[i])).code);
		}

		edit.noteEdit.setText(note);
		edit.findViewById(R.id.myprofile_button_submit).performClick();
		waitFor("the saved profile", edit::isFinishing);
		assertEquals(app.getString(R.string.profile_upload_successful), ShadowToast.getTextOfLatestToast());
		for (int i = 0; i < keys.length; i++) {
			// Unset rows confirmed at once store their first code, "1"; the car row at index 7
			// kept its own value, "2".
			assertEquals(values[i], picked[i] == 7 ? "2" : "1", user.profile.get(keys[i]));
		}
		assertEquals(note, user.profile.get("231"));
		UserInfo kept = afterRestart(user.uid);
		// Blood type "A" is kept as 1 and the car as 2, matching the codes sent.
		assertEquals(1, kept.bloodType);
		assertEquals(2, kept.auto);
		assertEquals(note, kept.myNote);
		// read back from the server
		me().myNote = null;
		more.findViewById(R.id.update_myprofile).performClick();
		MyProfileUpdateActivity reopened = next(more, MyProfileUpdateActivity.class);
		waitFor("the saved introduction", () -> note.equals(reopened.noteEdit.getText().toString()));

		// the member's profile screen shows the same values
		Activity own = open(ProfileActivity.class, new Intent(app, ProfileActivity.class).putExtra("uid", user.uid)
				.putExtra("sex", "m").putExtra("isMatchBtnEnable", false));
		TextView info = (TextView) own.findViewById(R.id.profile_text_info_4);
		// Ethnicity and blood type appear at the ends of the pipe-joined line on the member's own
		// profile.
		waitFor("the profile", () -> info.getText().toString().startsWith("Han|"));
		assertTrue(info.getText().toString().endsWith("|A"));
		assertEquals(app.getString(R.string.residething) + "Renting",
				((TextView) own.findViewById(R.id.profile_text_info_5)).getText().toString());
		assertEquals(app.getString(R.string.carthings) + "Own a car",
				((TextView) own.findViewById(R.id.profile_text_info_6)).getText().toString());
	}

	@Test
	public void tooShortIntroductionIsNotSent() {
		More more = openMore();
		more.findViewById(R.id.update_myprofile).performClick();
		MyProfileUpdateActivity edit = next(more, MyProfileUpdateActivity.class);
		waitFor("the introduction", () -> !edit.profileProgress.isShown());
		((EditText) edit.noteEdit).setText("Too short");
		edit.findViewById(R.id.myprofile_button_submit).performClick();
		assertEquals(app.getString(R.string.register_text_register_error__26), ShadowToast.getTextOfLatestToast());
		// Nothing reached the server, so even the profile key 116 is still unset.
		assertNull(user.profile.get("116"));
	}

	@Test
	public void mateCriteriaAreSavedAndKept() {
		// Signs in through Login so the member's profile, set male in firstSignIn, is loaded as at
		// a real sign-in.
		firstSignIn();

		// both Area rows read "No limit" and open the place picker
		ListView search = (ListView) open(SearchConditionTab.class, new Intent(app, SearchConditionTab.class))
				.getLocalActivityManager().getCurrentActivity().findViewById(R.id.search_condition_list);
		String noLimit = app.getString(R.string.no_limit);
		// Row 2 of the search list is the area row; it must read "No limit" and open the same
		// place picker as the mate screen.
		TextView searchArea = search.getAdapter().getView(2, null, search).findViewById(R.id.mateselection_cell_detail);
		assertTrue(searchArea.getText().toString().startsWith(noLimit));
		shadowOf(search).performItemClick(2);
		assertTrue(ShadowDialog.getLatestDialog() instanceof WorkLocationPickerDialog);
		More more = openMore();
		more.findViewById(R.id.mate_selection).performClick();
		MyMateSelectionActivity mate = next(more, MyMateSelectionActivity.class);
		// Row 1 of the mate criteria is the area row; row 0 is the age range.
		assertEquals(noLimit, mate.conditions.get(1).code);
		shadowOf(mate.listView).performItemClick(1);
		assertTrue(ShadowDialog.getLatestDialog() instanceof WorkLocationPickerDialog);
		// Stands for the place picker's reply, choosing index 1 for the first place; the expected
		// code comes from LocationLookup for that same index.
		mate.onChange(-1, "location", 1, 0); // the place picker's answer: the first place
		String place = LocationLookup.getSearchLocationCode(mate, 1);

		shadowOf(mate.listView).performItemClick(0);
		assertTrue(ShadowDialog.getLatestDialog() instanceof AgeRangePickerDialog);
		mate.onChange(-1, "age", 7, 9); // the age picker's answer
		// Read back after the age reply, so the test compares whatever the screen made of indexes
		// 7 and 9, for both min and max, with what the server and storage hold.
		String minAge = mate.conditions.get(0).code;
		mate.findViewById(R.id.mymateselection_botton_confirm).performClick();
		waitFor("the saved criteria", mate::isFinishing);
		assertEquals(app.getString(R.string.submit_successful), ShadowToast.getTextOfLatestToast());
		assertEquals(minAge, user.profile.get("nemin_age"));
		assertEquals(mate.conditions.get(0).extra, user.profile.get("nemax_age"));
		assertEquals(place, user.profile.get("work_location1"));
		UserInfo kept = afterRestart(user.uid);
		assertEquals(place, kept.matchCondition.workLocation);
		assertEquals(minAge, kept.matchCondition.minAge);
		assertEquals(mate.conditions.get(0).extra, kept.matchCondition.maxAge);
	}

	@Test
	public void mateCriteriaRightAfterRegistrationSignTheNewUserIn() {
		// Clearing the current user and token makes the screen act as right after registration,
		// with only the intent extras to go on.
		AppServices.getInstance().getConfigManager().setCurrentUser(null);
		AppServices.getInstance().getMessageRouter().setToken(null);
		Store.User fresh = server.store.addUser("secret2");
		String token = server.store.signIn(fresh);
		MyMateSelectionActivity mate = open(MyMateSelectionActivity.class, new Intent(app, MyMateSelectionActivity.class)
				.putExtra("uid", fresh.uid).putExtra("email", "new@example.com").putExtra("pass", "secret2")
				.putExtra("isAutoLogin", "1").putExtra("token", token).putExtra("primaryLocation", "Beijing")
				.putExtra("primaryLocationCode", "11"));
		mate.findViewById(R.id.mymateselection_botton_confirm).performClick();
		waitFor("the saved criteria", mate::isFinishing);
		// With nothing picked, the default age range 18 to 30 is sent.
		assertEquals("18", fresh.profile.get("nemin_age"));
		assertEquals("30", fresh.profile.get("nemax_age"));
		Intent login = shadowOf(mate).getNextStartedActivity();
		assertEquals(Login.class.getName(), login.getComponent().getClassName());
		// The Login intent carries the shown ID, uid plus 1000000, and the password, so the new
		// member is signed in next.
		assertEquals(String.valueOf(Integer.parseInt(fresh.uid) + 1000000), login.getStringExtra("uid"));
		assertEquals("secret2", login.getStringExtra("pass"));
	}
}
