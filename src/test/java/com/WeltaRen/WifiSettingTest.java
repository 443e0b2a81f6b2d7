package com.WeltaRen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import com.LanveZo.R;
import com.mediatek.elian.ElianNative;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** The Wi-Fi setup screen, opened from the app's start: login at the stand-in server, menu row "Wi-Fi". */
public class WifiSettingTest extends AppTest {
	/** The spinner tells its selection as Android's does (after layout), not on every setSelection. */
	@Before
	public void realSpinner() {
		// This is a JVM-wide system property, so it is cleared in @After to keep it from reaching
		// other test classes.
		System.setProperty("robolectric.useRealSpinnerSelection", "true");
	}

	@After
	public void shadowSpinner() {
		System.clearProperty("robolectric.useRealSpinnerSelection");
	}

	/** Android's Wi-Fi scan reports these networks. */
	static void scan(String... ssids) {
		List<ScanResult> results = new ArrayList<ScanResult>();
		for (String s : ssids) {
			// Only SSID is filled in; no other field of a scan result is set.
			ScanResult r = new ScanResult();
			r.SSID = s;
			results.add(r);
		}
		WifiManager wm = (WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE);
		shadowOf(wm).setScanResults(results);
	}

	/** Splash, login as alice at 127.0.0.1:8300, menu row 1; the Wi-Fi screen once its scan has ended. */
	static Activity openWifi() throws Exception {
		Activity menu = login(SERVER, USER, PASSWORD);
		ListView lv = (ListView) menu.findViewById(R.id.lv);
		// Position 1 is the Wi-Fi row. It is clicked with that row's id, as a real tap would pass
		// it.
		lv.performItemClick(null, 1, lv.getItemIdAtPosition(1));
		final Activity wifi = next(menu);
		assertTrue(wifi instanceof AcWifiSetting);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return !ShadowDialog.getLatestDialog().isShowing();
			}
		});
		// A further 100 ms lets work posted after the dialog closes run before the test reads the
		// screen.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		return wifi;
	}

	static ElianNative sender(Activity wifi) {
		// The sender is read by reflection from the private field elian, so renaming that field
		// breaks these tests.
		return ReflectionHelpers.getField(wifi, "elian");
	}

	/** Clicks send with the typed password; gives the countdown dialog once the sender runs. */
	static Dialog send(Activity wifi, String password) throws Exception {
		((EditText) wifi.findViewById(R.id.wifi_password)).setText(password);
		wifi.findViewById(R.id.wifi_setting).performClick();
		final ElianNative elian = sender(wifi);
		// The dialog showing once isRunning turns true is taken to be the countdown.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return elian.isRunning();
			}
		});
		Dialog d = ShadowDialog.getLatestDialog();
		assertTrue(d.isShowing());
		return d;
	}

	@Test
	public void scannedSsidsFillTheSpinner() throws Exception {
		scan("home", "office");
		Spinner sp = (Spinner) openWifi().findViewById(R.id.sp_ssid);
		assertEquals(2, sp.getCount());
		assertEquals("home", sp.getItemAtPosition(0));
		assertEquals("office", sp.getItemAtPosition(1));
		// The first scanned SSID is selected by default.
		assertEquals("home", sp.getSelectedItem());
	}

	@Test
	public void noNetworksToastsAndSendRefuses() throws Exception {
		scan();
		Activity wifi = openWifi();
		// With no networks the screen shows the failure toast at once. Clicking send repeats the
		// toast and hands nothing to the sender, whose SSID stays null.
		assertEquals(str(R.string.wifi_get_failre), toast());
		assertEquals(0, ((Spinner) wifi.findViewById(R.id.sp_ssid)).getCount());
		ShadowToast.reset();
		wifi.findViewById(R.id.wifi_setting).performClick();
		assertEquals(str(R.string.wifi_get_failre), toast());
		assertNull(sender(wifi).getSsid());
	}

	@Test
	public void sendRunsTwentySecondsWithCountdown() throws Exception {
		scan("home", "office");
		Activity wifi = openWifi();
		((Spinner) wifi.findViewById(R.id.sp_ssid)).setSelection(1);
		// Idling after setSelection lets the real spinner report office, so the send below uses
		// it.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		long start = System.currentTimeMillis();
		Dialog d = send(wifi, "pw123");
		ElianNative elian = sender(wifi);
		assertEquals("office", elian.getSsid());
		assertEquals("pw123", elian.getPassword());
		// No custom value is entered, and the sender receives an empty string, not null.
		assertEquals("", elian.getCustom());
		boolean sawCountdown = false;
		// The loop keeps the main looper running so the countdown can update, watches for the 10s
		// text, and gives up after 30 s. The sender must stop on its own after at least 19 s
		// measured from before send, and the dialog must then close.
		while (elian.isRunning() && System.currentTimeMillis() - start < 30000) {
			shadowOf(Looper.getMainLooper()).idle();
			sawCountdown |= texts(d.getWindow().getDecorView()).contains("10s");
			Thread.sleep(20);
		}
		assertFalse(elian.isRunning());
		assertTrue(System.currentTimeMillis() - start >= 19000);
		assertTrue(sawCountdown);
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(d.isShowing());
	}

	@Test
	public void cancellingTheDialogStopsTheSender() throws Exception {
		scan("home");
		Activity wifi = openWifi();
		Dialog d = send(wifi, "");
		final ElianNative elian = sender(wifi);
		assertEquals("home", elian.getSsid());
		assertEquals("", elian.getPassword());
		// Cancelling the countdown must stop the sender within 3 s, well before its 20 s run would
		// end.
		d.cancel();
		long start = System.currentTimeMillis();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return !elian.isRunning();
			}
		});
		assertTrue(System.currentTimeMillis() - start < 3000);
	}

	@Test
	public void backReturnsToTheMenu() throws Exception {
		scan("home");
		Activity wifi = openWifi();
		// Back starts the menu activity and also finishes the Wi-Fi screen.
		wifi.findViewById(R.id.btnBack).performClick();
		assertTrue(next(wifi) instanceof AcMainCategory);
		assertTrue(wifi.isFinishing());
	}
}
