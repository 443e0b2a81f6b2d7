/*
 * Loads one device's alarm arming state and motion-detection settings on a worker thread, and maps
 * alarm codes "1" to "5" onto five checkboxes. On submit it arms the device with the checked codes
 * or disarms it when none are checked. When that step succeeds, it writes the motion-detection
 * enable flag to follow the second checkbox through the same PlayerCore. Results reach the handler
 * as message codes. pd covers loading and pdLoading covers submitting.
 */
package com.WeltaRen;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.Toast;

import com.LanveZo.R;
import com.Player.Core.PlayerCore;
import com.Player.Source.TAlarmMotionDetect;
import com.Player.Source.TAlarmSetInfor;

import java.util.ArrayList;
import java.util.List;

public class AcAlarmSetting extends Activity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {
	private final int SUMMIT_OK = 3;
	private final int SUMMIT_FAIL = 4;
	private final int PHONE_NUMBER = 5;
	public CheckBox[] cb = new CheckBox[5];
	private ProgressDialog pdLoading, pd;
	/**
	 * cb[i] is bound to cbId[i], and index i stands for alarm code i + 1.
	 */
	public int[] cbId = new int[] { R.id.cb1, R.id.cb2, R.id.cb3, R.id.cb4, R.id.cb5 };
	private String deviceId = "";

	private TAlarmSetInfor alarmInfo;
	/**
	 * Filled in by CameraGetAlarmMotion during loading; SummitThread edits the same object and
	 * sends it back.
	 */
	private TAlarmMotionDetect tAlarmMotionDetect;
	PlayerCore pc;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.ac_alarm_setting);
		deviceId = getIntent().getStringExtra("deviceId");
		findViewById(R.id.btn_setting).setOnClickListener(this);
		findViewById(R.id.btn_cancel).setOnClickListener(this);
		for (int i = 0; i < cb.length; i++) {
			cb[i] = (CheckBox) findViewById(cbId[i]);
			cb[i].setOnCheckedChangeListener(this);
		}
		pd = new ProgressDialog(this);
		// The dialog cannot be dismissed by the user; only the handler's case 0 or 1 closes it.
		pd.setCancelable(false);
		pd.setCanceledOnTouchOutside(false);
		pd.show();
		
		pc = new PlayerCore(this);
		new Thread() {
			@Override
			public void run() {
				// The object exists before the camera call, so SummitThread finds it non-null once
				// loading has run. The message sent depends only on alarmInfo, not on the camera
				// call.
				tAlarmMotionDetect = new TAlarmMotionDetect();
				alarmInfo = CommonData.GetAlarm(deviceId);
				pc.CameraGetAlarmMotion(deviceId, tAlarmMotionDetect);
				if (alarmInfo != null) {
					handler.sendEmptyMessage(0);
				} else {
					handler.sendEmptyMessage(1);
				}
				super.run();
			}
		}.start();

	}

	public Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				pd.dismiss();
				if (alarmInfo.bIfSetAlarm == 1) {
					// For example, "1,3" checks cb[0] and cb[2]; codes outside "1" to "5" are
					// ignored.
					String[] codes = alarmInfo.sAlarmTypeTable.split(",");

					for (int j = 0; j < codes.length; j++) {

						Log.e("AlarmInfo", "sAlarmTypeTable:" + codes[j]);
						if (codes[j].equals("1"))
						{
							cb[0].setChecked(true);
						} else if (codes[j].equals("2"))
						{
							cb[1].setChecked(true);
						} else if (codes[j].equals("3"))
						{
							cb[2].setChecked(true);
						} else if (codes[j].equals("4"))
						{
							cb[3].setChecked(true);
						} else if (codes[j].equals("5"))
						{
							cb[4].setChecked(true);
						}

					}

				} else {
					Log.e("AlarmInfo", "没有设置布防");
				}
				break;
			case 1:
				pd.dismiss();
				Toast.makeText(AcAlarmSetting.this, R.string.alarm_get_failed, Toast.LENGTH_SHORT).show();
				break;
			case SUMMIT_OK:
				pdLoading.dismiss();
				Toast.makeText(AcAlarmSetting.this, R.string.set_ok, Toast.LENGTH_SHORT).show();
				AcAlarmSetting.this.finish();
				break;
			case SUMMIT_FAIL:
				pdLoading.dismiss();
				Toast.makeText(AcAlarmSetting.this, R.string.set_fail, Toast.LENGTH_SHORT).show();
				break;
			// This case only closes the submit dialog, with no toast.
			case PHONE_NUMBER:
				pdLoading.dismiss();
				break;
			}
			super.handleMessage(msg);
		}

	};

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) { // 按下的如果是BACK
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_setting:
			SummitAll();
			break;
		case R.id.btn_cancel:
			AcAlarmSetting.this.finish();
			break;
		}
	}

	// 弹出加载对话框
	public void ShowLoadingDialog(String msg) {
		pdLoading = new ProgressDialog(AcAlarmSetting.this);
		pdLoading.setMessage(msg);
		pdLoading.setCancelable(false);
		pdLoading.show();
	}

	// 提交设置
	public void SummitAll() {
		ShowLoadingDialog(getString(R.string.set_server));
		new SummitThread().start();
	}

	class SummitThread extends Thread {
		@Override
		public void run() {
			// For example, with cb[1] and cb[4] checked, type is [2, 5].
			List<Integer> type = new ArrayList<Integer>();
			for (int i = 0; i < 5; i++) {
				if (cb[i].isChecked()) {
					type.add(i + 1);
				}
			}
			if (type.size() > 0) {
				boolean isOK = CommonData.SetAlarm(deviceId, type);
				// A failed call returns early, so motion detection is not written and SUMMIT_OK is
				// not sent.
				if (!isOK) {
					handler.sendEmptyMessage(SUMMIT_FAIL);
					return;
				}
				System.out.println(deviceId + "布防成功");
			} else {
				boolean isOK = CommonData.CancelAlarm(deviceId);
				if (!isOK) {
					handler.sendEmptyMessage(SUMMIT_FAIL);
					return;
				}
				System.out.println(deviceId + "撤防成功");
			}
			
			// 移动侦测开关跟随第二个复选框
			if(tAlarmMotionDetect!=null){
				if (cb[1].isChecked()) {
					tAlarmMotionDetect.bIfEnable = 1;
				} else {
					tAlarmMotionDetect.bIfEnable = 0;
				}
				// Region-based detection is switched off on every submit, whatever value was
				// loaded.
				tAlarmMotionDetect.bFuncEnable_Region = 0;
				// The result of this call is not checked; SUMMIT_OK follows either way.
				pc.CameraSetAlarmMotion(deviceId, tAlarmMotionDetect);
			}

			handler.sendEmptyMessage(SUMMIT_OK);
		}

	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// Every case is empty, so toggling a box changes nothing until SummitThread reads the box
		// states.
		switch (buttonView.getId()) {
		case R.id.cb1:
			break;
		case R.id.cb2:
			break;
		case R.id.cb3:
			break;
		case R.id.cb4:
			break;
		case R.id.cb5:
			break;
		}
	}

}
