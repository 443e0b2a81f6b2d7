/*
 * Searches the shared CommonData.NodeList for non-directory nodes that match a keyword from the
 * launching intent, lists them, and opens AcLive on a tapped result. InitView runs on creation and
 * again on every new intent, rebuilding the result list and adapter from the current "key" extra.
 * The activity registers a receiver for ACTION_SEARCH_RESULT in onCreate and removes it in
 * onDestroy. That receiver and the back button both respond by broadcasting a "search" intent that
 * names this class as the parent.
 */
package com.WeltaRen;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Toast;

import com.LanveZo.R;

import java.util.ArrayList;
import java.util.List;

public class AcSearchLiveResult extends Activity
{
	public final static String ACTION_SEARCH_RESULT = "action_search_result";
	private ListView lvResult;
	private Button btnBack;
	private MyReceiver receiver;
	/**
	 * Holds the current search results; item clicks index into it by position, so it must match
	 * what the adapter shows.
	 */
	private List<PlayNode> nodeList;
	private LiveAdapter adapter;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.search_result);
		InitView();
		RegisterReceiver();
	}

	public void InitView()
	{
		btnBack = (Button) findViewById(R.id.btnLeftSearch);
		btnBack.setOnClickListener(new OnBack());
		lvResult = (ListView) findViewById(R.id.lvResult);
		lvResult.setOnItemClickListener(new OnItemClick());
		// An empty key matches every non-directory node, since contains("") is true for any name.
		String key = getIntent().getStringExtra("key");
		nodeList = GetResult(key);
		adapter = new LiveAdapter(this, false);
		lvResult.setAdapter(adapter);
		adapter.setNodeList(nodeList);
		if (nodeList.size() == 0)
			Toast.makeText(this, R.string.not_found_record, Toast.LENGTH_SHORT)
					.show();
	}

	@Override
	protected void onNewIntent(Intent intent)
	{
		super.onNewIntent(intent);
		// Replacing the stored intent is what lets InitView read the new "key" rather than the one
		// from the first launch.
		setIntent(intent);
		InitView();
		System.out.println("onNewIntent");
	}

	private void RegisterReceiver()
	{
		receiver = new MyReceiver();
		IntentFilter filter = new IntentFilter(ACTION_SEARCH_RESULT);
		registerReceiver(receiver, filter);
	}

	public static List<PlayNode> GetList(String key)
	{
		List<PlayNode> list = new ArrayList<PlayNode>();
		// Unlike the instance searches, this match is case-sensitive and runs on the raw name.
		for (int i = 0; i < CommonData.NodeList.size(); i++)
		{
			if (!CommonData.NodeList.get(i).IsDirectory())
				if (CommonData.NodeList.get(i).getName().contains(key))
					list.add(CommonData.NodeList.get(i));
		}
		return list;
	}

	public List<PlayNode> GetResult(String keyword)
	{
		List<PlayNode> list;
		// Keywords that PinyinConv.IsAllLetter accepts are matched against each name's letter
		// string; anything else falls back to a case-insensitive substring match on the name
		// itself.
		if (PinyinConv.IsAllLetter(keyword))
			list = SearchByPingYing(keyword);
		else
			list = SearchByChinese(keyword);
		return list;
	}

	public Boolean isChar(String s)
	{
		if (s.matches("[0-9a-zA-Z]*"))
			return true;
		else
			return false;
	}

	public List<PlayNode> SearchByPingYing(String keyword)
	{
		List<PlayNode> list = new ArrayList<PlayNode>();
		for (int i = 0; i < CommonData.NodeList.size(); i++)
		{
			PlayNode info = CommonData.NodeList.get(i);
			if (!CommonData.NodeList.get(i).IsDirectory())
			{
				// Both the letter string and the keyword are lowercased, so "AB" matches when the
				// string produced for a name contains "ab".
				String py = PinyinConv.getFirstLetter(
						info.getName().toLowerCase()).toLowerCase();
				System.out.println(info.getName().toLowerCase() + " 拼音为：" + py);
				if (py.contains(keyword.toLowerCase()))
				{
					list.add(info);
				}
			}
		}

		return list;
	}

	public List<PlayNode> SearchByChinese(String keyword)
	{
		List<PlayNode> list = new ArrayList<PlayNode>();
		for (int i = 0; i < CommonData.NodeList.size(); i++)
		{
			PlayNode info = CommonData.NodeList.get(i);
			if (!CommonData.NodeList.get(i).IsDirectory())
			{
				if (info.getName().toLowerCase()
						.contains(keyword.toLowerCase()))
					list.add(info);
			}
		}
		return list;
	}

	public void GoBack()
	{
		Intent intent = new Intent("search");
		intent.putExtra("parent", AcSearchLiveResult.class.getName());
		sendBroadcast(intent);
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		unregisterReceiver(receiver);
	}

	class OnBack implements View.OnClickListener
	{
		@Override
		public void onClick(View v)
		{
			GoBack();
		}
	}

	class MyReceiver extends BroadcastReceiver
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			GoBack();
		}
	}

	class OnItemClick implements AdapterView.OnItemClickListener
	{
		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1, int position,
				long arg3)
		{
			// The play list is rebuilt from these results and the tapped node is found in it by
			// its device id, so AcLive starts at that node.
			CommonData.PlayList = CommonData.getPlayList(nodeList);
			int index = CommonData.getIndex(CommonData.PlayList,
					nodeList.get(position).node.sDevId);
			Intent intent = new Intent(AcSearchLiveResult.this, AcLive.class);
			intent.putExtra("index", index);
			intent.putExtra("parent", AcLiveList.class.getName());
			startActivity(intent);
		}
	}
}
