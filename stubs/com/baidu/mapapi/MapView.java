// Stand-in for the map SDK's MapView. It draws no map: a plain background, the overlays' markers
// and, when enabled, "-"/"+" zoom buttons. Points map to pixels linearly around the controller's
// centre (256 * 2^zoom pixels for 360 degrees). Children are laid out at the point of their
// MapView.LayoutParams; a tap goes to the overlays, topmost first.
package com.baidu.mapapi;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

public class MapView extends ViewGroup {
	private final MapController controller = new MapController(this);
	private final List<Overlay> overlays = new ArrayList<Overlay>();
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private boolean zoomControls;

	private final Projection projection = new Projection() {
		public Point toPixels(GeoPoint p, Point out) {
			if (out == null)
				out = new Point();
			double s = scale();
			GeoPoint c = controller.getCenter();
			// Latitude is scaled linearly here, like longitude, whereas the real SDK projects with
			// a Mercator-style projection, so pixel positions away from the centre differ from the
			// real map's.
			out.set((int) Math.round(getWidth() / 2.0 + (p.getLongitudeE6() - c.getLongitudeE6()) * s),
					(int) Math.round(getHeight() / 2.0 - (p.getLatitudeE6() - c.getLatitudeE6()) * s));
			return out;
		}

		public GeoPoint fromPixels(int x, int y) {
			double s = scale();
			GeoPoint c = controller.getCenter();
			return new GeoPoint((int) Math.round(c.getLatitudeE6() - (y - getHeight() / 2.0) / s),
					(int) Math.round(c.getLongitudeE6() + (x - getWidth() / 2.0) / s));
		}
	};

	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setWillNotDraw(false);
	}

	/** Child layout: the child's point is placed at its alignment (Gravity bits; 81 = bottom centre). */
	public static class LayoutParams extends ViewGroup.LayoutParams {
		public GeoPoint point;
		public int alignment;

		public LayoutParams(int width, int height, GeoPoint point, int alignment) {
			super(width, height);
			this.point = point;
			this.alignment = alignment;
		}
	}

	public void setBuiltInZoomControls(boolean on) {
		zoomControls = on;
		invalidate();
	}

	public MapController getController() {
		return controller;
	}

	public List<Overlay> getOverlays() {
		return overlays;
	}

	public Projection getProjection() {
		return projection;
	}

	public int getMaxZoomLevel() {
		return 18;
	}

	public int getMinZoomLevel() {
		return 3;
	}

	/** Pixels per unit of 10^-6 degree at the current zoom. */
	private double scale() {
		return 256.0 * (1 << controller.getZoom()) / 360e6;
	}

	void refresh() {
		requestLayout();
		invalidate();
	}

	private int buttonSize() {
		return (int) (40 * getResources().getDisplayMetrics().density);
	}

	@Override
	protected void onMeasure(int widthSpec, int heightSpec) {
		measureChildren(widthSpec, heightSpec);
		setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthSpec),
				getDefaultSize(getSuggestedMinimumHeight(), heightSpec));
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		Point p = new Point();
		for (int i = 0; i < getChildCount(); i++) {
			View v = getChildAt(i);
			if (v.getVisibility() == GONE)
				continue;
			int w = v.getMeasuredWidth(), h = v.getMeasuredHeight(), a = 0;
			p.set(0, 0);
			if (v.getLayoutParams() instanceof LayoutParams) {
				LayoutParams lp = (LayoutParams) v.getLayoutParams();
				a = lp.alignment;
				if (lp.point != null)
					projection.toPixels(lp.point, p);
			}
			int ha = a & Gravity.HORIZONTAL_GRAVITY_MASK, va = a & Gravity.VERTICAL_GRAVITY_MASK;
			int x = p.x - (ha == Gravity.CENTER_HORIZONTAL ? w / 2 : ha == Gravity.RIGHT ? w : 0);
			int y = p.y - (va == Gravity.CENTER_VERTICAL ? h / 2 : va == Gravity.BOTTOM ? h : 0);
			v.layout(x, y, x + w, y + h);
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		canvas.drawColor(0xFFE8ECDC);
		for (Overlay o : overlays)
			o.draw(canvas, this, false);
		if (zoomControls) {
			int z = buttonSize(), w = getWidth(), h = getHeight();
			paint.setColor(0xDDFFFFFF);
			canvas.drawRect(w - 2 * z, h - z, w, h, paint);
			paint.setColor(Color.BLACK);
			paint.setTextSize(z * 0.7f);
			paint.setTextAlign(Paint.Align.CENTER);
			canvas.drawText("-", w - 1.5f * z, h - 0.3f * z, paint);
			canvas.drawText("+", w - 0.5f * z, h - 0.3f * z, paint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent e) {
		// Only the lift of a finger counts, as a tap at that point: a drag neither pans the map
		// nor moves the centre, unlike the real MapView, which pans when dragged.
		if (e.getAction() == MotionEvent.ACTION_UP)
			tap((int) e.getX(), (int) e.getY());
		return true;
	}

	private void tap(int x, int y) {
		int z = buttonSize();
		if (zoomControls && y >= getHeight() - z && x >= getWidth() - 2 * z) {
			controller.setZoom(controller.getZoom() + (x >= getWidth() - z ? 1 : -1));
			return;
		}
		GeoPoint p = projection.fromPixels(x, y);
		for (int i = overlays.size() - 1; i >= 0; i--)
			if (overlays.get(i).onTap(p, this))
				return;
	}
}
