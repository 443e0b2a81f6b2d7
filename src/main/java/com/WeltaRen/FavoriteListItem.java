/*
 * Holds one favourite entry's device id, route, PTZ flag and delete-visibility flag.
 */
package com.WeltaRen;

public class FavoriteListItem {
	public String deviceId;
	public String route;
	public boolean isSupportPTZ; //否支持云台
	public boolean isShowDelete = false;
}
