/*
 * Keeps a PlayerClient session alive in the background and turns its push messages into broadcasts
 * and notifications. Each onStart launches a thread that loops once a second while the static
 * isrun is true. The thread tries to log in again after about five seconds offline, drains every
 * pending push while logged in, and refreshes the device list either at once or, for node update
 * and delete pushes, after a two-second wait. Alarm pushes are broadcast and also posted to the
 * handler, which picks a text for the alarm type and raises a notification with vibration or sound
 * as preferences say. Password or user-id errors raise a notification and call onDestroy, which
 * clears isrun and ends polling.
 */
package com.WeltaRen;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Vibrator;
import android.util.Log;

import com.LanveZo.R;
import com.Player.Core.PlayerClient;
import com.Player.Source.TLoginParam;
import com.utils.ApplicationUtils;
import com.utils.SharedPrefsUtil;

import java.util.ArrayList;
import java.util.List;

public class PushService extends Service{
	
	public static List<com.WeltaRenNew.entity.MessageInfo> messageList = new ArrayList<com.WeltaRenNew.entity.MessageInfo>();
	MediaPlayer mediaPlayerAlarm;
	public PlayerClient playerclient;
	/**
	 * Static and shared by every instance; onDestroy clears it, which stops the polling thread
	 * after its current pass, and onCreate sets it again, so a later start in the same process
	 * polls again.
	 */
	public static boolean isrun = true;
	long reconnectTime = 0;
	/**
	 * Holds the last GetPushMsg result from the polling thread.
	 */
	public static int ret;
	
	public static final int DEVLIST_DEL_NODE = 7;
	public static final int ALARMLIST_UPDATA_NODE = 8;
	public static final int SERVICE_ALARM = 9;
	int	m, n;
	/**
	 * HaveData, RELOGIN_PASS_ERROR and RELOGIN_USERID_ERROR are used as handler message codes, so
	 * their values must stay distinct.
	 */
	public static int HaveData = 0;
	public static int RELOGIN_PASS_ERROR = 1;
	public static int RELOGIN_USERID_ERROR = 2;
	public String devName;
	public boolean netOK;
	private int ckwurao = 0;
	private int ckVioce = 0;
	/**
	 * A Handler with no arguments binds to the looper of the thread that builds the service, so
	 * handleMessage runs on that thread, not on the polling thread.
	 */
	public Handler hander = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			super.handleMessage(msg);
			if (msg.what == HaveData)
			{
				com.WeltaRenNew.entity.MessageInfo message = (com.WeltaRenNew.entity.MessageInfo) msg.obj;
				devName = message.getName();
				String alarmText = message.getMessage();
				// Known alarm types get their own string; any other type falls back to
				// alarminfo_move.
				if (message.getType() == PlayerClient.NPC_D_MON_ALARM_TYPE_VIDEO_BLIND)
				{
					alarmText = getString(R.string.alarminfo_video_cover);
				}
				else if (message.getType() == PlayerClient.NPC_D_MON_ALARM_TYPE_DEV_FAULT)
				{
					alarmText = getString(R.string.alarminfo_equipment);
				}
				else if (message.getType() == PlayerClient.NPC_D_MON_ALARM_TYPE_VIDEO_LOSS)
				{
					alarmText = getString(R.string.alarminfo_video_lose);
				}
				else if (message.getType() == PlayerClient.NPC_D_MON_ALARM_TYPE_PROBE)
				{
					alarmText = getString(R.string.alarminfo_probe);
				}
				else
				{
					alarmText = getString(R.string.alarminfo_move);
				}

				myNotify(devName, alarmText, message);
			}
			else if (msg.what == RELOGIN_PASS_ERROR)
			{

				reLoginPassErrorNotify();		
				// Calling onDestroy directly only runs its body: isrun is cleared and the player
				// is released, but the system is not asked to stop the service.
				PushService.this.onDestroy();

			}
			else if (msg.what == RELOGIN_USERID_ERROR)
			{
				reLoginPassErrorNotify();		
				PushService.this.onDestroy();
			}


		}
	};	
	@Override
	public void onCreate()
	{
		super.onCreate();
		// Set again because a previous onDestroy may have cleared the shared flag; without this, a
		// restart would poll nothing.
		isrun = true;
		Log.i("message", "service start" + "playerclient:");
		// create can return null, which is why onDestroy and myNotify check the player before
		// using it.
		mediaPlayerAlarm = MediaPlayer.create(PushService.this, R.raw.alarm);
		mediaPlayerAlarm.setLooping(false);
	}
    public TLoginParam initeLogin(Context con){
		TLoginParam tmpLoginParam = new TLoginParam();
		tmpLoginParam.iClientType = 3;
		tmpLoginParam.sDevModel = "Android";
		tmpLoginParam.sDevVersion = "v" + "1.0.1";
		tmpLoginParam.sClientOwner = StreamData.CustomName;
		tmpLoginParam.sClientCustomFlag = StreamData.CustomName;
		// A Chinese locale selects "SimpChinese"; every other locale gets "English".
		tmpLoginParam.sClientLanguage = Utility.isZh(con)?"SimpChinese":"English";
		return tmpLoginParam;
	}
	@Override
	public void onStart(Intent intent, int startId){
		// Each onStart call starts another thread; every one of them stops when isrun goes false.
		new Thread()
		{
			public void run()
			{
				try
				{
					// 0 means a timer is not running; lPrecLoginTime holds the time of the last
					// reconnect attempt.
					long lLoginTimerBeginTime = 0, lPushTimerBeginTime = 0, lPrecLoginTime = 0;
					while (isrun)
					{
						if (null == StreamData.playerclient)
						{
						}
						else
						{
							if (!StreamData.playerclient.IsLogin())
							{	
								Log.i("PushServiceWhile", "PushServiceWhile~~~~~~~~~~~~~~~~~~~~~~~~网络" + ApplicationUtils.netOK);
								// The first offline pass only starts the timer. An attempt is made
								// once 5000 ms have passed since both the timer start and the last
								// attempt. With the one-second sleep, attempts come about six
								// seconds apart plus the login time: the timer resets to 0, and
								// the next pass restarts it.
								if (0 == lLoginTimerBeginTime)
								{
									lLoginTimerBeginTime = System.currentTimeMillis();
								}
								else
								{
									long current = System.currentTimeMillis();
									if ((current - lLoginTimerBeginTime) >= 5000 && (current - lPrecLoginTime) >= 5000)
									{
										lLoginTimerBeginTime = 0;
										if (ApplicationUtils.netOK)
										{
											reconnetClient();
										}
										// Updated even when the network is down, so a skipped
										// attempt still waits out the next 5 s window.
										lPrecLoginTime = current;
									}
								}
							}
							else
							{
								lLoginTimerBeginTime = 0;
							}
							// Node update and delete pushes only start this timer. The refresh
							// happens on a pass at least 2000 ms later, so a burst of such pushes
							// causes one refresh.
							if(lPushTimerBeginTime > 0 && (System.currentTimeMillis()-lPushTimerBeginTime)>= 2000)
							{
								lPushTimerBeginTime = 0;
								
								updataAndSendBroadcast();
							}
							// Reads pushes until GetPushMsg returns a negative value or the
							// session drops, so several queued messages are handled in one pass.
							while (StreamData.playerclient.IsLogin())
							{
								ret = StreamData.playerclient.GetPushMsg();
								if(ret < 0)
								{
									break;
								}
								Log.d("serviceret",String.valueOf(ret));
								if (ret == PlayerClient.NPC_D_MPI_MON_PUSH_TYPE_DEV_ALARM)
								{
									com.WeltaRenNew.entity.MessageInfo message = CommonData.getAlarmMsg();
									if (null != message)
									{
										List<PlayNode> nodelist = CommonData.NodeList;
										if(nodelist != null)
										{
											// The first node with the same device id gives its
											// name; with no match, the message keeps its own name.
											for(int i = 0; i < nodelist.size();i++)
											{
												PlayNode playNode = nodelist.get(i);
												
												if(message.getId().equals(playNode.getDeviceId()))
												{
													message.setName(playNode.getName());
													break;
												}
											}													
										}
										// Other components get the broadcast first; the handler
										// message then leads to the notification on the handler's
										// thread.
										send(message);
										PushService.this.hander.sendMessage(Message.obtain(hander, HaveData, message));
										Log.e("messagepush", "name:" + message.name + ",message:" + message.message);
									}
								}
								else if (ret == PlayerClient.NPC_D_MPI_MON_PUSH_TYPE_DEVN_UPDATE_NODE ||
										ret == PlayerClient.NPC_D_MPI_MON_PUSH_TYPE_DEVN_DEL_NODE)
								{	
									// Only a timer that is not running is started, so later pushes
									// in the same burst do not push the refresh further back.
									if(lPushTimerBeginTime == 0)
									{
										lPushTimerBeginTime = System.currentTimeMillis();
									}
								}
								else if (ret == PlayerClient.NPC_D_MPI_MON_PUSH_TYPE_REQU_REFRESH_DEVLIST)
								{
									updataAndSendBroadcast();
								}
								else if (ret == PlayerClient.NPC_D_MPI_MON_PUSH_TYPE_PWD_MODIFYED)
								{
									hander.sendEmptyMessage(RELOGIN_PASS_ERROR);
								}

							}
						}
						// An interrupt during the sleep ends the thread, because the catch is
						// outside the loop.
						sleep(1000);
					}
				}
				catch (InterruptedException e)
				{
					e.printStackTrace();
				}
			}
		}.start();
		super.onStart(intent, startId);
	}

	public void updataAndSendBroadcast()
	{
		// Data is fetched before the broadcast, so receivers can read the refreshed list;
		// setPackage keeps the broadcast inside this app.
		CommonData.GetDataFromServer(StreamData.playerclient);
		Intent intent = new Intent();
		intent.setAction("android.intent.action.MY_RECEIVER");
		intent.setPackage(getPackageName());
		sendBroadcast(intent);
	}
	
	public void reconnetClient()
	{
		// Without stored user info there is nothing to log in with, so polling is stopped.
		if(StreamData.userInfo != null)
		{
			StreamData.playerclient.RealseClient();
			String sDevVendorFlag;

			// The two named custom builds use the "qianming" vendor flag; all others use "def".
			if("cawdview_custom".equals(StreamData.CustomName)||"qmeye_custom".equals(StreamData.CustomName))
			{
				sDevVendorFlag = "qianming";
			}
			else
			{
				sDevVendorFlag = "def";
			}
			
			StreamData.playerclient.InitParam(StreamData.userInfo.getAddress(), 
					                          StreamData.userInfo.getPort(), 
					                          StreamData.userInfo.getUserName(),
					                          StreamData.userInfo.getPassword(), 
					                          StreamData.userInfo.getImsi(), 
					                          initeLogin(this));
			StreamData.playerclient.SetSaveMode(0);
			StreamData.playerclient.SetVendorClientFlag(sDevVendorFlag, StreamData.CustomName);
			StreamData.playerclient.SetSaveDirName(StreamData.NodelistXmlname);
			
			// This local ret hides the static field. A positive result reloads server data. Only
			// user-id and password errors are reported; any other failure waits for the next
			// reconnect window.
			int ret = StreamData.playerclient.LoginEx();
			if(ret > 0)
			{
				CommonData.GetDataFromServer(StreamData.playerclient);
			}
			else
			{
				int errorNo = StreamData.playerclient.GetLastErrorEx();
				if(errorNo == LoginStateCode.NPC_D_MPI_MON_ERROR_USERID_ERROR)//用户名错误
				{	
					hander.sendEmptyMessage(RELOGIN_USERID_ERROR);
				}
				else if(errorNo == LoginStateCode.NPC_D_MPI_MON_ERROR_USERPWD_ERROR)
				{
					hander.sendEmptyMessage(RELOGIN_PASS_ERROR);
				}
			}
		}
		else
		{
			PushService.this.onDestroy();
		}	
	}
	@Override
	public boolean onUnbind(Intent intent){
		return super.onUnbind(intent);
	}

	@Override
	public IBinder onBind(Intent intent){
		return null;
	}

	@Override
	public void onDestroy(){
		isrun = false;
		if (mediaPlayerAlarm != null)
		{
			mediaPlayerAlarm.release();
		}
		Log.e("message", "service stop");
		super.onDestroy();
	}
	public void Vibrate(final Service service, long milliseconds) {  
		Vibrator svr = (Vibrator) service.getSystemService(Context.VIBRATOR_SERVICE);  
		svr.vibrate(milliseconds);  
	}  
	public void send(com.WeltaRenNew.entity.MessageInfo msg)
	{
		Intent intent = new Intent("android.intent.action.MY_BROADCAST");
		intent.setPackage(getPackageName());
		intent.putExtra("msg", msg);
		sendBroadcast(intent);
	}

	public void myNotify(String devName, String alarmText, com.WeltaRenNew.entity.MessageInfo message)
	{
		// Both settings are read from preferences on every alarm, falling back to the current
		// field values (0 at start). A ckwurao of 1 turns vibration off, and a ckvoice of 1 turns
		// the alarm sound on.
		ckwurao = SharedPrefsUtil.getValue(PushService.this, "ckwurao", ckwurao);
		ckVioce = SharedPrefsUtil.getValue(PushService.this, "ckvoice", ckVioce);
		
		if(1!=ckwurao){
		Vibrate(PushService.this, 200);}
		if(1==ckVioce){
		try
		{
			if (mediaPlayerAlarm != null)
			{
				// start can throw IllegalStateException if the player is in a bad state; it is
				// caught so the notification is still posted.
				mediaPlayerAlarm.start();
			}
		}
		catch (IllegalStateException e)
		{
			e.printStackTrace();
		}
		}
		NotificationManager nm = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		// Both notifications use the id R.string.app_name, so each new alarm or re-login notice
		// replaces the one before it.
		Notification n = new Notification(R.drawable.icon, alarmText, System.currentTimeMillis());
		n.flags |= Notification.FLAG_SHOW_LIGHTS;
		n.ledARGB = Color.YELLOW;
		n.ledOnMS = 300;
		n.ledOffMS = 1000;
		n.flags |= Notification.FLAG_AUTO_CANCEL;
		Intent i = new Intent(PushService.this, AcLogin.class);
		i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TOP);
		// The same request code with FLAG_UPDATE_CURRENT reuses one PendingIntent and refreshes
		// its extras on each alarm.
		PendingIntent contentIntent = PendingIntent.getActivity(PushService.this, R.string.app_name, i, PendingIntent.FLAG_UPDATE_CURRENT);
		// The title is empty; the text reads "device name:alarm text".
		n.setLatestEventInfo(PushService.this, "", devName + ":" + alarmText, contentIntent);
		nm.notify(R.string.app_name, n);	
	}
	public void reLoginPassErrorNotify()
	{
		String notifySring = getString(R.string.re_login_error);
		NotificationManager nm = (NotificationManager)getSystemService(NOTIFICATION_SERVICE);
		Notification n = new Notification(R.drawable.icon, notifySring, System.currentTimeMillis());		
		// Unlike alarm notifications, this one plays the default sound no matter what the
		// preferences say.
		n.defaults = Notification.DEFAULT_SOUND;
		n.flags |= Notification.FLAG_SHOW_LIGHTS;
		n.ledARGB = Color.RED;
		n.ledOnMS =300;
		n.ledOffMS =1000;
		n.flags |= Notification.FLAG_AUTO_CANCEL;
		Intent i = new Intent(this, AcLogin.class);
		i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TOP);
		PendingIntent contentIntent = PendingIntent.getActivity(this, R.string.app_name, i, PendingIntent.FLAG_UPDATE_CURRENT);
		n.setLatestEventInfo(this, "",notifySring, contentIntent);
		nm.notify(R.string.app_name, n);
	}
}
