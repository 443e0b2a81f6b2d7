/*
 * Builds a four-page guide in a ViewFlipper and pages through it in two ways: a horizontal fling,
 * which the GestureDetector passes to OnGesture, or the last and next buttons, which go through
 * OnClick. Both routes end in ShowNext or ShowPrevious. Those methods set the slide animations for
 * the direction before they flip. InitView must run after setContentView, because it looks up the
 * flipper and buttons in the inflated layout.
 */
package com.WeltaRen;

import android.app.Activity;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ViewFlipper;

import com.LanveZo.R;

/**
 * First-use guide: the pages guider_view1..4 in a flipper, moved by a swipe or by the last/next
 * buttons; both wrap around. Back (button or key) returns to the screen that opened it.
 */
public class AcAboutNew extends Activity {
	/**
	 * The order here is the page order: each layout is appended to the flipper in turn.
	 */
	private final int[] PAGES = { R.layout.guider_view1, R.layout.guider_view2,
			R.layout.guider_view3, R.layout.guider_view4 };
	private ViewFlipper guidePages;
	private GestureDetector gd;
	private Button btnBack;
	/**
	 * Compared with MotionEvent x positions in pixels and GestureDetector velocities in pixels per
	 * second. A swipe counts only when it passes both limits.
	 */
	private static final int FLING_MIN_DISTANCE = 100;
	private static final int FLING_MIN_VELOCITY = 200;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.ac_about_new);
		InitView();
	}

	public void InitView() {
		guidePages = (ViewFlipper) findViewById(R.id.guidePages);
		LayoutInflater inflater = LayoutInflater.from(this);
		// The pages are inflated without a parent and then added. The flipper shows its first
		// child, guider_view1, until a flip.
		for (int i = 0; i < PAGES.length; i++)
			guidePages.addView(inflater.inflate(PAGES[i], null));
		gd = new GestureDetector(this, new OnGesture());
		// Every touch on the flipper goes to the detector, and the detector's result becomes the
		// touch result.
		guidePages.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return gd.onTouchEvent(event);
			}
		});
		// Claims the touch so the move and up events reach the detector.
		guidePages.setLongClickable(true);
		btnBack = (Button) findViewById(R.id.btnBack);
		btnBack.setOnClickListener(new OnClick());
		findViewById(R.id.page_last).setOnClickListener(new OnClick());
		findViewById(R.id.page_next).setOnClickListener(new OnClick());
	}

	public void ShowNext() {
		// The animations are set again on every flip because the other direction may have replaced
		// them.
		guidePages.setInAnimation(MyAnimations.inFromRightAnimation());
		guidePages.setOutAnimation(MyAnimations.outToLeftAnimation());
		// At the last page, the flipper's showNext wraps to the first page.
		guidePages.showNext();
	}

	public void ShowPrevious() {
		guidePages.setInAnimation(MyAnimations.inFromLeftAnimation());
		guidePages.setOutAnimation(MyAnimations.outToRightAnimation());
		// At the first page, showPrevious wraps to the last page.
		guidePages.showPrevious();
	}

	public class OnClick implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btnBack:
				finish();
				break;
			case R.id.page_last:
				ShowPrevious();
				break;
			case R.id.page_next:
				ShowNext();
				break;
			}
		}
	}

	public class OnGesture extends GestureDetector.SimpleOnGestureListener {
		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
				float velocityY) {
			// Right to left shows the next page, left to right the previous one.
			if (e1.getX() - e2.getX() > FLING_MIN_DISTANCE
					&& Math.abs(velocityX) > FLING_MIN_VELOCITY) {
				// For example, a start at x=400 and an end at x=250 is 150 px leftward, more than
				// 100, so the next page shows if the speed passes 200.
				ShowNext();
			} else if (e2.getX() - e1.getX() > FLING_MIN_DISTANCE
					&& Math.abs(velocityX) > FLING_MIN_VELOCITY) {
				ShowPrevious();
			}
			// The result is false whether or not the page changed.
			return false;
		}
	}
}
