/*
 * Holds the login details of one session as plain values, all set once by the constructor. Only
 * the password can change afterwards.
 */
package com.widget;

/**
 * The logged-in session; address is the host part only.
 */
public class UserInfo {
	private String address;
	private String userName;
	private String password;
	private String imsi;
	private int port;
	private boolean isLocalMode;

	public UserInfo(String address, String userName, String password,
			String imsi, int port, boolean isLocalMode) {
		this.address = address;
		this.userName = userName;
		this.password = password;
		this.imsi = imsi;
		this.port = port;
		this.isLocalMode = isLocalMode;
	}

	public String getAddress() {
		return address;
	}

	public String getUserName() {
		return userName;
	}

	public String getPassword() {
		return password;
	}

	/**
	 * This is the only setter, so every other field keeps its constructor value for the object's
	 * lifetime.
	 */
	public void setPassword(String password) {
		this.password = password;
	}

	public String getImsi() {
		return imsi;
	}

	public int getPort() {
		return port;
	}

	public boolean isLocalMode() {
		return isLocalMode;
	}
}
