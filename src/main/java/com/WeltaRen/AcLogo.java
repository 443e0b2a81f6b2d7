/*
 * Splash screen. If the shared player client is already logged in, it goes straight to the main
 * category screen. Otherwise it starts the client on a background thread and, after three seconds,
 * opens the login screen whether or not that start has finished.
 */
package com.WeltaRen;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.widget.RelativeLayout;

import com.LanveZo.R;

public class AcLogo extends Activity {

	private RelativeLayout rlParent;
	private Handler handler;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ac_logo);

		rlParent = (RelativeLayout) findViewById(R.id.rlParent);
		
		handler = new Handler();
		
		if (StreamData.playerclient != null && StreamData.playerclient.IsLogin()) {
			startActivity(new Intent(AcLogo.this, AcMainCategory.class));
			finish();
		
		} else {
			
			new InitThread().start();
			
			handler.postDelayed(new Runnable() { 
	            @Override 
	            public void run() { 
	            	AcLogo.this.startActivity(new Intent(AcLogo.this, AcLogin.class));
	            	AcLogo.this.finish();
	            } 
	        }, 3000);
		}
	}

	private class InitThread extends Thread {
		@Override
		public void run() {


			Log.e("StreamData.ServerAddress ", "StreamData.ServerAddress is " + StreamData.ServerAddress);

			// ServerAddress must be "host:port", with the text after the first colon used as the
			// port, so "srv:6000" connects to srv on 6000. A missing or non-numeric port throws on
			// this thread.
			String[] hostAndPort = StreamData.ServerAddress.split(":");
			String address = hostAndPort[0];
			int port = Integer.parseInt(hostAndPort[1]);
			StreamData.playerclient.CLTStartClient(address, port);

 
 		}

	}
 
}
