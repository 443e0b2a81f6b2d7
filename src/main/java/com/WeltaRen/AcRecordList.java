/*
 * A device tree browsed one level at a time, used to pick a channel for recording playback.
 * currentLevel and currentParent pick which CommonData.GetList rows are shown in nodeList.
 * Clicking a directory or DVR descends into it, while clicking a channel checks the replay
 * permission through StreamData.playerclient and opens AcSearchRecord. GoBack climbs via
 * CommonData.GetParent until level 0, then returns to AcMainCategory. A
 * "android.intent.action.MY_RECEIVER" broadcast makes the handler reload the current level.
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
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Toast;

import com.LanveZo.R;
import com.Player.Core.PlayerClient;

import java.util.List;

/**
 * 录像播放，用于显示分组和通道
 * 
 */
public class AcRecordList extends Activity
{

	private LiveAdapter adapter;
	private Button btnLiveBack;
	private ListView lvLive;
	private int currentLevel = 0; // 当前选择的层
	private int currentParent = 0; // 当前选择的父节点

	private List<PlayNode> nodeList;

	private MyReceiver upReceiver;
	public static String currentPid = "";

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.ac_record_list);
		currentParent = 0;
		currentLevel = 0;
		InitView();

		// 增加广播过滤器
		upReceiver = new MyReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction("android.intent.action.MY_RECEIVER");
		// Registered here and unregistered in onDestroy; the two calls must stay paired.
		registerReceiver(upReceiver, filter);

		// The adapter has to be in place before RefreshListView, which hands it the node list.
		adapter = new LiveAdapter(this, false);
		lvLive.setAdapter(adapter);
		RefreshListView(currentLevel, currentParent);
	}

	/**
	 * 初始化控件
	 */
	public void InitView()
	{
		btnLiveBack = (Button) findViewById(R.id.btnLiveBack);
		btnLiveBack.setOnClickListener(new OnBack());
		lvLive = (ListView) findViewById(R.id.lvLive);
		lvLive.setOnItemClickListener(new OnItemClick());
	}

	@Override
	protected void onDestroy()
	{
		unregisterReceiver(upReceiver);
		super.onDestroy();
	}

	public class MyReceiver extends BroadcastReceiver
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			// The reload goes through handler as a REFRESH message instead of refreshing directly.
			handler.sendEmptyMessage(REFRESH);

		}
	}

	/**
	 * The message code that handler maps to a reload of the current level.
	 */
	public static final int REFRESH = -1;
	public Handler handler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			super.handleMessage(msg);
			switch (msg.what)
			{
				case REFRESH:
					RefreshListView(currentLevel, currentParent);
					break;
			}
		}
	};

	// 刷新列表
	public void RefreshListView(int level, int parentId)
	{
		// nodeList is replaced on every refresh, and click positions index into this latest list.
		nodeList = CommonData.GetList(level, parentId);
		adapter.setNodeList(nodeList);
		lvLive.startLayoutAnimation();
	}

	/**
	 * 进入下一层，或打开通道的录像搜索
	 */
	class OnItemClick implements AdapterView.OnItemClickListener
	{
		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1, int position,
				long arg3)
		{
			if (nodeList.get(position).IsDirectory()
					|| nodeList.get(position).IsDvr())
			{
				currentLevel++;
				// For example, clicking a directory with dwNodeId 12 at level 0 shows level 1 with
				// parent 12.
				currentParent = nodeList.get(position).node.dwNodeId;
				RefreshListView(currentLevel, currentParent);
			} else
			{
				Intent intent = new Intent(AcRecordList.this,
						AcSearchRecord.class);
				int isRight = StreamData.playerclient
						.CheckPoporNot(nodeList.get(position).node, PlayerClient.NPC_D_MPI_MON_USER_POP_REPLAY);
				// A result above zero means replay is allowed; zero or below shows the
				// access-rejected toast and opens nothing.
				if (isRight > 0)
				{
					intent.putExtra("deviceId",
							nodeList.get(position).node.sDevId);
					intent.putExtra("title",
							nodeList.get(position).node.sNodeName);
					startActivity(intent);
				} else
				{
					Toast.makeText(AcRecordList.this,
							R.string.NPC_D_MPI_MON_ERROR_REJECT_ACCESS,
							Toast.LENGTH_SHORT).show();
				}
			}
		}
	}

	class OnBack implements View.OnClickListener
	{
		@Override
		public void onClick(View v)
		{
			GoBack();
		}
	}

	public void GoBack()
	{

		if (currentLevel > 0)
		{
			currentLevel--;
			// Climbs to the parent of the current parent. When there is none, parent 0 is used,
			// which is the root at level 0.
			PlayNode parent = CommonData.GetParent(currentParent);
			if (parent == null)
				currentParent = 0;
			else
			{
				currentParent = parent.node.dwNodeId;
			}
			RefreshListView(currentLevel, currentParent);
			System.out.println("返回层:" + currentLevel);
		} else
		{
			Intent intent = new Intent(AcRecordList.this,
					AcMainCategory.class);
			startActivity(intent);
			finish();
		}

	}

	@Override
	protected void onRestart()
	{
		super.onRestart();
		// Replays the list animation when the user comes back from AcSearchRecord or another
		// screen.
		lvLive.startLayoutAnimation();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		boolean ret = false;
		// The back key walks up the tree the same way as the back button and consumes the event.
		if (keyCode == KeyEvent.KEYCODE_BACK)
		{
			GoBack();
			ret = true;
		} else
		{
			ret = super.onKeyDown(keyCode, event);
		}
		return ret;
	}
}
