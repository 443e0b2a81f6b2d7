package com.WeltaRen;

import static com.WeltaRen.LiveTest.*;
import static java.util.Arrays.asList;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.SearchManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;

import com.LanveZo.R;
import com.Player.Core.StandInServer;
import com.loopback.VodServer;

import java.util.Calendar;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowToast;

/** Recordings on devices (search, play) and the VOD tab (tree, play, search) from the app's start. */
public class VodTest extends AppTest {
	/**
	 * NOW is taken once when the class loads, so every test places its recordings relative to the
	 * same instant.
	 */
	static final long NOW = System.currentTimeMillis();
	String rec;

	/** Camera Door (device CAM1) holding a minute recorded an hour ago and one five days ago. */
	@Before
	public void device() {
		StandInServer.addDevice("CAM1", "cam", 1, null, 0);
		StandInServer.addCamera(USER, 0, "Door", "CAM1");
		// Only the hour-old recording's name is kept. Tests look for it among the result rows and
		// in the rtsp address of the VOD list.
		rec = StandInServer.addRecording("CAM1", 0, 1, NOW - 3600000, 60);
		// This recording is five days old, which is older than any start date the tests pick (at
		// most two days back).
		StandInServer.addRecording("CAM1", 0, 1, NOW - 5 * 86400000L, 60);
		// These statics persist between tests. They are reset so that each test sees only what its
		// own taps set.
		StreamData.oldvodurl = "";
		CommonData.VideoFile = null;
	}

	@After
	public void closeAll() {
		// Each activity is paused and destroyed so that no screen from this test stays alive into
		// the next one.
		VodServer.stop();
		for (Activity a : screens) {
			ShadowInstrumentation.getInstrumentation().callActivityOnPause(a);
			ShadowInstrumentation.getInstrumentation().callActivityOnDestroy(a);
		}
		screens.clear();
	}

	/** Logs in, live tab, Back to the menu, row "record", taps Door: the search screen. */
	static AcSearchRecord searchDoor() throws Exception {
		openMain();
		// Back on the main tab screen opens the menu. next() then hands over the activity that was
		// started.
		main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		Activity menu = next(main);
		shadowOf((ListView) menu.findViewById(R.id.lv)).performItemClick(3);
		Activity records = next(menu);
		screens.add(menu);
		screens.add(records);
		tap(records, R.id.lvLive, "Door");
		AcSearchRecord search = (AcSearchRecord) next(records);
		screens.add(search);
		assertEquals("Door", text(search, R.id.tvTitle));
		return search;
	}

	static void pickDate(Activity a, int button, int daysFromNow) {
		// The date dialog is set to today plus daysFromNow and confirmed; for example, -2 gives
		// the day before yesterday. Calendar.add carries across month and year ends, so the date
		// stays valid there. idle(0) runs what the confirm posted before the caller goes on.
		a.findViewById(button).performClick();
		Calendar c = Calendar.getInstance();
		c.add(Calendar.DAY_OF_MONTH, daysFromNow);
		DatePickerDialog d = (DatePickerDialog) ShadowDialog.getLatestDialog();
		d.updateDate(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle(0);
	}

	/** Searches; gives the result rows once the results show. */
	static List<String> results(AcSearchRecord s) throws Exception {
		s.findViewById(R.id.btnSearch).performClick();
		// The test waits until lvResult can be found before reading the rows.
		waitFor(() -> s.findViewById(R.id.lvResult) != null);
		return rows(s, R.id.lvResult);
	}

	@Test
	public void recordSearchListsTheCamerasRecordingsOfTheSpanAndType() throws Exception {
		// The alarm is raised before the search. With a start two days back, the list then holds
		// two entries: the hour-old recording first, and one whose name starts with CH1_.
		StandInServer.raiseAlarm("CAM1", 2, "motion");
		AcSearchRecord s = searchDoor();
		pickDate(s, R.id.btnStartDate, -2);
		List<String> all = results(s);
		assertEquals(2, all.size());
		assertEquals(rec, all.get(0));
		assertTrue(all.get(1).startsWith("CH1_"));
		// Back returns from the results to the search form so the event spinner can be changed.
		// Selection 2 keeps only the CH1_ entry, and selection 3 finds nothing, which shows the
		// not-found toast.
		s.findViewById(R.id.btnBack).performClick();
		((Spinner) s.findViewById(R.id.spEvent)).setSelection(2);
		assertEquals(asList(all.get(1)), results(s));
		s.findViewById(R.id.btnBack).performClick();
		((Spinner) s.findViewById(R.id.spEvent)).setSelection(3);
		s.findViewById(R.id.btnSearch).performClick();
		assertEquals(str(R.string.not_found_record), toast());
	}

	/** Later minute or later day (earlier hour) refused, the same time searched. Days ahead: no recordings. */
	@Test
	public void startAfterEndIsRefused() throws Exception {
		AcSearchRecord s = searchDoor();
		pickDate(s, R.id.btnEndDate, 1);
		// The end is set to 10:00:00 and the start to 9:01:00 directly on the fields. The test
		// relies on pickDate leaving these times as set. With the start on day +2 and the end on
		// day +1, the start is a day later despite its earlier hour.
		s.endTime.hour = 10;
		s.startTime.hour = 9;
		s.endTime.minute = s.endTime.second = s.startTime.second = 0;
		s.startTime.minute = 1;
		pickDate(s, R.id.btnStartDate, 2);
		s.findViewById(R.id.btnSearch).performClick();
		assertEquals(str(R.string.start_big_end), toast());
		pickDate(s, R.id.btnStartDate, 1);
		// Both dates are now day +1, with start 10:01:00 against end 10:00:00. The start is one
		// minute later, so the search is still refused.
		s.startTime.hour = 10;
		s.findViewById(R.id.btnSearch).performClick();
		assertEquals(str(R.string.start_big_end), toast());
		// Cleared so the next check reads a new message and not the refusal again.
		ShadowToast.reset();
		// Start 10:00:00 now equals the end, which is accepted. The search runs and finds nothing
		// a day ahead.
		s.startTime.minute = 0;
		s.findViewById(R.id.btnSearch).performClick();
		assertEquals(str(R.string.not_found_record), toast());
	}

	@Test
	public void tappingARecordingPlaysItWithPauseSeekAndProgress() throws Exception {
		AcSearchRecord s = searchDoor();
		pickDate(s, R.id.btnStartDate, -1);
		results(s);
		tap(s, R.id.lvResult, rec);
		// The tap sets the static VideoFile and VideoDeviceId, and both are checked before the
		// player activity is taken.
		assertEquals(rec, CommonData.VideoFile.sFileName);
		assertEquals(StandInServer.devIdOf(USER, "Door"), CommonData.VideoDeviceId);
		AcVod vod = (AcVod) next(s);
		screens.add(vod);
		// After 3.5 s the progress reads 0:02 of the 1:00 recording. Pause holds it at 0:02
		// through 2 s more. Forward jumps 10 s at once, to 0:12. Resuming for 1 s moves it to
		// 0:13.
		idle(3500);
		assertEquals("0:02/1:00", text(vod, R.id.tvProgress));
		assertNotNull(((ImageView) vod.findViewById(R.id.imgVod)).getDrawable());
		vod.findViewById(R.id.btnPause).performClick();
		idle(2000);
		assertEquals("0:02/1:00", text(vod, R.id.tvProgress));
		vod.findViewById(R.id.btnForward).performClick();
		assertEquals("0:12/1:00", text(vod, R.id.tvProgress));
		vod.findViewById(R.id.btnPause).performClick();
		idle(1000);
		assertEquals("0:13/1:00", text(vod, R.id.tvProgress));
	}

	/** Hall > Floor1 > "Door rec" (the hour-old recording of CAM1) and "Web" (plain http); Yard. */
	void serveList() throws Exception {
		// Floor1 is sent before its parent Hall, so the tree has to be built from parentid and not
		// from the order of the reply.
		VodServer.start("<?xml version=\"1.0\" encoding=\"utf-8\"?><Result value=\"1\">"
				+ "<Group id=\"2\" name=\"Floor1\" parentid=\"1\"/><Group id=\"1\" name=\"Hall\" parentid=\"0\"/>"
				+ "<Group id=\"3\" name=\"Yard\" parentid=\"0\"/><Item caption=\"Web\" address=\"http://x/a.mp4\" "
				+ "parentid=\"2\"/><Item caption=\"Door rec\" address=\"rtsp://x:554/CAM1/" + rec + "\" parentid=\"2\"/>"
				+ "</Result>");
		openMain();
		main.findViewById(R.id.tvVod).performClick();
		// The tab's list gets an adapter only after the reply has been handled, so this waits for
		// the download.
		waitFor(() -> ((ListView) shown().findViewById(android.R.id.list)).getAdapter() != null);
	}

	@Test
	public void vodTabBrowsesTheServersTreeAndPlaysAnItem() throws Exception {
		serveList();
		Activity tab = shown();
		// Each group row shows its name and its number of direct children. Hall(1) holds Floor1,
		// Floor1(2) holds the two items, and Yard(0) holds nothing.
		assertEquals(asList("Hall(1)", "Yard(0)"), rows(tab, android.R.id.list));
		tap(tab, android.R.id.list, "Hall(1)");
		tap(tab, android.R.id.list, "Floor1(2)");
		assertEquals(asList("Web", "Door rec"), rows(tab, android.R.id.list));
		tap(tab, android.R.id.list, "Web");
		// An http address without dsv is not a playable type, so tapping Web shows this dialog
		// text instead of opening a player.
		assertEquals("不支持的格式!", dialog());
		tap(tab, android.R.id.list, "Door rec");
		AcVod vod = (AcVod) next(tab);
		screens.add(vod);
		assertEquals("Door rec", text(vod, R.id.tvTitle));
		// After 2.5 s the one-minute recording's progress reads 0:01.
		idle(2500);
		assertEquals("0:01/1:00", text(vod, R.id.tvProgress));
	}

	/** The system search relaunches the tab's activity with the query, as the manifest declares. */
	@Test
	public void vodSearchShowsTheMatchesInTheTabAndBackLeavesIt() throws Exception {
		serveList();
		// The ACTION_SEARCH intent is resolved through the package manager to confirm that
		// AcVodList is the searchable activity. The query intents are then started directly, the
		// way the system search would.
		shown().findViewById(R.id.btnLiveSearch).performClick();
		Intent search = new Intent(Intent.ACTION_SEARCH).setPackage("com.LanveZo");
		ActivityInfo info = RuntimeEnvironment.getApplication().getPackageManager()
				.resolveActivity(search, PackageManager.GET_META_DATA).activityInfo;
		assertEquals(AcVodList.class.getName(), info.name);
		assertEquals(R.xml.searchable, info.metaData.getInt("android.app.searchable"));
		search.setClassName("com.LanveZo", info.name);
		// A query that matches no row shows the not-found toast and leaves the full list in place.
		start(new Intent(search).putExtra(SearchManager.QUERY, "zz"));
		assertEquals(str(R.string.not_found), toast());
		idle(0);
		assertEquals(asList("Hall(1)", "Yard(0)"), rows(shown(), android.R.id.list));
		// YA matches Yard despite the different case. The list title, the hidden search button,
		// and Back restoring the VOD title all confirm the result mode.
		start(new Intent(search).putExtra(SearchManager.QUERY, "YA"));
		idle(0);
		Activity tab = shown();
		assertEquals(str(R.string.search_result), text(tab, R.id.tvListTitle));
		assertEquals(asList("Yard(0)"), rows(tab, android.R.id.list));
		assertEquals(View.INVISIBLE, tab.findViewById(R.id.btnLiveSearch).getVisibility());
		tab.findViewById(R.id.btnLiveBack).performClick();
		assertEquals(str(R.string.vod), text(tab, R.id.tvListTitle));
		assertEquals(asList("Hall(1)", "Yard(0)"), rows(tab, android.R.id.list));
		// Exactly one request reached the VOD server. The searches and Back therefore worked on
		// the list already downloaded.
		assertEquals(1, VodServer.hits());
	}

	@Test
	public void assginAddressChoosesThePlayerByScheme() {
		// Worked cases: rtsp gives 2 and rmsp gives 4. http with dsv in the path, as dsv or DSV,
		// gives 1. ftp and a plain http file give -1. Every call, including those returning -1,
		// stores the address and caption in StreamData. null gives -1.
		String[] urls = { "rtsp://h/a", "ftp://h/a", "rmsp://h/a", "http://h/dsv/a", "http://h/DSV", "http://h/a.mp4" };
		int[] types = { 2, -1, 4, 1, 1, -1 };
		for (int i = 0; i < urls.length; i++) {
			MyTreeItem t = new MyTreeItem();
			t.caption = "c" + i;
			t.address = urls[i];
			assertEquals(types[i], AcVodList.assginAddress(t));
			assertEquals(urls[i], StreamData.TargetUrl);
			assertEquals("c" + i, StreamData.Caption);
		}
		assertEquals(-1, AcVodList.assginAddress(null));
	}

	/**
	 * Adds a group directly to the static Gvector. Ids are strings, and parent "0" puts a group at
	 * the top level, as the expected layout shows.
	 */
	static void group(String id, String name, String parent) {
		GroupItem g = new GroupItem();
		g.id = id;
		g.name = name;
		g.parentid = parent;
		AcVodList.Gvector.add(g);
	}

	/**
	 * Adds a leaf to the static Lvector under the given group id.
	 */
	static void leaf(String caption, String parent) {
		MyTreeItem t = new MyTreeItem();
		t.caption = caption;
		t.parentid = parent;
		AcVodList.Lvector.add(t);
	}

	/** Groups given child first; leaves go after their group's subtree; an orphan leaf or group is dropped. */
	@Test
	public void disptchDirectionLaysANestedListOutAndGetItemsPicksALevel() throws Exception {
		// All four statics are cleared because they still hold entries from earlier tests.
		AcVodList.Uitem.clear();
		AcVodList.ordered.clear();
		AcVodList.Gvector.clear();
		AcVodList.Lvector.clear();
		group("4", "Deep", "2");
		group("2", "Floor1", "1");
		group("1", "Hall", "0");
		group("3", "Yard", "0");
		group("5", "Stray", "8");
		leaf("Cam A", "2");
		leaf("Cam B", "1");
		leaf("Lost", "9");
		leaf("cam c", "2");
		// The layout runs on a daemon thread that is joined for at most 10 s. If disptchDirection
		// does not return, the assert below fails instead of the suite hanging.
		Thread lay = new Thread(AcVodList::disptchDirection);
		lay.setDaemon(true);
		lay.start();
		lay.join(10000);
		assertFalse("still laying out", lay.isAlive());
		StringBuilder b = new StringBuilder();
		// Each entry prints as level, route, "!" for a shown row, and the child count for a group.
		// For example, 1Hall!(2) is a visible level-1 group holding Floor1 and Cam B. Stray
		// (parent 8) and Lost (parent 9) get no entry.
		for (UnitItem u : AcVodList.Uitem)
			b.append(u.level + u.route + (u.isHide ? "" : "!") + (u.isDir ? "(" + u.Gitem.NextChild + ")" : "") + " ");
		assertEquals("1Hall!(2) 2Hall-Floor1(3) 3Hall-Floor1-Deep(0) 3Hall-Floor1-Cam A 3Hall-Floor1-cam c 2Hall-Cam B "
				+ "1Yard!(0) ", b.toString());
		AcVodList list = new AcVodList();
		// This gives the level-3 rows under group 2 in layout order, and indexs gets their
		// positions in Uitem: 2, 3 and 4. The CAM filter keeps both Cam A and cam c, so matching
		// ignores case.
		assertEquals(asList("Deep", "Cam A", "cam c"), list.GetItems(3, "2", ""));
		assertEquals(asList(2, 3, 4), AcVodList.indexs);
		assertEquals(asList("Cam A", "cam c"), list.GetItems(3, "2", "CAM"));
		assertEquals(asList(3, 4), AcVodList.indexs);
	}
}
