/*
 * Runs one blocking StreamData.ModifySearchDeviceName call on its own thread and posts only
 * success or failure, with no further detail, to the Handler.
 */
package com.WeltaRen;

import android.os.Handler;

import com.widget.SearchDeviceInfo;

/**
 * Renames a device found by the LAN search and reports MODIFY_SUCCESS or MODIFY_FAILE.
 */
public class ModifySearchDeviceNameThread extends Thread {
	/**
	 * Distinct from the password (4, 5) and address (10, 11) codes.
	 */
	public static final int MODIFY_SUCCESS = 6;
	public static final int MODIFY_FAILE = 7;
	SearchDeviceInfo node;
	Handler handler;
	String newName;

	public ModifySearchDeviceNameThread(SearchDeviceInfo node, Handler handler, String newName) {
		this.node = node;
		this.handler = handler;
		this.newName = newName;
	}

	@Override
	public void run() {
		if (StreamData.ModifySearchDeviceName(node, newName)) {
			handler.sendEmptyMessage(MODIFY_SUCCESS);
		} else {
			handler.sendEmptyMessage(MODIFY_FAILE);
		}
	}
}
