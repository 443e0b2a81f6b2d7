/*
 * Deletes one device node off the main thread through StreamData.DeleteNode and reports the
 * outcome to the given handler as DELETE_SUCCESS (2) or DELETE_FAILE (3).
 */
package com.WeltaRen;

import android.os.Handler;
import android.util.Log;

import com.Player.Source.TFileListNode;

public class DeleteDeviceThread extends Thread{
	public static final int DELETE_SUCCESS = 2;
	public static final int DELETE_FAILE = 3;
	TFileListNode node;
	Handler handler;
	public DeleteDeviceThread(TFileListNode node, Handler handler) {
		this.node = node;
		this.handler = handler;
	}

	@Override
	public void run() {
		Log.w("CommonData.NodeList", "~~~~~"+CommonData.NodeList.size()+",name"+node.sNodeName);
		boolean ret = StreamData.DeleteNode(node);
		// The node data is fetched again from the server before the success message is sent, so
		// the handler sees the refreshed list.
		if (ret) {
			CommonData.GetDataFromServer(StreamData.playerclient);
			handler.sendEmptyMessage(DELETE_SUCCESS);
		} else {
			handler.sendEmptyMessage(DELETE_FAILE);
		}
		super.run();
	}

}
