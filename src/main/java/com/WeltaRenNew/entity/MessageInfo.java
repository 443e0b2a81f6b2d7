/*
 * Copies each field from a TAlarmPushInfor at construction, turning the alarm time into
 * zero-padded "yyyy-MM-dd HH:mm:ss" text; only name has a setter, though name and message are
 * public.
 */
package com.WeltaRenNew.entity;

import com.Player.Source.Date_Time;
import com.Player.Source.TAlarmPushInfor;

import java.io.Serializable;

/**
 * One alarm, pushed or read from the alarm records, copied from the SDK record so it can travel
 * in an Intent.
 */
public class MessageInfo implements Serializable {
	/**
	 * Kept fixed so a serialized copy still reads after compatible changes to the class.
	 */
	private static final long serialVersionUID = 1L;
	public String name;
	public String message;
	private String id;
	private int type;
	private String time;
	private String alarmId;

	public MessageInfo(TAlarmPushInfor tpi) {
		id = tpi.sDevId;
		name = tpi.sDevName;
		message = tpi.sAlarmInfo;
		type = tpi.iAlarmType;
		alarmId = tpi.sAlarmId;
		Date_Time t = tpi.tAlarmTime;
		// Without a time, time stays null rather than an empty string.
		if (t != null) {
			time = String.format("%04d-%02d-%02d %02d:%02d:%02d", t.year, t.month, t.day, t.hour, t.minute, t.second);
		}
	}

	/** The device id. */
	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getMessage() {
		return message;
	}

	public int getType() {
		return type;
	}

	public String getTime() {
		return time;
	}

	public String getAlarmId() {
		return alarmId;
	}
}
