// Stand-in for the player/client SDK's PlayerClient (no registry serves that SDK): one client of the in-process
// server that StandInServer keeps (accounts, device tree, rights, arming, alarm records, pushes, LAN devices).
package com.Player.Core;

import static com.Player.Core.StandInServer.*;

import com.Player.Source.Date_Time;
import com.Player.Source.TAlarmPushInfor;
import com.Player.Source.TAlarmSetInfor;
import com.Player.Source.TDevNodeInfor;
import com.Player.Source.TFileListNode;
import com.Player.Source.TLoginParam;
import com.Player.Source.TNewVerInfo;
import com.Player.Source.TSearchDev;
import com.Player.Source.TVendor;
import com.Player.Source.TVideoFile;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

/**
 * One client. Its settings (InitParam, SetSaveMode, SetSaveDirName, SetClientPush) stay with the object; a session
 * (IsLogin, push queue, list handles) runs from a successful LoginEx to RealseClient, Logout, Realse or
 * StandInServer.dropSessions, and LoginEx works again afterwards. The server answers only at the addresses it
 * serves (StandInServer.addAddress); local mode (SetSaveMode(1)) needs none. Failures return what the callers test
 * as failure and leave the reason in GetLastErrorEx (codes of the app's LoginStateCode: 2 connect failed, 4 no room,
 * 12 parameter/unknown node, 101 unknown user, 102 wrong password, 103 wrong device password, 107 device not
 * found, 117 name taken, 124 not logged in, 125 bad name length).
 */
public class PlayerClient {
	/** Push types returned by GetPushMsg (-1 = nothing pending). */
	public static final int NPC_D_MPI_MON_PUSH_TYPE_DEV_ALARM = 1, NPC_D_MPI_MON_PUSH_TYPE_DEVN_UPDATE_NODE = 2,
			NPC_D_MPI_MON_PUSH_TYPE_DEVN_DEL_NODE = 3, NPC_D_MPI_MON_PUSH_TYPE_REQU_REFRESH_DEVLIST = 4,
			NPC_D_MPI_MON_PUSH_TYPE_PWD_MODIFYED = 5;
	/** Rights (entries of ucDevPopTable); AcMusic passes 64, record playback, as a literal. */
	public static final int NPC_D_MPI_MON_USER_POP_REALPLAY = 1, NPC_D_MPI_MON_USER_POP_PTZ = 2,
			NPC_D_MPI_MON_USER_POP_VOC_TALK = 3, NPC_D_MPI_MON_USER_POP_MANUAL_RECORD = 4,
			NPC_D_MPI_MON_USER_POP_ARMING = 5, NPC_D_MPI_MON_USER_POP_ADD_CAMERA = 6,
			NPC_D_MPI_MON_USER_POP_DEL_CAMERA = 7, NPC_D_MPI_MON_USER_POP_CH_CAMERA_NAME = 8,
			NPC_D_MPI_MON_USER_POP_CH_CAMERA_CONN_PARAM = 9, NPC_D_MPI_MON_USER_POP_REPLAY = 64;
	/** Alarm types, also the codes of an arming type table ("1".."5"); 2 is motion detection. */
	public static final int NPC_D_MON_ALARM_TYPE_DEV_FAULT = 1, NPC_D_MON_ALARM_TYPE_VIDEO_BLIND = 3,
			NPC_D_MON_ALARM_TYPE_VIDEO_LOSS = 4, NPC_D_MON_ALARM_TYPE_PROBE = 5;
	public static final int NPC_D_MON_ALARM_NOTIFY_TYPE_PHONE_PUSH = 1, NPC_D_MON_ALARM_NOTIFY_TYPE_SMS = 2;
	public static final int NPC_D_MON_VENDOR_ID_HZXM = 1, NPC_D_MON_VENDOR_ID_ALRS = 2, NPC_D_MON_VENDOR_ID_GZJK = 3,
			NPC_D_MON_VENDOR_ID_SZQH = 4, NPC_D_MON_VENDOR_ID_OWSP = 5;
	public static final int NPC_D_MPI_MON_DEV_NODE_CONNECT_DER = 1, NPC_D_MPI_MON_DEV_NODE_CONNECT_CLOUD = 2;

	private static final Class<StandInServer> S = StandInServer.class;
	private static int lastHandle;

	private String host = "", user = "", pwd = "", dir;
	private int port, mode, err;
	boolean push;
	volatile boolean login;
	Account acct;
	final ArrayDeque<Object[]> queue = new ArrayDeque<Object[]>();
	private Node modNode;
	private TAlarmPushInfor alarm;
	private final HashMap<Integer, int[]> pos = new HashMap<Integer, int[]>();
	private final HashMap<Integer, List<?>> lists = new HashMap<Integer, List<?>>();
	private final ArrayList<Dev> found = new ArrayList<Dev>();

	// ---- session and account ----

	public void InitParam(String host, int port, String user, String password, String imsi, TLoginParam param) {
		synchronized (S) {
			this.host = host;
			this.port = port;
			this.user = user;
			this.pwd = password;
		}
	}

	/** 1 = local mode (the tree is kept on the phone), 0 = server. */
	public void SetSaveMode(int mode) {
		this.mode = mode;
	}

	public void SetVendorClientFlag(String vendorFlag, String customName) {
	}

	/** The folder of the local-mode tree file. */
	public void SetSaveDirName(String dir) {
		this.dir = dir;
	}

	/** Lets this client receive pushes while logged in. */
	public void SetClientPush(boolean on) {
		push = on;
	}

	public int CLTStartClient(String host, int port) {
		synchronized (S) {
			return serves(host, port) ? ok(1) : fail(2);
		}
	}

	/** > 0 logged in; else GetLastErrorEx is 2, 101 or 102. */
	public int LoginEx() {
		synchronized (S) {
			drop();
			if (mode == 1)
				acct = local(dir);
			else if (!serves(host, port))
				return fail(2);
			else if ((acct = accounts.get(user)) == null)
				return fail(101);
			else if (!acct.pwd.equals(pwd)) {
				acct = null;
				return fail(102);
			}
			sessions.add(this);
			login = true;
			return ok(1);
		}
	}

	public boolean IsLogin() {
		return login;
	}

	void drop() {
		login = false;
		acct = null;
		sessions.remove(this);
		queue.clear();
		pos.clear();
		lists.clear();
	}

	public void RealseClient() {
		synchronized (S) {
			drop();
		}
	}

	public void Logout() {
		RealseClient();
	}

	public void Realse() {
		RealseClient();
	}

	public int GetLastErrorEx() {
		return err;
	}

	public String GetLastError() {
		switch (err) {
		case 0:
			return "ok";
		case 2:
			return "connect failed";
		case 101:
			return "unknown user";
		case 102:
			return "wrong password";
		case 117:
			return "user name taken";
		case 124:
			return "not logged in";
		default:
			return "error " + err;
		}
	}

	private int ok(int ret) {
		err = 0;
		return ret;
	}

	private int fail(int e) {
		err = e;
		return -1;
	}

	/** The session's account (server or local), or null with 124. */
	private Account acct() {
		if (!login)
			fail(124);
		return login ? acct : null;
	}

	/** The session's server account, or null (not logged in, or local mode: no server). */
	private Account srv() {
		Account a = acct();
		if (a != null && a == local)
			fail(2);
		return a == local ? null : a;
	}

	/** On the InitParam address, without login; > 0 created, else 2, 117 or 125. */
	public int RegisterAccountByNoActive(String imsi, int clientType, String user, String password, String email,
			String alias, String phone) {
		synchronized (S) {
			if (!serves(host, port))
				return fail(2);
			if (user == null || user.length() == 0)
				return fail(125);
			if (accounts.containsKey(user))
				return fail(117);
			addAccount(user, password, email);
			return ok(1);
		}
	}

	/** The e-mail registered for user; "" (101 unknown, 9 none) or null (2 no server) on failure. */
	public String QueryRegEmail(String user) {
		synchronized (S) {
			Account a = accounts.get(user);
			if (!serves(host, port) && fail(2) < 0)
				return null;
			if (a == null || a.email.length() == 0) {
				fail(a == null ? 101 : 9);
				return "";
			}
			ok(0);
			return a.email;
		}
	}

	/** 0 = the mail was sent (see StandInServer.sentMails). */
	public int SendResetPasswordEmailEx(String host, int port, String user, String imsi, String language) {
		synchronized (S) {
			Account a = accounts.get(user);
			if (!serves(host, port))
				return fail(2);
			if (a == null || a.email.length() == 0)
				return fail(a == null ? 101 : 9);
			mails.add(a.email + "|" + user + "|" + language);
			return ok(0);
		}
	}

	public void destroySendResetPWDHandle() {
	}

	/** > 0 changed; the account's other clients get PWD_MODIFYED. */
	public int ModifyUserPwd(String user, String oldPwd, String newPwd) {
		synchronized (S) {
			Account a = srv();
			if (a == null)
				return -1;
			if (!a.user.equals(user) || !a.pwd.equals(oldPwd))
				return fail(a.user.equals(user) ? 102 : 101);
			a.pwd = newPwd;
			push(a, this, NPC_D_MPI_MON_PUSH_TYPE_PWD_MODIFYED, null);
			return ok(1);
		}
	}

	/** The release published by StandInServer.publishRelease, or null. */
	public TNewVerInfo QueryNewVerInfoEx(String host, int port, int clientType, String curVersion, String customName) {
		synchronized (S) {
			if (!serves(host, port) || release == null) {
				fail(release == null ? 8 : 2);
				return null;
			}
			TNewVerInfo v = new TNewVerInfo();
			v.iUpRequire = release.sNewVerNo.equals(curVersion) ? 0 : 1;
			v.sNewVerNo = release.sNewVerNo;
			v.sUpPromptMsg = release.sUpPromptMsg;
			v.sUpDownLinkAddr = release.sUpDownLinkAddr;
			v.sFileName = release.sFileName;
			v.iFileSize = release.iFileSize;
			ok(0);
			return v;
		}
	}

	// ---- rights ----

	/**
	 * 1 when the right pop is granted on node (its server-side table), else 0. A null node, or one the server does
	 * not hold (such as the app's "all devices" row), asks for the account's global rights. Works on a client that
	 * was only InitParam-ed, for that account.
	 */
	public int CheckPoporNot(TFileListNode node, int pop) {
		synchronized (S) {
			Account a = login ? acct : accounts.get(user);
			if (a == null || !login && !a.pwd.equals(pwd))
				return 0;
			Node n = node == null ? null : find(a, node.dwNodeId);
			for (byte b : n != null ? n.pops : a.global)
				if (b == pop)
					return 1;
			return 0;
		}
	}

	/** The number of global rights when pop is one of them, else 0. */
	public int QueryUserGlobalPopIfExist(int pop) {
		synchronized (S) {
			Account a = acct();
			return a != null && CheckPoporNot(null, pop) > 0 ? a.global.length : 0;
		}
	}

	// ---- device tree ----

	private int open(List<?> l) {
		lists.put(++lastHandle, l);
		pos.put(lastHandle, new int[1]);
		return lastHandle;
	}

	private Object next(int h) {
		List<?> l = lists.get(h);
		int[] p = pos.get(h);
		return l == null || p[0] >= l.size() ? null : l.get(p[0]++);
	}

	/** A handle over the children of parentNodeId (0 = top level), 0 when not logged in. */
	public int DevListQuery(int parentNodeId) {
		synchronized (S) {
			Account a = acct();
			if (a == null)
				return 0;
			ArrayList<Node> l = new ArrayList<Node>();
			for (Node n : a.nodes)
				if (n.parent == parentNodeId)
					l.add(n);
			return open(l);
		}
	}

	public void DevListMoveFirst(int handle) {
		synchronized (S) {
			if (pos.containsKey(handle))
				pos.get(handle)[0] = 0;
		}
	}

	/** The next child as a new object, null at the end. */
	public TFileListNode DevListGetNextNode(int handle) {
		synchronized (S) {
			Node n = (Node) next(handle);
			return n == null ? null : tfl(n);
		}
	}

	public void DevListRelease(int handle) {
		synchronized (S) {
			lists.remove(handle);
			pos.remove(handle);
		}
	}

	/** The node of the last DEVN_UPDATE_NODE / DEVN_DEL_NODE push taken by GetPushMsg, as a new object. */
	public TFileListNode GetModifyNode() {
		synchronized (S) {
			return modNode == null ? null : tfl(modNode);
		}
	}

	private Node node(TFileListNode t) {
		Account a = acct();
		Node n = a == null || t == null ? null : find(a, t.dwNodeId);
		if (a != null && n == null)
			fail(12);
		return n;
	}

	private Node add(TFileListNode parent, int type, String name, int mode, int vendor, String addr, int port,
			String cloud, String user, String pwd, int ch, int stream) {
		synchronized (S) {
			Account a = acct();
			if (a == null || parent != null && node(parent) == null)
				return null;
			ok(0);
			return StandInServer.add(a, parent == null ? 0 : parent.dwNodeId, type, name, mode, vendor, addr, port,
					cloud, user, pwd, ch, stream, this);
		}
	}

	private static int r(Node n) {
		return n == null ? -1 : 1;
	}

	/** Node results: > 0 done; the account's other clients get DEVN_UPDATE_NODE / DEVN_DEL_NODE. */
	public int AddFileFoldNode(TFileListNode parent, String name) {
		return r(add(parent, 0, name, 0, 0, "", 0, "", "", "", 0, 0));
	}

	public int UMEye_AddP2pCloudCamera(TFileListNode parent, String name, String devId, String user, String pwd,
			int channelIndex, int stream) {
		return r(add(parent, 2, name, NPC_D_MPI_MON_DEV_NODE_CONNECT_CLOUD, 0, "", 0, devId, user, pwd, channelIndex,
				stream));
	}

	/** A DVR with channelCount channel children. */
	public int UMEye_AddP2pCloudDev(TFileListNode parent, String name, String devId, String user, String pwd,
			int channelCount, int stream) {
		return r(add(parent, 1, name, NPC_D_MPI_MON_DEV_NODE_CONNECT_CLOUD, 0, "", 0, devId, user, pwd, channelCount,
				stream));
	}

	public int UMEye_AddDirectCamera(TFileListNode parent, String name, int vendorId, String address, int port,
			String user, String pwd, int channelIndex, int stream) {
		return r(add(parent, 2, name, NPC_D_MPI_MON_DEV_NODE_CONNECT_DER, vendorId, address, port, "", user, pwd,
				channelIndex, stream));
	}

	public int UMEye_AddDirectDev(TFileListNode parent, String name, int vendorId, String address, int port,
			String user, String pwd, int channelCount, int stream) {
		return r(add(parent, 1, name, NPC_D_MPI_MON_DEV_NODE_CONNECT_DER, vendorId, address, port, "", user, pwd,
				channelCount, stream));
	}

	/** Adds a cloud node of type (2 camera, 1 DVR with channels children); its sDevId, or null. */
	public String AddDevNode(TFileListNode parent, int type, String name, String devId, String pwd, int channels) {
		Node n = add(parent, type, name, NPC_D_MPI_MON_DEV_NODE_CONNECT_CLOUD, 0, "", 0, devId, "admin", pwd,
				type == 1 ? channels : 0, 0);
		return n == null ? null : n.devId;
	}

	/** As AddDevNode with connection mode, vendor, login and stream; its sDevId, or null. */
	public String AddDevNodeEx(TFileListNode parent, int type, String name, int connMode, int vendorId, String devId,
			String user, String pwd, int channels, int stream) {
		Node n = add(parent, type, name, connMode, vendorId, "", 0, devId, user, pwd, type == 1 ? channels : 0, stream);
		return n == null ? null : n.devId;
	}

	/** 0 = deleted with everything under it (>= 0 success). */
	public int DelDevNode(TFileListNode node) {
		synchronized (S) {
			Node n = node(node);
			if (n == null)
				return -1;
			delete(acct, n, this);
			return ok(0);
		}
	}

	public int ModifyNodeName(TFileListNode node, String name) {
		synchronized (S) {
			Node n = node(node);
			if (n == null)
				return -1;
			n.name = name;
			changed(acct, this, UPDATE, n);
			return ok(1);
		}
	}

	/** What UMEye_Add* / UMEye_Modify* stored for a DVR or camera node; iChNo = channel count of a DVR. */
	public TDevNodeInfor QueryDevNodeInfo(TFileListNode node) {
		synchronized (S) {
			Node n = node(node);
			if (n == null || n.type == 0 && fail(12) < 0)
				return null;
			TDevNodeInfor i = new TDevNodeInfor();
			i.sNodeName = n.name;
			i.dwVendorId = n.vendor;
			i.pAddress = n.addr;
			i.devport = n.port;
			i.pDevUser = n.user;
			i.pDevPwd = n.pwd;
			i.pDevId = n.cloud;
			i.iConnMode = n.mode;
			i.streamtype = n.stream;
			i.devicetype = n.type;
			i.iChNo = n.ch;
			if (n.type == 1) {
				i.iChNo = 0;
				for (Node c : acct.nodes)
					i.iChNo += c.parent == n.id ? 1 : 0;
			}
			ok(0);
			return i;
		}
	}

	/** A DVR passes its connection to its channels; ch < 0 keeps the channel index, null keeps address / id. */
	private int modify(TFileListNode node, String name, int mode, int vendor, String addr, int port, String cloud,
			String user, String pwd, int ch, int streamChanged, int stream) {
		synchronized (S) {
			Node n = node(node);
			if (n == null || n.type == 0)
				return n == null ? -1 : fail(12);
			n.name = name;
			n.ch = ch < 0 ? n.ch : ch;
			for (Node c : new ArrayList<Node>(acct.nodes))
				if (c == n || n.type == 1 && c.parent == n.id) {
					c.mode = mode;
					c.vendor = addr == null ? c.vendor : vendor;
					c.addr = addr == null ? c.addr : addr;
					c.port = addr == null ? c.port : port;
					c.cloud = cloud == null ? c.cloud : cloud;
					c.user = user;
					c.pwd = pwd;
					c.stream = streamChanged != 0 ? stream : c.stream;
					changed(acct, this, UPDATE, c);
				}
			return ok(1);
		}
	}

	public int UMEye_ModifyDirectCamera(TFileListNode node, String name, int vendorId, String address, int port,
			String user, String pwd, int channelIndex, int streamChanged, int stream) {
		return modify(node, name, NPC_D_MPI_MON_DEV_NODE_CONNECT_DER, vendorId, address, port, null, user, pwd,
				channelIndex, streamChanged, stream);
	}

	public int UMEye_ModifyP2pCloudCamera(TFileListNode node, String name, String devId, String user, String pwd,
			int channelIndex, int streamChanged, int stream) {
		return modify(node, name, NPC_D_MPI_MON_DEV_NODE_CONNECT_CLOUD, 0, null, 0, devId, user, pwd, channelIndex,
				streamChanged, stream);
	}

	public int UMEye_ModifyDirectDev(TFileListNode node, String name, int vendorId, String address, int port,
			String user, String pwd, int streamChanged, int stream) {
		return modify(node, name, NPC_D_MPI_MON_DEV_NODE_CONNECT_DER, vendorId, address, port, null, user, pwd, -1,
				streamChanged, stream);
	}

	public int UMEye_ModifyP2pCloudDev(TFileListNode node, String name, String devId, String user, String pwd,
			int streamChanged, int stream) {
		return modify(node, name, NPC_D_MPI_MON_DEV_NODE_CONNECT_CLOUD, 0, null, 0, devId, user, pwd, -1,
				streamChanged, stream);
	}

	private Node byId(String devId, Account a) {
		Node n = byDev(a, devId);
		if (a != null && n == null)
			fail(12);
		return n;
	}

	/** Longitude first, degrees x 10^6; shown in ucIfLongLat / dwLongitude / dwLatitude. */
	public int CoordinateSetDevCoor(String devId, int longitude, int latitude) {
		synchronized (S) {
			Node n = byId(devId, acct());
			if (n == null)
				return -1;
			n.coor = true;
			n.lon = longitude;
			n.lat = latitude;
			changed(acct, this, UPDATE, n);
			return ok(1);
		}
	}

	public int CoordinateDelDevCoor(String devId) {
		synchronized (S) {
			Node n = byId(devId, acct());
			if (n == null)
				return -1;
			n.coor = false;
			n.lon = n.lat = 0;
			changed(acct, this, UPDATE, n);
			return ok(1);
		}
	}

	// ---- vendors ----

	private static final int[] VENDORS = { NPC_D_MON_VENDOR_ID_HZXM, NPC_D_MON_VENDOR_ID_ALRS,
			NPC_D_MON_VENDOR_ID_GZJK, NPC_D_MON_VENDOR_ID_SZQH, NPC_D_MON_VENDOR_ID_OWSP };

	/** The number of vendors (0 when not logged in). */
	public int GetQueryMnVendor() {
		synchronized (S) {
			return acct() == null ? 0 : VENDORS.length;
		}
	}

	public TVendor GetMnVendor(int index) {
		if (index < 0 || index >= VENDORS.length)
			return null;
		TVendor v = new TVendor();
		v.dwVendorId = VENDORS[index];
		v.sVendorName = "Vendor " + (index + 1);
		return v;
	}

	// ---- LAN search and LAN device settings ----

	/** The number of online devices with a LAN address (no login needed). */
	public int StartSearchDev(int seconds) {
		synchronized (S) {
			found.clear();
			for (Dev d : devices.values())
				if (d.ip != null && d.online)
					found.add(d);
			return found.size();
		}
	}

	public TSearchDev SearchDevByIndex(int i) {
		synchronized (S) {
			if (i < 0 || i >= found.size())
				return null;
			Dev d = found.get(i);
			TSearchDev s = new TSearchDev();
			s.dwVendorId = d.vendor;
			s.sDevName = d.name;
			s.sDevId = d.id;
			s.sDevUserName = d.user;
			s.bIfSetPwd = d.pwd.length() > 0 ? 1 : 0;
			s.bIfEnableDhcp = d.dhcp;
			s.sAdapterName_1 = "eth0";
			s.sAdapterMac_1 = d.mac;
			s.sIpaddr_1 = s.currentIp = d.ip;
			s.sNetmask_1 = d.mask;
			s.sGateway_1 = d.gw;
			s.usChNum = d.channels;
			s.connectState = 1;
			s.sCloudServerAddr = "";
			return s;
		}
	}

	public void StopSearchDev() {
		synchronized (S) {
			found.clear();
		}
	}

	private Dev lan(String devId, String mac) {
		for (Dev d : devices.values())
			if (d.ip != null && d.online && (d.id.equals(devId) || d.mac.equals(mac)))
				return d;
		fail(107);
		return null;
	}

	public int ModifyDevName(int vendorId, String devId, String mac, String name) {
		synchronized (S) {
			Dev d = lan(devId, mac);
			if (d == null)
				return -1;
			d.name = name;
			return ok(1);
		}
	}

	public int ModifyDevIpaddr(int vendorId, String devId, String mac, String oldIp, String ip, String mask,
			String gateway) {
		synchronized (S) {
			Dev d = lan(devId, mac);
			if (d == null)
				return -1;
			d.ip = ip;
			d.mask = mask;
			d.gw = gateway;
			d.dhcp = 0;
			return ok(1);
		}
	}

	/** 0 = done, < 0 failure. */
	public int EnableDevDhcp(int vendorId, String devId, String mac, String adapterName, int enable) {
		synchronized (S) {
			Dev d = lan(devId, mac);
			if (d == null)
				return -1;
			d.dhcp = enable;
			return ok(0);
		}
	}

	public int ModifyDevPwd(int vendorId, String devId, String mac, String oldPwd, String newPwd) {
		synchronized (S) {
			Dev d = lan(devId, mac);
			if (d == null || !d.pwd.equals(oldPwd))
				return d == null ? -1 : fail(103);
			d.pwd = newPwd;
			return ok(1);
		}
	}

	// ---- arming and notify targets (server only) ----

	private Node armNode(String devId) {
		Node n = byId(devId, srv());
		if (n != null && n.type == 0 && fail(12) < 0)
			return null;
		return n;
	}

	/** Arming state, linkage actions and notify slots 1..iNotifyNum of node devId, null on failure. */
	public TAlarmSetInfor QueryArmInfo(String devId) {
		synchronized (S) {
			Node n = armNode(devId);
			if (n == null)
				return null;
			TAlarmSetInfor t = new TAlarmSetInfor();
			t.bIfSetAlarm = n.arm == null ? 0 : 1;
			t.sAlarmTypeTable = n.arm == null ? "" : n.arm;
			t.iActionNum = n.actions.length;
			t.iActionType = n.actions.clone();
			t.iNotifyNum = n.notify.size();
			try {
				for (int k = 0; k < n.notify.size(); k++) {
					TAlarmSetInfor.class.getField("iNotifyType_" + (k + 1)).setInt(t, (Integer) n.notify.get(k)[0]);
					TAlarmSetInfor.class.getField("sNotifyParam_" + (k + 1)).set(t, n.notify.get(k)[1]);
				}
			} catch (ReflectiveOperationException e) {
				throw new IllegalStateException(e);
			}
			ok(0);
			return t;
		}
	}

	/**
	 * Arms with a comma list of alarm types, e.g. "1,3"; the node's ucIfArming follows. Arming changes reach every
	 * client of the account as DEVN_UPDATE_NODE, this one included.
	 */
	public int ARMSetAlarm(String devId, String typeList) {
		synchronized (S) {
			Node n = armNode(devId);
			if (n == null)
				return -1;
			n.arm = typeList;
			changed(acct, null, UPDATE, n);
			return ok(1);
		}
	}

	public int ARMCancelAlarm(String devId) {
		synchronized (S) {
			Node n = armNode(devId);
			if (n == null)
				return -1;
			n.arm = null;
			changed(acct, null, UPDATE, n);
			return ok(1);
		}
	}

	private static int slot(Node n, int type, String param) {
		for (int k = 0; k < n.notify.size(); k++)
			if (n.notify.get(k)[0].equals(type) && n.notify.get(k)[1].equals(param))
				return k;
		return -1;
	}

	/** Adds a notify target (1 phone push: IMSI, 2 SMS: number) in the next free of 6 slots; present = done. */
	public int ARMSetNotifyParam(String devId, int type, String param) {
		synchronized (S) {
			Node n = armNode(devId);
			if (n == null || slot(n, type, param) < 0 && n.notify.size() >= 6)
				return n == null ? -1 : fail(4);
			if (slot(n, type, param) < 0)
				n.notify.add(new Object[] { type, param });
			return ok(1);
		}
	}

	public int CancelNotifyParam(String devId, int type, String param) {
		synchronized (S) {
			Node n = armNode(devId);
			if (n == null || slot(n, type, param) < 0)
				return n == null ? -1 : fail(12);
			n.notify.remove(slot(n, type, param));
			return ok(1);
		}
	}

	// ---- alarm records (server only) ----

	private static boolean mine(Account a, String ids, String dev) {
		return byDev(a, dev) != null
				&& (ids == null || ids.length() == 0 || Arrays.asList(ids.split(",")).contains(dev));
	}

	private static long millis(Date_Time t, int extra) {
		if (t == null)
			return -1;
		Calendar c = Calendar.getInstance();
		c.clear();
		c.set(t.year, t.month - 1, t.day, t.hour, t.minute, t.second);
		return c.getTimeInMillis() + extra;
	}

	/** A handle over the records of the comma-separated node ids devIds (all of the account's when empty). */
	public int AlarmRecordQueryAll(String devIds) {
		return AlarmRecordQuery(devIds, 0, null, null);
	}

	/** As AlarmRecordQueryAll, of type (0 = every type) within start..end (null = open); 0 = failure. */
	public int AlarmRecordQuery(String devIds, int type, Date_Time start, Date_Time end) {
		synchronized (S) {
			Account a = srv();
			if (a == null)
				return 0;
			long from = millis(start, 0), to = millis(end, 999);
			ArrayList<Rec> l = new ArrayList<Rec>();
			for (Rec r : records)
				if (mine(a, devIds, r.dev) && (type == 0 || r.type == type) && (from < 0 || r.time >= from)
						&& (to < 0 || r.time <= to))
					l.add(r);
			ok(0);
			return open(l);
		}
	}

	/** The next record, newest first, as a new object with its record id in sAlarmId; null at the end. */
	public TAlarmPushInfor Client_AlarmRecordGetNext(int handle) {
		synchronized (S) {
			Rec r = (Rec) next(handle);
			Node n = r == null ? null : byDev(acct, r.dev);
			return r == null ? null : info(r, n == null ? "" : n.name);
		}
	}

	public void AlarmRecordRelease(int handle) {
		DevListRelease(handle);
	}

	public int Client_AlarmRecordDelete(String alarmId) {
		synchronized (S) {
			Account a = srv();
			for (Rec r : records)
				if (a != null && r.id.equals(alarmId) && mine(a, null, r.dev)) {
					records.remove(r);
					return ok(1);
				}
			return a == null ? -1 : fail(12);
		}
	}

	/** Deletes the records of the node ids devIds (all of the account's when empty); the count (>= 0). */
	public int Client_AlarmRecordDeleteAll(int mode, String devIds) {
		synchronized (S) {
			Account a = srv();
			if (a == null)
				return -1;
			int k = 0;
			for (int i = records.size() - 1; i >= 0; i--)
				if (mine(a, devIds, records.get(i).dev)) {
					records.remove(i);
					k++;
				}
			return ok(k);
		}
	}

	// ---- recordings on the devices ----

	/**
	 * A handle over the recordings of node devId (a camera or DVR channel) of type (0 = every type) that overlap
	 * start..end (null = open), oldest first; 0 on failure (124 not logged in, 12 unknown node, 2 device offline).
	 */
	public int RecordFileQuery(String devId, int type, Date_Time start, Date_Time end) {
		synchronized (S) {
			Node n = byId(devId, acct());
			Dev d = dev(n);
			if (n != null && (d == null || !d.online))
				fail(2);
			if (d == null || !d.online)
				return 0;
			long from = millis(start, 0), to = millis(end, 999);
			ArrayList<Video> l = new ArrayList<Video>();
			for (Video v : d.files)
				if (v.ch == n.ch && (type == 0 || v.type == type) && (from < 0 || v.end >= from)
						&& (to < 0 || v.start <= to))
					l.add(v);
			l.sort((a, b) -> Long.compare(a.start, b.start));
			ok(0);
			return open(l);
		}
	}

	/** The next recording as a new object (64 KiB a second), null at the end. */
	public TVideoFile RecordFileGetNext(int handle) {
		synchronized (S) {
			Video v = (Video) next(handle);
			if (v == null)
				return null;
			TVideoFile f = new TVideoFile();
			f.sFileName = v.name;
			f.iChannel = v.ch;
			f.iRecType = v.type;
			f.iFileSize = (int) ((v.end - v.start) / 1000 * 65536);
			f.tStartTime = dt(v.start);
			f.tEndTime = dt(v.end);
			return f;
		}
	}

	public void RecordFileRelease(int handle) {
		DevListRelease(handle);
	}

	// ---- pushes ----

	/** Takes the next push: its type, -1 when none is pending. */
	public int GetPushMsg() {
		synchronized (S) {
			Object[] m = login ? queue.poll() : null;
			if (m == null)
				return -1;
			if (m[1] instanceof Node)
				modNode = (Node) m[1];
			else if (m[1] != null)
				alarm = (TAlarmPushInfor) m[1];
			return (Integer) m[0];
		}
	}

	/** The alarm of the last DEV_ALARM push taken by GetPushMsg, or null. */
	public TAlarmPushInfor GetPushAlarmInfo() {
		synchronized (S) {
			return alarm;
		}
	}
}
