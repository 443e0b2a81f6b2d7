/*
 * Robolectric tests for the alarm list and its screens, the alarm pushes and the background
 * services, each starting from the splash and a real login. services() replays the app's own
 * service starts and stops, keeping one ServiceController per class in running, and go() keeps
 * every screen it builds in shown. stopAll pauses and destroys both and waits for the services'
 * threads to end, so pollers from one test do not reach the next. A second PlayerClient from
 * phone() acts as another phone of the same account, changing or reading server state behind the
 * app. Waits poll while idling the main looper, because replies arrive on other threads.
 */
package com.WeltaRen;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.*;
import android.net.ConnectivityManager;
import android.net.NetworkInfo.DetailedState;
import android.os.Looper;
import android.os.Vibrator;
import android.view.KeyEvent;
import android.view.View;
import android.widget.*;

import com.LanveZo.R;
import com.Player.Core.*;
import com.Player.Source.*;
import com.utils.ApplicationUtils;
import com.utils.SharedPrefsUtil;

import java.time.Duration;
import java.util.*;
import java.util.concurrent.Callable;

import org.junit.*;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.*;
import org.robolectric.shadows.*;

/** Alarms, pushes and the background services, each driven from the app's start. */
public class AlarmTest extends AppTest {
	/**
	 * An SMS number written into notify slots; the lists show it as their only or first row.
	 */
	static final String NUM = "13800000001";
	/**
	 * Controllers of every screen that go() built, all paused in stopAll.
	 */
	final List<ActivityController<?>> shown = new ArrayList<ActivityController<?>>();
	/**
	 * Services started through services(), at most one controller per class.
	 */
	final List<ServiceController<?>> running = new ArrayList<ServiceController<?>>();
	Application app;
	/**
	 * The Gate camera's device id as StandInServer reports it; gateId is its node id, used to
	 * rename and delete it.
	 */
	String gate;
	int gateId;

	@Before
	public void camera() {
		app = RuntimeEnvironment.getApplication();
		// Each test starts with the network marked up, and networkLostThenBack checks that it
		// turns false.
		ApplicationUtils.netOK = true;
		// Every media source gets a 100 ms duration, so the alarm sound can be prepared and
		// played.
		ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(100, 0));
		// Device C1 carries the camera Gate in USER's root folder 0, the only row the alarm list
		// shows unless a test adds more.
		StandInServer.addDevice("C1", "cam", 1, null, 0);
		gateId = StandInServer.addCamera(USER, 0, "Gate", "C1");
		gate = StandInServer.devIdOf(USER, "Gate");
	}

	/** Pauses the screens (their refresh threads end), stops the services, waits for their threads. */
	@After
	public void stopAll() throws Exception {
		for (ActivityController<?> c : shown)
			c.pause();
		for (ServiceController<?> s : running)
			s.destroy();
		StreamData.playerclient = null; // ends ConnectService's watcher
		// Polls for at most 3 s; a thread still running after that is left as it is and the test
		// ends anyway.
		for (long end = System.currentTimeMillis() + 3000; threads() && System.currentTimeMillis() < end;)
			Thread.sleep(50);
	}

	static boolean threads() {
		return threads("PushService|ConnectService") > 0;
	}

	/** How many threads run code of these app classes. */
	static int threads(String classes) {
		int k = 0;
		// The pattern needs a '$', so only threads running nested or anonymous classes of these
		// classes count, and each thread counts once, at its first matching frame.
		for (StackTraceElement[] st : Thread.getAllStackTraces().values())
			for (StackTraceElement e : st)
				if (e.getClassName().matches("com\\.WeltaRen\\.(" + classes + ")\\$.*")) {
					k++;
					break;
				}
		return k;
	}

	/** As AppTest.waitFor, for the service's own clock: its re-login waits 5 s and more. */
	static void waitFor(Callable<Boolean> condition, int seconds) throws Exception {
		// seconds * 1000L is a long product, so 30 gives a deadline 30000 ms ahead. The looper is
		// idled on each pass, so work posted to the UI thread runs while waiting.
		for (long end = System.currentTimeMillis() + seconds * 1000L; !condition.call();) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
	}

	Activity go(Activity from) throws Exception {
		Intent[] i = new Intent[1];
		// Robolectric records the start without launching it, so the screen is built from that
		// intent and taken through setup.
		waitFor(() -> (i[0] = shadowOf(from).getNextStartedActivity()) != null);
		ActivityController<? extends Activity> c = Robolectric.buildActivity(
				Class.forName(i[0].getComponent().getClassName()).asSubclass(Activity.class), i[0]).setup();
		shown.add(c);
		return c.get();
	}

	/** Starts and stops the services the app asked for, as Android does; gives "+Name" / "-Name" for each. */
	List<String> services() throws Exception {
		List<String> done = new ArrayList<String>();
		// Stops are handled first, so a stop and a start in one batch end with the service
		// running. A stop for a service not in running is still reported.
		for (Intent i; (i = shadowOf(app).getNextStoppedService()) != null;) {
			ServiceController<?> c = service(i.getComponent().getClassName());
			if (c != null && running.remove(c))
				c.destroy();
			// substring(13) drops the 13-character package prefix com.WeltaRen., so
			// com.WeltaRen.PushService gives -PushService.
			done.add("-" + i.getComponent().getClassName().substring(13));
		}
		for (Intent i; (i = shadowOf(app).getNextStartedService()) != null;) {
			// A start for a class that is already running reuses its controller and only delivers
			// another startCommand, so a service is never created twice.
			ServiceController<?> c = service(i.getComponent().getClassName());
			if (c == null)
				running.add(c = Robolectric.buildService(
						Class.forName(i.getComponent().getClassName()).asSubclass(Service.class), i).create());
			// Every delivery uses flags 0 and start id 1.
			c.withIntent(i).startCommand(0, 1);
			done.add("+" + i.getComponent().getClassName().substring(13));
		}
		return done;
	}

	ServiceController<?> service(String cls) {
		for (ServiceController<?> c : running)
			if (c.get().getClass().getName().equals(cls))
				return c;
		return null;
	}

	/** Splash, server address typed in the login popup, alice logs in: the menu, its services running. */
	Activity menu() throws Exception {
		return menu(false);
	}

	/** As menu(), with the remember-password box ticked or not: only a remembered password is saved. */
	Activity menu(boolean remember) throws Exception {
		Activity splash = launch();
		// Runs three seconds of main-looper time, so the splash's delay passes and it asks for the
		// login screen.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		Activity login = go(splash);
		typeServer(login, SERVER);
		type(login, R.id.userid, USER);
		type(login, R.id.password, PASSWORD);
		// Ticked only when asked, because bootLogsInFromSavedConfig needs the saved password.
		if (remember)
			login.findViewById(R.id.cbRemeber).performClick();
		login.findViewById(R.id.btn_login).performClick();
		Activity menu = go(login);
		// Starts the services that login asked for, so tests can fetch them with running().
		services();
		return menu;
	}

	Activity alarms() throws Exception {
		return alarms(menu());
	}

	Activity alarms(Activity menu) throws Exception {
		ListView lv = (ListView) menu.findViewById(R.id.lv);
		// Finds the alarm list row by its title text, not by a fixed index.
		lv.performItemClick(null, rows(lv).indexOf(str(R.string.alarmlist)), 0);
		return go(menu);
	}

	static View popup() {
		PopupWindow pw = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(pw.isShowing());
		return pw.getContentView();
	}

	static void menuItem(ListView lv, int i, int id) {
		row(lv, i).findViewById(R.id.imgArrow).performClick();
		popup().findViewById(id).performClick();
	}

	static ListView list(Activity a) {
		return (ListView) a.findViewById(R.id.lvLive);
	}

	static View row(ListView lv, int i) {
		// Builds a new row view from the adapter with no view to reuse, so it reflects the
		// adapter's current data; clicks on it run the listeners the adapter sets on that view.
		return lv.getAdapter().getView(i, null, lv);
	}

	static List<String> rows(ListView lv) {
		List<String> out = new ArrayList<String>();
		// A list with no adapter yet gives an empty result.
		for (int i = 0; lv.getAdapter() != null && i < lv.getAdapter().getCount(); i++)
			out.add(String.join(" ", texts(row(lv, i))));
		return out;
	}

	static int icon(ListView lv, int i) {
		// Camera states are told apart by the drawable resource the icon's background was made
		// from.
		return shadowOf(row(lv, i).findViewById(R.id.imgCamera).getBackground()).getCreatedFromResId();
	}

	/**
	 * Waits until the latest dialog is showing and contains that view, because several dialogs
	 * open one after another.
	 */
	static Dialog dialog(int withId) throws Exception {
		waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
				&& ShadowDialog.getLatestDialog().findViewById(withId) != null);
		return ShadowDialog.getLatestDialog();
	}

	static void loaded() throws Exception {
		// Waits until the latest dialog, the loading one, has closed, so the screen holds its data
		// before the test reads it.
		waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
	}

	static void toastIs(int id) throws Exception {
		waitFor(() -> str(id).equals(ShadowToast.getTextOfLatestToast()));
	}

	static void confirm() {
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
	}

	/** The screen's boxes cb1..cb5, "1" ticked. */
	static String ticks(Activity a) {
		String t = "";
		for (int id : new int[] { R.id.cb1, R.id.cb2, R.id.cb3, R.id.cb4, R.id.cb5 })
			t += a.findViewById(id) == null ? "" : ((CheckBox) a.findViewById(id)).isChecked() ? "1" : "0";
		return t;
	}

	static long buzz(Service s) {
		// The length in ms of the last vibration, 0 when none was requested.
		return shadowOf((Vibrator) s.getSystemService(Context.VIBRATOR_SERVICE)).getMilliseconds();
	}

	/** Another phone of the same account. */
	static PlayerClient phone() {
		PlayerClient c = new PlayerClient();
		// Logs in as USER with an empty IMSI, apart from StreamData.playerclient.
		c.InitParam("127.0.0.1", 8300, USER, PASSWORD, "", null);
		c.LoginEx();
		return c;
	}

	static List<String> records() {
		PlayerClient c = phone();
		// Walks every alarm record through a query handle until the next one is null, and gives
		// their ids in query order.
		int h = c.AlarmRecordQueryAll("");
		List<String> ids = new ArrayList<String>();
		for (TAlarmPushInfor t; (t = c.Client_AlarmRecordGetNext(h)) != null;)
			ids.add(t.sAlarmId);
		return ids;
	}

	int motion() {
		TAlarmMotionDetect m = new TAlarmMotionDetect();
		// Reads the Gate camera's motion detection through a new PlayerCore; the value is 1 when
		// it is enabled.
		new PlayerCore(app).CameraGetAlarmMotion(gate, m);
		return m.bIfEnable;
	}

	<T extends Service> T running(Class<T> cls) {
		return cls.cast(service(cls.getName()).get());
	}

	static Notification notice(Service s, int id) {
		return shadowOf((NotificationManager) s.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(id);
	}

	/** The text of the service's alarm notification. */
	static String text(Service s) {
		Notification n = notice(s, R.string.app_name);
		// The alarm notification is posted under id R.string.app_name; the result is null when
		// none is posted.
		return n == null ? null : String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TEXT));
	}

	void net(boolean wifi, boolean mobile) {
		link(ConnectivityManager.TYPE_WIFI, wifi);
		link(ConnectivityManager.TYPE_MOBILE, mobile);
		// Both network states are set first, then one connectivity broadcast is sent and the
		// looper idled, so receivers see both.
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		shadowOf(Looper.getMainLooper()).idle();
	}

	void link(int type, boolean up) {
		// The arguments are the state, the type, subtype 0, available, and connected equal to up.
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setNetworkInfo(type,
				ShadowNetworkInfo.newInstance(up ? DetailedState.CONNECTED : DetailedState.DISCONNECTED, type, 0, true, up));
	}

	@Test
	public void browseTreeAndCameraPopup() throws Exception {
		StandInServer.addCamera(USER, StandInServer.addFolder(USER, 0, "Yard"), "Door", "C1");
		Activity a = alarms();
		ListView lv = list(a);
		// A folder row shows its child count in brackets and no menu arrow. Clicking it opens the
		// folder and titles the screen with the folder name.
		assertEquals(Arrays.asList("Gate", "Yard(1)"), rows(lv));
		assertEquals(View.GONE, row(lv, 1).findViewById(R.id.imgArrow).getVisibility());
		lv.performItemClick(null, 1, 1);
		assertEquals("Yard", ((TextView) a.findViewById(R.id.tvTitle)).getText().toString());
		assertEquals(Arrays.asList("Door"), rows(lv));
		row(lv, 0).findViewById(R.id.imgArrow).performClick();
		View menu = popup();
		// The popup for an unarmed camera offers arming and hides the disarm and notify layouts.
		assertEquals(View.VISIBLE, menu.findViewById(R.id.menu_alarm_bufang).getVisibility());
		assertEquals(View.GONE, menu.findViewById(R.id.layout_chefang).getVisibility());
		assertEquals(View.GONE, menu.findViewById(R.id.layout_tongzhi).getVisibility());
		// Back, sent with a null event, leaves the folder and returns to the root list.
		a.onKeyDown(KeyEvent.KEYCODE_BACK, null);
		assertEquals(Arrays.asList("Gate", "Yard(1)"), rows(lv));
	}

	@Test
	public void armThenDisarm() throws Exception {
		Activity a = alarms();
		ListView lv = list(a);
		// An online, unarmed camera shows camera_onlineptz.
		assertEquals(R.drawable.camera_onlineptz, icon(lv, 0));
		menuItem(lv, 0, R.id.menu_alarm_bufang);
		Activity set = go(a);
		// Waits for the screen's load to finish before the boxes are ticked.
		loaded();
		set.findViewById(R.id.cb1).performClick();
		set.findViewById(R.id.cb2).performClick();
		set.findViewById(R.id.btn_setting).performClick();
		toastIs(R.string.set_ok);
		// Ticking cb1 and cb2 saves the type table "1,2" and switches motion detection on.
		assertEquals("1,2", phone().QueryArmInfo(gate).sAlarmTypeTable);
		assertEquals(1, motion());
		menuItem(lv, 0, R.id.menu_alarm_bufang);
		set = go(a);
		loaded();
		// Reopening loads the table back: boxes 1 and 2 ticked out of five.
		assertEquals("11000", ticks(set));
		// The icon changes to camera_cloud_defence only when the list refreshes, so it is polled.
		waitFor(() -> icon(list(a), 0) == R.drawable.camera_cloud_defence);

		menuItem(list(a), 0, R.id.menu_alarm_chefang);
		// Disarming asks first. After confirming, the arm flag and motion detection are both 0 and
		// the icon goes back.
		confirm();
		toastIs(R.string.alarm_chefang_ok);
		assertEquals(0, phone().QueryArmInfo(gate).bIfSetAlarm);
		assertEquals(0, motion());
		waitFor(() -> icon(list(a), 0) == R.drawable.camera_onlineptz);
	}

	@Test
	public void parametersSaveAndLoad() throws Exception {
		Activity a = alarms();
		menuItem(list(a), 0, R.id.menu_alarm_canshu);
		Activity p = go(a);
		loaded();
		p.findViewById(R.id.cb1).performClick();
		p.findViewById(R.id.cb2).performClick();
		p.findViewById(R.id.btn_setting).performClick();
		toastIs(R.string.set_ok);
		// On the parameters screen the two boxes save types 2 and 5, and reopening shows both
		// ticked.
		assertEquals("2,5", phone().QueryArmInfo(gate).sAlarmTypeTable);
		menuItem(list(a), 0, R.id.menu_alarm_canshu);
		p = go(a);
		loaded();
		assertEquals("11", ticks(p));
	}

	/** Types set elsewhere are read back box by box and saved unchanged; a linkage action of type 1 loads. */
	@Test
	public void alarmTypeTableRoundTrip() throws Exception {
		// Types 1 and 3, set by another phone, tick boxes 1 and 3; saving without changes writes
		// "1,3" back.
		phone().ARMSetAlarm(gate, "1,3");
		StandInServer.setAlarmActions(USER, gate, 1);
		Activity a = alarms();
		menuItem(list(a), 0, R.id.menu_alarm_bufang);
		Activity set = go(a);
		loaded();
		assertEquals("10100", ticks(set));
		set.findViewById(R.id.btn_setting).performClick();
		toastIs(R.string.set_ok);
		assertEquals("1,3", phone().QueryArmInfo(gate).sAlarmTypeTable);
		menuItem(list(a), 0, R.id.menu_alarm_canshu);
		Activity p = go(a);
		loaded();
		// The linkage action of type 1 ticks only the second box of the parameters screen.
		assertEquals("01", ticks(p));
	}

	@Test
	public void smsNumbers() throws Exception {
		PlayerClient other = phone();
		other.ARMSetAlarm(gate, "2");
		// Slot 1 holds text that is not a number and slot 2 holds a number; only the number is
		// listed, as row 1.
		other.ARMSetNotifyParam(gate, 1, "another phone");
		other.ARMSetNotifyParam(gate, 2, NUM);
		Activity a = alarms();
		menuItem(list(a), 0, R.id.menu_alarm_tongzhi);
		dialog(R.id.note).findViewById(R.id.note).performClick();
		Activity n = go(a);
		loaded();
		assertEquals(Arrays.asList("1 " + NUM), rows(list(n)));
		n.findViewById(R.id.add_note).performClick();
		Dialog add = dialog(R.id.et1);
		((EditText) add.findViewById(R.id.et1)).setText("13900000002");
		add.findViewById(R.id.btn_setting).performClick();
		// An added number joins the list while slot 2 keeps NUM. Deleting row 0 then moves the
		// added number into slot 2, and it becomes row 1.
		assertEquals(Arrays.asList("1 " + NUM, "2 13900000002"), rows(list(n)));
		assertEquals(NUM, other.QueryArmInfo(gate).sNotifyParam_2);
		row(list(n), 0).findViewById(R.id.note_delete).performClick();
		assertEquals(Arrays.asList("1 13900000002"), rows(list(n)));
		assertEquals("13900000002", other.QueryArmInfo(gate).sNotifyParam_2);

		// With the address removed and every session dropped, the screen opens with the failure
		// toast.
		StandInServer.removeAddress("127.0.0.1", 8300);
		StandInServer.dropSessions(null);
		menuItem(list(a), 0, R.id.menu_alarm_tongzhi);
		dialog(R.id.note).findViewById(R.id.note).performClick();
		Activity failed = go(a);
		toastIs(R.string.alarm_get_failed);
		loaded();
		StandInServer.addAddress("127.0.0.1", 8300);
		net(true, true); // the network is back: the client logs in again
		waitFor(() -> StreamData.playerclient.IsLogin());
		failed.findViewById(R.id.add_note).performClick();
		add = dialog(R.id.et1);
		((EditText) add.findViewById(R.id.et1)).setText(NUM);
		add.findViewById(R.id.btn_setting).performClick();
		// After the re-login, adding a number on the screen whose load failed works and lists NUM
		// as its only row.
		assertEquals(Arrays.asList("1 " + NUM), rows(list(failed)));
	}

	/** The toggle is on only for a push slot with this phone's IMSI. */
	@Test
	public void pushOnAndOff() throws Exception {
		PlayerClient other = phone();
		other.ARMSetAlarm(gate, "2");
		other.ARMSetNotifyParam(gate, 2, NUM);
		other.ARMSetNotifyParam(gate, 1, "another phone");
		Activity a = alarms();
		menuItem(list(a), 0, R.id.menu_alarm_tongzhi);
		dialog(R.id.push).findViewById(R.id.push).performClick();
		ToggleButton t = (ToggleButton) dialog(R.id.push_switch).findViewById(R.id.push_switch);
		// The switch starts off, because no slot holds this phone's IMSI yet.
		assertFalse(t.isChecked());
		t.performClick();
		// Turning it on writes the IMSI into slot 3 and starts PushService.
		assertEquals(Utility.GetIMSI(app), other.QueryArmInfo(gate).sNotifyParam_3);
		assertEquals(Arrays.asList("+PushService"), services());
		ShadowDialog.getLatestDialog().dismiss();
		menuItem(list(a), 0, R.id.menu_alarm_tongzhi);
		dialog(R.id.push).findViewById(R.id.push).performClick();
		waitFor(() -> ((ToggleButton) dialog(R.id.push_switch).findViewById(R.id.push_switch)).isChecked());
		services(); // the switch shown on starts the service again, before the user turns it off
		dialog(R.id.push_switch).findViewById(R.id.push_switch).performClick();
		// Turning it off leaves two notify slots and stops the service.
		assertEquals(2, other.QueryArmInfo(gate).iNotifyNum);
		assertTrue(services().contains("-PushService"));

		waitFor(() -> !threads()); // the stopped service's poller has ended
		net(true, false); // Wi-Fi reconnects: the boot receiver starts the service again
		assertEquals(Arrays.asList("+PushService"), services());
		PushService push = running(PushService.class);
		StandInServer.raiseAlarm("C1", 2, "motion");
		// A type-2 alarm on C1 is notified as the camera name, a colon and the motion text.
		waitFor(() -> ("Gate:" + str(R.string.alarminfo_move)).equals(text(push)));
	}

	@Test
	public void alarmRecords() throws Exception {
		// Twelve alarms, the first of type 5 and the rest type 2. The list puts the newest first,
		// so the first alarm is record 12.
		for (int i = 0; i < 12; i++)
			StandInServer.raiseAlarm(gate, i == 0 ? 5 : 2, "alarm " + i);
		Activity a = alarms();
		menuItem(list(a), 0, R.id.menu_alarm_jilu);
		Activity r = go(a);
		TextView pages = (TextView) r.findViewById(R.id.pages);
		// Ten records a page, so 12 records make 2 pages.
		waitFor(() -> "1/2".equals(pages.getText().toString()));
		r.findViewById(R.id.page_next).performClick();
		assertEquals("2/2", pages.getText().toString());
		assertTrue(rows(list(r)).get(0).startsWith("11 "));
		assertTrue(rows(list(r)).get(1).startsWith("12 Gate " + str(R.string.alarminfo_probe)));
		// Tapping a record opens AcLive and points CommonData.playNode at the alarm's camera.
		list(r).performItemClick(null, 1, 1);
		assertEquals(AcLive.class.getName(), shadowOf(r).getNextStartedActivity().getComponent().getClassName());
		assertEquals(gate, CommonData.playNode.getDeviceId());

		r.findViewById(R.id.search_alarm).performClick();
		// Spinner position 5 filters to the single type-5 alarm; deleting it leaves 11 records on
		// the server.
		Dialog d = dialog(R.id.sptype);
		((Spinner) d.findViewById(R.id.sptype)).setSelection(5);
		d.findViewById(R.id.d_positive).performClick();
		waitFor(() -> rows(list(r)).size() == 1);
		assertTrue(rows(list(r)).get(0).contains(str(R.string.alarminfo_probe)));
		row(list(r), 0).findViewById(R.id.note_delete).performClick();
		toastIs(R.string.delete_success);
		assertEquals(11, records().size());

		r.findViewById(R.id.search_alarm).performClick();
		dialog(R.id.sptype).findViewById(R.id.d_positive).performClick(); // every type: 11 records
		waitFor(() -> "1/2".equals(pages.getText().toString()));
		r.findViewById(R.id.page_next).performClick();
		// Page 2 of 11 records holds one row, and deleting it leaves 10 records on a single page,
		// ending with record 10.
		row(list(r), 0).findViewById(R.id.note_delete).performClick();
		toastIs(R.string.delete_success);
		waitFor(() -> rows(list(r)).size() == 10); // back on the only page left
		assertTrue(rows(list(r)).get(9).startsWith("10 "));
		list(r).performItemClick(null, 9, 9);
		assertEquals(AcLive.class.getName(), shadowOf(r).getNextStartedActivity().getComponent().getClassName());
		// With one page, page_next stays on 1/1.
		r.findViewById(R.id.page_next).performClick();
		assertEquals("1/1", pages.getText().toString());

		r.findViewById(R.id.search_alarm).performClick();
		d = dialog(R.id.sptype);
		d.findViewById(R.id.alarmbtnStartDate).performClick();
		DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
		Calendar c = Calendar.getInstance();
		// A start date a year ahead matches nothing, so the search shows not_found_record.
		date.updateDate(c.get(Calendar.YEAR) + 1, 0, 1);
		date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		d.findViewById(R.id.d_positive).performClick();
		toastIs(R.string.not_found_record);

		// delAll asks first, then empties both the list and the server's records.
		r.findViewById(R.id.delAll).performClick();
		confirm();
		toastIs(R.string.delete_success);
		assertEquals(Arrays.asList(), rows(list(r)));
		assertEquals(Arrays.asList(), records());
	}

	/** Pages of ten wrap around; a delete on page two removes that page's record. */
	@Test
	public void pagingAndDeleteOnPageTwo() throws Exception {
		// Twenty alarms, with i = 5 of type 5. Newest first, it becomes record 20 - 5 = 15, which
		// is row 4 of page 2.
		for (int i = 0; i < 20; i++)
			StandInServer.raiseAlarm(gate, i == 5 ? 5 : 2, "alarm " + i);
		List<String> ids = records();
		Activity a = alarms();
		menuItem(list(a), 0, R.id.menu_alarm_jilu);
		Activity r = go(a);
		TextView pages = (TextView) r.findViewById(R.id.pages);
		waitFor(() -> "1/2".equals(pages.getText().toString()));
		// page_last from page 1 wraps to the last page, 2/2.
		r.findViewById(R.id.page_last).performClick();
		assertEquals("2/2", pages.getText().toString());
		assertTrue(rows(list(r)).get(0).startsWith("11 "));
		String probe = str(R.string.alarminfo_probe);
		assertTrue(rows(list(r)).get(4).startsWith("15 Gate " + probe));
		row(list(r), 4).findViewById(R.id.note_delete).performClick();
		toastIs(R.string.delete_success);
		assertEquals(9, rows(list(r)).size());
		assertFalse(rows(list(r)).toString().contains(probe));
		// Index 14 of records() is the fifteenth record, the one deleted, since the query gives
		// the same order as the screen.
		assertFalse(records().contains(ids.get(14)));
		assertEquals(19, records().size());
	}

	@Test
	public void deviceAlarmNotifies() throws Exception {
		// ckwurao 1 silences the alarm, with no vibration and no sound. With ckwurao 0 and ckvoice
		// 1, the next alarm vibrates for 200 ms and plays the sound.
		SharedPrefsUtil.putValue(app, "ckwurao", 1);
		Activity menu = menu();
		PushService push = running(PushService.class);
		StandInServer.raiseAlarm("C1", 3, "cover");
		waitFor(() -> ("Gate:" + str(R.string.alarminfo_video_cover)).equals(text(push)));
		assertEquals(0, buzz(push));
		assertFalse(push.mediaPlayerAlarm.isPlaying());
		SharedPrefsUtil.putValue(app, "ckwurao", 0);
		SharedPrefsUtil.putValue(app, "ckvoice", 1);
		StandInServer.raiseAlarm("C1", 2, "motion");
		waitFor(() -> ("Gate:" + str(R.string.alarminfo_move)).equals(text(push)));
		assertEquals(200, buzz(push));
		assertTrue(push.mediaPlayerAlarm.isPlaying());

		Activity a = alarms(menu);
		menuItem(list(a), 0, R.id.menu_alarm_jilu);
		Activity r = go(a);
		// Both alarms are recorded, and the motion alarm, raised last, is row 1.
		waitFor(() -> rows(list(r)).size() == 2);
		assertTrue(rows(list(r)).get(0).startsWith("1 Gate " + str(R.string.alarminfo_move)));
	}

	@Test
	public void treeChangesRedrawTheList() throws Exception {
		Activity a = alarms();
		PlayerClient other = phone();
		TFileListNode node = new TFileListNode();
		node.dwNodeId = gateId;
		// A rename, an add and a delete made by another phone all reach the open list without any
		// action on it.
		other.ModifyNodeName(node, "Front");
		waitFor(() -> rows(list(a)).equals(Arrays.asList("Front")));
		StandInServer.addCamera(USER, 0, "Back", "C1");
		waitFor(() -> rows(list(a)).equals(Arrays.asList("Front", "Back")));
		other.DelDevNode(node);
		waitFor(() -> rows(list(a)).equals(Arrays.asList("Back")));
	}

	/** A refresh request refetches at once; a password changed elsewhere notifies and ends the service. */
	@Test
	public void refreshAndPasswordPushes() throws Exception {
		menu();
		PushService push = running(PushService.class);
		StandInServer.requestRefresh(USER);
		// The server's refresh request shows up as the app sending its MY_RECEIVER broadcast.
		waitFor(() -> shadowOf(app).getBroadcastIntents().stream()
				.anyMatch(i -> "android.intent.action.MY_RECEIVER".equals(i.getAction())));
		phone().ModifyUserPwd(USER, PASSWORD, "secret2");
		// A password changed by another phone posts re_login_error and stops PushService.
		waitFor(() -> str(R.string.re_login_error).equals(text(push)));
		assertFalse(PushService.isrun);
	}

	@Test
	public void reLoginAfterDrop() throws Exception {
		menu();
		PushService push = running(PushService.class);
		StandInServer.dropSessions(USER);
		// After a dropped session the client logs in again by itself; the wait allows 30 s.
		waitFor(() -> StreamData.playerclient.IsLogin(), 30);
		// With the account's password changed on the server, the next drop cannot be recovered:
		// the notification shows re_login_error and the client stays logged out.
		StandInServer.addAccount(USER, "changed", "");
		StandInServer.dropSessions(USER);
		waitFor(() -> str(R.string.re_login_error).equals(text(push)), 30);
		assertFalse(StreamData.playerclient.IsLogin());
	}

	@Test
	public void alarmServiceNotificationWhileRunning() throws Exception {
		Activity menu = menu();
		AlarmService s = running(AlarmService.class);
		// AlarmService posts an ongoing notification under id R.string.alarm_service, with
		// user@host:port as its sub text. Exit stops the service and removes the notification.
		Notification n = notice(s, R.string.alarm_service);
		assertEquals(str(R.string.alarm_service), shadowOf(n).getContentTitle().toString());
		assertEquals(str(R.string.alarm_service_runing), shadowOf(n).getContentText().toString());
		assertTrue(shadowOf(n).isOngoing());
		assertEquals("alice@127.0.0.1:8300", n.extras.getCharSequence(Notification.EXTRA_SUB_TEXT).toString());
		menu.findViewById(R.id.btnExit).performClick();
		assertTrue(services().contains("-AlarmService"));
		assertNull(notice(s, R.string.alarm_service));
	}

	@Test
	public void bootLogsInFromSavedConfig() throws Exception {
		// Remember-password is ticked, so the saved config holds the password the boot login
		// needs.
		menu(true);
		StreamData.playerclient = new PlayerClient(); // the phone restarted
		// Every session is dropped as well, so only a new login can make IsLogin true.
		StreamData.mContext = null;
		StandInServer.dropSessions(null);
		link(ConnectivityManager.TYPE_WIFI, true);
		synchronized (StandInServer.class) { // the server is busy: the broadcast returns without waiting for it
			app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
			shadowOf(Looper.getMainLooper()).idle();
			// Still logged out here, because the boot login runs off the main thread and is held
			// until the monitor is released.
			assertFalse(StreamData.playerclient.IsLogin());
		}
		// The service start is the sign that the background login has finished.
		waitFor(() -> shadowOf(app).peekNextStartedService() != null);
		assertTrue(StreamData.playerclient.IsLogin());
		assertEquals(Arrays.asList("+PushService"), services());
	}

	@Test
	public void networkLostThenBack() throws Exception {
		menu();
		StandInServer.dropSessions(USER);
		net(false, false);
		toastIs(R.string.your_network_has_disconnected);
		// Both links down give the disconnect toast and netOK false. Mobile alone brings netOK
		// back, and the client logs in again.
		assertFalse(ApplicationUtils.netOK);
		net(false, true);
		assertTrue(ApplicationUtils.netOK);
		waitFor(() -> StreamData.playerclient.IsLogin());
		assertEquals(Arrays.asList(), services()); // Wi-Fi is down: the boot receiver does nothing

		link(ConnectivityManager.TYPE_MOBILE, false);
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE))
				.setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null); // a tablet with no mobile radio
		StandInServer.dropSessions(USER);
		link(ConnectivityManager.TYPE_WIFI, false);
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		shadowOf(Looper.getMainLooper()).idle();
		// With the mobile info null, Wi-Fi down still gives netOK false and Wi-Fi up gives true,
		// so a missing mobile network does not stop the check.
		assertFalse(ApplicationUtils.netOK);
		link(ConnectivityManager.TYPE_WIFI, true);
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(ApplicationUtils.netOK);
		waitFor(() -> StreamData.playerclient.IsLogin());
	}

	@Test
	public void connectServiceLogsInAgain() throws Exception {
		menu();
		// restarted by the system after the process was killed: no intent
		Robolectric.buildService(ConnectService.class).create().get().onStartCommand(null, Service.START_FLAG_RETRY, 1);
		StandInServer.dropSessions(USER);
		Intent start = new Intent(app, ConnectService.class).putExtra("address", "127.0.0.1").putExtra("port", 8300)
				.putExtra("userName", USER).putExtra("password", PASSWORD).putExtra("imsi", "");
		app.startService(start);
		// Two starts with the same extras: services() makes one controller and delivers both, and
		// only one watcher thread may run.
		app.startService(start);
		services();
		waitFor(() -> StreamData.playerclient.IsLogin());
		StandInServer.dropSessions(USER); // dropped again: a watcher's next pass logs in
		waitFor(() -> StreamData.playerclient.IsLogin());
		assertEquals(1, threads("ConnectService"));
		app.stopService(start);
		services();
		// Stopping the service ends its watcher thread.
		waitFor(() -> threads("ConnectService") == 0);
	}
}
