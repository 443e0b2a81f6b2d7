/*
 * Robolectric tests that walk the account screens from the login screen: registering, password
 * lookup and change, logout and exit, the guide and help pages, the about and version screens,
 * update checks and downloads, and the local settings. Each test clicks, types and sends key
 * events through helpers inherited from AppTest. It then checks the toasts, dialogs, field errors
 * and started intents that follow. StandInServer, UpdateServer and PasswordServer answer the app's
 * requests. The @After step stops the last two and removes the settings file and the downloaded
 * APK with its folders.
 */
package com.WeltaRen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.os.Process;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.LanveZo.R;
import com.Player.Core.PasswordServer;
import com.Player.Core.PlayerClient;
import com.Player.Core.StandInServer;
import com.Player.Source.TLoginParam;
import com.loopback.UpdateServer;
import com.utils.SharedPrefsUtil;

import java.io.File;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowProgressDialog;
import org.robolectric.shadows.ShadowToast;

/** Account screens, about, version and update, local settings: each driven from the app's start. */
public class AccountTest extends AppTest {
	static final File SDCARD = new File("/sdcard");
	static final File APK = new File(Config.UPDATE_APK_PATH + Config.UPDATE_APK_NAME);
	boolean madeSdcard;
	/**
	 * Set by registerScreen, so a test can log in from the same login screen after the register
	 * screen closes.
	 */
	Activity login;

	@Before
	public void makeSdcard() {
		madeSdcard = SDCARD.mkdirs();
	}

	@After
	public void stopServers() {
		UpdateServer.stop();
		PasswordServer.stop();
		new File(SDCARD, "setting.dat").delete();
		APK.delete();
		// File.delete removes a directory only when it is empty, so these calls leave any parent
		// that still holds other files.
		APK.getParentFile().delete();
		APK.getParentFile().getParentFile().delete();
		if (madeSdcard)
			SDCARD.delete();
	}

	static void click(Activity a, int id) {
		a.findViewById(id).performClick();
	}

	/** Clicks and gives the toast that follows. */
	static String toastOf(Activity a, int id) throws Exception {
		// Clears the recorded toasts first, so only a toast raised by this click can count.
		ShadowToast.reset();
		click(a, id);
		return toast();
	}

	/** Types the stand-in server into the server popup, user and password, and presses login. */
	static void submit(Activity a, String user, String password) {
		typeServer(a, SERVER);
		type(a, R.id.userid, user);
		type(a, R.id.password, password);
		click(a, R.id.btn_login);
	}

	static Activity login(Activity a, String user, String password) throws Exception {
		submit(a, user, password);
		return next(a);
	}

	/**
	 * Passes a null view, with the position used as both position and id, the same as a tap on
	 * that menu row.
	 */
	static Activity row(Activity menu, int position) throws Exception {
		((ListView) menu.findViewById(R.id.lv)).performItemClick(null, position, position);
		return next(menu);
	}

	/** The latest message dialog (progress dialogs left out), or null. */
	static AlertDialog dialog() {
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		// ProgressDialog extends AlertDialog, so the latest alert may be a progress dialog. It is
		// left out so that waitDialog waits for a real message dialog.
		return d instanceof ProgressDialog ? null : d;
	}

	static AlertDialog waitDialog() throws Exception {
		waitFor(() -> dialog() != null);
		return dialog();
	}

	static CharSequence message(AlertDialog d) {
		return shadowOf(d).getMessage();
	}

	static String progressMessage() {
		Dialog d = ShadowDialog.getLatestDialog();
		// String.valueOf turns a missing message into the text null, so comparing it with an
		// expected string fails instead of throwing.
		return d instanceof ProgressDialog ? String.valueOf(((ShadowProgressDialog) Shadow.extract(d)).getMessage()) : null;
	}

	/** Waits for the next intent an activity sends, without starting it. */
	static Intent nextIntent(Activity a) throws Exception {
		// A one-element array lets the lambda keep the intent it took. getNextStartedActivity
		// removes the intent from the queue, so the one found must be stored.
		Intent[] i = new Intent[1];
		waitFor(() -> (i[0] = shadowOf(a).getNextStartedActivity()) != null);
		return i[0];
	}

	static void fling(View v, float fromX, float toX) {
		// Sends three touch events 10 ms apart at height 100, with the move halfway along. For
		// fling(v, 400, 100), x goes 400, 250, 100, a leftward swipe.
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, 100, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, (fromX + toX) / 2, 100, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, toX, 100, 0));
	}

	Activity registerScreen() throws Exception {
		// Registration and the e-mail look-ups go to the saved server address, here still the default one.
		StandInServer.addAddress("app.camserver.example", 8300);
		// Kept in the field so registerCreatesAnAccountThatLogsIn can log in from it afterwards.
		login = loginScreen();
		click(login, R.id.btn_register);
		return next(login);
	}

	static void fill(Activity reg, String name, String pass, String confirm, String email) {
		type(reg, R.id.username, name);
		type(reg, R.id.password, pass);
		type(reg, R.id.password_confirm, confirm);
		type(reg, R.id.email, email);
	}

	static String error(Activity a, int id) {
		// Gives the text null when the field shows no error.
		return String.valueOf(((EditText) a.findViewById(id)).getError());
	}

	@Test
	public void registerCreatesAnAccountThatLogsIn() throws Exception {
		Activity reg = registerScreen();
		fill(reg, "bob", "bobpass", "bobpass", "bob@example.com");
		// A successful register shows a toast, finishes the register screen, and leaves the new
		// account able to log in.
		assertEquals(str(R.string.register_success), toastOf(reg, R.id.btnSave));
		assertTrue(reg.isFinishing());
		assertTrue(login(login, "bob", "bobpass") instanceof AcMainCategory);
	}

	@Test
	public void registerFormChecksAndTakenName() throws Exception {
		Activity reg = registerScreen();
		// Each fill retypes all four fields, so every step tests one fault on its own; here it is
		// the empty e-mail.
		fill(reg, "bob", "bobpass", "bobpass", "");
		assertEquals(str(R.string.input_not_empty), toastOf(reg, R.id.btnSave));
		fill(reg, "", "bobpass", "bobpass", "bob@example.com");
		assertEquals(str(R.string.input_not_empty), toastOf(reg, R.id.btnSave));
		// A five-character password is rejected on the field itself, with no toast.
		fill(reg, "bob", "12345", "12345", "bob@example.com");
		click(reg, R.id.btnSave);
		assertEquals(str(R.string.error_invalid_password), error(reg, R.id.password));
		fill(reg, "bob", "bobpass", "bobpasx", "bob@example.com");
		click(reg, R.id.btnSave);
		assertEquals(str(R.string.pass_not_match), error(reg, R.id.password_confirm));
		fill(reg, "bob", "bobpass", "bobpass", "bob.example.com");
		click(reg, R.id.btnSave);
		assertEquals(str(R.string.error_invalid_email), error(reg, R.id.email));
		// A well-formed form that uses the existing USER name reaches the server and comes back
		// with the taken-name toast.
		fill(reg, USER, "bobpass", "bobpass", "bob@example.com");
		assertEquals(str(R.string.user_name_already_exists), toastOf(reg, R.id.btnSave));
	}

	/** On the find-password screen: button for an unknown name fails, for alice gives the dialog. */
	static Activity lookUp(int button) throws Exception {
		Activity login = loginScreen();
		// The server is saved without its port (8300): back saves it.
		typeServer(login, "127.0.0.1");
		// The back key is what saves the typed server, so the find-password screen reads that
		// server afterwards.
		login.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		type(login, R.id.userid, "nobody");
		click(login, R.id.froget_pass);
		Activity find = next(login);
		// An unknown name shows the failure toast and keeps the screen open for a second try.
		assertEquals(str(R.string.find_pwd_failed), toastOf(find, button));
		type(find, R.id.find_pass_input, USER);
		click(find, button);
		waitDialog();
		return find;
	}

	@Test
	public void checkEmailShowsTheAccountsEmail() throws Exception {
		lookUp(R.id.btn_checekmail);
		// The dialog text is the e-mail label, a colon and the account's stored e-mail; checking
		// it sends no mail.
		assertEquals(str(R.string.user_email) + ":alice@example.com", message(dialog()));
		assertTrue(StandInServer.sentMails().isEmpty());
	}

	@Test
	public void resetMailIsSent() throws Exception {
		Activity find = lookUp(R.id.btn_findpass);
		assertEquals(String.format(str(R.string.send_email), USER), message(dialog()));
		assertEquals(1, StandInServer.sentMails().size());
		// A sent mail is recorded as fields joined by '|', beginning with the e-mail and then the
		// user name.
		assertTrue(StandInServer.sentMails().get(0).startsWith("alice@example.com|alice|"));
		dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Idling the main looper runs the work the click posted, after which the find screen is
		// finishing.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(find.isFinishing());
	}

	static void passwords(Activity a, String old, String pass, String again) {
		type(a, R.id.old_password, old);
		type(a, R.id.new_password, pass);
		type(a, R.id.again_password, again);
	}

	@Test
	public void changePasswordThenOnlyTheNewOneLogsIn() throws Exception {
		Activity login = loginScreen();
		// Ticking remember makes the login screen refill the password, which is how the new
		// password is read back below.
		click(login, R.id.cbRemeber);
		// Menu row 7 opens the change-password screen.
		Activity chg = row(login(login, USER, PASSWORD), 7);
		passwords(chg, "wrong1", "newpw1", "newpw1");
		assertEquals(str(R.string.password_error), toastOf(chg, R.id.btnSave));
		// A blank new password gets the same password_error toast as a wrong old one.
		passwords(chg, PASSWORD, " ", " ");
		assertEquals(str(R.string.password_error), toastOf(chg, R.id.btnSave));
		passwords(chg, PASSWORD, "newpw1", "newpw2");
		assertEquals(str(R.string.different_password), toastOf(chg, R.id.btnSave));
		passwords(chg, PASSWORD, "newpw1", "newpw1");
		assertEquals(str(R.string.modify_success), toastOf(chg, R.id.btnSave));
		login = next(chg);
		// The remembered password is the new one.
		assertEquals("newpw1", ((EditText) login.findViewById(R.id.password)).getText().toString());
		ShadowToast.reset();
		submit(login, USER, PASSWORD);
		// The old password is now refused with the server's wrong-user-or-password description.
		assertEquals(LoginStateCode.GetDes(LoginStateCode.NPC_D_MPI_MON_ERROR_USERPWD_ERROR, login), toast());
		assertTrue(login(login, USER, "newpw1") instanceof AcMainCategory);
	}

	@Test
	public void logoutAndExit() throws Exception {
		Activity menu = login(loginScreen(), USER, PASSWORD);
		((ListView) menu.findViewById(R.id.lv)).performItemClick(null, 10, 10);
		// Row 10 opens a popup window instead of a screen, so its logout button is found through
		// the shadow application.
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(R.id.btn_loginout).performClick();
		Activity login = next(menu);
		assertTrue(login instanceof AcLogin);
		// Logout kills the process. The kill record is then cleared, so the last check in this
		// test needs a new kill.
		waitFor(() -> ShadowProcess.wasKilled(Process.myPid()));
		ShadowProcess.clearKilledProcesses();

		menu = login(login, USER, PASSWORD);
		click(menu, R.id.btnExit);
		login = next(menu);
		assertTrue(login instanceof AcLogin);
		// Exit goes back to login and logs the shared client out, with no process kill checked.
		assertTrue(!StreamData.playerclient.IsLogin());

		menu = login(login, USER, PASSWORD);
		// Back on the menu asks for confirmation; the positive button finishes the menu and kills
		// the process.
		menu.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		waitDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(menu.isFinishing());
		waitFor(() -> ShadowProcess.wasKilled(Process.myPid()));
	}

	@Test
	public void guidePagesMoveByButtonsAndSwipe() throws Exception {
		Activity login = loginScreen();
		click(login, R.id.new_guider);
		Activity guide = next(login);
		ViewFlipper pages = guide.findViewById(R.id.guidePages);
		assertEquals(4, pages.getChildCount());
		click(guide, R.id.page_next);
		assertEquals(1, pages.getDisplayedChild());
		// Pages run from 0 to 3, so page_last from page 1 goes to 0 and then wraps to 3.
		click(guide, R.id.page_last);
		click(guide, R.id.page_last);
		assertEquals(3, pages.getDisplayedChild());
		assertTrue(texts(pages.getCurrentView()).contains(str(R.string.guider_title4)));
		// A leftward fling from the last page wraps to the first.
		fling(pages, 400, 100);
		assertEquals(0, pages.getDisplayedChild());
		click(guide, R.id.btnBack);
		assertTrue(guide.isFinishing());
	}

	@Test
	public void aboutOpensWebsiteHelpAndVersion() throws Exception {
		// Menu row 9 opens the about screen.
		Activity about = row(login(loginScreen(), USER, PASSWORD), 9);
		click(about, R.id.web_btn);
		Intent web = nextIntent(about);
		assertEquals(Intent.ACTION_VIEW, web.getAction());
		assertEquals(AcAbout.URL, web.getDataString());
		click(about, R.id.help);
		assertTrue(next(about) instanceof AcAboutNew);
		click(about, R.id.verdion_info_btn);
		assertTrue(next(about) instanceof AcVersionGuider);
	}

	@Test
	public void versionScreenChecksAndDownloads() throws Exception {
		Activity about = row(login(loginScreen(), USER, PASSWORD), 9);
		click(about, R.id.verdion_info_btn);
		Activity guider = next(about);
		assertTrue(texts(guider.getWindow().getDecorView()).contains(
				str(R.string.version_name) + ":1.0\n" + str(R.string.version_number) + ":1"));
		// The server offers version 1, the number this screen shows, so the check ends with the
		// no-update message in the progress dialog. The third argument is the file size, as the
		// length checks show.
		UpdateServer.start(1, "", 10);
		click(guider, R.id.btnOK);
		waitFor(() -> str(R.string.no_need_update).equals(progressMessage()));
		// Version 2 is newer, so the 4096-byte file is downloaded to APK and an install is asked
		// for with the package-archive type.
		UpdateServer.start(2, "", 4096);
		click(guider, R.id.btnOK);
		Intent install = nextIntent(guider);
		assertEquals(Uri.fromFile(APK), install.getData());
		assertEquals("application/vnd.android.package-archive", install.getType());
		assertEquals(4096, APK.length());
	}

	@Test
	public void menuOffersNewerVersionAndDownloadsIt() throws Exception {
		// The Java literal holds a backslash followed by n. The dialog shows a real line break, so
		// escaped breaks in the update log become newlines.
		UpdateServer.start(2, "修复问题\\n提升速度", 2048);
		Activity menu = login(loginScreen(), USER, PASSWORD);
		AlertDialog d = waitDialog();
		assertEquals("修复问题\n提升速度", message(d));
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertEquals(Uri.fromFile(APK), nextIntent(menu).getData());
		assertEquals(2048, APK.length());
	}

	@Test
	public void checkUpdateSkipsOnlyTheVersionNotToRemind() throws Exception {
		AcMainCategory menu = (AcMainCategory) login(loginScreen(), USER, PASSWORD);
		UpdateInfo info = new UpdateInfo();
		info.State = UpdateInfo.NEED_UPDATE;
		info.Version = 3;
		// CheckUpdate is called directly with an UpdateInfo built here, so no server is involved.
		menu.CheckUpdate(info);
		ShadowToast.reset();
		// The neutral button skips version 3 and shows the use_in_option toast.
		waitDialog().getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
		assertEquals(str(R.string.use_in_option), toast());
		// The reset means dialog() can only find a dialog that the next call opens.
		ShadowAlertDialog.reset();
		menu.CheckUpdate(info);
		assertNull(dialog());
		info.Version = 4;
		// Version 4 is not the skipped one, so it is offered again.
		menu.CheckUpdate(info);
		assertNotNull(dialog());
		ShadowAlertDialog.reset();
		// LATEST_VERSTION opens no dialog.
		info.State = UpdateInfo.LATEST_VERSTION;
		menu.CheckUpdate(info);
		assertNull(dialog());
	}

	@Test
	public void parseUpdateReadsTheDescription() {
		// The log attribute holds an escaped \n, which getLog returns as a real newline.
		ParseUpdate p = new ParseUpdate("<?xml version=\"1.0\"?><update><version value=\"7\"/>"
				+ "<item target=\"http://h/a.apk\" log=\"a\\nb\"/></update>");
		assertEquals(7, p.getVersionCode());
		assertEquals("http://h/a.apk", p.getUrl());
		assertEquals("a\nb", p.getLog());
		// Without a log the parse stops after the target.
		ParseUpdate q = new ParseUpdate("<update><item target=\"http://h/a.apk\"/></update>");
		assertEquals("http://h/a.apk", q.getUrl());
		assertNull(q.getLog());
	}

	@Test
	public void loginScreenOffersTheServersRelease() throws Exception {
		// start gives the download location of a 3000-byte APK, and the release published on
		// StandInServer points to it.
		String apk = UpdateServer.start(1, "", 3000);
		StandInServer.publishRelease("v1.3", "新版本 v1.3", apk, "update.apk", 3000);
		// The login screen asks the saved server address, here still the default one.
		StandInServer.addAddress("app.camserver.example", 8300);
		Activity login = loginScreen();
		AlertDialog d = waitDialog();
		assertEquals("新版本 v1.3", message(d));
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Intent install = nextIntent(login);
		File got = new File(install.getData().getPath());
		assertEquals(3000, got.length());
		// This file lies outside the APK path that @After removes, so the test deletes it here.
		got.delete();
	}

	@Test
	public void nativeSettingsAreSavedWhereLiveViewAndPushReadThem() throws Exception {
		Activity set = row(login(loginScreen(), USER, PASSWORD), 8);
		TextView step = set.findViewById(R.id.tvStep);
		// tvStep shows the seek bar progress plus one: setting progress 6 shows 7.
		assertEquals("5", step.getText().toString());
		((SeekBar) set.findViewById(R.id.sbstep)).setProgress(6);
		assertEquals("7", step.getText().toString());
		((CheckBox) set.findViewById(R.id.cbwurao)).setChecked(true);
		((CheckBox) set.findViewById(R.id.cbvoice)).setChecked(true);
		assertEquals("保存成功", toastOf(set, R.id.saveok));
		// AcLive reads "progresslength" (+1 = the PTZ step), PushService "ckwurao" and "ckvoice".
		assertEquals(6, SharedPrefsUtil.getValue(set, "progresslength", 0));
		assertEquals(1, SharedPrefsUtil.getValue(set, "ckwurao", 0));
		assertEquals(1, SharedPrefsUtil.getValue(set, "ckvoice", 0));
		click(set, R.id.btnLiveBack);
		// Back from the settings leads to the menu, where row 8 opens a new settings screen that
		// must load the saved values.
		Activity again = row(next(set), 8);
		assertEquals("7", ((TextView) again.findViewById(R.id.tvStep)).getText().toString());
		assertTrue(((CheckBox) again.findViewById(R.id.cbwurao)).isChecked());
		assertTrue(((CheckBox) again.findViewById(R.id.cbvoice)).isChecked());
	}

	/** Clicks: the request runs off the UI thread, so no toast shows until it answers; gives that toast. */
	static String answerOf(Activity a, int id) throws Exception {
		ShadowToast.reset();
		click(a, id);
		assertNull(ShadowToast.getLatestToast());
		return toast();
	}

	@Test
	public void optionScreenChangesPasswordOverHttp() throws Exception {
		Activity menu = login(loginScreen(), USER, PASSWORD);
		Activity opt = start(new Intent(menu, AcOption.class));
		// The checks run in field order, old, new and then confirm, and each empty field has its
		// own toast before any passwords are compared.
		assertEquals(str(R.string.enter_old), toastOf(opt, R.id.btnSave));
		type(opt, R.id.txtOldPassword, "wrong1");
		assertEquals(str(R.string.enter_new), toastOf(opt, R.id.btnSave));
		type(opt, R.id.txtNewPassword, "newpw1");
		assertEquals(str(R.string.enter_confirm), toastOf(opt, R.id.btnSave));
		type(opt, R.id.txtConfirm, "newpw1");
		// A wrong old password is refused before any request is made, so the synchronous toastOf
		// sees the toast.
		assertEquals(str(R.string.password_error), toastOf(opt, R.id.btnSave));
		type(opt, R.id.txtOldPassword, PASSWORD);
		type(opt, R.id.txtConfirm, "newpw2");
		assertEquals(str(R.string.different_password), toastOf(opt, R.id.btnSave));
		type(opt, R.id.txtConfirm, "newpw1");
		// PasswordServer is not started yet, so the request fails; answerOf confirms the toast
		// appears only after the background request answers.
		assertEquals(str(R.string.modify_connect_fail), answerOf(opt, R.id.btnSave));
		PasswordServer.start();
		assertEquals(str(R.string.modify_success), answerOf(opt, R.id.btnSave));
		// After the change, the saved config holds an empty password.
		assertTrue(LoginTest.config().contains("password=\"\""));
		// A fresh client that logs in with the new password shows the server took it; a LoginEx
		// result above 0 is success.
		PlayerClient c = new PlayerClient();
		c.InitParam("127.0.0.1", 8300, USER, "newpw1", "0", new TLoginParam());
		assertTrue(c.LoginEx() > 0);
	}

	@Test
	public void helpScreensOpenAndFlip() throws Exception {
		Activity help = start(new Intent(RuntimeEnvironment.getApplication(), AcMainHelp.class));
		ViewFlipper pages = help.findViewById(R.id.flipper);
		ImageView dot = help.findViewById(R.id.imgIndicator);
		// A left fling moves to page 1 and switches the indicator to circle_2.
		fling(pages, 400, 100);
		assertEquals(1, pages.getDisplayedChild());
		assertEquals(R.drawable.circle_2, shadowOf(dot.getDrawable()).getCreatedFromResId());
		// Two right flings from page 1 wrap backwards to page 3, shown by circle_4.
		fling(pages, 100, 400);
		fling(pages, 100, 400);
		assertEquals(3, pages.getDisplayedChild());
		assertEquals(R.drawable.circle_4, shadowOf(dot.getDrawable()).getCreatedFromResId());
		click(help, R.id.btnBack);
		assertEquals(AcMainCategory.class.getName(), nextIntent(help).getComponent().getClassName());

		Activity live = start(new Intent(RuntimeEnvironment.getApplication(), AcLiveHelp.class));
		assertTrue(live.findViewById(R.id.rlParent).isClickable());
		click(live, R.id.btnBack);
		assertTrue(live.isFinishing());
		// Both help screens leave by starting AcMainCategory, and the live one also finishes.
		assertEquals(AcMainCategory.class.getName(), nextIntent(live).getComponent().getClassName());
	}
}
