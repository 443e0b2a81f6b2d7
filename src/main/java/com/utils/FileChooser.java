/*
 * Turns a path string into its absolute form, keeping the last path given in the path field.
 */
package com.utils;

import java.io.File;

public class FileChooser {
	String path;
	int i;

	public FileChooser() {
	}

	//获取路径
	public String getData(String filepath) {
		path = filepath;
		// 获取详细路径
		File file = new File(path);
		file.isDirectory();
		return file.getAbsolutePath();
	}

}
