// Stand-in for the map SDK's MapActivity: an Activity that hosts MapViews.
package com.baidu.mapapi;

import android.app.Activity;

public abstract class MapActivity extends Activity {
	/** Ties the activity to its manager; the stand-in's MapView needs nothing from it. */
	public void initMapActivity(BMapManager manager) {
	}

	protected abstract boolean isRouteDisplayed();
}
