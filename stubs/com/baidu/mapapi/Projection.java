// Stand-in for the map SDK's Projection: converts between points and view pixels.
package com.baidu.mapapi;

import android.graphics.Point;

public interface Projection {
	/** Pixel of p in the MapView, written to out (or a new Point when out is null). */
	Point toPixels(GeoPoint p, Point out);

	GeoPoint fromPixels(int x, int y);
}
