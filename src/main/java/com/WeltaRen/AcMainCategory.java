/*
 * Runs a menu screen whose list rows open other activities, with one row layout for local mode and
 * another otherwise. onCreate prepares the user directory from StreamData's credentials and builds
 * the list. It then checks for updates on a worker thread, and handler posts the result back to
 * the main thread for CheckUpdate. The back key's confirmation dialog and the logout popup both
 * stop PushService and kill the process. The exit button releases the player client off the UI
 * thread, then messages handler, which dismisses pd and opens AcLogin.
 */
package com.WeltaRen;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.Toast;

import com.LanveZo.R;

public class AcMainCategory extends Activity {
	private Button btnExit;
	private ListView lv;
	private MainCategoryAdapter adapter;
	/**
	 * Set only by OnClick before its worker thread starts, and dismissed in handler's
	 * handleMessage, so a message must not reach handler before OnClick has assigned it.
	 */
	ProgressDialog pd;
	/**
	 * Created on the first loginOut call and reused after that; each call replaces its content
	 * view.
	 */
	private PopupWindow mpopupWindow;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.ac_main_category);
		// Runs synchronously before InitView, so the directory is prepared before any row can be
		// clicked.
		Config.InitUserDir(StreamData.ServerAddress, StreamData.UserName,
				StreamData.Password);
		InitView();
		// Utility.IsUpdate runs on this worker thread, and handler.post hands the Runnable to the
		// main thread, where the dialog can be built. A posted Runnable does not pass through
		// handleMessage, so it does not trigger the login redirect.
		new Thread() {
			public void run() {
				final UpdateInfo info = Utility.IsUpdate(AcMainCategory.this);
				handler.post(new Runnable() {
					public void run() {
						CheckUpdate(info);
					}
				});
			}
		}.start();
	}

	public void InitView() {
		adapter = new MainCategoryAdapter(this);
		lv = (ListView) findViewById(R.id.lv);
		lv.setAdapter(adapter);
		lv.setOnItemClickListener(new OnItemClick());
		btnExit = (Button) findViewById(R.id.btnExit);
		btnExit.setOnClickListener(new OnClick());
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		// Replays the list's layout animation each time the activity returns to the foreground.
		lv.startLayoutAnimation();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is consumed and replaced by the exit confirmation. Other keys return false without
		// going through super.onKeyDown.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			ExitDialog();
			return true;
		}
		return false;
	}

	protected void ExitDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(getResources().getString(R.string.exit));
		builder.setMessage(getResources().getString(R.string.exit_info));
		builder.setPositiveButton(
				getResources().getString(R.string.positive),
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						Intent it = new Intent(AcMainCategory.this,
								PushService.class);
						stopService(it);
						// Release the client and kill the process in the background
						new Thread() {
							public void run() {
								// RealseClient and killProcess run in order on the same worker
								// thread, so the process ends only after the release returns.
								// finish below runs on the UI thread without waiting for either.
								StreamData.playerclient.RealseClient();
								android.os.Process
										.killProcess(android.os.Process.myPid());
							};
						}.start();
						AcMainCategory.this.finish();
					}
				});
		builder.setNegativeButton(getResources().getString(R.string.negative),
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		builder.create().show();
	}

	public void CheckUpdate(UpdateInfo info) {
		int version;
		// A missing entry maps to -1, so the dialog shows unless info.Version is itself -1.
		// Example: a stored "12" suppresses an offer with version 12 but not one with version 13.
		String code = Utility.ReadLocal(this, "UpdateLog", "NotRemindVersion");
		if (code == null) {
			version = -1;
		} else {
			version = Integer.parseInt(code);
		}
		if (info.State == UpdateInfo.NEED_UPDATE && info.Version != version) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(R.string.update);
			builder.setMessage(info.Log);
			builder.setPositiveButton(R.string.ok, new OnDialogClick(this,
					info.Url, info.Version));
			// A null listener still closes the dialog, so Cancel stores nothing and the offer
			// returns on the next check.
			builder.setNegativeButton(R.string.cancel, null);
			// One OnDialogClick type serves both OK and No-remind and branches on which button was
			// pressed.
			builder.setNeutralButton(R.string.no_remind, new OnDialogClick(
					this, info.Url, info.Version));
			Dialog dlg = builder.create();
			dlg.show();
		}
	}

	/**
	 * Maps positions to screens: rows 0–8 in local mode, 0–10 otherwise, so one position can mean
	 * different screens. For example, position 4 opens the media list locally but the alarm list
	 * otherwise.
	 */
	public class OnItemClick implements AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1, int position,
				long arg3) {

			Intent intent = null;
			if (StreamData.userInfo.isLocalMode()) {
				switch (position) {
				case 0:
					intent = new Intent(AcMainCategory.this, AcMain.class);
					break;
				case 1:
					intent = new Intent(AcMainCategory.this,
							AcWifiSetting.class);
					break;
				case 2:
					intent = new Intent(AcMainCategory.this,
							AcDeviceManage.class);
					break;
				case 3:
					intent = new Intent(AcMainCategory.this, AcRecordList.class);
					break;
				case 4:
					// The SD card checks return before intent is set, so a missing card only shows
					// a toast and leaves this screen open.
					if (!Utility.isSDCardAvaible()) {
						Toast.makeText(AcMainCategory.this,
								R.string.sdcard_unavaible, Toast.LENGTH_SHORT)
								.show();
						return;
					}
					intent = new Intent(AcMainCategory.this,
							AcMediaList.class);
					intent.putExtra("isImage", false);
					break;
				case 5:
					if (!Utility.isSDCardAvaible()) {
						Toast.makeText(AcMainCategory.this,
								R.string.sdcard_unavaible, Toast.LENGTH_SHORT)
								.show();
						return;
					}
					intent = new Intent(AcMainCategory.this,
							AcPhotosList.class);
					break;
				case 6:
					intent = new Intent(AcMainCategory.this,
							AcNativeSetting.class);
					break;
				case 7:
					intent = new Intent(AcMainCategory.this, AcAbout.class);
					break;
				case 8:
					// Logout leaves intent null, so this screen is not finished here; the popup's
					// buttons decide what happens next.
					loginOut();
					break;
				default:
					break;
				}
			} else {
				switch (position) {
				case 0:
					intent = new Intent(AcMainCategory.this, AcMain.class);
					break;
				case 1:
					intent = new Intent(AcMainCategory.this,
							AcWifiSetting.class);
					break;
				case 2:
					intent = new Intent(AcMainCategory.this,
							AcDeviceManage.class);
					break;
				case 3:
					intent = new Intent(AcMainCategory.this, AcRecordList.class);
					break;
				case 4:
					intent = new Intent(AcMainCategory.this, AcAlarmList.class);
					break;
				case 5:
					if (!Utility.isSDCardAvaible()) {
						Toast.makeText(AcMainCategory.this,
								R.string.sdcard_unavaible, Toast.LENGTH_SHORT)
								.show();
						return;
					}
					intent = new Intent(AcMainCategory.this,
							AcMediaList.class);
					intent.putExtra("isImage", false);
					break;
				case 6:
					if (!Utility.isSDCardAvaible()) {
						Toast.makeText(AcMainCategory.this,
								R.string.sdcard_unavaible, Toast.LENGTH_SHORT)
								.show();
						return;
					}
					intent = new Intent(AcMainCategory.this,
							AcPhotosList.class);
					break;
				case 7:
					intent = new Intent(AcMainCategory.this,
							AcChangPassword.class);
					break;
				case 8:
					intent = new Intent(AcMainCategory.this,
							AcNativeSetting.class);
					break;
				case 9:
					intent = new Intent(AcMainCategory.this, AcAbout.class);
					break;
				case 10:
					loginOut();
					break;
				default:
					break;
				}
			}
			// Only navigation rows get here with an intent. The menu finishes after starting the
			// target, so it is not kept on the back stack beneath it.
			if (intent != null) {
				startActivity(intent);
				AcMainCategory.this.finish();
			}
		}
	}

	/**
	 * Handles the exit button. It shows a non-cancelable progress dialog and stops both
	 * PushService and AlarmService. A worker thread then releases the player client and clears
	 * CommonData.NodeList before messaging handler.
	 */
	public class OnClick implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			pd = new ProgressDialog(AcMainCategory.this);
			pd.setCancelable(false);
			pd.setCanceledOnTouchOutside(false);
			pd.show();

			Intent it = new Intent(AcMainCategory.this, PushService.class);
			stopService(it);
			Intent alarmService = new Intent(AcMainCategory.this, AlarmService.class);
			stopService(alarmService);
			new Thread() {
				public void run() {
					// With no player client, the release and list clearing are skipped but the
					// message is still sent, so the screen always moves on to login.
					if (StreamData.playerclient != null) {
						StreamData.playerclient.RealseClient();
						if (CommonData.NodeList != null) {
							CommonData.NodeList.clear();
						}
					}
					handler.sendEmptyMessage(0);
				};
			}.start();

		}
	}

	/**
	 * Keeps the download address and the offered version for whichever update button is pressed.
	 */
	class OnDialogClick implements DialogInterface.OnClickListener {

		private String remoteUrl;
		private Context context;
		private int version;

		public OnDialogClick(Context context, String remoteUrl, int version) {
			this.context = context;
			this.remoteUrl = remoteUrl;
			this.version = version;
		}

		@Override
		public void onClick(DialogInterface dialog, int which) {
			// OK starts the download through UpdateTask. No-remind writes this version under the
			// key CheckUpdate reads, so the same version is not offered again.
			if (which == DialogInterface.BUTTON_POSITIVE) {
				new UpdateTask(context, remoteUrl)
						.execute(new String[] {});
			} else if (which == DialogInterface.BUTTON_NEUTRAL) {
				Utility.WriteLocal(AcMainCategory.this, "UpdateLog",
						"NotRemindVersion", String.valueOf(version));
				Toast.makeText(AcMainCategory.this, R.string.use_in_option,
						Toast.LENGTH_SHORT).show();
			}
		}

	}

	/**
	 * Created as a field on the main thread, so its messages and posted Runnables run there.
	 * handleMessage ignores msg.what and always dismisses pd and opens AcLogin.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			pd.dismiss();
			Intent it = new Intent(AcMainCategory.this, AcLogin.class);
			startActivity(it);
			AcMainCategory.this.finish();
		}
	};

	public void loginOut() {
		// The view and both button listeners are rebuilt on every call; only the PopupWindow
		// object persists.
		View view = View.inflate(this, R.layout.pop_menu_loginout, null);
		Button btnLoginout = (Button) view.findViewById(R.id.btn_loginout);
		Button btnCancel = (Button) view.findViewById(R.id.btn_cancel);
		btnLoginout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent it = new Intent(AcMainCategory.this,
						PushService.class);
				stopService(it);
				mpopupWindow.dismiss();
				Intent loginout = new Intent(AcMainCategory.this,
						AcLogin.class);
				startActivity(loginout);
				// The AcLogin start and finish are issued on the UI thread, while killProcess on
				// the worker ends the whole current process.
				new Thread() {
					public void run() {
						android.os.Process.killProcess(android.os.Process
								.myPid());
						return;
					}
				}.start();
				AcMainCategory.this.finish();
			}
		});
		btnCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mpopupWindow.dismiss();
			}
		});
		if (mpopupWindow == null) {
			mpopupWindow = new PopupWindow(this);
			mpopupWindow.setWidth(LayoutParams.MATCH_PARENT);
			mpopupWindow.setHeight(LayoutParams.WRAP_CONTENT);
			// Outside touches do not dismiss the popup.
			mpopupWindow.setOutsideTouchable(false);
		}

		mpopupWindow.setContentView(view);
		// lv serves as the anchor for its window token; Gravity.BOTTOM with zero offsets places
		// the popup at the window's bottom edge.
		mpopupWindow.showAtLocation(lv, Gravity.BOTTOM, 0, 0);
		mpopupWindow.update();
	}
}
