/*
 * Shows an about screen whose buttons each lead somewhere else: the back button and the back key
 * both start AcMainCategory and finish this activity, help opens AcAboutNew, the web button hands
 * the URL constant to the system with ACTION_VIEW, and the version button opens AcVersionGuider.
 * Each button gets its own OnClick instance, which picks the action from the clicked view's id.
 */
package com.WeltaRen;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.LanveZo.R;

public class AcAbout extends Activity
{
	public final static String URL="http://www.vendor.example";
	private Button versionInfoBtn;
	private Button webBtn;
	private Button btnBack;
	private TextView title;
	private Button btnUpdate;
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ac_about);
		
		btnBack = (Button)findViewById(R.id.btnBack);
		webBtn = (Button)findViewById(R.id.web_btn);
		findViewById(R.id.help).setOnClickListener(new OnClick());
		title = (TextView)findViewById(R.id.tvTitle);
		webBtn.setOnClickListener(new OnClick());
		versionInfoBtn = (Button)findViewById(R.id.verdion_info_btn);
		
		btnBack.setOnClickListener(new OnClick());
		
		versionInfoBtn.setOnClickListener(new OnClick());
	}
	
	
	/**
	 * Reads versionName from the package manager for this app's own package. getPackageInfo throws
	 * NameNotFoundException when the package is unknown, and the throws clause passes that on to
	 * the caller.
	 */
	private String getVersionName() throws Exception  
	{  
	        //通过包管理器获取指定包名包含的版号、版本属性、活动、服务、机构供给者和应用程序包的全体Android  
	        //清单文件整体信息  
	        PackageManager packageManager = getPackageManager();  
	        //通过报名获取特定包的android 清单文件  
	        PackageInfo packInfo = packageManager.getPackageInfo(getPackageName(),0);  
	        return packInfo.versionName;  
	}  
	
    /**
     * Returning true after starting AcMainCategory consumes the back key, so super does not run
     * its own back handling as well. Every other key goes to super unchanged.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {  
	   //如果是返回键,直接返回到首页
		boolean result = false;
		if(keyCode == KeyEvent.KEYCODE_BACK){
			Intent intent = new Intent(AcAbout.this, AcMainCategory.class);
        	startActivity(intent);            	
        	finish();
        	result=true;
	    } else {
	    	result=super.onKeyDown(keyCode, event);
	    }
		return result;
	}
    
    
    public class OnClick implements View.OnClickListener
    {
		@Override
		public void onClick(View v) 
		{
			switch(v.getId())
			{
				case R.id.btnBack:
					Intent intent = new Intent(AcAbout.this, AcMainCategory.class);
		        	startActivity(intent);            	
		        	finish();
					break;
				case R.id.help:
					 Intent guide = new Intent(AcAbout.this, AcAboutNew.class);
			        	startActivity(guide);   
					break;
				case R.id.web_btn:
					Intent it = new Intent();
					// The intent carries only an action and a data URI, so the system chooses
					// which app shows it. startActivity throws ActivityNotFoundException if no app
					// can handle it.
					it.setData(Uri.parse(URL));
					it.setAction(Intent.ACTION_VIEW);
					startActivity(it);
					break;
				
				case R.id.verdion_info_btn:
					startActivity(new Intent(AcAbout.this,AcVersionGuider.class));
					break;
			}
		}
    }
}
