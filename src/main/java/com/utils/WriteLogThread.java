/*
 * Each run starts logcat in dump mode, streams its output in 4 KB chunks into LOG_FILE and closes
 * both ends; the static lock is shared by every instance, so runs write one at a time.
 */
package com.utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

/**
 * Copies the current app log (logcat) to LOG_FILE, replacing the previous copy. Runs started
 * again while one is writing wait for it.
 */
public class WriteLogThread extends Thread {
	public static final String LOG_DIR = "/sdcard/NewMEye/";
	public static final String LOG_FILE = LOG_DIR + "log.txt";
	private static final Object lock = new Object();

	@Override
	public void run() {
		synchronized (lock) {
			InputStream in = null;
			FileOutputStream out = null;
			try {
				// -d makes logcat exit after the dump, so the read loop reaches end of stream.
				Process process = Runtime.getRuntime().exec(new String[] { "logcat", "-d", "-v", "time" });
				in = process.getInputStream();
				new File(LOG_DIR).mkdirs();
				// The directory is created first; opening the file truncates the previous log.
				out = new FileOutputStream(LOG_FILE);
				byte[] buffer = new byte[4096];
				int length;
				while ((length = in.read(buffer)) != -1) {
					out.write(buffer, 0, length);
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				try {
					if (in != null)
						in.close();
					if (out != null)
						out.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}
}
