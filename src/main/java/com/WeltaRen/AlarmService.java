/*
 * Runs as a foreground service whose only job is the ongoing notification. It takes the server,
 * user and port from the start intent and shows them as the notification's subtext. Each start
 * rebuilds the notification, and destroying the service removes it.
 */
package com.WeltaRen;

import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import com.LanveZo.R;

/**
 * Started after a server login with the extras server, user and port, stopped on exit. While it
 * runs it keeps the app in the foreground with an ongoing notification "alarm service running"
 * that names the account; tapping it opens AcLogin.
 */
public class AlarmService extends Service {
	private String server;
	private String user;
	private int port;

	/**
	 * Start-only service; null means no client can bind.
	 */
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		server = intent.getStringExtra("server");
		user = intent.getStringExtra("user");
		// A missing port reads as 0.
		port = intent.getIntExtra("port", 0);
		Log.i("message", "alarm service start " + user + "@" + server + ":" + port);
		Intent i = new Intent(this, AcLogin.class);
		// CLEAR_TOP brings an AcLogin already in the task to the front instead of stacking a new
		// one. NEW_TASK is needed because the intent starts from a notification.
		i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
		// The string id serves as the request code here and as the notification id below.
		// FLAG_UPDATE_CURRENT keeps one PendingIntent and updates it in place.
		PendingIntent contentIntent = PendingIntent.getActivity(this,
				R.string.alarm_service, i, PendingIntent.FLAG_UPDATE_CURRENT);
		Notification n = new Notification.Builder(this)
				.setSmallIcon(R.drawable.icon)
				.setTicker(getString(R.string.alarm_service_runing))
				.setContentTitle(getString(R.string.alarm_service))
				.setContentText(getString(R.string.alarm_service_runing))
				.setSubText(user + "@" + server + ":" + port)
				.setContentIntent(contentIntent).setOngoing(true).build();
		// A later start (a new login) replaces the notification with the same id.
		startForeground(R.string.alarm_service, n);
		// Not restarted by the system: only a login starts it, with its extras.
		return START_NOT_STICKY;
	}

	@Override
	public void onDestroy() {
		// Passing true also removes the notification.
		stopForeground(true);
		Log.i("message", "alarm service stop");
		super.onDestroy();
	}
}
