/*
 * Holds a vendor's display name and numeric id, both fixed at construction.
 */
package com.WeltaRen;

/**
 * One camera vendor offered in the add dialogs.
 */
public class DeviceInfo {
	private String name;
	private int id;

	public DeviceInfo(String name, int id) {
		this.name = name;
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public int getId() {
		return id;
	}
}
