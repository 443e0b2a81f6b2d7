/*
 * Reacts to boot-completed and connectivity-change broadcasts by making sure the shared
 * StreamData.playerclient is logged in, then starting PushService. If the client is already logged
 * in, the service starts at once. Otherwise a background thread calls login, which reads the saved
 * XML settings, puts them into the existing client or a new one, and calls LoginEx. The service is
 * started only when that call returns a positive value. The handler has no cases, so any message
 * it receives is ignored.
 */
package com.WeltaRen;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.Player.Core.PlayerClient;
import com.Player.Source.TLoginParam;

import java.io.File;

//开机启动广播接收者
public class BootCompletedReceiver extends BroadcastReceiver{
	
	static final String ACTION = "android.intent.action.BOOT_COMPLETED";
	static final String NetChange = "android.net.conn.CONNECTIVITY_CHANGE";
	private static final String TAG = "BootBroadcastReceiver";
	String address;
	int port;
	String userName;
	String password;
	String domain;
	String imsi;
	public static final int START_SERVICE = 1;
	public Handler handle = new Handler(){
	
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			default:
				break;
			}
		}
	};

	@Override
	public void onReceive(final Context context, Intent intent){  
		Log.d("自启动00","自启动00");
		ConnectivityManager connectivityManager = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
	    NetworkInfo wifiInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
	    Log.d(TAG, intent.getAction());
	    // Both actions also need Wi-Fi to be connected, so a device on mobile data alone logs
	    // nothing in and starts no service.
	    if((intent.getAction().equals(ACTION) && wifiInfo.isConnected()) || (intent.getAction().equals(NetChange) && wifiInfo.isConnected()))
	    {
	    	Log.d("自启动01","自启动01");
	    	//判断是否登入
	    	//没有登入的，就用xml保存的数据去重新登入
	    	if (StreamData.playerclient.IsLogin())
	    	{
            	// 启动推送服务
            	Intent pushIntent = new Intent(context, PushService.class);
            	context.startService(pushIntent);
	    	}
	    	else
	    	{
	    		// The push service starts only when LoginEx returns a positive value. The login
	    		// runs off the main thread, the broadcast kept open until it is done.
	    		final PendingResult result = goAsync();
	    		new Thread()
	    		{
	    			public void run()
	    			{
	    				// The finish call below runs whether or not the login succeeded, so the
	    				// broadcast is released in both cases.
	    				if(login(context)>0)
	    				{
	    					// 启动推送服务
	    					Intent pushIntent = new Intent(context, PushService.class);
	    					context.startService(pushIntent);
	    				}
	    				result.finish();
	    			}
	    		}.start();
	    	}  	
	    }
	    else
	    {
	    	 Log.d(TAG, "no net ,do not start app");
	    }
	}
	
	/**
	 * Builds the settings path from the package name and StreamData.ConfigXmlname_1 and stores it
	 * in the shared StreamData.ConfigXmlname. If that file does not exist, no parameters are set,
	 * and LoginEx still runs with whatever the client already holds. The returned LoginEx value is
	 * what onReceive compares against 0.
	 */
	public int login(Context context)
	{
		/* 从xml文件获取登录数据*/
		StreamData.ConfigXmlname = "//data//data//" + context.getPackageName() + "//" + StreamData.ConfigXmlname_1;
		ConfigXml tmpXml = new ConfigXml();
		try 
		{
			File testfile = new File(StreamData.ConfigXmlname);
	    	if(testfile.exists())
	    	{
	    		//xml存在 ，取到数据后去建立连接
	    		String xml = tmpXml.getXml(StreamData.ConfigXmlname);
	            tmpXml.parseXml(xml);
	            Log.d("username",tmpXml.username);
	    		// The saved server is "host:port"; a non-numeric port throws here, which skips
	    		// InitParam and leaves the client's earlier parameters in place.
	    		address = tmpXml.server.split(":")[0];
	    		port = Integer.parseInt(tmpXml.server.split(":")[1]);
	    		userName =tmpXml.username;
	    		password = tmpXml.password;
	    		domain = tmpXml.domain;
	    		//判断sim卡，没有就设置imsi为=“000000000000”
	    		TelephonyManager mTelephonyMgr = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE); 				
			    // The identifier falls back in order: with no SIM, the fixed placeholder;
			    // otherwise the subscriber id, then the device id, then the placeholder if both
			    // are null.
			    if (TelephonyManager.SIM_STATE_ABSENT == mTelephonyMgr.getSimState())
			    {
			    	imsi = "000000000000";
			    }
			    else
			    {
			    	imsi = mTelephonyMgr.getSubscriberId();
			    	if (imsi == null)
			    	{
			    		imsi = mTelephonyMgr.getDeviceId();	
			    		if(imsi == null) 
			    		{
			    			imsi = "000000000000";
			    		}
			    	}
			    }
			    TLoginParam tmpLoginParam;	
			    tmpLoginParam = new TLoginParam();
			    // These are the same fixed client type and device strings that ConnectService
			    // sends.
			    tmpLoginParam.iClientType = 1;
			    tmpLoginParam.sDevModel = "Android";
			    tmpLoginParam.sDevVersion = "v1.0.1";
	    		// Both branches make the same InitParam call; the only difference is whether a new
	    		// client is created first.
	    		if(StreamData.playerclient!= null)
				{
	    			Log.d("initplayclient",userName);
					StreamData.playerclient.InitParam(address, port,userName, password, imsi, tmpLoginParam);	
				}
	    		else
	    		{
	    			StreamData.playerclient = new PlayerClient();
					StreamData.playerclient.InitParam(address, port,userName, password, imsi, tmpLoginParam);
				}
	    	}	
		}catch (Exception e){	
			e.printStackTrace();	
		}
		return StreamData.playerclient.LoginEx();
	}

}
