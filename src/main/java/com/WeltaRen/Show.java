/*
 * Forwards both toast overloads unchanged to com.widget.Show, so code in this package can call
 * them under its own class name.
 */
package com.WeltaRen;

import android.content.Context;

/**
 * Same toasts as com.widget.Show.
 */
public class Show {
	public static void toast(Context context, int resId) {
		com.widget.Show.toast(context, resId);
	}

	public static void toast(Context context, String text) {
		com.widget.Show.toast(context, text);
	}
}
