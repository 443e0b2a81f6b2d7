/*
 * Plays the mp4 files found in Config.UserVideoDir, starting at the position given by the "index"
 * extra, and shows each file's name, modified time and path beside the player. InitView loads the
 * list and wires the views only when the list is non-null, and onCreate calls SetInfo only in that
 * case, since the views it fills are not set up otherwise. Delete removes the current file from
 * disk and from the list, then plays the file now at that position. The back button and the back
 * key both return to AcMediaList with "isImage" set to false.
 */
package com.WeltaRen;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.MediaController;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import com.LanveZo.R;

import java.io.File;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class AcVideoDetail extends Activity
{
	private VideoView vvRecord;
	private List<String> files;
	private TextView tvInfo;
	/**
	 * Position of the shown file in files; Delete and SetInfo both rely on it.
	 */
	private int index;
	private Button btnBack, btnDelete;
	private RelativeLayout rlUp, rlDown;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ac_video_detail);
		InitView();
		if (files != null)
			SetInfo(index);
	}

	public void InitView()
	{
		index = getIntent().getIntExtra("index", 0);
		files = LocalFile.GetMatchExtFiles(Config.UserVideoDir, "mp4");
		// When GetMatchExtFiles returns null, only the toast appears and no view or button is
		// wired.
		if (files == null)
			Toast.makeText(this, "读取SD卡内容失败", Toast.LENGTH_SHORT).show();
		else
		{
			MediaController mc = new MediaController(this);
			vvRecord = (VideoView) findViewById(R.id.vvRecord);
			vvRecord.setMediaController(mc);
			vvRecord.setVideoPath(files.get(index));
			vvRecord.requestFocus();
			vvRecord.start();
			// A real down event: newer VideoViews read it before showing the controller.
			vvRecord.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));

			tvInfo = (TextView) findViewById(R.id.tvInfo);

			btnBack = (Button) findViewById(R.id.btnBack);
			btnBack.setOnClickListener(new OnClick());

			btnDelete = (Button) findViewById(R.id.btnDelete);
			btnDelete.setOnClickListener(new OnClick());
			rlUp = (RelativeLayout) findViewById(R.id.rlInfo);
			rlDown = (RelativeLayout) findViewById(R.id.rlRecord);
		}
	}

	public void SetInfo(int position)
	{
		File file = new File(files.get(position));
		Date date = new Date(file.lastModified());
		Calendar cal = Calendar.getInstance();
		cal.setTime(date);
		// The month is zero-based, hence the +1, and no field is zero-padded, so five past nine
		// shows as "9:5:".
		String dateTime = cal.get(Calendar.YEAR) + "-" + (cal.get(Calendar.MONTH) + 1)
				+ "-" + cal.get(Calendar.DATE) + " " + cal.get(Calendar.HOUR_OF_DAY) + ":"
				+ cal.get(Calendar.MINUTE) + ":" + cal.get(Calendar.SECOND);
		String pathName = file.getPath();
		int dirStart = pathName.indexOf(Config.UserVideoDir);
		String info = "";
		info += this.getString(R.string.file_name) + ":" + file.getName() + "\n";
		info += this.getString(R.string.date) + ":" 
				+ dateTime + "\n";
		// The start index works out to dirStart + UserVideoDir.length(), the text after the directory;
		// e.g. "/v/a/b.mp4" with directory "/v" gives "/a/b.mp4".
		info += this.getString(R.string.directory) + ":"
				+ pathName.substring(pathName.length()
						- (pathName.length() - dirStart - Config.UserVideoDir.length()));
		tvInfo.setText(info);
	}

	public class OnClick implements View.OnClickListener
	{
		@Override
		public void onClick(View v)
		{
			switch (v.getId())
			{
			case R.id.btnBack:
				startActivity(new Intent(AcVideoDetail.this, AcMediaList.class).putExtra(
						"isImage", false));
				finish();
				break;
			case R.id.btnDelete:
				Delete();
				break;
			}
		}
	}

	public void Delete()
	{
		// On a failed delete nothing is removed and the index stays, so the same file keeps
		// playing.
		if (!new File(files.get(index)).delete())
		{
			Toast.makeText(this, R.string.delete_failed, Toast.LENGTH_SHORT).show();
			return;
		}
		// The int overload removes by position: with files a, b, c and index 2, removing c leaves
		// size 2, so the index wraps to 0 and a plays.
		files.remove(index);
		if (!CheckEmpty())
		{
			// The index now names the next file; past the end it wraps to the first file.
			if (index >= files.size())
				index = 0;
			vvRecord.setVideoPath(files.get(index));
			vvRecord.start();
			vvRecord.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
			SetInfo(index);
		}
		Toast.makeText(this, R.string.delete_success, Toast.LENGTH_SHORT).show();
	}

	public boolean CheckEmpty()
	{
		boolean isEmpty = false;
		// On an empty list the delete button and both info panels are hidden, and true tells
		// Delete to skip loading another file.
		if (files.size() == 0)
		{
			Toast.makeText(this, R.string.none_files, Toast.LENGTH_SHORT).show();
			btnDelete.setVisibility(View.INVISIBLE);
			rlUp.setVisibility(View.INVISIBLE);
			rlDown.setVisibility(View.INVISIBLE);
			isEmpty = true;
		}
		return isEmpty;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		if (keyCode == KeyEvent.KEYCODE_BACK)
		{
			// The back key always reopens the media list in video mode before this activity
			// finishes.
			startActivity(new Intent(this, AcMediaList.class).putExtra("isImage",
					false));
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}
}
