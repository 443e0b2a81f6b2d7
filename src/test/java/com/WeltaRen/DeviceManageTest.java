/*
 * Tests of the device manage screen, driven through the UI against the StandInServer. Each test
 * logs in on SERVER, opens the menu's third row and then works the add, rename, delete and
 * parameter dialogs, the QR scanner, the LAN search screen and the push updates. Results are
 * checked through the rows shown, the toasts and the server's records. The controller dmc is kept
 * for the whole test: lan pauses it while the search screen is in front, tests resume it before
 * reading the list again, and leave pauses it at the end.
 */
package com.WeltaRen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.LanveZo.R;
import com.Player.Core.PlayerClient;
import com.Player.Core.StandInServer;
import com.Player.Source.TLoginParam;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.adapter.LocalSearchAdapter;
import com.zijunlin.Zxing.Demo.AcCode;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.ShadowToast;

/** Device management: from the login screen to the menu row "device manage" and on. */
public class DeviceManageTest extends AppTest {
	/**
	 * Set by manage; it stays null in tests that never open the screen, which leave checks.
	 */
	ActivityController<AcDeviceManage> dmc;

	@After
	public void leave() {
		if (dmc != null)
			dmc.pause(); // ends its 60 s refresh thread
		// A static flag, so it is cleared here for the next test, as setUpApp does for the other
		// statics.
		PushService.isrun = false;
	}

	/** Logs in at the stand-in server through the login screen and opens the menu row "device manage". */
	AcDeviceManage manage() throws Exception {
		Activity menu = login(SERVER, USER, PASSWORD);
		((ListView) menu.findViewById(R.id.lv)).performItemClick(null, 2, 2);
		// The menu asked for the next activity through an intent; building from that same intent
		// keeps its extras.
		dmc = Robolectric.buildActivity(AcDeviceManage.class, shadowOf(menu).getNextStartedActivity()).setup();
		return dmc.get();
	}

	/**
	 * Fails the test if the activity asked for is not of the expected class.
	 */
	static <T extends Activity> T open(Activity from, Class<T> cls) {
		Intent i = shadowOf(from).getNextStartedActivity();
		assertEquals(cls.getName(), i.getComponent().getClassName());
		return Robolectric.buildActivity(cls, i).setup().get();
	}

	/**
	 * A new row view is built each call, with no view to reuse, so it always shows the adapter's
	 * current data. Clicks on it reach the listeners the adapter sets, though the view is not
	 * attached to the list.
	 */
	static View row(ListView lv, int i) {
		return lv.getAdapter().getView(i, null, lv);
	}

	/**
	 * Each row yields its first visible text. A missing adapter gives an empty list, and a row
	 * with no visible text makes get(0) throw.
	 */
	static List<String> rows(ListView lv) {
		List<String> out = new ArrayList<String>();
		ListAdapter a = lv.getAdapter();
		for (int i = 0; a != null && i < a.getCount(); i++)
			out.add(texts(row(lv, i)).get(0));
		return out;
	}

	/** Clicks the button and checks the toast that follows. */
	static void says(int message, View button) throws Exception {
		// Clearing the last toast makes toast() wait for a new one, not return the text of an
		// earlier click.
		ShadowToast.reset();
		button.performClick();
		assertEquals(str(message), toast());
	}

	/**
	 * Values are paired with fields by position; fewer values leave the rest untouched.
	 */
	static void fill(EditText[] fields, String... values) {
		for (int i = 0; i < values.length; i++)
			fields[i].setText(values[i]);
	}

	static AlertDialog dialog() {
		return (AlertDialog) ShadowAlertDialog.getLatestDialog();
	}

	static View ok(AlertDialog d) {
		return d.getButton(AlertDialog.BUTTON_POSITIVE);
	}

	@Test
	public void browseTree() throws Exception {
		// addFolder returns the new folder's id, which is used as the parent below; 0 as the
		// parent means the top level.
		int home = StandInServer.addFolder(USER, 0, "Home");
		StandInServer.addCamera(USER, home, "Door", "C1");
		StandInServer.addDvr(USER, 0, "Shop", "D1", 2);
		AcDeviceManage dm = manage();
		// A folder shows its child count in brackets: Home holds one camera, so it reads
		// "Home(1)". The DVR has no count.
		assertEquals(Arrays.asList("Home(1)", "Shop"), rows(dm.listView));
		assertEquals(str(R.string.main_category_device_manage), dm.txtTitle.getText().toString());
		dm.listView.performItemClick(null, 0, 0);
		assertEquals(Arrays.asList("Door"), rows(dm.listView));
		assertEquals("Home", dm.txtTitle.getText().toString());
		dm.back.performClick();
		dm.listView.performItemClick(null, 1, 1);
		// A DVR opens into one row per channel, named with " CH" and the channel number, so a
		// 2-channel DVR gives "Shop CH1" and "Shop CH2". Adding is hidden at this level.
		assertEquals(Arrays.asList("Shop CH1", "Shop CH2"), rows(dm.listView));
		assertEquals(View.INVISIBLE, dm.addBtn.getVisibility());
		row(dm.listView, 0).findViewById(R.id.imgArrow).performClick(); // a channel's menu, then a folder's
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().dismiss();
		dm.back.performClick();
		assertEquals(Arrays.asList("Home(1)", "Shop"), rows(dm.listView));
		row(dm.listView, 0).findViewById(R.id.imgArrow).performClick();
		// On a folder row the menu's entry reads delete, while on a DVR channel it reads
		// modify_stream, as a later test checks.
		assertEquals(str(R.string.delete), dm.dma.txtDelete.getText().toString());
		dm.back.performClick();
		// Back at the top level leaves the screen: the menu is asked for, and this activity
		// finishes.
		open(dm, AcMainCategory.class);
		assertTrue(dm.isFinishing());
	}

	@Test
	public void addFolderCamerasAndDvrs() throws Exception {
		AcDeviceManage dm = manage();
		dm.addBtn.performClick();
		dm.txtAddDir.performClick();
		// Confirming with an empty name gives add_failed and adds nothing; the second try with a
		// name succeeds.
		says(R.string.add_failed, ok(dialog()));
		dm.txtAddDir.performClick();
		((EditText) dialog().findViewById(R.id.edit_add_dir)).setText("Garage");
		says(R.string.add_success, ok(dialog()));

		dm.txtAddCamera.performClick();
		// The add dialog is shown after work off the click, so the test polls until it is showing.
		waitFor(() -> dm.addDialog.isShowing());
		assertEquals(5, dm.spVendor.getAdapter().getCount());
		assertEquals("Vendor 1", dm.spVendor.getAdapter().getItem(0));
		fill(new EditText[] { dm.deviceInput, dm.idInput, dm.userInput }, "Door", "CAM1", "admin");
		// P2P mode, the default, needs a name, an id and a user.
		says(R.string.add_success, dm.addDialog.view.findViewById(R.id.btn_add));

		dm.txtAddCamera.performClick();
		waitFor(() -> dm.addDialog.isShowing());
		// Address mode asks for an address and a port instead of the id.
		dm.linkMode.check(R.id.mode_address);
		fill(new EditText[] { dm.deviceInput, dm.addressInput, dm.portInput, dm.userInput },
				"Gate", "192.168.1.30", "34567", "admin");
		says(R.string.add_success, dm.addDialog.view.findViewById(R.id.btn_add));

		dm.txtAddDevice.performClick();
		waitFor(() -> dm.addDialog_dev.isShowing());
		dm.linkMode_dev.check(R.id.mode_address);
		fill(new EditText[] { dm.deviceInput_dev, dm.addressInput_dev, dm.portInput_dev, dm.userInput_dev },
				"Shop", "192.168.1.40", "34567", "admin");
		// With num2 picked, this DVR opens into 4 channel rows, checked below; num3 gives 8.
		dm.addDialog_dev.view.findViewById(R.id.num2).performClick();
		says(R.string.add_success, dm.addDialog_dev.view.findViewById(R.id.btn_add));

		dm.txtAddDevice.performClick();
		waitFor(() -> dm.addDialog_dev.isShowing());
		dm.linkMode_dev.check(R.id.mode_p2p);
		fill(new EditText[] { dm.deviceInput_dev, dm.idInput_dev, dm.userInput_dev }, "Store", "DVR9", "admin");
		dm.addDialog_dev.view.findViewById(R.id.num3).performClick();
		says(R.string.add_success, dm.addDialog_dev.view.findViewById(R.id.btn_add));

		// Folders come first, then the devices in the order they were added.
		assertEquals(Arrays.asList("Garage(0)", "Door", "Gate", "Shop", "Store"), rows(dm.listView));
		dm.listView.performItemClick(null, 3, 3);
		assertEquals(4, rows(dm.listView).size());
		dm.back.performClick();
		dm.listView.performItemClick(null, 4, 4);
		assertEquals(Arrays.asList("Store CH1", "Store CH2", "Store CH3", "Store CH4", "Store CH5", "Store CH6",
				"Store CH7", "Store CH8"), rows(dm.listView));
	}

	@Test
	public void addDialogChecks() throws Exception {
		AcDeviceManage dm = manage();
		dm.txtAddCamera.performClick();
		waitFor(() -> dm.addDialog.isShowing());
		View add = dm.addDialog.view.findViewById(R.id.btn_add);
		// Checks run in order and stop at the first one that fails: name, then id, then user name,
		// then channel. Both 0 and an empty channel give over_maxchannel here.
		says(R.string.input_not_empty, add);
		dm.deviceInput.setText("Door");
		says(R.string.input_not_empty, add);
		dm.idInput.setText("CAM1");
		says(R.string.enter_user_name, add);
		dm.channelInput.setText("0");
		says(R.string.over_maxchannel, add);
		dm.channelInput.setText("");
		says(R.string.over_maxchannel, add);
		dm.linkMode.check(R.id.mode_address);
		dm.channelInput.setText("1");
		dm.addressInput.setText("192.168.1.30");
		// In address mode with the address set but the port left empty, the add is refused: the
		// dialog stays open and nothing reaches the server.
		says(R.string.input_not_empty, add);
		assertTrue(dm.addDialog.isShowing());
		assertNull(StandInServer.devIdOf(USER, "Door"));
		// the device dialog, still on P2P, adds by id after the camera dialog went to address
		dm.addDialog.view.findViewById(R.id.btn_cancel).performClick();
		dm.txtAddDevice.performClick();
		waitFor(() -> dm.addDialog_dev.isShowing());
		fill(new EditText[] { dm.deviceInput_dev, dm.idInput_dev, dm.userInput_dev }, "Store", "DVR9", "admin");
		says(R.string.add_success, dm.addDialog_dev.view.findViewById(R.id.btn_add));
	}

	/** NV21 preview frame of the stand-in camera's size (640 x 480) showing text as a QR code, or blank. */
	static byte[] frame(String text) throws Exception {
		// NV21 holds a full luma plane plus half as many interleaved chroma bytes: 640 * 480 * 3 /
		// 2 = 460800. Filling with 255 gives a white picture.
		byte[] f = new byte[640 * 480 * 3 / 2];
		Arrays.fill(f, (byte) 255);
		if (text != null) {
			// The encoder's 300 x 300 matrix includes its quiet margin.
			BitMatrix m = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 300, 300);
			for (int y = 0; y < 300; y++)
				for (int x = 0; x < 300; x++)
					f[(90 + y) * 640 + 170 + x] = (byte) (m.get(x, y) ? 0 : 255);
		}
		return f;
	}

	@Test
	public void qrCodeFillsTheId() throws Exception {
		AcDeviceManage dm = manage();
		dm.txtAddCamera.performClick();
		waitFor(() -> dm.addDialog.isShowing());
		dm.addDialog.view.findViewById(R.id.erweima).performClick();
		// The scan button starts AcCode for a result, which is read back below.
		IntentForResult req = shadowOf(dm).getNextStartedActivityForResult();
		AcCode code = Robolectric.buildActivity(AcCode.class, req.intent).setup().get();
		ShadowSurfaceView.FakeSurfaceHolder h = shadowOf((SurfaceView) code.findViewById(R.id.preview_view))
				.getFakeSurfaceHolder();
		// The fake holder never creates a surface itself, so its callbacks are called by hand to
		// let AcCode open its camera. They are called on a copy, so a callback that changes the
		// list does not break the loop.
		for (SurfaceHolder.Callback cb : new ArrayList<SurfaceHolder.Callback>(h.getCallbacks()))
			cb.surfaceCreated(h);
		// The camera is held in a private field, so it is read by reflection to feed it a frame.
		Field f = AcCode.class.getDeclaredField("camera");
		f.setAccessible(true);
		shadowOf((Camera) f.get(code)).invokePreviewCallback(frame("UM-4711"));
		waitFor(() -> code.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(code).getResultCode());
		// The result is handed back by hand, since Robolectric does not deliver it between built
		// activities. One scan fills the id in both the camera and the device dialog.
		shadowOf(dm).receiveResult(req.intent, Activity.RESULT_OK, shadowOf(code).getResultIntent());
		assertEquals("UM-4711", dm.idInput.getText().toString());
		assertEquals("UM-4711", dm.idInput_dev.getText().toString());
	}

	@Test
	public void qrDecodeReadsACodeAndNothingFromABlankFrame() throws Exception {
		assertEquals("UM-4711", AcCode.Decode(frame("UM-4711"), 640, 480));
		// A frame with no code decodes to null rather than throwing.
		assertNull(AcCode.Decode(frame(null), 640, 480));
	}

	@Test
	public void searchFiltersTheList() throws Exception {
		int home = StandInServer.addFolder(USER, 0, "Home");
		StandInServer.addCamera(USER, home, "Door", "C1");
		StandInServer.addCamera(USER, 0, "Garden", "C2");
		AcDeviceManage dm = manage();
		View search = dm.findViewById(R.id.btnLiveSearch);
		// Searching with an empty keyword only toasts, and a row click still opens a folder.
		says(R.string.intput_keyword, search);
		dm.listView.performItemClick(null, 0, 0); // no search on: a folder still opens
		assertEquals(Arrays.asList("Door"), rows(dm.listView));
		dm.back.performClick();
		((EditText) dm.findViewById(R.id.search_input)).setText("OO");
		search.performClick();
		// "OO" finds "Door" and not "Garden": matching ignores case and looks inside folders,
		// since Door sits under Home.
		assertEquals(Arrays.asList("Door"), rows(dm.listView));
	}

	@Test
	public void rowMenuRenamesDeletesAndEditsParameters() throws Exception {
		StandInServer.addCamera(USER, 0, "Door", "C1");
		StandInServer.addCamera(USER, 0, "Yard", "C2");
		StandInServer.addDvr(USER, 0, "Shop", "D1", 2);
		AcDeviceManage dm = manage();
		row(dm.listView, 0).findViewById(R.id.imgArrow).performClick();
		dm.dma.txtName.performClick();
		EditText name = (EditText) dialog().findViewById(R.id.edit_add_dir);
		assertEquals("Door", name.getText().toString());
		name.setText("Front door");
		says(R.string.modify_success, ok(dialog()));
		assertEquals(Arrays.asList("Front door", "Yard", "Shop"), rows(dm.listView));

		row(dm.listView, 1).findViewById(R.id.imgArrow).performClick();
		dm.dma.txtDelete.performClick();
		Dialog deleting = ShadowDialog.getLatestDialog();
		// The row menu stays open during the delete, and a second tap still ends in one
		// delete_success toast. The progress dialog is closed by then, and only Yard is gone.
		says(R.string.delete_success, dm.dma.txtDelete); // tapped again before the delete ends
		assertFalse(deleting.isShowing());
		assertEquals(Arrays.asList("Front door", "Shop"), rows(dm.listView));

		row(dm.listView, 0).findViewById(R.id.imgArrow).performClick();
		dm.dma.txtParameters.performClick();
		AcModifyDevice md = open(dm, AcModifyDevice.class);
		// The parameters load off the main thread, so the test waits until the id field is filled.
		waitFor(() -> md.umidInput.length() > 0);
		assertEquals(Arrays.asList("Front door", "C1", "1", "admin"), Arrays.asList(md.deviceInput.getText().toString(),
				md.umidInput.getText().toString(), md.channelInput.getText().toString(),
				md.userInput.getText().toString()));
		// Main stream is the default; choosing sub below is saved and shown again when the screen
		// is reopened.
		assertTrue(md.rbMain.isChecked());
		md.umidInput.setText("C9");
		md.userInput.setText("root");
		md.rbSub.setChecked(true);
		says(R.string.modify_success, md.findViewById(R.id.btn_sure));
		assertTrue(md.isFinishing());
		row(dm.listView, 0).findViewById(R.id.imgArrow).performClick();
		dm.dma.txtParameters.performClick();
		AcModifyDevice again = open(dm, AcModifyDevice.class);
		waitFor(() -> again.umidInput.length() > 0);
		assertEquals("C9 root", again.umidInput.getText() + " " + again.userInput.getText());
		assertTrue(again.rbSub.isChecked());

		// Row 1 is the DVR "Shop"; its channel's menu opens the same parameter screen as a stream
		// change, with name and id locked.
		dm.listView.performItemClick(null, 1, 1);
		row(dm.listView, 0).findViewById(R.id.imgArrow).performClick();
		assertEquals(str(R.string.modify_stream), dm.dma.txtDelete.getText().toString());
		dm.dma.txtDelete.performClick();
		AcModifyDevice stream = open(dm, AcModifyDevice.class);
		waitFor(() -> !stream.umidInput.isEnabled());
		assertFalse(stream.deviceInput.isEnabled());
		stream.rbSub.setChecked(true);
		says(R.string.modify_success, stream.findViewById(R.id.btn_sure));
		// Changing a channel's stream leaves the DVR's two channel rows in place.
		assertEquals(2, rows(dm.listView).size());
	}

	@Test
	public void parameterChecks() throws Exception {
		StandInServer.addCamera(USER, 0, "Door", "C1");
		AcDeviceManage dm = manage();
		row(dm.listView, 0).findViewById(R.id.imgArrow).performClick();
		dm.dma.txtParameters.performClick();
		AcModifyDevice md = open(dm, AcModifyDevice.class);
		waitFor(() -> md.umidInput.length() > 0);
		View save = md.findViewById(R.id.btn_sure);
		md.channelInput.setText("0");
		// This screen gives channel_is_not_0 for 0, unlike the add dialog, and over_maxchannel for
		// an empty channel.
		says(R.string.channel_is_not_0, save);
		md.channelInput.setText("");
		says(R.string.over_maxchannel, save);
		md.channelInput.setText("1");
		md.deviceInput.setText("");
		save.performClick();
		// An empty name is flagged on the field itself, not by toast, and the screen stays open.
		assertEquals(str(R.string.input_not_empty), md.deviceInput.getError().toString());
		assertFalse(md.isFinishing());

		dm.txtAddCamera.performClick(); // a camera by address has a port
		waitFor(() -> dm.addDialog.isShowing());
		dm.linkMode.check(R.id.mode_address);
		fill(new EditText[] { dm.deviceInput, dm.addressInput, dm.portInput, dm.userInput },
				"Gate", "192.168.1.30", "34567", "admin");
		says(R.string.add_success, dm.addDialog.view.findViewById(R.id.btn_add));
		row(dm.listView, 1).findViewById(R.id.imgArrow).performClick();
		dm.dma.txtParameters.performClick();
		AcModifyDevice gate = open(dm, AcModifyDevice.class);
		// Only a camera added by address has a port filled, so the wait is on the port field.
		waitFor(() -> gate.portInput.length() > 0);
		gate.portInput.setText("");
		says(R.string.input_not_empty, gate.findViewById(R.id.btn_sure));

		row(dm.listView, 0).findViewById(R.id.imgArrow).performClick();
		dm.dma.txtParameters.performClick();
		StandInServer.dropSessions(USER); // the details can't be fetched
		AcModifyDevice failed = open(dm, AcModifyDevice.class);
		// With the sessions dropped the fetch fails; the test waits for the loading dialog to
		// close before saving.
		waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
		says(R.string.networkerro, failed.findViewById(R.id.btn_sure));
	}

	AcSearchDevice lan(AcDeviceManage dm) throws Exception {
		dm.searchBtn.performClick();
		// The manage screen is paused while the search screen is in front; tests resume dmc before
		// reading its list again.
		dmc.pause();
		AcSearchDevice s = open(dm, AcSearchDevice.class);
		// sAdapter is set once the LAN search ends, so its non-null value marks the results as
		// ready.
		waitFor(() -> s.sAdapter != null);
		return s;
	}

	/** The search screen's edit button, then the first row, then an entry of the choice dialog. */
	static void edit(AcSearchDevice s, int entry) {
		s.edit.performClick();
		s.listView.performItemClick(null, 0, 0);
		s.chooseEdit.view.findViewById(entry).performClick();
	}

	@Test
	public void lanSearchListsAndEditsDevices() throws Exception {
		// A device with no address is not listed: only LAN1 appears.
		StandInServer.addDevice("LAN1", "Cam A", 1, "192.168.1.20", 34567);
		StandInServer.addDevice("FAR", "Far", 1, null, 0);
		AcSearchDevice s = lan(manage());
		// A row shows the name, the address, the id and the channel count, in that order.
		assertEquals(Arrays.asList("Cam A", "192.168.1.20", "LAN1", "1"), texts(row(s.listView, 0)));
		assertEquals(1, s.listView.getAdapter().getCount());
		edit(s, R.id.modify_name);
		s.nameEdit.setText("Hall");
		says(R.string.modify_success, s.nameDialog.view.findViewById(R.id.modify_name_submmit));
		assertEquals("Hall", texts(row(s.listView, 0)).get(0));
		edit(s, R.id.modify_ip_getway);
		s.checkox.setChecked(true);
		says(R.string.modify_success, s.ipDialog.view.findViewById(R.id.modify_ip_submmit));

		LocalSearchAdapter a = s.sAdapter;
		row(s.listView, 0).findViewById(R.id.imgArrow).performClick();
		a.txtModifyPass.performClick();
		a.newpassInput.setText("pw2");
		a.confirmpassInput.setText("pw2");
		says(R.string.modify_success, a.modifyPassDialog.view.findViewById(R.id.submmit));
		// After a password is set, the device record marks it with bIfSetPwd 1.
		assertEquals(1, a.list.get(0).bIfSetPwd);
		row(s.listView, 0).findViewById(R.id.imgArrow).performClick();
		a.txtModifyIp.performClick();
		assertTrue(a.checkox.isChecked());
		a.checkox.setChecked(false);
		a.ipEdit.setText("192.168.1.50");
		says(R.string.modify_success, a.ipDialog.view.findViewById(R.id.modify_ip_submmit));
		assertEquals("192.168.1.50", a.list.get(0).sIpaddr_1);

		s.searchAgain.performClick();
		// A new search makes a new adapter, and the edits are read back from the StandInServer.
		waitFor(() -> s.sAdapter != a);
		assertEquals(Arrays.asList("Hall", "192.168.1.50", "LAN1", "1"), texts(row(s.listView, 0)));
	}

	@Test
	public void lanEditChecksAndFailures() throws Exception {
		StandInServer.addDevice("LAN1", "Cam A", 1, "192.168.1.20", 34567);
		AcSearchDevice s = lan(manage());
		edit(s, R.id.modify_pass);
		fill(new EditText[] { s.oldPassEdit, s.newPassEdit, s.confirmEdit }, "bad", "a", "b");
		View submit = s.passDialog.view.findViewById(R.id.modify_pass_submmit);
		says(R.string.different_password, submit);
		s.confirmEdit.setText("a");
		// Matching new passwords pass the form check; the old password is wrong, so the device
		// refuses with modify_connect_fail.
		says(R.string.modify_connect_fail, submit);
		edit(s, R.id.modify_name);
		s.nameEdit.setText("");
		says(R.string.input_not_empty, s.nameDialog.view.findViewById(R.id.modify_name_submmit));
		edit(s, R.id.modify_ip_getway);
		s.ipEdit.setText("");
		says(R.string.input_not_empty, s.ipDialog.view.findViewById(R.id.modify_ip_submmit));

		// Offline, each edit fails with modify_connect_fail and leaves the row's values as they
		// were.
		StandInServer.setDeviceOnline("LAN1", false);
		edit(s, R.id.modify_name);
		s.nameEdit.setText("Hall");
		says(R.string.modify_connect_fail, s.nameDialog.view.findViewById(R.id.modify_name_submmit));
		assertEquals("Cam A", texts(row(s.listView, 0)).get(0));
		row(s.listView, 0).findViewById(R.id.imgArrow).performClick();
		s.sAdapter.txtModifyIp.performClick();
		s.sAdapter.ipEdit.setText("192.168.1.50");
		says(R.string.modify_connect_fail, s.sAdapter.ipDialog.view.findViewById(R.id.modify_ip_submmit));
		assertEquals("192.168.1.20", s.sAdapter.list.get(0).sIpaddr_1);
		// A search that finds nothing toasts nodataerro and empties the list.
		says(R.string.nodataerro, s.searchAgain); // nothing found: no rows of the last search stay
		assertTrue(rows(s.listView).isEmpty());
	}

	@Test
	public void lanAddUsesTheChosenRow() throws Exception {
		StandInServer.addDevice("LAN1", "Cam A", 8, "192.168.1.20", 34567);
		StandInServer.addDevice("LAN2", "Cam B", 4, "192.168.1.21", 34567);
		AcDeviceManage dm = manage();
		AcSearchDevice s = lan(dm);
		LocalSearchAdapter a = s.sAdapter;
		row(s.listView, 1).findViewById(R.id.imgArrow).performClick();
		a.txtAddCamera.performClick();
		waitFor(() -> a.addDialog.isShowing());
		assertEquals("Cam B LAN2", a.deviceInput.getText() + " " + a.idInput.getText());
		View add = a.addDialog.view.findViewById(R.id.btn_add);
		a.channelInput.setText("5");
		// Cam B has 4 channels, so 5 is refused and 3 is accepted; after the add the search screen
		// closes.
		says(R.string.over_maxchannel, add);
		a.channelInput.setText("3");
		says(R.string.add_success, add);
		assertTrue(s.isFinishing());
		dmc.resume();
		assertEquals(Arrays.asList("Cam B"), rows(dm.listView));

		// By address, with a vendor picked: the DVR keeps its 8 channels and the vendor.
		AcSearchDevice s2 = lan(dm);
		LocalSearchAdapter a2 = s2.sAdapter;
		row(s2.listView, 0).findViewById(R.id.imgArrow).performClick();
		a2.txtAddDevice.performClick();
		waitFor(() -> a2.addDialog_dev.isShowing());
		a2.linkMode_dev.check(R.id.mode_address);
		a2.portInput_dev.setText("34567");
		a2.spVendor_dev.setSelection(1);
		says(R.string.add_success, a2.addDialog_dev.view.findViewById(R.id.btn_add));
		AcSearchDevice s3 = lan(dm);
		LocalSearchAdapter a3 = s3.sAdapter;
		row(s3.listView, 1).findViewById(R.id.imgArrow).performClick();
		a3.txtAddCamera.performClick();
		waitFor(() -> a3.addDialog.isShowing());
		a3.linkMode.check(R.id.mode_address);
		a3.deviceInput.setText("Gate");
		a3.portInput.setText("34567");
		a3.spVendor.setSelection(2);
		says(R.string.add_success, a3.addDialog.view.findViewById(R.id.btn_add));
		dmc.resume();
		assertEquals(Arrays.asList("Cam B", "Cam A", "Gate"), rows(dm.listView));
		// Spinner position 1 was saved as NPC_D_MON_VENDOR_ID_ALRS, and position 2 as
		// NPC_D_MON_VENDOR_ID_GZJK.
		assertEquals(PlayerClient.NPC_D_MON_VENDOR_ID_ALRS, vendorOf("Cam A"));
		assertEquals(PlayerClient.NPC_D_MON_VENDOR_ID_GZJK, vendorOf("Gate"));
		dm.listView.performItemClick(null, 1, 1);
		assertEquals(Arrays.asList("Cam A CH1", "Cam A CH2", "Cam A CH3", "Cam A CH4", "Cam A CH5", "Cam A CH6",
				"Cam A CH7", "Cam A CH8"), rows(dm.listView));
	}

	/**
	 * The vendor comes from the client's node record for the first node with that name; -1 if
	 * there is none.
	 */
	static int vendorOf(String name) {
		for (PlayNode n : CommonData.NodeList)
			if (n.getName().equals(name))
				return StreamData.playerclient.QueryDevNodeInfo(n.node).dwVendorId;
		return -1;
	}

	@Test
	public void listFollowsChangesMadeElsewhere() throws Exception {
		AcDeviceManage dm = manage();
		// the push service that the login started; its alarm sound plays as any sound
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo());
		ServiceController<PushService> push = Robolectric.buildService(PushService.class).create().startCommand(0, 1);
		StandInServer.addFolder(USER, 0, "Remote");
		// A folder added on the server reaches the open list without any action in the app.
		waitFor(() -> rows(dm.listView).contains("Remote(0)"));
		// another app, without the signature permission, asks to delete the node just changed
		RuntimeEnvironment.getApplication().sendBroadcast(
				new Intent("android.intent.action.DEV_RECEIVER").putExtra("delData", "delData"));
		shadowOf(Looper.getMainLooper()).idle();
		// The broadcast changes nothing: the list still shows the folder.
		assertTrue(rows(dm.listView).contains("Remote(0)"));
		push.destroy();
	}

	@Test
	public void folderAddedButListLostClosesTheProgress() throws Exception {
		AcDeviceManage dm = manage();
		dm.txtAddDir.performClick();
		((EditText) dialog().findViewById(R.id.edit_add_dir)).setText("Garage");
		ShadowToast.reset();
		synchronized (CommonData.class) { // the list is fetched again only once the server is gone
			ok(dialog()).performClick();
			waitFor(() -> StandInServer.devIdOf(USER, "Garage") != null);
			StandInServer.removeAddress("127.0.0.1", 8300);
			// The folder is on the server before the address and sessions go, so only the refetch
			// fails.
			StandInServer.dropSessions(USER);
		}
		assertEquals(str(R.string.networkerro), toast());
		// The refetch failure toasts networkerro and still closes the progress dialog.
		assertFalse(dm.progressDialog.isShowing());
	}

	static PlayNode node(String name) {
		for (PlayNode n : CommonData.NodeList)
			if (n.getName().equals(name))
				return n;
		return null;
	}

	@Test
	public void treeLevelsAndRoutes() throws Exception {
		int a = StandInServer.addFolder(USER, 0, "A");
		int b = StandInServer.addFolder(USER, a, "B");
		StandInServer.addCamera(USER, b, "C", "X");
		StandInServer.addDvr(USER, 0, "D", "Y", 2);
		PlayerClient client = new PlayerClient();
		// A client of its own, set up directly without the UI, fills CommonData.NodeList.
		client.InitParam("127.0.0.1", 8300, USER, PASSWORD, "", new TLoginParam());
		assertTrue(CommonData.GetDataFromServer(client));
		// A route joins the names from the top with "###", and the level counts from 0 at the top:
		// C under A and B reads "A###B###C" at level 2, and a DVR channel sits one level below its
		// DVR.
		assertEquals("A###B###C 2", node("C").getRoute() + " " + node("C").getLevel());
		assertEquals("D###D CH2 1", node("D CH2").getRoute() + " " + node("D CH2").getLevel());
		assertEquals(1, node("A").getChildrenCount());
		// GetList takes a level and a parent id: level 0 under 0 gives the top nodes, and level 2
		// under B gives C. Level 1 under B is empty, since B's children are at level 2.
		assertEquals(Arrays.asList(node("A"), node("D")), CommonData.GetList(0, 0));
		assertEquals(Arrays.asList(node("C")), CommonData.GetList(2, b));
		assertTrue(CommonData.GetList(1, b).isEmpty());
		assertEquals(node("B"), CommonData.GetParent(node("C").node.dwNodeId));
		// A top-level folder has no parent node, so the result is null.
		assertNull(CommonData.GetParent(a));
		// With a parent id that exists, the parent's name is returned rather than the given "top".
		assertEquals("B", CommonData.GetCurrentParentName("top", b));
	}
}
