/*
 * Package-private field holder filled while the VOD tree is parsed.
 */
package com.WeltaRen;

/**
 * VOD tree leaf read from an Item tag; caption and parentid start as empty strings like
 * GroupItem's parentid.
 */
final class MyTreeItem {
	String caption = "";
	String address;
	String p2paddress;
	String rtspaddress;
	String comment;
	String linktype;
	String parentid = "";
	String la;
	String mt;
	String yt;
	String isptz;
	String devicetype;
	String status;
	double lat;
	/**
	 * hasLat and hasLon tell a read coordinate from an absent one, since an unread double is also
	 * 0.0.
	 */
	boolean hasLat = false;
	double lon;
	boolean hasLon = false;
}
