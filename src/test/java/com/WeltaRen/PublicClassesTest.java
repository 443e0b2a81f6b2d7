package com.WeltaRen;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.EditText;

import com.LanveZo.R;
import com.Player.Core.StandInServer;
import com.Player.Source.TLoginBackParam;
import com.Player.Source.TLoginParam;
import com.utils.ApplicationUtils;
import com.utils.FileChooser;
import com.utils.LoginInfo;

import java.io.File;
import java.util.Arrays;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

/** The public classes that nothing in the app calls, used as their callers or their own methods lay out. */
public class PublicClassesTest extends AppTest {
	@Test
	public void nativeClientLogsInAgainstTheServer() {
		LoginInfo info = new LoginInfo();
		// CreateClient must return a positive handle, and a different one on each call, even for
		// the same host and port.
		int first = info.CreateClient("127.0.0.1", 8300);
		assertTrue(first > 0);
		assertNotEquals(first, info.CreateClient("127.0.0.1", 8300));

		// The two values given to setRights, 1 and 64, are expected back in that order as
		// ucUserPopTable of a successful login.
		StandInServer.setRights(USER, null, 1, 64);
		TLoginBackParam back = new TLoginBackParam();
		assertTrue(info.login("127.0.0.1", 8300, USER, PASSWORD, "", new TLoginParam(), back) > 0);
		assertArrayEquals(new byte[] { 1, 64 }, back.ucUserPopTable);
		// login gives a positive value on success and zero or less on refusal. This refused call
		// reuses the same LoginInfo, which is what the session count below depends on.
		assertTrue(info.login("127.0.0.1", 8300, USER, "wrong", "", new TLoginParam(), new TLoginBackParam()) <= 0);
		// The retry destroyed the client of the earlier login: no session of alice is left.
		assertEquals(0, StandInServer.dropSessions(USER));
	}

	@Test
	public void nodeListFileReadsBackTheSavedList() throws Exception {
		// As saveToXml does with the live list's rows, once AcLiveList has set the data folder.
		AcLiveList live = new AcLiveList();
		live.sNodeName = Arrays.asList("Door", "Yard");
		// Pointing NodelistXmlname at the test's data folder makes writeToXML write there. The
		// reader below joins that folder, a double slash and NodelistXmlname_1 to reach the same
		// file.
		StreamData.NodelistXmlname = DATA.getPath();
		live.writeToXML();
		NodelistXml list = new NodelistXml();
		list.parseXml(list.getXml(StreamData.NodelistXmlname + "//" + StreamData.NodelistXmlname_1));
		// Two rows were written, but sNodeName is a single String after parsing and is expected to
		// hold the last one, Yard.
		assertEquals("Yard", list.sNodeName);
	}

	@Test
	public void olderDeviceAdapterRenamesAndDeletes() throws Exception {
		StandInServer.addCamera(USER, 0, "Door", "C1");
		StandInServer.addCamera(USER, 0, "Yard", "C2");
		Activity menu = login(SERVER, USER, PASSWORD);
		// The adapter is built on the node list that the login filled. Rows 0 and 1 are taken to
		// be Door and Yard, in the order the cameras were added.
		DeviceManagerAdapter dma = new DeviceManagerAdapter(menu, CommonData.GetList(0, 0), false);
		// The row's arrow is clicked before txtName or txtDelete, so that those actions apply to
		// that row.
		dma.getView(0, null, null).findViewById(R.id.imgArrow).performClick();
		dma.txtName.performClick();
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) d.findViewById(R.id.edit_add_dir)).setText("Front door");
		// Toasts are cleared right before the confirm, so the message checked is the one the
		// rename produced.
		ShadowToast.reset();
		d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		assertEquals(str(R.string.modify_success), toast());
		assertNotNull(StandInServer.devIdOf(USER, "Front door"));

		dma.getView(1, null, null).findViewById(R.id.imgArrow).performClick();
		ShadowToast.reset();
		dma.txtDelete.performClick();
		Dialog deleting = ShadowDialog.getLatestDialog();
		// The repeat tap lands while the first delete's dialog is up. The checks below still
		// expect exactly one row left and the success message, so the second tap must not delete a
		// further row.
		dma.txtDelete.performClick(); // tapped again before the delete ends
		assertEquals(str(R.string.delete_success), toast());
		// The progress dialog captured at the first tap has to be dismissed once the delete
		// completes.
		assertFalse(deleting.isShowing());
		assertEquals(1, dma.getCount());
		assertNull(StandInServer.devIdOf(USER, "Yard"));
	}

	@Test
	public void loginAgainUsesTheSavedLogin() throws Exception {
		StandInServer.addCamera(USER, 0, "Door", "C1");
		// The config file goes into the test's data folder with these saved fields. loginAgain,
		// given only the application, is expected to read them back and log in by itself.
		StreamData.ConfigXmlname = new File(DATA, StreamData.ConfigXmlname_1).getPath();
		StreamData.ServerAddress = "127.0.0.1:8300";
		StreamData.UserName = USER;
		StreamData.Password = PASSWORD;
		StreamData.isRemenber = true;
		AcLogin.writeToXML();
		new ApplicationUtils().loginAgain(RuntimeEnvironment.getApplication());
		// The login finishes asynchronously, so the test polls until the client reports logged in
		// and the one camera added above has reached NodeList.
		waitFor(() -> StreamData.playerclient.IsLogin() && CommonData.NodeList.size() == 1);
	}

	@Test
	public void netStateFollowsTheConnections() {
		Context app = RuntimeEnvironment.getApplication();
		// With the shadow ConnectivityManager's default network, netState is true.
		assertTrue(ApplicationUtils.netState(app));
		// Marking only the mobile network disconnected is enough to make netState return false and
		// to set the static netOK to false.
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setNetworkInfo(
				ConnectivityManager.TYPE_MOBILE, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
						ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.DISCONNECTED));
		assertFalse(ApplicationUtils.netState(app));
		assertFalse(ApplicationUtils.netOK);
		// netOK is static, so it is restored to true for the tests that run after this one.
		ApplicationUtils.netOK = true;
	}

	@Test
	public void fileChooserGivesTheFullPath() {
		// A relative name comes back resolved against the working directory; an absolute path
		// comes back unchanged.
		assertEquals(new File("NewMEye").getAbsolutePath(), new FileChooser().getData("NewMEye"));
		assertEquals("/sdcard/NewMEye", new FileChooser().getData("/sdcard/NewMEye"));
	}
}
