/*
 * Drives the live-view screens through Robolectric, starting from login. tree() builds a device
 * tree on StandInServer before each test. The tests then tap rows, buttons and tiles, and check
 * views, player cores and what StandInServer recorded. Helpers chain together: play calls
 * openMain, keeps the live list in list, and hands off to open, which taps down the path; playRow
 * then waits until the opened AcLive reports playing. Every activity a helper starts goes into the
 * shared static screens list, which close() tears down afterwards. The main looper only moves when
 * idle is called, so steps that depend on timing idle or sleep before they assert.
 */
package com.WeltaRen;

import static java.util.Arrays.asList;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.AdapterView;
import android.view.KeyEvent;
import android.app.Instrumentation;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.LanveZo.R;
import com.Player.Core.PlayerClient;
import com.Player.Core.StandInServer;
import com.android.sdksandbox.flags.FakeFeatureFlagsImpl;
import com.android.sdksandbox.flags.FeatureFlagsImpl;
import com.android.sdksandbox.flags.Flags;

import java.util.Arrays;
import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowToast;

/** Live view from the app's start: tabs, live list, AcLive and its controls, favourites, search. */
public class LiveTest extends AppTest {
	/**
	 * Set by openMain. shown() reads the embedded tab screen through it, so openMain must run
	 * before any helper that uses shown().
	 */
	static AcMain main;
	/**
	 * The live list screen that open() taps through. It is set by play, or by a test before it
	 * calls open or live.
	 */
	static Activity list;
	/**
	 * Holds the activities started during one test, in start order. Because the field is static,
	 * close() must clear it, or activities would carry over into the next test.
	 */
	static final List<Activity> screens = new ArrayList<Activity>();

	/** Folder Lobby with camera Door (device CAM1); DVR Yard of six channels (device DVR1). */
	@Before
	public void tree() {
		// CAM1 has one channel and DVR1 has six; the tests look these device ids up by their tree
		// names through id().
		StandInServer.addDevice("CAM1", "cam", 1, null, 0);
		StandInServer.addDevice("DVR1", "dvr", 6, null, 0);
		// The folder id that addFolder returns becomes Door's parent, while parent 0 puts Lobby
		// and Yard at the root of the live list.
		StandInServer.addCamera(USER, StandInServer.addFolder(USER, 0, "Lobby"), "Door", "CAM1");
		StandInServer.addDvr(USER, 0, "Yard", "DVR1", 6);
	}

	/**
	 * Closes every screen still open, as Android would, then removes the media the tests wrote
	 * (all under Door's route Lobby/Door) and the folders left empty.
	 */
	@After
	public void close() {
		// Each screen is paused before it is destroyed, following the Android lifecycle order.
		Instrumentation in = ShadowInstrumentation.getInstrumentation();
		for (Activity a : screens) {
			in.callActivityOnPause(a);
			in.callActivityOnDestroy(a);
		}
		screens.clear();
		// The image root and the video root each get the same cleanup.
		for (String d : new String[] { Config.UserImageDir, Config.UserVideoDir }) {
			delete(new File(d + "Lobby"));
			// Deletes d, then its parent, and keeps climbing while delete succeeds; File.delete
			// fails on a folder that still holds files, so the climb stops at the first folder
			// that is not empty.
			for (File f = new File(d); f.delete(); f = f.getParentFile())
				;
		}
	}

	/**
	 * Advances the paused main looper's clock by ms and runs the tasks posted for that window,
	 * without any real waiting.
	 */
	static void idle(long ms) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	/**
	 * Maps a name shown in the tree to the device number the server gave it for USER; tests
	 * compare this with mPlayerCore[i].DeviceNo.
	 */
	static String id(String name) {
		return StandInServer.devIdOf(USER, name);
	}

	/**
	 * From the start: server 127.0.0.1:8300 typed in the login popup, alice logs in, menu row
	 * "live". Robolectric's ActivityThread lacks what the SDK-sandbox check of embedded activities
	 * asks, so that check is switched off as on devices without the SDK sandbox.
	 */
	static void openMain() throws Exception {
		// Wraps the real flag values and overrides only the one flag named below.
		FakeFeatureFlagsImpl flags = new FakeFeatureFlagsImpl(new FeatureFlagsImpl());
		flags.setFlag(Flags.FLAG_SANDBOX_ACTIVITY_SDK_BASED_CONTEXT, false);
		// The static FEATURE_FLAGS field is replaced by reflection, so the override lasts for the
		// rest of the process and is in place before the first embedded activity starts.
		Field f = Flags.class.getDeclaredField("FEATURE_FLAGS");
		f.setAccessible(true);
		f.set(null, flags);
		// login returns the menu screen, and its row 0 opens AcMain.
		Activity menu = login(SERVER, USER, PASSWORD);
		shadowOf((ListView) menu.findViewById(R.id.lv)).performItemClick(0);
		main = (AcMain) next(menu);
		screens.add(main);
	}

	/**
	 * The activity currently embedded in AcMain, which is the screen of the selected tab.
	 */
	static Activity shown() {
		return main.getLocalActivityManager().getCurrentActivity();
	}

	/** The first text of each row of a list. */
	static List<String> rows(Activity a, int listId) {
		// Each row view is built fresh with getView and no view to reuse, so the result follows
		// the adapter's data even when no rows are laid out.
		ListView lv = (ListView) a.findViewById(listId);
		List<String> out = new ArrayList<String>();
		for (int i = 0; i < lv.getAdapter().getCount(); i++)
			out.add(texts(lv.getAdapter().getView(i, null, lv)).get(0));
		return out;
	}

	static void tap(Activity a, int listId, String row) {
		// The row is found by its first text, and the first row with that text is tapped.
		shadowOf((ListView) a.findViewById(listId)).performItemClick(rows(a, listId).indexOf(row));
	}

	/** Logs in, opens the live tab and taps the rows of path; gives the AcLive it opens, playing. */
	static AcLive play(String... path) throws Exception {
		openMain();
		list = shown();
		return open(path);
	}

	/** Taps the rows of path in the live list; gives the AcLive it opens once its tile plays. */
	static AcLive open(String... path) throws Exception {
		// Every step except the last only moves down the tree; tapping the last step starts the
		// AcLive.
		for (int i = 0; i < path.length - 1; i++)
			tap(list, R.id.lvLive, path[i]);
		return playRow(list, R.id.lvLive, path[path.length - 1]);
	}

	static AcLive playRow(Activity a, int listId, String row) throws Exception {
		// The tap starts the player, the started AcLive is registered for teardown, and the helper
		// then waits for the playing state.
		tap(a, listId, row);
		AcLive live = live(a);
		playing(live);
		return live;
	}

	/** The AcLive that from starts. */
	static AcLive live(Activity from) throws Exception {
		// Casts the activity that from started and adds it to screens, so close() pauses and
		// destroys it.
		AcLive live = (AcLive) next(from);
		screens.add(live);
		return live;
	}

	static void playing(AcLive live) throws Exception {
		// Idling lets the delayed connect run; waitFor then polls until the state text shows the
		// playing string.
		idle(2000);
		waitFor(() -> text(live, R.id.tvState).equals(str(R.string.playing)));
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/**
	 * Gives the resource id the background was created from, so tests compare it with R.drawable
	 * ids rather than with drawable instances.
	 */
	static int bg(View v) {
		return shadowOf(v.getBackground()).getCreatedFromResId();
	}

	static void touch(View v, int action, float x) {
		// The event has down time 0, the current event time, the given x, a fixed y of 10 and no
		// meta state.
		v.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), action, x, 10, 0));
	}

	/** Two taps in a row (a double tap on a selected tile). */
	static void tapTwice(View v) {
		// No ACTION_UP is sent between the two presses.
		touch(v, MotionEvent.ACTION_DOWN, 10);
		touch(v, MotionEvent.ACTION_DOWN, 10);
	}

	/** Finger from right to left. */
	static void swipeLeft(View v) {
		// The finger moves 250 pixels leftward, from x 300 to x 50.
		touch(v, MotionEvent.ACTION_DOWN, 300);
		touch(v, MotionEvent.ACTION_UP, 50);
	}

	static String dialog() {
		// Reads the message of the most recently shown alert dialog.
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
	}

	static String lastToast() {
		return ShadowToast.getTextOfLatestToast();
	}

	@Test
	public void tabsOpenTheirScreenAndHighlightTheirButton() throws Exception {
		// For each tab in turn, the click must embed the matching screen as the first child of
		// rlContainer and highlight only that tab. The live tab is last, so the loop ends back on
		// the live list.
		openMain();
		int[] tabs = { R.id.tvVod, R.id.tvFavorite, R.id.tvMap, R.id.tvLive };
		int[] on = { R.drawable.main_vod_1, R.drawable.main_favorite_1, R.drawable.main_map_1, R.drawable.main_live_1 };
		Class<?>[] targets = { AcVodList.class, AcFavorite.class, AcBigMap.class, AcLiveList.class };
		for (int i = 0; i < 4; i++) {
			main.findViewById(tabs[i]).performClick();
			assertEquals(targets[i], shown().getClass());
			assertSame(shown().getWindow().getDecorView(),
					((ViewGroup) main.findViewById(R.id.rlContainer)).getChildAt(0));
			for (int j = 0; j < 4; j++) {
				TextView tv = (TextView) main.findViewById(tabs[j]);
				// Only the selected tab has a background.
				assertEquals(i == j, tv.getBackground() != null);
				// Index 1 of the compound drawables is the top icon; only the selected tab uses
				// its highlighted variant.
				assertEquals(i == j, shadowOf(tv.getCompoundDrawables()[1]).getCreatedFromResId() == on[j]);
			}
		}
	}

	@Test
	public void liveListBrowsesTheTreeAndSearches() throws Exception {
		openMain();
		list = shown();
		// Lobby, which holds one camera, is listed as Lobby(1), while the DVR Yard shows no count.
		assertEquals(asList("Lobby(1)", "Yard"), rows(list, R.id.lvLive));
		tap(list, R.id.lvLive, "Lobby(1)");
		assertEquals("Lobby", text(list, R.id.tvListTitle));
		assertEquals(asList("Door"), rows(list, R.id.lvLive));
		list.findViewById(R.id.btnLiveBack).performClick();
		tap(list, R.id.lvLive, "Yard");
		// A DVR opens onto an all-devices row followed by one row per channel, CH1 through CH6.
		assertEquals(asList(str(R.string.all_device), "Yard CH1", "Yard CH2", "Yard CH3", "Yard CH4", "Yard CH5",
				"Yard CH6"), rows(list, R.id.lvLive));
		// Searching with an empty box shows only a toast asking for a keyword.
		list.findViewById(R.id.btnLiveSearch).performClick();
		assertEquals(str(R.string.intput_keyword), lastToast());
		((EditText) list.findViewById(R.id.search_input)).setText("ch6");
		list.findViewById(R.id.btnLiveSearch).performClick();
		assertEquals(str(R.string.search_result), text(list, R.id.tvListTitle));
		assertEquals(asList("Yard CH6"), rows(list, R.id.lvLive));
	}

	@Test
	public void playsACameraWithStateRatesAndPicture() throws Exception {
		AcLive live = play("Lobby(1)", "Door");
		assertEquals("Door", text(live, R.id.tvTitle));
		// Both rates must be positive and are separated by two spaces, for example "25fps
		// 512kbps".
		waitFor(() -> text(live, R.id.tvInfo).matches("[1-9]\\d*fps  [1-9]\\d*kbps"));
		assertNotNull(((ImageView) live.findViewById(R.id.imageview)).getDrawable());
		assertEquals(id("Door"), live.mPlayerCore[0].DeviceNo);
	}

	@Test
	public void playsAllChannelsOfADvrFourAtATimeAndSwipesGroups() throws Exception {
		// The all-devices row fills slots 0 to 3 with CH1 to CH4.
		AcLive live = play("Yard", str(R.string.all_device));
		for (int i = 0; i < 4; i++)
			assertEquals(id("Yard CH" + (i + 1)), live.mPlayerCore[i].DeviceNo);
		assertEquals(1, live.mPlayerCore[3].GetPlayerState());
		assertNotNull(((ImageView) live.findViewById(R.id.imageview3)).getDrawable());
		ViewGroup dots = (ViewGroup) live.findViewById(R.id.viewGroup);
		// Six channels in groups of four make two groups, so there are two page dots.
		assertEquals(2, dots.getChildCount());
		View tile = live.findViewById(R.id.imageview);
		swipeLeft(tile);
		// The toast appears at once; idling then lets the switch to the next group finish before
		// the slots are checked.
		assertEquals(str(R.string.play_next_group), lastToast());
		idle(2500);
		// The second group starts at CH5 in slot 0, with CH6 in slot 1.
		assertEquals(id("Yard CH5"), live.mPlayerCore[0].DeviceNo);
		assertEquals(1, live.mPlayerCore[1].GetPlayerState());
		assertEquals(R.drawable.page_indicator_focused, bg(dots.getChildAt(1)));
		assertEquals(R.drawable.page_indicator, bg(dots.getChildAt(0)));
		// This sleep is real time, so that more than the 4 s between swipes has passed. Six
		// channels have no third group, so the second swipe is refused.
		Thread.sleep(4100);
		swipeLeft(tile);
		assertEquals(str(R.string.can_not_play_next_group), lastToast());
	}

	/**
	 * A DVR of 33 channels: groups of four up to the eight the screen holds, then no next group.
	 * Swipes are taken once per 4 s; lastSwipeTime is cleared as if that time had passed.
	 */
	@Test
	public void aDvrOfMoreThan32ChannelsSwipesUpToItsEighthGroup() throws Exception {
		// 33 channels in groups of four would make nine groups, but only eight are allowed. Group
		// g starts at channel 4(g-1)+1, so group 8 starts at CH29. The first seven swipes reach
		// groups 2 to 8, and the eighth is refused.
		StandInServer.addDevice("DVR2", "dvr", 33, null, 0);
		StandInServer.addDvr(USER, 0, "Hall", "DVR2", 33);
		AcLive live = play("Hall", str(R.string.all_device));
		View tile = live.findViewById(R.id.imageview);
		for (int g = 1; g <= 8; g++) {
			// Clears the gate on swipe timing so that each swipe is taken.
			live.lastSwipeTime = 0;
			swipeLeft(tile);
			idle(2500);
		}
		assertEquals(str(R.string.can_not_play_next_group), lastToast());
		assertEquals(id("Hall CH29"), live.mPlayerCore[0].DeviceNo);
		ViewGroup dots = (ViewGroup) live.findViewById(R.id.viewGroup);
		assertEquals(8, dots.getChildCount());
		assertEquals(R.drawable.page_indicator_focused, bg(dots.getChildAt(7)));
	}

	@Test
	public void tappingAnEmptyTileOpensThePickerAndPlaysThePick() throws Exception {
		AcLive live = play("Lobby(1)", "Door");
		// With only Door playing in slot 0, the second tile is empty.
		View tile = live.findViewById(R.id.imageview1);
		tapTwice(tile);
		// The intent is peeked before next() takes it, so that the result can be delivered back
		// against it.
		Intent pick = shadowOf(live).peekNextStartedActivityForResult().intent;
		Activity picker = next(live);
		screens.add(picker);
		tap(picker, R.id.lvLive, "Yard");
		// The picker shows the same tree, but Yard opens straight onto CH1, with no all-devices
		// row.
		assertEquals("Yard CH1", rows(picker, R.id.lvLive).get(0));
		// The back key climbs one level and the picker stays.
		picker.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		picker.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		assertFalse(picker.isFinishing());
		assertEquals(asList("Lobby(1)", "Yard"), rows(picker, R.id.lvLive));
		tap(picker, R.id.lvLive, "Yard");
		tap(picker, R.id.lvLive, "Yard CH2");
		// Picking a channel finishes the picker with a result.
		assertTrue(picker.isFinishing());
		// Robolectric does not deliver results on its own, so the picker's result code and intent
		// are passed to the live screen by hand.
		shadowOf(live).receiveResult(pick, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
		playing(live);
		// The pick plays in slot 1, the tile that was tapped, and the title follows that tile.
		assertEquals(id("Yard CH2"), live.mPlayerCore[1].DeviceNo);
		assertEquals(1, live.mPlayerCore[1].GetPlayerState());
		assertEquals("Yard CH2", text(live, R.id.tvTitle));
	}

	@Test
	public void ptzButtonsSendTheirCommandWithTheSetStepOnlyWhilePlaying() throws Exception {
		// With a stored step of 6, the moves send 7, one more than the stored value; zoom sends a
		// step of 0.
		com.utils.SharedPrefsUtil.putValue(RuntimeEnvironment.getApplication(), "progresslength", 6);
		AcLive live = play("Lobby(1)", "Door");
		View up = live.findViewById(R.id.btnUp);
		touch(up, MotionEvent.ACTION_DOWN, 0);
		assertArrayEquals(new int[] { AcLive.MD_UP, 7 }, StandInServer.lastPtz(id("Door")));
		assertEquals(R.drawable.up1, bg(up));
		touch(up, MotionEvent.ACTION_UP, 0);
		// Releasing the button sends { 0, 0 }.
		assertArrayEquals(new int[] { 0, 0 }, StandInServer.lastPtz(id("Door")));
		assertEquals(R.drawable.up0, bg(up));
		touch(live.findViewById(R.id.btn_right_down), MotionEvent.ACTION_DOWN, 0);
		assertArrayEquals(new int[] { AcLive.CORE_DOWN_RIGHT, 7 }, StandInServer.lastPtz(id("Door")));
		touch(live.findViewById(R.id.btnZoomIn), MotionEvent.ACTION_DOWN, 0);
		assertArrayEquals(new int[] { AcLive.ACTION_ZOOMADD, 0 }, StandInServer.lastPtz(id("Door")));
		live.findViewById(R.id.btnStop).performClick();
		// Once the stream is stopped, pressing up leaves the unpressed icon.
		touch(up, MotionEvent.ACTION_DOWN, 0);
		assertEquals(R.drawable.up0, bg(up));
	}

	@Test
	public void soundAndTalkToggle() throws Exception {
		AcLive live = play("Lobby(1)", "Door");
		View sound = live.findViewById(R.id.btnSound), talk = live.findViewById(R.id.btnTalk);
		// Sound starts paused; each press toggles it.
		touch(sound, MotionEvent.ACTION_DOWN, 0);
		assertFalse(live.mPlayerCore[0].GetIsVoicePause());
		assertEquals(R.drawable.ch_sound_h, bg(sound));
		// Turning talk on shows sound as off, and turning talk off shows it as on again.
		touch(talk, MotionEvent.ACTION_DOWN, 0);
		assertTrue(live.mPlayerCore[0].GetIsPPT());
		assertEquals(R.drawable.ch_talk_h, bg(talk));
		assertEquals(R.drawable.ch_sound, bg(sound));
		touch(talk, MotionEvent.ACTION_DOWN, 0);
		assertFalse(live.mPlayerCore[0].GetIsPPT());
		assertEquals(R.drawable.ch_talk, bg(talk));
		assertEquals(R.drawable.ch_sound_h, bg(sound));
		touch(sound, MotionEvent.ACTION_DOWN, 0);
		assertTrue(live.mPlayerCore[0].GetIsVoicePause());
		assertEquals(R.drawable.ch_sound, bg(sound));
	}

	/** Files go under the user's folder, in the folder names of the camera's route. */
	@Test
	public void snapshotWritesAJpegInTheRoutesFolder() throws Exception {
		// Reports external storage as mounted before the app saves anything.
		ShadowEnvironment.setExternalStorageState("mounted");
		AcLive live = play("Lobby(1)", "Door");
		live.findViewById(R.id.btnSnap).performClick();
		// The route folders Lobby/Door sit under the image root, which close() later deletes.
		String dir = Config.UserImageDir + "Lobby/Door/";
		assertEquals(str(R.string.image_save_in) + dir, lastToast());
		assertTrue(new File(dir).list()[0].endsWith(".jpeg"));
		live.findViewById(R.id.btnStop).performClick();
		live.findViewById(R.id.btnSnap).performClick();
		// While stopped, snap only shows a toast and the folder still holds one file.
		assertEquals(str(R.string.only_play_snap), lastToast());
		assertEquals(1, new File(dir).list().length);
	}

	@Test
	public void snapshotAndRecordingShowInThePhotoAndVideoLists() throws Exception {
		ShadowEnvironment.setExternalStorageState("mounted");
		AcLive live = play("Lobby(1)", "Door");
		live.findViewById(R.id.btnSnap).performClick();
		live.findViewById(R.id.btnRecord).performClick();
		idle(1000);
		live.findViewById(R.id.btnRecord).performClick();
		// Finishing the player and pressing back on AcMain returns to the menu, which next(main)
		// gives.
		live.finish();
		main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		Activity menu = next(main);
		Activity photos = MediaTest.open(menu, R.string.main_category_photos, R.id.gridview);
		screens.add(photos);
		// The photo grid count is polled until the one snapshot appears.
		waitFor(() -> ((AdapterView<?>) photos.findViewById(R.id.gridview)).getCount() == 1);
		MediaTest.back(photos);
		Activity videos = MediaTest.open(next(photos), R.string.main_category_video, R.id.list);
		screens.add(videos);
		// A video row shows the file name and then the camera name.
		String name = new File(Config.UserVideoDir + "Lobby/Door/").list()[0];
		assertEquals(Arrays.asList(name, "Door"), MediaTest.rows((ListView) videos.findViewById(R.id.list)));
	}

	@Test
	public void recordingStartsAndStopsWithItsIcon() throws Exception {
		ShadowEnvironment.setExternalStorageState("mounted");
		AcLive live = play("Lobby(1)", "Door");
		View record = live.findViewById(R.id.btnRecord);
		record.performClick();
		assertEquals(str(R.string.start_record), lastToast());
		// The record icon changes asynchronously, so it is polled.
		waitFor(() -> bg(record) == R.drawable.live_record_1);
		// Lets the recording run for a second before it is stopped.
		idle(1000);
		record.performClick();
		String dir = Config.UserVideoDir + "Lobby/Door/";
		assertEquals(str(R.string.video_save_in) + dir, lastToast());
		File[] files = new File(dir).listFiles();
		// The file ends in upper-case ".MP4" and is not empty.
		assertTrue(files[0].getName().endsWith(".MP4") && files[0].length() > 0);
		waitFor(() -> bg(record) == R.drawable.live_record_0);
	}

	@Test
	public void favouritesAddListPlayAndRemove() throws Exception {
		AcLive live = play("Lobby(1)", "Door");
		live.findViewById(R.id.btnFavorite).performClick();
		assertEquals(str(R.string.add_favorite), lastToast());
		// btnBack leaves the player and returns to AcMain.
		live.findViewById(R.id.btnBack).performClick();
		main.findViewById(R.id.tvFavorite).performClick();
		Activity fav = shown();
		assertEquals(asList("Door"), rows(fav, R.id.list));
		// Playing from favourites opens a new AcLive, which playRow registers.
		assertEquals(id("Door"), playRow(fav, R.id.list, "Door").mPlayerCore[0].DeviceNo);
		fav.findViewById(R.id.btnEdit).performClick();
		ListView lv = (ListView) fav.findViewById(R.id.list);
		// In edit mode each row shows a delete image.
		View delete = lv.getAdapter().getView(0, null, lv).findViewById(R.id.img);
		assertEquals(View.VISIBLE, delete.getVisibility());
		delete.performClick();
		assertEquals(0, lv.getAdapter().getCount());
		// Switching away and back reloads favourites, which shows that the removal was kept.
		main.findViewById(R.id.tvLive).performClick();
		main.findViewById(R.id.tvFavorite).performClick();
		assertEquals(0, rows(shown(), R.id.list).size());
	}

	@Test
	public void stopPlayAgainAndReconnectAfterTheStreamDrops() throws Exception {
		AcLive live = play("Lobby(1)", "Door");
		live.findViewById(R.id.btnStop).performClick();
		// Stopping sets the stop state and clears the rate text.
		waitFor(() -> text(live, R.id.tvState).equals(str(R.string.stop)) && text(live, R.id.tvInfo).isEmpty());
		assertEquals(View.VISIBLE, live.findViewById(R.id.btnPlay).getVisibility());
		live.findViewById(R.id.btnPlay).performClick();
		playing(live);
		// After the stream drops, the state turns to connect_fail.
		StandInServer.dropStream("CAM1");
		idle(200);
		waitFor(() -> text(live, R.id.tvState).equals(str(R.string.connect_fail)));
		// Waits in real time before the reconnect is checked.
		Thread.sleep(5000);
		// Each poll advances the looper, because the reconnect runs from posted work.
		waitFor(() -> {
			idle(100);
			return text(live, R.id.tvState).equals(str(R.string.playing));
		});
	}

	@Test
	public void doubleTapHelpPtzPanelAndLandscape() throws Exception {
		AcLive live = play("Lobby(1)", "Door");
		View tile = live.findViewById(R.id.imageview);
		// A double tap on the selected tile hides the first group row and the first image row.
		tapTwice(tile);
		assertEquals(View.GONE, live.findViewById(R.id.LinearLayout_Group1).getVisibility());
		assertEquals(View.GONE, live.findViewById(R.id.LinearLayout_Image1).getVisibility());
		live.findViewById(R.id.btnHelp).performClick();
		assertEquals(View.VISIBLE, live.findViewById(R.id.LinearLayout_Image3).getVisibility());
		live.findViewById(R.id.btnFull).performClick();
		assertEquals(View.GONE, live.findViewById(R.id.rlCloudPanel).getVisibility());
		live.findViewById(R.id.btnFull).performClick();
		assertEquals(View.VISIBLE, live.findViewById(R.id.rlCloudPanel).getVisibility());
		// While playing, the screen follows the sensor, whereas on failure it is held in portrait.
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR, live.getRequestedOrientation());
		// Robolectric does not rotate the screen here, so a landscape configuration is passed to
		// onConfigurationChanged directly; the title and bottom bars hide.
		Configuration c = new Configuration(live.getResources().getConfiguration());
		c.orientation = Configuration.ORIENTATION_LANDSCAPE;
		live.onConfigurationChanged(c);
		assertEquals(View.GONE, live.findViewById(R.id.rlTitle).getVisibility());
		assertEquals(View.GONE, live.findViewById(R.id.rlBottom).getVisibility());
	}

	/**
	 * Letters match pinyin initials, in the search broadcast and in the live list's own search box;
	 * the tapped result plays (its index into the results).
	 */
	@Test
	public void searchBroadcastShowsResultsInTheLiveTabThatPlayOnTap() throws Exception {
		// Both cameras use CAM1 at the root. 大门 and 东门 both have the initials DM, while 东 matches
		// only 东门.
		StandInServer.addCamera(USER, 0, "大门", "CAM1");
		StandInServer.addCamera(USER, 0, "东门", "CAM1");
		openMain();
		// Each search shows its own results.
		for (String key : new String[] { "东", "DM" }) {
			// The broadcast names AcLiveList as the parent; idle(0) runs the queued receiver
			// before the results are read.
			main.sendBroadcast(new Intent(AcMain.ACTION_SEARCH).putExtra("parent", AcLiveList.class.getName())
					.putExtra("key", key));
			idle(0);
			assertEquals(key.equals("东") ? asList("东门") : asList("大门", "东门"), rows(shown(), R.id.lvResult));
		}
		Activity result = shown();
		assertEquals(id("东门"), playRow(result, R.id.lvResult, "东门").mPlayerCore[0].DeviceNo);
		// Leaving the results brings back the live list.
		result.findViewById(R.id.btnLeftSearch).performClick();
		idle(0);
		assertEquals(AcLiveList.class, shown().getClass());
		((EditText) shown().findViewById(R.id.search_input)).setText("dm");
		shown().findViewById(R.id.btnLiveSearch).performClick();
		assertEquals(asList("大门", "东门"), rows(shown(), R.id.lvLive));
	}

	@Test
	public void defenceArmsAndDisarmsThePlayingCamera() throws Exception {
		AcLive live = play("Lobby(1)", "Door");
		View defence = live.findViewById(R.id.btnDefence);
		defence.performClick();
		// QueryArmInfo through the app's own client gives the server's arming flag for Door.
		assertEquals(1, StreamData.playerclient.QueryArmInfo(id("Door")).bIfSetAlarm);
		assertEquals(R.drawable.live_defence_h, bg(defence));
		defence.performClick();
		assertEquals(0, StreamData.playerclient.QueryArmInfo(id("Door")).bIfSetAlarm);
		assertEquals(R.drawable.live_defence, bg(defence));
	}

	/**
	 * The defence icon shows the arming of the channel selected, from the start and on each tile
	 * tap; sound that is on moves to the channel selected.
	 */
	@Test
	public void defenceIconAndSoundFollowTheSelectedChannel() throws Exception {
		// A separate client logs in as the same user and arms CH1 before the app opens, so the
		// icon must come from the server.
		PlayerClient phone = new PlayerClient();
		phone.InitParam("127.0.0.1", 8300, USER, PASSWORD, "", null);
		phone.LoginEx();
		phone.ARMSetAlarm(id("Yard CH1"), "1");
		AcLive live = play("Yard", str(R.string.all_device));
		View defence = live.findViewById(R.id.btnDefence), sound = live.findViewById(R.id.btnSound);
		assertEquals(R.drawable.live_defence_h, bg(defence));
		// With sound turned on for slot 0, selecting slot 1 moves the sound there and shows CH2 as
		// not armed.
		touch(sound, MotionEvent.ACTION_DOWN, 0);
		touch(live.findViewById(R.id.imageview1), MotionEvent.ACTION_DOWN, 10);
		assertEquals(R.drawable.live_defence, bg(defence));
		assertFalse(live.mPlayerCore[1].GetIsVoicePause());
		assertTrue(live.mPlayerCore[0].GetIsVoicePause());
		assertEquals(R.drawable.ch_sound_h, bg(sound));
		touch(live.findViewById(R.id.imageview), MotionEvent.ACTION_DOWN, 10);
		assertEquals(R.drawable.live_defence_h, bg(defence));
		assertFalse(live.mPlayerCore[0].GetIsVoicePause());
		assertTrue(live.mPlayerCore[1].GetIsVoicePause());
		// Once sound is turned off, selecting another slot leaves both slots paused.
		touch(sound, MotionEvent.ACTION_DOWN, 0);
		touch(live.findViewById(R.id.imageview1), MotionEvent.ACTION_DOWN, 10);
		assertTrue(live.mPlayerCore[0].GetIsVoicePause() && live.mPlayerCore[1].GetIsVoicePause());
		assertEquals(R.drawable.ch_sound, bg(sound));
	}

	/** Each action asks for its right; a camera without PTZ has its panel hidden and disabled. */
	@Test
	public void rightsAndPtzSupportGateTheActions() throws Exception {
		ShadowEnvironment.setExternalStorageState("mounted");
		// CH1 may be played but not moved, talked to or recorded; CH3 may not be played; CH2 has
		// no PTZ.
		StandInServer.setRights(USER, id("Yard CH1"), 1);
		StandInServer.setRights(USER, id("Yard CH3"), 2, 3, 4);
		StandInServer.setPtz(USER, id("Yard CH2"), false);
		AcLive live = play("Yard", "Yard CH1");
		touch(live.findViewById(R.id.btnUp), MotionEvent.ACTION_DOWN, 0);
		assertEquals(str(R.string.no_right_PTZ), dialog());
		// No PTZ command reaches the server.
		assertNull(StandInServer.lastPtz(id("Yard CH1")));
		touch(live.findViewById(R.id.btnTalk), MotionEvent.ACTION_DOWN, 0);
		assertEquals(str(R.string.no_right_talk), dialog());
		live.findViewById(R.id.btnRecord).performClick();
		assertEquals(str(R.string.no_right_record), dialog());
		// btnBack returns to the list, which is still at Yard's level, so open taps only CH2.
		live.findViewById(R.id.btnBack).performClick();
		live = open("Yard CH2");
		assertEquals(View.GONE, live.findViewById(R.id.rlCloudPanel).getVisibility());
		assertFalse(live.findViewById(R.id.btnUp).isEnabled());
		touch(live.findViewById(R.id.btnUp), MotionEvent.ACTION_DOWN, 0);
		assertNull(StandInServer.lastPtz(id("Yard CH2")));
		tap(list, R.id.lvLive, "Yard CH3");
		// The refused row starts no activity.
		assertEquals(str(R.string.no_right_play), dialog());
		assertNull(shadowOf(list).getNextStartedActivity());
	}

	/** A device that cannot be reached shows the failure; the screen then stays portrait. */
	@Test
	public void stateShowsConnectFailureAndLocksPortrait() throws Exception {
		// The camera is offline, so live is used instead of playRow, which would wait for a
		// playing state that never comes.
		StandInServer.setDeviceOnline("CAM1", false);
		openMain();
		list = shown();
		tap(list, R.id.lvLive, "Lobby(1)");
		tap(list, R.id.lvLive, "Door");
		AcLive live = live(list);
		idle(2000);
		waitFor(() -> text(live, R.id.tvState).equals(str(R.string.connect_fail)));
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, live.getRequestedOrientation());
		assertEquals(View.VISIBLE, live.findViewById(R.id.btnPlay).getVisibility());
	}
}
