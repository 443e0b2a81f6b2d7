// Stand-in for the player/client SDK's Date_Time (a calendar time, month 1-12); no registry serves that SDK.
package com.Player.Source;

public class Date_Time implements java.io.Serializable {
	public short year, month;
	public byte day, hour, minute, second;
}
