/*
 * Wraps Utility.GetIMSI and stores one AlertOption by Java serialization to a file, which
 * readAlertOption reads back whole.
 */
package com.utils;

import android.content.Context;

import com.WeltaRen.AlertOption;
import com.WeltaRen.Utility;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

public class Utils {

	/** The phone id sent as the client token; never null (see Utility.GetIMSI). */
	public static String getImsi(Context context) {
		return Utility.GetIMSI(context);
	}

	/** The alarm options stored at path, or null when there is no readable file. */
	public static AlertOption readAlertOption(String path) {
		ObjectInputStream in = null;
		try {
			in = new ObjectInputStream(new FileInputStream(path));
			// A missing file, a stream of another class or a class change that breaks
			// deserialization all give null.
			return (AlertOption) in.readObject();
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	public static void writeAlertOption(AlertOption option, String path) {
		ObjectOutputStream out = null;
		try {
			// FileOutputStream replaces any previous file; a failure is only logged, so the caller
			// cannot tell, and a write cut short leaves a file that readAlertOption answers with
			// null.
			out = new ObjectOutputStream(new FileOutputStream(path));
			out.writeObject(option);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}
}
