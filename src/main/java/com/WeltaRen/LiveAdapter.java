/*
 * Adapts a list of PlayNode to rows of a list view. Folder rows show a name with a child count,
 * and their arrow opens AcSmallMap. Device rows show an icon for their state. Rows are recycled
 * through a ViewHolder kept in the view tag. setNodeList swaps the list and refreshes, while
 * OnClick reads the list at tap time.
 */
package com.WeltaRen;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.LanveZo.R;

import java.util.ArrayList;
import java.util.List;

public class LiveAdapter extends BaseAdapter {
	private Context context;
	/**
	 * Set only by the constructor and returned by isDVR; getView does not read it.
	 */
	private boolean isDVR;// 判断是否为设备
	private List<PlayNode> NodeList;
	public class ViewHolder {
		ImageView imgCamera;// 组、视频、回放图标
		TextView tvCaption;
		ImageView imgArrow;
	}

	LayoutInflater inflater;

	public LiveAdapter(Context context, boolean isDVR) {
		this.context = context;

		// Starts empty, so getCount returns 0 until setNodeList is called.
		NodeList = new ArrayList<PlayNode>();
		this.isDVR = isDVR;
		inflater = LayoutInflater.from(context);
	}

	public boolean isDVR() {
		return isDVR;
	}

	public void setDVR(boolean isDVR) {
	}

	public List<PlayNode> getNodeList() {
		return NodeList;
	}

	public void setNodeList(List<PlayNode> nodeList) {
		NodeList = nodeList;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return NodeList.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the boxed position, not the PlayNode at that position.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final PlayNode playNode = NodeList.get(position);// 获得当前数据
		ViewHolder viewhold;
		// A recycled row already carries its holder, so the child lookups run once per inflated
		// row.
		if (convertView == null) {
			viewhold = new ViewHolder();
			convertView = inflater.inflate(R.layout.live_list_item, null);
			viewhold.imgCamera = (ImageView) convertView.findViewById(R.id.imgCamera);
			viewhold.tvCaption = (TextView) convertView.findViewById(R.id.tvCaption);
			viewhold.imgArrow = (ImageView)convertView.findViewById(R.id.imgArrow);
			convertView.setTag(viewhold);
		} else {
			viewhold = (ViewHolder) convertView.getTag();
		}		
		// A device id of "-1" hides both icons. Any other value shows them, which undoes a hidden
		// state left on a reused row.
		if(playNode.getDeviceId().equals("-1")){
			viewhold.imgCamera.setVisibility(View.INVISIBLE);
			viewhold.imgArrow.setVisibility(View.INVISIBLE);
		}
		else{
			viewhold.imgCamera.setVisibility(View.VISIBLE);
			viewhold.imgArrow.setVisibility(View.VISIBLE);
		}
		if (playNode.IsDirectory()) {
			if(!playNode.node.sDevId.equals("-1")){
				viewhold.tvCaption.setText(playNode.getName() + "("+ playNode.getChildrenCount() + ")");// 写上文件名和下级文件数量
				viewhold.imgCamera.setBackgroundResource(R.drawable.camera_group);
				// The arrow of a folder row opens the small map of its cameras.
				viewhold.imgArrow.setOnClickListener(new OnClick(position));
			}
			else{
				// A folder whose node device id is "-1" gets only its name as caption.
				viewhold.tvCaption.setText(playNode.getName());
			}
		} else {
			// A reused folder row keeps its arrow listener; the arrow of other rows takes no taps.
			viewhold.imgArrow.setClickable(false);
			viewhold.imgCamera.setBackgroundResource(DeviceIcon(playNode));
			viewhold.tvCaption.setText(playNode.getName());// 写上文件名
		}

		return convertView;
	}

	/**
	 * The icon of a DVR or camera row. Offline overrides everything. When the node is online,
	 * defence picks the icon set and PTZ support picks within it.
	 */
	static int DeviceIcon(PlayNode playNode) {
		if (playNode.IsDvr())
			return playNode.isOnline() ? R.drawable.dvr_online : R.drawable.dvr_offline;
		if (!playNode.isOnline())
			return R.drawable.camera_offline;
		// An online camera in defence without PTZ, for example, gets camera_defence.
		if (playNode.isDefence())
			return playNode.IsSupportPtz() ? R.drawable.camera_cloud_defence : R.drawable.camera_defence;
		return playNode.IsSupportPtz() ? R.drawable.camera_onlineptz : R.drawable.camera_online;
	}

	public class OnClick implements View.OnClickListener {
		private int position;

		/**
		 * Keeps the row position from bind time. The node is looked up only on tap, so a list
		 * swapped in between is read at this same index.
		 */
		public OnClick(int position) {
			this.position = position;
		}

		@Override
		public void onClick(View v) {
			PlayNode playNode = NodeList.get(position);
			// The node's children are loaded into CommonData before AcSmallMap starts, and the
			// node name is passed as address.
			CommonData.GetChildrenList(playNode);
			Intent intent = new Intent(context, AcSmallMap.class);
			intent.putExtra("address", playNode.node.sNodeName);
			context.startActivity(intent);
		}

	}
}
