/*
 * Shows the image files in Config.UserImageDir as a grid and lets the user delete a selection of
 * them. onCreate shows a non-cancelable dialog and starts LoadDataThread, which fills the static
 * data list and sends INIT_LIST or CREATE_FAILE to MyHandler on the UI thread. On INIT_LIST the
 * handler builds the ImageAdapter, dismisses the dialog and starts ImageLoadTask to fill in
 * thumbnails afterwards. The edit button toggles selection mode. Leaving that mode with items
 * ticked copies the adapter's flags into data and runs ImageDeleteTask, which deletes the files,
 * clears data and reloads from disk.
 */
package com.WeltaRen;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;

import com.LanveZo.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 媒体管理
 */
public class AcPhotosList extends Activity {

	private ImageAdapter adapter;
	private GridView list;
	private Button btnBack, btnEdit;
	private TextView tvTitle;
	private Handler handler;
	/**
	 * Public and static, and recreated in each onCreate. It is filled by the loader thread, given
	 * thumbnails by ImageLoadTask and read by the adapter.
	 */
	public static List<MediaListItem> data = null;
	/**
	 * Message codes that MyHandler checks in msg.what.
	 */
	private final int INIT_LIST = 8888;
	private final int CREATE_FAILE = 8889;

	private ProgressDialog dlgBusy;
	private boolean isEdit = false;
	/**
	 * The screen size in pixels, handed to ImageAdapter.
	 */
	private int wigth = 0;
	private int height = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ac_photos_list);

		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		wigth = dm.widthPixels;
		height = dm.heightPixels;

		data = new ArrayList<MediaListItem>();
		handler = new MyHandler();

		tvTitle = (TextView) findViewById(R.id.tvTitle);
		tvTitle.setText(R.string.main_category_image);

		btnBack = (Button) findViewById(R.id.btnBack);
		btnBack.setOnClickListener(new OnClick());

		btnEdit = (Button) findViewById(R.id.btnEdit);
		btnEdit.setOnClickListener(new OnClick());

		if (dlgBusy == null) {
			dlgBusy = new ProgressDialog(this);
			dlgBusy.setCancelable(false);
			dlgBusy.setTitle(getString(R.string.loading_list));
			dlgBusy.setMessage(getString(R.string.wait_list));
		}
		// The dialog is dismissed only by MyHandler, on either INIT_LIST or CREATE_FAILE.
		dlgBusy.show();
		new LoadDataThread().start();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// adapter stays null until the first INIT_LIST, so a resume before loading finishes has
		// nothing to refresh.
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
	}

	void setEditState(boolean isShow) {
		if (isShow) {
			btnEdit.setBackgroundResource(R.drawable.media_dele_btn);
		} else {
			btnEdit.setBackgroundResource(R.drawable.edit_btn);
		}
	}

	// 点击返回事件处理
	public void GoBack() {
		// A first back press only leaves edit mode, without deleting anything; a second one leaves
		// the screen. isEdit can only become true after adapter exists, so adapter is non-null
		// here.
		if (isEdit) {
			isEdit = false;
			adapter.setEdit(isEdit);
			btnEdit.setBackgroundResource(R.drawable.edit_btn);
		} else {
			Intent intent = new Intent(this, AcMainCategory.class);
			startActivity(intent);
			finish();
		}
	}

	class OnItemClick implements AdapterView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1, int position,
				long arg3) {
			// The grid position indexes data, because the adapter is built over that list in the
			// same order.
			Intent it = new Intent(AcPhotosList.this, ImageViewerActivity.class);
			it.putExtra("position", position);
			startActivity(it);
		}

	}

	public void OpenImage(String filename) {
		System.out.println("文件名：" + filename);
		Intent it = new Intent(Intent.ACTION_VIEW);
		File f = new File(filename);
		Uri uri = Uri.fromFile(f);
		it.setDataAndType(uri, "image/*");
		startActivity(it);
	}

	// 加载图片数据
	class LoadDataThread extends Thread {
		@Override
		public void run() {
			LoadMediaData();
		}
	}

	public void AddPicture(Bitmap bmp, String filename, String des) {
		MediaListItem item = new MediaListItem();
		item.bmp = bmp;
		item.fileName = filename;
		item.description = des;
		data.add(item);
	}

	public void LoadMediaData() {
		// 初始化默认目录
		boolean ret = LocalFile.CreateDirectory(Config.UserImageDir);
		if (ret) {
			List<String> files = LocalFile.GetMatchExtFiles(Config.UserImageDir,
					"jpeg");
			for (int i = 0; i < files.size(); i++) {
				String filename = files.get(i);
				// The description is the text after the last "/": "/sdcard/img/a.jpeg" gives
				// "a.jpeg". bmp starts as null and ImageLoadTask fills it in later.
				String des = (String) filename.subSequence(
						filename.lastIndexOf("/") + 1, filename.length());
				AddPicture(null, filename, des);
			}
			Message msg = Message.obtain();

			msg.what = INIT_LIST;
			// handler was created on the UI thread in onCreate, so INIT_LIST is handled there even
			// though it is sent from this thread.
			handler.sendMessage(msg);
		} else {
			handler.sendEmptyMessage(CREATE_FAILE);
		}
	}

	public MediaListItem GetItemByName(String filename) {
		// A linear, case-insensitive search that returns the first match, or null when no name
		// matches.
		for (int i = 0; i < data.size(); i++) {
			MediaListItem item = data.get(i);
			if (item.fileName.equalsIgnoreCase(filename)) {
				return item;
			}
		}
		return null;
	}

	class MyHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == INIT_LIST) {
				// A new adapter is built on every INIT_LIST, including the reload after a
				// deletion.
				adapter = new ImageAdapter(AcPhotosList.this, data, wigth,
						height);

				if (data.size() == 0) {
					Toast.makeText(AcPhotosList.this, R.string.none_files, Toast.LENGTH_SHORT)
							.show();
				}
				list = (GridView) findViewById(R.id.gridview);
				list.setAdapter(adapter);
				list.setOnItemClickListener(new OnItemClick());
				adapter.setEdit(isEdit);
				dlgBusy.dismiss();

				// Thumbnails load after the grid is shown, so the list appears at once and images
				// fill in as they decode.
				new ImageLoadTask().execute();

			} else if (msg.what == CREATE_FAILE) {
				Toast.makeText(AcPhotosList.this, "无法创建访问SD卡内容", Toast.LENGTH_SHORT)
						.show();
				dlgBusy.dismiss();
			}
			super.handleMessage(msg);
		}
	}

	public class OnClick implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btnBack:
				GoBack();
				break;
			case R.id.btnEdit:
				// Without a list (the folder could not be made) there is nothing to edit.
				if (adapter == null) {
					break;
				}
				// Leaving edit mode is the confirm step. Flag i from the adapter is copied onto
				// data item i, and the deletion starts only if at least one is set.
				if (isEdit) {
					isEdit = false;
					setEditState(isEdit);
					boolean isselected = false;
					for (int i = 0; i < adapter.isSelected.length; i++) {
						Log.w("isSelected", i + "isSelected:"
								+ adapter.isSelected[i]);
						data.get(i).isSelected = adapter.isSelected[i];
						if (adapter.isSelected[i]) {
							isselected = true;
						}
					}
					if (isselected) {
						new ImageDeleteTask().execute();
					} else {
						Toast.makeText(AcPhotosList.this, R.string.tips_select,
								Toast.LENGTH_SHORT).show();
					}

				} else {
					isEdit = true;
					setEditState(isEdit);
				}
				// Edit mode ends in both branches, whether or not anything was selected.
				adapter.setEdit(isEdit);
				break;
			default:
				break;
			}
		}

	}

	/**
	 * Deletes only the file on disk and returns File.delete's result; the entry stays in data
	 * until the reload.
	 */
	public boolean delete(int pos) {
		System.out.println("调用了删除方法没有方法~~~~~~~~~~~~~");
		File file = new File(data.get(pos).fileName);
		return file.delete();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean ret = false;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			GoBack();
			ret = true;
		} else {
			ret = super.onKeyDown(keyCode, event);
		}
		return ret;
	}

	public class ImageDeleteTask extends AsyncTask<Void, Void, Boolean> {

		@Override
		protected Boolean doInBackground(Void... params) {

			// Every selected file is tried even after one fails; one failure is enough to report
			// delete_failed.
			boolean deleted = true;
			for (int i = 0; i < data.size(); i++) {
				if (data.get(i).isSelected && !delete(i)) {
					deleted = false;
				}
			}

			return deleted;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			Toast.makeText(AcPhotosList.this, getString(result ? R.string.delete_success : R.string.delete_failed),
					Toast.LENGTH_SHORT).show();
			// The list is rebuilt from the folder, so it shows what really remains whether or not
			// every delete succeeded.
			data.clear();
			new LoadDataThread().start();
			super.onPostExecute(result);
		}

	}

	public class ImageLoadTask extends AsyncTask<Void, Void, Void> {

		@Override
		protected Void doInBackground(Void... params) {
			// Decodes each file into a 50 by 50 thumbnail. publishProgress after each one makes
			// onProgressUpdate refresh the grid on the UI thread, one image at a time.
			for (int i = 0; i < data.size(); i++) {
                MediaListItem item=data.get(i);
				item.bmp=Utility
						.GetThumbImage(data.get(i).fileName, 50, 50);
                publishProgress();
			}
			return null;
		}

		@Override
		protected void onProgressUpdate(Void... values) {

			super.onProgressUpdate(values);
			adapter.notifyDataSetChanged();
		}

	}
}
