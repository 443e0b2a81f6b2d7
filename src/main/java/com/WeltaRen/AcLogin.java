/*
 * Drives the login screen: it loads the saved server, user, password and domain from a small XML
 * config under the app's data directory and lets the user edit them, with the server address
 * edited in a drop-down popup. It then signs in on a worker thread through the shared
 * StreamData.playerclient, either with the typed account or, in local mode, with fixed
 * credentials. The worker reports back through a main-thread Handler, which opens the main
 * category screen on OK, starts the push service, or shows an error text. Every login attempt and
 * the back key write the fields back to the config file. At start-up an AsyncTask asks the server
 * for a newer client; if the user agrees, it downloads the package to external storage, shows
 * progress through a second Handler, and hands the file to the installer.
 */
package com.WeltaRen;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.LanveZo.R;
import com.Player.Core.PlayerClient;
import com.Player.Source.TLoginParam;
import com.Player.Source.TNewVerInfo;
import com.utils.Utils;
import com.utils.WriteLogThread;
import com.widget.MyDialog;
import com.widget.UserInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class AcLogin extends Activity implements View.OnClickListener {

	/**
	 * Message code the download thread posts to handle after each chunk, so the progress bar is
	 * refreshed on the main thread.
	 */
	private static final int UPDATA = 1;
	/**
	 * Fixed credentials that LoginServer sends in place of the typed ones in local mode; the
	 * session-reuse check also compares against them.
	 */
	private static final String LOCALPASSWORD = "nologinuser";
	private static final String LOCALUSER = "nologinuser";
	String newVersion;
	TextView t1, t2, t3;
	Context con;
	// 网络连接状态
	public final static int OK = 0;
	/**
	 * Codes passed through handler: OK (0) opens the main screen and PUSHSERVICE_ISRUN (3) starts
	 * the push service; any other value is treated as a login error code. CONNECT_FAIL and
	 * ONLINE_CKECK share the value -1.
	 */
	public final static int CONNECT_FAIL = -1;
	public final static int DES = -2;
	public final static int ONLINE_CKECK = -1;
	public final static int PUSHSERVICE_ISRUN = 3;
	private EditText txtUserName;
	private EditText txtPassword;
	private CheckBox cbRemeber;
	private EditText txtAddress;
	private Button mLogin;
	private LinearLayout llUser;
	private LinearLayout llPassword;
	private Button register;
	private Button setting;
	private EditText txtDomain;
	private String mAddress;
	private String mUserID;
	private String mPassword;
	private String mDomain;
	private ProgressBar progressBar;
	private TextView txtVersion;
	private String version;
	private TextView txtImsi;
	private TextView forgetPass;
	/**
	 * Read once in onCreate from Utils.getImsi, then sent as the client token, kept in UserInfo
	 * and written to the config file.
	 */
	private String imsi = null;
	/**
	 * Host and port split out of the address field by the login thread; recreateClient reads them,
	 * so they must be assigned before it runs.
	 */
	public String address;
	public int port;
	/**
	 * Set in onDestroy so the version check does not show its dialog on a destroyed activity.
	 */
	boolean isFinish = false;
	private TextView guider;

	/* 保存临时参数 */
	public String currentUsername;
	public String currentPwd;
	public static String currentIP;
	public static String currentPort;
	public static String currentDeviceID;
	public static String currentCaption;
	public static String currentChannelIndex;

	public static int NPC_D_MON_CLIENT_TYPE_PC = 1;				//PC客户端
	public static int NPC_D_MON_CLIENT_TYPE_IPHONE = 2;			//手机客户端IOS
	public static int NPC_D_MON_CLIENT_TYPE_ANDRIOD_PHONE = 3;			//手机客户端ANDROID
	public static int NPC_D_MON_CLIENT_TYPE_IPAD = 4;				//ipad客户端IOS
	public static int NPC_D_MON_CLIENT_TYPE_ANDRIOD_PANEL = 5;			//Android平板
	public static int NPC_D_MON_CLIENT_TYPE_WEB_OCX = 6;				//WEB网页OCX插件客户端

	/**
	 * Popup that holds the server address field; txtAddress lives inside it, so the address is
	 * edited here but read by CheckInput and LoginServer.
	 */
	private PopupWindow pw;
	private Button viewCancel;
	private Button viewSure;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.ac_login);

		// The custom name feeds the login parameters, the vendor flag and the version query, so it
		// must be set before any of them run.
		StreamData.CustomName = getString(R.string.custom_name);

		getIntent().getBooleanExtra("isFirst", true);

		// 初始化控件
		txtVersion = (TextView) findViewById(R.id.version);
		txtImsi = (TextView) findViewById(R.id.imsi);

		t1 = (TextView) findViewById(R.id.id1);
		t2 = (TextView) findViewById(R.id.id2);
		t3 = (TextView) findViewById(R.id.id3);

		txtUserName = (EditText) findViewById(R.id.userid);
		txtPassword = (EditText) findViewById(R.id.password);
		cbRemeber = (CheckBox) findViewById(R.id.cbRemeber);
		llUser = (LinearLayout) findViewById(R.id.ll_user);
		llPassword = (LinearLayout) findViewById(R.id.ll_passwrod);
		register = (Button) findViewById(R.id.btn_register);
		txtDomain = (EditText) findViewById(R.id.txtDomain);
		forgetPass = (TextView) findViewById(R.id.froget_pass);
		guider = (TextView) findViewById(R.id.new_guider);

		// 服务器地址设置弹窗
		View view = LayoutInflater.from(this).inflate(R.layout.popup, null);
		view.setBackgroundResource(R.drawable.popup_bg);
		viewSure = (Button) view.findViewById(R.id.button1_sure);
		viewCancel = (Button) view.findViewById(R.id.button2_cancel);
		txtAddress = (EditText) view.findViewById(R.id.server_id);

		// Not focusable at construction; focus is turned on just below so the address field can
		// take keyboard input.
		pw = new PopupWindow(view, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, false);
		pw.setBackgroundDrawable(getResources().getDrawable(R.drawable.popup_bg));
		pw.setFocusable(true);
		// This empty bitmap replaces the background set two lines up; a non-null background
		// together with outside-touchable lets a tap outside dismiss the popup.
		pw.setBackgroundDrawable(new BitmapDrawable());
		pw.setOutsideTouchable(true);

		// 使用自定义路径
		StreamData.ConfigXmlname = "//data//data//" + this.getPackageName() + "//" + StreamData.ConfigXmlname_1;
		StreamData.NodelistXmlname = "//data//data//" + this.getPackageName();
		ConfigXml tmpXml = new ConfigXml();

		// 使用单独的配置文件
		try {
			File file = new File(StreamData.ConfigXmlname);
			// Without a saved file the StreamData values are left as they are, so the fields show
			// whatever the process already held.
			if (file.exists()) {

				String xml = tmpXml.getXml(StreamData.ConfigXmlname);
				tmpXml.parseXml(xml);
				Log.d("tmpXml.username", tmpXml.username);
				StreamData.ServerAddress = tmpXml.server;
				StreamData.UserName = tmpXml.username;
				StreamData.Password = tmpXml.password;
				StreamData.Domain = tmpXml.domain;
				currentUsername = tmpXml.username;
				currentPwd = tmpXml.password;
				cbRemeber.setChecked(tmpXml.rememberPassword);

			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		mAddress = StreamData.ServerAddress;
		mUserID = StreamData.UserName;
		mPassword = StreamData.Password;
		mDomain = StreamData.Domain;
		txtUserName.setText(mUserID);
		txtPassword.setText(mPassword);
		txtDomain.setText(mDomain);
		mLogin = (Button) findViewById(R.id.btn_login);
		setting = (Button) findViewById(R.id.login_setting);
		txtAddress.setText(mAddress);
		// Only the first activity to reach this line becomes the shared context; later instances
		// keep the earlier one.
		if (StreamData.mContext == null)
			StreamData.mContext = this;
		imsi = Utils.getImsi(this);
		StreamData.imsi = imsi;
		txtImsi.setText(imsi);
		// getVersionName also stores the name in version, which the update check at the end of
		// onCreate sends to the server.
		try {
			String versionName = getVersionName();
			txtVersion.setText(versionName);
		} catch (Exception e) {
			e.printStackTrace();
		}

		viewCancel.setOnClickListener(this);
		viewSure.setOnClickListener(this);
		register.setOnClickListener(this);
		forgetPass.setOnClickListener(this);
		guider.setOnClickListener(this);
		mLogin.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				LoginServer(false);
			}
		});
		findViewById(R.id.btn_login_local).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				LoginServer(true);
			}
		});
		setting.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// 判断是否已显示
				if (pw.isShowing()) {
					pw.dismiss();
				} else {
					pw.showAsDropDown(setting);
				}
			}
		});

		// Runs after the fields are filled from the config so that a password that is not
		// remembered is cleared. It runs before CheckIsCall, so a password passed in an intent is
		// kept.
		CheckRemeberPassword();

		CheckIsCall();

		// 获得用户名焦点变换样式
		txtUserName.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					llUser.setBackgroundResource(R.drawable.edit_bg_p);
				} else {
					llUser.setBackgroundResource(R.drawable.edit_bg);
				}
			}
		});
		// 获得密码焦点变换样式
		txtPassword.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					llPassword.setBackgroundResource(R.drawable.edit_bg_p);
				} else {
					llPassword.setBackgroundResource(R.drawable.edit_bg);
				}
			}
		});

		// The saved address as LoginServer reads it (no port: 8300); checked only when well formed.
		String saved = txtAddress.getText().toString();
		String[] hostAndPort = WithDefaultPort(saved).split(":");
		String host = hostAndPort[0];
		if (hostAndPort.length == 2 && host.length() > 0 && hostAndPort[1].matches("\\d{1,5}"))
			new UpdataNewVision(this, host, Integer.parseInt(hostAndPort[1]), version).execute();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	/* 存储登录信息 */
	private void SaveLoginInfotoXml() {
		// Copies the on-screen fields into StreamData and writes them out; called on back and
		// after every login attempt, whether it succeeded or not.
		StreamData.UserName = txtUserName.getText().toString();
		StreamData.Password = txtPassword.getText().toString();
		StreamData.Domain = txtDomain.getText().toString();
		StreamData.ServerAddress = txtAddress.getText().toString();
		StreamData.isRemenber = cbRemeber.isChecked();
		StreamData.imsi = txtImsi.getText().toString();
		writeToXML();
	}

	/** A server address without a port is read with port 8300. */
	public static String WithDefaultPort(String address) {
		return address.contains(":") ? address : address + ":8300";
	}

	public static void writeToXML() {
		// Attributes are HTML-encoded except imsi and remember. The password is written only when
		// remember is on; otherwise an empty string is stored.
		String xmlStr = "<root>\n" + "<Item server=\""
				+ TextUtils.htmlEncode(StreamData.ServerAddress) + "\" username=\""
				+ TextUtils.htmlEncode(StreamData.UserName) + "\" password=\""
				+ TextUtils.htmlEncode(StreamData.isRemenber ? StreamData.Password : "") + "\" domain=\""
				+ TextUtils.htmlEncode(StreamData.Domain) + "\" imsi=\""
				+ StreamData.imsi + "\" remember=\""
				+ StreamData.isRemenber + "\"/>\n" + "</root>";
		try {
			// The file is deleted and recreated because a RandomAccessFile opened in rw mode does
			// not truncate, so a shorter document would leave old bytes at its end.
			File file = new File(StreamData.ConfigXmlname);
			if (file.exists()) {
				file.delete();
			}
			file.createNewFile();
			RandomAccessFile randomFile = new RandomAccessFile(file, "rw");
			randomFile.write(xmlStr.getBytes(), 0, xmlStr.getBytes().length);
			randomFile.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/* 是否记住密码 */
	private void CheckRemeberPassword() {
		// Runs only at start-up: an unticked box empties the password field even if StreamData
		// still holds a password from earlier in the process.
		if (!cbRemeber.isChecked()) {
			txtPassword.setText("");
		}
	}

	@Override
	public boolean onSearchRequested() {
		return false;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back saves the fields and then asks before leaving; returning true consumes the key, so
		// the activity is not finished by the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			SaveLoginInfotoXml();
			ExitDialog();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/* 检查输入合法性 */
	public boolean CheckInput(boolean isLoginLocal) {
		// Trims the address, user and domain fields in place, then validates them; on failure it
		// shows a toast and returns false. Local login skips the user and password checks because
		// fixed credentials are used.
		boolean issucess = false;

		Resources res = getResources();
		txtAddress.setText(txtAddress.getText().toString().trim());
		txtUserName.setText(txtUserName.getText().toString().trim());
		txtDomain.setText(txtDomain.getText().toString().trim());
		String msg;

		if (txtAddress.getText().toString().trim().equals("")) {
			msg = res.getString(R.string.enter_server_address);
			Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
		}
		// The port, as LoginServer reads it (none: 8300), must be a number for a host name too.
		else if (!Utility.isValidNumber((txtAddress.getText().toString() + ":8300").split(":")[1])
				|| !IsContainLetter(txtAddress.getText().toString().trim())
				&& IsIllegalIPAddress(txtAddress.getText().toString().trim())) {
			msg = res.getString(R.string.malformat_address);
			Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
		} else {
			if (!isLoginLocal) {
				if (TextUtils.isEmpty(txtUserName.getText().toString())) {
					Show.toast(this, R.string.enter_user_name);
					return false;
				}
				if (TextUtils.isEmpty(txtPassword.getText().toString())) {
					Show.toast(this, R.string.enter_password);
					return false;
				}
			}
			issucess = true;
		}

		return issucess;
	}

	/* 判断是否为非法的ip地址 */
	public boolean IsIllegalIPAddress(String ip) {
		// With a colon, the host part must pass Utility.isValidIP and the part after the first
		// colon must be numeric; anything after a second colon is not examined. Without a colon
		// only the IP test applies.
		boolean isillegal = false;
		if (ip.contains(":")) {
			String[] hostAndPort = ip.split(":");
			isillegal = false;
			if (!Utility.isValidIP(hostAndPort[0]) || !Utility.isValidNumber(hostAndPort[1]))
				isillegal = true;
		} else {
			isillegal = false;
			if (!Utility.isValidIP(ip))
				isillegal = true;
		}
		return isillegal;
	}

	/* 是否包含英文字符 */
	public boolean IsContainLetter(String s) {
		// Lower-cases first so upper-case letters count, then stops at the first character ordered
		// strictly between 'a' and 'z'.
		boolean flag = false;
		String lowerCase = s.toLowerCase();
		for (int i = 0; i < lowerCase.length(); i++) {
			if (lowerCase.charAt(i) > 'a' && lowerCase.charAt(i) < 'z') {
				flag = true;
				break;
			}
		}

		return flag;
	}

	@Override
	protected void onNewIntent(Intent intent) {
		// Replaces the stored intent so later getIntent() calls see the newest one.
		setIntent(intent);
		super.onNewIntent(intent);
	}

	public void CheckIsCall() {
		// When another screen starts this one with isCall set, the address, user, password and
		// domain from the extras replace the values loaded from the config.
		Intent intent = getIntent();
		boolean isCall = intent.getBooleanExtra("isCall", false);
		System.out.println("isCall-->" + isCall);
		if (isCall) {
			txtAddress.setText("" + intent.getStringExtra("address"));
			txtUserName.setText(intent.getStringExtra("user"));
			txtPassword.setText(intent.getStringExtra("password"));
			txtDomain.setText(intent.getStringExtra("domain"));
		}
	}

	/**
	 * Validates the input, shows a modal progress dialog, then logs in on a new thread; every
	 * outcome comes back through handler, which dismisses the dialog.
	 */
	public void LoginServer(final boolean isLoginLocal) {
		if (!CheckInput(isLoginLocal))
			return;
		progressDialog = ProgressDialog.show(this, getText(R.string.loading), getText(R.string.loadingText), true, true);
		progressDialog.setCanceledOnTouchOutside(false);
		progressDialog.setCancelable(false);

		// The default port is appended on the main thread before the worker starts, so the
		// worker's split finds a port after the colon.
		txtAddress.setText(WithDefaultPort(txtAddress.getText().toString()));
		new WriteLogThread().start();

		new Thread() {
			@Override
			public void run() {
				String[] hostAndPort = txtAddress.getText().toString().split(":");
				address = hostAndPort[0];
				port = Integer.parseInt(hostAndPort[1]);

				// Local mode ignores the typed credentials and uses the fixed ones.
				String userName = isLoginLocal ? LOCALUSER : txtUserName.getText().toString();
				String password = isLoginLocal ? LOCALPASSWORD : txtPassword.getText().toString();

				TLoginParam tmpLoginParam = new TLoginParam();
				tmpLoginParam.iClientType = NPC_D_MON_CLIENT_TYPE_ANDRIOD_PHONE;
				tmpLoginParam.sDevModel = "Android";
				tmpLoginParam.sDevVersion = "v1.0.1"; /* 设备版本号 */
				tmpLoginParam.sClientOwner = StreamData.CustomName; /* 客户端名称 */
				tmpLoginParam.sClientCustomFlag = StreamData.CustomName;
				tmpLoginParam.sClientLanguage = Utility.isZh(AcLogin.this) ? "SimpChinese"
						: "English"; /* 客户端语言类型, SimpChinese-简体中文 English-英文*/
				tmpLoginParam.sClientToke = imsi;
				// The vendor flag is "qianming" only for the two listed custom names and "def"
				// otherwise; recreateClient passes it to the client.
				String sDevVendorFlag = ("cawdview_custom".equals(StreamData.CustomName)
						|| "qmeye_custom".equals(StreamData.CustomName)) ? "qianming" : "def";

				// The existing session is reused only if the client is logged in and the stored
				// UserInfo matches the new address, user name and password. In every other case
				// the client is rebuilt.
				if (StreamData.playerclient != null) {
					if (StreamData.playerclient.IsLogin()) {

						if (StreamData.userInfo != null) {
							if (!address.equals(StreamData.userInfo.getAddress())
									|| !userName.equals(StreamData.userInfo.getUserName())
									|| !password.equals(StreamData.userInfo.getPassword())) {
								recreateClient(userName, password, tmpLoginParam, isLoginLocal, sDevVendorFlag);
							}

							else {
								// Reuse path: the fields are saved and OK is reported without
								// calling LoginEx again.
								SaveLoginInfotoXml();
								handler.sendEmptyMessage(OK);
								return;
							}
						} else
							recreateClient(userName, password, tmpLoginParam, isLoginLocal, sDevVendorFlag);

					} else
						recreateClient(userName, password, tmpLoginParam, isLoginLocal, sDevVendorFlag);

				} else
					recreateClient(userName, password, tmpLoginParam, isLoginLocal, sDevVendorFlag);

				// A positive result means success; zero or less is a failure whose code comes from
				// GetLastErrorEx.
				int result = StreamData.playerclient.LoginEx();
				if (result > 0) {
					StreamData.playerclient.SetClientPush(true);
					// Recorded so the next attempt can decide whether the session can be reused.
					StreamData.userInfo = new UserInfo(address, userName, password, imsi, port, isLoginLocal);
					if (!isLoginLocal)
						startService(new Intent(AcLogin.this, AlarmService.class).putExtra("server", address).putExtra(
								"user", userName).putExtra("port", port));
					// Sent before OK. For this message the handler dismisses the progress dialog
					// and starts PushService; the later OK opens the main screen.
					handler.sendEmptyMessage(PUSHSERVICE_ISRUN);
					CommonData.GetDataFromServer(StreamData.playerclient);
				} else {
					// 登陆失败
					System.out.println("登陆失败");
				}
				SaveLoginInfotoXml();
				if (result <= 0) {
					// The error code is read before RealseClient, so it reflects this attempt.
					handler.sendEmptyMessage(StreamData.playerclient.GetLastErrorEx());
					StreamData.playerclient.RealseClient();
				} else
					handler.sendEmptyMessage(OK);
			}
		}.start();
	}

	public void recreateClient(String userName, String password, TLoginParam tmpLoginParam, boolean isLoginLocal,
			String sDevVendorFlag) {
		// Stops the push service, which the handler starts again after a successful login. If no
		// client exists, one is created only so RealseClient has something to release before the
		// replacement is built.
		stopService(new Intent(this, PushService.class));
		Log.d("islogin", "logout");
		if (StreamData.playerclient == null)
			StreamData.playerclient = new PlayerClient();
		StreamData.playerclient.RealseClient();
		StreamData.playerclient = new PlayerClient();
		// InitParam reads the address and port fields set by the login thread, so this must run
		// after they are assigned.
		StreamData.playerclient.InitParam(address, port, userName, password, imsi, tmpLoginParam);
		// 1: 本地模式, 0: 服务器模式
		StreamData.playerclient.SetSaveMode((isLoginLocal ? 1 : 0));
		StreamData.playerclient.SetVendorClientFlag(sDevVendorFlag, StreamData.CustomName);
		Log.e("initplayclient", "userName:" + userName + ",address:" + address + "登录模式："
				+ (isLoginLocal ? "本地" : "服务器"));
		// Node lists are saved under the data-directory path built in onCreate.
		StreamData.playerclient.SetSaveDirName(StreamData.NodelistXmlname);
	}

	public ProgressDialog progressDialog;

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_register:
			startActivity(new Intent(this, AcRegister.class));
			break;
		case R.id.froget_pass:
			// The typed user name is passed on only when it is not empty.
			Intent it = new Intent(this, AcFindPassword.class);
			String name = txtUserName.getText().toString();
			if (!TextUtils.isEmpty(name))
				it.putExtra("name", name);
			startActivity(it);
			break;
		case R.id.new_guider:

			Intent intent = new Intent(AcLogin.this, AcAboutNew.class);
			startActivity(intent);

			break;

		// Confirm only closes the popup; the edited address stays in txtAddress and is used at the
		// next login.
		case R.id.button1_sure:
			pw.dismiss();
			break;
		// Cancel reloads the server address from the saved config and discards the edit; if no
		// config file exists, the field keeps the edit.
		case R.id.button2_cancel:
			pw.dismiss();

			// 使用单独的配置文件
			ConfigXml tmpXml = new ConfigXml();
			try {
				File file = new File(StreamData.ConfigXmlname);
				if (file.exists()) {

					String xml = tmpXml.getXml(StreamData.ConfigXmlname);
					tmpXml.parseXml(xml);

					txtAddress.setText("" + tmpXml.server);
				}
			} catch (Exception e) {
				e.printStackTrace();

			}
			break;
		default:
			break;
		}
	}

	public void ExitDialog() {
		MyDialog dialog = new MyDialog.Builder(this).setMessage(R.string.exit_info).setPositiveButton(
				R.string.positive, new android.content.DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Opens the home screen, then finishes this activity.
						Intent startMain = new Intent(Intent.ACTION_MAIN);
						startMain.addCategory(Intent.CATEGORY_HOME);
						startMain.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						startActivity(startMain);
						finish();
					}
				}).setNegativeButton(R.string.negative, new android.content.DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				return;
			}
		}).create();
		dialog.show();
	}

	/**
	 * Stores the version name in the version field as a side effect; if the package is not found,
	 * the earlier value of version is returned.
	 */
	private String getVersionName() {
		// 获取packagemanager的实例
		PackageManager packageManager = getPackageManager();
		// getPackageName()是你当前类的包名，0代表是获取版本信息
		PackageInfo packInfo;
		try {
			packInfo = packageManager.getPackageInfo(getPackageName(), 0);
			version = packInfo.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

		return version;
	}

	/**
	 * Written by the download thread and read by handle on the main thread.
	 */
	private int downloadPercent = 0;
	/**
	 * Runs on the main thread. At 99 percent or more it dismisses the download dialog, which the
	 * download thread copies into AcLogin.this.dialog.
	 */
	public Handler handle = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case UPDATA:
				progressBar.setProgress(downloadPercent);
				if (downloadPercent >= 99) {
					dialog.dismiss();
				}
				break;

			default:
				break;
			}
		}
	};
	private Dialog dialog;
	int fileSize;

	@Override
	protected void onDestroy() {
		isFinish = true;
		super.onDestroy();
	}

	public TNewVerInfo verinfo;

	/**
	 * Asks the server for a newer client, offers it in a dialog, then downloads and opens the
	 * package; its own dialog field shadows the activity's.
	 */
	class UpdataNewVision extends AsyncTask<Void, Void, Boolean> {

		TNewVerInfo verinfo;
		String sCurVerNo;
		Context con;

		private Dialog dialog;
		private int iPort;
		private String iAddress;

		public UpdataNewVision(Context con, String iAddress, int iPort, String sCurVerNo) {
			this.con = con;
			this.iAddress = iAddress;
			this.iPort = iPort;
			this.sCurVerNo = sCurVerNo;
			verinfo = new TNewVerInfo();
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			// The version passed to the constructor is replaced here by a fresh read.
			sCurVerNo = getVersionName();
			verinfo = StreamData.playerclient.QueryNewVerInfoEx(iAddress, iPort, NPC_D_MON_CLIENT_TYPE_ANDRIOD_PHONE, sCurVerNo,
					StreamData.CustomName);
			// An update is offered only when a reply came back, iUpRequire is non-zero and the new
			// version number does not contain "v1.2".
			if (verinfo != null && verinfo.iUpRequire != 0 && !verinfo.sNewVerNo.contains("v1.2")) {
				return true;
			}
			return false;

		}

		@Override
		protected void onPostExecute(Boolean result) {
			// Skipped once onDestroy has run, so no dialog is attached to a finished activity.
			if (!isFinish && result)
				new AlertDialog.Builder(con).setTitle(con.getString(R.string.version_new)).setMessage(
						String.valueOf(verinfo.sUpPromptMsg)).setPositiveButton(R.string.version_updata,
						new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface arg0, int arg1) {
						LayoutInflater inflater = LayoutInflater.from(AcLogin.this);
						dialog = new Dialog(AcLogin.this);
						dialog.setCancelable(false);

						View popView = inflater.inflate(R.layout.pop_progress_layout, null);

						progressBar = (ProgressBar) popView.findViewById(R.id.progressBar1);
						progressBar.setMax(100);
						Button btnCancel = (Button) popView.findViewById(R.id.btn_cancel);
						btnCancel.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View arg0) {
								dialog.dismiss();
							}
						});
						dialog.setTitle(getString(R.string.download_progress));

						dialog.setContentView(popView);
						dialog.setCanceledOnTouchOutside(true);
						if ("".equals(verinfo.sUpDownLinkAddr)) {
							Log.d("url", verinfo.sUpDownLinkAddr);
							Show.toast(con, R.string.update_fail);
						}
						downFile(verinfo.sUpDownLinkAddr);
					}
				}).setNegativeButton(R.string.negative, null).show();

			super.onPostExecute(result);

		}

		/**
		 * Shows the progress dialog, then streams the file on a new thread in 1024-byte chunks.
		 */
		public void downFile(final String url) {
			dialog.show();
			new Thread() {

				@Override
				public void run() {

					HttpClient client = new DefaultHttpClient();
					HttpGet get = new HttpGet(url);
					HttpResponse response;

					try {
						response = client.execute(get);

						HttpEntity entity = response.getEntity();
						InputStream is = entity.getContent();
						FileOutputStream fileOutputStream = null;
						if (is != null) {

							File file = resolveDownloadFile(verinfo.sFileName);
							fileOutputStream = new FileOutputStream(file);

							byte[] buf = new byte[1024];
							int length = -1;
							int count = 0;
							while ((length = is.read(buf)) != -1) {
								fileOutputStream.write(buf, 0, length);
								count += length;
								// Example: after 512000 bytes of a 1024000-byte file, count * 100
								// / iFileSize = 51200000 / 1024000 = 50.
								downloadPercent = count * 100 / verinfo.iFileSize;
								Log.d("index", String.valueOf(downloadPercent));
								// Hands this task's dialog to the activity so handle can dismiss
								// it.
								AcLogin.this.dialog = dialog;
								handle.sendEmptyMessage(UPDATA);
							}
						}
						fileOutputStream.flush();
						if (fileOutputStream != null) {
							fileOutputStream.close();
						}
						down();
					} catch (ClientProtocolException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}.start();
		}

		/**
		 * Canonicalizes both paths and rejects any name that resolves outside the external storage
		 * root, so a name such as "../x.apk" throws IOException instead of being written
		 * elsewhere.
		 */
		private File resolveDownloadFile(String name) throws IOException {
			File base = Environment.getExternalStorageDirectory().getCanonicalFile();
			File file = new File(base, name).getCanonicalFile();
			if (!file.getPath().startsWith(base.getPath() + File.separator)) {
				throw new IOException("Invalid file name: " + name);
			}
			return file;
		}

		public void down() {
			// Posted to the main thread because the dialog and the installer are handled there,
			// while the download thread is the one calling this.
			handle.post(new Runnable() {
				@Override
				public void run() {
					dialog.cancel();
					update();
				}
			});
		}

		public void update() {
			// Opens the downloaded file with the package-archive MIME type, which hands it to the
			// system installer.
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setDataAndType(Uri.fromFile(new File(Environment.getExternalStorageDirectory(), verinfo.sFileName)),
					"application/vnd.android.package-archive");
			startActivity(intent);
		}
	}

	/**
	 * Main-thread end of LoginServer: every message first dismisses the progress dialog.
	 */
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(android.os.Message msg) {
			progressDialog.dismiss();
			if (msg.what == PUSHSERVICE_ISRUN) {
				PushService.isrun = true;
				Intent it = new Intent(AcLogin.this, PushService.class);
				startService(it);

			} else if (msg.what == 111) {
				Show.toast(AcLogin.this, "登录成功，过两秒加载列表");
			} else if (msg.what == 222) {
				Show.toast(AcLogin.this, "加载列表失败");
			} else if (msg.what == 333) {
				Show.toast(AcLogin.this, "加载列表成功");
			} else if (msg.what == OK) {
				// Copies the final field values into StreamData before opening AcMainCategory and
				// finishing this screen.
				StreamData.ServerAddress = txtAddress.getText().toString();
				StreamData.UserName = txtUserName.getText().toString();
				StreamData.Password = txtPassword.getText().toString();
				StreamData.Domain = txtDomain.getText().toString();
				Intent intent = new Intent(AcLogin.this, AcMainCategory.class);
				startActivity(intent);
				finish();
				return;
			} else {
				// 登陆错误
				StreamData.playerclient.GetLastError();
				// Any other value is a login error code that LoginStateCode turns into text.
				String des = LoginStateCode.GetDes(msg.what, AcLogin.this);
				Toast.makeText(AcLogin.this, des, Toast.LENGTH_SHORT).show();
			}
		}
	};
}
