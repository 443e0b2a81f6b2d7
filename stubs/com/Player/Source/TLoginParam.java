// Stand-in for the player/client SDK's TLoginParam (client description handed to PlayerClient.InitParam); no registry serves that SDK.
package com.Player.Source;

public class TLoginParam {
	public int iClientType;
	public String sDevModel, sDevVersion, sClientOwner, sClientCustomFlag, sClientLanguage, sClientToke;
}
