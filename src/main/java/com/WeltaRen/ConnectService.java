package com.WeltaRen;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;

import com.Player.Core.PlayerClient;
import com.Player.Source.TLoginParam;

public class ConnectService extends Service{
	
	public static final String TAG = "connectService";
	public int result = -1;
	private int port;
	private String userName;
	private String password;
	private String address;
	private String imsi;
	private TLoginParam tmpLoginParam;

	public int NO_ONLINE = 0;
	// True while this service's watcher thread runs; onDestroy ends it.
	private volatile boolean watching = false;
	
	@Override
	public void onCreate()
	{
		Log.d(TAG, "onCreate() executed");
		super.onCreate();
	}
	
	
	public Handler handler = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			// Logs in again with the values from the last onStartCommand; nothing happens until
			// user name and password are set.
			if(msg.what == NO_ONLINE)
			{
				
				if(userName != null && password != null)
				{
					Log.d("handler", "application");
					if(StreamData.playerclient.IsLogin() == false)
					{
						
						if(StreamData.playerclient!= null)
						{
							StreamData.playerclient.InitParam(address,port,userName, password, imsi,tmpLoginParam );

						}
						else
						{
							StreamData.playerclient = new PlayerClient();
							StreamData.playerclient.InitParam(address,port,userName, password, imsi,tmpLoginParam );
						}	
						StreamData.playerclient.LoginEx(); 
					}
				}	
			}	
			
		}	
	};
	
	
	public void onStart(Intent intent, int startId)
	{
		super.onStart(intent, startId);
	}
	public IBinder onBind(Intent arg0) {
		return null;
	}

	/**
	 * Each start replaces the stored login values; the first also starts the watcher thread. A
	 * sticky restart after the process was killed brings no intent, so no values to log in with.
	 */
	public int onStartCommand(Intent intent, int flags, int startId) {
		Log.d("service", "service");
		if (intent == null)
		{
			return super.onStartCommand(intent, flags, startId);
		}
		Bundle b = intent.getExtras();
		address = b.getString("address");
		port = b.getInt("port");
		userName = b.getString("userName");	
		password = b.getString("password");
		imsi = b.getString("imsi");

		tmpLoginParam = new TLoginParam();
		tmpLoginParam.iClientType = 1;
		tmpLoginParam.sDevModel = "Android";
		tmpLoginParam.sDevVersion = "v1.0.1";
		
		 
		if (watching)
		{
			return super.onStartCommand(intent, flags, startId);
		}
		watching = true;
		 // 不断检查登录状态，掉线时通知handler重新登录
		 new Thread(new Runnable()
		 {
			@Override
			public void run() 
			{
				// Posts one message on each pass, once a second, while logged out; the login itself
				// runs on the thread that owns handler.
				while(watching)
				{
					if(StreamData.playerclient.IsLogin() == false)
					{
						handler.sendEmptyMessage(NO_ONLINE);
					}
					try
					{
						Thread.sleep(1000);
					}
					catch (InterruptedException e)
					{
						break;
					}
				}
	
			}
		 }).start();
		return super.onStartCommand(intent, flags, startId);
	}	
	
	@Override
	public void onDestroy()
	{
		watching = false;
		super.onDestroy();
	}
	
	
	
}
