/*
 * Builds a PlayerCore for either a device recording or a URL stream, plays it into imgVod, and
 * updates the progress bar and text once a second. The tick runs on the main-thread handler and
 * re-posts itself until onDestroy removes it. Every seek cancels the pending tick and runs one at
 * once. All positions and lengths are in milliseconds.
 */
package com.WeltaRen;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.LanveZo.R;
import com.Player.Core.PlayerCore;

/**
 * Plays a recording into imgVod: the device recording AcSearchRecord chose (CommonData.VideoFile
 * of CommonData.VideoDeviceId), else the address AcVodList chose (StreamData.TargetUrl, Caption,
 * PlayerType). Pause, back and forward 10 s and the progress bar seek (StreamData.SeekFilePos);
 * every second the progress shows StreamData.CurrentFileTime of StreamData.FileTime.
 */
public class AcVod extends Activity {
	/**
	 * 10000 ms, the 10 s jump used by the backward and forward buttons.
	 */
	private static final int STEP = 10000;
	private PlayerCore core;
	private ImageButton btnPause;
	private SeekBar sbProgress;
	private TextView tvProgress;
	private Handler handler = new Handler();

	/**
	 * Publishes the core's total and current times to StreamData before showing them, so other
	 * code reading StreamData sees the same values.
	 */
	private Runnable showProgress = new Runnable() {
		@Override
		public void run() {
			StreamData.FileTime = core.GetFileAllTime();
			StreamData.CurrentFileTime = core.GetCurrentPlayTime();
			sbProgress.setMax(StreamData.FileTime);
			sbProgress.setProgress(StreamData.CurrentFileTime);
			// Builds minutes and zero-padded seconds: 75000 ms gives "1:15".
			tvProgress.setText(StreamData.CurrentFileTime / 60000 + ":" + String.format("%02d", StreamData.CurrentFileTime % 60000 / 1000)
					+ "/" + StreamData.GetFileTimeFormatstring());
			// State 3 replaces the progress text with the connection-failure message, but the tick
			// keeps running.
			if (core.GetPlayerState() == 3) {
				tvProgress.setText(R.string.connect_fail);
			}
			// Re-posts itself, so one post keeps the loop running until removeCallbacks.
			handler.postDelayed(this, 1000);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ac_vod);
		ImageView imgVod = (ImageView) findViewById(R.id.imgVod);
		btnPause = (ImageButton) findViewById(R.id.btnPause);
		sbProgress = (SeekBar) findViewById(R.id.sbProgress);
		tvProgress = (TextView) findViewById(R.id.tvProgress);
		TextView tvTitle = (TextView) findViewById(R.id.tvTitle);

		// The core is built in onCreate and released in onDestroy, so one activity owns one
		// player.
		core = new PlayerCore(this);
		// A non-null VideoFile is what selects the device-recording path over the URL path.
		if (CommonData.VideoFile != null) {
			core.InitParam(CommonData.VideoDeviceId, -1, imgVod);
			core.SetPlayFile(CommonData.VideoFile);
			tvTitle.setText(CommonData.VideoFile.sFileName);
		} else {
			core.InitParam(StreamData.TargetUrl, StreamData.PlayerType, imgVod);
			tvTitle.setText(StreamData.Caption);
		}
		core.Play();
		// The first tick runs as soon as the main thread is free, then once per second.
		handler.post(showProgress);

		OnClick click = new OnClick();
		btnPause.setOnClickListener(click);
		findViewById(R.id.btnBackward).setOnClickListener(click);
		findViewById(R.id.btnForward).setOnClickListener(click);
		findViewById(R.id.btnBack).setOnClickListener(click);
		// Seeks only when the finger lifts, so dragging does not seek on every step.
		sbProgress.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				Seek(seekBar.getProgress());
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
			}
		});
	}

	private void Seek(int pos) {
		StreamData.SeekFilePos = pos;
		core.SeekFile(StreamData.SeekFilePos);
		// Removing the pending tick before running one at once means there is still only one tick
		// in the queue after a seek.
		handler.removeCallbacks(showProgress);
		showProgress.run();
	}

	class OnClick implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btnPause:
				// Pauses while playing (1), goes on while paused (6).
				boolean pause = core.GetPlayerState() == 1;
				core.SetPause(pause);
				btnPause.setImageResource(pause ? R.drawable.vod_play_0 : R.drawable.vod_pause_0);
				break;
			case R.id.btnBackward:
				// The position is read from the core at the tap, not from the last tick.
				Seek(core.GetCurrentPlayTime() - STEP);
				break;
			case R.id.btnForward:
				Seek(core.GetCurrentPlayTime() + STEP);
				break;
			// btnBack is the only other view given this listener.
			default:
				finish();
				break;
			}
		}
	}

	@Override
	protected void onDestroy() {
		// The ticks stop before the core is released, because each tick calls into the core.
		handler.removeCallbacks(showProgress);
		core.Stop();
		core.Realse();
		// VideoFile is cleared only on a real finish, so a later open from the URL list is not
		// taken as a device file. A recreated activity still finds the file.
		if (isFinishing()) {
			CommonData.VideoFile = null;
		}
		super.onDestroy();
	}
}
