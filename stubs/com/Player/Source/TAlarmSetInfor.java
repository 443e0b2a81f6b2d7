// Stand-in for the player/client SDK's TAlarmSetInfor (arming state and notify targets of a device, from PlayerClient.QueryArmInfo); no registry serves that SDK.
package com.Player.Source;

public class TAlarmSetInfor {
	/** 1 = armed; sAlarmTypeTable is then the comma list of armed alarm types, e.g. "1,3". */
	public int bIfSetAlarm;
	public String sAlarmTypeTable = "";
	public int iActionNum;
	public int[] iActionType = new int[0];
	/** Slots 1..iNotifyNum are used: type (1 phone push, 2 SMS) and parameter (IMSI or number). */
	public int iNotifyNum;
	public int iNotifyType_1, iNotifyType_2, iNotifyType_3, iNotifyType_4, iNotifyType_5, iNotifyType_6;
	public String sNotifyParam_1, sNotifyParam_2, sNotifyParam_3, sNotifyParam_4, sNotifyParam_5, sNotifyParam_6;
}
