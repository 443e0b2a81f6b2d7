/*
 * Shared setup and helpers for the Robolectric tests of the app. Before each test the data folder
 * is created, the StandInServer is reset with one account, and the statics of StreamData and
 * CommonData are set back to their start values. After each test the folder is deleted. The
 * helpers drive the UI as a user would: launch builds the launcher activity, and next waits until
 * an activity asks to start another and then builds that one, so loginScreen and login chain the
 * splash, login and menu screens. waitFor is the polling loop under both next and toast, idling
 * the main looper so work posted from worker threads is delivered.
 */
package com.WeltaRen;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.LanveZo.R;
import com.Player.Core.PlayerClient;
import com.Player.Core.StandInServer;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * Base of the app's tests: the app's data folder made as the installer would, the stand-in server
 * reset, the app's statics back to their start values, and the app started from the launcher that
 * the manifest names, following each started activity as Android would.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
	/**
	 * Removed recursively after each test, so no file written by one test is seen by the next.
	 */
	static final File DATA = new File("/data/data/com.LanveZo");
	/**
	 * The only account the StandInServer holds after setUpApp; login is called with this pair.
	 */
	static final String USER = "alice";
	static final String PASSWORD = "secret1";
	/** The stand-in server's address as typed in the login popup. */
	static final String SERVER = "127.0.0.1:8300";

	@Before
	public void setUpApp() {
		// mkdirs returns false when the folder already exists, and that result is ignored.
		DATA.mkdirs();
		StandInServer.reset();
		StandInServer.addAccount(USER, PASSWORD, "alice@example.com");
		// Statics outlive a test in the same JVM, so each one is set back here; both client fields
		// get a new PlayerClient rather than the one the last test left.
		StreamData.playerclient = new PlayerClient();
		StreamData.userInfo = null;
		StreamData.ServerAddress = "app.camserver.example:8300";
		// The chained assignment sets all three fields to the same empty string.
		StreamData.UserName = StreamData.Password = StreamData.Domain = "";
		StreamData.isRemenber = false;
		CommonData.playerclient = new PlayerClient();
		CommonData.NodeList.clear();
	}

	@After
	public void removeAppData() {
		delete(DATA);
	}

	/**
	 * Depth first: children go before their parent, since a directory is removed only once it is
	 * empty. listFiles gives null for a plain file or a missing path, which ends the recursion
	 * there.
	 */
	static void delete(File f) {
		File[] children = f.listFiles();
		if (children != null)
			for (File c : children)
				delete(c);
		f.delete();
	}

	/** The login screen, reached from the launcher once the splash has passed. */
	static Activity loginScreen() throws Exception {
		Activity splash = launch();
		assertEquals(AcLogo.class, splash.getClass());
		// Advancing the paused main looper's clock by 3 s runs whatever the splash posted with a
		// delay up to then, so its next activity can be requested.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		Activity login = next(splash);
		assertEquals(AcLogin.class, login.getClass());
		return login;
	}

	/** Types the server address into the server popup, as the setting button shows it. */
	static void typeServer(Activity login, String address) {
		login.findViewById(R.id.login_setting).performClick();
		// The popup is taken as the latest one Robolectric saw, so it must be the one the setting
		// button just showed.
		PopupWindow pw = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		((EditText) pw.getContentView().findViewById(R.id.server_id)).setText(address);
		pw.getContentView().findViewById(R.id.button1_sure).performClick();
	}

	static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	/** Logs in on the server with the given account and returns the menu. */
	static Activity login(String server, String user, String password) throws Exception {
		Activity login = loginScreen();
		typeServer(login, server);
		type(login, R.id.userid, user);
		type(login, R.id.password, password);
		login.findViewById(R.id.btn_login).performClick();
		return next(login);
	}

	/** Starts the manifest's launcher activity. */
	static Activity launch() throws Exception {
		// The package manager resolves the launcher entry from the manifest; the package name must
		// match the one the manifest declares.
		Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage("com.LanveZo");
		return start(intent);
	}

	@SuppressWarnings("unchecked")
	static Activity start(Intent intent) throws Exception {
		// The activity class is loaded by name from the intent's component; the cast is unchecked,
		// so a non-activity class would fail only later.
		Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
		// setup drives the activity through create, start, postCreate, resume and visible, as a
		// real launch would.
		return Robolectric.buildActivity(cls, intent).setup().get();
	}

	/** Runs the main looper until the activity starts another one, and starts that one. */
	static Activity next(final Activity from) throws Exception {
		// A one-element array lets the anonymous class hand back the intent, since captured locals
		// must be effectively final.
		final Intent[] started = new Intent[1];
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// getNextStartedActivity takes the intent off the queue, so each started activity
				// is seen once.
				started[0] = shadowOf(from).getNextStartedActivity();
				return started[0] != null;
			}
		});
		return start(started[0]);
	}

	/** Runs the main looper, letting the app's worker threads work, until the condition holds. */
	static void waitFor(Callable<Boolean> condition) throws Exception {
		// Wall-clock deadline of 10 s; when it passes, the test fails with an AssertionError
		// instead of hanging.
		long end = System.currentTimeMillis() + 10000;
		while (!condition.call()) {
			if (System.currentTimeMillis() > end)
				throw new AssertionError("timed out");
			// Idle first, so posted work runs, then sleep 5 ms so worker threads get time to post
			// more.
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(5);
		}
	}

	/** Waits for a toast and gives its text. */
	static String toast() throws Exception {
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return ShadowToast.getLatestToast() != null;
			}
		});
		return ShadowToast.getTextOfLatestToast();
	}

	/** The visible texts of a view tree, in order. */
	static List<String> texts(View v) {
		List<String> out = new ArrayList<String>();
		collect(v, out);
		return out;
	}

	/**
	 * A view that is not VISIBLE, whether INVISIBLE or GONE, is skipped with its whole subtree.
	 * Texts are gathered pre-order, so a parent's text comes before its children's. Buttons and
	 * EditTexts are TextViews too, so their non-empty text counts.
	 */
	private static void collect(View v, List<String> out) {
		if (v.getVisibility() != View.VISIBLE)
			return;
		if (v instanceof TextView && ((TextView) v).getText().length() > 0)
			out.add(((TextView) v).getText().toString());
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				collect(((ViewGroup) v).getChildAt(i), out);
	}

	static String str(int id) {
		return RuntimeEnvironment.getApplication().getString(id);
	}
}
