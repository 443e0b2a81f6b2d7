/*
 * Lists alarm records for the device named by the intent's "deviceId" extra and pages through them
 * with AlarmInfoAdapter. getAllList and getList each show a progress dialog, load list on a worker
 * thread through CommonData, and post ok, noData or failer to handler. handler then dismisses the
 * dialog and rebuilds the adapter on the UI thread. The search message builds a filter dialog
 * whose picker callbacks edit startTime and endTime, and confirming it reloads through getList.
 * Tapping a record opens AcLive when a matching node is found in CommonData.NodeList.
 */
package com.WeltaRen;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;

import com.WeltaRenNew.entity.MessageInfo;
import com.LanveZo.R;
import com.Player.Source.Date_Time;
import com.adapter.AlarmInfoAdapter;
import com.widget.TimeDialog;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class AcAlarmInfoList extends Activity implements View.OnClickListener,
		AdapterView.OnItemClickListener {
	/**
	 * Message codes for handler: ok, failer and noData report a load result, and search asks the
	 * UI thread to build the filter dialog.
	 */
	public static final int ok = 0;
	public static final int failer = 1;
	public static final int noData = 2;
	public static final int search = 3;

	public Context con;
	public View view;

	public LayoutInflater inflater;
	public TextView showPages;

	public int type;// 报警类型
	/**
	 * Zero-based page index; every page label shows it as currentPage + 1.
	 */
	public int currentPage = 0;// 当前页数
	public int totalPage;

	/**
	 * Default range text for the dialog buttons, set once in onCreate. The pickers write their
	 * text straight to the buttons and their values to startTime and endTime, and leave these
	 * strings unchanged.
	 */
	public String sDate, sTime, eDate, eTime;
	/**
	 * Scratch strings for zero-padding, shared by onCreate and TimeCallBack.
	 */
	public String hours;
	public String minutes;
	/**
	 * The range passed to CommonData.getAlarmList. The picker callbacks change it in place.
	 */
	public Date_Time startTime;
	public Date_Time endTime;

	private CheckBox ck1, ck2, ck3, ck4;
	public Dialog adialog;
	public Button btnStartDate, btnStartTime, btnEndDate, btnEndTime;

	public Date_Time start = new Date_Time();
	public Date_Time end = new Date_Time();

	public TimeDialog dialog;

	public ProgressDialog pd;
	public List<MessageInfo> list;

	/**
	 * onItemClick turns a row into a list index as adapter.currentPage * PAGE + position; with
	 * adapter.currentPage 1 and row 3 that gives index 13.
	 */
	public static final int PAGE = 10;

	String deviceId;

	public AlarmInfoAdapter adapter;

	private Spinner spType, spDevice;
	public TextView txtPages;

	public ListView listView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		setContentView(R.layout.ac_alarm_info);

		con = this;

		txtPages = (TextView) findViewById(R.id.pages);
		startTime = new Date_Time();
		startTime.hour = 0;
		startTime.minute = 0;
		startTime.second = 0;
		endTime = new Date_Time();
		endTime.hour = 0;
		endTime.minute = 0;
		endTime.second = 0;

		// Both ends take today's date. startTime keeps the 00:00:00 set above, while endTime also
		// takes the current clock time, so the default range runs from midnight up to now.
		Date dnew = new Date();// 当期日期
		Calendar cnew = Calendar.getInstance();
		cnew.setTime(dnew);
		endTime.year = (short) cnew.get(Calendar.YEAR);
		// Calendar.MONTH is zero-based, so March reads as 2 and is stored as 3.
		endTime.month = (short) (cnew.get(Calendar.MONTH) + 1);
		endTime.day = (byte) cnew.get(Calendar.DAY_OF_MONTH);
		endTime.hour = (byte) cnew.get(Calendar.HOUR_OF_DAY);
		endTime.minute = (byte) cnew.get(Calendar.MINUTE);
		endTime.second = (byte) cnew.get(Calendar.SECOND);

		startTime.year = (short) cnew.get(Calendar.YEAR);
		startTime.month = (short) (cnew.get(Calendar.MONTH) + 1);
		startTime.day = (byte) cnew.get(Calendar.DAY_OF_MONTH);

		// Pads to two digits; for example, hour 9 and minute 5 become "09:05".
		if (endTime.hour < 10) {
			hours = "0" + endTime.hour;
		} else {
			hours = String.valueOf(endTime.hour);
		}

		if (endTime.minute < 10) {
			minutes = "0" + endTime.minute;
		} else {
			minutes = String.valueOf(endTime.minute);
		}

		sTime = "00:00";
		// Date parts are not padded: month 3 and day 7 end in "-3-7".
		sDate = String.valueOf(startTime.year) + "-"
				+ String.valueOf(startTime.month) + "-"
				+ String.valueOf(startTime.day);

		eTime = hours + ":" + minutes;
		eDate = String.valueOf(endTime.year) + "-"
				+ String.valueOf(endTime.month) + "-"
				+ String.valueOf(endTime.day);

		// Each load and the delete-all call use this id.
		deviceId = getIntent().getStringExtra("deviceId");

		findViewById(R.id.btnLiveBack).setOnClickListener(this);// 后退按钮关联
		findViewById(R.id.page_last).setOnClickListener(this);// 上
		findViewById(R.id.page_next).setOnClickListener(this);// 下
		findViewById(R.id.search_alarm).setOnClickListener(this);
		findViewById(R.id.delAll).setOnClickListener(this);// 删除所有记录

		listView = (ListView) findViewById(R.id.lvLive);
		showPages = (TextView) findViewById(R.id.pages);
		// The first load ignores type and the time range and fetches every record for the device.
		getAllList();

	}

	protected void onResume() {
		super.onResume();
	}

	protected void onDestroy() {
		super.onDestroy();
	}

	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.btnLiveBack:
			finish();
			break;
		case R.id.search_alarm:
			handler.sendEmptyMessage(search);
			break;
		case R.id.page_last:
			// adapter exists only after handler's ok or noData case, and the size check also skips
			// paging an empty result. lastPage and nextPage return the page the adapter moved to.
			if (list != null && list.size() > 0) {
				currentPage = adapter.lastPage();
				showPages.setText((currentPage + 1) + "/"
						+ adapter.getTotalPage());
			}
			break;
		case R.id.page_next:
			if (list != null && list.size() > 0) {
				currentPage = adapter.nextPage();
				showPages.setText((currentPage + 1) + "/"
						+ adapter.getTotalPage());
			}
			break;
		case R.id.delAll:
			new AlertDialog.Builder(con)
					.setTitle(con.getString(R.string.del_all_record))
					.setPositiveButton(R.string.positive,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									// Runs on the UI thread inside the dialog's button callback. A
									// negative return counts as failure and leaves the shown list
									// as it is.
									int ret = StreamData.playerclient
											.Client_AlarmRecordDeleteAll(1,
													deviceId);

									if (ret >= 0) {
										Show.toast(con, R.string.delete_success);
										// A new list, as the one shown may be null when loading
										// failed.
										list = new ArrayList<MessageInfo>();
										currentPage = 0;
										// With the list now empty, ok rebuilds an empty adapter
										// and the page label reads "1/1".
										handler.sendEmptyMessage(ok);
									} else {
										Show.toast(con, R.string.delete_failed);
									}
								}
							}).setNegativeButton(R.string.negative, null)

					.show();
			break;
		}
	}

	public void getAllList() {

		// Taps outside cannot dismiss the progress dialog; handler dismisses it when the next
		// message arrives.
		pd = new ProgressDialog(this);
		pd.setCanceledOnTouchOutside(false);
		pd.show();
		new Thread() {
			public void run() {

				// list is assigned on this worker thread and read by handler only after the
				// message is posted. A null result means the load failed, and an empty one means
				// there are no records.
				list = CommonData.getAllAlarmList(deviceId);

				if (list != null) {
					if (list.size() > 0) {
						handler.sendEmptyMessage(ok);
					} else {
						handler.sendEmptyMessage(noData);
					}
				} else {
					handler.sendEmptyMessage(failer);
				}
			}
		}.start();
	}

	public void getList() {
		pd = new ProgressDialog(this);
		pd.setCanceledOnTouchOutside(false);
		pd.show();
		new Thread() {
			public void run() {
				Log.d("type", String.valueOf(type));
				// Uses the type chosen in the filter dialog and the current startTime and endTime.
				list = CommonData.getAlarmList(deviceId, type, startTime,
						endTime);
				if (list != null) {
					if (list.size() > 0) {
						handler.sendEmptyMessage(ok);
					} else {
						handler.sendEmptyMessage(noData);
					}
				} else {
					handler.sendEmptyMessage(failer);
				}
			}
		}.start();
	}

	public Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			// Every message dismisses pd first, search included. getAllList in onCreate creates pd
			// before any message can be sent, so pd is set by then.
			pd.dismiss();
			switch (msg.what) {
			case ok:
				// A new adapter is built for each load. The label reads the activity's
				// currentPage, which d_positive and a successful delete reset to 0. A totalPage of
				// 0 is shown as "1".
				adapter = new AlarmInfoAdapter(list, con);
				totalPage = adapter.getTotalPage();
				showPages.setText((currentPage + 1) + "/"
						+ (totalPage == 0 ? "1" : totalPage));
				listView.setAdapter(adapter);
				listView.setOnItemClickListener(AcAlarmInfoList.this);
				break;
			case failer:
				Show.toast(con, R.string.alarm_get_failed);
				break;
			case noData:
				Show.toast(con, R.string.not_found_record);
				txtPages.setText("1/1");
				// noData still sets an adapter over the empty list, so rows from an earlier load
				// disappear. txtPages and showPages refer to the same view.
				adapter = new AlarmInfoAdapter(list, con);
				listView.setAdapter(adapter);
				break;
			case search:
				// Builds a new dialog each time and replaces the view fields, so dialogClick
				// always works on the latest one. All four checkboxes start checked, so every
				// filter control starts enabled.
				adialog = new Dialog(con);
				inflater = LayoutInflater.from(con);
				view = inflater.inflate(R.layout.alarm_search_dialog, null);

				ck1 = (CheckBox) view.findViewById(R.id.ck1);
				ck2 = (CheckBox) view.findViewById(R.id.ck2);
				ck3 = (CheckBox) view.findViewById(R.id.ck3);
				ck4 = (CheckBox) view.findViewById(R.id.ck4);

				ck1.setOnClickListener(new dialogClick());
				ck2.setOnClickListener(new dialogClick());
				ck3.setOnClickListener(new dialogClick());
				ck4.setOnClickListener(new dialogClick());

				ck1.setChecked(true);
				ck2.setChecked(true);
				ck3.setChecked(true);
				ck4.setChecked(true);

				spDevice = (Spinner) view.findViewById(R.id.spdevice);
				spType = (Spinner) view.findViewById(R.id.sptype);

				// The device spinner holds only the intent's deviceName; the query still uses
				// deviceId.
				String deviceName = getIntent().getStringExtra("deviceName");

				String[] items = { deviceName };
				ArrayAdapter<String> aadater = new ArrayAdapter<String>(con,
						android.R.layout.simple_spinner_item, items);
				spDevice.setAdapter(aadater);

				view.findViewById(R.id.d_negtive)
						.setOnClickListener(new dialogClick());
				view.findViewById(R.id.d_positive)
						.setOnClickListener(new dialogClick());

				btnStartTime = (Button) view
						.findViewById(R.id.alarmbtnStartTime);
				btnStartTime.setText(sTime);
				btnStartDate = (Button) view
						.findViewById(R.id.alarmbtnStartDate);
				btnStartDate.setText(sDate);
				btnEndDate = (Button) view.findViewById(R.id.alarmbtnEndDate);
				btnEndDate.setText(eDate);
				btnEndTime = (Button) view.findViewById(R.id.alarmbtnEndTime);
				btnEndTime.setText(eTime);

				btnStartTime.setOnClickListener(new dialogClick());
				btnStartDate.setOnClickListener(new dialogClick());
				btnEndDate.setOnClickListener(new dialogClick());
				btnEndTime.setOnClickListener(new dialogClick());

				adialog.setCanceledOnTouchOutside(true);
				adialog.setContentView(view);
				adialog.show();
				break;
			}
		}

	};

	/**
	 * A record can be played only if its id matches a device id in CommonData.NodeList. The match
	 * becomes CommonData.playNode before AcLive starts. position is within the adapter's page,
	 * which a delete may have moved back.
	 */
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {

		boolean isExist = false;
		for (int i = 0; i < CommonData.NodeList.size(); i++) {
			if (list.get(adapter.currentPage * PAGE + position).getId()
					.equals(CommonData.NodeList.get(i).getDeviceId())) {
				CommonData.playNode = CommonData.NodeList.get(i);
				isExist = true;
				break;
			}
		}

		if (isExist) {
			int index = 0;
			Intent intent = new Intent(this, AcLive.class);
			intent.putExtra("index", index);
			intent.putExtra("parent", AcFavorite.class.getName());
			System.out.println("播放:" + CommonData.playNode.node.sDevId);
			startActivity(intent);

		} else {
			Show.toast(con, R.string.device_not_found);
		}

	}

	/**
	 * Handles clicks inside the filter dialog. The checkboxes only enable or disable their
	 * matching controls, the date and time buttons open pickers seeded from startTime or endTime,
	 * and the positive button resets paging and reloads.
	 */
	public class dialogClick implements View.OnClickListener {
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.ck1:
				if (ck1.isChecked()) {
					spDevice.setEnabled(true);
				} else {
					spDevice.setEnabled(false);
				}
				break;
			case R.id.ck2:
				if (ck2.isChecked()) {

					spType.setEnabled(true);

				} else {

					spType.setEnabled(false);

				}
				break;
			case R.id.ck3:
				if (ck3.isChecked()) {

					btnStartTime.setEnabled(true);
					btnStartDate.setEnabled(true);

				} else {

					btnStartTime.setEnabled(false);
					btnStartDate.setEnabled(false);

				}
				break;
			case R.id.alarmbtnStartDate:

				ShowDateDialog(R.id.alarmbtnStartDate);

				break;

			case R.id.alarmbtnStartTime:
				ShowTimeDialog(R.id.alarmbtnStartTime);
				break;

			case R.id.ck4:

				if (ck4.isChecked()) {

					btnEndDate.setEnabled(true);
					btnEndTime.setEnabled(true);

				} else {

					btnEndDate.setEnabled(false);
					btnEndTime.setEnabled(false);

				}
				break;
			case R.id.alarmbtnEndDate:

				ShowDateDialog(R.id.alarmbtnEndDate);

				break;

			case R.id.alarmbtnEndTime:
				ShowTimeDialog(R.id.alarmbtnEndTime);
				break;

			case R.id.d_negtive:
				adialog.dismiss();
				break;

			case R.id.d_positive:
				adialog.dismiss();
				currentPage = 0;
				// The spinner's selected position is passed as the alarm type, unchanged.
				type = spType.getSelectedItemPosition();
				Log.d("type", String.valueOf(type));
				getList();
				break;
			}
		}

		/**
		 * Opens a 24-hour picker seeded from the hour and minute of the end being edited. Any id
		 * other than the start-time button edits endTime.
		 */
		public void ShowTimeDialog(int which) {

			TimePickerDialog tdialog;
			if (which == R.id.alarmbtnStartTime) {
				tdialog = new TimePickerDialog(con, new TimeCallBack(which),
						startTime.hour, startTime.minute, true);
			} else {
				tdialog = new TimePickerDialog(con, new TimeCallBack(which),
						endTime.hour, endTime.minute, true);
			}

			tdialog.show();

		}

		/**
		 * DatePickerDialog takes a zero-based month while Date_Time stores 1 to 12, hence the - 1:
		 * a stored 3 opens on March.
		 */
		public void ShowDateDialog(int which) {

			DatePickerDialog ddialog;
			if (which == R.id.alarmbtnStartDate) {

				ddialog = new DatePickerDialog(con, new DateCallBack(which),
						startTime.year, startTime.month - 1, startTime.day);
			} else {
				ddialog = new DatePickerDialog(con, new DateCallBack(which),
						endTime.year, endTime.month - 1, endTime.day);
			}
			ddialog.show();
		}

	}

	/**
	 * which records the button that opened the picker, and so which end of the range to write.
	 * This callback also overwrites the shared hours and minutes fields.
	 */
	public class TimeCallBack implements TimePickerDialog.OnTimeSetListener {

		private int which;

		public TimeCallBack(int which) {
			this.which = which;
		}

		@Override
		public void onTimeSet(TimePicker view, int hourOfDay, int minute) {

			if (hourOfDay < 10) {
				hours = "0" + String.valueOf(hourOfDay);
			} else {
				hours = String.valueOf(hourOfDay);
			}

			if (minute < 10) {
				minutes = "0" + minute;
			} else {
				minutes = String.valueOf(minute);
			}

			String timeText = hours + ":" + minutes;
			if (which == R.id.alarmbtnStartTime) {
				startTime.hour = (byte) hourOfDay;
				startTime.minute = (byte) minute;
				btnStartTime.setText(timeText);
			} else {
				endTime.hour = (byte) hourOfDay;
				endTime.minute = (byte) minute;
				btnEndTime.setText(timeText);
			}
		}

	}

	public class DateCallBack implements DatePickerDialog.OnDateSetListener {
		private int which;

		public DateCallBack(int which) {
			this.which = which;
		}

		@Override
		public void onDateSet(DatePicker view, int year, int monthOfYear,
				int dayOfMonth) {
			// monthOfYear is zero-based, so 0 is shown and stored as 1. Date parts are not padded,
			// matching the text built in onCreate.
			String dateText = String.valueOf(year) + "-"
					+ String.valueOf(monthOfYear + 1) + "-"
					+ String.valueOf(dayOfMonth);

			if (which == R.id.alarmbtnStartDate) {
				startTime.year = (short) year;
				startTime.month = (short) (monthOfYear + 1);
				startTime.day = (byte) dayOfMonth;
				btnStartDate.setText(dateText);
			} else {
				endTime.year = (short) year;
				endTime.month = (short) (monthOfYear + 1);
				endTime.day = (byte) dayOfMonth;
				btnEndDate.setText(dateText);
			}
		}

	}

	public void GoBack() {
		finish();
	}

	/**
	 * The back key finishes the activity and is consumed; other keys go to super.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean handled = false;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			GoBack();
			handled = true;
		} else {
			handled = super.onKeyDown(keyCode, event);
		}
		return handled;
	}

}
