/*
 * Browses the node tree one level at a time and opens an audio list for a chosen device.
 * currentLevel and currentParent record the position, and RefreshListView reloads the children of
 * currentParent from CommonData.GetList. Tapping a directory or DVR goes down a level. Tapping any
 * other node first asks StreamData.playerclient.CheckPoporNot for access and then starts
 * AcMusicList with the node's device id and name. Back, from the button or the key, goes up one
 * level, or at the top opens AcMainCategory and finishes.
 */
package com.WeltaRen;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Toast;

import com.LanveZo.R;

import java.util.List;

public class AcMusic extends Activity {
	public static String currentPid = "";
	private Button btnLiveBack;
	private ListView lvLive;
	private LiveAdapter adapter;
	private List<PlayNode> nodeList;
	/**
	 * currentLevel is the depth, with 0 at the top; currentParent is the id of the node whose
	 * children are listed, with 0 at the top.
	 */
	private int currentLevel = 0,
			currentParent;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ac_music);
		currentParent = 0;
		currentLevel = 0;

		InitView();

		RefreshListView(currentLevel, currentParent);
	}

	public void InitView() {
		btnLiveBack = (Button) findViewById(R.id.btnLiveBack);
		btnLiveBack.setOnClickListener(new OnBack());
		lvLive = (ListView) findViewById(R.id.lvLive);
		lvLive.setOnItemClickListener(new OnItemClick());
	}
	
	public void RefreshListView(int level,int parentId){
		nodeList=CommonData.GetList(level, parentId);
		// A new adapter is built on each refresh, and the node list is handed to it after it is
		// attached.
		adapter = new LiveAdapter(this, false);	
		lvLive.setAdapter(adapter);
		adapter.setNodeList(nodeList);
		lvLive.startLayoutAnimation();
	}

	class OnBack implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			GoBack();
		}
	}

	public void GoBack() {
		// Goes up to the parent of the current parent, or to id 0 when there is none. For example,
		// level 2 under node 7, whose parent is node 3, becomes level 1 under node 3.
		if (currentLevel > 0) {			
			currentLevel--;
			PlayNode parent=CommonData.GetParent(currentParent);
			if(parent==null){
				currentParent=0;
			}
			else{
				currentParent=parent.node.dwNodeId;
			}
			RefreshListView(currentLevel, currentParent);
			System.out.println("返回层:" + currentLevel);
		} else {
			Intent intent = new Intent(this, AcMainCategory.class);
			startActivity(intent);
			finish();
		}
	}

	class OnItemClick implements AdapterView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> parent, View view,
				int position, long id) {
			if (nodeList.get(position).IsDirectory()
					|| nodeList.get(position).IsDvr()) {
				currentLevel++;
				currentParent = nodeList.get(position).node.dwNodeId;
				RefreshListView(currentLevel, currentParent);
			} else {
				final Intent intent = new Intent(AcMusic.this,
						AcMusicList.class);
				// 检查设备是否有音频权限
				int ret = StreamData.playerclient.CheckPoporNot(
						nodeList.get(position).node,
						64);
				// A positive return allows opening the list; otherwise a reject-access toast is
				// shown and nothing is started.
				if (ret > 0) {
					Log.d("deviceId", nodeList.get(position).node.sDevId);
					intent.putExtra("deviceId",
							nodeList.get(position).node.sDevId);
					intent.putExtra("title",
							nodeList.get(position).node.sNodeName);
					startActivity(intent);
				} else {
					Toast.makeText(AcMusic.this,
							R.string.NPC_D_MPI_MON_ERROR_REJECT_ACCESS,
							Toast.LENGTH_SHORT).show();
				}
			}
		}
	}

	@Override
	protected void onRestart() {
		super.onRestart();

		// Replays the list animation when the user returns to this screen.
		lvLive.startLayoutAnimation();
	}


	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			GoBack();
			return true;
		}

		return super.onKeyDown(keyCode, event);
	}
}
