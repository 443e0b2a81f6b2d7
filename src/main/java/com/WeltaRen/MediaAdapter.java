/*
 * Shows local media files in a list. It has a checkbox per row in edit mode, and its state lives
 * in the static array AcMediaList.isSelected, kept the same length as the list. Entering or
 * leaving edit mode, and every delete, rebuilds that array with -1 throughout. delete removes the
 * files from storage and then their rows.
 */
package com.WeltaRen;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.LanveZo.R;

import java.util.ArrayList;
import java.util.List;

/**
 * ListView rows for local media files (thumbnail, file name, folder), the list twin of
 * ImageAdapter. The list shown is kept in the static list; selections in edit mode are kept in
 * AcMediaList.isSelected (the row's position when checked, -1 otherwise).
 */
public class MediaAdapter extends BaseAdapter {
	private Context context;
	private LayoutInflater inflater;
	/**
	 * Static, so every instance and any other reader shares one list. The newest constructor's
	 * data replaces it.
	 */
	public static List<MediaListItem> list = new ArrayList<MediaListItem>();

	public MediaAdapter(List<MediaListItem> data, Context ctx, String dir) {
		context = ctx;
		inflater = LayoutInflater.from(ctx);
		// The caller's list is stored as is, not copied.
		list = data;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	public class HoldView {
		CheckBox ck;
		ImageView img;
		TextView tvName;
		TextView tvPath;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		HoldView hold;
		MediaListItem item = list.get(position);
		if (convertView == null) {
			hold = new HoldView();
			convertView = inflater.inflate(R.layout.media_list_item, null);
			hold.ck = (CheckBox) convertView.findViewById(R.id.cbxDelete);
			hold.img = (ImageView) convertView.findViewById(R.id.imgFileIcon);
			hold.tvName = (TextView) convertView.findViewById(R.id.tvFileName);
			hold.tvPath = (TextView) convertView.findViewById(R.id.tvPath);
			convertView.setTag(hold);
		} else {
			hold = (HoldView) convertView.getTag();
		}
		hold.img.setImageBitmap(item.bmp);
		hold.tvName.setText(item.name);
		hold.tvPath.setText(item.description);
		// The listener is cleared first so setting the reused box does not change another row.
		hold.ck.setOnCheckedChangeListener(null);
		if (item.isShowDelete) {
			hold.ck.setVisibility(View.VISIBLE);
			// Needs isSelected to have an entry for every position. ClearSelected sizes it to the
			// list.
			hold.ck.setChecked(AcMediaList.isSelected[position] != -1);
			hold.ck.setOnCheckedChangeListener(new OclickCBX(position));
		} else {
			hold.ck.setVisibility(View.GONE);
		}
		return convertView;
	}

	private class OclickCBX implements CompoundButton.OnCheckedChangeListener {
		private int postion;

		public OclickCBX(int postion) {
			this.postion = postion;
		}

		@Override
		public void onCheckedChanged(CompoundButton buttonView,
				boolean isChecked) {
			// Stores the row's own position when checked, or -1.
			AcMediaList.isSelected[postion] = isChecked ? postion : -1;
		}
	}

	public void ShowEditState() {
		SetDeleteVisible(true);
	}

	public void ShowFinishState() {
		SetDeleteVisible(false);
	}

	public void SetDeleteVisible(boolean visible) {
		for (int i = 0; i < list.size(); i++)
			list.get(i).isShowDelete = visible;
		// Selections are cleared on both entering and leaving edit mode.
		ClearSelected();
		notifyDataSetChanged();
	}

	/**
	 * Deletes the checked files from the card and, for each file really deleted, its entry from the
	 * list. Runs from the end so the positions still to check stay valid.
	 */
	public void delete() {
		int count = 0;
		// For example, with rows 1 and 3 checked, row 3 goes first and row 1 keeps its index.
		for (int i = list.size() - 1; i >= 0; i--) {
			// A file that fails to delete keeps its row.
			if (AcMediaList.isSelected[i] != -1
					&& LocalFile.deleteFile(list.get(i).fileName)) {
				list.remove(i);
				count++;
			}
		}
		// Removals shift positions, so the old selection array no longer matches and is rebuilt at
		// the new size.
		ClearSelected();
		notifyDataSetChanged();
		// The toast shows only when at least one file was removed.
		if (count > 0)
			com.widget.Show.toast(context, R.string.delete_success);
	}

	private void ClearSelected() {
		// A new array is made, so anyone holding the old array no longer sees the selections.
		AcMediaList.isSelected = new int[list.size()];
		for (int i = 0; i < AcMediaList.isSelected.length; i++)
			AcMediaList.isSelected[i] = -1;
	}
}
