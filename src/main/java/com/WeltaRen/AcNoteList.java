/*
 * Shows and adds the phone numbers a device sends SMS alarm notifications to. onCreate installs an
 * empty NoteAdapter, shows a progress dialog and reads the alarm settings on a worker thread. The
 * thread reports back through handler, which runs on the main thread and updates the UI. The add
 * dialog stores a new number on the device and appends it to the list. SummitAll submits the
 * current input on a worker thread, and its result comes back as SUMMIT_OK or SUMMIT_failer.
 */
package com.WeltaRen;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import com.LanveZo.R;
import com.Player.Core.PlayerClient;
import com.Player.Source.TAlarmSetInfor;
import com.adapter.NoteAdapter;

import java.util.ArrayList;
import java.util.List;

public class AcNoteList extends Activity implements View.OnClickListener
{
	private String deviceId;
	private ListView listView;
	private ProgressDialog pd;
	private TAlarmSetInfor alarmInfo;
	private  NoteAdapter adapter;
	public List<String> list = new ArrayList<String>();
	public final int addNote = 11;
	/**
	 * The submit result codes are 3 and 4; the load results use the literals 0 and 1.
	 */
	private final int SUMMIT_OK = 3;
	private final int SUMMIT_failer = 4;
	private ProgressDialog pdLoading; 
	private boolean isDelete=false;
	/**
	 * Holds the last number typed; the SUMMIT_OK case and SummitThread both read it.
	 */
	String input;
	
	/**
	 * Every UI change asked for by a worker thread goes through this handler, so views are only
	 * touched on the main thread.
	 */
	public Handler handler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			switch(msg.what)
			{
			case 0:
				pd.dismiss();
				list = new ArrayList<String>();
				// Only the first iNotifyNum of the six slots are checked, and only slots of SMS
				// type are kept. Example: iNotifyNum 3 with types SMS, other, SMS adds params 1
				// and 3.
				for(int i = 0;i<alarmInfo.iNotifyNum;i++){
					if(i==0&&alarmInfo.iNotifyType_1==PlayerClient.NPC_D_MON_ALARM_NOTIFY_TYPE_SMS){
						list.add(alarmInfo.sNotifyParam_1);
					}
					if(1==i&&alarmInfo.iNotifyType_2==PlayerClient.NPC_D_MON_ALARM_NOTIFY_TYPE_SMS){
						list.add(alarmInfo.sNotifyParam_2);
					}
					if(2==i&&alarmInfo.iNotifyType_3==PlayerClient.NPC_D_MON_ALARM_NOTIFY_TYPE_SMS){
						list.add(alarmInfo.sNotifyParam_3);
					}
					if(3==i&&alarmInfo.iNotifyType_4==PlayerClient.NPC_D_MON_ALARM_NOTIFY_TYPE_SMS){
						list.add(alarmInfo.sNotifyParam_4);
					}
					if(4==i&&alarmInfo.iNotifyType_5==PlayerClient.NPC_D_MON_ALARM_NOTIFY_TYPE_SMS){
						list.add(alarmInfo.sNotifyParam_5);
					}
					if(5==i&&alarmInfo.iNotifyType_6==PlayerClient.NPC_D_MON_ALARM_NOTIFY_TYPE_SMS){
						list.add(alarmInfo.sNotifyParam_6);
					}
				}
				Log.i("alarm","alarmInfo.sNotifyParam:"+alarmInfo.sNotifyParam_1);
				Log.i("alarm","alarmInfo.sNotifyParam:"+alarmInfo.sNotifyParam_2);
				Log.i("alarm","alarmInfo.sNotifyParam:"+alarmInfo.sNotifyParam_3);
				Log.i("alarm","alarmInfo.sNotifyParam:"+alarmInfo.sNotifyParam_4);
				Log.i("alarm","alarmInfo.sNotifyParam:"+alarmInfo.sNotifyParam_5);
				Log.i("alarm","alarmInfo.sNotifyParam:"+alarmInfo.sNotifyParam_6);
				// A new adapter is built over the newly created list.
				adapter = new NoteAdapter(list,AcNoteList.this,deviceId);
				listView.setAdapter(adapter);
				break;
		
			// The query failed: no list to show.
			case 1:
				pd.dismiss();
				Toast.makeText(AcNoteList.this, R.string.alarm_get_failed, Toast.LENGTH_SHORT).show();
				break;
			// Appends the submitted number, refreshes the list and closes the screen. It uses the
			// pdLoading that ShowLoadingDialog created.
			case SUMMIT_OK:
				pdLoading.dismiss();
				list.add(input);
				adapter.notifyDataSetChanged();
				finish();
				break;
			case SUMMIT_failer:
				// addNote sends this message without showing pdLoading, so it may still be null.
				if(pdLoading!=null){
					pdLoading.dismiss();
				}
				Toast.makeText(AcNoteList.this, R.string.set_fail, Toast.LENGTH_SHORT).show();
				break;
			}
			super.handleMessage(msg);
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ac_note_list);
		deviceId = getIntent().getStringExtra("deviceId");
		this.findViewById(R.id.btnLiveBack).setOnClickListener(this);
		this.findViewById(R.id.add_note).setOnClickListener(this);
		listView = (ListView) this.findViewById(R.id.lvLive);
		// An empty list until the numbers load, so a number added before then or after a failed
		// load is shown.
		adapter = new NoteAdapter(list,AcNoteList.this,deviceId);
		listView.setAdapter(adapter);
		// Closed by message 0 or 1 once the query returns.
		pd = new ProgressDialog(this);
		pd.show();
		// alarmInfo is written on this thread and read by the handler only after the message
		// arrives.
		new Thread()
		{
			public void run()
			{
				alarmInfo = CommonData.GetAlarm(deviceId);
				if(alarmInfo !=null)
				{
					handler.sendEmptyMessage(0);
				}
				else
				{
					handler.sendEmptyMessage(1);
				}
				super.run();
			};
		}.start();
	}

	@Override
	protected void onResume()
	{
		super.onResume();
	}

	@Override
	public void onClick(View v)
	{
		switch(v.getId())
		{
		case R.id.btnLiveBack:
			finish();
			break;
		case R.id.add_note:
			addNote();
			break;
		}
	}

	/**
	 * SetAlarmNote is called on the UI thread when the button is clicked. Message 0 replaces the
	 * list and adapter with the loaded numbers.
	 */
	void addNote(){
		final Dialog dialog = new Dialog(this);
		View  view = LayoutInflater.from(this).inflate(R.layout.add_note_layout, null);
		final EditText et = (EditText) view.findViewById(R.id.et1);
		view.findViewById(R.id.btn_setting).setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				/** 数据处理和设置到设备 */
				input=et.getText().toString();	
				boolean isok = CommonData.SetAlarmNote(deviceId,input);
				// On failure the add dialog stays open so the number can be retried, and the
				// failure toast is shown through the handler.
				if(isok){
					/** 写入数据到列表 */
					dialog.cancel();
					list.add(input);
					adapter.notifyDataSetChanged();
				}else{
					handler.sendEmptyMessage(SUMMIT_failer);
				}
			}
		});
		view.findViewById(R.id.btn_cancel).setOnClickListener(new View.OnClickListener()
		{
			
			@Override
			public void onClick(View v)
			{
				dialog.cancel();
			}
		});
		// Touching outside the dialog cancels it with nothing saved.
		dialog.setCanceledOnTouchOutside(true);
		dialog.setContentView(view);
		dialog.setTitle(this.getString(R.string.alarm_link_phone));
		dialog.show();
	}
	
	/**
	 * 创建ProgressDialog
	 */
	public void ShowLoadingDialog(String msg) {
		pdLoading = new ProgressDialog(this);
		pdLoading.setMessage(msg);
		pdLoading.setCancelable(false);
		pdLoading.show();	
	}
	/**
	 * 直接提交到服务器
	 */
	public void SummitAll(){
		ShowLoadingDialog(getString(R.string.set_server));
		new SummitThread().start();
	}
	
	class SummitThread extends Thread{
		@Override
		public void run() {
			boolean isok = CommonData.SetAlarmNote(deviceId,input);
			if(isok){
				handler.sendEmptyMessage(SUMMIT_OK);
			}else{
				handler.sendEmptyMessage(SUMMIT_failer);
			}
		}
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
	}
	
}
