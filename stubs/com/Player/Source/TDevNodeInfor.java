// Stand-in for the player/client SDK's TDevNodeInfor (connection parameters of a camera or DVR node, from PlayerClient.QueryDevNodeInfo); no registry serves that SDK.
package com.Player.Source;

public class TDevNodeInfor {
	public String sNodeName, pAddress, pDevUser, pDevPwd, pDevId;
	public int dwVendorId, devport, iConnMode, streamtype, devicetype;
	/** Channel count for a DVR node, 0-based channel index for a camera/channel node. */
	public int iChNo;
}
