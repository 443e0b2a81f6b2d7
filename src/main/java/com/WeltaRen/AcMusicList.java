/*
 * Lists the MP3 files stored on a remote device and lets the user play, stop and delete them.
 * onCreate starts GetListData, which connects a PlayerMp3Core to the intent's deviceId on a
 * background thread and builds one map per file plus a matching row state in numList. Its
 * onPostExecute then installs MyAdapter and the long-click listener. Rows are drawn from data and
 * numList; icon taps go through ImgListener and long presses through LongItemClick, and a tap on a
 * marked row leads to delDialog. data and numList must stay the same length and index-aligned,
 * because every index used on one is also used on the other.
 */
package com.WeltaRen;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.LanveZo.R;
import com.Player.Core.PlayerMp3Core;
import com.Player.Source.TMp3FileInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AcMusicList extends Activity
{
	public static List<TMp3FileInfo> mdata;
	private ListView lv;
	private List<Map<String, Object>> data;
	private Map<String, Object> map;
	public MyAdapter adapter;
	public  Button        btnback;
	public ImageView img;
	public TextView title;
	public TextView info;
	public String deviceId;
	public TMp3FileInfo tf;
	public PlayerMp3Core pc;
	public GestureDetector  gd;
	public List<Map<String, Object>> list;
	// per-item state: 1 = idle, 2 = playing, 3 = marked for deletion
	public List<Integer> numList;
	public boolean isLongCick;
	public String lastPlay;
	public boolean isPause;
	public boolean isImgChange;
	public boolean isDel=false;
	public String mName;
	public int  position;	
	public Context con;	
	public ProgressDialog     progressDialog;
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);		
		setContentView(R.layout.ac_music_list);
		lv = (ListView) this.findViewById(R.id.lv);
		deviceId=getIntent().getStringExtra("deviceId");	
		mdata=new ArrayList<TMp3FileInfo>();
		btnback=(Button)this.findViewById(R.id.btnBack);
		btnback.setOnClickListener(new GoBack());
		new GetListData().execute();
	}

	/**
	 * Runs on GetListData's background thread. A query result of 0 means the list is available,
	 * and files are then pulled one by one until GetNextMp3File returns null. Rows are numbered
	 * from 0 and each starts in state 1; for example, three files give num values "0", "1" and
	 * "2". Any other result returns null, which getCount reports as an empty list.
	 */
	public List<Map<String, Object>> getData()
	{
		Log.d("deviceId", deviceId);
		pc=new PlayerMp3Core(this);
		pc.ConnectDev(deviceId);
		int re=pc.QueryMp3FileList(deviceId);
		if(re==0)
		{
			list=new ArrayList<Map<String,Object>>();
			numList=new ArrayList<Integer>();
			int iIdex=0;
			while (true)
			{
				tf=pc.GetNextMp3File();
				if(tf==null)
				{
					break;
				}else {
					map = new HashMap<String, Object>();
					map.put("img", R.drawable.play);
					map.put("num",String.valueOf(iIdex++));
					map.put("info", tf.sFileName);
					list.add(map);
					numList.add(1);
				}
			}
			return list;
		}
		return null;
	}

	/**
	 * onPreExecute shows a progress dialog that cannot be cancelled, doInBackground loads the
	 * data, and onPostExecute closes the dialog and installs the adapter. The list cannot be used
	 * until loading ends, and onPostExecute relies on progressDialog having been created first.
	 */
	class GetListData extends AsyncTask<Void, Void, Void> {
		@Override
		protected Void doInBackground(Void... voids) {
			data = getData();
			return null;
		}
		@Override
		protected void onPostExecute(Void aVoid) {
			progressDialog.cancel();
			adapter = new MyAdapter(AcMusicList.this);
			lv.setAdapter(adapter);
			lv.setOnItemLongClickListener(new LongItemClick());
			super.onPostExecute(aVoid);
		}
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progressDialog = ProgressDialog.show(AcMusicList.this,
					getText(R.string.loading),getText(R.string.loadingText),
					true, false);
		}
	}

	/**
	 * Puts the delete icon straight onto the pressed row and records state 3, so the next tap on
	 * that icon opens delDialog. Returning false leaves the event unconsumed.
	 */
	public class LongItemClick implements AdapterView.OnItemLongClickListener
	{
		ImageView img;
		View view;
		int position;
		ListView listView;
		
		@Override
		public boolean onItemLongClick(AdapterView<?> parent, View row,
				int position, long arg3)
		{
			this.position=position;
			listView=(ListView) parent;
			view=row;
			img=(ImageView) view.findViewById(R.id.imgPlay);
			img.setBackgroundResource(R.drawable.delete);
			numList.set(position, 3);
			return false;
		}
	}

	/**
	 * Removes the same index from both lists to keep them aligned, then installs a fresh adapter
	 * so every row is rebound with its new position.
	 */
	public void removeItem(int position)
	{
		data.remove(position);
		numList.remove(position);
		adapter=new MyAdapter(this);
		lv.setAdapter(adapter);
	}

	/**
	 * Stores the position and name in activity fields because the button listeners read them
	 * later, when the user answers. Cancel sets the row back to state 1 and rebuilds the adapter
	 * so the delete icon is replaced by the play icon.
	 */
	public void delDialog(String name,int pos)
	{
		position=pos;
		mName=name;
		con=this;
		AlertDialog.Builder dialog = new AlertDialog.Builder(con);
		dialog.setTitle(con.getString(R.string.note_del));

		dialog.setPositiveButton(con.getString(R.string.ok), new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog, int id)
			{
				// The local row is removed before the device is asked to delete the file.
				removeItem(position);
				pc.DeleteMp3File(mName);
			}	
		});

		dialog.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog, int id)
			{
				numList.set(position, 1);
				adapter=new MyAdapter(AcMusicList.this);
				lv.setAdapter(adapter);
			}
		});
		dialog.show();
	}

	/**
	 * Reads the activity's data and numList directly, so any change to them appears once the
	 * adapter is rebuilt or rebinds.
	 */
	public class MyAdapter extends BaseAdapter
	{
		private LayoutInflater mInflater = null;
		public Context con;		
		private MyAdapter(Context c)
		{
			this.con=c;
			mInflater = LayoutInflater.from(c);
		}

		@Override
		public int getCount()
		{
			return data == null ? 0 : data.size();
		}

		@Override
		public Object getItem(int position)
		{			
			return null;
		}

		@Override
		public long getItemId(int position)
		{
			return position;
		}

		/**
		 * Reuses convertView when one is given, and chooses the icon from the row's numList state.
		 * Each bind attaches a new ImgListener holding this row's position and file name, which
		 * replaces the listener left by a recycled view.
		 */
		@Override
		public View getView(final int position, View convertView, ViewGroup parent)
		{
			if (convertView == null)
			{
				convertView = mInflater.inflate(R.layout.play_list_item, null);
			}
			img = (ImageView) convertView.findViewById(R.id.imgPlay);
			title = (TextView) convertView.findViewById(R.id.num);
			info = (TextView) convertView.findViewById(R.id.tvCaption);
			
			if(numList.get(position)==1)
			img.setBackgroundResource((Integer) data.get(position).get("img"));
			else if(numList.get(position)==2) {
				img.setBackgroundResource(R.drawable.musicpause);
				}
			else if(numList.get(position)==3)
				img.setBackgroundResource(R.drawable.delete);
			title.setText((String) data.get(position).get("num"));
			info.setText((String) data.get(position).get("info"));
			
			// Writes the activity's mName field on every bind; delDialog sets it again from the
			// listener's own copy before it is read.
			mName=(String) data.get(position).get("info");


			img.setOnClickListener(new ImgListener(img,mName,position));
			return convertView;
		}
		class ImgListener implements View.OnClickListener
		{
			String mName;
			ImageView img;
			int position;
			ImgListener(ImageView img,String name,int pos)
			{
				position=pos;
				this.img=img;
				mName=name;
			}
			@Override
			public void onClick(View v)
			{
				// Tapping an idle row first returns any playing row to state 1 and stops lastPlay,
				// then starts this row. Example: row 1 is playing and row 4 is tapped, so
				// numList[1] becomes 1, lastPlay stops, numList[4] becomes 2, and row 4's file
				// starts.
				if(numList.get(position)==1 )
				{
					for(int i=0;i<numList.size();i++)
					{
						if(numList.get(i)==2){
							Log.d(String.valueOf(i), String.valueOf(numList.get(i)));
							numList.set(i,1);
							// Rebuilding the adapter redraws the previously playing row with its
							// play icon.
							adapter=new MyAdapter(AcMusicList.this);
							lv.setAdapter(adapter);
							if(lastPlay!=null){
							pc.StopPlayMp3File(lastPlay);
						}}
					}
					// The tapped icon is changed directly, and state 2 is stored in numList for
					// later redraws to read.
					img.setBackgroundResource(R.drawable.musicpause);
					numList.set(position, 2);
					pc.StartPlayMp3File(mName);
					lastPlay=mName;
				}
				else if(numList.get(position)==2 )
				{
					// Starting and pausing record the name in lastPlay, which is used to stop
					// playback when another row is started.
					lastPlay=mName;
				img.setBackgroundResource(R.drawable.play);
				numList.set(position, 1);
				pc.StopPlayMp3File(mName);
				}
				else {
					// Only state 3 reaches here, so the tap asks to confirm the deletion.
					delDialog(mName,position);
				}
			}


		}
	}

	public class GoBack implements View.OnClickListener{
		@Override
		public void onClick(View view) {
			AcMusicList.this.finish();
		}
	}
}
