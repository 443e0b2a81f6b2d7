/*
 * Shows four help pages in a ViewFlipper, turned by horizontal flings, with an indicator image
 * that tracks the visible page. Touches on the flipper go to a GestureDetector whose listener
 * flips pages and updates current. The back key and the back button both return to AcMainCategory.
 */
package com.WeltaRen;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ViewFlipper;

import com.LanveZo.R;

public class AcMainHelp extends Activity {
	/**
	 * Modulus for page wrap-around. SetIndicator has images only for indexes 0 to 3.
	 */
	private final int MAX_HELP = 4;
	private Button btnBack;
	private ImageView imgIndicator;
	/**
	 * Visible page index, kept in 0..MAX_HELP-1 by onFling.
	 */
	private int current = 0;
	private GestureDetector gd;
	/**
	 * Minimum horizontal travel in pixels and speed in pixels per second for a fling to change
	 * page.
	 */
	private static final int FLING_MIN_DISTANCE = 100;
	private static final int FLING_MIN_VELOCITY = 200;
	private ViewFlipper flipper;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.ac_main_help);
		InitView();
	}

	public void InitView() {
		gd = new GestureDetector(new OnGesture());
		flipper = (ViewFlipper) findViewById(R.id.flipper);
		flipper.setOnTouchListener(new OnTouch());
		// onDown returns false, so the detector does not claim the first touch. Being
		// long-clickable lets the flipper consume ACTION_DOWN, which keeps the rest of the gesture
		// flowing through the touch listener.
		flipper.setLongClickable(true);
		imgIndicator = (ImageView) findViewById(R.id.imgIndicator);
		btnBack = (Button) findViewById(R.id.btnBack);
		btnBack.setOnClickListener(new OnClick());
	}

	public void SetIndicator(int index) {
		switch (index) {
		case 0:
			imgIndicator.setImageResource(R.drawable.circle_1);
			break;
		case 1:
			imgIndicator.setImageResource(R.drawable.circle_2);
			break;
		case 2:
			imgIndicator.setImageResource(R.drawable.circle_3);
			break;
		case 3:
			imgIndicator.setImageResource(R.drawable.circle_4);
			break;
		default:
			break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = false;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			result = true;
			Intent intent = new Intent(this, AcMainCategory.class);
			startActivity(intent);
			finish();
		} else {
			result = super.onKeyDown(keyCode, event);
		}
		return result;
	}

	public class OnTouch implements View.OnTouchListener {

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			return gd.onTouchEvent(event);
		}
	}

	public class OnGesture implements GestureDetector.OnGestureListener {

		@Override
		public boolean onDown(MotionEvent e) {
			return false;
		}

		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
				float velocityY) {
			// e1 is the down event, so a start at 400 and an end at 250 give 150 > 100: a leftward
			// swipe that shows the next page.
			if (e1.getX() - e2.getX() > FLING_MIN_DISTANCE
					&& Math.abs(velocityX) > FLING_MIN_VELOCITY) {
				flipper.setInAnimation(MyAnimations.inFromRightAnimation());
				flipper.setOutAnimation(MyAnimations.outToLeftAnimation());
				flipper.showNext();
				// Adding MAX_HELP keeps the value non-negative before the modulo. From 3,
				// (3+1+4)%4 = 0; going back from 0, (0-1+4)%4 = 3.
				current = (current + 1 + MAX_HELP) % MAX_HELP;
				SetIndicator(current);
			} else if (e2.getX() - e1.getX() > FLING_MIN_DISTANCE
					&& Math.abs(velocityX) > FLING_MIN_VELOCITY) {
				flipper.setInAnimation(MyAnimations.inFromLeftAnimation());
				flipper.setOutAnimation(MyAnimations.outToRightAnimation());
				flipper.showPrevious();
				current = (current - 1 + MAX_HELP) % MAX_HELP;
				SetIndicator(current);
			}
			return false;
		}

		@Override
		public void onLongPress(MotionEvent e) {

		}

		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2,
				float distanceX, float distanceY) {
			return false;
		}

		@Override
		public void onShowPress(MotionEvent e) {

		}

		@Override
		public boolean onSingleTapUp(MotionEvent e) {
			return false;
		}
	}

	public class OnClick implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			Intent intent = new Intent(AcMainHelp.this, AcMainCategory.class);
			startActivity(intent);
			AcMainHelp.this.finish();
		}

	}
}
