/*
 * Edits a step length and two alert switches. onCreate loads the saved values and fills the seek
 * bar and checkboxes from them. The seek bar's 0-based progress is shown as progress+1 in tvStep,
 * and Save parses that text and subtracts one, so tvStep's text is the only value passed from the
 * seek bar to the save handler. Both the back button and the hardware back key open AcMainCategory
 * and finish this screen.
 */
package com.WeltaRen;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.LanveZo.R;
import com.utils.SharedPrefsUtil;
import com.utils.Utils;

/**
 * Local settings screen. The step length is kept in shared preferences, and the two alert
 * checkboxes are kept in an AlertOption file at SETTING_PATH and in the preferences PushService reads.
 */
public class AcNativeSetting extends Activity
{

	private Button backbtn,savebtn;
	private CheckBox cbWurao,cbVoice;
	private SeekBar sb;
	public  TextView tvStep;
	/**
	 * The default of 4 is used when nothing is saved and is shown as 5.
	 */
	private int progresslength = 4;
	public static int ckwurao=0;
	public static int ckvoice=0;
	public static final String DATABASE = "Database";
	public static final String PATH = "/data/data/code.sharedpreferences/shared_prefs/Database.xml";
	SharedPreferences.Editor editor;
	private AlertOption alertOption;
	private static final String SETTING_PATH = "/sdcard/setting.dat";
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ac_native_setting);
		progresslength = SharedPrefsUtil.getValue(this, "progresslength", progresslength);
		// These static values come from preferences, but the checkboxes are set from alertOption's
		// fields.
		ckwurao = SharedPrefsUtil.getValue(this, "ckwurao", ckwurao);
		ckvoice = SharedPrefsUtil.getValue(this, "ckvoice", ckvoice);
		alertOption = Utils.readAlertOption(SETTING_PATH);
		// A null result falls back to a new AlertOption, whose default field values then decide
		// the checkboxes.
		if(alertOption == null){
			alertOption = new AlertOption();
		}
		initView();
	}

	public void initView()
	{
		OnClick onclick=new OnClick();
		backbtn=(Button)findViewById(R.id.btnLiveBack);
		savebtn=(Button)findViewById(R.id.saveok);
		sb=(SeekBar)findViewById(R.id.sbstep);
		tvStep=(TextView)findViewById(R.id.tvStep);
		cbWurao=(CheckBox)findViewById(R.id.cbwurao);
		cbVoice=(CheckBox)findViewById(R.id.cbvoice);
		backbtn.setOnClickListener(onclick);
		savebtn.setOnClickListener(onclick);
		// The progress is set before SbChange is attached, so tvStep is filled explicitly below
		// instead of by the listener.
		sb.setProgress(progresslength);		
		System.out.println("ckwurao"+ckwurao);
		if(1==alertOption.ckwurao) {
			cbWurao.setChecked(true);
		} else {
			cbWurao.setChecked(false);
		};
		if(1==alertOption.ckVioce) {
			cbVoice.setChecked(true);
		} else {
			cbVoice.setChecked(false);
		};
		tvStep.setText(String.valueOf(progresslength + 1));
		sb.setOnSeekBarChangeListener(new SbChange());
		// In local mode the alarm settings section is hidden and only the step length can be
		// edited.
		if(StreamData.userInfo.isLocalMode()) {
			findViewById(R.id.layout_alarm_setting).setVisibility(View.GONE);
		}
	}


	public void  GoBack()
	{
		Intent intent= new Intent(this, AcMainCategory.class);
		startActivity(intent);
		finish();
	}	
	public class OnClick implements View.OnClickListener
	{
		
		@Override
		public void onClick(View v)
		{
			switch (v.getId())
			{
			case R.id.btnLiveBack:
				AcNativeSetting.this.GoBack();
				break;
			case R.id.saveok:
				// This local variable shadows the field. For example, progress 7 is shown as "8",
				// parsed as 8 and saved as 7, while the field keeps its loaded value.
				int progresslength = Integer.parseInt(tvStep.getText().toString())-1;
				if (cbWurao.isChecked())
				{					
					alertOption.ckwurao=1;				
				}
				else
				{					
					alertOption.ckwurao=0;
				}
				if (cbVoice.isChecked())
				{
					alertOption.ckVioce=1;
				}
				else {
					alertOption.ckVioce=0;
				}
				// The file is written first, then the same values are mirrored into preferences.
				Utils.writeAlertOption(alertOption, SETTING_PATH);
				SharedPrefsUtil.putValue(AcNativeSetting.this, "progresslength", progresslength);
				SharedPrefsUtil.putValue(AcNativeSetting.this, "ckwurao", alertOption.ckwurao);
				SharedPrefsUtil.putValue(AcNativeSetting.this, "ckvoice", alertOption.ckVioce);
				Toast.makeText(AcNativeSetting.this,"保存成功", Toast.LENGTH_SHORT).show();
				break;

			default:
				break;
			}

		}

	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		// Consumes the back key so it goes to AcMainCategory instead of only finishing this
		// activity.
		if (keyCode == KeyEvent.KEYCODE_BACK)
		{
			GoBack();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	public class SbChange implements SeekBar.OnSeekBarChangeListener
	{

		@Override
		public void onProgressChanged(SeekBar seekBar, int progress,
				boolean fromUser)
		{
			// Shows the 0-based progress as a 1-based step.
			tvStep.setText(String.valueOf(progress+1));	
		}

		@Override
		public void onStartTrackingTouch(SeekBar seekBar)
		{
			
		}

		@Override
		public void onStopTrackingTouch(SeekBar seekBar)
		{
			
		}
		
	}

}
