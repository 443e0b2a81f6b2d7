package com.WeltaRen;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaPlayer;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.VideoView;

import com.LanveZo.R;
import com.Player.Core.StandInServer;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

/** Recorded videos, photos, the players and the device's MP3 files, from the login screen on. */
public class MediaTest extends AppTest {
	@Before
	public void mountCard() {
		// The screens check the card state first, so it is mounted by default. Tests that need
		// another state set it themselves.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
	}

	@After
	public void removeMedia() {
		// The viewer's drawable is static, so it is cleared to keep a picture from carrying over
		// into the next test.
		ImageViewerActivity.setDrawable(null);
		// The folders are removed only when their paths have been set, since an empty path would
		// not name a folder.
		for (String d : new String[] { Config.UserImageDir, Config.UserVideoDir })
			if (d.length() > 0)
				delete(new File(d));
		// Each File.delete removes only an empty folder, so the parents are tried from the deepest
		// to the shallowest.
		for (String d : new String[] { "/sdcard/NewMEye/Snap", "/sdcard/NewMEye/Video", "/sdcard/NewMEye", "/sdcard" })
			new File(d).delete();
	}

	/** Logs in at the stand-in server as a user would; gives the menu. */
	static Activity menu() throws Exception {
		return login(SERVER, USER, PASSWORD);
	}

	/** Taps the row of the list showing text; gives the row. */
	static View tap(AdapterView<?> lv, String text) {
		// Each row is built fresh from the adapter with no recycled view. The first row whose
		// texts include the wanted text is clicked, and the test fails if no row matches.
		for (int i = 0; i < lv.getAdapter().getCount(); i++) {
			View v = lv.getAdapter().getView(i, null, lv);
			if (texts(v).contains(text)) {
				lv.performItemClick(v, i, i);
				return v;
			}
		}
		throw new AssertionError("no row " + text);
	}

	/** The texts of every row. */
	static List<String> rows(AdapterView<?> lv) {
		List<String> out = new ArrayList<String>();
		// Joins the texts of all rows into one list, row after row, so a video row adds its file
		// name and then its folder.
		for (int i = 0; i < lv.getAdapter().getCount(); i++)
			out.addAll(texts(lv.getAdapter().getView(i, null, lv)));
		return out;
	}

	static File file(String path) throws Exception {
		File f = new File(path);
		// Parent folders are created first, since a nested recording path may not exist yet.
		f.getParentFile().mkdirs();
		FileOutputStream o = new FileOutputStream(f);
		if (path.endsWith(".jpeg"))
			Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, o);
		else
			o.write(1);
		o.close();
		return f;
	}

	static File[] files(String dir, String... names) throws Exception {
		File[] f = new File[names.length];
		for (int i = 0; i < f.length; i++)
			f[i] = file(dir + names[i]);
		return f;
	}

	static <T extends View> T view(final Activity a, final int id) throws Exception {
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				View v = a.findViewById(id);
				// Waits until the view exists and, for a list or grid, until it has an adapter,
				// because these screens fill their lists after they start.
				return v != null && (!(v instanceof AdapterView) || ((AdapterView<?>) v).getAdapter() != null);
			}
		});
		return a.findViewById(id);
	}

	/** Opens a menu row and waits for its list. */
	static Activity open(Activity menu, int row, int listId) throws Exception {
		// The menu row is found by its label text instead of its position.
		tap((ListView) menu.findViewById(R.id.lv), str(row));
		Activity a = next(menu);
		view(a, listId);
		return a;
	}

	static void back(Activity a) {
		// Sends both the press and the release, so back is handled whether the screen reacts to
		// the key going down or up.
		a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
	}

	static void ok() {
		((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Clicks the confirm button of the latest dialog, then runs the work it posted to the main
		// thread.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void videoListShowsRecordingsOfNestedFolders() throws Exception {
		Activity menu = menu();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		tap((ListView) menu.findViewById(R.id.lv), str(R.string.main_category_video));
		// With the card removed, the video row only shows a toast.
		assertEquals(str(R.string.sdcard_unavaible), toast());
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Activity list = open(menu, R.string.main_category_video, R.id.list);
		// An empty video folder opens the list with a toast and no rows.
		assertEquals(str(R.string.none_files), toast());
		assertEquals(0, ((ListView) list.findViewById(R.id.list)).getCount());

		String v = Config.UserVideoDir;
		file(v + "cam1/rec1.MP4");
		file(v + "hall/door/rec2.mp4");
		file(v + "cam1/snap.jpeg");
		// The .jpeg file and MP4.txt are not recordings, so neither of them is listed.
		file(v + "cam1/MP4.txt");
		back(list);
		// The list is left and opened again from the menu, so it reads the new files.
		list = open(next(list), R.string.main_category_video, R.id.list);
		// Upper-case and lower-case .mp4 both count. A nested recording is shown with its
		// innermost folder, door.
		assertEquals(Arrays.asList("rec1.MP4", "cam1", "rec2.mp4", "door"), rows((ListView) list.findViewById(R.id.list)));
	}

	@Test
	public void searchKeepsItsRulesAndBackLeavesItFirst() throws Exception {
		Activity menu = menu();
		file(Config.UserVideoDir + "cam1/rec1.MP4");
		file(Config.UserVideoDir + "cam2/rec2.MP4");
		Activity a = open(menu, R.string.main_category_video, R.id.list);
		EditText input = a.findViewById(R.id.search_input);
		input.requestFocus();
		shadowOf(a).setCurrentFocus(input);
		ShadowToast.reset();
		// An empty search only shows a toast.
		a.findViewById(R.id.btnSearch).performClick();
		assertEquals(str(R.string.input_not_empty), toast());
		input.setText("cam3");
		a.findViewById(R.id.btnSearch).performClick();
		assertEquals(str(R.string.not_found_record), toast());
		ListView lv = a.findViewById(R.id.list);
		// A search with no match keeps the full list.
		assertEquals(2, lv.getCount());
		input.setText("CAM2");
		a.findViewById(R.id.btnSearch).performClick();
		// CAM2 finds the folder cam2, so the search ignores case.
		assertEquals(Arrays.asList("rec2.MP4", "cam2"), rows(lv));

		back(a);
		// The first back leaves the search: the screen stays, the full list returns and the input
		// is cleared.
		assertFalse(a.isFinishing());
		assertEquals(2, lv.getCount());
		assertEquals("", input.getText().toString());
		back(a);
		// The second back leaves the screen for the main menu.
		assertTrue(a.isFinishing());
		assertEquals(AcMainCategory.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void editModeDeletesTheSelectedRecordings() throws Exception {
		Activity menu = menu();
		File[] f = files(Config.UserVideoDir + "a/", "r1.MP4", "r2.MP4", "r3.MP4");
		Activity a = open(menu, R.string.main_category_video, R.id.list);
		ListView lv = a.findViewById(R.id.list);
		a.findViewById(R.id.btnEdit).performClick();
		assertEquals(View.VISIBLE, a.findViewById(R.id.btnDeleteSome).getVisibility());
		for (int i : new int[] { 0, 2 })
			lv.getAdapter().getView(i, null, lv).findViewById(R.id.cbxDelete).performClick();
		lv.performItemClick(null, 1, 1);
		// In edit mode, clicking a row does not open the player.
		assertNull(shadowOf(a).getNextStartedActivity());
		a.findViewById(R.id.btnDeleteSome).performClick();
		assertEquals(str(R.string.delete_success), toast());
		assertFalse(f[0].exists() || f[2].exists());
		assertTrue(f[1].exists());
		// Only r2.MP4 is left, listed with its folder a.
		assertEquals(Arrays.asList("r2.MP4", "a"), rows(lv));
		a.findViewById(R.id.btnCancel).performClick();
		// Cancel leaves edit mode and hides the check boxes again.
		assertEquals(View.GONE, lv.getAdapter().getView(0, null, lv).findViewById(R.id.cbxDelete).getVisibility());
	}

	@Test
	public void aRecordingPlaysWithPauseAndTimes() throws Exception {
		Activity menu = menu();
		String path = file(Config.UserVideoDir + "cam1/rec1.MP4").getPath();
		Activity list = open(menu, R.string.main_category_video, R.id.list);
		tap((ListView) list.findViewById(R.id.list), "rec1.MP4");
		Activity play = next(list);
		// The player gets the file path in the fileName extra and plays it at once.
		assertEquals(path, play.getIntent().getStringExtra("fileName"));
		VideoView vv = play.findViewById(R.id.vvRecord);
		assertEquals(path, shadowOf(vv).getVideoPath());
		assertTrue(vv.isPlaying());

		// The shadow player is told the file lasts 65000 ms. The prepared listener is then called
		// by hand with a player for that file.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), new ShadowMediaPlayer.MediaInfo(65000, 0));
		MediaPlayer mp = new MediaPlayer();
		mp.setDataSource(path);
		mp.prepare();
		shadowOf(vv).getOnPreparedListener().onPrepared(mp);
		vv.seekTo(3000);
		// A second of clock time lets the screen refresh its time labels.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		// 65000 ms shows as 01:05, and the seek to 3000 ms shows as 00:03.
		assertEquals("01:05", ((TextView) play.findViewById(R.id.duration)).getText().toString());
		assertEquals("00:03", ((TextView) play.findViewById(R.id.current)).getText().toString());
		play.findViewById(R.id.pause).performClick();
		assertFalse(vv.isPlaying());
		play.findViewById(R.id.pause).performClick();
		assertTrue(vv.isPlaying());
	}

	@Test
	public void photosEditSelectsAndDeletes() throws Exception {
		Activity menu = menu();
		File[] f = files(Config.UserImageDir + "cam1/", "p1.jpeg", "p2.jpeg");
		Activity a = open(menu, R.string.main_category_photos, R.id.gridview);
		final AdapterView<?> grid = a.findViewById(R.id.gridview);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// Waits until both photos are listed and the second one's thumbnail has loaded.
				return grid.getCount() == 2 && AcPhotosList.data.get(1).bmp != null;
			}
		});
		// The 64-pixel-wide picture is shown as a 50-pixel-wide thumbnail.
		assertEquals(50, AcPhotosList.data.get(0).bmp.getWidth());
		a.findViewById(R.id.btnEdit).performClick();
		assertEquals(View.VISIBLE, grid.getAdapter().getView(0, null, grid).findViewById(R.id.gp_ck).getVisibility());
		// A second Edit click with nothing selected shows the tips_select toast and deletes
		// nothing.
		a.findViewById(R.id.btnEdit).performClick();
		assertEquals(str(R.string.tips_select), toast());
		assertTrue(f[0].exists() && f[1].exists());

		a.findViewById(R.id.btnEdit).performClick();
		// Edit mode is entered again and the second photo is selected. The next Edit click deletes
		// it.
		grid.getAdapter().getView(1, null, grid).findViewById(R.id.gp_ck).performClick();
		ShadowToast.reset();
		a.findViewById(R.id.btnEdit).performClick();
		assertEquals(str(R.string.delete_success), toast());
		assertFalse(f[1].exists());
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return grid.getCount() == 1;
			}
		});
		// Only the first photo is left in AcPhotosList.data.
		assertEquals(f[0].getPath(), AcPhotosList.data.get(0).fileName);
	}

	/** Drags the picture by (50, 30) and checks that it moved so. */
	static void drag(ImageView img) {
		float[] m0 = new float[9], m = new float[9];
		// The move is measured as the change in the picture matrix's translation, so any starting
		// offset cancels out.
		img.getImageMatrix().getValues(m0);
		long t = SystemClock.uptimeMillis();
		img.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
		// The finger moves from (10, 10) to (60, 40), so the picture should move by (50, 30).
		img.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 60, 40, 0));
		img.getImageMatrix().getValues(m);
		assertEquals(50f, m[Matrix.MTRANS_X] - m0[Matrix.MTRANS_X], 0.1f);
		assertEquals(30f, m[Matrix.MTRANS_Y] - m0[Matrix.MTRANS_Y], 0.1f);
	}

	/** A plain file where the photo folder goes: the failure shows, and Edit (no list) does nothing. */
	@Test
	public void photosWithoutTheirFolderShowTheFailure() throws Exception {
		Activity menu = menu();
		// The trailing separator is cut off, so a plain file takes the photo folder's place.
		file(Config.UserImageDir.substring(0, Config.UserImageDir.length() - 1));
		tap((ListView) menu.findViewById(R.id.lv), str(R.string.main_category_photos));
		Activity a = next(menu);
		// Checks the app's fixed failure message exactly as the screen shows it.
		assertEquals("无法创建访问SD卡内容", toast());
		// Edit with no list changes nothing, and back still reaches the main menu.
		a.findViewById(R.id.btnEdit).performClick();
		back(a);
		assertEquals(AcMainCategory.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
	}

	/** A picture handed to the viewer before it opens shows at once and can be dragged. */
	@Test
	public void photoViewerShowsAHandedPicture() throws Exception {
		Activity menu = menu();
		files(Config.UserImageDir + "c/", "p1.jpeg");
		Activity list = open(menu, R.string.main_category_photos, R.id.gridview);
		BitmapDrawable d = new BitmapDrawable(list.getResources(), Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888));
		// The picture is handed to the viewer before the viewer is opened.
		ImageViewerActivity.setDrawable(d);
		((AdapterView<?>) list.findViewById(R.id.gridview)).performItemClick(null, 0, 0);
		ImageView img = next(list).findViewById(R.id.img);
		// The viewer shows the same drawable instance that was handed to it.
		assertSame(d, img.getDrawable());
		drag(img);
	}

	@Test
	public void photoViewerWrapsDragsAndDeletes() throws Exception {
		Activity menu = menu();
		File[] f = files(Config.UserImageDir + "c/", "p1.jpeg", "p2.jpeg", "p3.jpeg");
		Activity list = open(menu, R.string.main_category_photos, R.id.gridview);
		((AdapterView<?>) list.findViewById(R.id.gridview)).performItemClick(null, 1, 1);
		final Activity a = next(list);
		final TextView n = a.findViewById(R.id.number_photos);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// Opening the second of three photos shows 2/3.
				return n.getText().toString().equals("2/3");
			}
		});
		List<String> seen = new ArrayList<String>();
		for (int id : new int[] { R.id.next_photo, R.id.next_photo, R.id.last_photo }) {
			a.findViewById(id).performClick();
			shadowOf(Looper.getMainLooper()).idle();
			seen.add(n.getText().toString());
		}
		// From 2/3, next goes to 3/3 and then wraps to 1/3, and last wraps back to 3/3.
		assertEquals(Arrays.asList("3/3", "1/3", "3/3"), seen);

		drag((ImageView) a.findViewById(R.id.img));

		a.findViewById(R.id.delete).performClick();
		// Each delete is confirmed in a dialog before the file is removed.
		ok();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(f[2].exists());
		// Deleting the third photo shows the one before it, as 2/2.
		assertEquals("2/2", n.getText().toString());
		a.findViewById(R.id.delete).performClick();
		ok();
		a.findViewById(R.id.delete).performClick();
		ok();
		// Deleting the last remaining photo finishes the viewer.
		assertTrue(a.isFinishing());
		assertFalse(f[0].exists() || f[1].exists());
	}

	@Test
	public void videoDetailPlaysDeletesAndGoesBack() throws Exception {
		Activity menu = menu();
		Intent detail = new Intent(menu, AcVideoDetail.class).putExtra("index", 0);
		start(detail);
		// With no recordings yet, index 0 shows the read-failure toast.
		assertEquals("读取SD卡内容失败", toast());
		file(Config.UserVideoDir + "cam1/rec1.mp4");
		File f2 = file(Config.UserVideoDir + "cam2/rec2.MP4");
		file(Config.UserVideoDir + "cam3/rec3.mp4");
		// With recordings in cam1, cam2 and cam3, index 1 is rec2.MP4.
		Activity a = start(detail.putExtra("index", 1));
		VideoView vv = a.findViewById(R.id.vvRecord);
		assertEquals(f2.getPath(), shadowOf(vv).getVideoPath());
		TextView info = a.findViewById(R.id.tvInfo);
		assertTrue(info.getText().toString().contains(str(R.string.file_name) + ":rec2.MP4"));
		// Deleting the middle one plays the next; deleting the last one goes back to the first.
		a.findViewById(R.id.btnDelete).performClick();
		assertFalse(f2.exists());
		assertTrue(shadowOf(vv).getVideoPath().endsWith("cam3/rec3.mp4"));
		assertTrue(info.getText().toString().contains("rec3.mp4\n"));
		a.findViewById(R.id.btnDelete).performClick();
		assertTrue(shadowOf(vv).getVideoPath().endsWith("cam1/rec1.mp4"));
		a.findViewById(R.id.btnBack).performClick();
		Intent back = shadowOf(a).getNextStartedActivity();
		assertEquals(AcMediaList.class.getName(), back.getComponent().getClassName());
		// Back returns to AcMediaList with isImage false, which is the video list.
		assertFalse(back.getBooleanExtra("isImage", true));
	}

	/** Device Speaker holding the files; gives its MP3 list, opened from the menu. */
	static ListView mp3List(String... names) throws Exception {
		StandInServer.addDevice("mp3dev", "Speaker", 1, null, 0);
		// Parent 0 puts the speaker device at the top of the tree, so it shows as a row of the
		// music screen.
		StandInServer.addCamera(USER, 0, "Speaker", "mp3dev");
		for (String n : names)
			StandInServer.addMp3("mp3dev", n);
		Activity music = start(new Intent(menu(), AcMusic.class));
		tap((ListView) music.findViewById(R.id.lvLive), "Speaker");
		ListView lv = view(next(music), R.id.lv);
		// Runs the posted work that fills the MP3 rows before the list is returned.
		shadowOf(Looper.getMainLooper()).idle();
		return lv;
	}

	@Test
	public void deviceMp3FilesPlayStopAndDelete() throws Exception {
		final ListView lv = mp3List("a.mp3", "b.mp3");
		// Each row shows its index and then its file name.
		assertEquals(Arrays.asList("0", "a.mp3", "1", "b.mp3"), texts(lv));
		lv.getChildAt(0).findViewById(R.id.imgPlay).performClick();
		assertEquals("a.mp3", StandInServer.playingMp3("mp3dev"));
		// Playing is a toggle: a second click on the same row stops playback.
		lv.getChildAt(0).findViewById(R.id.imgPlay).performClick();
		assertNull(StandInServer.playingMp3("mp3dev"));

		// A long press marks row 1. Its play button then asks to delete instead of playing, and ok
		// confirms.
		lv.getOnItemLongClickListener().onItemLongClick(lv, lv.getChildAt(1), 1, 1);
		lv.getChildAt(1).findViewById(R.id.imgPlay).performClick();
		ok();
		// The file is removed on the server, and after idling the list shows only a.mp3.
		assertEquals(Arrays.asList("a.mp3"), StandInServer.mp3Files("mp3dev"));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(Arrays.asList("0", "a.mp3"), texts(lv));
	}

	/** Scrolled to the end of thirty files, each row shows its own file, and a long press marks the pressed one. */
	@Test
	public void aScrolledMp3ListShowsAndMarksItsOwnRows() throws Exception {
		String[] names = new String[30];
		for (int i = 0; i < names.length; i++)
			names[i] = "t" + i + ".mp3";
		ListView lv = mp3List(names);
		while (lv.getLastVisiblePosition() < 29)
			lv.scrollListBy(50);
		shadowOf(Looper.getMainLooper()).idle();
		int first = lv.getFirstVisiblePosition();
		assertTrue(first > 0);
		List<String> shown = new ArrayList<String>();
		for (int i = first; i < first + lv.getChildCount(); i++)
			shown.addAll(Arrays.asList(String.valueOf(i), names[i]));
		// Every visible row must show its own index and name, not the data of a reused row.
		assertEquals(shown, texts(lv));
		View row = lv.getChildAt(29 - first);
		// The long press and the delete go to row 29's own view, so only t29.mp3 goes, leaving 29
		// files.
		lv.getOnItemLongClickListener().onItemLongClick(lv, row, 29, 29);
		row.findViewById(R.id.imgPlay).performClick();
		ok();
		assertEquals(29, StandInServer.mp3Files("mp3dev").size());
		assertFalse(StandInServer.mp3Files("mp3dev").contains("t29.mp3"));
	}
}
