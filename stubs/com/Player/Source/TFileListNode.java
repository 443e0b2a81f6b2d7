// Stand-in for the player/client SDK's TFileListNode (one node of the account's device tree: folder 0, DVR 1, camera/channel 2); no registry serves that SDK.
package com.Player.Source;

public class TFileListNode {
	public int dwNodeId, dwParentNodeId, iNodeType;
	public String sNodeName = "", sDevId = "";
	/** Flags: PTZ support, has coordinates, node kind, 1 = device online, 1 = armed. */
	public byte ucIfPtz, ucIfLongLat, ucNodeKind, ucDevState, ucIfArming;
	/** Degrees x 10^6. */
	public int dwLongitude, dwLatitude;
	/** The rights granted on this node: ucDevPopTable[0..iDevPopNum-1]. */
	public int iDevPopNum;
	public byte[] ucDevPopTable = new byte[0];
}
