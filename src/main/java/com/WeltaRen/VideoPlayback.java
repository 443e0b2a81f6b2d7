/*
 * onCreate wires the views and starts the video, a Handler then ticks every half second, and two
 * listeners pause, resume and seek; onDestroy ends the ticking and the playback. The seek bar
 * counts milliseconds, so positions from the player and from the user's drag share one scale.
 */
package com.WeltaRen;

import android.app.Activity;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageButton;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.VideoView;

import com.LanveZo.R;

/**
 * Plays the local recording named by the extra "fileName" (absolute path) in a VideoView, with a
 * pause/play button, a seek bar and the current and total time as "mm:ss". Back returns to the
 * list, which stays open under this screen.
 */
public class VideoPlayback extends Activity {
	private final int SHOW_PROGRESS = 1;
	private VideoView vvRecord;
	private ImageButton pause;
	private TextView current, duration, tvTitle;
	private SeekBar sbProgress;
	private String fileName;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.videoplayback);
		fileName = getIntent().getStringExtra("fileName");
		tvTitle = (TextView) findViewById(R.id.tvTitle);
		// The title is the part after the last "/"; a path without one is shown whole, since
		// lastIndexOf gives -1.
		tvTitle.setText(fileName.substring(fileName.lastIndexOf("/") + 1));
		current = (TextView) findViewById(R.id.current);
		duration = (TextView) findViewById(R.id.duration);
		pause = (ImageButton) findViewById(R.id.pause);
		pause.setOnClickListener(new OnClick());
		sbProgress = (SeekBar) findViewById(R.id.sbProgress);
		sbProgress.setOnSeekBarChangeListener(new OnSeek());
		current.setText(FormatTime(0));
		duration.setText(FormatTime(0));

		vvRecord = (VideoView) findViewById(R.id.vvRecord);
		vvRecord.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
			@Override
			public void onPrepared(MediaPlayer mp) {
				// The bar's maximum becomes the length in milliseconds, the same unit
				// getCurrentPosition reports.
				sbProgress.setMax(mp.getDuration());
				duration.setText(FormatTime(mp.getDuration()));
			}
		});
		vvRecord.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				// Only the icon changes at the end; the handler keeps ticking and the button then
				// calls start again.
				pause.setImageResource(R.drawable.iplay);
			}
		});
		vvRecord.setVideoPath(fileName);
		// Called before the video is prepared; VideoView holds the start until preparation ends.
		vvRecord.start();
		pause.setImageResource(R.drawable.ipause);
		// Starts the progress loop; each message posts the next one.
		handler.sendEmptyMessage(SHOW_PROGRESS);
	}

	/**
	 * Created on the UI thread; moves the time and the seek bar every half second until the
	 * screen is destroyed.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == SHOW_PROGRESS) {
				int pos = vvRecord.getCurrentPosition();
				current.setText(FormatTime(pos));
				sbProgress.setProgress(pos);
				// Re-posting from inside the handler keeps the loop alive; removeMessages in
				// onDestroy is what ends it.
				sendEmptyMessageDelayed(SHOW_PROGRESS, 500);
			}
		}
	};

	/** 毫秒转为 "分:秒"，例如 65000 → "01:05" */
	public static String FormatTime(int ms) {
		// Seconds are truncated and minutes do not wrap, so 65999 gives "01:05" and 3725000 gives
		// "62:05".
		int s = ms / 1000;
		return String.format("%02d:%02d", s / 60, s % 60);
	}

	public class OnClick implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			// The button follows the player's real state rather than a stored flag, so it stays
			// right after completion.
			if (vvRecord.isPlaying()) {
				vvRecord.pause();
				pause.setImageResource(R.drawable.iplay);
			} else {
				vvRecord.start();
				pause.setImageResource(R.drawable.ipause);
			}
		}
	}

	public class OnSeek implements SeekBar.OnSeekBarChangeListener {
		@Override
		public void onProgressChanged(SeekBar seekBar, int progress,
				boolean fromUser) {
			// Only a drag by the user seeks; the handler's own updates do not.
			if (fromUser)
				vvRecord.seekTo(progress);
		}

		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {
		}

		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {
		}
	}

	@Override
	protected void onDestroy() {
		// Messages are removed first so no tick reads the view after playback stops.
		handler.removeMessages(SHOW_PROGRESS);
		vvRecord.stopPlayback();
		super.onDestroy();
	}
}
