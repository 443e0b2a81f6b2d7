/*
 * Reacts to connectivity broadcasts. When neither Wi-Fi nor mobile reports CONNECTED, it shows a
 * long toast. Otherwise, if the shared StreamData.playerclient is not logged in, it repeats the
 * steps of ApplicationUtils.loginAgain: it reloads the saved config from the package's data
 * folder, keeps host, port and credentials in its own fields, initialises the client and runs
 * LoginEx on a new thread, loading server data after a positive result.
 */
package com.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;
import android.widget.Toast;

import com.WeltaRen.CommonData;
import com.WeltaRen.ConfigXml;
import com.WeltaRen.StreamData;
import com.LanveZo.R;
import com.Player.Source.TLoginParam;

import java.io.File;
import java.io.IOException;

public class ConnectionChangeReceiver extends BroadcastReceiver {
	String xml;
	public  String address;
	public  String port;
	public  String username;
	public  String password;
	public  String imsi;
	private static final String TAG = ConnectionChangeReceiver.class.getSimpleName();

	@Override
	public void onReceive(Context context, Intent intent) {
		Log.e(TAG, "网络状态改变");
		boolean success = false;
		ConnectivityManager connManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE); //获取网络服务
		NetworkInfo.State wifi = connManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI).getState();//获取网络连接状态
		if(NetworkInfo.State.CONNECTED == wifi) {//判断网络是否已经连接
			success = true;
		}
	
		// A device without a mobile radio has no mobile network info.
		NetworkInfo mobile = connManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
		NetworkInfo.State gprs = mobile == null ? NetworkInfo.State.UNKNOWN : mobile.getState();
		 if(NetworkInfo.State.CONNECTED == gprs) {
			 success = true;
		 }
		// Either network being connected is enough; only when both are down is the user warned,
		// and then no login is tried.
		if(!success){
			 Toast.makeText(context, context.getString(R.string.your_network_has_disconnected), Toast.LENGTH_LONG).show();
		}else{
			// Skipped while a session is active, so repeated broadcasts do not start a second
			// login.
			if(!StreamData.playerclient.IsLogin()) {
				StreamData.ConfigXmlname = "//data//data//" + context.getPackageName()
					+ "//" + StreamData.ConfigXmlname_1;
			ConfigXml tmpXml = new ConfigXml();
			try {
				File checkfile = new File(StreamData.ConfigXmlname);
				if (checkfile.exists()) {
					xml = tmpXml.getXml(StreamData.ConfigXmlname);
					tmpXml.parseXml(xml);
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
			address = tmpXml.server.trim().split(":")[0];
			port = tmpXml.server.trim().split(":")[1];
			username = tmpXml.username;
			password = tmpXml.password;
			imsi = tmpXml.imsi;
			TLoginParam tmpLoginParam = new TLoginParam();

			tmpLoginParam.iClientType = 3;
			tmpLoginParam.sDevModel = "Android";
			tmpLoginParam.sDevVersion = "v1.0.1";

			// A non-numeric port throws NumberFormatException here, and it leaves onReceive.
			int mPort = Integer.parseInt(port);
			if (address == null || username == null) {

			}else {
				StreamData.playerclient.InitParam(address, mPort, username,
						password, imsi, tmpLoginParam);

				// onReceive runs on the main thread, so the network login is moved to a worker
				// thread, and the receiver returns without waiting for it.
				new Thread() {
					public void run() {
						if (StreamData.playerclient.LoginEx() > 0) {
							CommonData.GetDataFromServer(StreamData.playerclient);
						}
					}
				}.start();
				// Printed as soon as the thread starts, not when the login completes.
				System.out.println("重新登陆");
			}
			}
		}
	}
}
