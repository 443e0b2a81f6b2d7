/*
 * Lists the devices found by a local network search. A popup menu on each row lets the user add
 * the found unit as a camera or as a multi-channel device, rename it, change its password or
 * change its IP settings. The constructor builds the add dialogs and the popup menu once and wires
 * their buttons to OnClick instances. Tapping a row's arrow stores that row's SearchDeviceInfo in
 * tSearch1 and opens the menu. Each action starts a worker thread that reports back through
 * handler, which closes the progress dialog and then either writes the result into list at
 * currentposition or fills an add dialog. The fields isCamera, mode, madeId and chanalNum carry
 * the user's choices from the dialogs to the add methods.
 */
package com.adapter;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;

import com.WeltaRen.AddThread;
import com.WeltaRen.CommonData;
import com.WeltaRen.DeviceInfo;
import com.WeltaRen.ModifySearchDeviceIpThread;
import com.WeltaRen.ModifySearchDeviceNameThread;
import com.WeltaRen.ModifySearchDevicePassThread;
import com.WeltaRen.PlayNode;
import com.WeltaRen.StreamData;
import com.LanveZo.R;
import com.Player.Core.PlayerClient;
import com.Player.Source.TFileListNode;
import com.widget.SearchDeviceInfo;
import com.widget.Show;
import com.widget.TimeDialog;

import java.util.List;

/**
 * One instance serves as the link-mode listener for both add dialogs and as the item listener for
 * both vendor spinners, so these callbacks cannot tell from their receiver which dialog fired.
 */
public class LocalSearchAdapter extends BaseAdapter implements RadioGroup.OnCheckedChangeListener, AdapterView.OnItemSelectedListener {
	/**
	 * Filled by GetDeviceList on a worker thread and read only after the handler gets GET_OK or
	 * GET_OK_DEV. Spinner positions match its indexes, so onItemSelected can map a position
	 * straight to a vendor id.
	 */
	private List<DeviceInfo> infoList;
	public String deviceName1;
	public String Umid1;
	public String userName;
	/**
	 * Set to the vendor count in GET_OK so the camera spinner can preselect the last entry, index
	 * size - 1.
	 */
	public int size = 8;
	/**
	 * Rebuilt each time an add dialog is filled, so vendor names from an earlier load are never
	 * appended twice.
	 */
	public ArrayAdapter<String> adapter;  // 下拉框Vendor这里
	/**
	 * Replaced by every showProgress call. The handler closes whichever dialog was created last.
	 */
	public ProgressDialog pd;
	public Activity con;
	private LayoutInflater inflater;
	public List<SearchDeviceInfo> list;
	/**
	 * Camera dialog, reused across openings; its fields are cleared by the menu item and refilled
	 * in GET_OK.
	 */
	public TimeDialog addDialog;
	/**
	 * Device dialog; unlike the camera dialog it has the five channel-count buttons and no camera
	 * channel field.
	 */
	public TimeDialog addDialog_dev;
	// add
	public EditText deviceInput, idInput, userInput, passInput;
	public RadioGroup linkMode, streamType;
	public EditText addressInput, portInput, channelInput;
	public Spinner spVendor;
	public View layP2P, layAddress;

	/**
	 * Menu layout inflated once in the constructor and shown inside pw; showSettingLayout looks up
	 * its items here.
	 */
	View view;
	public EditText deviceInput_dev, idInput_dev, userInput_dev, passInput_dev;
	public EditText channelInput_dev;
	public RadioGroup streamType_dev, linkMode_dev;
	public EditText addressInput_dev, portInput_dev;
	public Spinner spVendor_dev;
	public View layP2P_dev, layAddress_dev, layVendor_dev,layVendor;
	/**
	 * Looked up each time the add-device menu item is chosen; they stand for 1, 4, 8, 16 and 32
	 * channels.
	 */
	private Button btn1,btn2,btn3,btn4,btn5;
	
	public EditText oldpassInput;
	public EditText newpassInput;
	public EditText confirmpassInput;

	public EditText ipEdit;
	public EditText netMaskEdit;
	public EditText getWayEdit;
	public EditText nameEdit;
	public CheckBox checkox;
	/**
	 * Built in the constructor; the only other use here is the dismiss in showModifyPassDialog.
	 */
	public TimeDialog myDialog;
	public TimeDialog nameDialog;
	public TimeDialog ipDialog;
	public TimeDialog modifyPassDialog;
	// menu
	public TextView txtAddDevice;
	public TextView txtAddCamera;
	public TextView txtModifyPass;
	public TextView txtName;
	public TextView txtModifyIp;
	private PopupWindow pw;

	/**
	 * Posted by GetDeviceList once the vendor list has loaded: GET_OK fills the camera dialog and
	 * GET_OK_DEV fills the device dialog.
	 */
	private final int GET_OK = 0x11;
	/**
	 * Posted when the vendor list is empty. The handler has no case for it, so only the pd.dismiss
	 * at the top of handleMessage runs.
	 */
	private final int GET_FAIL = 0x12;
	private final int GET_OK_DEV = 0x13;
	public ImageButton erweimaBtn_dev;
	/**
	 * Copied from OnClick.position when an edit is submitted, so the handler can update the right
	 * row after the thread reports success.
	 */
	int currentposition = 0;
	/**
	 * The row whose arrow opened the menu. It prefills both add dialogs and gives the channel
	 * limit for camera adds.
	 */
	SearchDeviceInfo tSearch1;

	/**
	 * parentId is kept for CommonData.GetCurrentParent when a device is added. The add dialogs,
	 * the password dialogs and the popup are built here once, while the IP and name dialogs are
	 * built fresh on each opening.
	 */
	public LocalSearchAdapter(List<SearchDeviceInfo> list, Activity con,
			int parentId) {
		this.list = list;
		this.con = con;
		this.parentId = parentId;
		inflater = LayoutInflater.from(con);
		int width = (int) con.getResources().getDimension(
				R.dimen.add_dialog_width);
		int height = (int) con.getResources().getDimension(
				R.dimen.add_dialog_height);
		myDialog = new TimeDialog(con, R.style.MyDialog_choose2,
				R.layout.search_device_newpass);
		modifyPassDialog = new TimeDialog(con, R.style.MyDialog_choose2,
				R.layout.search_device_edit, width, height);
		addDialog = new TimeDialog(con, R.style.MyDialog_choose2,
				R.layout.add_camara_dialog, width, ViewGroup.LayoutParams.WRAP_CONTENT);
		addDialog_dev = new TimeDialog(con, R.style.MyDialog_choose2,
				R.layout.add_device_dialog, width, ViewGroup.LayoutParams.WRAP_CONTENT);
		// 添加设备的名称，用户，地址，端口，密码等
		deviceInput = (EditText) addDialog.view.findViewById(R.id.username);
		idInput = (EditText) addDialog.view.findViewById(R.id.umid);
		// The camera dialog's id field is read-only; its value comes only from tSearch1.sDevId in
		// GET_OK.
		idInput.setEnabled(false);
		userInput = (EditText) addDialog.view
				.findViewById(R.id.deviceusername);
		passInput = (EditText) addDialog.view.findViewById(R.id.password);
		linkMode = (RadioGroup) addDialog.view.findViewById(R.id.rg_link_mode);
		addressInput = (EditText) addDialog.view
				.findViewById(R.id.device_address);
		portInput = (EditText) addDialog.view.findViewById(R.id.device_port);
		channelInput = (EditText) addDialog.view.findViewById(R.id.channel);
		streamType = (RadioGroup) addDialog.view
				.findViewById(R.id.stream_type);
		spVendor = (Spinner) addDialog.view.findViewById(R.id.device_vendor);
		// Both link-mode groups report to this adapter's onCheckedChanged, which picks the layouts
		// to toggle from isCamera rather than from the group.
		linkMode.setOnCheckedChangeListener(this);
		layP2P = addDialog.view.findViewById(R.id.layout_p2p);
		layAddress = addDialog.view.findViewById(R.id.layout_address);
		// The scan button, like the cancel button below, only dismisses both add dialogs through
		// OnClick.
		addDialog.view.findViewById(R.id.erweima).setOnClickListener(new OnClick());
		addDialog.view.findViewById(R.id.btn_add).setOnClickListener(
				new OnClick());
		addDialog.view.findViewById(R.id.btn_cancel).setOnClickListener(
				new OnClick());
		addDialog.setCanceledOnTouchOutside(false);
		// Inflated once, so the same menu view and its listeners are reused by every row.
		view = inflater.inflate(R.layout.modify_node_search_layout, null);
		deviceInput_dev = (EditText) addDialog_dev.view
				.findViewById(R.id.username);
		idInput_dev = (EditText) addDialog_dev.view.findViewById(R.id.umid);
		
		userInput_dev = (EditText) addDialog_dev.view
				.findViewById(R.id.deviceusername);
		passInput_dev = (EditText) addDialog_dev.view
				.findViewById(R.id.password);
		channelInput_dev = (EditText) addDialog_dev.view
				.findViewById(R.id.channel);
		streamType_dev = (RadioGroup) addDialog_dev.view
				.findViewById(R.id.stream_type);
		linkMode_dev = (RadioGroup) addDialog_dev.view
				.findViewById(R.id.rg_link_mode);
		addressInput_dev = (EditText) addDialog_dev.view
				.findViewById(R.id.device_address);
		portInput_dev = (EditText) addDialog_dev.view
				.findViewById(R.id.device_port);
		spVendor_dev = (Spinner) addDialog_dev.view
				.findViewById(R.id.device_vendor);
		linkMode_dev.setOnCheckedChangeListener(this);
		layP2P_dev = addDialog_dev.view.findViewById(R.id.layout_p2p);
		layAddress_dev = addDialog_dev.view.findViewById(R.id.layout_address);
		layVendor_dev=addDialog_dev.view.findViewById(R.id.layout_device_vendor_dev);
		layVendor=addDialog.view.findViewById(R.id.layout_device_vendor);
		View view_dev = addDialog_dev.view.findViewById(R.id.erweima);
		// The scan button is hidden in the device dialog, but it still gets the same dismiss-only
		// listener.
		view_dev.setVisibility(View.GONE);
		view_dev.setOnClickListener(new OnClick());
		
		addDialog_dev.view.findViewById(R.id.btn_add).setOnClickListener(
				new OnClick());
		addDialog_dev.view.findViewById(R.id.btn_cancel).setOnClickListener(
				new OnClick());

		// 下拉menu菜单
		pw = new PopupWindow(view, ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, false);
		pw.setFocusable(true);
		pw.setAnimationStyle(R.style.AnimationPreview);
		pw.setBackgroundDrawable(con.getResources().getDrawable(
				R.drawable.popup_bg));
		pw.setOutsideTouchable(true);
		// When the build has a custom vendor id, the vendor pickers are hidden in both dialogs and
		// addAddress uses StreamData.CustomID as madeId.
		if (StreamData.CustomID != 0) {
			layVendor.setVisibility(View.GONE);
			layVendor_dev.setVisibility(View.GONE);
		}else{
			layVendor.setVisibility(View.VISIBLE);
			layVendor_dev.setVisibility(View.VISIBLE);
		}

	}

	public List<SearchDeviceInfo> getList() {
		return list;
	}

	/**
	 * Swaps the backing list without notifyDataSetChanged, so the caller must trigger the refresh.
	 */
	public void setList(List<SearchDeviceInfo> list) {
		this.list = list;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Standard holder reuse: the child views are found once per inflated row and kept in the
		// tag for recycled rows.
		Viewholder holder = null;
		if (convertView == null) {
			holder = new Viewholder();
			convertView = inflater.inflate(R.layout.search_list_item, null);
			holder.tv = (TextView) convertView.findViewById(R.id.tvCaption);
			holder.tvIp = (TextView) convertView.findViewById(R.id.tvip);
			holder.tvId = (TextView) convertView.findViewById(R.id.tvid);
			holder.img = (ImageView) convertView.findViewById(R.id.imgArrow);
			holder.tvType = (TextView) convertView.findViewById(R.id.tvtype);
			holder.tvCh = (TextView) convertView
					.findViewById(R.id.tvchannle);
			convertView.setTag(holder);
		} else {
			holder = (Viewholder) convertView.getTag();
		}
		SearchDeviceInfo device = list.get(position);
		holder.tv.setText(device.sDevName);
		holder.tvIp.setText(device.currentIp);
		holder.tvId.setText(device.sDevId);
		// A new listener is made on every bind so that the arrow on a recycled row carries the
		// position it shows now, not the one it was first built for.
		OnClick onClick = new OnClick(position);
		onClick.setImg(holder.img);
		holder.tvType.setText(device.sDevModel);
		// Concatenating with an empty string turns the channel count into text; setText(int) would
		// treat the number as a resource id.
		holder.tvCh.setText(""+device.usChNum);
		holder.img.setOnClickListener(onClick);
		return convertView;
	}

	public class Viewholder {
		public TextView tv;
		public TextView tvId;
		public TextView tvIp;
		public TextView tvType;
		public TextView tvCh;
		public ImageView img;
	}

	/**
	 * One listener class serves row arrows, menu items and dialog buttons. Only instances made in
	 * getView hold a real position. showSettingLayout registers the row's own instance on the menu
	 * items, and that instance registers itself on the IP and name dialogs' buttons, so those
	 * submits act on the same row.
	 */
	public class OnClick implements View.OnClickListener {
		ImageView img;
		int position;

		public ImageView getImg() {
			return img;
		}

		public void setImg(ImageView img) {
			this.img = img;
		}

		public OnClick(int position) {
			this.position = position;
		}

		public OnClick() {
		}

		@Override
		public void onClick(View v) {
			// Only a row's arrow chooses tSearch1: the add dialogs' buttons are made with the no-arg
			// constructor (position 0) and keep the row whose arrow opened the menu.
			switch (v.getId()) {
			// Records the tapped row before opening the menu, because every later menu action
			// reads tSearch1 or this instance's position.
			case R.id.imgArrow:
				tSearch1 = list.get(position);
				showSettingLayout();
				break;
			// isCamera is set before onCheckedChanged so that the camera layouts are the ones
			// toggled. The fields are refilled from tSearch1 only after the vendor list loads and
			// GET_OK arrives.
			case R.id.menu_add_camera:// 添加摄像头
				deviceInput.setText("");
				idInput.setText("");
				passInput.setText("");
				userInput.setText("");
				addressInput.setText("");
				isCamera = true;
				// mode is shared by both dialogs, so it is resynced with this dialog's current
				// radio choice before the dialog opens.
				onCheckedChanged(linkMode, linkMode.getCheckedRadioButtonId());
				showProgress("");
				new GetDeviceList().start();
				break;
			// initChBtn clears every highlight so that GET_OK_DEV can mark only the default
			// channel count for this device.
			case R.id.menu_add_device:// 添加设备
				btn1 = (Button) addDialog_dev.view.findViewById(R.id.num1);
				btn2 = (Button) addDialog_dev.view.findViewById(R.id.num2);
				btn3 = (Button) addDialog_dev.view.findViewById(R.id.num3);
				btn4 = (Button) addDialog_dev.view.findViewById(R.id.num4);
				btn5 = (Button) addDialog_dev.view.findViewById(R.id.num5);
				initChBtn();
				btn1.setOnClickListener(new BtnNum());
				btn2.setOnClickListener(new BtnNum());
				btn3.setOnClickListener(new BtnNum());
				btn4.setOnClickListener(new BtnNum());
				btn5.setOnClickListener(new BtnNum());
				deviceInput_dev.setText("");
				idInput_dev.setText("");
				passInput_dev.setText("");
				userInput_dev.setText("");
				channelInput_dev.setText("");
				addressInput_dev.setText("");
				isCamera = false;
				onCheckedChanged(linkMode_dev, linkMode_dev.getCheckedRadioButtonId());
				showProgress("");
				new GetDeviceList().start();
				break;
			case R.id.menu_modify_ip:
				pw.dismiss();
				showIPParametersDialog();
				break;
			// Both add dialogs use this id. isCamera, set by the menu item that opened the dialog,
			// decides which dialog's fields are read.
			case R.id.btn_add:// 添加设备
				addDevice(isCamera);
				break;
			// One listener is shared by both dialogs' cancel buttons, so both are dismissed
			// whichever is open.
			case R.id.btn_cancel:
				addDialog.dismiss();
				addDialog_dev.dismiss();
				break;
			case R.id.erweima:
				addDialog.dismiss();
				addDialog_dev.dismiss();
				break;
			case R.id.menu_modify_name:
				pw.dismiss();
				showModifyAlias();
				break;
			case R.id.menu_modify_password:
				pw.dismiss();
				showModifyPassDialog();
				break;
			case R.id.submmit:
				modifyPasswordSubmit(tSearch1);
				break;
			case R.id.cancel:
				modifyPassDialog.dismiss();
				break;
			// All three fields must be non-empty even with DHCP checked; the disabled edits still
			// hold the values prefilled from the row.
			case R.id.modify_ip_submmit:
				ipDialog.dismiss();
				currentposition = position;
				String newIp = ipEdit.getText().toString();
				String newNetMask = netMaskEdit.getText().toString();
				String newGateWay = getWayEdit.getText().toString();
				if (!TextUtils.isEmpty(newIp)
						&& !TextUtils.isEmpty(newGateWay)
						&& !TextUtils.isEmpty(newNetMask)) {
					showProgress(con.getString(R.string.modify_ip));
					// The thread posts MODIFY_SUCCESS or MODIFY_FAILE. On success the handler
					// copies these dialog fields into the row at currentposition.
					new ModifySearchDeviceIpThread(list.get(position), handler,
							newIp, newNetMask, newGateWay, checkox.isChecked())
							.start();
				} else {
					Show.toast(con, R.string.input_not_empty);
				}
				break;
			case R.id.modify_ip_cancel:
				ipDialog.dismiss();
				break;
			case R.id.modify_name_submmit:
				pw.dismiss();
				nameDialog.dismiss();
				// The handler writes nameEdit's text back into this row on success.
				currentposition = position;
				if (!TextUtils.isEmpty(nameEdit.getText().toString())) {
					showProgress(con.getString(R.string.modify_user));
					new ModifySearchDeviceNameThread(list.get(position),
							handler, nameEdit.getText().toString()).start();
				} else {
					Show.toast(con, R.string.input_not_empty);
				}
				break;
			case R.id.modify_name_cancel:
				nameDialog.dismiss();
				break;
			}
		}

		/**
		 * Builds a new dialog on each call and prefills it from this row. When the row has DHCP
		 * on, the address fields start disabled.
		 */
		public void showIPParametersDialog() {
			int width = (int) con.getResources().getDimension(
					R.dimen.modify_pass_dialog_width);
			int height = (int) con.getResources().getDimension(
					R.dimen.modify_ip_dialog_height);
			ipDialog = new TimeDialog(con, R.style.MyDialog_choose,
					R.layout.search_edit_ip, width, height);
			checkox = (CheckBox) ipDialog.view.findViewById(R.id.ip_cheked);
			boolean ifcheck = false;
			// Any nonzero bIfEnableDhcp counts as on: a value of 1 makes the box checked and
			// disables all three edits.
			if (list.get(position).bIfEnableDhcp != 0) {
				ifcheck = true;
			} else {
				ifcheck = false;
			}
			// The initial state is set before the listener is attached, so the listener does not
			// fire before ipEdit and the other edits are looked up below; the ifcheck block
			// applies the disabled state instead.
			checkox.setChecked(ifcheck);
			checkox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

				@Override
				public void onCheckedChanged(CompoundButton buttonView,
						boolean isChecked) {
					if (isChecked) {
						ipEdit.setEnabled(false);
						netMaskEdit.setEnabled(false);
						getWayEdit.setEnabled(false);
					} else {
						ipEdit.setEnabled(true);
						netMaskEdit.setEnabled(true);
						getWayEdit.setEnabled(true);
					}
				}
			});
			ipEdit = (EditText) ipDialog.view
					.findViewById(R.id.modify_search_ip);
			netMaskEdit = (EditText) ipDialog.view
					.findViewById(R.id.modify_search_netmask);
			getWayEdit = (EditText) ipDialog.view
					.findViewById(R.id.modify_search_getway);
			if (ifcheck) {
				ipEdit.setEnabled(false);
				netMaskEdit.setEnabled(false);
				getWayEdit.setEnabled(false);
			}
			// Prefilled with the row's current values, which the submit check then requires to be
			// non-empty.
			ipEdit.setText(list.get(position).sIpaddr_1);
			netMaskEdit.setText(list.get(position).sNetmask_1);
			getWayEdit.setText(list.get(position).sGateway_1);
			// This row's listener handles submit, so the modify_ip_submmit case uses this same
			// position.
			ipDialog.view.findViewById(R.id.modify_ip_submmit)
					.setOnClickListener(this);
			ipDialog.view.findViewById(R.id.modify_ip_cancel)
					.setOnClickListener(this);
			ipDialog.setCanceledOnTouchOutside(true);
			ipDialog.setTitle(R.string.modify_ip);
			ipDialog.show();
		}

		/**
		 * Builds a new name dialog each time, prefilled with the row's current name and wired to
		 * this row's listener.
		 */
		public void showModifyAlias() {
			nameDialog = new TimeDialog(con, R.style.MyDialog_choose,
					R.layout.search_edit_name);
			nameEdit = (EditText) nameDialog.view
					.findViewById(R.id.search_edit_name_id);
			nameEdit.setText(list.get(position).sDevName);
			nameDialog.view.findViewById(R.id.modify_name_submmit)
					.setOnClickListener(this);
			nameDialog.view.findViewById(R.id.modify_name_cancel)
					.setOnClickListener(this);
			nameDialog.setTitle(R.string.modify_user);
			nameDialog.setCanceledOnTouchOutside(true);
			nameDialog.show();
		}

		/**
		 * Closes the dialog before checking the input. Only the new and confirm fields are
		 * compared, so two empty fields match and the thread is still started.
		 */
		public void modifyPasswordSubmit(SearchDeviceInfo tSearch1) {
			modifyPassDialog.dismiss();
			String oldpass = oldpassInput.getText().toString();
			String newPass = newpassInput.getText().toString();
			String confirmPass = confirmpassInput.getText().toString();
			if (newPass.equals(confirmPass)) {
				showProgress(con.getString(R.string.modify_pass));
				currentposition = position;
				// confirmPass is sent; at this point it equals newPass.
				new ModifySearchDevicePassThread(tSearch1, handler, oldpass,
						confirmPass).start();
			} else {
				Show.toast(con, R.string.different_password);
			}
		}

		/**
		 * The edit dialog was built in the constructor; its fields and button listeners are looked
		 * up again each time, pointing submit at the current row's listener.
		 */
		public void showModifyPassDialog() {
			myDialog.dismiss();
			oldpassInput = (EditText) modifyPassDialog.view
					.findViewById(R.id.old_password);
			newpassInput = (EditText) modifyPassDialog.view
					.findViewById(R.id.new_password);
			confirmpassInput = (EditText) modifyPassDialog.view
					.findViewById(R.id.confirm_password);
			modifyPassDialog.view.findViewById(R.id.submmit)
					.setOnClickListener(this);
			modifyPassDialog.view.findViewById(R.id.cancel).setOnClickListener(
					this);
			modifyPassDialog.setCanceledOnTouchOutside(true);
			modifyPassDialog.show();
		}

		public void addDevice() {
			showProgress(con.getString(R.string.add_device));
			String deviceName = deviceInput.getText().toString();
			String Umid = idInput.getText().toString();
			String pass = passInput.getText().toString();
			String username = userInput.getText().toString();
			String channels = channelInput.getText().toString();
			int stream = 0;
			if (streamType.getCheckedRadioButtonId() == R.id.maintype) {
				stream = 0;
			} else {
				stream = 1;
			}
			PlayNode parent = CommonData.GetCurrentParent(parentId);
			TFileListNode node = null;
			if (parent == null) {
				Log.w("tag", "在根目录下添加目录");//挂在哪个目录下
			} else {
				node = parent.node;
				Log.w("tag", "在z子目录下添加目录");
			}
			new AddThread(true, node, handler, deviceName, Umid, Integer
					.parseInt(channels), username, pass, stream).start();
		}

		/**
		 * Places the popup 120 px left of the arrow and 10 px below it. For an arrow at (400, 300)
		 * with a height of 48, the popup opens at (280, 358). The menu items are re-registered
		 * with this instance each time, so they act on the latest row.
		 */
		public void showSettingLayout() {
			int[] location = new int[2];
			img.getLocationOnScreen(location);
			pw.showAtLocation(view, Gravity.NO_GRAVITY, location[0] - 120,
					location[1] + img.getHeight() + 10);
			txtAddCamera = (TextView) view.findViewById(R.id.menu_add_camera);// 添加摄像机
			txtAddDevice = (TextView) view.findViewById(R.id.menu_add_device);// 添加设备
			txtName = (TextView) view.findViewById(R.id.menu_modify_name);// 修改名称
			txtModifyIp = (TextView) view.findViewById(R.id.menu_modify_ip);// 修改IP
			txtModifyPass = (TextView) view
					.findViewById(R.id.menu_modify_password);
			txtAddCamera.setOnClickListener(this);
			txtModifyIp.setOnClickListener(this);
			txtAddDevice.setOnClickListener(this);
			txtModifyPass.setOnClickListener(this);
			txtName.setOnClickListener(this);
		}

		/**
		 * Each call makes a new non-cancelable dialog and stores it in pd. Every worker message
		 * closes it through the handler, so each thread start should follow a call here.
		 */
		public void showProgress(String message) {
			pd = new ProgressDialog(con);
			pd.setMessage(message);
			pd.setCancelable(false);
			pd.show();
		}

		/**
		 * @param isCamera
		 *            判断是添加设备还是摄像头
		 */
		public void addDevice(boolean isCamera) {
			// 判断添加设备权限
			int isRight = StreamData.playerclient.CheckPoporNot(null,
					PlayerClient.NPC_D_MPI_MON_USER_POP_ADD_CAMERA);
			// The permission query must return a positive value. Then mode 1 goes to the address
			// form and any other value goes to the P2P form.
			if (isRight > 0) {
				if (mode == 1) {// p2p 0 address 1
					addAddress(isCamera);
				} else {
					addP2P(isCamera);
				}
			} else {
				CommonData.showRightDialog(con, R.string.no_right_add);
			}
		}

		/**
		 * Reads both dialogs' fields but uses only the set chosen by isCamera. madeId comes from
		 * the vendor spinner, or from CustomID as above.
		 */
		void addAddress(boolean isCamera) {// 添加设备
			// A custom build's vendor id (StreamData.CustomID not 0) replaces the one picked.
			if (StreamData.CustomID != 0)
				madeId = StreamData.CustomID;
			// 摄像头添加的时候
			String deviceName = deviceInput.getText().toString();// 设备名称
			String address = addressInput.getText().toString();
			String port = portInput.getText().toString();
			String username = userInput.getText().toString();
			String pass = passInput.getText().toString();
			// 设备添加的时候
			String deviceName_dev = deviceInput_dev.getText().toString();
			String address_dev = addressInput_dev.getText().toString();
			String port_dev = portInput_dev.getText().toString();
			String username_dev = userInput_dev.getText().toString();
			String pass_dev = passInput_dev.getText().toString();
			// A camera add with an empty channel field, or any device add, starts from this value.
			String channels = "1";
			if (isCamera == true) {
				String channel = channelInput.getText().toString();
				if (!TextUtils.isEmpty(channel)) {
					// The camera channel must be from 1 to tSearch1.usChNum. With usChNum 4, an
					// input of 5 or 0 shows a toast and returns before any progress dialog opens,
					// while 3 is kept as "3".
					if (Integer.parseInt(channel) > tSearch1.usChNum
							|| Integer.parseInt(channel) == 0) {
						Show.toast(con, con.getString(R.string.over_maxchannel));
						return;
					}
					channels = channel;
				}
			} else {
				// The device channel count comes from the buttons or from the default chosen in
				// GET_OK_DEV.
				channels = chanalNum;
			}
			// The main-stream radio gives 0 and any other choice gives 1.
			int stream = 0;
			if (isCamera == false) {
				if (streamType_dev.getCheckedRadioButtonId() == R.id.maintype) {
					stream = 0;
				} else {
					stream = 1;
				}
			} else {
				if (streamType.getCheckedRadioButtonId() == R.id.maintype) {
					stream = 0;
				} else {
					stream = 1;
				}
			}

			// Checks run in order: name, then address and port, then user name. The password may
			// be empty.
			if (isCamera == false) {
				if (TextUtils.isEmpty(deviceName_dev)) {
					Show.toast(con, R.string.input_not_empty);
				} else if (TextUtils.isEmpty(address_dev)
						|| TextUtils.isEmpty(port_dev)) {
					Show.toast(con, R.string.input_not_empty);
				} else if (TextUtils.isEmpty(username_dev)) {
					Show.toast(con, R.string.enter_user_name);
				} else {
					showProgress("");
					// With no current parent node, node stays null and the device is added at the
					// top level, as the log text says.
					PlayNode parent = CommonData.GetCurrentParent(parentId);
					TFileListNode node = null;
					if (parent == null) {
						Log.w("tag", "在根目录下添加目录");
					} else {
						node = parent.node;
						Log.w("tag", "在z子目录下添加目录");
					}
					// AddThread posts OK or ERROR to the handler; on OK the activity is closed.
					new AddThread(isCamera, node, handler, deviceName_dev,
							address_dev, port_dev, madeId, Integer
									.parseInt(channels), username_dev,
							pass_dev, stream).start();
				}
			} else {
				if (TextUtils.isEmpty(deviceName)) {
					Show.toast(con, R.string.input_not_empty);
				} else if (TextUtils.isEmpty(address)
						|| TextUtils.isEmpty(port)) {
					Show.toast(con, R.string.input_not_empty);
				} else if (TextUtils.isEmpty(username)) {
					Show.toast(con, R.string.enter_user_name);
				} else {
					showProgress("");
					PlayNode parent = CommonData.GetCurrentParent(parentId);
					TFileListNode node = null;
					if (parent == null) {
						Log.w("tag", "在根目录下添加目录");
					} else {
						node = parent.node;
						Log.w("tag", "在z子目录下添加目录");
					}
					new AddThread(isCamera, node, handler, deviceName, address,
							port, madeId, Integer.parseInt(channels), username,
							pass, stream).start();
				}
			}
		}

		/**
		 * Same flow as addAddress, but the device id replaces address and port, and no vendor id
		 * is passed.
		 */
		void addP2P(boolean isCamera) {
			// 摄像头添加的时候
			String deviceName = deviceInput.getText().toString();// 设备名称
			String Umid = idInput.getText().toString();
			String username = userInput.getText().toString();
			String pass = passInput.getText().toString();
			// 设备添加的时候
			String deviceName_dev = deviceInput_dev.getText().toString();
			String Umid_dev = idInput_dev.getText().toString();
			String username_dev = userInput_dev.getText().toString();
			String pass_dev = passInput_dev.getText().toString();
			String channels = "1";
			if (isCamera == true) {
				String channel = channelInput.getText().toString();
				if (!TextUtils.isEmpty(channel)) {
					// Same channel rule as the address path: from 1 to the found device's channel
					// count, otherwise a toast and no add.
					if (Integer.parseInt(channel) > tSearch1.usChNum
							|| Integer.parseInt(channel) == 0) {
						Show.toast(con, con.getString(R.string.over_maxchannel));
						return;
					}
					channels = channel;
				}
			} else {
				channels = chanalNum;
			}
			int stream = 0;
			if (isCamera == false) {
				if (streamType_dev.getCheckedRadioButtonId() == R.id.maintype) {
					stream = 0;
				} else {
					stream = 1;
				}
			} else {
				if (streamType.getCheckedRadioButtonId() == R.id.maintype) {
					stream = 0;
				} else {
					stream = 1;
				}
			}

			// Checks run in order: name, then device id, then user name; the password may be
			// empty.
			if (isCamera == false) {
				if (TextUtils.isEmpty(deviceName_dev)) {
					Show.toast(con, R.string.input_not_empty);
				} else if (TextUtils.isEmpty(Umid_dev)) {
					Show.toast(con, R.string.input_not_empty);
				} else if (TextUtils.isEmpty(username_dev)) {
					Show.toast(con, R.string.enter_user_name);
				} else {
					showProgress("");
					PlayNode parent = CommonData.GetCurrentParent(parentId);
					TFileListNode node = null;
					if (parent == null) {
						Log.w("tag", "在根目录下添加目录");
					} else {
						node = parent.node;
						Log.w("tag", "在z子目录下添加目录");
					}
					new AddThread(isCamera, node, handler, deviceName_dev,
							Umid_dev, Integer.parseInt(channels), username_dev,
							pass_dev, stream).start();
				}
			} else {
				if (TextUtils.isEmpty(deviceName)) {
					Show.toast(con, R.string.input_not_empty);
				} else if (TextUtils.isEmpty(Umid)) {
					Show.toast(con, R.string.input_not_empty);
				} else if (TextUtils.isEmpty(username)) {
					Show.toast(con, R.string.enter_user_name);
				} else {
					showProgress("");
					PlayNode parent = CommonData.GetCurrentParent(parentId);
					TFileListNode node = null;
					if (parent == null) {
						Log.w("tag", "在根目录下添加目录");
					} else {
						node = parent.node;
						Log.w("tag", "在z子目录下添加目录");
					}
					new AddThread(isCamera, node, handler, deviceName, Umid,
							Integer.parseInt(channels), username, pass, stream)
							.start();
				}
			}

		}
	}

	/**
	 * Built with the no-argument constructor, so it runs on the Looper of the thread that builds
	 * the adapter. It closes pd first for every message, then applies the result.
	 */
	public Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			pd.dismiss();
			switch (msg.what) {
			case AddThread.OK:
				Show.toast(con, R.string.add_success);
				// A successful add closes the host activity instead of refreshing this list.
				con.finish();
				break;
			case AddThread.ERROR:
				Show.toast(con, R.string.add_failed);
				break;
			case ModifySearchDevicePassThread.MODIFY_SUCCESS:// 密码修改成功
				Show.toast(con, R.string.modify_success);
				// Marks the row as having a password set, then redraws the list.
				list.get(currentposition).setbIfSetPwd(1);
				notifyDataSetChanged();
				pd.dismiss();
				break;
			case ModifySearchDevicePassThread.MODIFY_FAILE:// 密码修改失败
				Show.toast(con, R.string.modify_connect_fail);
				pd.dismiss();
				break;
			case ModifySearchDeviceNameThread.MODIFY_SUCCESS:
				// Copies nameEdit's text as it is when the success message arrives.
				list.get(currentposition).sDevName = nameEdit.getText()
						.toString();
				notifyDataSetChanged();
				Show.toast(con, R.string.modify_success);
				break;
			case ModifySearchDeviceNameThread.MODIFY_FAILE:
				Show.toast(con, R.string.modify_connect_fail);
				break;
			case ModifySearchDeviceIpThread.MODIFY_SUCCESS:
				Show.toast(con, R.string.modify_success);
				// Stores 1 if the DHCP box is checked and 0 if not, along with the three address
				// fields, into the row chosen at submit.
				list.get(currentposition).bIfEnableDhcp = !checkox.isChecked() ? 0
						: 1;
				list.get(currentposition).sIpaddr_1 = ipEdit.getText()
						.toString();
				list.get(currentposition).sNetmask_1 = netMaskEdit.getText()
						.toString();
				list.get(currentposition).sGateway_1 = getWayEdit.getText()
						.toString();
				notifyDataSetChanged();
				break;
			case ModifySearchDeviceIpThread.MODIFY_FAILE:
				Show.toast(con, R.string.modify_connect_fail);
				break;
			// Fills the camera dialog from tSearch1 and lists the vendor names in infoList order.
			// Selecting the last item reports through onItemSelected, which sets madeId. With
			// three vendors, index 2 is selected.
			case GET_OK: {
				pw.dismiss();
				addDialog.show();
				deviceInput.setText(tSearch1.sDevName);
				idInput.setText(tSearch1.sDevId);
				addressInput.setText(tSearch1.sIpaddr_1 + "");
				userInput.setText(tSearch1.sDevUserName + "");
				passInput.setText("");
				adapter = new ArrayAdapter<String>(con,
						android.R.layout.simple_spinner_item);
				adapter
						.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
				for (int i = 0; i < infoList.size(); i++)// 设置下拉列表框的下拉选项
					adapter.add(infoList.get(i).getName());
				size = infoList.size();
				spVendor.setAdapter(adapter);// 设置下拉列表框的适配器
				spVendor.setOnItemSelectedListener(LocalSearchAdapter.this);
				spVendor.setSelection(size - 1); // 设置默认选中项，此处为最后一项
				addDialog.show();
				break;
			}
			// Enables the channel buttons up to the tier that covers the found count, and makes
			// that tier the default chanalNum. For example, usChNum 6 enables buttons 1 to 3, sets
			// "8" and highlights button 3. Above 32, none of the branches runs, so all five
			// buttons stay enabled and chanalNum keeps its previous value.
			case GET_OK_DEV: {
				pw.dismiss();
				addDialog_dev.show();
				deviceInput_dev.setText(tSearch1.sDevName);
				idInput_dev.setText(tSearch1.sDevId);
				addressInput_dev.setText(tSearch1.sIpaddr_1 + "");
				int searchChannels = tSearch1.usChNum;
				btn1.setEnabled(true);
				btn2.setEnabled(true);
				btn3.setEnabled(true);
				btn4.setEnabled(true);
				btn5.setEnabled(true);
				if (searchChannels <= 1) {
					btn1.setEnabled(true);
					btn1.setEnabled(false);
					btn2.setEnabled(false);
					btn3.setEnabled(false);
					btn4.setEnabled(false);
					btn5.setEnabled(false);
					chanalNum = "1";
					btn1.setBackgroundResource(R.color.btn_blue);
				} else if (searchChannels > 1 && searchChannels <= 4) {
					btn1.setEnabled(true);
					btn2.setEnabled(true);
					btn3.setEnabled(false);
					btn4.setEnabled(false);
					btn5.setEnabled(false);
					chanalNum = "4";
					btn2.setBackgroundResource(R.color.btn_blue);
				} else if (searchChannels > 4 && searchChannels <= 8) {
					btn1.setEnabled(true);
					btn2.setEnabled(true);
					btn3.setEnabled(true);
					btn4.setEnabled(false);
					btn5.setEnabled(false);
					chanalNum = "8";
					btn3.setBackgroundResource(R.color.btn_blue);
				} else if (searchChannels > 8 && searchChannels <= 16) {
					btn1.setEnabled(true);
					btn2.setEnabled(true);
					btn3.setEnabled(true);
					btn4.setEnabled(true);
					btn5.setEnabled(false);
					chanalNum = "16";
					btn4.setBackgroundResource(R.color.btn_blue);
				} else if (searchChannels > 16 && searchChannels <= 32) {
					btn1.setEnabled(true);
					btn2.setEnabled(true);
					btn3.setEnabled(true);
					btn4.setEnabled(true);
					btn5.setEnabled(true);
					chanalNum = "32";
					btn5.setBackgroundResource(R.color.btn_blue);
				}
				// Device user name is prefilled from the search result; the password is always
				// cleared.
				userInput_dev.setText(tSearch1.sDevUserName);
				passInput_dev.setText("");
				adapter = new ArrayAdapter<String>(con,
						android.R.layout.simple_spinner_item);
				adapter
						.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
				for (int i = 0; i < infoList.size(); i++)// 设置下拉列表框的下拉选项
					adapter.add(infoList.get(i).getName());
				spVendor_dev.setAdapter(adapter);// 设置下拉列表框的适配器
				spVendor_dev.setOnItemSelectedListener(LocalSearchAdapter.this);
				// Defaults to the last vendor, the same way as the camera dialog.
				spVendor_dev.setSelection(infoList.size() - 1);
				addDialog_dev.show();
				break;
			}
			default:
				break;
			}
		}
	};

	/**
	 * Vendor id for the address path, taken from the spinner or from StreamData.CustomID.
	 */
	int madeId;
	/**
	 * Device channel count as text, one of "1", "4", "8", "16" or "32", parsed with
	 * Integer.parseInt when the add thread starts.
	 */
	private String chanalNum = "1";
	/**
	 * Id handed to CommonData.GetCurrentParent to find the node that new devices go under.
	 */
	int parentId = 0;
	/**
	 * Link mode shared by both dialogs: 0 for P2P and 1 for address.
	 */
	int mode = 0;

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// The link-mode listener is shared by both dialogs, and isCamera decides which pair of
		// layouts to toggle. mode is a single value for both: 0 is P2P and 1 is address, set again
		// from its dialog when a menu item opens one, and addDevice(boolean) reads it at submit time.
		if (group.getId() == R.id.rg_link_mode) {
			if (checkedId == R.id.mode_p2p) {
				mode = 0;
				if(isCamera==false){
					layP2P_dev.setVisibility(View.VISIBLE);
					layAddress_dev.setVisibility(View.GONE);
				}else{
					layP2P.setVisibility(View.VISIBLE);
					layAddress.setVisibility(View.GONE);
				}
			} else {
				mode = 1;
				if(isCamera==false){
					layP2P_dev.setVisibility(View.GONE);
					layAddress_dev.setVisibility(View.VISIBLE);
				}else{
					layP2P.setVisibility(View.GONE);
					layAddress.setVisibility(View.VISIBLE);
				}
			}
		}
	}

	/**
	 * Loads the vendor list off the UI thread, then reads isCamera to pick which dialog message to
	 * post. An empty list posts GET_FAIL.
	 */
	class GetDeviceList extends Thread {
		@Override
		public void run() {
			infoList = CommonData.GetDeviceList();
			if (infoList.size() > 0) {
				if (isCamera == true) {
					handler.sendEmptyMessage(GET_OK);
				} else {
					handler.sendEmptyMessage(GET_OK_DEV);
				}
			} else {
				handler.sendEmptyMessage(GET_FAIL);
			}
			super.run();
		}
	}

	/**
	 * Both spinners are filled in infoList order, so the position maps straight to a vendor id.
	 */
	@Override
	public void onItemSelected(AdapterView<?> arg0, View arg1, int position,
			long arg3) {
		madeId = infoList.get(position).getId();
	}

	@Override
	public void onNothingSelected(AdapterView<?> arg0) {
	}

	/**
	 * true until the add-device item clears it. It decides which dialog's layouts, fields and
	 * message are used.
	 */
	private boolean isCamera = true;
	

	/**
	 * A resource id of 0 removes the background, clearing the highlight from all five channel
	 * buttons.
	 */
	public void initChBtn(){
		btn1.setBackgroundResource(0);
		btn2.setBackgroundResource(0);
		btn3.setBackgroundResource(0);
		btn4.setBackgroundResource(0);
		btn5.setBackgroundResource(0);
	}
	/**
	 * Works like a radio group: each tap sets chanalNum to 1, 4, 8, 16 or 32 and highlights only
	 * the tapped button. Buttons disabled in GET_OK_DEV do not receive taps.
	 */
	class BtnNum implements View.OnClickListener {

		public BtnNum() {
		}

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.num1:
				chanalNum = "1";
				btn2.setBackgroundResource(0);
				btn3.setBackgroundResource(0);
				btn4.setBackgroundResource(0);
				btn5.setBackgroundResource(0);
				btn1.setBackgroundResource(R.color.btn_blue);
				break;
			case R.id.num2:
				chanalNum = "4";
				btn1.setBackgroundResource(0);
				btn3.setBackgroundResource(0);
				btn4.setBackgroundResource(0);
				btn5.setBackgroundResource(0);
				btn2.setBackgroundResource(R.color.btn_blue);
				break;
			case R.id.num3:
				chanalNum = "8";
				btn1.setBackgroundResource(0);
				btn2.setBackgroundResource(0);
				btn4.setBackgroundResource(0);
				btn5.setBackgroundResource(0);
				btn3.setBackgroundResource(R.color.btn_blue);
				break;
			case R.id.num4:
				chanalNum = "16";
				btn1.setBackgroundResource(0);
				btn2.setBackgroundResource(0);
				btn3.setBackgroundResource(0);
				btn5.setBackgroundResource(0);
				btn4.setBackgroundResource(R.color.btn_blue);
				break;
			case R.id.num5:
				chanalNum = "32";
				btn1.setBackgroundResource(0);
				btn2.setBackgroundResource(0);
				btn3.setBackgroundResource(0);
				btn4.setBackgroundResource(0);
				btn5.setBackgroundResource(R.color.btn_blue);
				break;
			}
		}
	}

}
