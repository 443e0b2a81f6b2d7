/*
 * On each network broadcast, re-checks the connection with ApplicationUtils.netState, stores the
 * result in netOK, and shows a long toast when the device is offline.
 */
package com.WeltaRen;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.widget.Toast;

import com.LanveZo.R;
import com.Player.Source.TLoginParam;
import com.utils.ApplicationUtils;

public class ConnectionChangeReceiver extends BroadcastReceiver {
	private static final String TAG = ConnectionChangeReceiver.class.getSimpleName();
	public String address;
	public String port;
	public String username,password,imsi;
	public int mPort;
	public TLoginParam tmpLoginParam ;
	public boolean netOK;
	public String xml;

	@Override
	public void onReceive(Context context, Intent intent) {
            Log.e(TAG, "网络状态改变");
        
        netOK = ApplicationUtils.netState(context);
		
        // Nothing is shown when the connection comes back; netOK only holds the latest check on
        // this receiver instance.
        if (!netOK)
        {
        	Toast.makeText(context, context.getString(R.string.your_network_has_disconnected), Toast.LENGTH_LONG).show();
        }
	}

}
