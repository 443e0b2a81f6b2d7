// Stand-in for the player/client SDK's TAlarmMotionDetect (motion-detection settings, PlayerCore.CameraGet/SetAlarmMotion); no registry serves that SDK.
package com.Player.Source;

public class TAlarmMotionDetect {
	public int bIfEnable, bFuncEnable_Region;
}
