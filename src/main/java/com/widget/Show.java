/*
 * Static helpers that show a short toast, either from a string resource id or from a literal text,
 * on the given context.
 */
package com.widget;

import android.content.Context;
import android.widget.Toast;

/**
 * Short toast from a string resource or a text; call on the UI thread.
 */
public class Show {
	public static void toast(Context context, int resId) {
		Toast.makeText(context, resId, Toast.LENGTH_SHORT).show();
	}

	public static void toast(Context context, String text) {
		Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
	}
}
