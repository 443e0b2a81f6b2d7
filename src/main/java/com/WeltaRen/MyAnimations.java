/*
 * Builds four slide animations through one helper: pair inFromRightAnimation with
 * outToLeftAnimation to move forward, and inFromLeftAnimation with outToRightAnimation to move
 * back.
 */
package com.WeltaRen;

import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;

/**
 * Horizontal page slides over the full parent width; every call gives a new animation.
 */
public class MyAnimations {
	private static final int DURATION = 500;

	public static Animation inFromRightAnimation() {
		return slide(1.0f, 0.0f);
	}

	public static Animation outToLeftAnimation() {
		return slide(0.0f, -1.0f);
	}

	public static Animation inFromLeftAnimation() {
		return slide(-1.0f, 0.0f);
	}

	public static Animation outToRightAnimation() {
		return slide(0.0f, 1.0f);
	}

	/**
	 * Offsets are fractions of the parent width, so 1.0 starts one full width to the right and
	 * -1.0 ends one full width to the left; Y stays 0, and the accelerate curve starts slowly over
	 * the 500 ms.
	 */
	private static Animation slide(float fromX, float toX) {
		Animation anim = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, fromX,
				Animation.RELATIVE_TO_PARENT, toX, Animation.RELATIVE_TO_PARENT, 0.0f,
				Animation.RELATIVE_TO_PARENT, 0.0f);
		anim.setDuration(DURATION);
		anim.setInterpolator(new AccelerateInterpolator());
		return anim;
	}
}
