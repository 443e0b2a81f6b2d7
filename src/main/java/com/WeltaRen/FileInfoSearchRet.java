/*
 * Holds one recording-file search result: size, type, channel, file name, and start and end date
 * and time in short and byte fields. It formats the size in megabytes and each time as HH:MM:SS,
 * and computes the duration in seconds. clone gives a shallow copy.
 */
package com.WeltaRen;

import java.text.NumberFormat;

public class FileInfoSearchRet implements Cloneable {

	private int fileSize; // 当前录像文件的大小（字节）

	private int recType; // 录像文件类型

	private int channel; // 通道号

	private int nParam1;

	private int nParam2; // 预留

	private String FileName; // 录像文件名称（搜索结果）

	// 使用short是16位，int是32
	private short end_year;
	private short end_month;
	private byte end_day;

	private short start_year;
	private short start_month;
	private byte start_day;
	private byte start_hour;
	private byte start_min;
	private byte start_sec;

	private byte end_hour;
	private byte end_min;
	private byte end_sec;

	private byte reserve[] = new byte[2]; // 预留
	/**
	 * Selection mark kept as an int, 0 by default.
	 */
	private int selected=0;
	public int getFileSize() {
		return fileSize;
	}

	/**
	 * Always two decimals followed by " M "; the decimal separator follows the default locale.
	 */
	public String getFileMSize() {
		NumberFormat formater = NumberFormat.getInstance();
		formater.setMaximumFractionDigits(2);
		formater.setMinimumFractionDigits(2);
		String size;
		if (fileSize == 0)
			size = formater.format(0) + " M ";
			else {
				// Divides by 2^20, so 5242880 bytes gives "5.00 M " and 1572864 gives "1.50 M ".
				double num = (double) fileSize / 1048576;
				
				size = formater.format(num) + " M ";
			}
		return size;
	}

	public void setFileSize(int fSize) {
		this.fileSize = fSize;
	}

	public int getRecType() {
		return recType;
	}

	public void setRecType(int recType) {
		this.recType = recType;
	}

	public int getChannel() {
		return channel;
	}

	public void setChannel(int channel) {
		this.channel = channel;
	}

	public int getnParam1() {
		return nParam1;
	}

	public void setnParam1(int pram1) {
		this.nParam1 = pram1;
	}

	public int getnParam2() {
		return nParam2;
	}

	public void setnParam2(int pram2) {
		this.nParam2 = pram2;
	}

	public String getFileName() {
		return FileName;
	}

	public void setFileName(String fileName) {
		FileName = fileName;
	}

	public short getEnd_year() {
		return end_year;
	}

	public void setEnd_year(short endYear) {
		this.end_year = endYear;
	}

	public short getEnd_month() {
		return end_month;
	}

	public void setEnd_month(short endMonth) {
		this.end_month = endMonth;
	}

	public byte getEnd_day() {
		return end_day;
	}

	public void setEnd_day(byte endDay) {
		this.end_day = endDay;
	}

	public short getStart_year() {
		return start_year;
	}

	public void setStart_year(short startYear) {
		this.start_year = startYear;
	}

	public short getStart_month() {
		return start_month;
	}

	public void setStart_month(short startMonth) {
		this.start_month = startMonth;
	}

	public byte getStart_day() {
		return start_day;
	}

	public void setStart_day(byte startDay) {
		this.start_day = startDay;
	}

	public byte getStart_hour() {
		return start_hour;
	}

	public void setStart_hour(byte startHour) {
		this.start_hour = startHour;
	}

	/**
	 * Narrows to byte, so only values up to 127 keep their value.
	 */
	public void setStart_hour(int startHour) {
		this.start_hour = (byte) startHour;
	}

	public byte getStart_min() {
		return start_min;
	}

	public void setStart_min(byte startMin) {
		start_min = startMin;
	}

	/**
	 * Adds to the stored minute instead of replacing it, carrying whole hours: with start_min 50,
	 * passing 25 gives 75, so the hour goes up by 1 and the minute becomes 15.
	 */
	public void setStart_min(int startMin) {
		int min = this.start_min + startMin;
		if(min >= 60)
		{
			setStart_hour(start_hour + min / 60);
			this.start_min = (byte) (min % 60);
		}
		else
			start_min = (byte) min;
	}

	public byte getStart_sec() {
		return start_sec;
	}

	public void setStart_sec(byte startSec) {
		this.start_sec = startSec;
	}

	public byte getEnd_hour() {
		return end_hour;
	}

	public void setEnd_hour(byte endHour) {
		this.end_hour = endHour;
	}

	public byte getEnd_min() {
		return end_min;
	}

	public void setEnd_min(byte endMin) {
		this.end_min = endMin;
	}

	public byte getEnd_sec() {
		return end_sec;
	}

	public void setEnd_sec(byte endSec) {
		this.end_sec = endSec;
	}

	public byte[] getReserve() {
		return reserve;
	}

	public void setReserve(byte[] reserve) {
		this.reserve = reserve;
	}

	public String getTime() {
		return getStartTime() + " - " + getEndTime();
	}

	/**
	 * Pads each part under 10 with a zero, so 9, 5, 0 gives "09:05:00".
	 */
	public String getStartTime() {

		String hour = String.valueOf(start_hour), min = String
				.valueOf(start_min), sec = String.valueOf(start_sec);
		if (start_hour < 10)
			hour = "0" + hour;
		if (start_min < 10)
			min = "0" + min;
		if (start_sec < 10)
			sec = "0" + sec;
		return hour + ":" + min + ":" + sec;
	}

	public String getEndTime() {
		String hour = String.valueOf(end_hour), min = String.valueOf(end_min), sec = String
				.valueOf(end_sec);
		if (end_hour < 10)
			hour = "0" + hour;
		if (end_min < 10)
			min = "0" + min;
		if (end_sec < 10)
			sec = "0" + sec;
		return hour + ":" + min + ":" + sec;
	}

	/**
	 * Uses only day, hour, minute and second, so month and year are ignored. For day 1 23:59:00 to
	 * day 2 00:01:00 it gives 86400 − 82800 − 3480 + 0 = 120.
	 */
	public int getDifferTimeBySec() {
		int dd = end_day - start_day;
		int hh = end_hour - start_hour;
		int mm = end_min - start_min;
		int ss = end_sec - start_sec;
		int dds = dd * 24 * 60 * 60;
		int hhs = hh * 60 * 60;
		int mms = mm * 60;
		return dds + hhs + mms + ss;
	}

	@Override
	public Object clone() {
		FileInfoSearchRet o = null;
		try {
			o = (FileInfoSearchRet) super.clone();
		} catch (CloneNotSupportedException e) {
			e.printStackTrace();
		}

		return o;
	}

	public int getSelected() {
		return selected;
	}

	public void setSelected(int selected) {
		this.selected = selected;
	}

}
