/*
 * Lists the image or video files in a user directory, chosen by the "isImage" extra, and lets the
 * user open, search, select and delete them. onCreate wires the buttons, shows a busy dialog and
 * starts LoadDataThread. That thread scans the directory off the UI thread, fills data with
 * placeholder bitmaps, and posts INIT_LIST or CREATE_FAILE to MyHandler. MyHandler builds the
 * MediaAdapter, dismisses the dialog and, for images, starts ImageLoadTask to swap the
 * placeholders for thumbnails. Search puts in an adapter over a filtered list, and GoBack either
 * restores the full list or returns to the category screen.
 */
package com.WeltaRen;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.LanveZo.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class AcMediaList extends Activity
{
	/**
	 * Shared static array that MyHandler rebuilds after each message it handles, with one slot per
	 * entry of MediaAdapter.list and every slot set to -1.
	 */
	public static int[] isSelected;
	private List<MediaListItem> data = null;
	private MediaAdapter adapter;
	private Button btnEdit;
	private Button btnDelete;
	private Button btnCancel;
	private Button btnSearch;
	private ProgressDialog dlgBusy;
	private TextView tvTitle;
	private Handler handler;
	
	/**
	 * Message codes that LoadMediaData posts to MyHandler: INIT_LIST after a scan, CREATE_FAILE
	 * when the directory could not be created.
	 */
	private final int INIT_LIST = 8888;
	private final int CREATE_FAILE = 8889;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ac_media_list);
		
		// Image mode is the default when the extra is absent; the flag picks the title, directory,
		// extension, placeholder icon and how a tapped item is opened.
		isImage = getIntent().getBooleanExtra("isImage", true);
		this.data = new ArrayList<MediaListItem>();
		this.data.clear();
		
		this.handler = new MyHandler();
		
		this.tvTitle = (TextView)findViewById(R.id.tvTitle);
		if (isImage)
		{
			this.tvTitle.setText(R.string.main_category_image);
		}
		else
		{
			this.tvTitle.setText(R.string.main_category_video);
		}
		
		this.input = (EditText)findViewById(R.id.search_input);
		this.btnSearch = (Button)findViewById(R.id.btnSearch);
		btnSearch.setOnClickListener(new OnClick());
		
		 btnBack=(Button)findViewById(R.id.btnBack);
		 btnBack.setOnClickListener(new OnClick());
		
		
		this.btnEdit = (Button)findViewById(R.id.btnEdit);
		this.btnEdit.setOnClickListener(new OnClick());
		
		this.btnDelete = (Button)findViewById(R.id.btnDeleteSome);
		this.btnDelete.setOnClickListener(new OnClick());
		
		this.btnCancel = (Button)findViewById(R.id.btnCancel);
		this.btnCancel.setOnClickListener(new OnClick());
		
		this.dlgBusy = new ProgressDialog(AcMediaList.this);
		this.dlgBusy.setCancelable(false);
		this.dlgBusy.setTitle(getString(R.string.loading_list));
		this.dlgBusy.setMessage(getString(R.string.wait_list));
		// The dialog cannot be cancelled and is dismissed only by MyHandler, so every path through
		// LoadMediaData must post one of the two messages.
		this.dlgBusy.show();
		
		new LoadDataThread().start();
	}
	
	/**
	 * Taps do nothing while isEdit is set, so in edit mode a tap never opens a file.
	 */
	class OnItemClick implements AdapterView.OnItemClickListener
	{
		
		public void onItemClick(AdapterView<?> arg0, View arg1, int position,
				long arg3)
		{
			if (!isEdit)
	    	{
				// the list currently shown may be the search result
				List<MediaListItem> shown = (isSearch && searchData != null) ? searchData : data;
				if (isImage)
				{
					 OpenImage(shown.get(position).fileName);
				}
			    else
			    {
			    	OpenMp4(shown.get(position).fileName);
			    }
	    	}
		}
		
	}
	
	public class OnClick implements View.OnClickListener
	{

		@Override
		public void onClick(View v)
		{
			switch(v.getId())
			{
				
			case R.id.btnBack:
				GoBack();
				break;
				
			case R.id.btnEdit:
				// Edit mode swaps Edit and Back for Delete and Cancel; Cancel reverses exactly
				// these four visibility changes.
				adapter.ShowEditState();
				btnDelete.setVisibility(View.VISIBLE);
				btnEdit.setVisibility(View.GONE);
				btnCancel.setVisibility(View.VISIBLE);
				btnBack.setVisibility(View.GONE);
				isEdit = true;
				break;
				
			case R.id.btnDeleteSome:
				adapter.delete();
				System.out.println("长度:"+data.size());
				
				break;
			
			case R.id.btnCancel:
				btnDelete.setVisibility(View.GONE);
				btnEdit.setVisibility(View.VISIBLE);
				btnCancel.setVisibility(View.GONE);
				btnBack.setVisibility(View.VISIBLE);
				adapter.ShowFinishState();
				isEdit = false;
				break;
				
			case R.id.btnSearch:
				InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		        imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
		                    InputMethodManager.HIDE_NOT_ALWAYS);
		         // isSearch is set before the empty-input check, so even an empty query makes the
		         // next Back press rebuild the full list instead of leaving the screen.
		         isSearch=true;
	             btnBack.setBackgroundResource(R.drawable.back_btn);
	 
				String strInput = input.getText().toString();
				if (TextUtils.isEmpty(strInput))
				{
					com.widget.Show.toast(AcMediaList.this, R.string.input_not_empty);
					break;
				}
				
				List<MediaListItem> found = SearchByWord(strInput);

				int searchCount = found.size();
				// When nothing matches, the current adapter and list are left unchanged and only a
				// toast is shown.
				if (searchCount == 0)
				{
					com.widget.Show.toast(AcMediaList.this, R.string.not_found_record);
				}
				else
				{ 
					searchData = found;
					adapter = new MediaAdapter(searchData, AcMediaList.this, isImage ? Config.UserImageDir : Config.UserVideoDir);
					list.setAdapter(adapter);
				}
				break;
			}
		}
		
	}
	
	/**
	 * Case-insensitive substring match over the full data list, never over an earlier search
	 * result. For "/mnt/sdcard/a/b/dir/x.jpeg" the split gives "", "mnt", "sdcard", "a", "b",
	 * "dir", "x.jpeg", so the text tested is "dirx.jpeg". A keyword like "rx" that spans the two
	 * joined segments also matches. Each path needs at least seven segments, counting the empty
	 * one before the leading slash.
	 */
	public List<MediaListItem> SearchByWord(String keyword)
	{
		List<MediaListItem> list = new ArrayList<MediaListItem>();
		MediaListItem info;
		for (int i = 0; i < data.size(); i++)
		{
			info = data.get(i);
			String path = info.getFileName().toLowerCase();
			// the keyword is matched against path segments 5 and 6
			String []segments=path.split("/");
			String folderAndName=segments[5]+segments[6];
			Log.d("filename", path);
			if (folderAndName.contains(keyword.toLowerCase()))
			{
				list.add(info);
			}
		}
		
		return list;
	}
	
	
	 private ListView list;
	 private Button btnBack;
	 public EditText input;
	 public boolean isSearch = false;
	 private List<MediaListItem> searchData = null;
	 /**
	  * Back in search mode only clears the query and rebuilds the adapter over data. Otherwise it
	  * starts AcMainCategory and finishes this activity.
	  */
	 public void GoBack(){
		 if(isSearch)
		 {
			 isSearch = false;
			 searchData = null;
			 input.setText("");
			 btnBack.setBackgroundResource(R.drawable.title_button_selector);
			 this.adapter = new MediaAdapter(data, this, isImage ? Config.UserImageDir : Config.UserVideoDir);
		     this.list.setAdapter(adapter);
		 }
		 else
		 {
			 Intent intent= new Intent(AcMediaList.this,AcMainCategory.class);
			 startActivity(intent);
			 finish();
		 }
	 }
	
	 public void OpenMp4(String fileName)
		{
		// The absolute path is passed to VideoPlayback as the "fileName" extra.
		Intent intent=new Intent(this,VideoPlayback.class);
		intent.putExtra("fileName", fileName);
		System.out.println("发过去的的：：~~~！~"+fileName);
			this.startActivity(intent);
		}

	 public void OpenImage(String fileName){
		 System.out.println("文件名："+fileName);
		 Intent it = new Intent(Intent.ACTION_VIEW);
	     File f = new File(fileName);
	     Uri uri = Uri.fromFile(f);
	     it.setDataAndType(uri, "image/*");  
	     startActivity(it); 
	 }
	 
	 private boolean isEdit = false;
	 private boolean isImage = true;
	 /**
	  * Replaces each item's placeholder with a 50x50 thumbnail in the background. It publishes
	  * after every item, so onProgressUpdate redraws the list on the UI thread as thumbnails
	  * arrive.
	  */
	 public class ImageLoadTask extends AsyncTask<Void, Void, Void>
	 {

			@Override
			protected Void doInBackground(Void... params)
			{
				for (int i = 0; i < data.size(); i++)
				{
					MediaListItem item = data.get(i);
					item.bmp = Utility.GetThumbImage(item.fileName, 50, 50);
					publishProgress();
				}

				return null;
			}
			
			@Override
			protected void onProgressUpdate(Void... values)
			{
				super.onProgressUpdate(values);
				adapter.notifyDataSetChanged();
			}
			 
	 }
	 
	class LoadDataThread extends Thread
	{
		@Override
		public void run()
		{
			LoadMediaData();
		}
	}
	
	/**
	 * Created in onCreate on the main thread, so handleMessage runs on the UI thread and may touch
	 * views.
	 */
	class MyHandler extends Handler
	{

		@Override
		public void handleMessage(Message msg)
		{
			if (msg.what == INIT_LIST)
			{
				if (isImage)
				{
					adapter = new MediaAdapter(data, AcMediaList.this, Config.UserImageDir);
				}
				else
				{
					adapter = new MediaAdapter(data, AcMediaList.this, Config.UserVideoDir);
				}

				if (data.size() == 0)
				{
					Toast.makeText(AcMediaList.this, R.string.none_files, Toast.LENGTH_SHORT).show();
				}
				
				// The list field is assigned only here, so search and GoBack rely on INIT_LIST
				// having been handled first.
				list = (ListView) findViewById(R.id.list);
		        list.setAdapter(adapter);
		        list.setOnItemClickListener(new OnItemClick());

		        dlgBusy.dismiss();
		        
		        // Only images get real thumbnails; videos keep the video_thumb placeholder.
		        if (isImage)
				{
					new ImageLoadTask().execute();
				}
			}
			else if (msg.what == CREATE_FAILE)
			{
				Toast.makeText(AcMediaList.this, "无法创建访问SD卡内容", Toast.LENGTH_SHORT).show();
				dlgBusy.dismiss();
			}

			// This runs for both message codes and sizes the array from the adapter's static list
			// rather than from data.
			isSelected = new int[MediaAdapter.list.size()];
			for (int i = 0; i < isSelected.length; i++)
			{
				isSelected[i] = -1;
			}
			
			super.handleMessage(msg);
		}
	}
	
	/**
	 * Creates the directory if it is missing. If that fails, it posts CREATE_FAILE and returns
	 * without touching data. Otherwise it collects files by extension, "jpeg" for images and "MP4"
	 * for videos.
	 */
	public void LoadMediaData()
	{
		List<String> files = null;
		boolean created;
		
		if (isImage)
		{
			//如果目录不存在，自动创建
			created = LocalFile.CreateDirectory(Config.UserImageDir);
			if (!created)
			{
				this.handler.sendEmptyMessage(CREATE_FAILE);
				return;
			}
			
			files = LocalFile.GetMatchExtFiles(Config.UserImageDir, "jpeg");
		}
		else
		{
			//如果目录不存在，自动创建
			created = LocalFile.CreateDirectory(Config.UserVideoDir);
			if (!created)
			{
				this.handler.sendEmptyMessage(CREATE_FAILE);
				return;
			}
			
			files = LocalFile.GetMatchExtFiles(Config.UserVideoDir, "MP4");
		}
		
		
		String fileName = null;
		String des;
		Bitmap bitmap = null;

		for (int i = 0; i < files.size(); i++)
		{
			fileName = files.get(i);
			// For ".../Cam1/a.jpeg", name becomes "a.jpeg". subDeviceName then yields ".../Cam1",
			// and the second substring keeps "Cam1", so the description is the parent folder's
			// name.
			String name = fileName.substring(fileName.lastIndexOf("/") + 1);
			
			if (isImage)
			{
				// A fresh placeholder bitmap is decoded for every file rather than shared.
				bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.icon);
			}
			else
			{
				bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.video_thumb);
			}
			
			des = subDeviceName(fileName);
			des = des.substring(des.lastIndexOf("/") + 1);
			
			AddPicture(bitmap, name, fileName, des);
		}
		
		// Posted only after every file is added, so the adapter is built over the complete list.
		Message msg = Message.obtain();
		msg.what = INIT_LIST;
		handler.sendMessage(msg);
	}
	
	public void AddPicture(Bitmap bmp, String name, String fileName, String des)
	{
		MediaListItem item = new MediaListItem();
		item.name = name;
		item.bmp = bmp;
		item.fileName = fileName;
		item.description = des;

		data.add(item);
	}
	
	public String subDeviceName(String path)
	{
		// Returns everything before the last slash. A path with no slash makes lastIndexOf return
		// -1, and substring then throws.
		return path.substring(0, path.lastIndexOf("/"));
	}

	/**
	 * Linear, case-insensitive search of the full list that returns the first match, or null when
	 * no path matches.
	 */
	public MediaListItem GetItemByName(String fileName)
	{
		MediaListItem item;
		for (int i = 0; i < data.size(); i++)
		{
			item = data.get(i);
			if (item.fileName.equalsIgnoreCase(fileName))
			{
				return item;
			}
		}
		
		return null;
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		if (keyCode == KeyEvent.KEYCODE_BACK)
		{
			// GoBack restores the full list after a search, or leaves the screen itself.
			GoBack();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

}
