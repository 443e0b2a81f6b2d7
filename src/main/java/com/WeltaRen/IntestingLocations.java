/*
 * Puts one marker on a Baidu map for each PlayNode and shows one shared pop-up balloon for the
 * marker in focus. The constructor builds the items, inflates the balloon once, adds it hidden to
 * the map, then calls populate. After that, the overlay reads its items through size and
 * createItem. Nodes without their own latitude and longitude get a random position near LAT and
 * LON. Focusing a marker moves and fills the balloon, and its button opens AcLive at the node
 * whose route matches the marker.
 */
package com.WeltaRen;

import android.content.Context;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.OvershootInterpolator;
import android.widget.Button;
import android.widget.TextView;

import com.LanveZo.R;
import com.baidu.mapapi.GeoPoint;
import com.baidu.mapapi.ItemizedOverlay;
import com.baidu.mapapi.MapView;
import com.baidu.mapapi.OverlayItem;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

class IntestingLocations extends ItemizedOverlay<OverlayItem> {
	/**
	 * Items are added in playNodes order, so an item's index equals its node's index.
	 */
	public List<OverlayItem> locations = new ArrayList<OverlayItem>();
	private Drawable marker;
	private Context context;
	private MapView mapView;
	private View popView;
	private List<PlayNode> playNodes;
	public static final double LAT = 2.8138335099999998E07;
	public static final double LON = 1.123448834E08;
	public IntestingLocations(Context context, List<PlayNode> playNodes,MapView mapView, Drawable defaultMarker) {
		super(defaultMarker);
		this.mapView = mapView;
		this.context = context;
		this.playNodes=playNodes;
		
		for (int i = 0; i < playNodes.size(); i++) {
			addLocation(playNodes.get(i));
		}
		
		popView = LayoutInflater.from(context).inflate(R.layout.overlay_pop,
				null);
		popView.setVisibility(View.GONE);
		mapView.addView(popView, new MapView.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, null,
				81));// 底部居中

		OnItemFocus focus = new OnItemFocus();
		this.marker = defaultMarker;
		this.setOnFocusChangeListener(focus);
		// populate must come after the addLocation loop, because it reads size and createItem over
		// the finished list.
		populate();
	}

	private void addLocation(PlayNode playNode) {
		GeoPoint point = null;
		
		
		// Each offset is 0 to 9 steps of 1,000,000: a draw of 3 adds 3,000,000 to the base value.
		// The int cast below then drops any fraction.
		Random random=new Random();
		double lat=LAT+random.nextInt(10)*1000*1000;
		double lon=LON+random.nextInt(10)*1000*1000;
		if(playNode.HasLatLon()){
			System.out.println("真实地址：lat-->"+playNode.getLat()+"  lon-->"+playNode.getLon());
			point = new GeoPoint((int) playNode.getLat(), (int) playNode.getLon());
		}
		else{
			System.out.println("模拟地址：lat-->"+lat+"  lon-->"+lon);
			point = new GeoPoint((int)lat, (int)lon);// 经纬度
		}
		// The route is stored as the snippet, and the balloon button later matches it against the
		// node routes.
		OverlayItem location = new OverlayItem(point, playNode.getName(),playNode.getRoute());// 气球显示——中心点、主标题、副标题（route）
		locations.add(location);
	}

	@Override
	public void draw(Canvas canvas, MapView mapView, boolean shadow) {// 解决气球停的是底部不是底部中心的方法
		// The shadow argument is ignored, so both passes draw as the non-shadow pass.
		super.draw(canvas, mapView, false);
		boundCenterBottom(marker);
	}

	@Override
	protected int getIndexToDraw(int drawingOrder) {// 气球的画图覆盖问题
		return super.getIndexToDraw(drawingOrder);
	}

	@SuppressWarnings("rawtypes")
	class OnItemFocus implements ItemizedOverlay.OnFocusChangeListener {
		@SuppressWarnings("unchecked")
		@Override
		public void onFocusChanged(ItemizedOverlay overlay, OverlayItem newFocus) {
			
			if (popView != null) // 将上次点击的气球隐藏掉
			{
				popView.setVisibility(View.GONE);
				System.out.println("不可见");
			}
			// With no focused marker the balloon stays hidden from the step above.
			if (newFocus == null)
			{
				System.out.println("空");
				return;
			}
			else {
				MapView.LayoutParams p = (MapView.LayoutParams) popView
						.getLayoutParams();
				mapView.getController().setCenter(newFocus.getPoint());
				
				// Moving the layout anchor to the marker point places the balloon there once
				// updateViewLayout runs.
				p.point = newFocus.getPoint();
				TextView tvTitle = (TextView) popView.findViewById(R.id.tvTitle);
				TextView tvContent = (TextView) popView
						.findViewById(R.id.tvContent);
				Button btnGo=(Button)popView
						.findViewById(R.id.btnGo);
				// The listener gets the raw snippet, so GetTreeItem compares the unchanged route
				// and not the display text.
				btnGo.setOnClickListener(new OnButtonClick(newFocus.getSnippet()));

				tvTitle.setText(newFocus.getTitle());
				String snippet = newFocus.getSnippet().replace("###", "-");
				// A snippet longer than 18 characters is cut to 18 plus an ellipsis; a
				// 25-character route shows only its first 18.
				if (snippet.length() > 18) {
					tvContent.setText(snippet.subSequence(0, 18) + "…");
				} else {
					tvContent.setText(snippet.replace("###", "-"));
				}
				popView.setVisibility(View.VISIBLE);
				mapView.updateViewLayout(popView, p);

				OvershootInterpolator inter = new OvershootInterpolator(2);// 气球的动画
				Animation anim = AnimationUtils.loadAnimation(context, R.anim.popu);
				
				anim.setInterpolator(inter);
				anim.setFillAfter(false);
				popView.startAnimation(anim);
			}

		}
		
		
		class OnButtonClick implements View.OnClickListener{
			private String route; 
			public OnButtonClick(String route){
				this.route=route;
			}

			@Override
			public void onClick(View v) {
				// The whole node list goes to CommonData.PlayList, and the position found in it is
				// passed as index.
				CommonData.PlayList=playNodes;
				int index=GetTreeItem(route);
				Intent intent = new Intent(context,
						AcLive.class);
				intent.putExtra("parent", "map");
				intent.putExtra("index",index);
				context.startActivity(intent);
			}
			
		}
		
		/**
		 * Returns the index of the first node whose route equals the given one, or -1 when none
		 * matches.
		 */
		public int GetTreeItem(String route){
			int i;
			for(i=0;i<playNodes.size();i++){
				if(playNodes.get(i).getRoute().equals(route))
					return i;
			}
			return -1;
		}
		
	}
	@Override
	protected OverlayItem createItem(int i) {
		return locations.get(i);
	}

	@Override
	public int size() {
		return locations.size();
	}

}
