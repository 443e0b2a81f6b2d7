/*
 * Searches for devices through the shared player client and lists them, then lets the user change
 * a chosen device's name, password or network settings. onCreate starts ThreadSearchDevice, which
 * replaces StreamData.playerclient, runs the search, and puts the results into list for a
 * LocalSearchAdapter. Editing is a chain of dialogs, all dispatched through onClick. The edit
 * button arms isEdit, the next row tap stores position and opens a chooser, and each choice opens
 * a form whose submit starts a worker thread that reports back to handler. handler shows the
 * outcome and, for name and IP changes, writes the new values into the adapter's entry at
 * position.
 */
package com.WeltaRen;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ListView;

import com.LanveZo.R;
import com.Player.Core.PlayerClient;
import com.Player.Source.TLoginParam;
import com.Player.Source.TSearchDev;
import com.adapter.LocalSearchAdapter;
import com.widget.SearchDeviceInfo;
import com.widget.Show;
import com.widget.TimeDialog;

import java.util.ArrayList;
import java.util.List;

public class AcSearchDevice extends Activity implements View.OnClickListener{

	public Button back;
	public Button add;
	public Button edit;
	public Button searchAgain;
	public ListView listView;
	public ProgressDialog pd;
	public List<SearchDeviceInfo> list;
	public LocalSearchAdapter sAdapter;
	/**
	 * Set by the edit button and cleared by the next row tap, so each press of modify_device
	 * allows one row to be edited.
	 */
	public boolean isEdit = false;
	public TimeDialog chooseEdit;
	/**
	 * Index into list of the row being edited. It is set when a row is tapped in edit mode and is
	 * read by every edit dialog and by handler.
	 */
	public int position = 0;
	public TimeDialog nameDialog;
	public EditText nameEdit;
	
	public EditText oldPassEdit;
	public EditText newPassEdit;
	public EditText confirmEdit;
	public TimeDialog passDialog;
	
	public EditText ipEdit;
	public EditText netMaskEdit;
	public EditText getWayEdit;
	public CheckBox checkox;
	public TimeDialog ipDialog;
	/**
	 * Taken from the intent and passed to every LocalSearchAdapter built here. It is 0 when the
	 * extra is missing.
	 */
	int parentId;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ac_search_device);
		parentId = getIntent().getIntExtra("parentId", 0);
		listView = (ListView) findViewById(R.id.lvLive);
		back = (Button) findViewById(R.id.btnLiveBack);
		add = (Button) findViewById(R.id.btntitleadd);
		edit = (Button) findViewById(R.id.modify_device);
		searchAgain = (Button) findViewById(R.id.search_device_again);
		add.setVisibility(View.GONE);
		// The search runs as soon as the screen is created. search_device_again runs it again with
		// a new task.
		new ThreadSearchDevice().execute();
	}

	@Override
	protected void onResume() {
		back.setOnClickListener(this);
		add.setOnClickListener(this);
		edit.setOnClickListener(this);
		searchAgain.setOnClickListener(this);
		// Row taps do nothing unless edit mode is armed. The tap disarms it, restores the edit
		// button image and opens the chooser for that row.
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int index, long time) {
				if (isEdit) {
						isEdit = false;
						position = index;
						edit.setBackgroundResource(R.drawable.device_edit);
						chooseEdit = new TimeDialog(AcSearchDevice.this,
								R.style.MyDialog_choose,
								R.layout.search_edit_choose);
						chooseEdit.setTitle("修改设备");
						chooseEdit.view.findViewById(R.id.modify_name)
								.setOnClickListener(AcSearchDevice.this);
						chooseEdit.view.findViewById(R.id.modify_pass)
								.setOnClickListener(AcSearchDevice.this);
						chooseEdit.view.findViewById(R.id.modify_ip_getway)
								.setOnClickListener(AcSearchDevice.this);
						chooseEdit.setCanceledOnTouchOutside(true);
						chooseEdit.show();
				}
			}
		});
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	public class ThreadSearchDevice extends
			AsyncTask<Void, Void, List<SearchDeviceInfo>> {

		@Override
		protected List<SearchDeviceInfo> doInBackground(Void... params) {
			// Each run assigns a fresh list to the field, so position and the dialogs afterwards
			// refer to the latest results.
			list = new ArrayList<SearchDeviceInfo>();
			// ServerAddress must already contain "host:port". Without a ":", hostAndPort[1] throws.
			// AcRegister appends the default port when one is missing.
			String[] hostAndPort = StreamData.ServerAddress.split(":");
			String address = hostAndPort[0];
			int port = Integer.parseInt(hostAndPort[1]);
			String userName = StreamData.UserName;
			String password = StreamData.Password;
			String id = Utility.GetIMSI(AcSearchDevice.this);
			
			System.out.println(address+":"+port+"  "+userName);

			TLoginParam tmpLoginParam = new TLoginParam();
			tmpLoginParam.iClientType = 3;
			tmpLoginParam.sDevModel = "Android";
			tmpLoginParam.sDevVersion = "v1.0.1";
			tmpLoginParam.sClientOwner = "umeye";
			tmpLoginParam.sClientCustomFlag = StreamData.CustomName;

			if (Utility.isZh(AcSearchDevice.this)) {
				tmpLoginParam.sClientLanguage = "SimpChinese";
			} else {
				tmpLoginParam.sClientLanguage = "English";
			}
			// A new client replaces the shared StreamData.playerclient. It is initialised with the
			// stored server, user name and password before the search starts.
			StreamData.playerclient = new PlayerClient();
			StreamData.playerclient.InitParam(address, port, userName,
					password, id, tmpLoginParam);

			// The return value is used as the number of results, and indexes 0 to searchRet - 1
			// are fetched. Zero or a negative value leaves the list empty, which onPostExecute
			// reports with a toast.
			int searchRet = StreamData.playerclient.StartSearchDev(10);

			for (int i = 0; i < searchRet; i++) {
				TSearchDev tsearch = StreamData.playerclient
						.SearchDevByIndex(i);
				Log.w("searchRet", "UMId :" + tsearch.sIpaddr_1 + " , "
						+ tsearch.sCloudServerAddr + " , " + tsearch.sDevName + ",currentIp:" +tsearch.currentIp + ",connectState" + tsearch.connectState);
				SearchDeviceInfo searchInfo = new SearchDeviceInfo(
						tsearch.dwVendorId, tsearch.sDevName, tsearch.sDevId,
						tsearch.sDevUserName, tsearch.bIfSetPwd,
						tsearch.bIfEnableDhcp, tsearch.sAdapterName_1,
						tsearch.sAdapterMac_1, tsearch.sIpaddr_1,
						tsearch.sNetmask_1, tsearch.sGateway_1,tsearch.usChNum,tsearch.currentIp,tsearch.connectState);
				list.add(searchInfo);
			}
			
			for (int i = 0; i < list.size(); i++) {
				Log.e("list", "List UMId :"
						+ list.get(i).sIpaddr_1 + " , "
						+ list.get(i).sCloudServerAddr + " , "
						+ list.get(i).sDevName);
			}

			// The search is stopped only after every entry has been read by index.
			StreamData.playerclient.StopSearchDev();
			return list;
		}

		@Override
		protected void onPostExecute(List<SearchDeviceInfo> flist) {
			// This method reads the field list rather than the flist parameter. Both refer to the
			// same list returned by doInBackground.
			pd.dismiss();
			if (list.size() > 0) {
				sAdapter = new LocalSearchAdapter(list, AcSearchDevice.this,parentId);
				listView.setAdapter(sAdapter);
				listView.startLayoutAnimation();
			} else {
				// The rows of an earlier search go too, as list no longer holds them.
				listView.setAdapter(null);
				Show.toast(AcSearchDevice.this, R.string.nodataerro);
			}
			super.onPostExecute(list);
		}

		@Override
		protected void onPreExecute() {
			// Created once and reused. Touches outside it do not close it, so it stays until the
			// search ends.
			if (pd == null) {
				pd = new ProgressDialog(AcSearchDevice.this);
				pd.setMessage(getResources()
						.getString(R.string.searching_device));
				pd.setCanceledOnTouchOutside(false);
			}
			pd.show();
			super.onPreExecute();
		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnLiveBack:
			finish();
			break;
		case R.id.search_device_again:
			new ThreadSearchDevice().execute();
			break;
		case R.id.modify_device:
			// This only arms edit mode and changes the button image. The chooser opens on the next
			// row tap.
			isEdit = true;
			edit.setBackgroundResource(R.drawable.device_edit_p);
			break;
		case R.id.modify_name:
			chooseEdit.dismiss();
			nameDialog = new TimeDialog(AcSearchDevice.this,
					R.style.MyDialog_choose, R.layout.search_edit_name);
			nameEdit = (EditText) nameDialog.view
					.findViewById(R.id.search_edit_name_id);
			// The name field starts with the current name of the entry at position.
			nameEdit.setText(list.get(position).sDevName);
			nameDialog.view.findViewById(R.id.modify_name_submmit)
					.setOnClickListener(this);
			nameDialog.view.findViewById(R.id.modify_name_cancel)
					.setOnClickListener(this);
			nameDialog.setTitle(R.string.modify_user);
			nameDialog.setCanceledOnTouchOutside(true);
			nameDialog.show();
			break;
		case R.id.modify_name_submmit:
			nameDialog.dismiss();
			// The dialog is already closed when an empty name is rejected, so the user has to
			// reopen it to try again.
			if (!TextUtils.isEmpty(nameEdit.getText().toString())) {
				new ModifySearchDeviceNameThread(list.get(position), handler,
						nameEdit.getText().toString()).start();
			} else {
				Show.toast(AcSearchDevice.this, R.string.input_not_empty);
			}
			break;
		case R.id.modify_name_cancel:
			nameDialog.dismiss();
			break;
		case R.id.modify_pass:
			chooseEdit.dismiss();
			int width = (int) getResources().getDimension(
					R.dimen.modify_pass_dialog_width);
			int height = (int) getResources().getDimension(
					R.dimen.modify_pass_dialog_height);
			passDialog = new TimeDialog(AcSearchDevice.this,
					R.style.MyDialog_choose, R.layout.search_edit_pass, width,
					height);
			oldPassEdit = (EditText) passDialog.view
					.findViewById(R.id.modify_old_password);
			newPassEdit = (EditText) passDialog.view
					.findViewById(R.id.modify_new_password);
			confirmEdit = (EditText) passDialog.view
					.findViewById(R.id.modify_confirm_password);
			passDialog.view.findViewById(R.id.modify_pass_submmit)
					.setOnClickListener(this);
			passDialog.view.findViewById(R.id.modify_pass_cancel)
					.setOnClickListener(this);
			passDialog.setCanceledOnTouchOutside(true);
			passDialog.setTitle(R.string.modify_pass);
			passDialog.show();
			break;
		case R.id.modify_pass_submmit:
			String oldpass = oldPassEdit.getText().toString();
			String newPass = newPassEdit.getText().toString();
			String confirmPass = confirmEdit.getText().toString();
			// On a mismatch the dialog stays open, so the user can correct the entries. On a match
			// the dialog closes and the old and new passwords go to the worker thread.
			if (confirmPass.equals(newPass)) {
				passDialog.dismiss();
				new ModifySearchDevicePassThread(list.get(position), handler,
						oldpass, newPass).start();
			} else {
				Show.toast(AcSearchDevice.this, R.string.different_password);
			}
			break;
		case R.id.modify_pass_cancel:
			passDialog.dismiss();
			break;
		case R.id.modify_ip_getway:
			chooseEdit.dismiss();
			int width1 = (int) getResources().getDimension(
					R.dimen.modify_pass_dialog_width);
			int height1 = (int) getResources().getDimension(
					R.dimen.modify_ip_dialog_height);
			ipDialog = new TimeDialog(AcSearchDevice.this,R.style.MyDialog_choose, R.layout.search_edit_ip,width1,height1);
			checkox = (CheckBox) ipDialog.view.findViewById(R.id.ip_cheked);
			// A non-zero DHCP flag checks the box. For example, 1 gives a checked box with the
			// address fields disabled, and 0 gives an unchecked box with them editable.
			boolean cheked = (list.get(position).bIfEnableDhcp == 0)?false:true;
			checkox.setChecked(cheked);
					
			// The listener is attached after setChecked, so the initial state does not fire it;
			// the fields are therefore disabled separately below. The listener reaches ipEdit and
			// the other fields through the activity, and they are assigned just below before any
			// toggle.
			checkox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					if (isChecked) {
						ipEdit.setEnabled(false);
						netMaskEdit.setEnabled(false);
						getWayEdit.setEnabled(false);
					}else {
						ipEdit.setEnabled(true);
						netMaskEdit.setEnabled(true);
						getWayEdit.setEnabled(true);
					}
				}
			});
			
			ipEdit = (EditText) ipDialog.view.findViewById(R.id.modify_search_ip);
			netMaskEdit = (EditText) ipDialog.view.findViewById(R.id.modify_search_netmask);
			getWayEdit = (EditText) ipDialog.view.findViewById(R.id.modify_search_getway);
			
			if (cheked) {
				ipEdit.setEnabled(false);
				netMaskEdit.setEnabled(false);
				getWayEdit.setEnabled(false);
			}
			
			ipEdit.setText(list.get(position).sIpaddr_1);
			netMaskEdit.setText(list.get(position).sNetmask_1);
			getWayEdit.setText(list.get(position).sGateway_1);
			
			ipDialog.view.findViewById(R.id.modify_ip_submmit).setOnClickListener(this);
			ipDialog.view.findViewById(R.id.modify_ip_cancel).setOnClickListener(this);
			ipDialog.setCanceledOnTouchOutside(true);
			ipDialog.setTitle(R.string.modify_ip );
			ipDialog.show();
		
			break;
		case R.id.modify_ip_submmit:
			ipDialog.dismiss();
			String newIp = ipEdit.getText().toString();
			String newNetMask = netMaskEdit.getText().toString();
			String newGateWay = getWayEdit.getText().toString();
			// All three fields must be non-empty, even when DHCP is checked. The dialog closes
			// before this check, whatever its outcome.
			if(!TextUtils.isEmpty(newIp) && !TextUtils.isEmpty(newGateWay) && !TextUtils.isEmpty(newNetMask)){
				new ModifySearchDeviceIpThread(list.get(position), handler,newIp,newNetMask,newGateWay,checkox.isChecked()).start();
			}else{
				Show.toast(AcSearchDevice.this, R.string.input_not_empty);
			}
			break;
		case R.id.modify_ip_cancel:
			ipDialog.dismiss();
			break;
		default:
			break;
		}
	}

	/**
	 * Built as a field of the activity on the UI thread, so messages sent by the modify threads
	 * are handled on the UI thread, where views can be touched.
	 */
	public Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case ModifySearchDevicePassThread.MODIFY_SUCCESS:
				Show.toast(AcSearchDevice.this, R.string.modify_success);
				break;
			case ModifySearchDevicePassThread.MODIFY_FAILE:
				Show.toast(AcSearchDevice.this, R.string.modify_connect_fail);
				break;
			case ModifySearchDeviceNameThread.MODIFY_SUCCESS:
				// The new name is read from nameEdit, which still holds the submitted text after
				// its dialog was dismissed.
				sAdapter.list.get(position).sDevName = nameEdit.getText().toString();
				sAdapter.notifyDataSetChanged();
				Show.toast(AcSearchDevice.this, R.string.modify_success);
				break;
			case ModifySearchDeviceNameThread.MODIFY_FAILE:
				Show.toast(AcSearchDevice.this, R.string.modify_connect_fail);
				break;
			case ModifySearchDeviceIpThread.MODIFY_SUCCESS:
				Show.toast(AcSearchDevice.this, R.string.modify_success);
				// The DHCP flag, IP address, netmask and gateway are written back to the listed entry.
				sAdapter.list.get(position).bIfEnableDhcp = checkox.isChecked()?1:0;
				sAdapter.list.get(position).sIpaddr_1 = ipEdit.getText().toString();
				sAdapter.list.get(position).sNetmask_1 = netMaskEdit.getText().toString();
				sAdapter.list.get(position).sGateway_1 = getWayEdit.getText().toString();
				sAdapter.notifyDataSetChanged();
				break;
			case ModifySearchDeviceIpThread.MODIFY_FAILE:
				Show.toast(AcSearchDevice.this, R.string.modify_connect_fail);
				break;

			default:
				break;
			}
		}
	};
}
