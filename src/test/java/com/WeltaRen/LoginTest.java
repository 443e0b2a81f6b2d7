package com.WeltaRen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.LanveZo.R;
import com.Player.Core.StandInServer;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class LoginTest extends AppTest {

	/** Leaves the menu with its exit button, which releases the client and opens the login screen. */
	static Activity exit(Activity menu) throws Exception {
		// Only the exit button is clicked here, and the following screen is picked up from the
		// menu that started it.
		menu.findViewById(R.id.btnExit).performClick();
		return next(menu);
	}

	static String config() throws Exception {
		return new String(Files.readAllBytes(new File(DATA, "ConfigXml.xml").toPath()));
	}

	@Test
	public void splashOpensLoginAfterThreeSeconds() throws Exception {
		Activity splash = launch();
		// At 2900 ms nothing has started yet. The extra 100 ms below reaches 3000 ms, so the login
		// screen is due at three seconds and not before.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2900));
		assertNull(shadowOf(splash).getNextStartedActivity());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		assertEquals(AcLogin.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void splashGoesToMenuWhenLoggedIn() throws Exception {
		// Signing in first leaves a logged-in session, so the splash launched next skips the login
		// screen.
		Activity menu = login(SERVER, USER, PASSWORD);
		Activity splash = launch();
		assertEquals(AcMainCategory.class.getName(),
				shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
		// The splash finishes itself once it hands over to the menu.
		assertTrue(splash.isFinishing());
		// The menu from the earlier login is still open, so it is finished by hand.
		menu.finish();
	}

	@Test
	public void serverLoginOpensMenuWithAccountTree() throws Exception {
		// Parent 0 puts Home at the top of the tree, and the id it returns places Door inside it.
		int home = StandInServer.addFolder(USER, 0, "Home");
		StandInServer.addCamera(USER, home, "Door", "CAM001");
		// Typed without a port: the default port is added.
		Activity menu = login("127.0.0.1", USER, PASSWORD);
		assertEquals(AcMainCategory.class, menu.getClass());
		// A server login lists 11 rows. The local login in
		// localLoginKeepsItsTreeUntilTheNextLocalLogin lists 9.
		assertEquals(11, ((ListView) menu.findViewById(R.id.lv)).getAdapter().getCount());
		assertTrue(texts(menu.findViewById(R.id.lv)).contains(str(R.string.alarmlist)));
		String xml = config();
		// The box is unchecked: the password is not kept in the file.
		assertTrue(xml, xml.contains("server=\"127.0.0.1:8300\" username=\"alice\" password=\"\""));
		assertTrue(xml, xml.contains("remember=\"false\""));
		java.util.List<String> services = new java.util.ArrayList<String>();
		// Takes every service started so far, not only the first, because PushService may not be
		// the first one started.
		for (Intent i; (i = shadowOf(menu.getApplication()).getNextStartedService()) != null;)
			services.add(i.getComponent().getClassName());
		assertTrue(services.toString(), services.contains(PushService.class.getName()));
		// The tree is flattened in order: the folder Home first, then its camera Door.
		assertEquals(2, CommonData.NodeList.size());
		assertEquals("Home", CommonData.NodeList.get(0).getName());
		assertEquals("Door", CommonData.NodeList.get(1).getName());
	}

	@Test
	public void loginMistakesShowTheirMessageAndStay() throws Exception {
		Activity login = loginScreen();
		typeServer(login, "");
		// Each empty or bad field gives its own toast, checked in this order: server, address
		// form, user name, password.
		login.findViewById(R.id.btn_login).performClick();
		assertEquals(str(R.string.enter_server_address), ShadowToast.getTextOfLatestToast());
		// 300 is outside the 0 to 255 range of an IPv4 part, so the address is rejected before any
		// connection is made.
		typeServer(login, "300.1.1.1:8300");
		login.findViewById(R.id.btn_login).performClick();
		assertEquals(str(R.string.malformat_address), ShadowToast.getTextOfLatestToast());
		typeServer(login, "127.0.0.1:8300");
		type(login, R.id.userid, "");
		login.findViewById(R.id.btn_login).performClick();
		assertEquals(str(R.string.enter_user_name), ShadowToast.getTextOfLatestToast());
		type(login, R.id.userid, USER);
		type(login, R.id.password, "");
		login.findViewById(R.id.btn_login).performClick();
		assertEquals(str(R.string.enter_password), ShadowToast.getTextOfLatestToast());

		// Toasts are cleared before the server-side failures, so a toast left from the field
		// checks cannot satisfy the next assertion.
		ShadowToast.reset();
		type(login, R.id.password, "wrong");
		login.findViewById(R.id.btn_login).performClick();
		// A wrong password for a known user and an unknown user give two different messages.
		assertEquals(str(R.string.NPC_D_MPI_MON_ERROR_USERPWD_ERROR), toast());
		ShadowToast.reset();
		type(login, R.id.userid, "nobody");
		login.findViewById(R.id.btn_login).performClick();
		assertEquals(str(R.string.NPC_D_MPI_MON_ERROR_USERID_ERROR), toast());
		ShadowToast.reset();
		// A port that is not a number is rejected like the bad IPv4 part above.
		typeServer(login, "localhost:abc");
		login.findViewById(R.id.btn_login).performClick();
		assertEquals(str(R.string.malformat_address), ShadowToast.getTextOfLatestToast());
		// None of the failed attempts started another screen.
		assertNull(shadowOf(login).getNextStartedActivity());
	}

	@Test
	public void localLoginKeepsItsTreeUntilTheNextLocalLogin() throws Exception {
		Activity login = loginScreen();
		login.findViewById(R.id.btn_login_local).performClick();
		Activity menu = next(login);
		assertEquals(9, ((ListView) menu.findViewById(R.id.lv)).getAdapter().getCount());
		// A null parent adds Garage at the top of the local tree.
		assertTrue(StreamData.AddDirectory(null, "Garage"));
		// Releasing the client ends the local session, so the second local login has to load the
		// tree again.
		StreamData.playerclient.RealseClient();

		login = loginScreen();
		login.findViewById(R.id.btn_login_local).performClick();
		next(login);
		// Garage comes back first, so the local tree outlived the released client.
		assertEquals("Garage", CommonData.NodeList.get(0).getName());
	}

	@Test
	public void serverPopupKeepsOrRestoresTheAddress() throws Exception {
		Activity login = exit(login(SERVER, USER, PASSWORD));
		login.findViewById(R.id.login_setting).performClick();
		PopupWindow pw = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		EditText server = (EditText) pw.getContentView().findViewById(R.id.server_id);
		assertEquals("127.0.0.1:8300", server.getText().toString());
		server.setText("10.0.0.9:9000");
		pw.getContentView().findViewById(R.id.button1_sure).performClick();
		// Confirming keeps the newly typed address in the field.
		assertEquals("10.0.0.9:9000", server.getText().toString());
		login.findViewById(R.id.login_setting).performClick();
		pw.getContentView().findViewById(R.id.button2_cancel).performClick();
		// Cancelling puts back the address that was last saved, in the same popup field.
		assertEquals("127.0.0.1:8300", server.getText().toString());
	}

	@Test
	public void rememberedPasswordShowsOnTheNextLoginScreen() throws Exception {
		Activity login = loginScreen();
		typeServer(login, "127.0.0.1:8300");
		type(login, R.id.userid, USER);
		type(login, R.id.password, PASSWORD);
		// The box starts unchecked, as the saved remember="false" in
		// serverLoginOpensMenuWithAccountTree shows, so one click checks it.
		login.findViewById(R.id.cbRemeber).performClick();
		login.findViewById(R.id.btn_login).performClick();
		login = exit(next(login));
		assertEquals(PASSWORD, ((EditText) login.findViewById(R.id.password)).getText().toString());

		// The remembered state carried over to this screen, so this click unchecks it again.
		login.findViewById(R.id.cbRemeber).performClick();
		login.findViewById(R.id.btn_login).performClick();
		login = exit(next(login));
		assertEquals("", ((EditText) login.findViewById(R.id.password)).getText().toString());
	}

	@Test
	public void anySavedServerOpensTheLoginScreen() throws Exception {
		// An empty address, a non-numeric port and an address without a port are all saved without
		// any check.
		for (String saved : new String[] { "", "127.0.0.1:abc", "127.0.0.1" }) {
			Activity login = loginScreen();
			typeServer(login, saved);
			// Back saves the typed server before it asks.
			login.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
			// Each value is written as typed, so the next login screen starts from it.
			assertTrue(config().contains("server=\"" + saved + "\""));
		}
		Activity login = loginScreen();
		type(login, R.id.userid, USER);
		type(login, R.id.password, PASSWORD);
		login.findViewById(R.id.btn_login).performClick();
		assertEquals(AcMainCategory.class, next(login).getClass());
		assertTrue(config().contains("server=\"127.0.0.1:8300\""));
	}

	static String tap(Activity mm, int position) {
		((ListView) mm.findViewById(R.id.lv)).performItemClick(null, position, position);
		return shadowOf(mm).getNextStartedActivity().getComponent().getClassName();
	}

	@Test
	public void mainMenuScreenOpensItsRowsAndGoesBackToLogin() throws Exception {
		Activity menu = login(SERVER, USER, PASSWORD);
		// AcMainMenu is started straight from the signed-in menu instead of being reached by a
		// click.
		Activity mm = start(new Intent(menu, AcMainMenu.class));
		assertTrue(texts(mm.getWindow().getDecorView()).contains(str(R.string.Back)));
		assertTrue(texts(mm.findViewById(R.id.lv)).contains(str(R.string.main_category_device_manage)));
		// Row 2 is device management in server mode.
		assertEquals(AcDeviceManage.class.getName(), tap(mm, 2));
		mm = start(new Intent(menu, AcMainMenu.class));
		mm.findViewById(R.id.btnGoBack).performClick();
		Intent back = shadowOf(mm).getNextStartedActivity();
		assertEquals(AcLogin.class.getName(), back.getComponent().getClassName());
		// Going back from this menu marks the login screen as not the first one, with isFirst
		// false.
		assertEquals(false, back.getBooleanExtra("isFirst", true));
		mm = start(new Intent(menu, AcMainMenu.class));
		mm.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals(AcLogin.class.getName(), shadowOf(mm).getNextStartedActivity().getComponent().getClassName());
		mm = start(new Intent(menu, AcMainMenu.class));
		((ListView) mm.findViewById(R.id.lv)).performItemClick(null, 10, 10);
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(R.id.btn_loginout).performClick();
		assertEquals(AcLogin.class.getName(), shadowOf(mm).getNextStartedActivity().getComponent().getClassName());
		// Logout releases the client off the main flow, so the test waits until
		// StreamData.playerclient is null before signing in locally.
		waitFor(() -> StreamData.playerclient == null);

		// Local mode lists no alarm list and no password change: its row 6 is the settings.
		Activity login = loginScreen();
		login.findViewById(R.id.btn_login_local).performClick();
		assertEquals(AcNativeSetting.class.getName(), tap(start(new Intent(next(login), AcMainMenu.class)), 6));
	}

	@Test
	public void backOnLoginAsksThenLeavesToHome() throws Exception {
		Activity login = loginScreen();
		// Back on the login screen does not leave at once. It first shows the exit dialog.
		login.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		// The dialog's first text is the exit question.
		assertEquals(str(R.string.exit_info), texts(dialog.getWindow().getDecorView()).get(0));
		dialog.findViewById(R.id.positiveButton).performClick();
		Intent home = shadowOf(login).getNextStartedActivity();
		// Confirming starts the home screen with ACTION_MAIN and CATEGORY_HOME, and the login
		// screen finishes.
		assertEquals(Intent.ACTION_MAIN, home.getAction());
		assertTrue(home.hasCategory(Intent.CATEGORY_HOME));
		assertTrue(login.isFinishing());
	}
}
