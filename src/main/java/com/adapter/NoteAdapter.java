/*
 * Shows a device's alarm notes as numbered rows, each with a delete icon that cancels that note
 * through CommonData.CancelAlarmNote and removes it from the shared list. The four-argument
 * constructor also saves input as a new note right away through notifyDataChange, while the
 * three-argument one only shows the list.
 */
package com.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.WeltaRen.CommonData;
import com.LanveZo.R;

import java.util.List;

public class NoteAdapter extends BaseAdapter {
	LayoutInflater li;
	List<String> list;
	Context con;
	String deviceId;
	String input;
	int addNote;

	class OnClick implements View.OnClickListener {
		int position;

		public OnClick(int position) {
			this.position = position;
		}

		@Override
		public void onClick(View v) {
			// Uses the position captured when the row was built, and the list is then refreshed so
			// the rows after it renumber.
			CommonData.CancelAlarmNote(deviceId, list.get(position));
			list.remove(position);
			NoteAdapter.this.notifyDataSetChanged();
		}

	}

	public NoteAdapter(List<String> list, Context con, String deviceId,
			String input) {
		this.li = LayoutInflater.from(con);
		this.list = list;
		this.con = con;
		this.deviceId = deviceId;
		this.input = input;
		this.notifyDataChange();
	}

	public NoteAdapter(List<String> list, Context con, String deviceId) {
		this.li = LayoutInflater.from(con);
		this.list = list;
		this.con = con;
		this.deviceId = deviceId;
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

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = li.inflate(R.layout.note_list_item, null);
		TextView note = (TextView) view.findViewById(R.id.note);
		TextView number = (TextView) view.findViewById(R.id.number);
		ImageView delete = (ImageView) view.findViewById(R.id.note_delete);
		delete.setOnClickListener(new OnClick(position));
		if (input != null) {
			Log.d("input", input);
		} else
			Log.d("input", "nullnull");
		note.setText(list.get(position));
		// Numbers are one-based, so the third row shows "3".
		number.setText("" + (position + 1));
		return view;
	}
	/**
	 * Saves input for deviceId and appends it to the list, so each call adds one more entry.
	 */
	public void  notifyDataChange(){
		CommonData.SetAlarmNote(deviceId, input);
		list.add(input);
		this.notifyDataSetChanged();
		
	}
}
