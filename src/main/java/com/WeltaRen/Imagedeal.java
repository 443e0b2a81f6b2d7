/*
 * Changes an ImageView's picture by editing a Matrix and applying it after every touch event. A
 * gesture snapshots the matrix in savedMatrix when it begins, and each move rebuilds from that
 * snapshot. Offsets and scales are therefore measured from where the gesture began, not added up
 * event by event. A call to set must come for each event of a touch, from ACTION_DOWN on.
 */
package com.WeltaRen;

import android.graphics.Matrix;
import android.graphics.PointF;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

/**
 * Drag with one finger and pinch-zoom with two on one ImageView, through its image matrix.
 */
public class Imagedeal {
	private static final int NONE = 0;
	private static final int DRAG = 1;
	private static final int ZOOM = 2;
	private ImageView img;
	private Matrix matrix = new Matrix();
	/**
	 * The matrix at the start of the current drag or pinch.
	 */
	private Matrix savedMatrix = new Matrix();
	private PointF start = new PointF();
	private PointF mid = new PointF();
	/**
	 * Finger distance when the pinch began. Zoom scales are relative to it.
	 */
	private float oldDist = 1f;
	private int mode = NONE;

	private Imagedeal(ImageView img) {
		this.img = img;
		// Start from what the view shows now, so the picture does not jump.
		matrix.set(img.getImageMatrix());
		img.setScaleType(ImageView.ScaleType.MATRIX);
		img.setImageMatrix(matrix);
	}

	public static Imagedeal getdeal(ImageView img) {
		return new Imagedeal(img);
	}

	public void set(View v, MotionEvent e) {
		// ACTION_MASK strips the pointer index, so a second finger's down and up match the cases
		// below.
		switch (e.getAction() & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN:
			savedMatrix.set(matrix);
			start.set(e.getX(), e.getY());
			mode = DRAG;
			break;
		case MotionEvent.ACTION_POINTER_DOWN:
			oldDist = spacing(e);
			// Fingers closer than 10 px do not start a zoom, so a tiny divisor cannot give a huge
			// scale. The mode stays DRAG.
			if (oldDist > 10f) {
				savedMatrix.set(matrix);
				mid.set((e.getX(0) + e.getX(1)) / 2, (e.getY(0) + e.getY(1)) / 2);
				mode = ZOOM;
			}
			break;
		case MotionEvent.ACTION_UP:
		// Lifting any finger ends the gesture. The finger still down does not drag until a new
		// ACTION_DOWN.
		case MotionEvent.ACTION_POINTER_UP:
			mode = NONE;
			break;
		case MotionEvent.ACTION_MOVE:
			if (mode == DRAG) {
				// Rebuilt from the snapshot: the translation is the full offset from the
				// touch-down point.
				matrix.set(savedMatrix);
				matrix.postTranslate(e.getX() - start.x, e.getY() - start.y);
			} else if (mode == ZOOM) {
				float newDist = spacing(e);
				if (newDist > 10f) {
					matrix.set(savedMatrix);
					// For example, a pinch that starts 100 px apart and is now 150 px apart scales
					// by 1.5 about the midpoint saved at its start.
					float scale = newDist / oldDist;
					matrix.postScale(scale, scale, mid.x, mid.y);
				}
			}
			break;
		}
		// Applied after every event, including ones that changed nothing.
		img.setImageMatrix(matrix);
	}

	private float spacing(MotionEvent e) {
		float x = e.getX(0) - e.getX(1);
		float y = e.getY(0) - e.getY(1);
		return (float) Math.sqrt(x * x + y * y);
	}

	/**
	 * Drops the view reference and the mode.
	 */
	public void stop() {
		mode = NONE;
		img = null;
	}
}
