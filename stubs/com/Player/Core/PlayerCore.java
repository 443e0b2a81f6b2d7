// Stand-in for the player SDK's PlayerCore (no registry serves that SDK): plays a device of the in-process
// StandInServer as a plain moving picture drawn into the ImageView given to InitParam.
package com.Player.Core;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.widget.ImageView;

import com.Player.Source.TAlarmMotionDetect;
import com.Player.Source.TVideoFile;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayDeque;
import java.util.Arrays;
import java.util.Date;
import java.util.Locale;

/**
 * One player. Play() connects for 1 s and then draws a frame every 100 ms (a colour field with a moving bar, the
 * device name and the time), all on the main looper with postDelayed and SystemClock.uptimeMillis, so a paused
 * looper and its clock drive it. Each frame is JPEG-encoded: the frames drawn in the last second give the frame
 * rate, their encoded sizes the bit rate, and a recording (SetSnapVideo) is those JPEG frames one after another in a
 * ".MP4" file (not an MP4 container). A device that is unknown, offline or refuses the node's login fails to
 * connect; StandInServer.dropStream or going offline fails a playing core.
 * <p>
 * A recording plays instead of live video when SetPlayFile gave one of the device, or when InitParam was given an
 * address "scheme://host:port/&lt;device key&gt;/&lt;file name&gt;" (see StandInServer): each frame moves the
 * position 100 ms on, except while paused (SetPause); SeekFile moves it; at the end the core stops. The frame shows
 * the position instead of the time.
 * <p>
 * GetPlayerState (table A): 0 ready, 4 connecting, 1 playing, 2 stopped or released, 3 connect failed, 6 paused,
 * -10 no data (channel without video). PlayCoreGetCameraPlayerState (table B): 0 nothing (ready, stopped, released),
 * 1 connecting, 2 playing or paused, 3 connect failed, 6 no video.
 */
public class PlayerCore {
	/** The device (node sDevId) given to InitParam, or the address of a recording. */
	public String DeviceNo = "";

	private static final int CONNECTING = 1, PLAYING = 2, FAILED = 3, STOPPED = 4, NO_VIDEO = 5, PAUSED = 6;
	private static final int[] TABLE_A = { 0, 4, 1, 3, 2, -10, 6 }, TABLE_B = { 0, 1, 2, 3, 0, 6, 2 };
	private static final int W = 176, H = 144, FRAME_MS = 100, CONNECT_MS = 1000;

	private final Handler handler = new Handler(Looper.getMainLooper());
	private final Runnable tick = new Runnable() {
		@Override
		public void run() {
			step();
		}
	};
	private final ArrayDeque<long[]> frames = new ArrayDeque<long[]>();
	private ImageView view, shown;
	private Bitmap bmp;
	private String album, video, name;
	private int state, drops, frame, pos;
	private TVideoFile file;
	private boolean released, voicePause = true, ppt;
	private OutputStream rec;

	public PlayerCore(Context context) {
	}

	/** Binds the core to a device and to the view it draws into; a running play stops. */
	public synchronized void InitParam(String devId, int n, ImageView view) {
		halt(0);
		DeviceNo = devId == null ? "" : devId;
		this.view = view;
	}

	/** Plays recording f of the device given to InitParam from the next Play() on (null: live video). */
	public synchronized void SetPlayFile(TVideoFile f) {
		file = f;
	}

	private boolean vod() {
		return file != null || DeviceNo.contains("://");
	}

	public void SetAlbumPath(String dir) {
		album = dir;
	}

	public void SetVideoPath(String dir) {
		video = dir;
	}

	public void SetPPtMode(boolean on) {
	}

	public void SetPlayModel(int model) {
	}

	public void SetOpenLog(boolean on) {
	}

	/** Starts connecting; returns at once. */
	public synchronized void Play() {
		if (released || DeviceNo.length() == 0 || state == CONNECTING || state == PLAYING)
			return;
		halt(CONNECTING);
		handler.postDelayed(tick, CONNECT_MS);
	}

	public synchronized void Stop() {
		halt(STOPPED);
	}

	public synchronized void Realse() {
		halt(STOPPED);
		released = true;
	}

	private void halt(int next) {
		handler.removeCallbacks(tick);
		SetSnapVideo(false);
		frames.clear();
		state = next;
		pos = 0;
	}

	private synchronized void step() {
		if (state != CONNECTING && state != PLAYING && state != PAUSED)
			return;
		int r = vod() ? StandInServer.clip(DeviceNo, file) : StandInServer.connect(DeviceNo);
		if (state == CONNECTING) {
			if (r < 0) {
				state = r == -2 ? NO_VIDEO : FAILED;
				return;
			}
			drops = r; // a recording: its length in ms
			state = PLAYING;
			name = file != null ? file.sFileName : vod() ? DeviceNo : StandInServer.name(DeviceNo);
		} else if (r != drops) {
			halt(FAILED);
			return;
		}
		if (vod() && state == PLAYING && (pos += FRAME_MS) > drops) {
			halt(STOPPED);
			return;
		}
		if (state == PLAYING)
			draw();
		handler.postDelayed(tick, FRAME_MS);
	}

	/** Pauses (true) or goes on playing (false) a recording. */
	public synchronized void SetPause(boolean pause) {
		if (vod() && state == (pause ? PLAYING : PAUSED))
			state = pause ? PAUSED : PLAYING;
	}

	/** Moves a playing or paused recording to ms (kept within 0..its length). */
	public synchronized void SeekFile(int ms) {
		if (vod() && (state == PLAYING || state == PAUSED))
			pos = Math.max(0, Math.min(ms, drops));
	}

	/** The length in ms of the recording played (0 before it connects, and for live video). */
	public synchronized int GetFileAllTime() {
		return vod() ? drops : 0;
	}

	/** The position in ms in the recording being played. */
	public synchronized int GetCurrentPlayTime() {
		return pos;
	}

	private void draw() {
		if (bmp == null)
			bmp = Bitmap.createBitmap(W, H, Bitmap.Config.ARGB_8888);
		int[] px = new int[W * H];
		Arrays.fill(px, 0xFF000000 | (DeviceNo.hashCode() & 0x7F7F7F) + 0x404040);
		for (int y = 0, x0 = frame * 4 % W; y < H; y++)
			Arrays.fill(px, y * W + x0, y * W + Math.min(W, x0 + 16), Color.WHITE);
		bmp.setPixels(px, 0, W, 0, 0, W, H);
		Canvas c = new Canvas(bmp);
		Paint p = new Paint();
		p.setColor(Color.BLACK);
		p.setTextSize(14);
		c.drawText(name, 4, 16, p);
		String time = new SimpleDateFormat("HH:mm:ss", Locale.US).format(new Date());
		c.drawText(vod() ? pos / 1000 + " s" : time, 4, H - 6, p);
		ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
		bmp.compress(Bitmap.CompressFormat.JPEG, 70, jpeg);
		frames.add(new long[] { SystemClock.uptimeMillis(), jpeg.size() });
		frame++;
		try {
			if (rec != null)
				jpeg.writeTo(rec);
		} catch (IOException e) {
			SetSnapVideo(false);
		}
		if (view != null && view != shown)
			view.setImageBitmap(bmp);
		else if (view != null)
			view.invalidate();
		shown = view;
	}

	public synchronized int GetPlayerState() {
		return released ? 2 : TABLE_A[state];
	}

	public synchronized int PlayCoreGetCameraPlayerState() {
		return released ? 0 : TABLE_B[state];
	}

	private void prune() {
		while (!frames.isEmpty() && frames.peek()[0] <= SystemClock.uptimeMillis() - 1000)
			frames.poll();
	}

	/** Frames drawn in the last second. */
	public synchronized int GetPlayFrameRate() {
		prune();
		return frames.size();
	}

	/** kbit of the frames drawn in the last second. */
	public synchronized int GetFrameBitRate() {
		prune();
		long bytes = 0;
		for (long[] f : frames)
			bytes += f[1];
		return (int) (bytes * 8 / 1000);
	}

	public synchronized void OpenAudio() {
		voicePause = false;
	}

	public synchronized void CloseAudio() {
		voicePause = true;
	}

	public synchronized boolean GetIsVoicePause() {
		return voicePause;
	}

	public synchronized void StartPPTAudio() {
		ppt = true;
	}

	public synchronized void StopPPTAudio() {
		ppt = false;
	}

	public synchronized boolean GetIsPPT() {
		return ppt;
	}

	private static File file(String dir, String ext) {
		String base = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date());
		File f = new File(dir, base + ext);
		for (int i = 1; f.exists(); i++)
			f = new File(dir, base + "_" + i + ext);
		return f;
	}

	/** true starts recording the frames into "<time>.MP4" in the video path, false closes the file. */
	public synchronized void SetSnapVideo(boolean on) {
		try {
			if (on && rec == null && !released)
				rec = new FileOutputStream(file(video, ".MP4"));
			else if (!on && rec != null)
				rec.close();
		} catch (IOException e) {
			// no file: not recording
		}
		rec = on ? rec : null;
	}

	public synchronized boolean GetIsSnapVideo() {
		return rec != null;
	}

	/** While playing, writes the current frame as "<time>.jpeg" into the album path. */
	public synchronized void SetSnapPicture(boolean on) {
		if (!on || state != PLAYING || bmp == null)
			return;
		try (OutputStream out = new FileOutputStream(file(album, ".jpeg"))) {
			bmp.compress(Bitmap.CompressFormat.JPEG, 90, out);
		} catch (IOException e) {
			// the album path cannot be written
		}
	}

	/** Sends a PTZ command (0 = stop) with a step while playing; StandInServer.lastPtz shows the last one. */
	public synchronized void SetPtz(int command, int step) {
		if (state == PLAYING)
			StandInServer.ptz(DeviceNo, command, step);
	}

	/** Fills out with the motion detection of device devId; -1 when the device cannot be reached. */
	public int CameraGetAlarmMotion(String devId, TAlarmMotionDetect out) {
		return StandInServer.motion(devId, out, false);
	}

	public int CameraSetAlarmMotion(String devId, TAlarmMotionDetect in) {
		return StandInServer.motion(devId, in, true);
	}
}
