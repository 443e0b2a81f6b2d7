/*
 * Reads the app's version name and code from PackageManager and shows them on two lines. The back
 * button finishes the activity. The check button starts an UpdateTask with a null second argument
 * and no string arguments.
 */
package com.WeltaRen;

import android.app.Activity;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.LanveZo.R;

/**
 * Shows this app's version name and number. The check button asks the update server through
 * UpdateTask with no address, so UpdateTask looks the update up itself and reports in its dialog.
 */
public class AcVersionGuider extends Activity {
	private Button btnBack;
	private Button btnCheck;
	private TextView tvVersion;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ac_version);
		tvVersion = (TextView) findViewById(R.id.version);
		try {
			// Flag 0 asks for only the basic package data; versionName and versionCode are part of
			// it.
			PackageInfo packInfo = getPackageManager().getPackageInfo(
					getPackageName(), 0);
			tvVersion.setText(getString(R.string.version_name) + ":"
					+ packInfo.versionName + "\n"
					+ getString(R.string.version_number) + ":"
					+ packInfo.versionCode);
		} catch (PackageManager.NameNotFoundException e) {
			// If the lookup fails, the version text keeps what the layout set.
			e.printStackTrace();
		}
		btnBack = (Button) findViewById(R.id.btnBack);
		btnBack.setOnClickListener(new OnClick());
		btnCheck = (Button) findViewById(R.id.btnOK);
		btnCheck.setOnClickListener(new OnClick());
	}

	public class OnClick implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btnBack:
				finish();
				break;
			case R.id.btnOK:
				// A new task is created on every tap. Each call to execute needs a new instance.
				new UpdateTask(AcVersionGuider.this, null)
						.execute(new String[] {});
				break;
			}
		}
	}
}
