/*
 * Builds a themed Dialog whose content is a layout inflated from a resource id and kept in the
 * public view field. The second constructor runs the first and then resizes the dialog window.
 */
package com.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;

/**
 * A themed dialog showing the given layout; the inflated layout is in view as soon as the dialog
 * is built, so callers wire its controls themselves.
 */
public class TimeDialog extends Dialog {
	public View view;

	public TimeDialog(Context context, int theme, int layout) {
		super(context, theme);
		// The layout is inflated with no parent, so its root's layout parameters are not applied;
		// the window size comes from the theme or from the second constructor.
		view = LayoutInflater.from(context).inflate(layout, null);
		setContentView(view);
	}

	/** width and height are pixels or a ViewGroup.LayoutParams constant, for the dialog window. */
	public TimeDialog(Context context, int theme, int layout, int width, int height) {
		this(context, theme, layout);
		// The window attributes are read, changed and set back after setContentView, so the window
		// takes the new width and height.
		WindowManager.LayoutParams params = getWindow().getAttributes();
		params.width = width;
		params.height = height;
		getWindow().setAttributes(params);
	}
}
