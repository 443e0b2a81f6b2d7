package com.WeltaRen;

import android.graphics.Point;

import com.baidu.mapapi.GeoPoint;
import com.baidu.mapapi.MapController;
import com.baidu.mapapi.MapView;
import com.baidu.mapapi.OverlayItem;

import java.util.List;

/**
 * Map helpers.
 */
public class MapUtils {
	/**
	 * Centres the map on the box around all items and zooms in as far as every item stays inside
	 * the view less a border of 1/(2n) of its width and height on each side. No items: no change.
	 */
	public static void ZoomToAllVisible(List<OverlayItem> items, MapView mapView, int n) {
		if (items.size() == 0)
			return;
		int north = Integer.MIN_VALUE, south = Integer.MAX_VALUE, east = Integer.MIN_VALUE, west = Integer.MAX_VALUE;
		for (OverlayItem item : items) {
			GeoPoint p = item.getPoint();
			north = Math.max(north, p.getLatitudeE6());
			south = Math.min(south, p.getLatitudeE6());
			east = Math.max(east, p.getLongitudeE6());
			west = Math.min(west, p.getLongitudeE6());
		}
		MapController controller = mapView.getController();
		controller.setCenter(new GeoPoint((north + south) / 2, (east + west) / 2));
		int bx = mapView.getWidth() / (2 * n), by = mapView.getHeight() / (2 * n);
		Point nw = new Point(), se = new Point();
		int zoom = mapView.getMaxZoomLevel();
		controller.setZoom(zoom);
		while (zoom > mapView.getMinZoomLevel()) {
			mapView.getProjection().toPixels(new GeoPoint(north, west), nw);
			mapView.getProjection().toPixels(new GeoPoint(south, east), se);
			if (nw.x >= bx && nw.y >= by && se.x <= mapView.getWidth() - bx && se.y <= mapView.getHeight() - by)
				break;
			controller.setZoom(--zoom);
		}
	}
}
