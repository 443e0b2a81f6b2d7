/*
 * Group entry with name, id, parent id (empty by default), child counters and expand and shop
 * flags.
 */
package com.WeltaRen;

final class GroupItem {
	String name, id;
	String parentid="";
	String remark;
	int NextChild = 0;
	int totalChild = 0;
	boolean isExpand = false;
	boolean isShop = false;
}
