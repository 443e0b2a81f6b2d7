/*
 * Runs one blocking StreamData.ModifySearchDevicePass call, passing the old and new password
 * through unchanged, and posts the outcome to the Handler's thread as an empty message.
 */
package com.WeltaRen;

import android.os.Handler;

import com.widget.SearchDeviceInfo;

/**
 * Changes the login password of a device found by the LAN search and reports MODIFY_SUCCESS or
 * MODIFY_FAILE.
 */
public class ModifySearchDevicePassThread extends Thread {
	/**
	 * Codes 4 and 5 stay apart from the name (6, 7) and address (10, 11) threads' codes.
	 */
	public static final int MODIFY_SUCCESS = 4;
	public static final int MODIFY_FAILE = 5;
	SearchDeviceInfo node;
	Handler handler;
	String oldPass;
	String newPass;

	public ModifySearchDevicePassThread(SearchDeviceInfo node, Handler handler, String oldPass,
			String newPass) {
		this.node = node;
		this.handler = handler;
		this.oldPass = oldPass;
		this.newPass = newPass;
	}

	@Override
	public void run() {
		if (StreamData.ModifySearchDevicePass(node, oldPass, newPass)) {
			handler.sendEmptyMessage(MODIFY_SUCCESS);
		} else {
			handler.sendEmptyMessage(MODIFY_FAILE);
		}
	}
}
