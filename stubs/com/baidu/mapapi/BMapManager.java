// Stand-in for the map SDK's engine manager. The stand-in map needs no engine, no network and no
// key, so these calls only mark the points where the real SDK would start and stop its engine.
package com.baidu.mapapi;

import android.content.Context;

public class BMapManager {
	public BMapManager(Context context) {
	}

	/** The key is not checked; listener is the SDK's general listener, never called back here. */
	public void init(String key, Object listener) {
	}

	public void start() {
	}

	public void stop() {
	}

	public void destroy() {
	}
}
