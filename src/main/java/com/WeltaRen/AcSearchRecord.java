package com.WeltaRen;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import com.LanveZo.R;

/**
 * Search of the recordings of one camera, opened from AcRecordList with the extras deviceId and
 * title (the camera's name, shown as the title). Only the screen is set up so far.
 */
public class AcSearchRecord extends Activity {
	private String deviceId;
	private String title;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ac_search_record);
		deviceId = getIntent().getStringExtra("deviceId");
		title = getIntent().getStringExtra("title");
		((TextView) findViewById(R.id.tvTitle)).setText(title);
	}
}
