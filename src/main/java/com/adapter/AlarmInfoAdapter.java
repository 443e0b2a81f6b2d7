package com.adapter;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.WeltaRen.CommonData;
import com.WeltaRen.Show;
import com.WeltaRenNew.entity.MessageInfo;
import com.LanveZo.R;
import com.Player.Core.PlayerClient;

import java.util.List;

public class AlarmInfoAdapter extends BaseAdapter {
	List<MessageInfo> cList;
	Context con;
	LayoutInflater li;
	List<MessageInfo> tList;
	String eventName;
	public static final int ok = 0;
	public static final int failer = 1;

	public int totalPage;
	public static final int PAGE = 10;
	public int currentPage = 0;
	public ProgressDialog pd;

	public AlarmInfoAdapter(List<MessageInfo> lt, Context con) {
		refresh(lt);
		li = LayoutInflater.from(con);
		tList = lt;

		this.con = con;
		pd = new ProgressDialog(con);
		pd.setCanceledOnTouchOutside(false);
	}

	@Override
	public int getCount() {
		return cList.size();
	}

	/**
	 * Rebuilds the page count and the visible slice from lt, keeping currentPage unless it is now
	 * past the last page: deleting the only item of page 1 out of 11 moves back to page 0.
	 * totalPage is the item count divided by PAGE, rounded up: 23 items give 3 pages, 20 give 2,
	 * and an empty list gives 0.
	 */
	public void refresh(List<MessageInfo> lt) {
		if (lt.size() % AlarmInfoAdapter.PAGE == 0) {
			this.totalPage = lt.size() / AlarmInfoAdapter.PAGE;

		} else {
			this.totalPage = lt.size() / AlarmInfoAdapter.PAGE + 1;

		}
		if (currentPage >= totalPage) {
			currentPage = Math.max(totalPage - 1, 0);
		}
		if (lt.size() >= PAGE) {
			// The last page may be short: with 23 items, page 2 shows items 20 to 22.
			if (lt.size() < currentPage * PAGE + PAGE) {
				cList = lt.subList(currentPage * PAGE, lt.size());
			} else {
				cList = lt
						.subList(currentPage * PAGE, currentPage * PAGE + PAGE);
			}
		} else {
			cList = lt.subList(currentPage * PAGE, lt.size());
		}
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Wraps around, so going back from page 0 opens the last page. An empty list stays on page 0.
	 */
	public int lastPage() {

		if (currentPage == 0) {
			currentPage = Math.max(totalPage - 1, 0);
		} else {
			currentPage--;
		}
		Log.w("info", "currentPage:" + currentPage + ",totalPage:" + totalPage
				+ ",tList.size:" + tList.size());
		if (tList.size() < currentPage * PAGE + PAGE) {
			cList = tList.subList(currentPage * PAGE, tList.size());
		} else {
			cList = tList.subList(currentPage * PAGE, currentPage * PAGE + PAGE);
		}
		notifyDataSetChanged();
		return currentPage;
	}

	/**
	 * Wraps around, so going forward from the last page opens page 0. An empty list stays on page 0.
	 */
	public int nextPage() {

		if (currentPage >= totalPage - 1) {
			currentPage = 0;
		} else {
			currentPage = currentPage + 1;
		}
		Log.w("info", "currentPage:" + currentPage + ",totalPage:" + totalPage
				+ ",tList.size:" + tList.size());
		if (tList.size() < currentPage * PAGE + PAGE) {
			cList = tList.subList(currentPage * PAGE, tList.size());
		} else {
			cList = tList.subList(currentPage * PAGE, currentPage * PAGE + PAGE);
		}
		notifyDataSetChanged();
		return currentPage;
	}

	public int getTotalPage() {
		return totalPage;
	}

	public void setTotalPage(int totalPage) {
		this.totalPage = totalPage;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		convertView = li.inflate(R.layout.alarm_list_item, null);
		TextView time = (TextView) convertView.findViewById(R.id.time);
		TextView number = (TextView) convertView.findViewById(R.id.number);
		TextView event = (TextView) convertView.findViewById(R.id.event);
		TextView name = (TextView) convertView.findViewById(R.id.name);
		ImageView delete = (ImageView) convertView
				.findViewById(R.id.note_delete);
		delete.setOnClickListener(new OnClick(position));
		MessageInfo msg = cList.get(position);
		eventName = msg.getMessage();
		if (msg.getType() == PlayerClient.NPC_D_MON_ALARM_TYPE_VIDEO_BLIND) // 遮挡报警
		{
			eventName = con.getString(R.string.alarminfo_video_cover);
		} else if (msg.getType() == PlayerClient.NPC_D_MON_ALARM_TYPE_DEV_FAULT) // 设备故障
		{
			eventName =con.getString(R.string.alarminfo_equipment);
		} else if (msg.getType() == PlayerClient.NPC_D_MON_ALARM_TYPE_VIDEO_LOSS) // 视频丢失报警
		{
			eventName = con.getString(R.string.alarminfo_video_lose);
		}
		else if (msg.getType() == PlayerClient.NPC_D_MON_ALARM_TYPE_PROBE) // 探头报警
		{
			eventName = con.getString(R.string.alarminfo_probe);
		}
		else{
			// Any alarm type not matched above is labelled as motion.
			eventName = con.getString(R.string.alarminfo_move);
		}

		Log.d("eventname", eventName);
		event.setText(eventName);
		// Numbers count across pages: on page 2, row 3 shows 24.
		number.setText(new Integer(position + 1 + currentPage * PAGE)
				.toString());
		name.setText(cList.get(position).getName());
		time.setText(cList.get(position).getTime());

		return convertView;
	}

	class OnClick implements View.OnClickListener {

		int position;

		public OnClick(int position) {

			this.position = position;
		}

		@Override
		public void onClick(View v) {
			pd.show();
			// The delete call runs off the UI thread, and its result is passed back through the
			// handler as ok or failer.
			new Thread() {

				@Override
				public void run() {

					if (CommonData.deleteAlarm(cList.get(position)
							.getAlarmId())) {
						handler.sendEmptyMessage(ok);
					} else {
						handler.sendEmptyMessage(failer);
					}

				}

			}.start();
		}

		Handler handler = new Handler() {

			@Override
			public void handleMessage(Message msg) {
				// Closes the progress dialog for both outcomes.
				pd.dismiss();
				switch (msg.what) {
				case ok:
					// cList is a slice of tList starting at currentPage * PAGE, so the row
					// position is offset to find the item in the full list. On page 1, row 4
					// removes index 14. Removed here, on the thread that draws the slice.
					tList.remove(currentPage * PAGE + position);
					Show.toast(con, R.string.delete_success);
					// Runs after the removal so that the page count and the slice are rebuilt over
					// the shortened list.
					refresh(tList);
					notifyDataSetChanged();
					break;
				case failer:
					Show.toast(con, R.string.delete_failed);
					break;

				}
			}
		};
	}

}
