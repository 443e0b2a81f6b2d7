/*
 * Lets the user browse a tree of device nodes held by CommonData one level at a time, and add
 * folders, cameras and multi-channel devices under the node being shown. Where the user is in the
 * tree is held by currentLevel and currentParent, and every redraw goes through RefreshListView,
 * which reads CommonData for that pair and passes the rows to the adapter. Slow work runs on plain
 * threads: server lists, adds and the 60-second refresh. Those threads report back only by posting
 * message codes to handler, which changes views on the main thread. The two add dialogs share one
 * set of click, link-mode and vendor listeners, and the isCamera flag decides which dialog's
 * fields are read.
 */
package com.WeltaRen;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.LanveZo.R;
import com.Player.Core.PlayerClient;
import com.Player.Source.TFileListNode;
import com.widget.TimeDialog;
import com.zijunlin.Zxing.Demo.AcCode;

import java.util.List;

@SuppressWarnings("deprecation")
public class AcDeviceManage extends Activity implements View.OnClickListener, RadioGroup.OnCheckedChangeListener,
		AdapterView.OnItemSelectedListener {

	public TextView txtTitle , txtAddCamera , txtAddDevice , txtAddDir;
	public Button back, add, searchBtn, localSearch, addBtn, addNormal;
	public View addLayout;
	/**
	 * Rows of the current level. Item clicks index into it by position, which is why clicks are
	 * ignored while search results are shown instead.
	 */
	public List<PlayNode> nodeList;
	public ListView listView;
	public com.adapter.DeviceManagerAdapter dma;
	public Spinner spVendor , spVendor_dev;
	
	private UpdataReceiver upReceiver;
	private DevReceiver receiver;
	/**
	 * Message codes posted to handler by worker threads and receivers. AddThread.OK,
	 * AddThread.ERROR and the literal 10 share the same switch, so any new code needs a value
	 * distinct from all of them.
	 */
	public static final int REFRESH = -1;
	public static final int ADD_DIR_SUCCESS = 4;
	public static final int ADD_DIR_FIALED = 5;
	public static final int NO_EMPTY = 9;
	private final int GET_OK = 8;
	private final int GET_OK_DEV = 6;
	private final int GET_FAIL = 7;

	/**
	 * True while the children of a DVR node are shown. The add and search buttons stay hidden
	 * until GoBack clears it.
	 */
	private boolean parentIsDvr = false;

	/**
	 * Channel count for the device dialog, set by the BtnNum buttons to "1", "4", "8", "16" or
	 * "32". The camera dialog reads channelInput instead.
	 */
	private String chanalNum = "1";

	public int edit = -1;
	private Boolean isSearch = false;// 是否搜索
	/**
	 * Depth below the root, which is 0. currentParent is the node id whose children are listed; it
	 * is 0 at the root, which GoBack also falls back to when no parent is found.
	 */
	public int currentLevel = 0;
	private int currentParent;
	/**
	 * Volatile because onPause and onDestroy write it on the main thread while the refresh
	 * thread's loop reads it.
	 */
	private volatile boolean isRefresh = true;// 子线程是否继续
	private Thread refreshThread;
	public View layP2P, layAddress , layP2P_dev , layAddress_dev;
	public View layVendor , layVendor_dev;
	public EditText deviceInput, idInput, userInput, passInput, channelInput, addressInput, portInput;
	public EditText deviceInput_dev, idInput_dev, userInput_dev, passInput_dev, channelInput_dev, addressInput_dev, portInput_dev;
	public RadioGroup streamType, linkMode;
	public RadioGroup streamType_dev, linkMode_dev;
	int mode = 0;// 0表示根据device id添加设备，1表示根据ip地址添加设备
	private EditText searchInput;

	public ImageButton erweimaBtn;
	private ImageButton btnSearch;
	public ImageButton erweimaBtn_dev;
	public ProgressDialog progressDialog;
	public TimeDialog addDialog;							//添加摄像头
	public TimeDialog addDialog_dev;						//添加设备
	/**
	 * Vendor id passed to AddThread by addAddress. It comes from the vendor spinner, or from
	 * StreamData.CustomID when that is nonzero.
	 */
	int madeId;

	/**
	 * Which dialog is active: true for the camera dialog, false for the device dialog. Set by the
	 * menu item that opened it and read by btn_add and onCheckedChanged.
	 */
	private boolean isCamera = true;
	public boolean adddvr = false;
	/**
	 * Filled on a worker thread by GetCamaraList or GetDeviceList. It is read on the main thread
	 * once GET_OK or GET_OK_DEV arrives, and by onItemSelected. Spinner position i is infoList
	 * index i.
	 */
	private List<DeviceInfo> infoList;
	public ArrayAdapter<String> adapter;

	private Button btn1, btn2, btn3, btn4, btn5;

	/**
	 * Registers both receivers, builds the two add dialogs, looks up their fields and attaches the
	 * adapter. Main-screen listeners are attached later, in onResume.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ac_device_manage);
		
		// Any broadcast with this action makes UpdataReceiver post REFRESH, so other screens can
		// force this list to redraw.
		upReceiver = new UpdataReceiver();
        IntentFilter upFilter = new IntentFilter();
        upFilter.addAction("android.intent.action.MY_RECEIVER");
        registerReceiver(upReceiver,upFilter);
                
        receiver = new DevReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("android.intent.action.DEV_RECEIVER");
        registerReceiver(receiver,filter,getPackageName() + ".permission.DEV_RECEIVER",null);// 只收持有签名权限的应用发来的删除
        
		back = (Button) findViewById(R.id.btnLiveBack);
		add = (Button) findViewById(R.id.btntitleadd);
		addLayout = findViewById(R.id.add_device_layout);
		searchBtn = (Button) findViewById(R.id.search_device);

		addBtn = (Button) findViewById(R.id.manage_add_device);
		listView = (ListView) findViewById(R.id.lvLive);
		searchInput = (EditText) findViewById(R.id.search_input);
		btnSearch = (ImageButton) findViewById(R.id.btnLiveSearch);
		txtTitle = (TextView) findViewById(R.id.tvListTitle);
		txtAddCamera = (TextView) findViewById(R.id.menu_add_camera);
		txtAddDevice = (TextView) findViewById(R.id.menu_add_device);
		txtAddDir = (TextView) findViewById(R.id.menu_add_dir);

		int width = (int) getResources().getDimension(R.dimen.add_dialog_width);
		// The two dialog layouts reuse the same ids (username, umid, channel and so on). Every
		// lookup below therefore goes through that dialog's own view to reach the right instance.
		addDialog_dev = new TimeDialog(this, R.style.MyDialog_choose2, R.layout.add_device_dialog, width, ViewGroup.LayoutParams.WRAP_CONTENT);
		addDialog = new TimeDialog(this, R.style.MyDialog_choose2, R.layout.add_camara_dialog, width, ViewGroup.LayoutParams.WRAP_CONTENT);
		deviceInput = (EditText) addDialog.view.findViewById(R.id.username);
		idInput = (EditText) addDialog.view.findViewById(R.id.umid);
		userInput = (EditText) addDialog.view.findViewById(R.id.deviceusername);
		passInput = (EditText) addDialog.view.findViewById(R.id.password);
		channelInput = (EditText) addDialog.view.findViewById(R.id.channel);
		streamType = (RadioGroup) addDialog.view.findViewById(R.id.stream_type);
		linkMode = (RadioGroup) addDialog.view.findViewById(R.id.rg_link_mode);
		addressInput = (EditText) addDialog.view.findViewById(R.id.device_address);
		portInput = (EditText) addDialog.view.findViewById(R.id.device_port);
		spVendor = (Spinner) addDialog.view.findViewById(R.id.device_vendor);
		// Both link-mode groups report to onCheckedChanged. It tells them apart only by isCamera,
		// not by which group fired.
		linkMode.setOnCheckedChangeListener(this);
		layP2P = addDialog.view.findViewById(R.id.layout_p2p);
		layAddress = addDialog.view.findViewById(R.id.layout_address);
		layVendor = addDialog.view.findViewById(R.id.layout_device_vendor);

		// The QR button has the id erweima in both dialogs, so one onClick case handles both. The
		// scan result is written to both id fields.
		View view = addDialog.view.findViewById(R.id.erweima);
		view.setVisibility(View.VISIBLE);
		view.setOnClickListener(this);
		addDialog.view.findViewById(R.id.btn_add).setOnClickListener(this);
		addDialog.view.findViewById(R.id.btn_cancel).setOnClickListener(this);
		addDialog.setCanceledOnTouchOutside(false);
		progressDialog = new ProgressDialog(this);

		
		deviceInput_dev = (EditText) addDialog_dev.view.findViewById(R.id.username);
		idInput_dev = (EditText) addDialog_dev.view.findViewById(R.id.umid);
		userInput_dev = (EditText) addDialog_dev.view.findViewById(R.id.deviceusername);
		passInput_dev = (EditText) addDialog_dev.view.findViewById(R.id.password);
		channelInput_dev = (EditText) addDialog_dev.view.findViewById(R.id.channel);
		streamType_dev = (RadioGroup) addDialog_dev.view.findViewById(R.id.stream_type);
		linkMode_dev = (RadioGroup) addDialog_dev.view.findViewById(R.id.rg_link_mode);
		addressInput_dev = (EditText) addDialog_dev.view.findViewById(R.id.device_address);
		portInput_dev = (EditText) addDialog_dev.view.findViewById(R.id.device_port);
		spVendor_dev = (Spinner) addDialog_dev.view.findViewById(R.id.device_vendor);
		linkMode_dev.setOnCheckedChangeListener(this);
		layP2P_dev = addDialog_dev.view.findViewById(R.id.layout_p2p);
		layAddress_dev = addDialog_dev.view.findViewById(R.id.layout_address);
		layVendor_dev = addDialog_dev.view.findViewById(R.id.layout_device_vendor_dev);

		View view_dev = addDialog_dev.view.findViewById(R.id.erweima);
		view_dev.setVisibility(View.VISIBLE);
		view_dev.setOnClickListener(this);
		addDialog_dev.view.findViewById(R.id.btn_add).setOnClickListener(this);
		addDialog_dev.view.findViewById(R.id.btn_cancel).setOnClickListener(this);
		
		btn1 = (Button) addDialog_dev.view.findViewById(R.id.num1);
		btn2 = (Button) addDialog_dev.view.findViewById(R.id.num2);
		btn3 = (Button) addDialog_dev.view.findViewById(R.id.num3);
		btn4 = (Button) addDialog_dev.view.findViewById(R.id.num4);
		btn5 = (Button) addDialog_dev.view.findViewById(R.id.num5);
		// Starts with no highlight. Opening the device dialog highlights btn1.
		initChBtn();
		btn1.setOnClickListener(new BtnNum());
		btn2.setOnClickListener(new BtnNum());
		btn3.setOnClickListener(new BtnNum());
		btn4.setOnClickListener(new BtnNum());
		btn5.setOnClickListener(new BtnNum());

		// A nonzero custom id hides both vendor pickers, and addAddress then uses it as madeId
		// instead of the spinner choice.
		StreamData.CustomID  = Integer.parseInt(getString(R.string.custom_id));
		if(StreamData.CustomID != 0){
			layVendor.setVisibility(View.GONE);
			layVendor_dev.setVisibility(View.GONE);
		}else{
			layVendor.setVisibility(View.VISIBLE);
			layVendor_dev.setVisibility(View.VISIBLE);
		}
		// Created with parentIsDvr still false; onResume loads the first rows.
		dma = new com.adapter.DeviceManagerAdapter(this, parentIsDvr);
		listView.setAdapter(dma);
	}

	@Override
	protected void onResume() {
		// Redraws the current level, resets the menu icon, attaches listeners, and restarts the
		// 60-second refresh thread that onPause stops.
		RefreshListView(currentLevel,currentParent, true, parentIsDvr);	
		addBtn.setBackgroundResource(R.drawable.menu);
		
		back.setOnClickListener(this);
		add.setOnClickListener(this);
		searchBtn.setOnClickListener(this);
		addBtn.setOnClickListener(this);
		btnSearch.setOnClickListener(this);
		txtAddDir.setOnClickListener(this);
		txtAddCamera.setOnClickListener(this);
		txtAddDevice.setOnClickListener(this);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
				// While searching, the adapter shows search results but nodeList still holds the
				// level's rows, so a position would point at the wrong node.
				if (!isSearch) {
					// A directory opens one level down. A DVR node also opens one level down but
					// hides add and search. Any other node does nothing on click.
					if (nodeList.get(position).IsDirectory()) {
						currentLevel++;
						currentParent = nodeList.get(position).node.dwNodeId;
						// false is passed explicitly, so resetting parentIsDvr after this call
						// does not change what is drawn.
						RefreshListView(currentLevel, currentParent, true, false);
						parentIsDvr = false;
						addLayout.setVisibility(View.GONE);
					} else if(nodeList.get(position).IsDvr()) {
						Log.w("IsDvr","IsDvr~~~~~~~~~~~~~~");
						currentLevel++;
						currentParent = nodeList.get(position).node.dwNodeId;

						parentIsDvr = true;
						RefreshListView(currentLevel, currentParent, true, true);

						addBtn.setVisibility(View.INVISIBLE);
						searchBtn.setVisibility(View.INVISIBLE);
						addLayout.setVisibility(View.GONE);
					}
				}
			}
		});
        refreshListData();
		super.onResume();
	}

	/**
	 * Reloads nodeList from CommonData for the level and parent and hands it to the adapter with
	 * the DVR flag. The title is built from currentParent rather than parentId, so callers must
	 * set currentParent first.
	 */
	public void RefreshListView(int level, int parentId, boolean isfresh, boolean parentIsDvr) {
		nodeList = CommonData.GetList(level, parentId);
		dma.setNodeListAndIsDVR(nodeList , parentIsDvr);				//是否是dvr设备
		txtTitle.setText(CommonData.GetCurrentParentName(getString(R.string.main_category_device_manage), currentParent));
	}

	/**
	 * Leaves search mode, then either climbs one level or, at the root, opens AcMainCategory and
	 * finishes.
	 */
	public void GoBack() {
		parentIsDvr = false;
		isSearch = false;
		if (!TextUtils.isEmpty(searchInput.getText().toString()))
			searchInput.setText("");
		if (currentLevel > 0) {
			addBtn.setVisibility(View.VISIBLE);
			searchBtn.setVisibility(View.VISIBLE);
			addLayout.setVisibility(View.GONE);
			currentLevel--;
			dma.setParentIsDvr(false);
			// Example: at level 2 showing the children of node 17 whose parent is node 5, the
			// level becomes 1, currentParent becomes 5, and the children of 5 are listed. A null
			// parent means node 17 was top-level, so root id 0 is used.
			PlayNode parent = CommonData.GetParent(currentParent);
			if (parent == null) {
				currentParent = 0;
			} else {
				currentParent = parent.node.dwNodeId;
			}
			RefreshListView(currentLevel, currentParent, true , parentIsDvr);
			System.out.println("返回层:" + currentLevel);
		} else {
			Intent intent = new Intent(this, AcMainCategory.class);
			startActivity(intent);
			finish();
		}
	}

	@Override
	protected void onPause() {
		// The flag is cleared before the interrupt so the loop ends even if the interrupt lands
		// outside the sleep. An interrupt during the 60-second sleep ends the thread through
		// InterruptedException.
		isRefresh = false;
		refreshThread.interrupt();
		super.onPause();
	}

	
	  @Override
	    protected void onDestroy() {
	        // Unregisters the two receivers registered in onCreate.
	        unregisterReceiver(upReceiver);
	        unregisterReceiver(receiver);
	        isRefresh = false;
	        super.onDestroy();
	    }

	/**
	 * One handler for the main screen and both dialogs. btn_add, btn_cancel and erweima carry the
	 * same ids in each dialog.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnLiveBack:
			GoBack();
			break;
		case R.id.menu_add_dir:
			// A positive CheckPoporNot result is treated as the right to add; otherwise a no-right
			// dialog is shown. The same check guards LAN search and addDevice.
			int bdir = StreamData.playerclient.CheckPoporNot(null, PlayerClient.NPC_D_MPI_MON_USER_POP_ADD_CAMERA);
			if(bdir > 0){
				addDir();
			}else{
				CommonData.showRightDialog(this, R.string.no_right_add);
			}
			break;
		case R.id.menu_add_device:					//添加设备
			initChBtn();
			btn1.setBackgroundResource(R.color.btn_blue);
			deviceInput_dev.setText("");
			idInput_dev.setText("");
			passInput_dev.setText("");
			userInput_dev.setText("");
			channelInput_dev.setText("1");
			addressInput_dev.setText("");
			// isCamera must be set before onCheckedChanged, because that method uses it to choose
			// which dialog's layouts to toggle.
			isCamera = false;
			// Re-applies this dialog's checked link mode. mode is shared, and the other dialog may
			// have changed it last.
			onCheckedChanged(linkMode_dev, linkMode_dev.getCheckedRadioButtonId());
			// The dialog opens only when GetDeviceList posts GET_OK_DEV. On GET_FAIL only the
			// progress dialog closes.
			progressDialog.show();
			new GetDeviceList().start();
			break;
		case R.id.menu_add_camera:					//添加摄像头
			deviceInput.setText("");
			idInput.setText("");
			passInput.setText("");
			userInput.setText("");
			channelInput.setText("");
			addressInput.setText("");
			isCamera = true;
			onCheckedChanged(linkMode, linkMode.getCheckedRadioButtonId());
			progressDialog.show();
			channelInput.setText("1");
			new GetCamaraList().start();
			break;
		case R.id.btn_cancel:						//取消添加摄像头和设备
			// Both are dismissed because btn_cancel has the same id in both dialogs.
			addDialog.dismiss();
			addDialog_dev.dismiss();
			break;
		case R.id.btnLiveSearch:
			if (TextUtils.isEmpty(searchInput.getText().toString())) {
				Toast.makeText(this, R.string.intput_keyword, Toast.LENGTH_SHORT).show();
				return;
			}
			isSearch = true;
			// Results replace the adapter contents with the DVR flag off. REFRESH is skipped while
			// isSearch is true so the results stay until GoBack.
			dma.setNodeListAndIsDVR(CommonData.GetResult(searchInput.getText().toString()) , false);//过滤出包含关键字的结果
			break;
		case R.id.manage_add_device:
			if (addLayout.getVisibility() == View.GONE) {
				addBtn.setBackgroundResource(R.drawable.menu_h);
				addLayout.setVisibility(View.VISIBLE);
			} else {
				addBtn.setBackgroundResource(R.drawable.menu);
				addLayout.setVisibility(View.GONE);
			}
			break;
		case R.id.search_device:							//搜索局域网内摄像头
			int isRight = StreamData.playerclient.CheckPoporNot(null, PlayerClient.NPC_D_MPI_MON_USER_POP_ADD_CAMERA);
			if(isRight > 0){
				Intent intent = new Intent(AcDeviceManage.this, AcSearchDevice.class);
				// Hands currentParent to AcSearchDevice under the key "parentId".
				intent.putExtra("parentId", currentParent);
				startActivity(intent);
			}else{
				CommonData.showRightDialog(this, R.string.no_right_add);
			}
			break;
		case R.id.erweima:							// 扫描二维码
			// Request code 0 is the one onActivityResult checks.
			startActivityForResult(new Intent(AcDeviceManage.this, AcCode.class), 0);
			break;
		case R.id.btn_add:
			// isCamera tells addDevice which dialog's fields to read.
			addDevice(isCamera);
			break;
		}
	}

	/**
	 * Asks for a name, then on confirm creates the folder on a worker thread under the current
	 * parent, or at the root when no parent node is found. The result is posted as ADD_DIR_FIALED
	 * for an empty name or a failed add, as 10 when the add worked but reloading server data
	 * failed, and as ADD_DIR_SUCCESS otherwise.
	 */
	public void addDir() {// 添加文件夹
		addLayout.setVisibility(View.GONE);
		addBtn.setBackgroundResource(R.drawable.menu);
		View view = LayoutInflater.from(this).inflate(R.layout.add_dir_layout, null);
		final EditText input = (EditText) view.findViewById(R.id.edit_add_dir);
		TextView txtname = (TextView) view.findViewById(R.id.txt_add_dir);
		txtname.setText(getString(R.string.add_dir));
		new AlertDialog.Builder(this).setTitle(getString(R.string.add_dir)).setView(view)
		.setPositiveButton(getString(R.string.positive), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				progressDialog.show();
				new Thread() {
					public void run() {
						String dirName = input.getText().toString();
						if (TextUtils.isEmpty(dirName)) {
							handler.sendEmptyMessage(ADD_DIR_FIALED);
						} else {
							TFileListNode node = null;
							PlayNode parent = CommonData.GetCurrentParent(currentParent);
							if (parent == null) {// 在根目录底下添加目录
								node = null;
								Log.w("tag", "在根目录下添加目录");
							} else {// 在此目录底下添加目录
								node = parent.node;
								Log.w("tag", "在z子目录下添加目录");
							}
							if (StreamData.AddDirectory(node, dirName)) {// 添加目录
								// The list is reloaded from the server so the new folder shows up
								// when ADD_DIR_SUCCESS redraws.
								if (CommonData.GetDataFromServer(StreamData.playerclient)) {// 更新列表
									handler.sendEmptyMessage(ADD_DIR_SUCCESS);
								} else {
									handler.sendEmptyMessage(10);
								}
							} else {
								handler.sendEmptyMessage(ADD_DIR_FIALED);
							}
						}
					};
				}.start();

			}
		}).setNegativeButton(getString(R.string.negative), null).show();
	}

	void addDevice(boolean isCamera) {
		int isRight = StreamData.playerclient.CheckPoporNot(null, PlayerClient.NPC_D_MPI_MON_USER_POP_ADD_CAMERA);
		if(isRight > 0){
			// mode 1 means the address fields are shown and mode 0 the device-id fields, as last
			// set by onCheckedChanged.
			if (mode == 1) {
				addAddress(isCamera);
			} else {
				addP2P(isCamera);
			}
		}else{
			CommonData.showRightDialog(this, R.string.no_right_add);
		}
			
	}

	/**
	 * Checks the active dialog's name, address, port and user name, in that order; the password
	 * may be empty. The first empty one shows a toast and nothing starts. When all are filled, it
	 * starts an AddThread with the vendor id, channel count and stream type.
	 */
	void addAddress(boolean isCamera) {//根据ip地址添加
		// A nonzero custom id overrides any vendor picked in the spinner.
		if(StreamData.CustomID != 0){
			madeId = StreamData.CustomID;	
		}
		String deviceName = deviceInput.getText().toString().trim();
		String address = addressInput.getText().toString().trim();
		String port = portInput.getText().toString().trim();
		String username = userInput.getText().toString().trim();
		String pass = passInput.getText().toString().trim();
		
		String deviceName_dev = deviceInput_dev.getText().toString().trim();
		String address_dev = addressInput_dev.getText().toString().trim();
		String port_dev = portInput_dev.getText().toString().trim();
		String username_dev = userInput_dev.getText().toString().trim();
		String pass_dev = passInput_dev.getText().toString().trim();
		int stream;
		String channels;
		// The camera channel must be non-empty and not 0; either case shows over_maxchannel and
		// stops.
		if(isCamera){
			channels = channelInput.getText().toString().trim();
			if(TextUtils.isEmpty(channels)){
				com.widget.Show.toast(this, getString(R.string.over_maxchannel));
				return ;
			}else{
				if(Integer.parseInt(channels) == 0){
					com.widget.Show.toast(this, getString(R.string.over_maxchannel));
					return ;
				}
			}
			channels = channelInput.getText().toString().trim();
		}else{
			// The device channel count comes from the BtnNum buttons; pressing num3, for example,
			// gives "8".
			channels = chanalNum;
		}
		// Stream 0 when the maintype radio is checked, 1 for any other selection.
		if(!isCamera){
			if(streamType_dev.getCheckedRadioButtonId() == R.id.maintype){
				stream = 0;
			}else{
				stream = 1;
			}
		}else{
			if(streamType.getCheckedRadioButtonId() == R.id.maintype){
				stream = 0;
			}else{
				stream = 1;
			}
		}
		
		if(!isCamera){
			if(TextUtils.isEmpty(deviceName_dev)){
				com.widget.Show.toast(this, R.string.input_not_empty);
			}else if(TextUtils.isEmpty(address_dev) || TextUtils.isEmpty(port_dev)){
				com.widget.Show.toast(this, R.string.input_not_empty);
			}else if(TextUtils.isEmpty(username_dev)){
				com.widget.Show.toast(this, R.string.enter_user_name);
			}else{
				progressDialog.show();
				TFileListNode node = null;
				// A null parent node places the new entry at the root, as in addDir.
				PlayNode parent = CommonData.GetCurrentParent(currentParent);
				if (parent == null) {
					node = null;
					Log.w("tag", "在根目录下添加目录");
				} else {
					node = parent.node;
					Log.w("tag", "在z子目录下添加目录");
				}
				new AddThread(isCamera, node, handler, deviceName_dev, address_dev, port_dev, madeId, Integer
						.parseInt(channels), username_dev, pass_dev,stream).start();
			}
		}else{
			if (TextUtils.isEmpty(deviceName)) {
				com.widget.Show.toast(this, R.string.input_not_empty);
			} else if (TextUtils.isEmpty(address) || TextUtils.isEmpty(port)) {
				com.widget.Show.toast(this, R.string.input_not_empty);
			} else if (TextUtils.isEmpty(username)) {
				com.widget.Show.toast(this, R.string.enter_user_name);
			} else {
				progressDialog.show();
				TFileListNode node = null;
				PlayNode parent = CommonData.GetCurrentParent(currentParent);
				if (parent == null) {
					node = null;
					Log.w("tag", "在根目录下添加目录");
				} else {
					node = parent.node;
					Log.w("tag", "在z子目录下添加目录");
				}
				new AddThread(isCamera, node, handler, deviceName, address, port, madeId, Integer
						.parseInt(channels), username, pass,stream).start();
			}
		}
	}

	/**
	 * Same checks and flow as addAddress, but it needs a device id instead of address and port. It
	 * uses the AddThread constructor that takes no vendor id.
	 */
	void addP2P(boolean isCamera) {//根据device id添加
		String deviceName = deviceInput.getText().toString().trim();
		String Umid = idInput.getText().toString().trim();
		String username = userInput.getText().toString().trim();
		String pass = passInput.getText().toString().trim();
		String deviceName_dev = deviceInput_dev.getText().toString().trim();
		String Umid_dev = idInput_dev.getText().toString().trim();
		String username_dev = userInput_dev.getText().toString().trim();
		String pass_dev = passInput_dev.getText().toString().trim();

		int stream;
		String channels;
		if(isCamera){
			channels = channelInput.getText().toString().trim();
			if(TextUtils.isEmpty(channels)){
				com.widget.Show.toast(this, getString(R.string.over_maxchannel));
				return ;
			}else{
				if(Integer.parseInt(channels) == 0){
					com.widget.Show.toast(this, getString(R.string.over_maxchannel));
					return ;
				}
			}
		}else{
			channels = chanalNum;
		}
	if(!isCamera){
		if(streamType_dev.getCheckedRadioButtonId() == R.id.maintype){
			stream = 0;
		}else{
			stream = 1;
		}
	}else{
		if(streamType.getCheckedRadioButtonId() == R.id.maintype){
			stream = 0;
		}else{
			stream = 1;
		}
	}
	if(!isCamera){
		if(TextUtils.isEmpty(deviceName_dev)){
			com.widget.Show.toast(this, R.string.input_not_empty);
		}else if(TextUtils.isEmpty(Umid_dev)){
			com.widget.Show.toast(this, R.string.input_not_empty);
		}else if(TextUtils.isEmpty(username_dev)){
			com.widget.Show.toast(this, R.string.enter_user_name);
		}else{
			progressDialog.show();
			TFileListNode node = null;
			PlayNode parent = CommonData.GetCurrentParent(currentParent);
			if (parent == null) {
				node = null;
				Log.w("tag", "在根目录下添加目录");
			} else {
				node = parent.node;
				Log.w("tag", "在z子目录下添加目录");
			}
			new AddThread(isCamera, node, handler, deviceName_dev, Umid_dev, Integer.parseInt(channels)
					, username_dev, pass_dev,stream).start();
		}
	}else{
		if (TextUtils.isEmpty(deviceName)) {
			com.widget.Show.toast(this, R.string.input_not_empty);
		} else if (TextUtils.isEmpty(Umid)) {
			com.widget.Show.toast(this, R.string.input_not_empty);
		} else if (TextUtils.isEmpty(username)) {
			com.widget.Show.toast(this, R.string.enter_user_name);
		} else {
			progressDialog.show();
			TFileListNode node = null;
			PlayNode parent = CommonData.GetCurrentParent(currentParent);
			if (parent == null) {
				node = null;
				Log.w("tag", "在根目录下添加目录");
			} else {
				node = parent.node;
				Log.w("tag", "在z子目录下添加目录");
			}
			new AddThread(isCamera, node, handler, deviceName, Umid, Integer.parseInt(channels)
					, username, pass,stream).start();
		}
	}
}

	// 每60秒刷新列表
	public void refreshListData() {

		// Set before the thread starts, so a restart after onPause runs again. The loop re-checks
		// after the sleep, so a stop during the sleep skips the server call.
		isRefresh = true;
		(refreshThread = new Thread() {
			public void run() {
				try {
					while (isRefresh) {
						Thread.sleep(60000);
						if(isRefresh){
							boolean isUpdata = CommonData.GetDataFromServer(StreamData.playerclient);
							// REFRESH is posted only when GetDataFromServer returns true.
							if (isUpdata) {
								Log.e("live_updata", "列表刷新~~~~~~~~~~~~·~~~~~");
								handler.sendEmptyMessage(REFRESH);
							}
						}
					} 
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			};
		}).start();
	}

	/**
	 * Built during activity construction, so it runs on the main thread, where the view updates
	 * below are allowed.
	 */
	public Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case REFRESH:
				// Ignored in search mode so the periodic refresh does not overwrite the search
				// results.
				if (!isSearch)
					RefreshListView(currentLevel, currentParent, false, parentIsDvr);
				break;
			case ADD_DIR_SUCCESS:
				progressDialog.dismiss();
				RefreshListView(currentLevel, currentParent, true, parentIsDvr);
				com.widget.Show.toast(AcDeviceManage.this, R.string.add_success);
				break;
			case ADD_DIR_FIALED:
				progressDialog.dismiss();
				com.widget.Show.toast(AcDeviceManage.this, R.string.add_failed);
				break;
			// A successful add closes both dialogs and the progress dialog, then redraws the
			// current level.
			case AddThread.OK:
				addDialog.dismiss();
				addDialog_dev.dismiss();
				progressDialog.dismiss();
				com.widget.Show.toast(AcDeviceManage.this, R.string.add_success);
				RefreshListView(currentLevel, currentParent, true, parentIsDvr);
				break;
			case AddThread.ERROR:
				progressDialog.dismiss();
				addDialog.dismiss();
				com.widget.Show.toast(AcDeviceManage.this, R.string.add_failed);
				break;
			// Posted by addDir when the folder was created but reloading server data failed.
			case 10:
				progressDialog.dismiss();
				addDialog.dismiss();
				com.widget.Show.toast(AcDeviceManage.this, R.string.networkerro);
				break;
			case GET_OK:
				progressDialog.dismiss();
				// Spinner entries are the infoList names in order, so onItemSelected can map a
				// position straight back to infoList. Selection 0 makes the first vendor the
				// choice.
				adapter = new ArrayAdapter<String>(AcDeviceManage.this,android.R.layout.simple_spinner_item);
				adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
				for(int i=0;i<infoList.size();i++){
					adapter.add(infoList.get(i).getName());
				}
				spVendor.setAdapter(adapter);
				spVendor.setOnItemSelectedListener(AcDeviceManage.this);
				spVendor.setSelection(0);
				addDialog.show();
				addLayout.setVisibility(View.GONE);
				addBtn.setBackgroundResource(R.drawable.menu);
				break;
			case GET_OK_DEV:
				progressDialog.dismiss();
				adapter = new ArrayAdapter<String>(AcDeviceManage.this,android.R.layout.simple_spinner_item);
				adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
				for(int i=0;i<infoList.size();i++){
					adapter.add(infoList.get(i).getName());
				}
				spVendor_dev.setAdapter(adapter);
				spVendor_dev.setOnItemSelectedListener(AcDeviceManage.this);
				spVendor_dev.setSelection(0);
				addDialog_dev.show();
				addLayout.setVisibility(View.GONE);
				addBtn.setBackgroundResource(R.drawable.menu);
				break;
			// No dialog opens and no message is shown; only the progress dialog closes.
			case GET_FAIL:
				progressDialog.dismiss();
				break;
			}
		}
	};

	/**
	 * Same fetch as GetDeviceList. The two differ only in the message they post, which tells
	 * handler which dialog to open. An empty list posts GET_FAIL.
	 */
	class GetCamaraList extends Thread{

		@Override
		public void run() {
			infoList = CommonData.GetDeviceList();
			if(infoList.size() > 0){
				handler.sendEmptyMessage(GET_OK);
			}else{
				handler.sendEmptyMessage(GET_FAIL);
			}
			super.run();
		}
	}

	class GetDeviceList extends Thread{

		@Override
		public void run() {
			infoList = CommonData.GetDeviceList();
			if(infoList.size() > 0){
				handler.sendEmptyMessage(GET_OK_DEV);
			}else{
				handler.sendEmptyMessage(GET_FAIL);
			}
			super.run();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key goes through GoBack, so it climbs levels before leaving the screen.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			GoBack();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK) { // RESULT_OK = -1
			if (requestCode == 0) {
				// Either dialog may have started the scan, so the "resultCodeServer" extra is
				// written to both id fields.
				idInput.setText(data.getStringExtra("resultCodeServer"));
				idInput_dev.setText(data.getStringExtra("resultCodeServer"));
			}
		}
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// rg_link_mode is the id in both dialogs, and isCamera picks which layout pair to toggle.
		// mode_p2p sets mode 0 and shows the id fields; any other choice sets mode 1 and shows the
		// address fields.
		if (group.getId() == R.id.rg_link_mode) {
			if (checkedId == R.id.mode_p2p) {
				mode = 0;
				if(!isCamera){
					layP2P_dev.setVisibility(View.VISIBLE);
					layAddress_dev.setVisibility(View.GONE);
				}else{
					layP2P.setVisibility(View.VISIBLE);
					layAddress.setVisibility(View.GONE);
				}
			} else {
				mode = 1;
				if(!isCamera){
					layP2P_dev.setVisibility(View.GONE);
					layAddress_dev.setVisibility(View.VISIBLE);
				}else{		
					layP2P.setVisibility(View.GONE);
					layAddress.setVisibility(View.VISIBLE);
				}
			}
		}
	}

	@Override
	public void onItemSelected(AdapterView<?> arg0, View arg1, int position, long arg3) {
			Log.d("position_vendor", String.valueOf(position));
			// Both spinners share this listener. position indexes the infoList from the last
			// fetch, which is the one behind the dialog now open.
			madeId = infoList.get(position).getId();
			Log.d("madeId", String.valueOf(madeId));
	}

	@Override
	public void onNothingSelected(AdapterView<?> arg0) {
	}
	
	public class DevReceiver extends BroadcastReceiver{

		@Override
		public void onReceive(Context context, Intent intent) {
			// Acts only when the "delData" extra equals "delData". REFRESH is posted only when
			// CommonData.delData() returns true.
			String str = intent.getExtras().getString("delData");
			if("delData".equals(str)){
				Log.d("00", "00");
				if (CommonData.delData()) {
					handler.sendEmptyMessage(REFRESH);
				}
			}
		}		
	}
	
	public void initChBtn() {
		// Resource 0 clears the background, so no channel button looks selected.
		btn1.setBackgroundResource(0);
		btn2.setBackgroundResource(0);
		btn3.setBackgroundResource(0);
		btn4.setBackgroundResource(0);
		btn5.setBackgroundResource(0);
	}
	
	/**
	 * Maps num1 to num5 onto 1, 4, 8, 16 and 32 channels, clears every highlight, then highlights
	 * only the pressed button.
	 */
	class BtnNum implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.num1:
				chanalNum = "1";
				initChBtn();
				btn1.setBackgroundResource(R.color.btn_blue);
				break;
				
			case R.id.num2:
				chanalNum = "4";
				initChBtn();
				btn2.setBackgroundResource(R.color.btn_blue);
				break;
				
			case R.id.num3:
				chanalNum = "8";
				initChBtn();
				btn3.setBackgroundResource(R.color.btn_blue);
				break;
				
			case R.id.num4:
				chanalNum = "16";
				initChBtn();
				btn4.setBackgroundResource(R.color.btn_blue);
				break;
			case R.id.num5:
				chanalNum = "32";
				initChBtn();
				btn5.setBackgroundResource(R.color.btn_blue);
				break;

			default:
				break;
			}
		}
		
	}
	
	public class UpdataReceiver extends BroadcastReceiver{
		public boolean[] ret;
		boolean update = false;
		@Override
		public void onReceive(Context context, Intent intent) {
			// Posts REFRESH for every matching broadcast without looking at the intent's contents.
			handler.sendEmptyMessage(REFRESH);
		}
	}
}
