/*
 * Keeps an in-memory copy of a server's device tree and wraps login, alarm and push calls on a
 * shared PlayerClient. GetDataFromServer logs in if needed, then GetDevList walks the server list
 * recursively into the flat NodeList. Child counts, lat/lon flags, routes and levels are then
 * worked out from dwNodeId/dwParentNodeId links. updateData, delData and refreshData apply one
 * pushed node change and rerun those same three steps. Query helpers scan NodeList linearly, and
 * the alarm methods turn the client's integer results into booleans with ret>0. All state is
 * static except handler, which getPushMsg's polling thread uses to post codes.
 */
package com.WeltaRen;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Handler;
import android.util.Log;

import com.WeltaRenNew.entity.MessageInfo;
import com.LanveZo.R;
import com.Player.Core.PlayerClient;
import com.Player.Source.Date_Time;
import com.Player.Source.TAlarmPushInfor;
import com.Player.Source.TAlarmSetInfor;
import com.Player.Source.TFileListNode;
import com.Player.Source.TLoginParam;
import com.Player.Source.TVendor;
import com.Player.Source.TVideoFile;

import java.util.ArrayList;
import java.util.List;

public class CommonData {
	public static TVideoFile VideoFile;
	public static String VideoDeviceId;
	public static PlayerClient playerclient = new PlayerClient();
	/**
	 * Flat list of every node kept from the server. Tree structure exists only through
	 * node.dwParentNodeId pointing at another entry's dwNodeId. After a full load, the order is
	 * depth-first, so every parent comes before its children.
	 */
	public static List<PlayNode>  NodeList = new ArrayList<PlayNode>(); 
	public static List<PlayNode> PlayList = new ArrayList<PlayNode>();  //实况列表
	public static PlayNode playNode = new PlayNode();//选择的节点
	public static final String BAIDU_MAP_KEY ="YOUR_BAIDU_MAP_KEY";
	/**
	 * GetChildrenRoute joins ancestor names with this, and GetLevel counts the pieces. A node name
	 * that itself contains it adds extra pieces.
	 */
	public static final String ROUTE_SEPERATOR ="###";//对父节点的路径进行分割
	public static final String FAVORITE_SEPERATOR ="@";//对收藏夹信息进行分割；
	/**
	 * Assigned by GetAllChildren on each call. Nothing else in this class reads it.
	 */
	private static  List<PlayNode>	AllChildrenList = null;
	/**
	 * Stays null until GetChildrenList first runs. GetAllChildrenList appends to it without
	 * creating it.
	 */
	public  static  List<PlayNode> MapList = null;
	/**
	 * Written by the polling thread in getPushMsg and read by refreshData, so it holds whichever
	 * push type was polled last.
	 */
	public static int pushType;
	/**
	 * Codes that getPushMsg sends through handler for a node delete (7), a node update (8) and a
	 * device alarm (9).
	 */
	public static final int DEVLIST_DEL_NODE = 7;
	public static final int ALARMLIST_UPDATA_NODE=8;
	public static final int SERVICE_ALARM = 9;
	/**
	 * A no-argument Handler binds to the Looper of the thread that constructs this object, so
	 * messages from the polling thread are handled there.
	 */
	public Handler handler = new Handler();

	public CommonData(){}
	/*
	 * 初始化客户端参数，
	 **/
	public static void InitClientPlayer(String svr_ip,int svr_port,String SvrUser,String SvrPass,Context context)
	{
		 TLoginParam tmpLoginParam = new TLoginParam();
		 tmpLoginParam.iClientType = 1;                   
		 tmpLoginParam.sDevModel = "Android";  
		 tmpLoginParam.sDevVersion = "v1.0.1";			
	     // Utility.GetIMSI may yield null. It is replaced by an empty string so InitParam always
	     // receives a string.
	     String imsi = Utility.GetIMSI(context);
 		 if (imsi==null) {
			imsi="";
		}
		// The parameters go to StreamData's client, not to the playerclient field of this class.
		StreamData.playerclient.InitParam(svr_ip, svr_port, SvrUser, SvrPass,imsi,tmpLoginParam);
		System.out.println("初始化参数：" + svr_ip + ":" + svr_port + "  " + SvrUser);
	}
	/*
	 * 客户端重连之后，要重新获取数据。
	 * **/
	public static synchronized boolean GetDataFromServer(PlayerClient playerclient){
		// Steps must run in this order: child counts and lat/lon flags come first (GetChildCountAndLanLon,
		// whose InitLonLat pushes the flags up the tree), and routes must exist before GetLevel splits
		// them.
		boolean HaveData = false;
		if (playerclient!=null) {
			if (playerclient.IsLogin()) {
				// Later static calls such as GetAlarm and updateData use this client, so the one
				// that is logged in becomes the shared one.
				CommonData.playerclient = playerclient;
				// Without this clear, logging in again would append a second copy of every node.
				NodeList.clear();//上次登陆的账号设备清空之；
				HaveData = GetDevList(0);//获取设备0；（登陆成功，表示网络已经连接成功，目前从服务器获取数据；）
				GetChildCountAndLanLon();//获取节点的子节点个数，如果是设备获取经度和纬度
				GetChildrenRoute();//获取各节点的路径
				GetLevel();//获取各节点的级别
				
			}
			else {
				// One login attempt, then a recursive call that finds IsLogin true and loads the
				// data. The method is synchronized, and because that lock is reentrant the
				// recursion does not block itself.
				if (playerclient.LoginEx()>0) {
					HaveData = GetDataFromServer(playerclient);//获取数据
				}
				else {
					Log.e("isLogin", "isLogin: false~~~~~~~~~~");
				}
			
			}
		}
		// False when the client is null, when login fails, or when GetDevList found no nodes.
		return HaveData;
	}
	//是否有所有权限
	public static boolean HasAllPower(){
		return (playerclient.QueryUserGlobalPopIfExist(63)>1);
	}
	/**
	 * 遍历服务器上的设备和目录，存放在NodeList中;
	 * **/
	public  static  boolean GetDevList(int dwQueryNodeId) 
	{
		boolean ret = true; 
		// A handle of 0 means the query produced no list, so the loop is skipped.
		int	hDevList =   playerclient.DevListQuery(dwQueryNodeId);
		if(hDevList!=0) 
		{
			playerclient.DevListMoveFirst(hDevList);			
			while (true) 
			{
				TFileListNode tmpFileListNode = playerclient.DevListGetNextNode(hDevList);//获取下一个节点
				if (tmpFileListNode == null) 
				{
					break;
				}
				// Nodes from the top-level query get parent id 0. GetList(0, 0) relies on this to
				// find the roots.
				if (dwQueryNodeId==0) 
				{
					tmpFileListNode.dwParentNodeId=0;//父节点为0；
				}
				if (tmpFileListNode.iNodeType == 0x00 || tmpFileListNode.iNodeType == 0x01)//目录和DVR
				{
					System.out.println("目录名:"+tmpFileListNode.sNodeName+"  ID号"+tmpFileListNode.dwNodeId);
				
					PlayNode node = new PlayNode(tmpFileListNode);
					NodeList.add(node);
					// The nested query appends each child right after its container, which gives
					// the depth-first order that GetChildrenRoute depends on. Its return value is
					// ignored.
					GetDevList(tmpFileListNode.dwNodeId);//递归
				}
				else if (tmpFileListNode.iNodeType == 0x02) //设备，摄像头
				{
					System.out.println("摄像头名:"+tmpFileListNode.sNodeName+" 设备ID:"+tmpFileListNode.sDevId+"  ID号:"+tmpFileListNode.dwNodeId+"   父节点ID号"+tmpFileListNode.dwParentNodeId);
					System.out.println("是否支持PTZ:"+tmpFileListNode.ucIfPtz+"是否支持经度纬度:"+tmpFileListNode.ucIfLongLat+" 经度:"+tmpFileListNode.dwLongitude+" 纬度:"+tmpFileListNode.dwLatitude);
					for(int i=0;i<tmpFileListNode.iDevPopNum;i++){
						System.out.println("权限表:"+tmpFileListNode.ucDevPopTable[i]);
					}
					
					PlayNode node = new PlayNode(tmpFileListNode);
					NodeList.add(node);
				}
				else {
					System.out.println("其他类型的节点");
				}
			}
		}
		playerclient.DevListRelease(hDevList);//释放此设备列表
		// NodeList is shared across the recursion, so this reports whether anything has been
		// collected so far, not whether this particular query found nodes.
		if(NodeList.size()<=0)
			ret=false;
		return ret;
	}
	/**
	 * 获取同一级别，并且具有相同父节点的子节点
	 * */
	public   static List<PlayNode>   GetList(int CurrentLevel,int ParentNodeId){
		List<PlayNode> NewList = new ArrayList<PlayNode>();
		Log.e("size", ""+NodeList.size());
		for (int i = 0; i < NodeList.size(); i++) {
			// Levels come from GetLevel, so this returns nothing useful until GetLevel has run.
			// For example, GetList(1, 12) returns the level-1 nodes whose parent id is 12.
			if(NodeList.get(i).getLevel()==CurrentLevel)
				if (NodeList.get(i).node.dwParentNodeId==ParentNodeId) {
					NewList.add(NodeList.get(i));
				}
		}
		return NewList;
	}
	
	
	/**
	 * Depth-first collection of every non-directory descendant into MapList. A non-directory node
	 * passed in directly adds itself. It must be reached through GetChildrenList so that MapList
	 * is not null.
	 */
	private static void GetAllChildrenList(PlayNode node){
		if (node.IsDirectory()) {
			for (int i = 0; i < NodeList.size(); i++) {
				PlayNode child = NodeList.get(i);
				if (child.node.dwParentNodeId == node.node.dwNodeId) {
					if(child.IsDirectory())	
						GetAllChildrenList(child);
					else	
						MapList.add(child);
				}
			}
		}else {
			 MapList.add(node);
		}			
	}

	/**
	 * 获取设备目录
	 * */
	public   static List<PlayNode>   GetDevChildrenList(PlayNode node){
		List<PlayNode> NewList = new ArrayList<PlayNode>();
		for (int i = 0; i < NodeList.size(); i++) {
			PlayNode child = NodeList.get(i);
			// Only direct children of any type are matched. Grandchildren are not.
			if((child.node.dwParentNodeId == node.node.dwNodeId))	
						NewList.add(child);
		}
		return NewList;

	}
	
	//获取地图所有子节点
	public static void GetChildrenList(PlayNode node){
		 MapList = new ArrayList<PlayNode>();
		 GetAllChildrenList(node);
	}

	/**
	 * 根据节点的id号获取父节点
	 * */
	public static PlayNode   GetParent(int id){
		int i;
		// A placeholder id. It is replaced as soon as the node is found, and the i==size test
		// below decides whether it was found.
		int parentNodeID = -100;
		for (i = 0; i < NodeList.size(); i++) {
			if(NodeList.get(i).node.dwNodeId==id){
				parentNodeID = NodeList.get(i).node.dwParentNodeId;
				break;
			}
		}
		// The loop reached the end without a break, so no node has this id.
		if (i==NodeList.size()) {
			return null;
		}else {
				for (int k = 0; k < NodeList.size(); k++) {
				if(NodeList.get(k).node.dwNodeId==parentNodeID){
						return NodeList.get(k);
				}
			}
		}
		// Also reached when the parent id matches no entry. A root with parent 0 lands here, which
		// is what ends the climb in HasLonLat and makes a root's route just its own name.
		return null;
	}
	
	/**
	 * Returns the first node whose own dwNodeId equals id, or null if there is none.
	 */
	public static PlayNode   GetCurrentParent(int id){
		PlayNode  node=null;
		for (int i= 0; i < NodeList.size(); i++) {
			if(NodeList.get(i).node.dwNodeId==id){
				node = NodeList.get(i);
			break;
			}
		}
		return node;
	}
	
	/**
	 * Returns the name of the first node with this id, or the default when no node has it.
	 */
	public static String   GetCurrentParentName(String defult,int id){
		String  NodeName = defult;
		for (int i= 0; i < NodeList.size(); i++) {
			if(NodeList.get(i).node.dwNodeId==id){
				NodeName = NodeList.get(i).node.sNodeName;
			break;
			}
		}
		return NodeName;
	}
	
	/**
	 * 获取某节点的子节点个数，如果子节点是设备，是否具有经纬度；
	 * **/
	public static void GetChildCountAndLanLon(){
		// Only direct children are counted and checked for coordinates. Deeper descendants reach a
		// directory's flag through HasLonLat, which InitLonLat runs at the end.
		for (int i = 0; i < NodeList.size(); i++) {
			int k;
			int size =0;
			boolean HaveLatLon = false;
			if(NodeList.get(i).getName().contains("组织")){
				System.out.println("找到");
			}
			// Each directory scans the whole list, so the cost grows with the square of NodeList's
			// size.
			if (NodeList.get(i).IsDirectory()) {
				for ( k = 0; k < NodeList.size(); k++) {
					if (NodeList.get(k).node.dwParentNodeId==NodeList.get(i).node.dwNodeId) {
						size++;
						if (NodeList.get(k).HasLatLon()) {
							HaveLatLon = true;
						}
					}
				}
				NodeList.get(i).setChildrenCount(size);
			}
			// The flag is recomputed from scratch on every call. A directory that lost its located
			// children goes back to false before InitLonLat adds true flags again.
			if (NodeList.get(i).IsDirectory()) {
				NodeList.get(i).setChildrenHasLatLon(HaveLatLon);
			}
		}
		InitLonLat();//更新经度纬度
	}
	/**
	 * 初始化地图上各个节点的经纬度，是否在地图上显示；ok;
	 * **/
	public static void InitLonLat(){
		// This local variable shadows the static PlayList field, which is left untouched.
		List<PlayNode> PlayList = GetAllChildren();
		for (int i = 0; i < PlayList.size(); i++) {
			// Each leaf starts its own climb to the root, so shared ancestors are visited once per
			// leaf beneath them.
			HasLonLat(PlayList.get(i));
		}
	}
	/**
	 * 根据各个节点是否有经纬度，来显示其是否在地图上显示；沿父节点逐级向上处理；
	 * ***/
	public static  void HasLonLat(PlayNode info){
		// Climbs one parent at a time and only ever sets flags to true. For example, a located
		// camera C under directory B under root directory A sets B; then B, now flagged, sets A;
		// then GetParent(A) is null and the method returns.
		PlayNode current = info;
		while (true) {
			PlayNode parent =  GetParent(current.node.dwNodeId);
			if (parent==null) {
				return;
			}
			if (current.IsDirectory()) {
				if (current.getChilderHasLatLon()){
					parent.setChildrenHasLatLon(true);
				}
			}else if (current.HasLatLon()) {
				parent.setChildrenHasLatLon(true);
			}
			current = parent;
		}
	}
	/**
	 * 获取所有子节点
	 * **/
	public static List<PlayNode>  GetAllChildren(){
		List<PlayNode> NewList = new ArrayList<PlayNode>();
		for (int i = 0; i < NodeList.size(); i++) {
			// Leaves only, meaning nodes that are neither directories nor DVRs.
			if (!NodeList.get(i).IsDirectory()&&!NodeList.get(i).IsDvr()) {
			NewList.add(NodeList.get(i));
			}
		}
		AllChildrenList =NewList;
		return NewList;
	} 
	/**
	 * 获取所有有经纬度的子节点
	 * **/
	public static List<PlayNode>  GetAllMapChildren(){
		List<PlayNode> NewList = new ArrayList<PlayNode>();
		for (int i = 0; i < NodeList.size(); i++) {
			// Unlike GetAllChildren, this filter does not exclude DVRs. It keeps any non-directory
			// node that has coordinates.
			if (!NodeList.get(i).IsDirectory()&&NodeList.get(i).HasLatLon()) {
			NewList.add(NodeList.get(i));
			}
		}
		return NewList;
	} 
	
	/**
	 * 获取所以所有子节点的路径；ok;
	 * **/
	public static void   GetChildrenRoute(){
		for (int k = 0; k < NodeList.size(); k++) {
			PlayNode info = NodeList.get(k);
			PlayNode parent =   GetParent(info.node.dwNodeId);
			if (parent!=null) {
				// The parent's route must already be set during this pass, which the parent-first
				// order guarantees. For example, root A gives "A", its child B gives "A###B", and
				// B's child C gives "A###B###C". A parent that appears later in the list would
				// contribute the route it had from the previous pass.
				info.setRoute(parent.getRoute()+ROUTE_SEPERATOR+info.node.sNodeName);
			}else {
				info.setRoute(info.node.sNodeName);	
			}
		}
	}
	/**
	 * 获取所有子节点的级别
	 * **/
	public static void  GetLevel(){
		for (int k = 0; k < NodeList.size(); k++) {
			PlayNode info = NodeList.get(k);
			String[] parts = info.getRoute().split(ROUTE_SEPERATOR);
			// The number of pieces minus one. "A###B###C" splits into 3 pieces, so the level is 2,
			// and a root is level 0.
			info.setLevel(parts.length-1);
		}
		System.out.println("OK");
	}
	
	public static  List<PlayNode> getPlayList(List<PlayNode> nodelist){
		List<PlayNode> list = new ArrayList<PlayNode>();
		for (int i = 0; i < nodelist.size(); i++) {
			PlayNode node =  nodelist.get(i);
			// Keeps every non-directory node of the given list in its original order.
			if (!node.IsDirectory()) {
				list.add(node);
			}
		}
		return list;
	}
	
	public static void showRightDialog(Context con,int message){
		// message is a string resource id. The single positive button has no listener and only
		// closes the dialog.
		AlertDialog.Builder builder = new AlertDialog.Builder(con)
		.setMessage(con.getString(message))
		.setPositiveButton(R.string.positive, null);
		 builder.show();
	}
	//获取当前设备的索引
	public static int getIndex(List<PlayNode> list,String deviceId){
		for (int i = 0; i < list.size(); i++) {
			if (list.get(i).node.sDevId.equals(deviceId)) {
					return i;
			}
		}
		return -1;
		
	}
	/**
	 * Renames only the first match, and does it in place on the PlayNode object, so any other list
	 * that holds the same object sees the new name. Routes are not rebuilt.
	 */
	public static boolean modifiNodeName(List<PlayNode> list,String deviceid,String nodname){
		for (int i = 0; i < list.size(); i++) {
			if (list.get(i).node.sDevId.equals(deviceid)) {
				list.get(i).node.sNodeName = nodname; 
					return true;
			}
		}
		return false;
		
	}
	
	public static int getNodeIndex(List<PlayNode> list,int nodeId){
		for (int i = 0; i < list.size(); i++) {
			if (list.get(i).node.dwNodeId == nodeId) {
					return i;
			}
		}
		return -1;
		
	}
	public void modifyFavorite(Context con,String deviceId,PlayNode node) {	
	}
	/*
	 * 根据关键字是否全为字母选择搜索方式
	 * */
	public static List<PlayNode>  GetResult(String keyword){
		// Keywords that PinyinConv.IsAllLetter accepts are matched against name initials. All
		// others are matched as a substring of the name.
		if (PinyinConv.IsAllLetter(keyword)) {// 全部是字母
			return SearchByPingYing(keyword);
		} else {
			return SearchByChinese(keyword);
		}
	}
	public static Boolean isChar(String str) { 
        // The whole string must be ASCII letters or digits. Because of the star, an empty string
        // also matches.
        return str.matches("[0-9a-zA-Z]*"); 
    } 
	public static List<PlayNode> SearchByPingYing(String keyword) {
		List<PlayNode> list = new ArrayList<PlayNode>();
		for (int i = 0; i < NodeList.size(); i++) {
			PlayNode info = NodeList.get(i);
			// Both sides are lowercased, so "AB" and "ab" match the same initials string, and a
			// node matches when its initials contain the keyword anywhere.
			if (PinyinConv.getFirstLetter(info.getName().toLowerCase()).toLowerCase().contains(keyword.toLowerCase())) {
				list.add(info);
			}
		}
		return list;
	}
	//获取布防信息
	public static TAlarmSetInfor GetAlarm(String DevID){
		// One login attempt is made before querying. The method returns null if that attempt also
		// fails.
		if (playerclient.IsLogin()) 
			return  playerclient.QueryArmInfo(DevID);
		else {
			if (playerclient.LoginEx()>0) {
				return  playerclient.QueryArmInfo(DevID);
			}
		}
		return null;
	}
	/*
	 * 设置布防；
	 * @String DevID：设备id
	 * @List<Integer> LinkMode：以逗号连接后传递
	 * 
	 * */
	public static boolean SetAlarmEx(String DevID,List<Integer> LinkMode){
		String alarm = "";
		// Joins the modes with commas, so [1, 3, 5] becomes "1,3,5". The list must not be empty,
		// because get(size-1) below would then ask for index -1 and throw.
		for (int i = 0; i < LinkMode.size()-1; i++) {
			alarm += LinkMode.get(i)+",";
		}
		alarm+=LinkMode.get(LinkMode.size()-1);
		 int ret = playerclient.ARMSetAlarm(DevID, alarm);
		 return ret>0;
	}
	/**
	 * 这方法与SetAlarm相同
	 * */
	public static boolean SetAlarmParameters(String DevID,List<Integer> LinkMode){
		// Same formatting and call as SetAlarmEx, so the same non-empty precondition applies.
		String alarm = "";
		for (int i = 0; i < LinkMode.size()-1; i++) {
			alarm += LinkMode.get(i)+",";
		}
		alarm+=LinkMode.get(LinkMode.size()-1);
		 int ret = playerclient.ARMSetAlarm(DevID, alarm);
		return ret>0;
	}
	/* 增加布防的用户（推送）
	 * 
	 */
	public static boolean SetAlarmPush(String devID,String NotifyName){
		 int NotifyType=PlayerClient.NPC_D_MON_ALARM_NOTIFY_TYPE_PHONE_PUSH;//推送
		 // Registers NotifyName under the phone-push notify type for this device.
		 int ret = playerclient.ARMSetNotifyParam(devID, NotifyType, NotifyName);
		 return ret>0;
	}
	
	/* 增加布防的用户（短信）
	 * 
	 */
	public static boolean SetAlarmNote(String devID,String NotifyName){
		 int NotifyType=PlayerClient.NPC_D_MON_ALARM_NOTIFY_TYPE_SMS;//短信
		 // Registers NotifyName under the SMS notify type for this device.
		 int ret=playerclient.ARMSetNotifyParam(devID, NotifyType, NotifyName);
		 return ret>0;
	}

	public static boolean CancelAlarmPush(String deviceId,String usrname){
		 int NotifyType=PlayerClient.NPC_D_MON_ALARM_NOTIFY_TYPE_PHONE_PUSH;//撤销推送
		 // Removes the user from the phone-push notify type. CancelAlarmNote does the same for
		 // SMS.
		 int ret = playerclient.CancelNotifyParam(deviceId, NotifyType, usrname);
		 return ret>0;
	}
	public static boolean CancelAlarmNote(String deviceId,String usrname){
		 int NotifyType=PlayerClient.NPC_D_MON_ALARM_NOTIFY_TYPE_SMS;//撤销短信
		 int ret = playerclient.CancelNotifyParam(deviceId, NotifyType, usrname);
		 return ret>0;
	}
	public static boolean SetAlarm(String devID,List<Integer> LinkMode){
		
			// Same comma-joined format as SetAlarmEx, and it needs a non-empty list as well.
			String alarm = "";
			for (int i = 0; i < LinkMode.size()-1; i++) {
				alarm += LinkMode.get(i)+",";
			}
			alarm+=LinkMode.get(LinkMode.size()-1);
			 int ret = playerclient.ARMSetAlarm(devID, alarm);
			 return ret>0;
	}
	/**
	 * Tries one login if needed. On failure it returns an empty list, never null.
	 */
	public static List<DeviceInfo> GetDeviceList(){
		List<DeviceInfo> list;
		if (playerclient.IsLogin()) {
			list = getVendor();
		}
		else if (playerclient.LoginEx()>0) {
			list = getVendor();
		}
		else {
			list = new ArrayList<DeviceInfo>();
		}
		return list;
	}
	
	
	public static List<DeviceInfo> getVendor(){
		List<DeviceInfo> list = new ArrayList<DeviceInfo>();
		int sum = playerclient.GetQueryMnVendor();
		// Vendors are read by index from 0 to sum-1 and wrapped as DeviceInfo with their name and
		// id.
		for (int i = 0; i < sum; i++) {
			TVendor tVendor = playerclient.GetMnVendor(i);
			Log.i("TVendor", "厂商："+tVendor.sVendorName+",厂商Id："+tVendor.dwVendorId);
			DeviceInfo info = new DeviceInfo(tVendor.sVendorName,tVendor.dwVendorId);
			list.add(info);
		}
		return list;
				
	}
	
	
	
	/*
	 * 获取推送报警信息；
	 *  @return MessageInfo;
	 **/
	public static MessageInfo getAlarmMsg(){
		MessageInfo message = null;
		// Returns null when not logged in or when no alarm info is waiting.
		if (playerclient.IsLogin()) {
			TAlarmPushInfor tpi =  playerclient.GetPushAlarmInfo();
			if (tpi!=null) {
				message = new MessageInfo(tpi);
			}
		}
		return message;
	}
	
	/*获取推送报警消息;
	 */
	public static MessageInfo getAlarmMessage(){
		
		 MessageInfo message = null;
		if (playerclient.IsLogin()) {
			// The push type is read first, and alarm info is fetched only for device alarms. Any
			// other type returns null.
			int ret =  playerclient.GetPushMsg();
			Log.i("service", "msg :"+ret);
			if(ret   ==  PlayerClient.NPC_D_MPI_MON_PUSH_TYPE_DEV_ALARM){
				TAlarmPushInfor tpi =  playerclient.GetPushAlarmInfo();
				if (tpi!=null) {
					message = new MessageInfo(tpi);
				}
			}
		}
		return message;
	}
	
	public static List<MessageInfo> getAllAlarmList(String ids){
		List<MessageInfo> list = null;
		// A handle of 0 means the query failed or found nothing, and the else branch below then
		// returns an empty list.
		int ret =  playerclient.AlarmRecordQueryAll(ids);
		if (ret!=0) {
			list = new ArrayList<MessageInfo>();
			while (true) {
				TAlarmPushInfor tpi = playerclient.Client_AlarmRecordGetNext(ret);
				if (tpi==null) {
					break;
				}
				else {
					Log.i("list", tpi.tAlarmTime+","+tpi.sAlarmInfo);
					List<PlayNode> nodelist = NodeList;
					for (int i = 0; i < nodelist.size(); i++) {
						PlayNode playNode = nodelist.get(i);
						// Replaces the device name in the record with the name from NodeList for
						// the first node with the same device id. A record with no match keeps the
						// name the server sent and is still added below.
						if (tpi.sDevId.equals(playNode.getDeviceId())) {
							tpi.sDevName = playNode.getName();
							Log.d("list", tpi.tAlarmTime+","+tpi.sAlarmInfo);
							break;
						}
					}
				}
				list.add(new MessageInfo(tpi));
			}
			// The record handle is released only after the loop has read every record.
			playerclient.AlarmRecordRelease(ret);
		}
		else {
			// ret is always 0 in this branch, so the method returns an empty list and never null.
			if (ret==0) {
				 list = new ArrayList<MessageInfo>();
			}
		}
		return list;
	}
	
	/*
	 * 获取报警消息；
	 * */
	public static List<MessageInfo> getAlarmList(String ids,int type,Date_Time start,Date_Time end){
		List<MessageInfo> list = null;
		// Same flow as getAllAlarmList, but limited to the given type and time range.
		int ret =  playerclient.AlarmRecordQuery(ids, type, start, end);
		if (ret!=0) {
			list = new ArrayList<MessageInfo>();
			while (true) {
				TAlarmPushInfor tpi = playerclient.Client_AlarmRecordGetNext(ret);
				if (tpi==null) {
					break;
				}
				else {
					Log.i("list", tpi.tAlarmTime+","+tpi.sAlarmInfo);
					List<PlayNode> nodelist = NodeList;
					for (int i = 0; i < nodelist.size(); i++) {
						PlayNode playNode = nodelist.get(i);
						if (tpi.sDevId.equals(playNode.getDeviceId())) {
							tpi.sDevName = playNode.getName();
							Log.d("list", tpi.tAlarmTime+","+tpi.sAlarmInfo);
							break;
						}
					}
				}
				list.add(new MessageInfo(tpi));
			}
			playerclient.AlarmRecordRelease(ret);
		}
		else {
			if (ret==0) {
				 list = new ArrayList<MessageInfo>();
			}
		}
		return list;
	}
	
	public static boolean deleteAlarm(String id){
		int ret = playerclient.Client_AlarmRecordDelete(id);
		return ret>0;
	}
		/*
		 * 停止报警
		 * */
		public static boolean CancelAlarm(String id){
			int ret = playerclient.ARMCancelAlarm(id);
			return ret>0;
		}

		
		/*
		 * 获取播放时客户端，该变量维持着网络连接；
		 * */
		public static PlayerClient getClient(){
			// This is the same static field that GetDataFromServer may replace, so callers should
			// not keep an older reference.
			return playerclient;
		}
		
		
		public static List<PlayNode> SearchByChinese(String keyword) {
			List<PlayNode> list = new ArrayList<PlayNode>();
			for (int i = 0; i < NodeList.size(); i++) {
				PlayNode info = NodeList.get(i);
				// A case-insensitive substring match. An empty keyword matches every node.
				if (info.getName().toLowerCase().contains(keyword.toLowerCase())) {
						list.add(info);
				}
			}
			return list;
		}
		/**
		 * 数据更新线程；
		 * **/
		
		public  void getPushMsg(){
			// Each call starts another polling thread. The thread stops only when it is
			// interrupted, which surfaces from the sleep.
			new Thread(){
				public void run()
				{
				    try
				    { 
				        while(true)
				        {
				            // The latest type is stored before it is dispatched, so refreshData
				            // sees it even if the handler message is still waiting.
				            pushType = playerclient.GetPushMsg();
				            if(pushType  ==  PlayerClient.NPC_D_MPI_MON_PUSH_TYPE_DEV_ALARM){//设备报警
				            	handler.sendEmptyMessage(SERVICE_ALARM);
							}
							else if(pushType  ==  PlayerClient.NPC_D_MPI_MON_PUSH_TYPE_DEVN_UPDATE_NODE){
								handler.sendEmptyMessage(ALARMLIST_UPDATA_NODE);
							}
							else if(pushType  ==  PlayerClient.NPC_D_MPI_MON_PUSH_TYPE_DEVN_DEL_NODE){
								handler.sendEmptyMessage(DEVLIST_DEL_NODE);
							}
				            
				            // Polls every 2 seconds. A push of another type arriving between polls
				            // is read on the next loop.
				            Thread.sleep(2000);
				        }
				    }
				    catch (InterruptedException e) 
				    {  
				    	e.printStackTrace();
				    }
				}
			}.start();
		}
		
		public static boolean[] updateData(){//boolean是否需要更新数据表
			// Null only when there is no client. Otherwise the array is [node changed, added under
			// a DVR], and both start as false.
			boolean[] updataRet=null;
			if (playerclient!=null) {
				updataRet = new boolean[2];
				TFileListNode tFileNode = playerclient.GetModifyNode();
				// With no modified node the result is [false, false].
				if (null != tFileNode) {
					Log.i("tFileNode", "摄像头名:"+tFileNode.sNodeName+" 设备ID:"+tFileNode.sDevId+
							"  ID号:"+tFileNode.dwNodeId+"   父节点ID号:"+tFileNode.dwParentNodeId+"  授权:"+
							tFileNode.ucNodeKind+" 状态："+tFileNode.ucDevState+" 经度"+tFileNode.dwLongitude+" 纬度"+tFileNode.dwLatitude+
							"布防："+tFileNode.ucIfArming+"节点的数量："+NodeList.size());
					for (int i = 0; i < NodeList.size(); i++) {
						if (tFileNode.dwNodeId == NodeList.get(i).node.dwNodeId) {
							// A known id is replaced and the derived data is rebuilt. Element [1]
							// reflects only the entries scanned before this match.
							NodeList.set(i,new PlayNode(tFileNode));
							GetChildCountAndLanLon();//获取节点的子节点个数，如果是设备获取经度和纬度
							GetChildrenRoute();//获取各节点的路径
							GetLevel();//获取各节点的级别
							 updataRet[0] = true;
							return updataRet;
						}
						TFileListNode existing = NodeList.get(i).node;
						// The pushed node's parent is the entry being scanned. iNodeType 1 is the
						// DVR case that GetDevList also recurses into.
						if (tFileNode.dwParentNodeId == existing.dwNodeId) {
							if (existing.iNodeType==1) {
								updataRet[1] = true;
								Log.e("dev_updata","列表有刷新~~~~~~~~~~~~·~~~~~添加的是dvr镜头");
							}
						}
						
					}
					
					// An unknown id is appended. For example, a new camera whose parent has
					// iNodeType 1 returns [true, true].
					PlayNode node = new PlayNode();
					node.setNode(tFileNode);
					NodeList.add(node);
					GetChildCountAndLanLon();//获取节点的子节点个数，如果是设备获取经度和纬度
					GetChildrenRoute();//获取各节点的路径
					GetLevel();//获取各节点的级别
					Log.i("node", "有节点添加，数量为："+NodeList.size());
					 updataRet[0] = true;
					return updataRet;
				}
			}
			return updataRet;
		}
		/*
		 * 删除节点；
		 * */
		public static boolean delData(){
			TFileListNode  tFileNode = playerclient.GetModifyNode();
			if (null != tFileNode) {
				Log.i("tFileNode", "摄像头名:"+tFileNode.sNodeName+" 设备ID:"+tFileNode.sDevId+
						"  ID号:"+tFileNode.dwNodeId+"   父节点ID号:"+tFileNode.dwParentNodeId+"  授权:"+
						tFileNode.ucNodeKind+" 状态："+tFileNode.ucDevState+" 经度"+tFileNode.dwLongitude+" 纬度"+tFileNode.dwLatitude+
						"布防："+tFileNode.ucIfArming);
				
				for (int i = 0; i < NodeList.size(); i++) {
					
					if (tFileNode.dwNodeId == NodeList.get(i).node.dwNodeId) {
						// Only the matching entry is removed. Its children stay in NodeList, and
						// because GetParent now returns null for them, they become roots with
						// level 0 after the rebuild.
						NodeList.remove(i);
						GetChildCountAndLanLon();//获取节点的子节点个数，如果是设备获取经度和纬度
						GetChildrenRoute();//获取各节点的路径
						GetLevel();//获取各节点的级别
						 return true;
						}
					}
			}
			// Returned when no node was modified or its id is not in NodeList.
			return false;
			
		}
		
		/**
		 * Acts on the push type last stored in pushType by getPushMsg: an update replaces or appends
		 * the node, and a delete removes it.
		 */
		public static boolean refreshData(){//boolean是否需要更新数据表
			if (playerclient!=null) {
				// If the polling thread has already stored a newer type, that newer type decides
				// which branch runs.
				if (pushType  ==  PlayerClient.NPC_D_MPI_MON_PUSH_TYPE_DEVN_UPDATE_NODE) {
					TFileListNode  tFileNode = playerclient.GetModifyNode();
					if (null != tFileNode) {
						Log.i("tFileNode", "摄像头名:"+tFileNode.sNodeName+" 设备ID:"+tFileNode.sDevId+
								"  ID号:"+tFileNode.dwNodeId+"   父节点ID号:"+tFileNode.dwParentNodeId+"  授权:"+
								tFileNode.ucNodeKind+" 状态："+tFileNode.ucDevState+" 经度"+tFileNode.dwLongitude+" 纬度"+tFileNode.dwLatitude+
								"布防："+tFileNode.ucIfArming+"节点的数量："+NodeList.size());
						for (int i = 0; i < NodeList.size(); i++) {
							if (tFileNode.dwNodeId == NodeList.get(i).node.dwNodeId) {
								NodeList.set(i,new PlayNode(tFileNode));
								GetChildCountAndLanLon();//获取节点的子节点个数，如果是设备获取经度和纬度
								GetChildrenRoute();//获取各节点的路径
								GetLevel();//获取各节点的级别
								return true;
							}
						}
						// Same append as updateData, but no DVR flag is reported.
						PlayNode node = new PlayNode();
						node.setNode(tFileNode);
						NodeList.add(node);
						GetChildCountAndLanLon();//获取节点的子节点个数，如果是设备获取经度和纬度
						GetChildrenRoute();//获取各节点的路径
						GetLevel();//获取各节点的级别
						Log.i("node", "有节点添加，数量为："+NodeList.size());
						 return true;
					}
					
				}
				else if((pushType  ==  PlayerClient.NPC_D_MPI_MON_PUSH_TYPE_DEVN_DEL_NODE)){
					TFileListNode  tFileNode = playerclient.GetModifyNode();
					if (null != tFileNode) {
						Log.i("tFileNode", "摄像头名:"+tFileNode.sNodeName+" 设备ID:"+tFileNode.sDevId+
								"  ID号:"+tFileNode.dwNodeId+"   父节点ID号:"+tFileNode.dwParentNodeId+"  授权:"+
								tFileNode.ucNodeKind+" 状态："+tFileNode.ucDevState+" 经度"+tFileNode.dwLongitude+" 纬度"+tFileNode.dwLatitude+
								"布防："+tFileNode.ucIfArming);
						
						for (int i = 0; i < NodeList.size(); i++) {
							
							if (tFileNode.dwNodeId == NodeList.get(i).node.dwNodeId) {
								// Same removal as delData. Children of the removed node become
								// roots.
								NodeList.remove(i);
								GetChildCountAndLanLon();//获取节点的子节点个数，如果是设备获取经度和纬度
								GetChildrenRoute();//获取各节点的路径
								GetLevel();//获取各节点的级别
								 return true;
								}
							}
					}
					
				}
				
			}
			// Also returned when pushType is neither an update nor a delete.
			return false;
		}
}
