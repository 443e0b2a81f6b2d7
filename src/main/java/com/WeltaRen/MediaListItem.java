/*
 * Plain holder for one row of the local media list; the list code fills and reads its public
 * fields directly.
 */
package com.WeltaRen;

import android.graphics.Bitmap;

/**
 * One local snapshot or recording: full path in fileName, thumbnail in bmp (null until loaded).
 */
public class MediaListItem {
	public String fileName;
	public String name;
	public String description;
	public Bitmap bmp;
	public boolean isSelected = false;
	public boolean isShowDelete = false;

	public String getFileName() {
		return fileName;
	}
}
