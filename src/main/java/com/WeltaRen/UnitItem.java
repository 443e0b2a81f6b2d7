/*
 * Field-only holder pairing a GroupItem or MyTreeItem with level, route and flags.
 */
package com.WeltaRen;

final class UnitItem {
	boolean isHide;
	int level;
	String route;
	GroupItem Gitem;
	MyTreeItem Titem;
	boolean isDir;
}
