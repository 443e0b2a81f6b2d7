/*
 * Keeps the right compound drawable in step with the text: onTextChanged shows or hides the icon
 * and onTouchEvent treats a release over it as a clear.
 */
package com.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.EditText;

import com.LanveZo.R;

/**
 * Text field with a clear icon at its right end while it holds text; tapping the icon empties it.
 */
public class IphoneClearEditText extends EditText {
	private Drawable clear;

	public IphoneClearEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
		clear = context.getResources().getDrawable(R.drawable.iphone_clean_icon);
		// setCompoundDrawables draws with the bounds already set, so they are fixed here once.
		clear.setBounds(0, 0, clear.getIntrinsicWidth(), clear.getIntrinsicHeight());
		showClear(length() > 0);
	}

	private void showClear(boolean show) {
		Drawable[] d = getCompoundDrawables();
		// Only the right slot changes; left, top and bottom drawables are kept.
		setCompoundDrawables(d[0], d[1], show ? clear : null, d[3]);
	}

	@Override
	protected void onTextChanged(CharSequence text, int start, int before, int after) {
		super.onTextChanged(text, start, before, after);
		// Also called while the super constructor runs, before clear exists.
		if (clear != null) {
			showClear(text.length() > 0);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// A release counts when the icon is shown and x lies within one icon width left of the
		// right padding: width 400, padding 10 and a 40-pixel icon need x above 350. Clearing
		// fires onTextChanged, which hides the icon.
		if (event.getAction() == MotionEvent.ACTION_UP && getCompoundDrawables()[2] != null
				&& event.getX() > getWidth() - getPaddingRight() - clear.getBounds().width()) {
			setText("");
			return true;
		}
		return super.onTouchEvent(event);
	}
}
