/*
 * Shows the nodes in CommonData.MapList as markers on a Baidu map inside a panel that slides in
 * with an animation, along with an address and a latitude and longitude taken from the launching
 * intent. InitView initialises the BMapManager before the MapView is used, and the lifecycle
 * methods start, stop and destroy that same manager. Half a second after setup, a handler zooms
 * the map so all markers fit. Exiting, by button or back key, plays a hide animation and finishes
 * only when it ends; the play button appears only when the list holds exactly one node.
 */
package com.WeltaRen;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.LanveZo.R;
import com.baidu.mapapi.BMapManager;
import com.baidu.mapapi.MapActivity;
import com.baidu.mapapi.MapView;

import java.util.List;

public class AcSmallMap extends MapActivity
{
	private Button btnExit, btnPlay;
	private RelativeLayout rlContainer, rlParent;
	private TextView tvLocation, tvAddress;
	private MapView mapView;
	/**
	 * Set to null in onDestroy, so onResume and onPause skip a destroyed manager.
	 */
	private BMapManager mBMapMan = null;
	private IntestingLocations locationLayer;
	private Handler handler;
	private List<PlayNode> trees;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ac_small_map);
		InitView();
	}

	private void InitView()
	{
		mBMapMan = new BMapManager(this);
		mBMapMan.init("YOUR_BAIDU_MAP_KEY", null);
		super.initMapActivity(mBMapMan);
		mapView = (MapView) this.findViewById(R.id.mapView);
		mapView.setBuiltInZoomControls(false);
		mapView.getController().setZoom(15);

		// 加载标注绘制器
		Drawable marker = getResources().getDrawable(R.drawable.marker);
		// A Drawable draws nothing until it has bounds, so the marker is given its own intrinsic
		// size.
		marker.setBounds(0, 0, marker.getIntrinsicWidth(),
				marker.getIntrinsicHeight());
		trees = CommonData.MapList;
		locationLayer = new IntestingLocations(AcSmallMap.this, trees, mapView,
				marker);
		// 从外部传入的
		Intent intent = getIntent();
		mapView.getOverlays().add(locationLayer);
		mapView.getController().setCenter(locationLayer.getCenter());

		rlParent = (RelativeLayout) findViewById(R.id.rlParent);
		// Passing null still marks the view clickable, so taps on the panel are consumed here and
		// do not reach views underneath.
		rlParent.setOnClickListener(null);
		rlParent.startAnimation(AnimationUtils.loadAnimation(this,
				R.anim.small_map_show));
		rlContainer = (RelativeLayout) findViewById(R.id.rlContainer);
		rlContainer.setOnClickListener(null);
		btnExit = (Button) findViewById(R.id.btnExit);
		btnExit.setOnClickListener(new OnClick());
		btnPlay = (Button) findViewById(R.id.btnPlay);
		btnPlay.setOnClickListener(new OnClick());
		if (trees.size() == 1)
		{
			btnPlay.setVisibility(View.VISIBLE);
		} else
		{
			btnPlay.setVisibility(View.GONE);
		}
		tvAddress = (TextView) findViewById(R.id.tvAddress);
		tvAddress.setText(getString(R.string.place_address) + ":"
				+ intent.getStringExtra("address"));

		tvLocation = (TextView) findViewById(R.id.tvLocation);
		// The extras are divided by 1e6 for display; for example, 23000000 shows as 23.0.
		double lat = intent.getDoubleExtra("lat", 23138335.099999998) / 1e6;
		double lon = intent.getDoubleExtra("lon", 113344883.4) / 1e6;
		tvLocation.setText(getString(R.string.lat) + ":" + lat + "\n"
				+ getString(R.string.lon) + ":" + lon);

		handler = new MyHandler();
		// The thread only posts the message; because the handler was built on the UI thread, the
		// zoom itself runs there 500 ms later.
		new MyThread().start();
	}

	class MyHandler extends Handler
	{
		// 缩放地图使所有标注可见
		public void dispatchMessage(Message msg)
		{
			super.dispatchMessage(msg);
			// Runs after the base dispatch for every message, whatever its content.
			MapUtils.ZoomToAllVisible(locationLayer.locations, mapView, 3);
		};
	}

	class MyThread extends Thread
	{
		@Override
		public void run()
		{
			super.run();
			handler.sendEmptyMessageDelayed(0, 500);
		}

	}

	public void Play()
	{

	}

	class OnClick implements View.OnClickListener
	{

		@Override
		public void onClick(View v)
		{
			switch (v.getId())
			{
			case R.id.btnExit:
				Animation anim = AnimationUtils.loadAnimation(AcSmallMap.this,
						R.anim.small_map_hide);
				anim.setAnimationListener(new OnAnimation());
				rlParent.startAnimation(anim);
				break;
			case R.id.btnPlay:
				// The single map node becomes the play list, so index 0 is that node.
				CommonData.PlayList = trees;
				Intent intent = new Intent(AcSmallMap.this, AcLive.class);
				intent.putExtra("index", 0);
				intent.putExtra("parent", "map");
				startActivity(intent);
			default:
				break;
			}
		}
	}

	public class OnAnimation implements Animation.AnimationListener
	{
		@Override
		public void onAnimationEnd(Animation arg0)
		{
			finish();
		}

		@Override
		public void onAnimationRepeat(Animation animation)
		{

		}

		@Override
		public void onAnimationStart(Animation animation)
		{
		}
	}

	@Override
	protected boolean isRouteDisplayed()
	{
		return true;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		if (keyCode == KeyEvent.KEYCODE_BACK)
		{
			Animation anim = AnimationUtils.loadAnimation(this,
					R.anim.small_map_hide);
			anim.setAnimationListener(new OnAnimation());
			rlParent.startAnimation(anim);
			// Returning true keeps the default back handling from closing the activity before the
			// hide animation finishes.
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onPause()
	{
		super.onPause();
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
			mBMapMan = null;
		}
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		if (mBMapMan != null)
		{
			mBMapMan.start();
		}
	}
}
