/*
 * Adds a device record on a worker thread and reports the result to a Handler. The first
 * constructor sets mode 0, which adds by Umid through StreamData.AddUmeyeCloud. The second sets
 * mode 1, which adds by address, port and vendor through StreamData.AddUmeyeDirct. A positive
 * return counts as success: the data are reloaded with CommonData.GetDataFromServer and OK is
 * sent; any other return sends ERROR.
 */
package com.WeltaRen;

import android.os.Handler;
import android.util.Log;

import com.Player.Source.TFileListNode;

public class AddThread extends Thread {
	Handler handler;
	/**
	 * Message codes sent to the handler: OK after a successful add and reload, ERROR otherwise.
	 */
	public static final int ERROR = 1;
	public static final int OK = 0;
	public static final int update = 10;
	int mode = 0;
	String deviceName;
	String Umid;
	int channels;
	String pass;
	String username;
	String address;
	int port;
	int vendor;
	boolean isCamera;
	TFileListNode parent;
	int stream;

	public AddThread(boolean isCamera, TFileListNode parent, Handler handler,
			String deviceName, String umid, int channels, String username,
			String pass, int stream) {
		super();

		this.isCamera = isCamera;
		this.parent = parent;
		this.stream = stream;
		this.channels = channels;
		this.handler = handler;
		this.deviceName = deviceName;
		this.Umid = umid;
		this.pass = pass;
		this.username = username;
		mode = 0;
	}

	public AddThread(boolean isCamera, TFileListNode parent, Handler handler,
			String deviceName, String address, String port, int vendor,
			int channels, String username, String pass, int stream) {
		super();
		this.isCamera = isCamera;
		this.parent = parent;
		this.stream = stream;
		this.channels = channels;
		this.handler = handler;
		this.deviceName = deviceName;
		this.address = address;
		// The port text is parsed here, on the caller's thread, so a non-numeric port throws
		// NumberFormatException before the thread starts.
		this.port = Integer.parseInt(port);
		this.vendor = vendor;
		this.pass = pass;
		this.username = username;
		mode = 1;
	}

	@Override
	public void run() {
		super.run();
		int ret;
		if (mode == 0) {
			Log.d("add a Cloud camera", "deviceName:" + deviceName + " Umid:"
					+ Umid.trim() + " username:" + username);
			ret = StreamData.AddUmeyeCloud(isCamera, parent, deviceName, Umid,
					channels, username, pass, stream);
			if (ret > 0) {
				// The reload runs on this thread and finishes before OK is sent, so the handler
				// sees OK only after it returns.
				CommonData.GetDataFromServer(StreamData.playerclient);
				handler.sendEmptyMessage(OK);
			} else {
				handler.sendEmptyMessage(ERROR);
			}
		} else {
			Log.d("add a Driect camera", "deviceName:" + deviceName + " Umid:"
					+ Umid + " username:" + username);
			ret = StreamData.AddUmeyeDirct(isCamera, parent, deviceName,
					address, port, vendor, channels, username, pass, stream);
			if (ret > 0) {
				CommonData.GetDataFromServer(StreamData.playerclient);
				handler.sendEmptyMessage(OK);
			} else {
				handler.sendEmptyMessage(ERROR);
			}
		}

	}

}
