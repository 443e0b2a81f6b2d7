// Stand-in for the player/client SDK's TMp3FileInfo (one MP3 file on a device, from PlayerMp3Core.GetNextMp3File); no registry serves that SDK.
package com.Player.Source;

public class TMp3FileInfo {
	public String sFileName;
}
