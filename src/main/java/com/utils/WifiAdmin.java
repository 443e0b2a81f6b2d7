/*
 * Holds one WifiManager and offers a scan and the current network name.
 */
package com.utils;

import android.content.Context;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Wi-Fi access over the system WifiManager.
 */
public class WifiAdmin {
	private WifiManager wifiManager;

	public WifiAdmin(Context context) {
		// The application context is used so this object does not keep the caller's Context alive.
		wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
	}

	/**
	 * Asks for a new scan and returns a copy of the latest results (null when the system has none).
	 */
	public List<ScanResult> getScanResultList() {
		// startScan only requests a scan; results arrive later, so the list returned is the one
		// from the previous completed scan.
		wifiManager.startScan();
		List<ScanResult> results = wifiManager.getScanResults();
		return results == null ? null : new ArrayList<ScanResult>(results);
	}

	/**
	 * SSID of the current connection, as the system reports it.
	 */
	public String getSSID() {
		return wifiManager.getConnectionInfo().getSSID();
	}
}
