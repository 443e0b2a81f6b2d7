/*
 * Checks connectivity and re-runs the account login from the saved config file. netState reads the
 * Wi-Fi and mobile states and caches the answer in the static netOK flag. loginAgain sets the
 * shared StreamData.ConfigXmlname path and parses that file into host, port and credentials held
 * in this object's public fields. It hands them to the shared StreamData.playerclient, then starts
 * LoginEx on a new thread that loads server data when the login returns a positive value.
 */
package com.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.WeltaRen.CommonData;
import com.WeltaRen.ConfigXml;
import com.WeltaRen.StreamData;
import com.Player.Source.TLoginParam;

import java.io.File;
import java.io.IOException;

public class ApplicationUtils {
	/**
	 * Written by the login thread and starting at -1, so loginAgain returns -1 until an earlier
	 * login on this instance has finished.
	 */
	public int ret=-1;
	public String xml;
	public  String address;
	public  String port;
	public  String username;
	public  String password;
	public  String imsi;
	public static boolean netOK=true;
	
	/**
	 * Either Wi-Fi or mobile being connected counts as online; a device without a mobile radio
	 * has no mobile network info. The result is also stored in the shared static netOK flag.
	 */
	public static boolean netState(Context context){
		ConnectivityManager connManager=(ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo.State wifi=connManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI).getState();
		NetworkInfo mobile=connManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
		NetworkInfo.State gprs=mobile==null?NetworkInfo.State.UNKNOWN:mobile.getState();
		if(NetworkInfo.State.CONNECTED == wifi||NetworkInfo.State.CONNECTED == gprs) {
			netOK=true;
		}
		else {
			netOK=false;
		}
		return netOK;
	}

	public  int loginAgain(Context context){
		int result = 0;
		// The path is rebuilt from the package name and stored globally, so later readers of
		// StreamData.ConfigXmlname use the same file.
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
		// The server entry is split at colons: "abc:6000" gives address "abc" and port "6000".
		// With no colon, index 1 throws ArrayIndexOutOfBoundsException.
		address = tmpXml.server.trim().split(":")[0];
		port = tmpXml.server.trim().split(":")[1];
		username = tmpXml.username;
		password = tmpXml.password;
		imsi = tmpXml.imsi;
		TLoginParam tmpLoginParam = new TLoginParam();
	
		tmpLoginParam.iClientType = 3;
		tmpLoginParam.sDevModel = "Android";
		tmpLoginParam.sDevVersion = "v1.0.1";
	
		// parseInt throws NumberFormatException if the port text is not a number.
		int mPort = Integer.parseInt(port);
		if (address == null || username == null) {
		
		}else {
			StreamData.playerclient.InitParam(address, mPort, username,
					password, imsi, tmpLoginParam);

			new Thread() {
			public void run() {
				ret=StreamData.playerclient.LoginEx();
				if (ret > 0) {
					CommonData.GetDataFromServer(StreamData.playerclient);
				}
			}
			}.start();
			// the login runs asynchronously, so this is the value from before it finishes
			result = ret;
		}
	return result;
	}
	
}
