/*
 * Scans a QR code from the camera preview and hands its text back to the calling activity.
 * onResume opens the camera at once if the surface already exists, or else registers for
 * surfaceCreated to open it. onPause cancels pending focus messages and releases the camera.
 * Frames arrive one at a time through the one-shot preview callback and are decoded on a new
 * thread. Results come back as handler messages on the UI thread, where a failure asks for the
 * next frame. Auto focus repeats through the same handler every 1500 ms.
 */
package com.zijunlin.Zxing.Demo;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.LanveZo.R;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

/**
 * QR scanner for a device id. The back camera is shown in preview_view; one preview frame at a
 * time is decoded off the UI thread, and the next frame is asked for only after a failure. The
 * first text found is returned with RESULT_OK in the extra "resultCodeServer"; Cancel or Back
 * return RESULT_CANCELED.
 */
public class AcCode extends Activity implements SurfaceHolder.Callback,
		Camera.PreviewCallback {
	private Camera camera;
	private SurfaceView surfaceView;
	/**
	 * Set by surfaceCreated and cleared by surfaceDestroyed; onResume reads it to choose between
	 * opening the camera now and waiting for the callback.
	 */
	private boolean hasSurface = false;
	private Button btnCancel;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ac_code);
		surfaceView = (SurfaceView) findViewById(R.id.preview_view);
		btnCancel = (Button) findViewById(R.id.btnCancel);
		btnCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		SurfaceHolder holder = surfaceView.getHolder();
		// The camera needs the surface; without it yet, surfaceCreated opens the camera.
		if (hasSurface) {
			InitCamera(holder);
		} else {
			holder.addCallback(this);
		}
	}

	@Override
	protected void onPause() {
		// Drops the queued refocus, so autoFocus is not called on a camera that is being released.
		handler.removeMessages(R.id.auto_focus);
		CloseCamera();
		// While the surface lives the callback stays registered, so surfaceDestroyed can still
		// clear hasSurface.
		if (!hasSurface) {
			surfaceView.getHolder().removeCallback(this);
		}
		super.onPause();
	}

	public void InitCamera(SurfaceHolder holder) {
		try {
			// Camera.open returns null when there is no back camera; setPreviewDisplay then
			// throws, and the catch below handles that case too.
			camera = Camera.open();
			camera.setPreviewDisplay(holder);
		} catch (Exception e) {
			// no back camera, or it is in use
			e.printStackTrace();
			// Releases the camera if it opened but the display could not be attached.
			CloseCamera();
			Toast.makeText(this, "无法打开摄像头", Toast.LENGTH_SHORT).show();
			finish();
			return;
		}
		// The preview must be running before autoFocus is called and before any frame is
		// delivered. The one-shot callback delivers a single frame, so only one decode runs at a
		// time.
		camera.startPreview();
		camera.autoFocus(autoFocusCallback);
		camera.setOneShotPreviewCallback(this);
	}

	public void CloseCamera() {
		if (camera != null) {
			// Clears any preview callback before stopping, so no frame reaches onPreviewFrame
			// after the release.
			camera.setPreviewCallback(null);
			camera.stopPreview();
			camera.release();
			camera = null;
		}
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		// Opens the camera only once per surface, even if surfaceCreated is called again.
		if (!hasSurface) {
			hasSurface = true;
			InitCamera(holder);
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		// The next onResume then registers the callback again and waits for a new surface.
		hasSurface = false;
	}

	@Override
	public void onPreviewFrame(final byte[] data, Camera cam) {
		// The frame size comes from the camera parameters; data, width and height are final so the
		// worker thread can capture them.
		Camera.Size size = cam.getParameters().getPreviewSize();
		final int width = size.width;
		final int height = size.height;
		// The decode runs off the UI thread, and its outcome is posted to handler, which runs on
		// the main looper.
		new Thread() {
			public void run() {
				String text = Decode(data, width, height);
				if (text != null)
					handler.obtainMessage(R.id.decode_succeeded, text).sendToTarget();
				else
					handler.sendEmptyMessage(R.id.decode_failed);
			};
		}.start();
	}

	/**
	 * Reads the luminance (Y) plane of an NV21 preview frame; returns the text of the QR code in
	 * it, or null when none is found.
	 */
	public static String Decode(byte[] data, int width, int height) {
		// The crop covers the whole frame at offset 0,0, so only the first width times height
		// bytes are read: 307200 bytes for a 640x480 frame.
		PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data,
				width, height, 0, 0, width, height, false);
		try {
			return new QRCodeReader().decode(
					new BinaryBitmap(new HybridBinarizer(source))).getText();
		} catch (ReaderException e) {
			// ReaderException covers a frame with no code and a code that fails to decode, so both
			// ask for the next frame.
			return null;
		}
	}

	private Camera.AutoFocusCallback autoFocusCallback = new Camera.AutoFocusCallback() {
		@Override
		public void onAutoFocus(boolean success, Camera cam) {
			// focus again a little later, as long as the screen scans
			handler.sendEmptyMessageDelayed(R.id.auto_focus, 1500);
		}
	};

	/**
	 * Created on the UI thread, so every camera call made from messages runs on the same thread as
	 * onPause.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case R.id.decode_succeeded:
				Intent data = new Intent();
				// The caller reads the scanned text under this key.
				data.putExtra("resultCodeServer", (String) msg.obj);
				setResult(RESULT_OK, data);
				finish();
				break;
			case R.id.decode_failed:
				// The camera is null after onPause, so a late failure does not request another
				// frame.
				if (camera != null)
					camera.setOneShotPreviewCallback(AcCode.this);
				break;
			case R.id.auto_focus:
				if (camera != null)
					camera.autoFocus(autoFocusCallback);
				break;
			}
		}
	};
}
