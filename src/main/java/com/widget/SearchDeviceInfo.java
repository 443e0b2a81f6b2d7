/*
 * Public-field record of one search hit; the constructor copies fourteen values in order and
 * setbIfSetPwd is the only setter, though every field can be written directly.
 */
package com.widget;

/**
 * One device found by the LAN search, copied from the search result.
 */
public class SearchDeviceInfo {
	/**
	 * The int fields take whatever values the search result holds; nothing here checks them.
	 */
	public int dwVendorId;
	public String sDevName;
	public String sDevId;
	public String sDevUserName;
	public int bIfSetPwd;
	public int bIfEnableDhcp;
	public String sAdapterName_1;
	public String sAdapterMac_1;
	public String sIpaddr_1;
	public String sNetmask_1;
	public String sGateway_1;
	public int usChNum;
	public String currentIp;
	public int connectState;
	public String sCloudServerAddr;
	public String sDevModel;

	/**
	 * sCloudServerAddr and sDevModel are not among the arguments and stay null until assigned
	 * after construction.
	 */
	public SearchDeviceInfo(int dwVendorId, String sDevName, String sDevId,
			String sDevUserName, int bIfSetPwd, int bIfEnableDhcp,
			String sAdapterName_1, String sAdapterMac_1, String sIpaddr_1,
			String sNetmask_1, String sGateway_1, int usChNum,
			String currentIp, int connectState) {
		this.dwVendorId = dwVendorId;
		this.sDevName = sDevName;
		this.sDevId = sDevId;
		this.sDevUserName = sDevUserName;
		this.bIfSetPwd = bIfSetPwd;
		this.bIfEnableDhcp = bIfEnableDhcp;
		this.sAdapterName_1 = sAdapterName_1;
		this.sAdapterMac_1 = sAdapterMac_1;
		this.sIpaddr_1 = sIpaddr_1;
		this.sNetmask_1 = sNetmask_1;
		this.sGateway_1 = sGateway_1;
		this.usChNum = usChNum;
		this.currentIp = currentIp;
		this.connectState = connectState;
	}

	public void setbIfSetPwd(int bIfSetPwd) {
		this.bIfSetPwd = bIfSetPwd;
	}
}
