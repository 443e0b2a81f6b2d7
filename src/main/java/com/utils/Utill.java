/*
 * Performs a blocking login on the calling thread from the config file named by
 * StreamData.ConfigXmlname, which it reads but does not set. It parses server, port, user name,
 * password and domain into its fields and derives an identifier from TelephonyManager through
 * StreamData.mContext. It creates StreamData.playerclient when that is null, initialises the
 * client and calls LoginEx, only printing a line on a positive result.
 */
package com.utils;

import android.content.Context;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.WeltaRen.AcLogin;
import com.WeltaRen.ConfigXml;
import com.WeltaRen.StreamData;
import com.Player.Core.PlayerClient;
import com.Player.Source.TLoginParam;

import java.io.File;

class Utill {

   String address;
   int port;
   String userName;
   String password;
   String imsi;
   String domain;
   public Utill() {
   }

   public void login() {
	   ConfigXml tmpXml = new ConfigXml();

      TLoginParam tmpLoginParam;
	  try {
         // If the file is missing, the fields keep their defaults, null strings and port 0, and
         // these are still passed to InitParam.
         File checkfile = new File(StreamData.ConfigXmlname);
         if(checkfile.exists()) {
            String xml = tmpXml.getXml(StreamData.ConfigXmlname);
            tmpXml.parseXml(xml);
            this.address = tmpXml.server;
            // A non-numeric port throws NumberFormatException, which is caught below; address is
            // already set, but user name, password and domain stay unset.
            this.port = Integer.valueOf(tmpXml.port).intValue();
            this.userName = tmpXml.username;
            this.password = tmpXml.password;
            this.domain = tmpXml.domain;
         }
	} catch(Exception e) {
         e.printStackTrace();
    }

      // StreamData.mContext must be set before this runs, and the subscriber and device id calls
      // need the phone-state permission.
      TelephonyManager mTelephonyMgr = (TelephonyManager)StreamData.mContext.getSystemService(Context.TELEPHONY_SERVICE);
      // Without a SIM, or when neither subscriber id nor
      // device id is available, twelve zeros are sent as the imsi.
      if(TelephonyManager.SIM_STATE_ABSENT == mTelephonyMgr.getSimState()) {
         this.imsi = "000000000000";
      } else {
         this.imsi = mTelephonyMgr.getSubscriberId();
         Log.d("imsi1111", String.valueOf(imsi));
         if(this.imsi == null) {
            this.imsi = mTelephonyMgr.getDeviceId();
            Log.d("imsi3333", String.valueOf(imsi));
            if(this.imsi == null) {
               this.imsi = "000000000000";
            }
         }
      }

      tmpLoginParam = new TLoginParam();
      tmpLoginParam.iClientType = AcLogin.NPC_D_MON_CLIENT_TYPE_PC;
      tmpLoginParam.sDevModel = "Android";
      tmpLoginParam.sDevVersion = "v1.0.1";
      if(StreamData.playerclient != null) {
		  Log.d("initplayclient", String.valueOf(userName));
         StreamData.playerclient.InitParam(this.address, this.port, this.userName, this.password, this.imsi, tmpLoginParam);
      } else {
		  StreamData.playerclient = new PlayerClient();
		  StreamData.playerclient.InitParam(this.address, this.port, this.userName, this.password, this.imsi, tmpLoginParam);
      }
	  // Runs on the calling thread and blocks until LoginEx returns, unlike the threaded logins in
	  // ApplicationUtils and ConnectionChangeReceiver.
	  int LoginState = StreamData.playerclient.LoginEx();
	   if(LoginState > 0) {
		   System.out.println("登录状态！！！！！");
		}

}

}
