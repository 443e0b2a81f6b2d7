// Stand-in for the Wi-Fi smart-connection sender (a native library that broadcasts an SSID and a
// password to devices waiting to join a network). Nothing is broadcast here: the stand-in keeps
// what it would send and whether it is sending, so that a run or a test can read it.
package com.mediatek.elian;

public class ElianNative {
	private volatile String ssid;
	private volatile String password;
	private volatile String custom;
	private volatile boolean running;

	/** Loads the native library; the stand-in has none to load. */
	public static boolean LoadLib() {
		return true;
	}

	public ElianNative() {
	}

	/** Prepares a sending session; nothing to prepare here. */
	public int InitSmartConnection(String target, int modeA, int modeB) {
		return 0;
	}

	/** Starts sending ssid, password and custom until StopSmartConnection. */
	public int StartSmartConnection(String ssid, String password, String custom) {
		this.ssid = ssid;
		this.password = password;
		this.custom = custom;
		running = true;
		return 0;
	}

	public int StopSmartConnection() {
		running = false;
		return 0;
	}

	/** Stand-in only (not in the real library): the SSID last given to StartSmartConnection. */
	public String getSsid() {
		return ssid;
	}

	/** Stand-in only (not in the real library): the password last given to StartSmartConnection. */
	public String getPassword() {
		return password;
	}

	/** Stand-in only (not in the real library): the custom string last given to StartSmartConnection. */
	public String getCustom() {
		return custom;
	}

	/** Stand-in only (not in the real library): true from StartSmartConnection until StopSmartConnection. */
	public boolean isRunning() {
		return running;
	}
}
