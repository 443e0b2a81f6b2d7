// Stand-in for the server and devices behind the player/client SDK (no registry serves that SDK): all of their
// state, kept in this process (no network), and the controls that runs and tests use.
package com.Player.Core;

import com.Player.Source.Date_Time;
import com.Player.Source.TAlarmMotionDetect;
import com.Player.Source.TAlarmPushInfor;
import com.Player.Source.TFileListNode;
import com.Player.Source.TNewVerInfo;
import com.Player.Source.TVideoFile;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

/**
 * The in-process server shared by every PlayerClient, PlayerCore and PlayerMp3Core: accounts, each with its device
 * tree, rights, arming and notify targets; alarm records; the devices behind the server (by cloud id, with a LAN
 * address, online state, login, channel count and MP3 files); and the local-mode tree, kept in a file under the
 * folder given by PlayerClient.SetSaveDirName. All public methods are thread-safe (one lock: this class).
 * <p>
 * Ids: every node has a unique dwNodeId. A device node (DVR or camera/channel) has a unique sDevId: "D" + node id on
 * the server, "L" + node id in local mode; folders have "". A <i>device key</i> names a device behind the server: its
 * cloud id, or "address:port"; the controls that take one also accept the sDevId of a node showing that device. A
 * camera node connects when its device is known and online, its user and password equal the device's and its
 * channel index is below the device's channel count (else the channel has no video).
 * <p>
 * Recordings: a device holds recording files per channel (addRecording; an alarm makes one too), searched with
 * PlayerClient.RecordFileQuery and played by PlayerCore.SetPlayFile, or by a PlayerCore given the address
 * "scheme://host:port/&lt;device key&gt;/&lt;file name&gt;" (any scheme), as a VOD list names them.
 */
public final class StandInServer {
	private StandInServer() {
	}

	static final int UPDATE = PlayerClient.NPC_D_MPI_MON_PUSH_TYPE_DEVN_UPDATE_NODE;
	static final int CLOUD = PlayerClient.NPC_D_MPI_MON_DEV_NODE_CONNECT_CLOUD;
	/** Every right: realplay, PTZ, talk, manual record, arming, add, delete, rename, connection parameters, playback. */
	static final byte[] ALL = { 1, 2, 3, 4, 5, 6, 7, 8, 9, 64 };
	static final String LOCAL_FILE = "LocalNodeList.dat";

	static final class Node implements Serializable {
		private static final long serialVersionUID = 1L;
		int id, parent, type, mode, vendor, port, ch, stream, lon, lat, motion, region;
		boolean coor, noPtz;
		String name = "", devId = "", addr = "", cloud = "", user = "", pwd = "", arm;
		byte[] pops = ALL.clone();
		int[] actions = {};
		ArrayList<Object[]> notify = new ArrayList<Object[]>();
	}

	static final class Account implements Serializable {
		private static final long serialVersionUID = 1L;
		String user, pwd, email;
		transient String dir;
		byte[] global = ALL.clone();
		ArrayList<Node> nodes = new ArrayList<Node>();
		int next;
	}

	static final class Dev {
		String id, name, ip, mac, mask, gw, user = "admin", pwd = "", playing;
		int port, channels, vendor = PlayerClient.NPC_D_MON_VENDOR_ID_OWSP, dhcp, drops;
		boolean online = true;
		ArrayList<String> mp3 = new ArrayList<String>();
		ArrayList<Video> files = new ArrayList<Video>();
	}

	static final class Video {
		String name;
		int ch, type;
		long start, end;
	}

	static final class Rec {
		String id, dev, info;
		int type;
		long time;
	}

	static final Set<String> served = new HashSet<String>();
	static final Map<String, Account> accounts = new LinkedHashMap<String, Account>();
	static final Map<String, Dev> devices = new LinkedHashMap<String, Dev>();
	static final List<PlayerClient> sessions = new ArrayList<PlayerClient>();
	static final List<Rec> records = new ArrayList<Rec>();
	static final Map<String, int[]> ptzs = new HashMap<String, int[]>();
	static final List<String> mails = new ArrayList<String>();
	static Account local;
	static TNewVerInfo release;
	static int lastNode, lastRec;

	static {
		reset();
	}

	/**
	 * Back to the start state: the server answers at 127.0.0.1:8300 and localhost:8300; no accounts, devices, alarm
	 * records, release or sent mails; every client is logged out. Local-mode trees stay in their files.
	 */
	public static synchronized void reset() {
		for (PlayerClient c : new ArrayList<PlayerClient>(sessions))
			c.drop();
		served.clear();
		accounts.clear();
		devices.clear();
		records.clear();
		ptzs.clear();
		mails.clear();
		local = null;
		release = null;
		served.add("127.0.0.1:8300");
		served.add("localhost:8300");
	}

	/** Makes the server answer at host:port as well. */
	public static synchronized void addAddress(String host, int port) {
		served.add(host + ":" + port);
	}

	/** Stops answering at host:port: logins, registrations and queries sent there fail with CONNECT_FAIL (2). */
	public static synchronized void removeAddress(String host, int port) {
		served.remove(host + ":" + port);
	}

	/** Creates an account (or replaces one of that name) with every right and an empty device tree. */
	public static synchronized void addAccount(String user, String password, String email) {
		Account a = new Account();
		a.user = user;
		a.pwd = password;
		a.email = email == null ? "" : email;
		accounts.put(user, a);
	}

	/** Adds a folder under parentId (0 = top level) to user's tree; returns its node id, 0 if user or parent is unknown. */
	public static synchronized int addFolder(String user, int parentId, String name) {
		return admin(user, parentId, 0, name, "", 0);
	}

	/** Adds a camera showing channel 1 of the device with cloud id devKey (login admin / empty); returns its node id. */
	public static synchronized int addCamera(String user, int parentId, String name, String devKey) {
		return admin(user, parentId, 2, name, devKey, 0);
	}

	/** Adds a DVR for cloud id devKey with channel children "name CH1".."name CHn"; returns its node id. */
	public static synchronized int addDvr(String user, int parentId, String name, String devKey, int channels) {
		return admin(user, parentId, 1, name, devKey, channels);
	}

	private static int admin(String user, int parent, int type, String name, String key, int ch) {
		Account a = accounts.get(user);
		if (a == null || parent != 0 && find(a, parent) == null)
			return 0;
		return add(a, parent, type, name, type == 0 ? 0 : CLOUD, 0, "", 0, key, "admin", "", ch, 0, null).id;
	}

	/** The sDevId of the first node of user's tree named name, or null. */
	public static synchronized String devIdOf(String user, String name) {
		Account a = accounts.get(user);
		if (a != null)
			for (Node n : a.nodes)
				if (n.name.equals(name))
					return n.devId;
		return null;
	}

	/**
	 * Puts a device behind the server: cloud id, name, channel count, and its LAN address and port (ip null = not on
	 * this LAN; LAN search lists the others). It starts online, login "admin" with an empty password.
	 */
	public static synchronized void addDevice(String id, String name, int channels, String ip, int port) {
		Dev d = new Dev();
		d.id = id;
		d.name = name;
		d.channels = channels;
		d.ip = ip;
		d.port = port;
		d.mac = String.format("02:00:00:00:%02x:%02x", devices.size() >> 8 & 255, devices.size() & 255);
		d.mask = "255.255.255.0";
		d.gw = ip == null ? null : ip.substring(0, ip.lastIndexOf('.') + 1) + "1";
		devices.put(id, d);
	}

	/** Takes a device on- or offline (its nodes change state, playing cores fail); clients get DEVN_UPDATE_NODE. */
	public static synchronized void setDeviceOnline(String devKey, boolean online) {
		Dev d = devByKey(devKey);
		if (d == null)
			return;
		d.online = online;
		for (Account a : accounts.values())
			for (Node n : a.nodes)
				if (dev(n) == d)
					push(a, null, UPDATE, n);
	}

	/** Drops the device's streams: every core playing it goes to "connect failed" (state 3); a new Play reconnects. */
	public static synchronized void dropStream(String devKey) {
		Dev d = devByKey(devKey);
		if (d != null)
			d.drops++;
	}

	/** Grants exactly the rights pops on user's node devId (devId null = the account's global rights). */
	public static synchronized void setRights(String user, String devId, int... pops) {
		Account a = accounts.get(user);
		if (a == null)
			return;
		byte[] b = new byte[pops.length];
		for (int i = 0; i < b.length; i++)
			b[i] = (byte) pops[i];
		Node n = byDev(a, devId);
		if (devId == null)
			a.global = b;
		else if (n != null) {
			n.pops = b;
			push(a, null, UPDATE, n);
		}
	}

	/** Gives user's camera node devId PTZ (ucIfPtz 1, every camera's default) or takes it away. */
	public static synchronized void setPtz(String user, String devId, boolean ptz) {
		Node n = byDev(accounts.get(user), devId);
		if (n != null)
			n.noPtz = !ptz;
	}

	/**
	 * Stores a recording on device devKey: channel ch (0 = the first), type (1 scheduled, 2 alarm, 3 manual: the
	 * positions of the app's event type list), from start (ms since 1970) for seconds. Returns its file name
	 * "CH&lt;ch+1&gt;_&lt;yyyyMMdd_HHmmss&gt;.264", null for an unknown device.
	 */
	public static synchronized String addRecording(String devKey, int ch, int type, long start, int seconds) {
		Dev d = devByKey(devKey);
		if (d == null)
			return null;
		Video v = new Video();
		v.ch = ch;
		v.type = type;
		v.start = start;
		v.end = start + seconds * 1000L;
		v.name = "CH" + (ch + 1) + "_" + new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date(start))
				+ ".264";
		d.files.add(v);
		return v.name;
	}

	/**
	 * Raises an alarm of type (PlayerClient.NPC_D_MON_ALARM_TYPE_*, 2 = motion) with text on a device: every node
	 * whose sDevId is devKey, and every camera/channel node of the device devKey, in every account, gets an alarm
	 * record; push-enabled logged-in clients of those accounts get a DEV_ALARM push. The device keeps a 10 s alarm
	 * recording (type 2) of the node's channel (the first for a cloud id). Returns the records made.
	 */
	public static synchronized int raiseAlarm(String devKey, int type, String text) {
		Node an = anyDev(devKey);
		addRecording(devKey, an != null && an.type == 2 ? an.ch : 0, 2, System.currentTimeMillis(), 10);
		int made = 0;
		for (Account a : accounts.values())
			for (Node n : a.nodes)
				if (n.type != 0 && (devKey.equals(n.devId) || n.type == 2 && devKey.equals(key(n)))) {
					Rec r = new Rec();
					r.id = String.valueOf(++lastRec);
					r.dev = n.devId;
					r.type = type;
					r.info = text == null ? "" : text;
					r.time = System.currentTimeMillis();
					records.add(0, r);
					push(a, null, PlayerClient.NPC_D_MPI_MON_PUSH_TYPE_DEV_ALARM, info(r, n.name));
					made++;
				}
		return made;
	}

	/** Sets the alarm linkage action types of user's node devId (QueryArmInfo's iActionNum / iActionType). */
	public static synchronized void setAlarmActions(String user, String devId, int... types) {
		Node n = byDev(accounts.get(user), devId);
		if (n != null)
			n.actions = types.clone();
	}

	/** Asks user's logged-in push-enabled clients to fetch their tree again (a REQU_REFRESH_DEVLIST push). */
	public static synchronized void requestRefresh(String user) {
		Account a = accounts.get(user);
		if (a != null)
			push(a, null, PlayerClient.NPC_D_MPI_MON_PUSH_TYPE_REQU_REFRESH_DEVLIST, null);
	}

	/** Logs out every client of user (null = every client): IsLogin() turns false. Returns how many. */
	public static synchronized int dropSessions(String user) {
		int k = 0;
		for (PlayerClient c : new ArrayList<PlayerClient>(sessions))
			if (user == null || c.acct != null && user.equals(c.acct.user)) {
				c.drop();
				k++;
			}
		return k;
	}

	/** Publishes a client release; QueryNewVerInfoEx then reports it (iUpRequire 1 unless the client has version). */
	public static synchronized void publishRelease(String version, String prompt, String link, String fileName,
			int size) {
		release = new TNewVerInfo();
		release.sNewVerNo = version;
		release.sUpPromptMsg = prompt;
		release.sUpDownLinkAddr = link;
		release.sFileName = fileName;
		release.iFileSize = size;
	}

	/** The password-reset e-mails sent so far, one "address|user|language" each. */
	public static synchronized List<String> sentMails() {
		return new ArrayList<String>(mails);
	}

	/** The last PTZ command a playing core sent to node devId: {command, step}, or null. */
	public static synchronized int[] lastPtz(String devId) {
		int[] p = ptzs.get(devId);
		return p == null ? null : p.clone();
	}

	/** Stores an MP3 file on a device. */
	public static synchronized void addMp3(String devKey, String fileName) {
		Dev d = devByKey(devKey);
		if (d != null)
			d.mp3.add(fileName);
	}

	/** The MP3 files on a device (empty when unknown). */
	public static synchronized List<String> mp3Files(String devKey) {
		Dev d = devByKey(devKey);
		return d == null ? new ArrayList<String>() : new ArrayList<String>(d.mp3);
	}

	/** The MP3 file a device is playing, or null. */
	public static synchronized String playingMp3(String devKey) {
		Dev d = devByKey(devKey);
		return d == null ? null : d.playing;
	}

	// ---- used by the SDK classes (callers hold the lock) ----

	static boolean serves(String host, int port) {
		return served.contains(host + ":" + port);
	}

	static Node find(Account a, int id) {
		for (Node n : a.nodes)
			if (n.id == id)
				return n;
		return null;
	}

	static Node byDev(Account a, String devId) {
		if (a != null && devId != null && devId.length() > 0)
			for (Node n : a.nodes)
				if (devId.equals(n.devId))
					return n;
		return null;
	}

	/** The node with sDevId devId in any account or the local tree. */
	static Node anyDev(String devId) {
		for (Account a : accounts.values()) {
			Node n = byDev(a, devId);
			if (n != null)
				return n;
		}
		return byDev(local, devId);
	}

	static String key(Node n) {
		return n.mode == CLOUD ? n.cloud : n.addr + ":" + n.port;
	}

	static Dev dev(Node n) {
		return n == null || n.type == 0 ? null : lookup(key(n));
	}

	static Dev lookup(String k) {
		Dev d = devices.get(k);
		if (d == null)
			for (Dev e : devices.values())
				if (k.equals(e.ip + ":" + e.port))
					d = e;
		return d;
	}

	/** The device of a device key, or of the node with that sDevId. */
	static Dev devByKey(String k) {
		Dev d = lookup(k);
		return d != null ? d : dev(anyDev(k));
	}

	static TFileListNode tfl(Node n) {
		TFileListNode t = new TFileListNode();
		Dev d = dev(n);
		t.dwNodeId = n.id;
		t.dwParentNodeId = n.parent;
		t.iNodeType = n.type;
		t.sNodeName = n.name;
		t.sDevId = n.devId;
		t.ucIfPtz = (byte) (n.type == 2 && !n.noPtz ? 1 : 0);
		t.ucIfLongLat = (byte) (n.coor ? 1 : 0);
		t.dwLongitude = n.lon;
		t.dwLatitude = n.lat;
		t.ucDevState = (byte) (d != null && d.online ? 1 : 0);
		t.ucIfArming = (byte) (n.arm != null ? 1 : 0);
		t.iDevPopNum = n.pops.length;
		t.ucDevPopTable = n.pops.clone();
		return t;
	}

	static TAlarmPushInfor info(Rec r, String name) {
		TAlarmPushInfor t = new TAlarmPushInfor();
		t.sDevId = r.dev;
		t.sDevName = name;
		t.sAlarmInfo = r.info;
		t.iAlarmType = r.type;
		t.sAlarmId = r.id;
		t.tAlarmTime = dt(r.time);
		return t;
	}

	static Date_Time dt(long ms) {
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(ms);
		Date_Time d = new Date_Time();
		d.year = (short) c.get(Calendar.YEAR);
		d.month = (short) (c.get(Calendar.MONTH) + 1);
		d.day = (byte) c.get(Calendar.DAY_OF_MONTH);
		d.hour = (byte) c.get(Calendar.HOUR_OF_DAY);
		d.minute = (byte) c.get(Calendar.MINUTE);
		d.second = (byte) c.get(Calendar.SECOND);
		return d;
	}

	/** Queues a push for the logged-in push-enabled clients of a, except by. */
	static void push(Account a, PlayerClient by, int type, Object payload) {
		for (PlayerClient c : sessions)
			if (c.acct == a && c != by && c.push)
				c.queue.add(new Object[] { type, payload });
	}

	/** A tree change made by client by: saved (local mode) or pushed to the account's other clients. */
	static void changed(Account a, PlayerClient by, int type, Node n) {
		if (a == local)
			save();
		else
			push(a, by, type, n);
	}

	static Node add(Account a, int parent, int type, String name, int mode, int vendor, String addr, int port,
			String cloud, String user, String pwd, int ch, int stream, PlayerClient by) {
		Node n = new Node();
		n.id = a == local ? ++a.next : ++lastNode;
		n.devId = type == 0 ? "" : (a == local ? "L" : "D") + n.id;
		n.parent = parent;
		n.type = type;
		n.name = name;
		n.mode = mode;
		n.vendor = vendor;
		n.addr = addr == null ? "" : addr;
		n.port = port;
		n.cloud = cloud == null ? "" : cloud;
		n.user = user == null ? "" : user;
		n.pwd = pwd == null ? "" : pwd;
		n.ch = ch;
		n.stream = stream;
		a.nodes.add(n);
		changed(a, by, UPDATE, n);
		for (int i = 0; type == 1 && i < ch; i++)
			add(a, n.id, 2, name + " CH" + (i + 1), mode, vendor, addr, port, cloud, user, pwd, i, stream, by);
		return n;
	}

	/** Deletes n and everything under it, with their alarm records. */
	static void delete(Account a, Node n, PlayerClient by) {
		for (Node c : new ArrayList<Node>(a.nodes))
			if (c.parent == n.id)
				delete(a, c, by);
		a.nodes.remove(n);
		for (int i = records.size() - 1; i >= 0; i--)
			if (records.get(i).dev.equals(n.devId))
				records.remove(i);
		changed(a, by, PlayerClient.NPC_D_MPI_MON_PUSH_TYPE_DEVN_DEL_NODE, n);
	}

	/** The local-mode tree of folder dir, read from its file the first time. */
	static Account local(String dir) {
		if (local == null || !Objects.equals(dir, local.dir)) {
			local = null;
			try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(new File(dir, LOCAL_FILE)))) {
				local = (Account) in.readObject();
			} catch (Exception e) {
				local = new Account();
			}
			local.dir = dir;
		}
		return local;
	}

	static void save() {
		File f = new File(local.dir, LOCAL_FILE);
		f.getAbsoluteFile().getParentFile().mkdirs();
		try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(f))) {
			out.writeObject(local);
		} catch (Exception e) {
			// the folder cannot be written: the tree stays in memory only
		}
	}

	/** For PlayerCore: -1 = cannot connect, -2 = connected but no video on that channel, else the drop count. */
	static synchronized int connect(String devId) {
		Node n = anyDev(devId);
		Dev d = dev(n);
		if (d == null || !d.online || n.type != 2 || !d.user.equals(n.user) || !d.pwd.equals(n.pwd))
			return -1;
		return n.ch < d.channels ? d.drops : -2;
	}

	/**
	 * For PlayerCore: the length in ms of recording f of node devId, or (f null) of the recording the address devId
	 * names; -1 when its device is unknown or offline or does not hold it.
	 */
	static synchronized int clip(String devId, TVideoFile f) {
		String[] s = devId.split("/");
		Node n = anyDev(devId);
		Dev d = f != null ? dev(n) : s.length > 3 ? devByKey(s[s.length - 2]) : null;
		for (int i = 0; d != null && d.online && i < d.files.size(); i++) {
			Video v = d.files.get(i);
			if (f == null ? v.name.equals(s[s.length - 1]) : v.name.equals(f.sFileName) && v.ch == n.ch)
				return (int) (v.end - v.start);
		}
		return -1;
	}

	static synchronized String name(String devId) {
		Node n = anyDev(devId);
		return n == null ? devId : n.name;
	}

	static synchronized void ptz(String devId, int cmd, int step) {
		ptzs.put(devId, new int[] { cmd, step });
	}

	/** Reads (set false) or writes the motion detection of node devId; -1 when its device cannot be reached. */
	static synchronized int motion(String devId, TAlarmMotionDetect m, boolean set) {
		Node n = anyDev(devId);
		Dev d = dev(n);
		if (d == null || !d.online)
			return -1;
		if (set) {
			n.motion = m.bIfEnable;
			n.region = m.bFuncEnable_Region;
		} else {
			m.bIfEnable = n.motion;
			m.bFuncEnable_Region = n.region;
		}
		return 0;
	}
}
