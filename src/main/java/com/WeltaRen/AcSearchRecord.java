/*
 * Lets the user pick a time range and an event type, then queries one device for its recordings on
 * a worker thread. The worker reports back through the main-thread handler as OK, NO_DATA or
 * FAILED. On OK the activity swaps from searchView to resultView, and tapping a row hands the file
 * to AcVod through CommonData. The pickers write straight into startTime and endTime, and Search
 * reads those same objects.
 */
package com.WeltaRen;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.app.TimePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;

import com.LanveZo.R;
import com.Player.Source.Date_Time;
import com.Player.Source.TVideoFile;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Search of the recordings of one camera, opened from AcRecordList with the extras deviceId and
 * title (the camera's name, shown as the title). Start and end (today from 00:00 to now at first)
 * and the event type (position in record_event_type, 0 = all) go to the device; the recordings
 * found are listed (name, size, start and end). Tapping one plays it in AcVod.
 */
public class AcSearchRecord extends Activity {
	/**
	 * The message codes the worker sends to the handler.
	 */
	private static final int OK = 0, NO_DATA = 1, FAILED = 2;
	private String deviceId;
	private String title;
	/**
	 * Both views are inflated once and swapped with setContentView. GoBack tells which one is on
	 * screen from whether resultView has a parent.
	 */
	private View searchView, resultView;
	private Button btnStartDate, btnStartTime, btnEndDate, btnEndTime;
	private Spinner spEvent;
	private ListView lvResult;
	private ProgressDialog pd;
	public Date_Time startTime = new Date_Time();
	public Date_Time endTime = new Date_Time();
	/**
	 * Holds the last successful result list. Its order matches the rows shown, so a list position
	 * indexes it directly.
	 */
	private List<TVideoFile> files = new ArrayList<TVideoFile>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		searchView = getLayoutInflater().inflate(R.layout.ac_search_record, null);
		resultView = getLayoutInflater().inflate(R.layout.ac_search_record_result, null);
		setContentView(searchView);
		deviceId = getIntent().getStringExtra("deviceId");
		title = getIntent().getStringExtra("title");
		((TextView) findViewById(R.id.tvTitle)).setText(title);

		btnStartDate = (Button) findViewById(R.id.btnStartDate);
		btnStartTime = (Button) findViewById(R.id.btnStartTime);
		btnEndDate = (Button) findViewById(R.id.btnEndDate);
		btnEndTime = (Button) findViewById(R.id.btnEndTime);
		spEvent = (Spinner) findViewById(R.id.spEvent);
		// The result list lives in resultView, which is not the content view yet, so it is looked
		// up there.
		lvResult = (ListView) resultView.findViewById(R.id.lvResult);
		lvResult.setOnItemClickListener(new OnItemClick());
		OnClick click = new OnClick();
		// Both back buttons, one per view, share the listener. Any view that is not a picker
		// button or btnSearch falls through to GoBack.
		for (View v : new View[] { btnStartDate, btnStartTime, btnEndDate, btnEndTime,
				findViewById(R.id.btnSearch), findViewById(R.id.btnBack),
				resultView.findViewById(R.id.btnBack) }) {
			v.setOnClickListener(click);
		}

		Calendar c = Calendar.getInstance();
		// The end time takes the current time before the same Calendar is moved to midnight.
		// Swapping these two steps would make both times midnight.
		SetTime(endTime, c);
		c.set(Calendar.HOUR_OF_DAY, 0);
		c.set(Calendar.MINUTE, 0);
		c.set(Calendar.SECOND, 0);
		SetTime(startTime, c);
		ShowTimes();
	}

	/**
	 * Every field is overwritten, so a Date_Time can be reused.
	 */
	private static void SetTime(Date_Time t, Calendar c) {
		// Calendar.MONTH is zero-based; Date_Time keeps 1–12.
		t.year = (short) c.get(Calendar.YEAR);
		t.month = (short) (c.get(Calendar.MONTH) + 1);
		t.day = (byte) c.get(Calendar.DAY_OF_MONTH);
		t.hour = (byte) c.get(Calendar.HOUR_OF_DAY);
		t.minute = (byte) c.get(Calendar.MINUTE);
		t.second = (byte) c.get(Calendar.SECOND);
	}

	/**
	 * No zero-padding: month 3 and day 5 show as "-3-5".
	 */
	private static String DateString(Date_Time t) {
		return t.year + "-" + t.month + "-" + t.day;
	}

	/**
	 * Seconds are dropped: hour 9 and minute 5 give "09:05".
	 */
	private static String TimeString(Date_Time t) {
		return String.format("%02d:%02d", t.hour, t.minute);
	}

	/** Orders times: a later time gives a larger value. */
	static long TimeValue(Date_Time t) {
		// The multipliers 13, 32, 24 and 60 are each larger than the highest month, day, hour or
		// minute value, so a larger field always outweighs a smaller one. For example, year Y,
		// month 12, day 31 gives a day part of 416Y+415, while year Y+1, month 1, day 1 gives
		// 416Y+449.
		return ((((t.year * 13L + t.month) * 32 + t.day) * 24 + t.hour) * 60 + t.minute) * 60 + t.second;
	}

	private void ShowTimes() {
		btnStartDate.setText(DateString(startTime));
		btnStartTime.setText(TimeString(startTime));
		btnEndDate.setText(DateString(endTime));
		btnEndTime.setText(TimeString(endTime));
	}

	/** A start after the end is refused; else the device is asked on a worker thread. */
	public void Search() {
		// An equal start and end is allowed; only a start strictly later is refused.
		if (TimeValue(startTime) > TimeValue(endTime)) {
			Show.toast(this, R.string.start_big_end);
			return;
		}
		// The position is read on the main thread before the worker starts.
		final int type = spEvent.getSelectedItemPosition();
		// Every message case dismisses the dialog in the handler, so it stays until the worker
		// reports.
		pd = new ProgressDialog(this);
		pd.setMessage(getString(R.string.searching));
		pd.setCanceledOnTouchOutside(false);
		pd.show();
		new Thread() {
			public void run() {
				List<TVideoFile> list = new ArrayList<TVideoFile>();
				// The query blocks, so it runs off the main thread. A handle of 0 means the device
				// refused, and the error code travels in arg1.
				int handle = StreamData.playerclient.RecordFileQuery(deviceId, type, startTime, endTime);
				if (handle == 0) {
					handler.obtainMessage(FAILED, StreamData.playerclient.GetLastErrorEx(), 0).sendToTarget();
					return;
				}
				TVideoFile file;
				// Reads files until the query returns null, then frees the handle. The handle is
				// not released on the failure path because none was obtained.
				while ((file = StreamData.playerclient.RecordFileGetNext(handle)) != null) {
					list.add(file);
				}
				StreamData.playerclient.RecordFileRelease(handle);
				// The whole list goes in obj, and an empty list becomes NO_DATA.
				handler.obtainMessage(list.isEmpty() ? NO_DATA : OK, list).sendToTarget();
			}
		}.start();
	}

	/**
	 * Created when the activity is constructed on the main thread, so handleMessage runs there and
	 * may touch the views.
	 */
	private Handler handler = new Handler() {
		@SuppressWarnings("unchecked")
		@Override
		public void handleMessage(Message msg) {
			pd.dismiss();
			switch (msg.what) {
			case OK:
				// Replaced only on OK, so after NO_DATA or FAILED an earlier result list is still
				// the one indexed.
				files = (List<TVideoFile>) msg.obj;
				List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
				for (TVideoFile f : files) {
					FileInfoSearchRet r = ToSearchRet(f);
					Map<String, String> row = new HashMap<String, String>();
					row.put("name", r.getFileName());
					row.put("size", r.getFileMSize());
					// The start column shows the date plus the start time. The end column shows
					// only the end time from FileInfoSearchRet.
					row.put("start", DateString(f.tStartTime) + " " + r.getStartTime());
					row.put("end", r.getEndTime());
					rows.add(row);
				}
				lvResult.setAdapter(new SimpleAdapter(AcSearchRecord.this, rows, R.layout.search_item,
						new String[] { "name", "size", "start", "end" },
						new int[] { R.id.tvFileName, R.id.tvInfo, R.id.tvStart, R.id.tvEnd }));
				((TextView) resultView.findViewById(R.id.tvRange)).setText(DateString(startTime) + " "
						+ TimeString(startTime) + " - " + DateString(endTime) + " " + TimeString(endTime));
				// Shows the results. GoBack later detects this view through its parent.
				setContentView(resultView);
				break;
			// With NO_DATA or FAILED the search view stays, so the user can change the range and
			// try again.
			case NO_DATA:
				Show.toast(AcSearchRecord.this, R.string.not_found_record);
				break;
			case FAILED:
				// Turns the device error code from arg1 into text.
				Show.toast(AcSearchRecord.this, LoginStateCode.GetDes(msg.arg1, AcSearchRecord.this));
				break;
			}
		}
	};

	/** The byte setters are used: setStart_min(int) adds to the minute. */
	static FileInfoSearchRet ToSearchRet(TVideoFile f) {
		FileInfoSearchRet r = new FileInfoSearchRet();
		r.setFileName(f.sFileName);
		r.setFileSize(f.iFileSize);
		r.setRecType(f.iRecType);
		r.setChannel(f.iChannel);
		r.setStart_year(f.tStartTime.year);
		r.setStart_month(f.tStartTime.month);
		r.setStart_day(f.tStartTime.day);
		r.setStart_hour(f.tStartTime.hour);
		r.setStart_min(f.tStartTime.minute);
		r.setStart_sec(f.tStartTime.second);
		r.setEnd_year(f.tEndTime.year);
		r.setEnd_month(f.tEndTime.month);
		r.setEnd_day(f.tEndTime.day);
		r.setEnd_hour(f.tEndTime.hour);
		r.setEnd_min(f.tEndTime.minute);
		r.setEnd_sec(f.tEndTime.second);
		return r;
	}

	class OnItemClick implements AdapterView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// The static fields are read by AcVod in onCreate, so they must be set before
			// startActivity.
			CommonData.VideoFile = files.get(position);
			CommonData.VideoDeviceId = deviceId;
			startActivity(new Intent(AcSearchRecord.this, AcVod.class));
		}
	}

	class OnClick implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			if (v == btnStartDate || v == btnEndDate) {
				Date_Time t = v == btnStartDate ? startTime : endTime;
				// DatePickerDialog counts months from 0 while Date_Time counts from 1, so one is
				// subtracted here and added back in DateCallBack.
				new DatePickerDialog(AcSearchRecord.this, new DateCallBack(t), t.year, t.month - 1, t.day).show();
			} else if (v == btnStartTime || v == btnEndTime) {
				Date_Time t = v == btnStartTime ? startTime : endTime;
				// The time picker is in 24-hour mode to match the hour range kept in Date_Time.
				new TimePickerDialog(AcSearchRecord.this, new TimeCallBack(t), t.hour, t.minute, true).show();
			} else if (v.getId() == R.id.btnSearch) {
				Search();
			} else {
				GoBack();
			}
		}
	}

	/**
	 * Holds the Date_Time it edits, which is either startTime or endTime itself, so the change
	 * reaches Search without any copying.
	 */
	class DateCallBack implements DatePickerDialog.OnDateSetListener {
		private Date_Time t;

		DateCallBack(Date_Time t) {
			this.t = t;
		}

		@Override
		public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
			// Only the date fields change. The hour, minute and second from before stay.
			t.year = (short) year;
			t.month = (short) (monthOfYear + 1);
			t.day = (byte) dayOfMonth;
			ShowTimes();
		}
	}

	class TimeCallBack implements TimePickerDialog.OnTimeSetListener {
		private Date_Time t;

		TimeCallBack(Date_Time t) {
			this.t = t;
		}

		@Override
		public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
			t.hour = (byte) hourOfDay;
			t.minute = (byte) minute;
			ShowTimes();
		}
	}

	/** From the results back to the search; from the search back to the list. */
	public void GoBack() {
		// A non-null parent means resultView is the current content view.
		if (resultView.getParent() != null) {
			setContentView(searchView);
		} else {
			finish();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key is consumed so it follows the same two-step return as the back buttons.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			GoBack();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
