// Stand-in for the map SDK's ItemizedOverlay: draws one marker per item (north to south, so lower
// markers lie on top) and reports the focused item to its listener when a marker is tapped, null
// when a tap misses every marker.
package com.baidu.mapapi;

import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public abstract class ItemizedOverlay<Item extends OverlayItem> extends Overlay {
	/** Pixels around a marker's bounds that still count as a tap on it. */
	private static final int SLOP = 10;
	private final Drawable defaultMarker;
	private final List<Item> items = new ArrayList<Item>();
	private Integer[] order = new Integer[0];
	private Item focus;
	private OnFocusChangeListener listener;

	public interface OnFocusChangeListener {
		@SuppressWarnings("rawtypes")
		void onFocusChanged(ItemizedOverlay overlay, OverlayItem newFocus);
	}

	public ItemizedOverlay(Drawable defaultMarker) {
		this.defaultMarker = defaultMarker;
	}

	protected abstract Item createItem(int i);

	public abstract int size();

	/** Reads the items through createItem(0 .. size()-1); call once they all exist. */
	protected final void populate() {
		items.clear();
		for (int i = 0; i < size(); i++)
			items.add(createItem(i));
		order = new Integer[items.size()];
		for (int i = 0; i < order.length; i++)
			order[i] = i;
		Arrays.sort(order, (a, b) -> Integer.compare(items.get(b).getPoint().getLatitudeE6(),
				items.get(a).getPoint().getLatitudeE6()));
	}

	/** Sets the bounds of d so that its bottom centre sits on the item's point. */
	protected static Drawable boundCenterBottom(Drawable d) {
		int w = d.getIntrinsicWidth(), h = d.getIntrinsicHeight();
		d.setBounds(-w / 2, -h, w - w / 2, 0);
		return d;
	}

	/** Index of the item drawn in place drawingOrder. */
	protected int getIndexToDraw(int drawingOrder) {
		return order[drawingOrder];
	}

	@Override
	public void draw(Canvas canvas, MapView mapView, boolean shadow) {
		if (shadow)
			return;
		Point p = new Point();
		for (int i = 0; i < items.size(); i++) {
			mapView.getProjection().toPixels(items.get(getIndexToDraw(i)).getPoint(), p);
			canvas.save();
			canvas.translate(p.x, p.y);
			defaultMarker.draw(canvas);
			canvas.restore();
		}
	}

	@Override
	public boolean onTap(GeoPoint p, MapView mapView) {
		Point t = mapView.getProjection().toPixels(p, null), q = new Point();
		for (int i = items.size() - 1; i >= 0; i--) {
			int index = getIndexToDraw(i);
			mapView.getProjection().toPixels(items.get(index).getPoint(), q);
			Rect r = new Rect(defaultMarker.getBounds());
			r.offset(q.x, q.y);
			r.inset(-SLOP, -SLOP);
			if (r.contains(t.x, t.y))
				return onTap(index);
		}
		setFocus(null);
		return false;
	}

	/** The marker of item index was tapped: it takes the focus. */
	protected boolean onTap(int index) {
		setFocus(items.get(index));
		return true;
	}

	private void setFocus(Item item) {
		if (item != focus) {
			focus = item;
			if (listener != null)
				listener.onFocusChanged(this, item);
		}
	}

	public void setOnFocusChangeListener(OnFocusChangeListener listener) {
		this.listener = listener;
	}

	/** Centre of the box around all items; null when there are none. */
	public GeoPoint getCenter() {
		if (items.isEmpty())
			return null;
		int n = Integer.MIN_VALUE, s = Integer.MAX_VALUE, e = Integer.MIN_VALUE, w = Integer.MAX_VALUE;
		for (Item item : items) {
			GeoPoint g = item.getPoint();
			n = Math.max(n, g.getLatitudeE6());
			s = Math.min(s, g.getLatitudeE6());
			e = Math.max(e, g.getLongitudeE6());
			w = Math.min(w, g.getLongitudeE6());
		}
		return new GeoPoint((n + s) / 2, (e + w) / 2);
	}
}
