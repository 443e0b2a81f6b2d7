// Stand-in for the player/client SDK's TNewVerInfo (newest client release, from PlayerClient.QueryNewVerInfoEx); no registry serves that SDK.
package com.Player.Source;

public class TNewVerInfo {
	public int iUpRequire, iFileSize;
	public String sNewVerNo, sUpPromptMsg, sUpDownLinkAddr, sFileName;
}
