package com.WeltaRen;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;

import com.LanveZo.R;
import com.baidu.mapapi.BMapManager;
import com.baidu.mapapi.GeoPoint;
import com.baidu.mapapi.MapActivity;
import com.baidu.mapapi.MapView;

/**
 * Full-screen map of every entry from CommonData.GetAllMapChildren(). Both the back key and the
 * back button return to AcMainCategory.
 */
public class AcBigMap extends MapActivity
{
	private MapView mapView;
	private BMapManager mBMapMan = null;
	private IntestingLocations locationLayer;
	@Override
	protected void onCreate(Bundle icicle)
	{
		super.onCreate(icicle);
		setContentView(R.layout.ac_big_map);
		InitView();
	}
	
	private void InitView() {
		// initMapActivity receives the manager initialized just before it, so init must come
		// first. A rerun from onNewIntent destroys the manager it replaces.
		if (mBMapMan != null)
		{
			mBMapMan.destroy();
		}
		mBMapMan = new BMapManager(this);
		// 第一个参数是API KEY
		mBMapMan.init("YOUR_BAIDU_MAP_API_KEY", null);
		super.initMapActivity(mBMapMan);
		btnBack=(Button)findViewById(R.id.btnBack);
		btnBack.setOnClickListener(new OnClick());
		handler=new MyHandler();
		// 初始化MapView
		mapView = (MapView) findViewById(R.id.mapView);
		mapView.setBuiltInZoomControls(false);

		// 得到mMapView的控制权,可以用它控制和驱动平移和缩放
		mapView.getController().setZoom(5);

		// 设置启用内置的缩放控件
		mapView.setBuiltInZoomControls(true);

		// 得到需要标在地图上的资源
		Drawable marker = getResources().getDrawable(R.drawable.marker);
		// 为maker定义位置和边界
		marker.setBounds(0, 0, marker.getIntrinsicWidth(),
				marker.getIntrinsicHeight());
		// Clearing first means a rerun from onNewIntent replaces the marker layer instead of
		// stacking a second one, or leaves none when no children remain.
		mapView.getOverlays().clear();
		// Markers are added only when children exist. With none, locationLayer stays null and the
		// map keeps the default zoom of 5.
		if(CommonData.GetAllMapChildren().size()>0){
			locationLayer=new IntestingLocations(this,
					CommonData.GetAllMapChildren(), mapView, marker);
			// 添加ItemizedOverlay实例到mMapView
			mapView.getOverlays().add(locationLayer);
			// 设置地图中心点
			mapView.getController().setCenter(new GeoPoint(28138335,112344883));
			// MyHandler then fits the map around the markers.
			new MyThread().start();
		}
	}
	
	@Override
	public void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Runs the whole setup again so markers reflect the current CommonData.
		InitView();
	}
	
	//回退按钮
	private Button btnBack ;
	private Handler handler;
	@Override
	protected boolean isRouteDisplayed()
	{
		return true;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean handled= false ;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Intent intent=new Intent(this,AcMainCategory.class);
			startActivity(intent);
			this.finish();
			handled=true;
		} else {
			handled=super.onKeyDown(keyCode, event);
		}
		return handled;

	}
	class OnClick implements View.OnClickListener{
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btnBack:
				Intent intent=new Intent(AcBigMap.this,AcMainCategory.class);
				startActivity(intent);
				AcBigMap.this.finish();
				break;
			}
		}
	}
	@Override
	protected void onPause()
	{
		super.onPause();
		// The null check covers the manager after onDestroy has cleared it.
		if (mBMapMan != null)
		{
			mBMapMan.stop();
		}
	}
	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		if (mBMapMan != null)
		{
			mBMapMan.destroy();
			// Cleared so later lifecycle calls skip the destroyed manager.
			mBMapMan = null;
		}
	}

	/**
	 * Called when the activity is resumed. Restarts the map manager.
	 */
	@Override
	protected void onResume()
	{
		super.onResume();
		if (mBMapMan != null)
		{
			System.out.println("onResume");
			mBMapMan.start();
		}
	}
	/**
	 * Posts one empty message after 300 ms; MyHandler then fits the map around the markers.
	 */
	class MyThread extends Thread{
		@Override
		public void run() {
			super.run();
			handler.sendEmptyMessageDelayed(0, 300);
		}
	}
	class MyHandler extends Handler{
		@Override
		public void dispatchMessage(Message msg) {
			super.dispatchMessage(msg);
			MapUtils.ZoomToAllVisible(locationLayer.locations, mapView, 3);
		}
	}
}
