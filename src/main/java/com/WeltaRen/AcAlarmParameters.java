/*
 * Loads one device's alarm settings on a worker thread, shows them as two checkboxes, and submits
 * the user's choice back. deviceId comes from the "deviceId" intent extra and is passed to every
 * CommonData call. Load results reach the handler as codes 0 (loaded) and 1 (failed). Submit
 * results arrive as SUMMIT_OK or SUMMIT_FAIL. pd covers loading and pdLoading covers submitting.
 * Toggling a checkbox enables or disables its radio group.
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
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.LanveZo.R;
import com.Player.Source.TAlarmSetInfor;

import java.util.ArrayList;
import java.util.List;

public class AcAlarmParameters extends Activity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {

	public RadioButton rb11, rb12, rb21, rb22;
	public RadioGroup rg1, rg2;
	private final int SUMMIT_OK = 3;
	private final int SUMMIT_FAIL = 4;
	private final int PHONE_NUMBER = 5;

	/**
	 * cb[0] stands for alarm type code "2" and cb[1] for code "5", both when loading and when
	 * submitting.
	 */
	public CheckBox[] cb = new CheckBox[2];
	private ProgressDialog pdLoading, pd;

	private String deviceId = "";
	private TAlarmSetInfor alarmInfo;

	/**
	 * These are set during loading when the device's type table contains code 2 or code 5.
	 */
	private boolean isMoveAlarm = false;
	private boolean isCameraAlarm = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.ac_alarm_parameters);
		deviceId = getIntent().getStringExtra("deviceId");

		findViewById(R.id.btn_setting).setOnClickListener(this);
		findViewById(R.id.btn_cancel).setOnClickListener(this);
		cb[0] = (CheckBox) findViewById(R.id.cb1);
		cb[1] = (CheckBox) findViewById(R.id.cb2);
		cb[0].setOnCheckedChangeListener(this);
		cb[1].setOnCheckedChangeListener(this);
		rg1 = (RadioGroup) findViewById(R.id.rg1);
		rg2 = (RadioGroup) findViewById(R.id.rg2);
		rb11 = (RadioButton) findViewById(R.id.rb1_1);
		rb12 = (RadioButton) findViewById(R.id.rb1_2);
		rb21 = (RadioButton) findViewById(R.id.rb2_1);
		rb22 = (RadioButton) findViewById(R.id.rb2_2);

		pd = new ProgressDialog(this);
		pd.show();

		// The fetch runs off the main thread; the handler's case 0 reads alarmInfo, and it is only
		// sent when alarmInfo is non-null.
		new Thread() {
			@Override
			public void run() {
				alarmInfo = CommonData.GetAlarm(deviceId);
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
				// Codes are applied only when bIfSetAlarm is 1; otherwise the boxes keep their
				// layout state. For example, a table of "2,5" checks both boxes.
				if (alarmInfo.bIfSetAlarm == 1) {
					String[] codes = alarmInfo.sAlarmTypeTable.split(",");

					for (int j = 0; j < codes.length; j++) {

						Log.e("AlarmInfo", "sAlarmTypeTable:" + codes[j]);
						// Codes are compared as whole strings, so an entry with surrounding spaces
						// matches neither box.
						if (codes[j].equals("2"))
						{
							cb[0].setChecked(true);
							isMoveAlarm = true;
						}
						if (codes[j].equals("5"))
						{
							cb[1].setChecked(true);
							isCameraAlarm = true;
						}

					}

					// j runs from 1 to the array length and indexes j - 1, so every entry of
					// iActionType is visited; iActionNum is only logged.
					for (int j = 1; j <= alarmInfo.iActionType.length; j++) {

						Log.e("alarmAction", ",联动数量：" + alarmInfo.iActionNum + ",联动" + j + "：" + alarmInfo.iActionType[j - 1]);

						// Action type 1 checks the box of code "5", cb[1].
						if (alarmInfo.iActionType[j - 1] == 1)
						{
							cb[1].setChecked(true);

						}

					}
				} else {
					Log.e("AlarmInfo", "没有设置布防");
				}
				
				break;
			case 1:
				pd.dismiss();
				Toast.makeText(AcAlarmParameters.this, R.string.alarm_get_failed, Toast.LENGTH_SHORT).show();
				break;
			// On success the screen closes; on failure it stays open with the same boxes, so the
			// user can submit again.
			case SUMMIT_OK:
				pdLoading.dismiss();
				Toast.makeText(AcAlarmParameters.this, R.string.set_ok, Toast.LENGTH_SHORT).show();
				AcAlarmParameters.this.finish();
				break;
			case SUMMIT_FAIL:
				pdLoading.dismiss();
				Toast.makeText(AcAlarmParameters.this, R.string.set_fail, Toast.LENGTH_SHORT).show();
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
			AcAlarmParameters.this.finish();
			break;
		}
	}

	// 弹出加载对话框
	public void ShowLoadingDialog(String msg) {
		// A new dialog is made on each submit and cannot be cancelled, so it stays up until the
		// handler gets SUMMIT_OK or SUMMIT_FAIL.
		pdLoading = new ProgressDialog(AcAlarmParameters.this);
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
			// Checked boxes become the codes loading reads: cb[0] is "2", cb[1] is "5". With none
			// checked the alarm is cancelled, as in AcAlarmSetting.
			List<Integer> type = new ArrayList<Integer>();
			for (int i = 0; i < cb.length; i++) {
				if (cb[i].isChecked()) {
					type.add(i == 0 ? 2 : 5);
				}
			}
			
			// For example, with only cb[1] checked, type is [5] and SetAlarmParameters is called;
			// either path sends exactly one result message.
			boolean isOK = type.size() > 0 ? CommonData.SetAlarmParameters(deviceId, type) : CommonData.CancelAlarm(deviceId);

			handler.sendEmptyMessage(isOK ? SUMMIT_OK : SUMMIT_FAIL);
		}

	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// Each radio group and its buttons are enabled only while its checkbox is checked.
		switch (buttonView.getId()) {
		// setChecked during loading also fires this listener, so the loaded state enables the
		// matching group.
		case R.id.cb1:
			if (isChecked) {
				rg1.setEnabled(true);
			} else {
				rg1.setEnabled(false);
			}
			rb11.setEnabled(isChecked);
			rb12.setEnabled(isChecked);
			break;
		case R.id.cb2:
			if (isChecked) {
				rg2.setEnabled(true);
			} else {
				rg2.setEnabled(false);
			}
			rb21.setEnabled(isChecked);
			rb22.setEnabled(isChecked);
			break;
		}
	}

}
