/*
 * Runs one blocking StreamData.ModifySearchDeviceIP call off the UI thread and turns its boolean
 * result into an empty message on the given Handler; start it once per change.
 */
package com.WeltaRen;

import android.os.Handler;

import com.widget.SearchDeviceInfo;

/**
 * Switches a device found by the LAN search to DHCP, or to the given address, and reports
 * MODIFY_SUCCESS or MODIFY_FAILE.
 */
public class ModifySearchDeviceIpThread extends Thread {
	/**
	 * Codes 10 and 11 differ from the name (6, 7) and password (4, 5) threads' codes, so one
	 * Handler can tell all three apart.
	 */
	public static final int MODIFY_SUCCESS = 10;
	public static final int MODIFY_FAILE = 11;
	SearchDeviceInfo node;
	Handler handler;
	String newIp;
	String newMask;
	String newGateway;
	boolean isDhcp;

	public ModifySearchDeviceIpThread(SearchDeviceInfo node, Handler handler, String newIp,
			String newMask, String newGateway, boolean isDhcp) {
		this.node = node;
		this.handler = handler;
		this.newIp = newIp;
		this.newMask = newMask;
		this.newGateway = newGateway;
		this.isDhcp = isDhcp;
	}

	@Override
	public void run() {
		if (StreamData.ModifySearchDeviceIP(node, newIp, newMask, newGateway, isDhcp)) {
			handler.sendEmptyMessage(MODIFY_SUCCESS);
		} else {
			handler.sendEmptyMessage(MODIFY_FAILE);
		}
	}
}
