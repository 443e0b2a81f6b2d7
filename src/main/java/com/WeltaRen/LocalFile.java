/*
 * Static file helpers on java.io.File: make a directory tree, gather files by extension
 * recursively, and delete one file.
 */
package com.WeltaRen;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class LocalFile {

	/** Creates the directory with its parents when missing; true when it exists afterwards. */
	public static boolean CreateDirectory(String dir) {
		File file = new File(dir);
		return file.isDirectory() || file.mkdirs();
	}

	/**
	 * Absolute paths of the files under dir, sub-directories included, whose extension equals ext
	 * ignoring case. Null when dir cannot be listed.
	 */
	public static List<String> GetMatchExtFiles(String dir, String ext) {
		File[] files = new File(dir).listFiles();
		if (files == null) {
			return null;
		}
		// File sorts by path name, so results come in name order, with each sub-directory's files
		// in its place.
		Arrays.sort(files);
		List<String> list = new ArrayList<String>();
		for (int i = 0; i < files.length; i++) {
			// The extension is the text after the last dot of the whole path. A path with no dot
			// is compared whole.
			String path = files[i].getAbsolutePath();
			if (files[i].isDirectory()) {
				// A sub-directory that cannot be listed returns null and is skipped.
				List<String> sub = GetMatchExtFiles(path, ext);
				if (sub != null) {
					list.addAll(sub);
				}
			} else if (path.substring(path.lastIndexOf(".") + 1).equalsIgnoreCase(ext)) {
				list.add(path);
			}
		}
		return list;
	}

	/** True only when the file was deleted. */
	public static boolean deleteFile(String path) {
		return new File(path).delete();
	}
}
