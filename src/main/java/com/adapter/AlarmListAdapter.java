/*
 * Lists device-tree nodes as rows and, for each non-directory row, opens one shared popup menu of
 * alarm actions from the row's arrow icon. getView sets each row's caption and status icon and
 * attaches an OnClickListstener that holds that row's node. The listener shows the popup, rebinds
 * the menu's click handlers to its node, and then either starts an alarm activity after a
 * permission check or runs device calls on a background thread. Those threads report back through
 * the listener's Handler with the codes GET, FAILER, CANCEL_OK and CANCEL_FAIL. The popup view,
 * progress dialog and last fetched alarm info are adapter fields, so every row's listener shares
 * them.
 */
package com.adapter;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.WeltaRen.AcAlarmInfoList;
import com.WeltaRen.AcAlarmParameters;
import com.WeltaRen.AcAlarmSetting;
import com.WeltaRen.AcNoteList;
import com.WeltaRen.CommonData;
import com.WeltaRen.PlayNode;
import com.WeltaRen.PushService;
import com.WeltaRen.StreamData;
import com.WeltaRen.Utility;
import com.LanveZo.R;
import com.Player.Core.PlayerClient;
import com.Player.Core.PlayerCore;
import com.Player.Source.TAlarmMotionDetect;
import com.Player.Source.TAlarmSetInfor;
import com.widget.Show;

import java.util.List;

public class AlarmListAdapter extends BaseAdapter implements OnClickListener{
	
	/**
	 * Message codes that worker threads send to the listener's handler, which picks its action
	 * with a switch on msg.what.
	 */
	private final int GET = 0;
	private final int FAILER = 1;
	private final int CANCEL_OK = 3;
	private final int CANCEL_FAIL = 4;
	private Context con;
	private List<PlayNode> nodeList;
	private LayoutInflater inflater;
	/**
	 * Content of the shared popup, inflated once in the constructor; the menu items are looked up
	 * in it again on every arrow tap.
	 */
	View view;
	private PopupWindow pw;
	/**
	 * Menu entries inside the popup view, reassigned on each tap and given new click handlers each
	 * time.
	 */
	public TextView txtbufang;
	public TextView txtchefang;
	public TextView txtcanshu;
	public TextView txttongzhi;
	public TextView txtjilu;
	public String imsi;
	/**
	 * Created when a disarm is confirmed and dismissed by the handler on CANCEL_OK or CANCEL_FAIL;
	 * the handler sets it to null after every message it handles.
	 */
	public ProgressDialog progressDialog;
	int currentPosition;
	/**
	 * Written by the push-query thread and read by the handler when GET arrives, so the thread
	 * stores it before sending the message.
	 */
	private TAlarmSetInfor alarmInfo;
	/**
	 * A new PlayerCore is made each time a disarm is confirmed and is used by that disarm's
	 * thread.
	 */
	PlayerCore pc;
	
	
	/**
	 * Builds the popup once, sized to its content; with a background drawable set and outside
	 * touches enabled, a tap outside the popup closes it.
	 */
	public AlarmListAdapter(Context con, List<PlayNode> nodeList){
		this.con = con;
		this.nodeList = nodeList;
		this.inflater = LayoutInflater.from(con);
		view = inflater.inflate(R.layout.show_alarm_layout, null);
		pw = new PopupWindow(view, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,false);
		pw.setFocusable(true);
		pw.setAnimationStyle(R.style.AnimationPreview);
		pw.setBackgroundDrawable(con.getResources().getDrawable(R.drawable.popup_bg));
		pw.setOutsideTouchable(true);
	}
	
	@Override
	public int getCount() {
		// One row per node; the list is kept by reference, so changes made by the caller show
		// after notifyDataSetChanged.
		return nodeList.size();
	}

	@Override
	public Object getItem(int position) {
		// Items are not handed out through the adapter; rows read nodeList by position instead.
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}


	@Override
	public View getView(int position, View view, ViewGroup parent) {
		PlayNode node = nodeList.get(position);
		ViewHolder holder;
		// Recycled rows reuse the ViewHolder stored in the view's tag, which avoids repeated
		// findViewById calls.
		if (view == null) {
			holder = new ViewHolder();
			view = inflater.inflate(R.layout.device_manage_item, null);
			holder.imgCamera = (ImageView) view.findViewById(R.id.imgCamera);
			holder.tvCaption = (TextView) view.findViewById(R.id.tvCaption);
			holder.imgArrow = (ImageView) view.findViewById(R.id.imgArrow);
			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}
		
		// The arrow is shown only for nodes that are neither a DVR nor a directory.
		if(node.IsDvr() || node.IsDirectory())
    	{
    		holder.imgArrow.setVisibility(View.GONE);
    	}
    	else
    	{
    		holder.imgArrow.setVisibility(View.VISIBLE);
    		
    	}
		//设备、DVR等级别的节点
		if(node.IsDirectory()){
			// A directory with four children and name "Floor" shows as "Floor(4)".
			holder.tvCaption.setText(node.getName()+"("+node.getChildrenCount()+")");
			 holder.imgCamera.setBackgroundResource(R.drawable.camera_group);
		}else{
			// A new listener is attached on each bind, so a recycled row's arrow always acts on
			// the node it currently shows.
			holder.imgArrow.setOnClickListener(new OnClickListstener(holder.imgArrow,position));
			if (node.IsDvr()) {
				if(!node.isOnline()){
					holder.imgCamera.setBackgroundResource(R.drawable.dvr_offline);
				}else{
					holder.imgCamera.setBackgroundResource(R.drawable.dvr_online);
				}
			}else{
				// Offline takes priority over every other state; for an online camera, defence is
				// checked first and PTZ support second, so an online camera in defence without PTZ
				// gets camera_defence.
				if(!node.isOnline()){
					holder.imgCamera.setBackgroundResource(R.drawable.camera_offline);
				}else{
					if(node.isDefence()){
						if(node.IsSupportPtz()){
							holder.imgCamera.setBackgroundResource(R.drawable.camera_cloud_defence);
						}else if(!node.IsSupportPtz()){
							holder.imgCamera.setBackgroundResource(R.drawable.camera_defence);
						}
					}else if(node.IsSupportPtz()){
						holder.imgCamera.setBackgroundResource(R.drawable.camera_onlineptz);
					}else if(!node.IsSupportPtz()){
						holder.imgCamera.setBackgroundResource(R.drawable.camera_online);
					}
				}
			}
			holder.tvCaption.setText(node.getName());
		}
		return view;
	}

	public class ViewHolder {
		ImageView imgCamera;
		TextView tvCaption;
		ImageView imgArrow;
	}

	
	/**
	 * Handles one row's arrow tap; only the two-argument constructor sets the arrow and the node,
	 * and onClick reads both, so the listener must be built with that constructor.
	 */
	public class OnClickListstener implements View.OnClickListener{
		int position;
		ImageView imgaArrow;
		PlayNode node;
		
		public OnClickListstener(){
			
		}
		
		public OnClickListstener(int position){
			this.position = position;
		}
		
		public OnClickListstener(ImageView imgaArrow,int index){
			this.position = index;
			this.imgaArrow = imgaArrow;
			node = nodeList.get(position);
		}

		@Override
		public void onClick(View v) {
			// Screen coordinates of the arrow, filled in as x then y.
			int[] location = new int[2];
			imgaArrow.getLocationOnScreen(location);
			// One popup is shared by every row; it opens in the tapped arrow's window, 120 px left
			// of the arrow, level with its top.
			pw.showAtLocation(imgaArrow, Gravity.NO_GRAVITY, location[0] - 120, location[1]);
			//布防
			txtbufang = (TextView) view.findViewById(R.id.menu_alarm_bufang);
			//撤防
			txtchefang = (TextView) view.findViewById(R.id.menu_alarm_chefang);
			//参数
			txtcanshu = (TextView) view.findViewById(R.id.menu_alarm_canshu);
			//通知
			txttongzhi = (TextView) view.findViewById(R.id.menu_alarm_tongzhi);
			//撤防和通知的布局
			View layoutChefang = view.findViewById(R.id.layout_chefang);
			View layoutTongzhi = view.findViewById(R.id.layout_tongzhi);
			//记录
			txtjilu = (TextView) view.findViewById(R.id.menu_alarm_jilu);
			
			// Disarm and notification entries appear only while the node is in defence; arm,
			// parameters and records are always shown.
			if(!node.isDefence()){
				layoutChefang.setVisibility(View.GONE);
				layoutTongzhi.setVisibility(View.GONE);
			}else{
				layoutChefang.setVisibility(View.VISIBLE);
				layoutTongzhi.setVisibility(View.VISIBLE);
			}
			
			// Handlers are replaced on every tap because the menu items are shared, so each one
			// captures the node of the row tapped last.
			txtbufang.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					pw.dismiss();
					// A positive result from CheckPoporNot allows the action; otherwise a
					// no-permission dialog is shown. Parameters and records use the same check.
					int isRight = StreamData.playerclient.CheckPoporNot(node.node, PlayerClient.NPC_D_MPI_MON_USER_POP_ARMING);
					if(isRight > 0){
						Intent intent = new Intent(con,AcAlarmSetting.class);
						intent.putExtra("deviceId", node.node.sDevId);
						con.startActivity(intent);
					}else{
						CommonData.showRightDialog(con, R.string.no_right_alarm);
					}
				}
			});
			// Disarming asks for confirmation before any device call is made.
			txtchefang.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					pw.dismiss();
					new AlertDialog.Builder(con)
					.setTitle(con.getString(R.string.tips_disalarm))
					.setPositiveButton(R.string.positive, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// The progress dialog cannot be cancelled by the user; it stays up
							// until the handler receives CANCEL_OK or CANCEL_FAIL.
							progressDialog = new ProgressDialog(con);
							progressDialog.setMessage(con.getString(R.string.alarm_chefang));
							progressDialog.setCancelable(false);
							progressDialog.setCanceledOnTouchOutside(false);
							progressDialog.show();
							
							// 播放对象
							pc = new PlayerCore(con);
							
							new Thread(){
								private TAlarmMotionDetect tAlarmMotionDetect = new TAlarmMotionDetect();
								@Override
								public void run() {
									// The alarm is cancelled first; then the motion settings are
									// read, region detection is cleared, and the settings are
									// written back. The message sent depends only on CancelAlarm's
									// result, not on the motion calls.
									boolean isOK = CommonData.CancelAlarm(node.getDeviceId());
									pc.CameraGetAlarmMotion(node.getDeviceId(), tAlarmMotionDetect);
									if(tAlarmMotionDetect != null){
										//关闭设备侧区域检测功能
										tAlarmMotionDetect.bFuncEnable_Region = 0;
										
										// Settings are written back only when detection was on, so
										// a cleared region flag is not sent if bIfEnable was
										// already 0.
										if(tAlarmMotionDetect.bIfEnable == 1){
											//关闭侦测
											tAlarmMotionDetect.bIfEnable = 0;
											//更新侦测信息到设备
											pc.CameraSetAlarmMotion(node.getDeviceId(),tAlarmMotionDetect);
										}
									}
									if(!isOK){
										handler.sendEmptyMessage(CANCEL_FAIL);
									}else{
										System.out.println(node.getDeviceId()+"撤防成功");
										handler.sendEmptyMessage(CANCEL_OK);
									}
								};
							}.start();
						}
					})
					.setNegativeButton(R.string.negative, null)
					.show();
				}
			});
			txtcanshu.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					pw.dismiss();
					int isRight = StreamData.playerclient.CheckPoporNot(node.node, PlayerClient.NPC_D_MPI_MON_USER_POP_ARMING);
					if(isRight > 0){
						Intent intent = new Intent(con,AcAlarmParameters.class);
						intent.putExtra("deviceId", node.node.sDevId);
						con.startActivity(intent);
					}else{
						CommonData.showRightDialog(con, R.string.no_right_alarm);
					}
				}
			});
			// Opens the choice between SMS notification and push notification.
			txttongzhi.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					pw.dismiss();
					showNotifyChoose();
				}
			});
			txtjilu.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					pw.dismiss();
					int isRight = StreamData.playerclient.CheckPoporNot(node.node, PlayerClient.NPC_D_MPI_MON_USER_POP_ARMING);
					if(isRight > 0){
						Intent intent = new Intent(con,AcAlarmInfoList.class);
						intent.putExtra("deviceId",node.node.sDevId);
						intent.putExtra("deviceName", node.node.sNodeName);
						con.startActivity(intent);
					}else{
						CommonData.showRightDialog(con, R.string.no_right_alarm);
					}
				}
			});
		}
		
		/**
		 * Choosing SMS closes the dialog and opens the note list for this device. Choosing push
		 * leaves the dialog open and fetches the alarm settings off the UI thread, then reports
		 * GET or FAILER.
		 */
		public void showNotifyChoose()
		{
			 // 通知菜单选项
			final Dialog dialog = new Dialog(con);
			View view = inflater.inflate(R.layout.alarm_notify_choose, null);
			final View.OnClickListener click = new View.OnClickListener() {
				
				@Override
				public void onClick(View clicked) {
					if (clicked.getId() == R.id.note) {
						System.out.println("短信通知");
							dialog.cancel();
							Intent intent = new Intent(con,AcNoteList.class);
							intent.putExtra("deviceId", node.getDeviceId());
							con.startActivity(intent);
					}else if(clicked.getId() == R.id.push){
						System.out.println("消息推送");
						new Thread(){
							@Override
							public void run() {
								alarmInfo = CommonData.GetAlarm(node.getDeviceId());
								if(alarmInfo != null){
									handler.sendEmptyMessage(GET);
								}else{
									handler.sendEmptyMessage(FAILER);
								}
							}
						}.start();
					}
				}
			};
			
			view.findViewById(R.id.note).setOnClickListener(click);
			view.findViewById(R.id.push).setOnClickListener(click);
			dialog.setCanceledOnTouchOutside(true);
			dialog.setContentView(view);
			dialog.setTitle(con.getString(R.string.choose_notify));
			dialog.show();
		}
		
		/**
		 * Shows a toggle whose starting state is isRun. The listener is attached before
		 * setChecked, so if isRun differs from the toggle's current state, the listener runs and
		 * sends the matching request.
		 */
		public void showPushSetting(boolean isRun){
			// 推送设置
			final Dialog dialog = new Dialog(con);
			View view = inflater.inflate(R.layout.push_setting, null);
			ToggleButton toggle = (ToggleButton) view.findViewById(R.id.push_switch);
			toggle.setOnCheckedChangeListener(new OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView,
						boolean isChecked) {
					// Turning the toggle on registers this phone's IMSI for push and starts
					// PushService; turning it off removes the IMSI and stops the service. If the
					// call fails, the service is left as it was and the toggle keeps its new
					// state.
					if(isChecked){
						boolean isOK = CommonData.SetAlarmPush(node.getDeviceId(), Utility.GetIMSI(con));
						if(isOK){
							System.out.println("开启消息推送");
							PushService.isrun = true;
							final Intent it =	new Intent(con, PushService.class);
							con.startService(it);
						}
					}else{
						boolean isOK = CommonData.CancelAlarmPush(node.getDeviceId(), Utility.GetIMSI(con));
						if(isOK){
							PushService.isrun = false;
							final Intent it =	new Intent(con, PushService.class);
							con.stopService(it);
						}
					}
				}
			});
			
			System.out.println("isRun" + isRun);
			if(isRun)
				toggle.setChecked(true);
			else
				toggle.setChecked(false);
			
			dialog.setContentView(view);
			dialog.setTitle(con.getString(R.string.push1));
			dialog.setCanceledOnTouchOutside(true);
			dialog.show();
		}
		
		/**
		 * Created when the listener is constructed during getView, so messages are handled on that
		 * thread's looper, where dialogs and notifyDataSetChanged can run.
		 */
		public Handler handler = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				case GET:
					if (alarmInfo != null) {
						boolean isRun = false;
						String imsi = Utility.GetIMSI(con);
						Log.w("alarmInfo", alarmInfo.iNotifyType_1+","+alarmInfo.sNotifyParam_1);
						Log.w("alarmInfo", alarmInfo.iNotifyType_2+","+alarmInfo.sNotifyParam_2);
						Log.w("alarmInfo", alarmInfo.iNotifyType_3+","+alarmInfo.sNotifyParam_3);
						Log.w("alarmInfo", alarmInfo.iNotifyType_4+","+alarmInfo.sNotifyParam_4);
						Log.w("alarmInfo", alarmInfo.iNotifyType_5+","+alarmInfo.sNotifyParam_5);
						Log.w("alarmInfo", alarmInfo.iNotifyType_6+","+alarmInfo.sNotifyParam_6);
						
						// Each pass checks all six slots without using i, so the result is the
						// same for any positive iNotifyNum. If iNotifyNum is 0, isRun stays false.
						// For example, with iNotifyNum 1 and slot 3 set to phone push with this
						// IMSI, isRun becomes true.
						for (int i = 0; i < alarmInfo.iNotifyNum; i++) {
							if (alarmInfo.iNotifyType_1 == PlayerClient.NPC_D_MON_ALARM_NOTIFY_TYPE_PHONE_PUSH && imsi.equals(alarmInfo.sNotifyParam_1)) {
								isRun = true;
							}
							
							if(alarmInfo.iNotifyType_2 == PlayerClient.NPC_D_MON_ALARM_NOTIFY_TYPE_PHONE_PUSH && imsi.equals(alarmInfo.sNotifyParam_2)) {
								isRun = true;
							}
							
							if(alarmInfo.iNotifyType_3 == PlayerClient.NPC_D_MON_ALARM_NOTIFY_TYPE_PHONE_PUSH && imsi.equals(alarmInfo.sNotifyParam_3)) {
								isRun = true;
							}
							
							if(alarmInfo.iNotifyType_4 == PlayerClient.NPC_D_MON_ALARM_NOTIFY_TYPE_PHONE_PUSH && imsi.equals(alarmInfo.sNotifyParam_4)) {
								isRun = true;
							}
							
							if(alarmInfo.iNotifyType_5 == PlayerClient.NPC_D_MON_ALARM_NOTIFY_TYPE_PHONE_PUSH && imsi.equals(alarmInfo.sNotifyParam_5)) {
								isRun = true;
							}
							
							if(alarmInfo.iNotifyType_6 == PlayerClient.NPC_D_MON_ALARM_NOTIFY_TYPE_PHONE_PUSH && imsi.equals(alarmInfo.sNotifyParam_6)) {
								isRun = true;
							}
						}
						
						showPushSetting(isRun);
					}
					break;
					
				case FAILER:
					
					break;
					
				case CANCEL_OK:
					// Redraws the rows so the icons reflect each node's current defence state.
					progressDialog.dismiss();
					notifyDataSetChanged();
					Show.toast(con, R.string.alarm_chefang_ok);
					break;
					
				case CANCEL_FAIL:
					progressDialog.dismiss();
					Show.toast(con, R.string.alarm_chefang_fail);
					break;

				default:
					break;
				}
				// Runs after every message, including GET and FAILER.
				progressDialog = null;
			}
		};
	}
	
	/**
	 * The adapter's own click callback has no body; row actions go through OnClickListstener.
	 */
	@Override
	public void onClick(View v) {
		
	}
}
