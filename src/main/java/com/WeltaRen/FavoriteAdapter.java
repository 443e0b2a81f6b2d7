/*
 * Adapts a PlayNode list for the favourites screen, using a parallel list of FavoriteListItem that
 * holds each row's edit-mode flag. The two lists must stay the same length and order. Delete
 * removes the same index from both, as well as the device id key from the account's
 * SharedPreferences file. The edit and finish states flip every flag and redraw.
 */
package com.WeltaRen;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.LanveZo.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Rows for the favourite cameras, with the icon rules of LiveAdapter. In edit mode each row shows
 * a delete icon that removes the camera from the account's favourites file (the one AcLive writes
 * and AcFavorite reads) and from the list, which is the caller's own list.
 */
public class FavoriteAdapter extends BaseAdapter {
	private Context context;
	/**
	 * The caller's list, not a copy, so Delete also shrinks it for the caller.
	 */
	private List<PlayNode> NodeList;
	/**
	 * Built once in the constructor. Adding to NodeList later without adding here breaks the
	 * lookups by index in getView and Delete.
	 */
	private List<FavoriteListItem> items;
	LayoutInflater inflater;

	public class ViewHolder {
		ImageView imgCamera;
		TextView tvCaption;
		ImageView imgDelete;
	}

	/**
	 * The list must already be filled, because its rows are copied into items only here.
	 */
	public FavoriteAdapter(List<PlayNode> nodeList, Context context) {
		this.context = context;
		NodeList = nodeList;
		inflater = LayoutInflater.from(context);
		items = new ArrayList<FavoriteListItem>();
		for (int i = 0; i < nodeList.size(); i++) {
			FavoriteListItem item = new FavoriteListItem();
			item.deviceId = nodeList.get(i).getDeviceId();
			item.route = nodeList.get(i).getRoute();
			item.isSupportPTZ = nodeList.get(i).IsSupportPtz();
			items.add(item);
		}
	}

	@Override
	public int getCount() {
		return NodeList.size();
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final PlayNode playNode = NodeList.get(position);
		ViewHolder viewhold;
		if (convertView == null) {
			viewhold = new ViewHolder();
			convertView = inflater.inflate(R.layout.favorite_list_item, null);
			viewhold.imgCamera = (ImageView) convertView.findViewById(R.id.imgCamera);
			viewhold.tvCaption = (TextView) convertView.findViewById(R.id.tvCaption);
			viewhold.imgDelete = (ImageView) convertView.findViewById(R.id.img);
			convertView.setTag(viewhold);
		} else {
			viewhold = (ViewHolder) convertView.getTag();
		}
		// Icon choice is shared with LiveAdapter so live and favourite lists look alike.
		viewhold.imgCamera.setBackgroundResource(LiveAdapter.DeviceIcon(playNode));
		viewhold.tvCaption.setText(playNode.getName());
		if (items.get(position).isShowDelete) {
			viewhold.imgDelete.setVisibility(View.VISIBLE);
			// A new listener is bound on every draw, so a reused row deletes the position it now
			// shows.
			viewhold.imgDelete.setOnClickListener(new OnClick(position));
		} else {
			viewhold.imgDelete.setVisibility(View.GONE);
			viewhold.imgDelete.setOnClickListener(null);
		}
		return convertView;
	}

	public void ShowEditState() {
		SetDeleteVisible(true);
	}

	public void ShowFinishState() {
		SetDeleteVisible(false);
	}

	/**
	 * Sets every row's flag, then redraws.
	 */
	public void SetDeleteVisible(boolean visible) {
		for (int i = 0; i < items.size(); i++)
			items.get(i).isShowDelete = visible;
		notifyDataSetChanged();
	}

	public void Delete(int position) {
		// Picks the same per-account preferences file that holds the favourites, named from the
		// server, user name and password.
		String xmlName = Utility.ToFileName(StreamData.ServerAddress,
				StreamData.UserName, StreamData.Password);
		// The key is the device id. commit writes at once, before the in-memory lists change.
		context.getSharedPreferences(xmlName, Context.MODE_PRIVATE).edit()
				.remove(items.get(position).deviceId).commit();
		// The same index is removed from both lists so they stay in step.
		NodeList.remove(position);
		items.remove(position);
		notifyDataSetChanged();
		com.widget.Show.toast(context, R.string.delete_success);
	}

	public class OnClick implements View.OnClickListener {
		private int position;

		public OnClick(int position) {
			this.position = position;
		}

		@Override
		public void onClick(View v) {
			Delete(position);
		}
	}
}
