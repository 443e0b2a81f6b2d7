// Stand-in for the map SDK's MapController: holds the zoom level and the centre of a MapView.
package com.baidu.mapapi;

public class MapController {
	private final MapView mapView;
	private int zoom = 12;
	private GeoPoint center = new GeoPoint(0, 0);

	MapController(MapView mapView) {
		this.mapView = mapView;
	}

	/** Sets the zoom level, kept within the MapView's minimum and maximum. */
	public void setZoom(int zoom) {
		this.zoom = Math.max(mapView.getMinZoomLevel(), Math.min(mapView.getMaxZoomLevel(), zoom));
		mapView.refresh();
	}

	/** Moves the centre of the map to p; null leaves it where it is. */
	public void setCenter(GeoPoint p) {
		if (p != null) {
			center = p;
			mapView.refresh();
		}
	}

	public int getZoom() {
		return zoom;
	}

	public GeoPoint getCenter() {
		return center;
	}
}
