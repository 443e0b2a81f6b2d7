// Stand-in for the player/client SDK's TVideoFile (one recording file on a device, from PlayerClient.RecordFileGetNext); no registry serves that SDK.
package com.Player.Source;

public class TVideoFile implements java.io.Serializable {
	public String sFileName = "";
	/** Size in bytes; channel (0 = the first); type (1 scheduled, 2 alarm, 3 manual). */
	public int iFileSize, iChannel, iRecType;
	public Date_Time tStartTime = new Date_Time(), tEndTime = new Date_Time();
}
