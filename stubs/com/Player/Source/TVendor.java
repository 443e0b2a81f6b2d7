// Stand-in for the player/client SDK's TVendor (one entry of the server's vendor table); no registry serves that SDK.
package com.Player.Source;

public class TVendor {
	public String sVendorName;
	public int dwVendorId;
}
