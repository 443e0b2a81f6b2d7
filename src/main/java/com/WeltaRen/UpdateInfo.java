/*
 * Holds an update check's outcome: a negative state code, download URL, version and log text.
 * Version starts at -100000 until set.
 */
package com.WeltaRen;

public class UpdateInfo {
	// 服务器连不上 或者 发生异常什么的
	public static final int CONNECT_FAIL = -100;
	// 请求下载
	public static final int NEED_UPDATE = -200;
	// 当前版本即为最新版本
	public static final int LATEST_VERSTION = -300;
	
	// 当前状态
	public int State = CONNECT_FAIL;
	
	// 如果检测到有更新，就会把下载路径保存到这里
	public String Url = null;
	// 最新版本号
	public int  Version = CONNECT_FAIL * 1000;
	// 更新日志
	public String Log = "";
}
