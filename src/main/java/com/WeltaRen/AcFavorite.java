/*
 * Lists the user's favourite devices and opens live view for a tapped one. Favourites are the keys
 * of a private SharedPreferences file named from the server address, user name and password. Each
 * resume rebuilds the list from those keys and CommonData.NodeList and then installs a fresh
 * adapter, so changes made elsewhere show on return. The edit button flips the adapter between its
 * edit and finished states, and back returns to AcMainCategory.
 */
package com.WeltaRen;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.LanveZo.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class AcFavorite extends Activity
{
	private final int INIT_LIST = 8888;
	private final int CREATE_FAILE = 8889;
	private List<PlayNode> playList;
	private TextView tvTitle;
	private Button btnBack, btnEdit;
	private ListView list;
	private FavoriteAdapter adapter;
	private boolean isInContainer;
	private boolean isEdit=false;
	private Handler handler;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ac_media_list);
		if(this.getIntent().getStringExtra("parent")!=null){
			isInContainer=true;
		}else {
			isInContainer=false;
		}
		tvTitle = (TextView) findViewById(R.id.tvTitle);
		tvTitle.setText(R.string.main_category_favorite);

		btnBack = (Button) findViewById(R.id.btnBack);
		btnBack.setOnClickListener(new OnClick());
		btnEdit = (Button) findViewById(R.id.btnEdit);
		btnEdit.setOnClickListener(new OnClick());
	}

	@Override
	protected void onResume()
	{
		GetData();
		adapter = new FavoriteAdapter(playList, this);
		list = (ListView) findViewById(R.id.list);
		list.setAdapter(adapter);
		// The new adapter shows the normal list, so the edit button starts from there again.
		isEdit=false;
		list.setOnItemClickListener(new OnItemClick());
		super.onResume();

	}

	public void GetData()
	{
		// A new list is made on each call, so repeated resumes never append to the previous
		// result.
		playList=new ArrayList<PlayNode>();
		String xmlName = Utility.ToFileName(
				StreamData.ServerAddress, StreamData.UserName,
				StreamData.Password);
		SharedPreferences pref = getSharedPreferences(
				xmlName, Context.MODE_PRIVATE);
		Map<String, ?> map=pref.getAll();
		Object [] objKey=map.keySet().toArray();
		// For each stored key, the first node whose device id equals it is added and the search
		// stops; keys with no matching node are skipped. The order follows the preference map's
		// key set, not NodeList.
		for(int i=0;i<objKey.length;i++){
			for (int j = 0; j < CommonData.NodeList.size(); j++)
			{
				String id=CommonData.NodeList.get(j).getDeviceId();
				if(objKey[i].equals(id)){
					playList.add(CommonData.NodeList.get(j));
					Log.i("nodeName", "CommonData.NodeList.get(j):\t"+CommonData.NodeList.get(j).getName());
					break;
				}

			}
		}
	}
	
	class OnItemClick implements AdapterView.OnItemClickListener{
		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1, int position,
				long arg3){
			// The chosen node is passed through the shared CommonData.playNode rather than the
			// intent; AcLive receives index 0 and this class name as parent.
			CommonData.playNode=playList.get(position);
			Intent intent=new Intent(AcFavorite.this, AcLive.class);
			intent.putExtra("index", 0);
			intent.putExtra("parent", AcFavorite.class.getName());
			System.out.println("播放:"+CommonData.playNode.node.sDevId);
			startActivity(intent);
		}
		
	}
	
	
	public void GoBack()
	{
		Intent intent = new Intent(this, AcMainCategory.class);
		startActivity(intent);
		finish();
	}

	public class OnClick implements View.OnClickListener
	{
		@Override
		public void onClick(View v)
		{
			switch (v.getId())
			{
			case R.id.btnBack:
				GoBack();
				break;
			case R.id.btnEdit:
				// isEdit mirrors the state the adapter was last told to show, so each press
				// switches to the other state.
				if (isEdit) {
					adapter.ShowFinishState();
					isEdit=false;
				}else {
					adapter.ShowEditState();
					isEdit=true;
				}
				break;
			default:
				break;
			}

		}

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		// After GoBack finishes the activity, the key is still passed on to the superclass.
		if (keyCode == KeyEvent.KEYCODE_BACK)
		{
			GoBack();
		}
		return super.onKeyDown(keyCode, event);
	}

}
