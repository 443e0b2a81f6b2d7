/*
 * Supplies the main menu rows from two parallel arrays, icons and names, chosen once in the
 * constructor from the user's mode. Row position is the only link to the action taken, so both
 * arrays and the click handler's positions must change together. The menu has 11 rows in network
 * mode and 9 in local mode.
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

/**
 * Rows of the main menu, one icon and one caption each. The order must match the positions in
 * AcMainCategory.OnItemClick: 9 rows in local mode (no alarm list, no password change), 11
 * otherwise.
 */
public class MainCategoryAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	/**
	 * Same length and order as names. getCount takes the length from names, so a shorter icons
	 * array would fail in getView.
	 */
	private int[] icons;
	private int[] names;

	public MainCategoryAdapter(Context context) {
		inflater = LayoutInflater.from(context);
		// Read only here, so a change of mode needs a new adapter.
		if (StreamData.userInfo.isLocalMode()) {
			icons = new int[] { R.drawable.main_category_live,
					R.drawable.main_category_wifi,
					R.drawable.main_category_device_manage,
					R.drawable.main_category_record,
					R.drawable.main_category_video,
					R.drawable.main_category_image,
					R.drawable.main_category_option,
					R.drawable.main_category_about,
					R.drawable.main_category_logout };
			names = new int[] { R.string.main_category_live,
					R.string.title_main_wifi,
					R.string.main_category_device_manage,
					R.string.main_category_record,
					R.string.main_category_video,
					R.string.main_category_photos,
					R.string.main_category_native_setting,
					R.string.main_category_about, R.string.ac_loginout };
		} else {
			// Compared with local mode, the alarm list sits at position 4 and the password change
			// at position 7, which moves every later row.
			icons = new int[] { R.drawable.main_category_live,
					R.drawable.main_category_wifi,
					R.drawable.main_category_device_manage,
					R.drawable.main_category_record, R.drawable.notice,
					R.drawable.main_category_video,
					R.drawable.main_category_image,
					R.drawable.main_category_password,
					R.drawable.main_category_option,
					R.drawable.main_category_about,
					R.drawable.main_category_logout };
			names = new int[] { R.string.main_category_live,
					R.string.title_main_wifi,
					R.string.main_category_device_manage,
					R.string.main_category_record, R.string.alarmlist,
					R.string.main_category_video,
					R.string.main_category_photos,
					R.string.main_category_changepassword,
					R.string.main_category_native_setting,
					R.string.main_category_about, R.string.ac_loginout };
		}
	}

	@Override
	public int getCount() {
		// The row count follows the mode: 9 or 11.
		return names.length;
	}

	@Override
	public Object getItem(int position) {
		// Returns the position, not a resource id.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	public class ViewHolder {
		ImageView img;
		TextView tv;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewhold;
		if (convertView == null) {
			viewhold = new ViewHolder();
			convertView = inflater.inflate(R.layout.main_category_list_item, null);
			viewhold.img = (ImageView) convertView.findViewById(R.id.img);
			viewhold.tv = (TextView) convertView.findViewById(R.id.tv);
			convertView.setTag(viewhold);
		} else {
			viewhold = (ViewHolder) convertView.getTag();
		}
		// Rows are reused, so both fields are set on every draw.
		viewhold.img.setImageResource(icons[position]);
		viewhold.tv.setText(names[position]);
		return convertView;
	}
}
