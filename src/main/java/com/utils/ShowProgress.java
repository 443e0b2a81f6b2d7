/*
 * Adds nothing to ProgressDialog; style and message are set through the inherited methods.
 */
package com.utils;

import android.app.ProgressDialog;
import android.content.Context;

/**
 * Spinning progress dialog with a message that may change while it shows.
 */
public class ShowProgress extends ProgressDialog {
	public ShowProgress(Context context) {
		super(context);
	}
}
