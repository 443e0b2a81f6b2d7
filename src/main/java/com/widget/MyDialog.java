/*
 * Builder collects a message, two button captions and their listeners, resolving each string
 * resource as it is set; create inflates the layout, fills it and wires both buttons through
 * setButton. create does not show the dialog, so callers call show() on the result.
 */
package com.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.LanveZo.R;

/**
 * Message dialog in the app's own look (layout mydialog), built like an AlertDialog. A button
 * calls its listener with BUTTON_POSITIVE or BUTTON_NEGATIVE, then closes the dialog.
 */
public class MyDialog extends Dialog {

	public MyDialog(Context context, int theme) {
		super(context, theme);
	}

	public static class Builder {
		private Context context;
		private String message;
		private String positiveText;
		private String negativeText;
		private DialogInterface.OnClickListener positiveListener;
		private DialogInterface.OnClickListener negativeListener;

		public Builder(Context context) {
			this.context = context;
		}

		public Builder setMessage(int message) {
			this.message = context.getString(message);
			return this;
		}

		public Builder setPositiveButton(int text, DialogInterface.OnClickListener listener) {
			this.positiveText = context.getString(text);
			this.positiveListener = listener;
			return this;
		}

		public Builder setNegativeButton(int text, DialogInterface.OnClickListener listener) {
			this.negativeText = context.getString(text);
			this.negativeListener = listener;
			return this;
		}

		public MyDialog create() {
			final MyDialog dialog = new MyDialog(context, R.style.mydialog);
			// Inflated without a parent; setContentView below gives it the dialog window as its
			// container.
			View layout = LayoutInflater.from(context).inflate(R.layout.mydialog, null);
			((TextView) layout.findViewById(R.id.tv_message)).setText(message);
			// Both buttons are always wired; a button never set shows no caption and only closes
			// the dialog.
			setButton(dialog, (Button) layout.findViewById(R.id.positiveButton), positiveText,
					positiveListener, DialogInterface.BUTTON_POSITIVE);
			setButton(dialog, (Button) layout.findViewById(R.id.negativeButton), negativeText,
					negativeListener, DialogInterface.BUTTON_NEGATIVE);
			dialog.setContentView(layout);
			return dialog;
		}

		private void setButton(final MyDialog dialog, Button button, String text,
				final DialogInterface.OnClickListener listener, final int which) {
			button.setText(text);
			button.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (listener != null) {
						// The listener runs while the dialog is still showing, then dismiss closes
						// it whatever the listener did, so a listener cannot keep it open.
						listener.onClick(dialog, which);
					}
					dialog.dismiss();
				}
			});
		}
	}
}
