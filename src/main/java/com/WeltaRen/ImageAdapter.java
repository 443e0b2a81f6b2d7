/*
 * Shows MediaListItem bitmaps in a grid, each with a checkbox that appears in edit mode.
 * isSelected keeps each position's checked state, and this class's notifyDataSetChanged resizes
 * and clears it. List changes must therefore go through that method so that the array length
 * matches the list.
 */
package com.WeltaRen;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;

import com.LanveZo.R;

import java.io.File;
import java.util.List;

public class ImageAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	public List<MediaListItem> list;
	/**
	 * One flag per list position; the checkbox listeners write into it and getView reads from it.
	 */
	public boolean[] isSelected;
	public boolean isEdit;
	public static final int SampleSize = 10;//缩放比例
	public static final String PATH = "/sdcard/DCIM/Camera/";

	public ImageAdapter(Context c, List<MediaListItem> list, int imgViewWidth,
			int imgViewHeight) {
		inflater = LayoutInflater.from(c);
		this.list = list;
		isSelected = new boolean[list.size()];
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
		// 图片是否可编辑
	public boolean isEdit() {
		return isEdit;
	}

	// 修改图片编辑状态
	public void setEdit(boolean isEdit) {
		this.isEdit = isEdit;
		// Invalidating rather than just notifying makes every visible cell rebind, so the
		// checkboxes show or hide at once.
		this.notifyDataSetInvalidated();// 重绘调用getView
	}

	// 当数据源改变时(list中的数据放生变化)调用该方法
	@Override
	public void notifyDataSetChanged() {
		// Re-created at the new list size, so every selection is cleared whenever the data
		// changes.
		isSelected = new boolean[list.size()];
		super.notifyDataSetChanged();
	}

	/**
	 * 在类中创建的对象，可以在多个方法中使用，所以设置定义HoldView的对象，方便在getView中使用
	 * 
	 */
	public class HoldView {
		CheckBox ck;
		ImageView img;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		HoldView hold;
		// Holder pattern: a recycled cell reuses its CheckBox and ImageView lookups through the
		// tag.
		if (convertView == null) {
			hold = new HoldView();
			convertView = inflater.inflate(R.layout.grid_photos, null);
			hold.ck = (CheckBox) convertView.findViewById(R.id.gp_ck);
			hold.img = (ImageView) convertView.findViewById(R.id.gp_img);
			hold.ck.setVisibility(View.INVISIBLE);
			convertView.setTag(hold);
		} else {
			hold = (HoldView) convertView.getTag();
		}

		hold.img.setBackgroundDrawable(new BitmapDrawable(list.get(position).bmp));
		// OclickCBX 保存 checkbox 的选中状态
		hold.ck.setOnCheckedChangeListener(new OclickCBX(position));
		if (isEdit()) {           //如果可编辑状态
			hold.ck.setVisibility(View.VISIBLE);
			hold.ck.setChecked(isSelected[position]);  //将checkbox选中值赋值给复选框
		} else {
			hold.ck.setVisibility(View.GONE);
		}
		return convertView;

	}

	// 保存checkbox的选中状态的值，在下次循环读取position时，依旧可以保持值
	private class OclickCBX implements CompoundButton.OnCheckedChangeListener {
		private int postion;

		/**
		 * @param postion
		 *            item的下表
		 */
		public OclickCBX(int postion) {
			this.postion = postion;
		}

		@Override
		public void onCheckedChanged(CompoundButton buttonView,
				boolean isChecked) {
			// Fires both for user taps and for the setChecked call in getView.
			isSelected[postion] = isChecked;

		}
	}

	public boolean[] getIsSelected() {
		return isSelected;
	}

	// 设置全选或全不选
	public void setAllSelected(boolean isSelect) {
		// Fills every slot; the super call below skips the override, which would discard these
		// values.
		for (int i = 0; i < isSelected.length; i++) {
			isSelected[i] = isSelect;
		}
		// 不清空选中状态,直接刷新
		super.notifyDataSetChanged();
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
		// Calls the override, so toggling delete visibility also clears every selection.
		notifyDataSetChanged();

	}

	/**
	 * Returns the parent directory, e.g. "/sdcard/DCIM/Camera/a.jpg" gives "/sdcard/DCIM/Camera";
	 * File.getParent returns null for a name with no separator.
	 */
	public String GetPath(String name) {
		File file = new File(name);
		return file.getParent();
	}

}
