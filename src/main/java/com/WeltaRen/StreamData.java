/*
 * Keeps app-wide session and playback state in static fields, and wraps one shared PlayerClient in
 * static helpers for account, device-tree, LAN-device, map and alarm operations. Most helpers
 * follow one pattern. If the client reports it is not logged in, they call LoginEx first and make
 * the real call only when that returns a positive value. A failed login therefore leaves the
 * result at its failure default, -1 or null. Integer results are then turned into booleans, mostly
 * by treating only positive values as success. The user-password, coordinate and alarm helpers
 * call the client directly without that login step.
 */
package com.WeltaRen;

import android.content.Context;
import android.util.Log;

import com.Player.Core.PlayerClient;
import com.Player.Source.TFileListNode;
import com.stream.NewAllStreamParser;
import com.widget.SearchDeviceInfo;
import com.widget.UserInfo;

/**
 * All members are static, so every caller shares the same values and the same client instance.
 */
public class StreamData {
	public static Context mContext = null;
	public static PlayNode modifiNode = null;
	public static int PlayerType = 0;
	

	public static final String STR_STATUS_READY = "Ready";
	/**
	 * Default host and port, used for STR_URL only when no vod.server system property is set.
	 */
	public static String ServerAddress = "app.camserver.example:8300";
	/**
	 * Evaluated once when the class loads, so later assignments to ServerAddress do not change
	 * STR_URL.
	 */
	public static String STR_URL = System.getProperty("vod.server", ServerAddress);

	/**
	 * Absolute paths inside the app's data directory; the _1 fields below hold only the bare file
	 * names.
	 */
	public static String ConfigXmlname ="//data//data//com.WeltaRen//ConfigXml.xml";
	public static String NodelistXmlname ="//data//data//com.WeltaRen//NodelistXml.xml";
	public static String NodelistXmlname_1 = "NodelistXml.xml";
	public static String ConfigXmlname_1 = "ConfigXml.xml";
	
	public static String Caption="";
	public static String CustomName="";
	public static int CustomID=0;
	//用户名
	public static String UserName="";
	// 密码
	public static String Password="";	
	//手机IMSI
	public static String imsi="";
	//是否记住密码
	public static boolean isRemenber = false;
	
	public static String Domain="";
	public static String TargetUrl = "";
	public static String Devicetype="";
	public static String oldurl = "";
	public static String oldvodurl = "";
	
	public static UserInfo userInfo;
	
	public static int VideoCompreess = 0;
	public static int AudioCompreess = 0;
	/**
	 * Length of the current file in milliseconds, since GetFileTimeFormatstring divides it by
	 * 60000 and 1000.
	 */
	public static int FileTime=0;
	public static int CurrentFileTime=0;
	public static int SeekFilePos=0;
	public static String Location = "/";
	public static boolean isService = false;
	
	/**
	 * Formats FileTime as minutes:seconds with two-digit seconds; for example 125000 ms gives 2
	 * minutes with 5000 ms left, so "2:05". Minutes are not folded into hours, so 3723000 ms gives
	 * "62:03".
	 */
	public static String GetFileTimeFormatstring (){
		int FileMinute = FileTime /60000;
		int FileSecond = (FileTime % 60000)/1000;
		return FileMinute + ":" + String.format("%02d", FileSecond);
	}
	
	/**
	 * Single client shared by every helper here; its login state decides whether a helper calls
	 * LoginEx before the real request.
	 */
	public static PlayerClient playerclient = new PlayerClient();
	public static NewAllStreamParser streamParser = new NewAllStreamParser();
	
	/*
	 * 修改用户登录密码
	 * 参数：
	 * OldPassword:原用户密码
	 * NewPassword:新密码
	 */
	public static boolean ModifyUserPwd (String UserID,String OldPassword,String NewPassword){
		// No login check here; any result above zero counts as success.
		int result;
		result=playerclient.ModifyUserPwd(UserID, OldPassword, NewPassword);
		if(result>0){
			return true;
		}
		return false;
	}
	/*
	 * 增加目录
	 * addDir:目录名称
	 * */
	public static boolean AddDirectory(TFileListNode addDirParent, String addDir){
		// Starts at -1 so that a failed LoginEx falls through to the false branch below.
		int ret = -1;
		if(playerclient.IsLogin()){
			ret = playerclient.AddFileFoldNode(addDirParent, addDir);
		}
		else 
		{
			// Logs in afresh and retries; if LoginEx returns zero or less, nothing is sent and ret
			// keeps its default.
			if(playerclient.LoginEx() > 0){
				ret = playerclient.AddFileFoldNode(addDirParent, addDir);
			}
		}
		if(ret>0){
			return true;
		}
		return false;
	}
	
	/*
	 * 添加监控点经纬度
	 */
	public static boolean AddLatLon(String pDevId,int Longitude,int Latitude){
		int ret = -1;
		// Longitude is passed before latitude, and both go through as ints with no scaling here.
		ret = playerclient.CoordinateSetDevCoor(pDevId, Longitude, Latitude);
		// Prints the device id, result and coordinates to standard output on every call.
		System.out.println(pDevId+"添加地图返回值："+ret+"("+Longitude+","
				+Latitude+")");
		if(ret>0){
			return true;
		}		
		return false;
	}
	/*
	 * 删除监控点经纬度
	 */
	public static boolean DeleteLatLon(String pDevId){
		int ret = -1;
		ret = playerclient.CoordinateDelDevCoor(pDevId);
		if(ret>0){
			return true;
		}		
		return false;
	}
	
	/*
	 * 添加监控点本群P2P监控点
	 * addNodeParent:树的根节点
	 * nodeName:P2P监控点昵称
	 * devId:P2P监控点ID
	 * password:P2P监控点密码
	 */
	public static String AddDevNode(TFileListNode addNodeParent, String nodeName, String devId, String password){
		// Stays null when the client is not logged in and LoginEx fails, so callers must handle a
		// null result.
		String ret = null;
		if(playerclient.IsLogin()){
			ret = playerclient.AddDevNode(addNodeParent, 2, nodeName, devId, password, 1);
		}
		else 
		{
			if(playerclient.LoginEx() > 0){
				ret = playerclient.AddDevNode(addNodeParent, 2, nodeName, devId, password, 1);
			}
		}
		return ret;
	}
	

	/*
	 * 增加UMEye直连设备或通道
	 * isCamera:是否是直连通道
	 * addNodeParent:树根节点
	 * nodeName:新增结点名称
	 */
	public static int AddUmeyeDirct(boolean isCamera,TFileListNode addNodeParent,String nodeName,String address,int port,int vendor,int channels,
			String username,String password,int stream){
		int ret = -1;

		if(playerclient.IsLogin()){
			if(isCamera)
			{
				// The camera call receives channels-1 while the device call receives channels
				// unchanged; for example channels 4 passes 3 here and 4 below.
				ret = playerclient.UMEye_AddDirectCamera(addNodeParent,nodeName,vendor,address,port,username,password,channels-1,stream);
			}
			else
			{
				ret = playerclient.UMEye_AddDirectDev(addNodeParent,nodeName,vendor,address,port,username,password,channels,stream);
			}
		}
		else 
		{
			if(playerclient.LoginEx() > 0){
				if(isCamera)
				{
					ret = playerclient.UMEye_AddDirectCamera(addNodeParent,nodeName,vendor,address,port,username,password,channels-1,stream);
				}
				else
				{
					ret = playerclient.UMEye_AddDirectDev(addNodeParent,nodeName,vendor,address,port,username,password,channels,stream);
				}
			}
		}
		// Returns -1 when no login could be established, otherwise the client's own result.
		return ret;
	}
	
	/*
	 * 增加P2P云端设备或通道
	 * isCamera:是否是通道
	 * addNodeParent:树根节点
	 * nodeName:新增结点名称
	 * devId:设备sn
	 * channels:通道数
	 */
	public static int AddUmeyeCloud(boolean isCamera,TFileListNode addNodeParent,String nodeName,String devId,int channels,String username,String password
			,int stream){
		int ret = -1;

		if(playerclient.IsLogin()){
			if(isCamera)
			{
				// The same channels-1 adjustment as in AddUmeyeDirct applies to the cloud camera
				// call.
				ret = playerclient.UMEye_AddP2pCloudCamera(addNodeParent,nodeName,devId,username,password,channels-1,stream);
			}
			else
			{
				ret = playerclient.UMEye_AddP2pCloudDev(addNodeParent,nodeName,devId,username,password,channels,stream);
			}
		}
		else 
		{
			if(playerclient.LoginEx() > 0){
				if(isCamera)
				{
					ret = playerclient.UMEye_AddP2pCloudCamera(addNodeParent,nodeName,devId,username,password,channels-1,stream);
				}
				else
				{
					ret = playerclient.UMEye_AddP2pCloudDev(addNodeParent,nodeName,devId,username,password,channels,stream);
				}
			}
		}
		return ret;
	}
	
	/*
	 * 根据监控点的devId的前缀加入监控点
	 * addNodeParent:树的根节点
	 * nodeName:P2P监控点昵称
	 * devId:P2P监控点ID
	 * password:P2P监控点密码
	 */
	public static String AddDevNodeEx(TFileListNode addNodeParent, String nodeName, 
			String devId, int channels, String username, String password,int stream){
		// The first two characters of devId pick the vendor constant. The match is case-sensitive.
		// A devId shorter than two characters throws StringIndexOutOfBoundsException before any
		// login check, and a null devId throws NullPointerException.
		String flag = devId.substring(0, 2); 
		Log.d("add device","flag is:"+flag+" devId is:"+devId);
		String ret = null;
		if(playerclient.IsLogin()){
			if(flag.equals("xm"))
			{
				ret = playerclient.AddDevNodeEx(addNodeParent, 2, nodeName, PlayerClient.NPC_D_MPI_MON_DEV_NODE_CONNECT_CLOUD, PlayerClient.NPC_D_MON_VENDOR_ID_HZXM, 
						devId, username, password, channels,stream);
			}
			else if (flag.equals("al")) 
			{
				ret = playerclient.AddDevNodeEx(addNodeParent, 2, nodeName, PlayerClient.NPC_D_MPI_MON_DEV_NODE_CONNECT_CLOUD, PlayerClient.NPC_D_MON_VENDOR_ID_ALRS, 
						devId, username, password, channels,stream);
			}
			else if (flag.equals("jk"))
			{
				ret = playerclient.AddDevNodeEx(addNodeParent, 2, nodeName, PlayerClient.NPC_D_MPI_MON_DEV_NODE_CONNECT_CLOUD, PlayerClient.NPC_D_MON_VENDOR_ID_GZJK, 
						devId, username, password, channels,stream);
			}
			else if (flag.equals("qh")) {
				ret = playerclient.AddDevNodeEx(addNodeParent, 2, nodeName, PlayerClient.NPC_D_MPI_MON_DEV_NODE_CONNECT_CLOUD, PlayerClient.NPC_D_MON_VENDOR_ID_SZQH, 
						devId, username, password, channels,stream);
			}
			else if (flag.equals("ni")) {
				ret = playerclient.AddDevNodeEx(addNodeParent, 2, nodeName, PlayerClient.NPC_D_MPI_MON_DEV_NODE_CONNECT_CLOUD, PlayerClient.NPC_D_MON_VENDOR_ID_OWSP, 
						devId, username, password, channels,stream);
			}
			else
			{
				// Any prefix not listed, including "XM" in upper case, uses the same vendor
				// constant as "ni".
				ret = playerclient.AddDevNodeEx(addNodeParent, 2, nodeName, PlayerClient.NPC_D_MPI_MON_DEV_NODE_CONNECT_CLOUD, PlayerClient.NPC_D_MON_VENDOR_ID_OWSP, 
						devId, username, password, channels,stream);
			}
		}
		else 
		{
			// Same prefix table as above, reached only when LoginEx succeeds; otherwise ret stays
			// null.
			if(playerclient.LoginEx() > 0){
				if(flag.equals("xm"))
				{
					ret = playerclient.AddDevNodeEx(addNodeParent, 2, nodeName, PlayerClient.NPC_D_MPI_MON_DEV_NODE_CONNECT_CLOUD, PlayerClient.NPC_D_MON_VENDOR_ID_HZXM, 
							devId, username, password, channels,stream);
				}
				else if (flag.equals("al")) 
				{
					ret = playerclient.AddDevNodeEx(addNodeParent, 2, nodeName, PlayerClient.NPC_D_MPI_MON_DEV_NODE_CONNECT_CLOUD, PlayerClient.NPC_D_MON_VENDOR_ID_ALRS, 
							devId, username, password, channels,stream);
				}
				else if (flag.equals("jk"))
				{
					ret = playerclient.AddDevNodeEx(addNodeParent, 2, nodeName, PlayerClient.NPC_D_MPI_MON_DEV_NODE_CONNECT_CLOUD, PlayerClient.NPC_D_MON_VENDOR_ID_GZJK, 
							devId, username, password, channels,stream);
				}
				else if (flag.equals("qh")) {
					ret = playerclient.AddDevNodeEx(addNodeParent, 2, nodeName, PlayerClient.NPC_D_MPI_MON_DEV_NODE_CONNECT_CLOUD, PlayerClient.NPC_D_MON_VENDOR_ID_SZQH, 
							devId, username, password, channels,stream);
				}
				else if (flag.equals("ni")) {
					ret = playerclient.AddDevNodeEx(addNodeParent, 2, nodeName, PlayerClient.NPC_D_MPI_MON_DEV_NODE_CONNECT_CLOUD, PlayerClient.NPC_D_MON_VENDOR_ID_OWSP, 
							devId, username, password, channels,stream);
				}
				else
				{
					ret = playerclient.AddDevNodeEx(addNodeParent, 2, nodeName, PlayerClient.NPC_D_MPI_MON_DEV_NODE_CONNECT_CLOUD, PlayerClient.NPC_D_MON_VENDOR_ID_OWSP, 
							devId, username, password, channels,stream);
				}
			}
		}
		return ret;
	}
	
	/*
	 * 删除节点
	 * node:待删除节点
	 * */
	public static boolean DeleteNode(TFileListNode node){
		int ret = -1;
		if(playerclient.IsLogin()){
			ret = playerclient.DelDevNode(node);
		}
		else 
		{
			if(playerclient.LoginEx() > 0){
				ret = playerclient.DelDevNode(node);
			}
		}
		// Unlike most helpers here, a result of zero also counts as success.
		if(ret>=0){
			return true;
		}
		return false;
	}
	
	/*
	 * 修改设备名称（树节点）
	 * node:待修改的节点
	 * newName:新的节点名称
	 * */
	public static boolean ModifyDeviceName(TFileListNode node, String newName){
		int ret = -1;
		if(playerclient.IsLogin()){
			ret = playerclient.ModifyNodeName(node, newName);
		}
		else {
			if(playerclient.LoginEx() > 0){
				ret = playerclient.ModifyNodeName(node, newName);
			}
		}
		if(ret>0){
			return true;
		}
		return false;
	}
	/*
	 * 修改设备名称(搜索局域网相关)
	 * node:待修改的节点
	 * newName:新的节点名称
	 * */
	public static boolean ModifySearchDeviceName(SearchDeviceInfo node, String newName){
		int ret = -1;
		if(playerclient.IsLogin()){
			// The device is identified by its vendor id, its device id and its first adapter MAC
			// from the search result.
			ret = playerclient.ModifyDevName(node.dwVendorId, node.sDevId, node.sAdapterMac_1, newName);
		}
		else {
			if(playerclient.LoginEx() > 0){
				ret = playerclient.ModifyDevName(node.dwVendorId, node.sDevId, node.sAdapterMac_1, newName);
			}
		}
		if(ret>0){
			return true;
		}
		return false;
	}
	
	/*
	 * 修改局域网设备IP地址
	 * node:待修改的节点
	 * isDhcp:指示是否启用DHCP
	 * */
	public static boolean ModifySearchDeviceIP(SearchDeviceInfo node, String newIP, String newMask,
			String newGetWay, boolean isDhcp){
		boolean ret = false;
		// With DHCP on, only EnableDHCP is called, and newIP, newMask and newGetWay are ignored.
		if(isDhcp)
		{
			Log.w("dhcp", "自动获取Ip");
			//启用DHCP
			ret = EnableDHCP(node, isDhcp);
		}
		else {
			Log.w("dhcp", "重新设置Ip");
			//禁用DHCP
			if (EnableDHCP(node, isDhcp)) {
				 int iRet= -1;
				// 重新配置IP
				if(playerclient.IsLogin()){
					// The device's current first-adapter address is passed alongside the new
					// address, mask and gateway.
					iRet = playerclient.ModifyDevIpaddr(node.dwVendorId, node.sDevId, node.sAdapterMac_1, node.sIpaddr_1, newIP, newMask, newGetWay);
				}
				else {
					if(playerclient.LoginEx() > 0){
						iRet = playerclient.ModifyDevIpaddr(node.dwVendorId, node.sDevId, node.sAdapterMac_1, node.sIpaddr_1, newIP, newMask, newGetWay);
					}
				}
				if(iRet>0){
					ret = true;
				}
			}
		}
		return ret;
	}
	/*
	 * 启用、禁用局域网设备的DHCP功能
	 * node:待配置的节点
	 * isEnable:指示是否启用DHCP
	 * */
	public static boolean EnableDHCP(SearchDeviceInfo node, boolean isEnable){
		// Only a negative client result counts as failure here, so zero is success; if login
		// fails, iRet stays -1 and false is returned.
		boolean ret = true;
		int iRet = -1;
		if(playerclient.IsLogin()){
			// The flag is sent as 1 or 0, together with the first adapter's MAC and name.
			iRet = playerclient.EnableDevDhcp(node.dwVendorId, node.sDevId, node.sAdapterMac_1, node.sAdapterName_1, isEnable?1:0);
		}
		else {
			if(playerclient.LoginEx() > 0){
				iRet = playerclient.EnableDevDhcp(node.dwVendorId, node.sDevId, node.sAdapterMac_1, node.sAdapterName_1, isEnable?1:0);
			}
		}
		if(iRet<0){
			ret = false;
		}
		return ret;
	}
	
	/*
	 * 修改设备登录密码，只适应与搜索在局域网里设备
	 * node:待修改密码的节点
	 * oldPass:原用户密码
	 * newPass:新密码
	 */
	public static boolean ModifySearchDevicePass(SearchDeviceInfo node, String oldPass, String newPass){
		int ret = -1;
		if(playerclient.IsLogin()){
			ret = playerclient.ModifyDevPwd(node.dwVendorId, node.sDevId, node.sAdapterMac_1, oldPass, newPass);
		}
		else {
			if(playerclient.LoginEx() > 0){
				ret = playerclient.ModifyDevPwd(node.dwVendorId, node.sDevId, node.sAdapterMac_1, oldPass, newPass);
			}
		}
		if(ret>0){
			return true;
		}
		return false;
	}
	
	/*
	 * 设置报警
	 */
	public static boolean SetAlarm(String deviceId,String number){
		// Both calls are always made, even if arming fails; true is returned only when both
		// results are positive.
		int armRet = playerclient.ARMSetAlarm(deviceId,"1,2,3,4");
		// Configures SMS notification to the given number for the device.
		int notifyRet = playerclient.ARMSetNotifyParam(deviceId,PlayerClient.NPC_D_MON_ALARM_NOTIFY_TYPE_SMS,number);
		if(armRet>0 && notifyRet>0)
		{
			return true;
		}
		return false;
	}
	
	/*
	 * 取消报警
	 */
	public static boolean CancelAlarm(String deviceId){
		// No login check; true only for a positive result.
		int ret = playerclient.ARMCancelAlarm(deviceId);
		if(ret>0)
		{
			return true;
		}
		return false;
	}
}
