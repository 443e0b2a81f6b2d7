/*
 * Presents the main menu list using the same adapter as AcMainCategory, but opens AcLiveList at
 * position 0 and folds the local-mode positions into a single switch. The back key and the back
 * button both lead to AcLogin. Logout goes through a bottom popup that stops PushService and opens
 * AcLogin, then logs out and releases the shared player client on a worker thread. CheckUpdate and
 * OnDialogClick follow AcMainCategory's update prompt, while ExitDialog logs out and releases the
 * client on the UI thread.
 */
package com.WeltaRen;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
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

/**
 * Menu screen with MainCategoryAdapter's rows: positions 0–10, alarm list at 4 and logout at 10
 * (local mode lists fewer rows). onCreate sets up the list, adapter, item clicks and back button
 * in InitView.
 */
public class AcMainMenu extends Activity {
	private Button btnExit;
	private ListView lv;
	private MainCategoryAdapter adapter;
	/**
	 * Built on the first loginOut call and reused; each call swaps in freshly inflated content.
	 */
	private PopupWindow mpopupWindow;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.ac_main_menu);
		InitView();
	}

	public void InitView() {
		adapter = new MainCategoryAdapter(this);
		lv = (ListView) findViewById(R.id.lv);
		lv.setAdapter(adapter);
		lv.setOnItemClickListener(new OnItemClick());
		btnExit = (Button) findViewById(R.id.btnGoBack);
		btnExit.setOnClickListener(new OnClick());
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		// lv only exists once InitView has run
		if (lv != null) {
			lv.startLayoutAnimation();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// 返回登录界面
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Intent it = new Intent(AcMainMenu.this, AcLogin.class);
			startActivity(it);
			AcMainMenu.this.finish();
			return true;
		}
		// Keys other than back return false without going through super.onKeyDown.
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
						// Logout and release run on the UI thread, and the static reference is
						// cleared afterwards. StreamData.playerclient must be non-null when this
						// button is pressed.
						StreamData.playerclient.Logout();
						StreamData.playerclient.Realse();
						StreamData.playerclient = null;
						AcMainMenu.this.finish();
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
		// A missing NotRemindVersion counts as -1. The dialog appears only when an update is
		// needed and its version differs from the stored one.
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
			builder.setNegativeButton(R.string.cancel, null);
			builder.setNeutralButton(R.string.no_remind, new OnDialogClick(
					this, info.Url, info.Version));
			Dialog dlg = builder.create();
			dlg.show();
		}
	}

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
			// OK downloads from remoteUrl through UpdateTask, and No-remind records version so the
			// next CheckUpdate skips it. Cancel has no listener and never reaches here.
			if (which == DialogInterface.BUTTON_POSITIVE) {
				new UpdateTask(context, remoteUrl)
						.execute(new String[] {});
			} else if (which == DialogInterface.BUTTON_NEUTRAL) {
				Utility.WriteLocal(AcMainMenu.this, "UpdateLog",
						"NotRemindVersion", String.valueOf(version));
				Toast.makeText(AcMainMenu.this, R.string.use_in_option,
						Toast.LENGTH_SHORT).show();
			}
		}

	}

	/**
	 * Positions 0–10 each open one screen. Positions 5 and 6 first require an SD card, and position
	 * 10 shows the logout popup without finishing this screen.
	 */
	public class OnItemClick implements AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1, int position,
				long arg3) {
			Intent intent = null;
			// Local mode lists no alarm list (4) and no password change (7): its rows as numbered here.
			if (StreamData.userInfo.isLocalMode() && position >= 4)
				position += position >= 6 ? 2 : 1;
			// Example in local mode: position 6 becomes 8 and opens AcNativeSetting, position 8
			// becomes 10 and shows the logout popup, and positions 0–3 pass through unchanged.
			switch (position) {
			case 0:
				intent = new Intent(AcMainMenu.this, AcLiveList.class);
				break;
			case 1:
				intent = new Intent(AcMainMenu.this, AcWifiSetting.class);
				break;
			case 2:
				intent = new Intent(AcMainMenu.this, AcDeviceManage.class);
				break;
			case 3:
				intent = new Intent(AcMainMenu.this, AcRecordList.class);
				break;
			case 4:
				intent = new Intent(AcMainMenu.this, AcAlarmList.class);
				break;
			case 5:
				// Without an SD card the method returns before intent is set, so the menu stays
				// open.
				if (!Utility.isSDCardAvaible()) {
					Toast.makeText(AcMainMenu.this,
							R.string.sdcard_unavaible, Toast.LENGTH_SHORT)
							.show();
					return;
				}
				intent = new Intent(AcMainMenu.this,
						AcMediaList.class);
				intent.putExtra("isImage", false);
				break;
			case 6:
				if (!Utility.isSDCardAvaible()) {
					Toast.makeText(AcMainMenu.this,
							R.string.sdcard_unavaible, Toast.LENGTH_SHORT)
							.show();
					return;
				}
				intent = new Intent(AcMainMenu.this,
						AcPhotosList.class);
				break;
			case 7:
				intent = new Intent(AcMainMenu.this,
						AcChangPassword.class);
				break;
			case 8:
				intent = new Intent(AcMainMenu.this,
						AcNativeSetting.class);
				break;
			case 9:
				intent = new Intent(AcMainMenu.this, AcAbout.class);
				break;
			case 10:
				loginOut();
				break;
			default:
				break;
			}
			// Logout and unmatched positions leave intent null. Only navigation rows finish the
			// menu after starting the next screen.
			if (intent != null) {
				startActivity(intent);
				AcMainMenu.this.finish();
			}
		}
	}

	public class OnClick implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			// Sends isFirst=false to AcLogin; the back key starts AcLogin with no extra.
			Intent it = new Intent(AcMainMenu.this, AcLogin.class);
			it.putExtra("isFirst", false);
			startActivity(it);
			AcMainMenu.this.finish();
		}
	}

	/**
	 * Shows a toast for position 0 and ignores every other position.
	 */
	public class GriditemClick implements AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> arg0, View view, int position,
				long arg3) {
			switch (position) {
			case 0:
				Show.toast(AcMainMenu.this, R.string.main_category_record);
				break;
			default:
				break;
			}
		}

	}

	public void loginOut() {
		// Each call inflates a new view with new button listeners; only the PopupWindow object
		// persists.
		View view = View.inflate(this, R.layout.pop_menu_loginout, null);
		Button btnLoginout = (Button) view.findViewById(R.id.btn_loginout);
		Button btnCancel = (Button) view.findViewById(R.id.btn_cancel);
		btnLoginout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent it = new Intent(AcMainMenu.this,
						PushService.class);
				stopService(it);
				mpopupWindow.dismiss();
				Intent loginout = new Intent(AcMainMenu.this,
						AcLogin.class);
				startActivity(loginout);

				// 退出账号在后台更新，不影响ui
				new Thread() {
					public void run() {
						// These steps run in order on the worker, so the reference becomes null
						// only after Realse returns. AcMainCategory's exit button checks it for
						// null before use.
						StreamData.playerclient.Logout();
						StreamData.playerclient.Realse();
						StreamData.playerclient = null;
						return;
					}
				}.start();
				// finish runs on the UI thread at once and does not wait for the worker's logout.
				AcMainMenu.this.finish();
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
			mpopupWindow.setOutsideTouchable(false);
		}

		mpopupWindow.setContentView(view);
		// lv serves as the anchor for its window token; Gravity.BOTTOM with zero offsets places
		// the popup at the bottom of the window.
		mpopupWindow.showAtLocation(lv, Gravity.BOTTOM, 0, 0);
		mpopupWindow.update();
	}
}
