// Stand-in for the player/client SDK's TAlarmPushInfor (one alarm, pushed or stored as an alarm record); no registry serves that SDK.
package com.Player.Source;

public class TAlarmPushInfor implements java.io.Serializable {
	public String sDevId = "", sDevName = "", sAlarmInfo = "";
	/** Alarm type: PlayerClient.NPC_D_MON_ALARM_TYPE_* or 2 = motion detection. */
	public int iAlarmType;
	/** Record id, the key of PlayerClient.Client_AlarmRecordDelete. */
	public String sAlarmId = "";
	public Date_Time tAlarmTime = new Date_Time();
}
