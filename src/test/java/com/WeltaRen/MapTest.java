package com.WeltaRen;

import static com.WeltaRen.LiveTest.*;
import static java.util.Arrays.asList;
import static org.junit.Assert.*;

import android.app.Activity;
import android.graphics.Point;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import com.LanveZo.R;
import com.Player.Core.StandInServer;
import com.baidu.mapapi.GeoPoint;
import com.baidu.mapapi.MapController;
import com.baidu.mapapi.MapView;
import com.baidu.mapapi.OverlayItem;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** Maps from the app's start: the map tab's markers, balloon and fit, the small map of a folder. */
public class MapTest extends AppTest {
	/** Folder Lobby with cameras Door and Hall, folder Garden with camera Gate, all on device CAM1. */
	@Before
	public void tree() {
		// Every camera below sits on device CAM1, which is registered before the folders that
		// refer to it.
		StandInServer.addDevice("CAM1", "cam", 1, null, 0);
		int lobby = StandInServer.addFolder(USER, 0, "Lobby");
		StandInServer.addCamera(USER, lobby, "Door", "CAM1");
		StandInServer.addCamera(USER, lobby, "Hall", "CAM1");
		// Garden is added after Lobby, so its camera Gate comes after Door and Hall in tree order.
		StandInServer.addCamera(USER, StandInServer.addFolder(USER, 0, "Garden"), "Gate", "CAM1");
	}

	@After
	public void close() {
		// The screens opened here come from LiveTest's helpers, so LiveTest's own close is used to
		// clean up after each test.
		new LiveTest().close();
	}

	/** Gives a node coordinates on the server with the app's StreamData.AddLatLon, before the app starts. */
	static void place(String name, int lon, int lat) {
		StreamData.playerclient.InitParam("127.0.0.1", 8300, USER, PASSWORD, "", null);
		StreamData.playerclient.LoginEx();
		// AddLatLon takes the longitude first, while GeoPoint and the markers list the latitude
		// first.
		assertTrue(StreamData.AddLatLon(id(name), lon, lat));
		// Logging out again lets openMain sign in fresh through the screens.
		StreamData.playerclient.Logout();
	}

	/** Door at 28.2 N 112.5 E and Gate at 28.6 N 113 E; logs in and opens the map tab. */
	static AcBigMap openMap() throws Exception {
		place("Door", 112500000, 28200000);
		place("Gate", 113000000, 28600000);
		openMain();
		// The map is a tab of the main screen, reached by clicking its label.
		main.findViewById(R.id.tvMap).performClick();
		return (AcBigMap) shown();
	}

	static MapView map(Activity a) {
		return (MapView) a.findViewById(R.id.mapView);
	}

	/** Each marker as "title latitude longitude". */
	static List<String> markers(Activity a) {
		List<String> out = new ArrayList<String>();
		// Only the first overlay is read. It must be an IntestingLocations holding the markers.
		for (OverlayItem o : ((IntestingLocations) map(a).getOverlays().get(0)).locations)
			out.add(o.getTitle() + " " + o.getPoint().getLatitudeE6() + " " + o.getPoint().getLongitudeE6());
		return out;
	}

	static Point pixel(MapView m, int lat, int lon) {
		return m.getProjection().toPixels(new GeoPoint(lat, lon), null);
	}

	/** Logs in and taps the arrow of a folder row of the live tab; gives the small map it opens. */
	static AcSmallMap smallMap(String row) throws Exception {
		openMain();
		ListView lv = (ListView) shown().findViewById(R.id.lvLive);
		// The row index is found by its text among the live tab's rows. Its view is then built
		// fresh from the adapter to reach the arrow.
		lv.getAdapter().getView(rows(shown(), R.id.lvLive).indexOf(row), null, lv).findViewById(R.id.imgArrow)
				.performClick();
		AcSmallMap small = (AcSmallMap) next(shown());
		// The small map is kept in screens along with the other shown screens.
		screens.add(small);
		return small;
	}

	/** Clicks a button of a map; the AcLive it opens plays Gate. */
	static void playsGate(Activity map, int button) throws Exception {
		map.findViewById(button).performClick();
		AcLive live = live(map);
		playing(live);
		// The first player of the opened live screen must carry Gate's node id as its device
		// number.
		assertEquals(id("Gate"), live.mPlayerCore[0].DeviceNo);
	}

	@Test
	public void mapTabShowsThePlacedCamerasAsMarkers() throws Exception {
		// Door and Gate appear in tree order. Hall has no coordinates, so it has no marker.
		assertEquals(asList("Door 28200000 112500000", "Gate 28600000 113000000"), markers(openMap()));
	}

	/** AcBigMap's worker thread posts the fit 300 ms ahead; the clock moves on until the fit has run. */
	static void fitted(MapView m) throws Exception {
		waitFor(() -> {
			idle(300);
			// The loop moves the clock 300 ms at a time until the centre's latitude leaves
			// 28138335, the value it holds until the fit has run.
			return m.getController().getCenter().getLatitudeE6() != 28138335;
		});
	}

	@Test
	public void theMapFitsItsMarkers() throws Exception {
		MapView m = map(openMap());
		fitted(m);
		// The centre is the middle of the two markers: (28200000 + 28600000) / 2 = 28400000, and
		// (112500000 + 113000000) / 2 = 112750000.
		assertEquals(28400000, m.getController().getCenter().getLatitudeE6());
		assertEquals(112750000, m.getController().getCenter().getLongitudeE6());
		// The fit zooms in past the start zoom of 5 that
		// withoutPlacedCamerasTheMapKeepsItsStartView checks.
		assertTrue(m.getController().getZoom() > 5);
		for (Point p : asList(pixel(m, 28200000, 112500000), pixel(m, 28600000, 113000000)))
			assertTrue(p.x > 0 && p.x < m.getWidth() && p.y > 0 && p.y < m.getHeight());
	}

	@Test
	public void aTappedMarkerShowsItsBalloonWhoseButtonPlaysThatCamera() throws Exception {
		AcBigMap big = openMap();
		fitted(map(big));
		Point p = pixel(map(big), 28600000, 113000000);
		// A touch release five pixels above Gate's point counts as a tap on its marker.
		map(big).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, p.x, p.y - 5, 0));
		View balloon = (View) big.findViewById(R.id.btnGo).getParent();
		assertEquals(View.VISIBLE, balloon.getVisibility());
		// The balloon shows the camera name, then the folder and camera joined by a dash, then the
		// play button label.
		assertEquals(asList("Gate", "Garden-Gate", str(R.string.play)), texts(balloon));
		playsGate(big, R.id.btnGo);
	}

	/** The arrow of a folder row opens its small map; with one camera its play button plays it. */
	@Test
	public void folderArrowOpensItsSmallMapWhosePlayButtonPlaysTheCamera() throws Exception {
		place("Gate", 113000000, 28600000);
		AcSmallMap small = smallMap("Garden(1)");
		// The address line is the place_address label, a colon, and the folder's name.
		assertEquals(str(R.string.place_address) + ":Garden", text(small, R.id.tvAddress));
		assertEquals(asList("Gate 28600000 113000000"), markers(small));
		playsGate(small, R.id.btnPlay);
	}

	/** On the small map a camera without coordinates stands at the placeholder; Play is only for one camera. */
	@Test
	public void unplacedCameraOfAFolderGetsThePlaceholderPosition() throws Exception {
		place("Door", 112500000, 28200000);
		AcSmallMap small = smallMap("Lobby(2)");
		List<String> m = markers(small);
		assertEquals("Door 28200000 112500000", m.get(0));
		String[] hall = m.get(1).split(" ");
		for (int i = 1; i < 3; i++) {
			// For Hall's latitude and then its longitude, this computes the offset from the
			// placeholder position. It must be a whole number of degrees (1000000 units) from 0 to
			// 9.
			int k = Integer.parseInt(hall[i]) - (i == 1 ? 28138335 : 112344883);
			assertTrue(m.get(1), k % 1000000 == 0 && k >= 0 && k <= 9000000);
		}
		// Lobby holds two cameras, so the single-camera Play button is hidden.
		assertEquals(View.GONE, small.findViewById(R.id.btnPlay).getVisibility());
	}

	/** Non-folder nodes with coordinates, DVRs and channels too, in tree order; nothing else. */
	@Test
	public void mapChildrenAreThePlacedDevicesInTreeOrder() throws Exception {
		StandInServer.addDevice("DVR1", "dvr", 2, null, 0);
		StandInServer.addDvr(USER, 0, "Yard", "DVR1", 2);
		// Yard's second channel is a node of its own, named "Yard CH2", and it gets its own
		// coordinates.
		place("Yard CH2", 1, 2);
		place("Yard", 3, 4);
		place("Gate", 5, 6);
		openMain();
		List<String> names = new ArrayList<String>();
		for (PlayNode n : CommonData.GetAllMapChildren())
			names.add(n.getName());
		// Folders and unplaced cameras are left out. Gate comes before the later DVR Yard, and
		// Yard comes before its channel.
		assertEquals(asList("Gate", "Yard", "Yard CH2"), names);
	}

	/** Without placed cameras the tab has no markers and keeps its start zoom. */
	@Test
	public void withoutPlacedCamerasTheMapKeepsItsStartView() throws Exception {
		openMain();
		main.findViewById(R.id.tvMap).performClick();
		// Half a second gives the map time to run any fit it had posted. With no markers, nothing
		// changes.
		idle(500);
		assertTrue(map(shown()).getOverlays().isEmpty());
		assertEquals(5, map(shown()).getController().getZoom());
	}

	/** ZoomToAllVisible centres on the points' box and zooms in as far as all stay inside a border of 1/6. */
	@Test
	public void zoomToAllVisibleFitsEveryPointInsideTheBorder() {
		MapView m = new MapView(RuntimeEnvironment.getApplication(), null);
		// The layout gives the map a size of 600 by 900 without a window, so a border of 1/6 spans
		// x from 100 to 500 and y from 150 to 750.
		m.layout(0, 0, 600, 900);
		MapController c = m.getController();
		MapUtils.ZoomToAllVisible(new ArrayList<OverlayItem>(), m, 3);
		// An empty list leaves the map at zoom 12.
		assertEquals(12, c.getZoom());
		List<OverlayItem> items = new ArrayList<OverlayItem>();
		int[][] pts = { { 30000000, 110000000 }, { 31000000, 112000000 }, { 29500000, 111000000 } };
		for (int[] p : pts)
			items.add(new OverlayItem(new GeoPoint(p[0], p[1]), "", ""));
		MapUtils.ZoomToAllVisible(items, m, 3);
		// The box spans latitudes 29500000 to 31000000 and longitudes 110000000 to 112000000. Its
		// middle is 30250000 and 111000000.
		assertEquals(30250000, c.getCenter().getLatitudeE6());
		assertEquals(111000000, c.getCenter().getLongitudeE6());
		int zoom = c.getZoom();
		// At the chosen zoom every point stays inside the border. One step further in, at least
		// one point leaves it, so the chosen zoom is the largest that fits.
		for (int z : new int[] { zoom, zoom + 1 }) {
			c.setZoom(z);
			boolean in = true;
			for (int[] p : pts) {
				Point q = pixel(m, p[0], p[1]);
				in &= q.x >= 100 && q.x <= 500 && q.y >= 150 && q.y <= 750;
			}
			assertEquals(z == zoom, in);
		}
	}
}
