// Stand-in for the player/client SDK's TSearchDev (one device found on the LAN, from PlayerClient.SearchDevByIndex); no registry serves that SDK.
package com.Player.Source;

public class TSearchDev {
	public int dwVendorId, bIfSetPwd, bIfEnableDhcp, usChNum, connectState;
	public String sDevName, sDevId, sDevUserName, sAdapterName_1, sAdapterMac_1, sIpaddr_1, sNetmask_1, sGateway_1,
			currentIp, sCloudServerAddr;
}
