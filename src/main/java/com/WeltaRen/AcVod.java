package com.WeltaRen;

import android.app.Activity;
import android.os.Bundle;

import com.LanveZo.R;

/**
 * Player for the recording AcVodList chose; the address, caption and player type are in
 * StreamData (TargetUrl, Caption, PlayerType). Only the screen is set up so far.
 */
public class AcVod extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ac_vod);
	}
}
