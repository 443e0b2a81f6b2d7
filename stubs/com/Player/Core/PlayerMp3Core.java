// Stand-in for the player SDK's PlayerMp3Core (no registry serves that SDK): the MP3 files kept on a device of the
// in-process StandInServer (StandInServer.addMp3 puts files there).
package com.Player.Core;

import static com.Player.Core.StandInServer.*;

import android.content.Context;

import com.Player.Source.TMp3FileInfo;

import java.util.ArrayList;

/** Lists, plays, stops and deletes the MP3 files of the device that node devId shows; 0 = done, -1 = failure. */
public class PlayerMp3Core {
	private String devId;
	private final ArrayList<String> list = new ArrayList<String>();

	public PlayerMp3Core(Context context) {
	}

	/** The device of devId when it is reachable (caller holds the lock). */
	private static Dev reach(String devId) {
		Dev d = dev(anyDev(devId));
		return d != null && d.online ? d : null;
	}

	public int ConnectDev(String devId) {
		synchronized (StandInServer.class) {
			this.devId = devId;
			return reach(devId) == null ? -1 : 0;
		}
	}

	/** 0 = listed, then GetNextMp3File gives the files. */
	public int QueryMp3FileList(String devId) {
		synchronized (StandInServer.class) {
			Dev d = reach(this.devId = devId);
			list.clear();
			if (d == null)
				return -1;
			list.addAll(d.mp3);
			return 0;
		}
	}

	public TMp3FileInfo GetNextMp3File() {
		if (list.isEmpty())
			return null;
		TMp3FileInfo f = new TMp3FileInfo();
		f.sFileName = list.remove(0);
		return f;
	}

	/** op 0 play, 1 stop, 2 delete. */
	private int act(String name, int op) {
		synchronized (StandInServer.class) {
			Dev d = reach(devId);
			if (d == null || !d.mp3.contains(name))
				return -1;
			if (op == 0)
				d.playing = name;
			else if (name.equals(d.playing))
				d.playing = null;
			if (op == 2)
				d.mp3.remove(name);
			return 0;
		}
	}

	public int StartPlayMp3File(String name) {
		return act(name, 0);
	}

	public int StopPlayMp3File(String name) {
		return act(name, 1);
	}

	public int DeleteMp3File(String name) {
		return act(name, 2);
	}
}
