/*
 * Shows a tree of nodes from CommonData as a list. It moves down into a clicked directory or DVR
 * entry, and it climbs back up through the parent lookup when the user goes back. currentLevel and
 * currentParent together choose what RefreshListView shows. The list is rebuilt on resume, on an
 * "android.intent.action.MY_RECEIVER" broadcast, and when a once-a-minute background server poll
 * reports an update. The broadcast and the poll thread both post REFRESH to the handler rather
 * than touching the views themselves.
 */
package com.WeltaRen;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.LanveZo.R;
import com.adapter.AlarmListAdapter;

import java.util.List;

public class AcAlarmList extends Activity {
	private Button btnBack, btnOK;
	public TextView txtTitle;
	private ListView lstView;
	private AlarmListAdapter adapter;
	public List<PlayNode> list;
	/**
	 * Depth in the tree; at 0, going back leaves this screen for AcMainCategory.
	 */
	public int currentLevel = 0;

	public static final int REFRESH = -1;
	/**
	 * Keeps the poll loop in refreshListData running; onPause and onDestroy clear it, and
	 * refreshListData sets it again.
	 */
	private boolean isRefresh = true;
	/**
	 * The handler is built while the activity is constructed, so it runs REFRESH on that thread;
	 * the worker and the receiver only send messages here.
	 */
	public Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case REFRESH:
				RefreshListView(currentLevel, currentParent);
				break;

			default:
				break;
			}
		};
	};
	/**
	 * Id of the node whose children are listed; GoBack sets it to 0 when no parent is found.
	 */
	private int currentParent;
	private MyReceiver receiver;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.ac_alarm_list);
		InitView();

		// Registered here and unregistered in onDestroy, so the two calls must stay paired.
		receiver = new MyReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction("android.intent.action.MY_RECEIVER");
		this.registerReceiver(receiver, filter);

	}

	@Override
	protected void onResume() {
		// Each resume rebuilds the list and starts a fresh poll thread; the previous thread stops
		// once it sees isRefresh cleared by onPause.
		RefreshListView(currentLevel, currentParent);
		refreshListData();
		super.onResume();
	}
	
	@Override
	protected void onPause() {
		isRefresh = false;
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		isRefresh = false;
		unregisterReceiver(receiver);
		super.onDestroy();
	}

	public void InitView() {
		OnClick onclick = new OnClick();
		btnBack = (Button) this.findViewById(R.id.btnBack);
		btnBack.setOnClickListener(onclick);

		btnOK = (Button) this.findViewById(R.id.btnOK);
		btnOK.setOnClickListener(onclick);
		txtTitle = (TextView) this.findViewById(R.id.tvTitle);
		lstView = (ListView) this.findViewById(R.id.lvLive);
		lstView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The directory and DVR branches both go one level down into the clicked node; any
				// other entry does nothing.
				if (list.get(position).IsDirectory()) {
					currentLevel++;
					currentParent = list.get(position).node.dwNodeId;
					RefreshListView(currentLevel, currentParent);
				} else if (list.get(position).IsDvr()) {
					Log.w("IsDvr", "IsDvr~~~~~~~~~~~~~~");
					currentLevel++;
					currentParent = list.get(position).node.dwNodeId;
					RefreshListView(currentLevel, currentParent);
				}

			}
		});
	}

	public void RefreshListView(int level, int parentID) {
		// A new list and a new adapter are built on every call; the title is the current parent's
		// name, with the alarm-option string passed as the default.
		list = CommonData.GetList(level, parentID);
		adapter = new AlarmListAdapter(AcAlarmList.this, list);
		txtTitle.setText(CommonData.GetCurrentParentName(getString(R.string.main_alarm_option), currentParent));
		lstView.setAdapter(adapter);
		lstView.startLayoutAnimation();
	}

	public class MyReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			handler.sendEmptyMessage(REFRESH);
		}
	}

	public class OnClick implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btnBack:
				GoBack();
				break;

			}
		}
	}

	public void refreshListData() {
		isRefresh = true;
		// The first poll waits a full 60 seconds. isRefresh is checked again after the sleep, so a
		// pause during the wait skips the server call and ends the loop.
		new Thread() {
			@Override
			public void run() {
				try {
					while (isRefresh) {
						Thread.sleep(60 * 1000);
						if (isRefresh) {
							boolean isUpdata = CommonData.GetDataFromServer(StreamData.playerclient);
							if (isUpdata) {
								Log.e("live_updata", "列表刷新~~~~~~~~~~~~·~~~~~");
								handler.sendEmptyMessage(REFRESH);
							}
						}
					}
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}.start();
		
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key is routed to GoBack and consumed, so the system never finishes the activity
		// on its own.
		if (keyCode == KeyEvent.KEYCODE_BACK) { // 按下的如果是BACK
			GoBack();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	public void GoBack() {
		// For example, at level 2 under node 7, this moves to level 1 with currentParent set to
		// the id of 7's parent, or to 0 if GetParent returns null.
		if (currentLevel > 0) {
			currentLevel--;
			PlayNode parent = CommonData.GetParent(currentParent);
			if (parent == null) {
				currentParent = 0;
			} else {
				currentParent = parent.node.dwNodeId;
			}
			RefreshListView(currentLevel, currentParent);
			System.out.println("返回层:" + currentLevel);
		} else {
			// At the top level, this opens the main category screen and closes this one.
			Intent intent = new Intent(AcAlarmList.this, AcMainCategory.class);
			startActivity(intent);
			AcAlarmList.this.finish();
		}
	}

}
