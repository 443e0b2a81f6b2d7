/*
 * Lets the user view and edit a stored device or channel entry. onCreate takes the node from
 * StreamData.modifiNode, shows a blocking progress dialog and starts GetDeviceinfoList to query
 * the node's info through StreamData.playerclient. The handler receives the result on the main
 * thread and fills the form according to node type and connection mode; when the isModifyStream
 * extra is set it also disables every text field. The confirm button validates the input, writes
 * it into the shared info object and starts EditThread, whose Edit call chooses one of four modify
 * calls; the handler then shows a toast and closes the screen on success.
 */
package com.WeltaRen;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.LanveZo.R;
import com.Player.Core.PlayerClient;
import com.Player.Source.TDevNodeInfor;
import com.widget.Show;

/**
 * DVR修改界面
 */
public class AcModifyDevice extends Activity implements View.OnClickListener {
	/**
	 * Message codes that the worker threads post to the handler, so that all view updates run on
	 * the main thread.
	 */
	private final int GET_OK = 0, GET_FAIL = 1, EDIT_OK = 2, EDIT_FAIL = 3;
	public EditText deviceInput, channelInput, portInput, userInput, passInput,
			umidInput;
	public RadioGroup rgType;
	public RadioButton rbMain, rbSub;
	private ProgressDialog pdLoading;
	/**
	 * The entry being edited, taken from StreamData.modifiNode; its node field is passed to the
	 * query and to every modify call.
	 */
	private PlayNode node;
	/** 0没有改变，1为改变了 */
	private int isChanged = 0;
	/**
	 * Stays null until GetDeviceinfoList gets a result; the confirm handler overwrites its fields
	 * with the form input, and Edit then reads them as the request.
	 */
	public TDevNodeInfor info;
	View layChannel, portlayout;
	/**
	 * Set from the radio group when the user confirms, and passed as the last argument to each
	 * modify call.
	 */
	int stream = 0;// 码流 0为主码流 ，1为次码流
	/** 是否只修改码流 true就禁用其它控件*/
	boolean isModifyStream=false;
	/** 处理获取和修改设备信息的结果 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case GET_OK:
				pdLoading.dismiss();

				TextView tvChannels=(TextView)findViewById(R.id.channelType);
				TextView tvID=(TextView)findViewById(R.id.idType);
				// A device shows its channel count read-only, as stored; a channel node shows
				// iChNo + 1. For example, a stored 2 shows as "3", and if the user keeps that
				// value Edit sends 3 - 1 = 2 back.
				if (node.node.iNodeType == 1) {
					// 设备
					tvChannels.setText(getString(R.string.maxchannel));
					channelInput.setFocusable(false);
					channelInput.setBackgroundResource(R.drawable.password_p_p);
					tvChannels.setEnabled(false);
					channelInput.setText(info.iChNo + "");
				} else if (node.node.iNodeType == 2) {
					// 通道
					tvChannels.setText(getString(R.string.maxchannel_num));
					channelInput.setText(info.iChNo + 1 + "");
				}

				userInput.setText(info.pDevUser);
				passInput.setText(info.pDevPwd);

				// The connection mode decides whether umidInput shows the address or the cloud id,
				// and whether the port row is visible. Any other mode leaves both as they are.
				if (info.iConnMode == PlayerClient.NPC_D_MPI_MON_DEV_NODE_CONNECT_DER) {
					// 直连
					tvID.setText( getString(R.string.user_address));
					umidInput.setText(info.pAddress + "");
					// 端口
					portlayout.setVisibility(View.VISIBLE);
					portInput.setText(String.valueOf(info.devport));

				} else if (info.iConnMode == PlayerClient.NPC_D_MPI_MON_DEV_NODE_CONNECT_CLOUD) {
					// 云连接
					tvID.setText( getString(R.string.umid));
					umidInput.setText(info.pDevId + "");
					portlayout.setVisibility(View.GONE);
				}
				// In stream-only mode every text field is disabled and gets the greyed background,
				// so only the stream radio buttons stay usable.
				if(isModifyStream){
					umidInput.setEnabled(false);
					portInput.setEnabled(false);

					userInput.setEnabled(false);

					passInput.setEnabled(false);
					channelInput.setEnabled(false);
					deviceInput.setEnabled(false);
					
					umidInput.setBackgroundResource(R.drawable.password_p_p);
					portInput.setBackgroundResource(R.drawable.password_p_p);

					passInput.setBackgroundResource(R.drawable.password_p_p);
					userInput.setBackgroundResource(R.drawable.password_p_p);
					
					
					channelInput.setBackgroundResource(R.drawable.password_p_p);
					deviceInput.setBackgroundResource(R.drawable.password_p_p);
				}
                // A streamtype of 1 selects the sub stream; any other value selects the main
                // stream.
                if(info.streamtype ==1){
                    rbSub.setChecked(true);
                }else {
                    rbMain.setChecked(true);
                }
				
				break;
			// Only the dialog is closed here. info stays null, so a later confirm shows the
			// network error toast.
			case GET_FAIL:
				pdLoading.dismiss();
				break;
			case EDIT_OK:
				pdLoading.dismiss();
				Show.toast(AcModifyDevice.this, R.string.modify_success);
				finish();
				break;
			case EDIT_FAIL:
				pdLoading.dismiss();
				Show.toast(AcModifyDevice.this, R.string.modify_connect_fail);
				break;
			case 4:
				Show.toast(AcModifyDevice.this, R.string.modify_success);
				finish();
				break;
			case 5:
				Show.toast(AcModifyDevice.this, R.string.modify_connect_fail);
				break;
			default:
				break;
			}
		}
	};

	// 编辑设备信息
	class EditThread extends Thread {
		@Override
		public void run() {
			super.run();
			if (Edit()) {
				handler.sendEmptyMessage(EDIT_OK);
			} else {
				handler.sendEmptyMessage(EDIT_FAIL);
			}
		}
	}

	/**
	 * 编辑设备信息
	 */
	public boolean Edit() {
		// Stays -1 when the node is neither a camera nor a DVR, or its connection mode matches
		// neither branch, so Edit then returns false.
		int result = -1;
		boolean isOk;
		// Camera calls take the channel index iChNo - 1, converting the 1-based value from the
		// form back; DVR calls take no channel.
		if (node.isCamera()) {
			// 编辑IPC
			if (info.iConnMode == PlayerClient.NPC_D_MPI_MON_DEV_NODE_CONNECT_DER) {
				result = StreamData.playerclient
						.UMEye_ModifyDirectCamera(
								node.node,// 设备
								info.sNodeName, 
								info.dwVendorId, // 厂
								info.pAddress,// IP
								info.devport,// 访问端口
								info.pDevUser,// 账号
								info.pDevPwd,// 密码
								info.iChNo - 1, isChanged, stream);
			} else if (info.iConnMode == PlayerClient.NPC_D_MPI_MON_DEV_NODE_CONNECT_CLOUD) {
				result = StreamData.playerclient
						.UMEye_ModifyP2pCloudCamera(
								node.node,
								info.sNodeName, 
								info.pDevId, // 即为Umeye呢称
								info.pDevUser, // 用户名
								info.pDevPwd, // 密码
								info.iChNo - 1, isChanged, stream);
			}
		} else if (node.IsDvr()) {
			// 编辑
			if (info.iConnMode == PlayerClient.NPC_D_MPI_MON_DEV_NODE_CONNECT_DER) {
				result = StreamData.playerclient.UMEye_ModifyDirectDev(
						node.node, info.sNodeName, // DVR 名称
						info.dwVendorId, info.pAddress,// IP
						info.devport, info.pDevUser,// 账号
						info.pDevPwd, isChanged, stream);
			} else if (info.iConnMode == PlayerClient.NPC_D_MPI_MON_DEV_NODE_CONNECT_CLOUD) {
				result = StreamData.playerclient.UMEye_ModifyP2pCloudDev(
						node.node, info.sNodeName, info.pDevId, // 即为
						// Umeye呢称
						info.pDevUser, // 用户名
						info.pDevPwd, // 密码
						isChanged, stream);
			}
		}
		// Any positive result counts as success. Only then is CommonData.GetDataFromServer called
		// with the same client, before the handler reports.
		isOk = result>0;
		if (isOk) {
			CommonData.GetDataFromServer(StreamData.playerclient);
		}
		return isOk;
	}

	// 获取设备信息
	class GetDeviceinfoList extends Thread {
		@Override
		public void run() {
			// Assigned on this worker thread and read later on the main thread after the GET_OK
			// message.
			info = StreamData.playerclient.QueryDevNodeInfo(node.node);

			if (info != null) {
				Log.w("info", "设备名：" + info.sNodeName + "厂商：" + info.dwVendorId
						+ ",设备类型：" + info.devicetype + "，用户名:" + info.pDevUser
						+ ",UmeyeID :" + info.pDevId + "，地址："
						+ info.pAddress + "连接模式：" + info.iConnMode + "码流："
						+ info.streamtype + "通道数：" + info.iChNo);
				handler.sendEmptyMessage(GET_OK);
			} else {
				handler.sendEmptyMessage(GET_FAIL);
			}
			super.run();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ac_modify_device);
		Intent intent = getIntent();
		// The flag defaults to false, which keeps the full form editable.
		isModifyStream =intent.getBooleanExtra("isModifyStream", false);
		
		// StreamData.modifiNode must already be set by the caller, because node.node is
		// dereferenced a few lines below.
		node = StreamData.modifiNode;
		findViewById(R.id.btn_sure).setOnClickListener(this);
		findViewById(R.id.btnLiveBack).setOnClickListener(this);
		deviceInput = (EditText) findViewById(R.id.username);
		userInput = (EditText) findViewById(R.id.deviceusername);
		passInput = (EditText) findViewById(R.id.password);
		channelInput = (EditText) findViewById(R.id.channel);
		umidInput = (EditText) findViewById(R.id.umid);
		portInput = (EditText) findViewById(R.id.portInput);

		rgType = (RadioGroup) findViewById(R.id.stream_type);
		rbMain = (RadioButton) findViewById(R.id.maintype);
		rbSub = (RadioButton) findViewById(R.id.subtype);

		layChannel = findViewById(R.id.layout_channel);
		portlayout = findViewById(R.id.port_layout);

		deviceInput.setText(node.node.sNodeName);
		// Placeholder shown until GET_OK replaces it with the queried channel value.
		channelInput.setText("1");
		ShowGetLoading();
		new GetDeviceinfoList().start();

	}

	/**
	 * Creates a new non-cancelable dialog on each call. It serves both the query and the edit, and
	 * the handler dismisses whichever one was created last.
	 */
	public void ShowGetLoading() {
		pdLoading = new ProgressDialog(AcModifyDevice.this);
		pdLoading.setCancelable(false);
		pdLoading.show();
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	/**
	 * Back closes the screen without saving anything.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnLiveBack:
			finish();
			break;
		case R.id.btn_sure:
			// Without the queried info (GET_FAIL) there is nothing to edit.
			if (info == null) {
				Show.toast(this, R.string.networkerro);
				return;
			}
			String name = deviceInput.getText().toString();
			int channel;
			try {
				// Empty or non-numeric channel text shows the over_maxchannel toast and stops
				// before anything is sent.
				channel = Integer.parseInt(channelInput.getText().toString());
			} catch (NumberFormatException e) {
				Show.toast(this, getString(R.string.over_maxchannel));
				return;
			}
			String user = userInput.getText().toString();
			String pass = passInput.getText().toString();
			String id = umidInput.getText().toString();
			if (TextUtils.isEmpty(name)) {
				deviceInput.setError(getString(R.string.input_not_empty));
				deviceInput.requestFocus();
				return;
			}
			// Only zero is rejected here; negative values pass this check.
			if (channel == 0) {
				Show.toast(this, getString(R.string.channel_is_not_0));
				return;
			}

			// If neither button is checked, stream keeps its previous value, which is 0 at first.
			if (rgType.getCheckedRadioButtonId() == R.id.maintype) {
				stream = 0;
			} else if (rgType.getCheckedRadioButtonId() == R.id.subtype) {
				stream = 1;

			}
			// isChanged becomes 1 only when the chosen stream differs from the stored one. For
			// example, a stored streamtype of 0 with sub selected gives stream = 1 and isChanged =
			// 1.
			if(info.streamtype==stream){
				//没有修改码流
				isChanged =0;
			}else {
				isChanged =1;
				
			}
			info.iChNo = channel;
			info.pDevUser = user;
			info.sNodeName = name;
			info.pDevPwd = pass;
			// The meaning of umidInput follows the connection mode: it holds the cloud id for
			// cloud mode and the address for direct mode, where a numeric port is also required.
			if (info.iConnMode == PlayerClient.NPC_D_MPI_MON_DEV_NODE_CONNECT_CLOUD) {
				info.pDevId = id;
			} else if (info.iConnMode == PlayerClient.NPC_D_MPI_MON_DEV_NODE_CONNECT_DER) {
				info.pAddress = id;
				int port;
				try {
					port = Integer.parseInt(portInput.getText().toString());
				} catch (NumberFormatException e) {
					Show.toast(this, R.string.input_not_empty);
					return;
				}
				info.devport = port;
			}
			// A new loading dialog covers the edit until the handler receives EDIT_OK or
			// EDIT_FAIL.
			ShowGetLoading();
			new EditThread().start();
			break;

		default:
			break;
		}

	}

}
