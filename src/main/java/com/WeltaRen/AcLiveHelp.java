/*
 * Shows a help screen that can be closed from its back button or the back key. Both exits finish
 * the activity and then open AcMainCategory, unless the caller passed isAcMain as false.
 */
package com.WeltaRen;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.LanveZo.R;

public class AcLiveHelp extends Activity implements View.OnClickListener
{
	private Button back;
	private RelativeLayout rlParent;
	private Boolean isAcMain;
	
	public class OnAnimation implements Animation.AnimationListener
	{
		@Override
		public void onAnimationEnd(Animation animation)
		{}

		@Override
		public void onAnimationRepeat(Animation animation)
		{}

		@Override
		public void onAnimationStart(Animation animation)
		{}
	
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ac_live_help);
		
		// A missing extra means true, so a caller that should get its own screen back must pass
		// false.
		isAcMain=getIntent().getBooleanExtra("isAcMain", true);
		
		InitView();
	}
	
	//初始化视图
	private void InitView() {
		back = (Button) findViewById(R.id.btnBack);
		rlParent =(RelativeLayout) findViewById(R.id.rlParent);
		rlParent.setOnClickListener(null);
		
		back.setOnClickListener(this);

	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean handled = false;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			if (isAcMain)
			{
				startActivity(new Intent(this,AcMainCategory.class));
			}
			// Other keys are reported as unhandled and never reach the superclass.
			handled = true;
		}
		
		return handled;
	}

	
	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
		case R.id.btnBack:
			finish();
			if (isAcMain)
			{
				startActivity(new Intent(this,AcMainCategory.class));
			}
			break;
		default:
			break;
		}
	}

}
