/*
 * Hosts the main tabbed area: four toolbar TextViews pick which activity is embedded in the
 * rlContainer layout through LocalActivityManager, and the tapped button is highlighted. Search
 * broadcasts on ACTION_SEARCH swap the embedded screen between the live list and its search
 * result, or reload the VOD list at a given level with a key. Back leaves to the main category
 * screen. The live list is loaded first in onCreate, where the receiver is also registered;
 * onDestroy releases it.
 */
package com.WeltaRen;

import android.app.ActivityGroup;
import android.app.LocalActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.LanveZo.R;

import java.util.Vector;

public class AcMain extends ActivityGroup {

	private TextView tvLive, tvVod, tvFavorite, tvMap;

	// 搜索源
	public int SearchSource = -1;

	public final static int RESET_LIVE = 6;
	public final static int RESET_VOD = 7;
	public final static int SHOW_OPTION = 8;
	public final static int SHOW_ABOUT = 9;

	public static int SHOW_VIEW = -1;
	public static int CurrentView = 0;

	public String current;

	public final static int SEARCH_LIVE = 4;
	public final static int SEARCH_VOD = 5;
	/**
	 * Level passed to embedded screens; toolbar switches always start them at level 0.
	 */
	private static final int LIVE = 0;

	public static final String ACTION_SEARCH = "search";
	private MyReceiver receiver = new MyReceiver();



	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ac_main);

		InitView();
		LoadActivity(AcLiveList.class, LIVE, null);
		registerReceiver(receiver, new IntentFilter(ACTION_SEARCH));
	}

	/**
	 * 初始化控件
	 */
	private void InitView() {
		tvLive = (TextView) findViewById(R.id.tvLive);
		tvVod = (TextView) findViewById(R.id.tvVod);
		tvFavorite = (TextView) findViewById(R.id.tvFavorite);
		tvMap = (TextView) findViewById(R.id.tvMap);
		OnToolBoxClick onClick = new OnToolBoxClick();
		tvLive.setOnClickListener(onClick);
		tvVod.setOnClickListener(onClick);
		tvFavorite.setOnClickListener(onClick);
		tvMap.setOnClickListener(onClick);
	}

	/**
	 * Starts the activity registered under the class name, with level and key as extras, and shows
	 * its window as the only child of the container. current keeps the class name of what is
	 * shown.
	 */
	private void LoadActivity(Class<?> target, int level, String key) {
		Intent intent = new Intent(this, target);

		intent.putExtra("level", level);
		intent.putExtra("key", key);
		RelativeLayout container = (RelativeLayout) findViewById(R.id.rlContainer);
		container.removeAllViews();
		LocalActivityManager llm = this.getLocalActivityManager();
		// LocalActivityManager keeps one activity per id, so a running instance under the same id
		// can be shown again instead of a new one.
		Window win = llm.startActivity(target.getName(), intent);
		container.addView(win.getDecorView());
		current = target.getName();
	}

	class OnToolBoxClick implements View.OnClickListener {
		@Override
		public void onClick(View v) {

			// Only the four toolbar views are wired to this listener, so each tap maps to a
			// target.
			Class<?> target = null;
			TextView tv = (TextView) v;
			switch (v.getId()) {


			case R.id.tvLive:
				target = AcLiveList.class;
				break;
			case R.id.tvVod:
				target = AcVodList.class;
				break;
			case R.id.tvFavorite:
				target = AcFavorite.class;
				break;
			case R.id.tvMap:
				target = AcBigMap.class;
				break;
			}

			LoadActivity(target, LIVE, null);
			SelectButton(tv);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean flag = false;
		if (keyCode == KeyEvent.KEYCODE_BACK) {

			// Back opens the main category screen without finishing; any other key returns false
			// without calling super.
			Intent it = new Intent(AcMain.this, AcMainCategory.class);
			startActivity(it);
			flag = true;
		}
		return flag;
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// A back press is caught here before normal dispatch: the main category screen opens and
		// this group finishes.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {

			Intent intent = new Intent(this, AcMainCategory.class);
			startActivity(intent);
			finish();

			return false;
		}
		return super.dispatchKeyEvent(event);
	}

	@Override
	public boolean onSearchRequested() {
		// Returning false turns off the search key's default search UI for this screen.
		return false;
	}

	class MyReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {

			System.out.println("加载搜索");
			String parent = intent.getStringExtra("parent");

			// AcVodList's search sends no "parent" but "what" SEARCH_VOD: a new VOD tab shows the
			// result at its level. Any other broadcast must carry "parent".
			if (intent.getIntExtra("what", -1) == SEARCH_VOD) {
				// Destroying the old instance first lets the new intent, with its level and key,
				// reach a fresh activity instead of the one already kept under that id.
				getLocalActivityManager().destroyActivity(AcVodList.class.getName(), true);
				LoadActivity(AcVodList.class, intent.getIntExtra("level", LIVE), intent.getStringExtra("key"));
			} else if (parent.equals(AcLiveList.class.getName())) {

				// A search from the live list replaces it with a fresh search-result screen for
				// the given key.
				String key = intent.getStringExtra("key");
				getLocalActivityManager().destroyActivity(AcSearchLiveResult.class.getName(), true);
				LoadActivity(AcSearchLiveResult.class, LIVE, key);
			} else if (parent.equals(AcSearchLiveResult.class.getName())) {

				// Leaving the search result shows the live list again at level 0; a parent that
				// matches none of these is ignored.
				LoadActivity(AcLiveList.class, LIVE, null);
			}

		}
	}

	@Override
	protected void onDestroy() {

		unregisterReceiver(receiver);
		super.onDestroy();
	}

	/**
	 * 是否有子节点
	 */
	public boolean isHasParent(Vector<UnitItem> list) {
		// Returns true as soon as any item is a directory; an empty list gives false.
		for (int i = 0; i < list.size(); i++) {
			if (list.get(i).isDir) {
				return true;
			}
		}
		return false;
	}

	private void ResetTextView(TextView tv, int resId) {

		// Puts the icon above the text and removes any highlight background.
		Drawable d = getResources().getDrawable(resId);
		tv.setCompoundDrawablesWithIntrinsicBounds(null, d, null, null);
		tv.setBackgroundDrawable(null);
	}

	private void ResetAll() {

		ResetTextView(tvLive, R.drawable.main_live_0);
		ResetTextView(tvVod, R.drawable.main_vod_0);
		ResetTextView(tvFavorite, R.drawable.main_favorite_0);
		ResetTextView(tvMap, R.drawable.main_map_0);

	}

	private void SelectButton(TextView tv) {

		// All four buttons go back to their plain icons first, so only the tapped one ends up
		// highlighted; a view that is not one of the four leaves them all plain.
		ResetAll();
		if (tv.equals(tvLive)) {

			tv.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.main_live_1), null,
					null);
			tv.setBackgroundResource(R.drawable.toolbox_gray_background);
		} else if (tv.equals(tvVod)) {

			tv.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.main_vod_1), null,
					null);
			tv.setBackgroundResource(R.drawable.toolbox_gray_background);
		} else if (tv.equals(tvFavorite)) {

			tv.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.main_favorite_1),
					null, null);
			tv.setBackgroundResource(R.drawable.toolbox_gray_background);
		} else if (tv.equals(tvMap)) {

			tv.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.main_map_1), null,
					null);
			tv.setBackgroundResource(R.drawable.toolbox_gray_background);
		}
	}
}
