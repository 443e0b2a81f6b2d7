/*
 * Every getter reads straight from node, so node must be set, through a constructor or setNode,
 * before any of them is called; the no-argument constructor leaves it null.
 */
package com.WeltaRen;

import com.Player.Source.TFileListNode;

/**
 * One node of the account's device tree. The server node is kept in node; the child count, the
 * coordinate flag of the children, the route and the level are worked out by CommonData.
 */
public class PlayNode {
	public TFileListNode node;
	private int childrenCount = 0;
	private boolean childrenHasLatLon = false;
	/**
	 * route and level stay null and 0 until set; nothing here derives them from the node.
	 */
	private String route;
	private int level;

	public PlayNode() {
	}

	public PlayNode(TFileListNode node) {
		this.node = node;
	}

	/**
	 * Head row such as "all devices": a directory whose device id is the given id as text.
	 */
	public static PlayNode CreateSimplePlayNode(String name, int id) {
		// The same id goes into dwNodeId and, as text, into sDevId, so id 0 yields getDeviceId()
		// "0"; iNodeType 0 makes IsDirectory() true and the other type checks false.
		TFileListNode node = new TFileListNode();
		node.sNodeName = name;
		node.sDevId = String.valueOf(id);
		node.dwNodeId = id;
		node.iNodeType = 0;
		return new PlayNode(node);
	}

	public void setNode(TFileListNode node) {
		this.node = node;
	}

	public String getDeviceId() {
		return node.sDevId;
	}

	public String getName() {
		return node.sNodeName;
	}

	// 0 directory, 1 DVR, 2 camera
	public boolean IsDirectory() {
		return node.iNodeType == 0;
	}

	public boolean IsDvr() {
		return node.iNodeType == 1;
	}

	public boolean isCamera() {
		return node.iNodeType == 2;
	}

	/**
	 * The flag checks accept only the value 1; any other value reads as false.
	 */
	public boolean isOnline() {
		return node.ucDevState == 1;
	}

	public boolean isDefence() {
		return node.ucIfArming == 1;
	}

	public boolean IsSupportPtz() {
		return node.ucIfPtz == 1;
	}

	public boolean HasLatLon() {
		return node.ucIfLongLat == 1;
	}

	public double getLat() {
		return node.dwLatitude;
	}

	public double getLon() {
		return node.dwLongitude;
	}

	public int getChildrenCount() {
		return childrenCount;
	}

	public void setChildrenCount(int count) {
		childrenCount = count;
	}

	public boolean getChilderHasLatLon() {
		return childrenHasLatLon;
	}

	public void setChildrenHasLatLon(boolean has) {
		childrenHasLatLon = has;
	}

	public String getRoute() {
		return route;
	}

	public void setRoute(String route) {
		this.route = route;
	}

	public int getLevel() {
		return level;
	}

	public void setLevel(int level) {
		this.level = level;
	}
}
