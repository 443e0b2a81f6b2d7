/*
 * Backs a device-management list of PlayNode rows, where each row's icon reflects directory, DVR,
 * online, defence and PTZ state, and its arrow opens one shared popup menu built once in the
 * constructor. Each time the popup opens, its entries are rewired for the tapped row: parameters
 * and stream entries hand the node to AcModifyDevice through StreamData.modifiNode, rename opens a
 * dialog, and delete starts DeleteDeviceThread. Every action first asks CheckPoporNot and goes on
 * only for a result above zero. Background work reports through handler, which edits nodeList at
 * currentPosition, closes the progress dialog and refreshes the list.
 */
package com.adapter;

import android.app.AlertDialog;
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
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.WeltaRen.AcModifyDevice;
import com.WeltaRen.AddThread;
import com.WeltaRen.CommonData;
import com.WeltaRen.DeleteDeviceThread;
import com.WeltaRen.PlayNode;
import com.WeltaRen.StreamData;
import com.LanveZo.R;
import com.Player.Core.PlayerClient;
import com.widget.Show;
import com.widget.TimeDialog;

import java.util.ArrayList;
import java.util.List;

public class DeviceManagerAdapter extends BaseAdapter implements View.OnClickListener{
	private Context con;
	private List<PlayNode> nodeList;
	private LayoutInflater inflater;
	/**
	 * The constructor and setters set this, but each popup open recomputes it from the tapped
	 * node's parent.
	 */
	public boolean parentIsDvr = false;
	public TimeDialog mStreamDialog;
	/**
	 * Non-null while a delete or rename is pending; handler sets it back to null after any
	 * message.
	 */
	public ProgressDialog progressDialog;
	/**
	 * A single popup serves all rows and always shows the view field's menu layout.
	 */
	private PopupWindow pw;
	View view;
	public TextView txtName,txtDelete;
	public TextView txtParameters;
	RadioGroup rgStream;
	/**
	 * These share handler's switch with the AddThread and DeleteDeviceThread codes, so their
	 * values must differ from those or the switch will not compile.
	 */
	public static final int MODIFY_DIR_SUCCESS = 0x04;
	public static final int MODIFY_DIR_FIALED = 0x05;
	
	public List<PlayNode> getNodeList() {
		return nodeList;
	}
	public DeviceManagerAdapter(Context con,boolean parentIsDvr){
		this.con = con;
		nodeList = new ArrayList<PlayNode>();
		this.parentIsDvr = parentIsDvr;
		inflater = LayoutInflater.from(con);
		view = inflater.inflate(R.layout.modify_node_layout, null);
		pw = new PopupWindow(view, ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT, true);
		pw.setBackgroundDrawable(con.getResources().getDrawable(R.drawable.popup_bg));
		pw.setAnimationStyle(R.style.AnimationPreview);
		pw.setOutsideTouchable(true);
	}
	/**
	 * Stores the caller's list itself, so removals in handler also change the caller's list.
	 */
	public void setNodeListAndIsDVR(List<PlayNode> nodeList,boolean parentIsDvr) {
		this.nodeList = nodeList;
		this.parentIsDvr = parentIsDvr;
		notifyDataSetChanged();
	}
	public boolean isParentIsDvr() {
		return parentIsDvr;
	}
	public void setParentIsDvr(boolean parentIsDvr) {
		this.parentIsDvr = parentIsDvr;
	}
	public int getCount() {
		return nodeList.size();
	}

	/**
	 * Returns no item, so callers read rows through getNodeList.
	 */
	public Object getItem(int position) {
		return null;
	}

	public long getItemId(int position) {
		return position;
	}
	/**
	 * A new row is inflated on every call and convertView is ignored. A directory shows its child
	 * count in the caption, for example "Hall(3)". An online camera gets one of four icons, chosen
	 * by defence and PTZ support.
	 */
	public View getView(final int position, View convertView, ViewGroup parent) {
		final View view = inflater.inflate(R.layout.device_manage_item, null);
		final TextView tv = (TextView) view.findViewById(R.id.tvCaption);
		PlayNode node = nodeList.get(position);
		ImageView img = (ImageView) view.findViewById(R.id.imgCamera);
		ImageView imgaArrow = (ImageView) view.findViewById(R.id.imgArrow);
		imgaArrow.setOnClickListener(new OnClickListstener(imgaArrow,position));
		if(node.IsDirectory()){
			tv.setText(node.getName()+"("+node.getChildrenCount()+")");
			img.setBackgroundResource(R.drawable.camera_group);
			
		}
		else{
			if(node.IsDvr()){
				if(!node.isOnline()){
					img.setBackgroundResource(R.drawable.dvr_offline);
				}
				else{
					img.setBackgroundResource(R.drawable.dvr_online);
				}
			}
			else{
				if(!node.isOnline()){
					img.setBackgroundResource(R.drawable.camera_offline);
				}
				else{
					if(node.isDefence()){
						if(node.IsSupportPtz()){
							img.setBackgroundResource(R.drawable.camera_cloud_defence);
						}
						else{
							img.setBackgroundResource(R.drawable.camera_defence);
						}
					}
					else{
						if(node.IsSupportPtz()){
							img.setBackgroundResource(R.drawable.camera_onlineptz);
						}
						else{
							img.setBackgroundResource(R.drawable.camera_online);
						}
					}
				}
			}
			tv.setText(node.getName());
		}
		return view;
	}
	
	/**
	 * onClick positions the popup from imgaArrow, which only the two-argument constructor sets.
	 */
	public class OnClickListstener implements View.OnClickListener{
		int position;
		ImageView imgaArrow;
		public OnClickListstener(int position){
			this.position = position;
		}
		public OnClickListstener(ImageView imgaArrow,int position){
			this.position = position;
			this.imgaArrow = imgaArrow;
		}
		@Override
		public void onClick(View v) {
			final int[] location = new int[2];
			imgaArrow.getLocationOnScreen(location);
			// The popup opens 120 px left of the arrow, so an arrow at (700, 400) puts it at (580,
			// 400).
			pw.showAtLocation(DeviceManagerAdapter.this.view, Gravity.NO_GRAVITY,location[0]-120,location[1]);
			
			txtParameters = (TextView)DeviceManagerAdapter.this.view.findViewById(R.id.menu_modify_parameters);
			txtName = (TextView)DeviceManagerAdapter.this.view.findViewById(R.id.menu_modify_name);
			txtDelete = (TextView)DeviceManagerAdapter.this.view.findViewById(R.id.menu_modify_delete);
			// A node without a parent counts as not under a DVR.
			PlayNode parentNode = CommonData.GetParent(nodeList.get(position).node.dwNodeId);
			if(parentNode==null)
			{
				parentIsDvr=false;
			}
			else
			{
				 parentIsDvr=parentNode.IsDvr();
			}
			
			Log.w("IsDvr","IsDvr~~~~~~~~~~~~~~"+parentIsDvr);
			// Channels under a DVR reuse the delete entry for stream modification
			if (nodeList.get(position).IsDirectory() || parentIsDvr){
				
				// Directories and DVR channels hide the parameters entry.
				view.findViewById(R.id.menu_modify_parameters_layout).setVisibility(View.GONE);
				if(parentIsDvr)
				{
					TextView deleteToModifyStream = (TextView)DeviceManagerAdapter.this.view.findViewById(R.id.menu_modify_delete);
					deleteToModifyStream.setText(con.getString(R.string.modify_stream));
					
				}
				else
					txtDelete.setText(con.getString(R.string.delete));
			}
			else{
				view.findViewById(R.id.menu_modify_parameters_layout).setVisibility(View.VISIBLE);
				TextView deleteToModifyStream = (TextView)DeviceManagerAdapter.this.view.findViewById(R.id.menu_modify_delete);
				deleteToModifyStream.setText(con.getString(R.string.delete));
				
			}
			
			// The listeners are replaced on each open, so each one captures the position of the
			// row that was tapped.
			txtParameters.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					pw.dismiss();
					int isRight = StreamData.playerclient.CheckPoporNot(nodeList.get(OnClickListstener.this.position).node, PlayerClient.NPC_D_MPI_MON_USER_POP_CH_CAMERA_CONN_PARAM);
					if(isRight>0){
						Intent it = new Intent(con,AcModifyDevice.class);
						StreamData.modifiNode = nodeList.get(OnClickListstener.this.position);
						con.startActivity(it);
					}else{
						CommonData.showRightDialog(con, R.string.no_right_edit);
					}
				}
			});
			txtName.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					pw.dismiss();
					// The worker sends only a message code, so handler finds the row through
					// currentPosition.
					currentPosition = position;
					int isRight = StreamData.playerclient.CheckPoporNot(nodeList.get(position).node, PlayerClient.NPC_D_MPI_MON_USER_POP_CH_CAMERA_NAME);
					if(isRight>0){
						if(nodeList.get(position).IsDirectory())
							edit(OnClickListstener.this.position, con.getString(R.string.modify_dir), con.getString(R.string.modify_dir));
						else
							edit(OnClickListstener.this.position, con.getString(R.string.modify_user), con.getString(R.string.modify_user));
					}else{
						CommonData.showRightDialog(con, R.string.no_right_edit);
					}
				}
			});
			txtDelete.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// This reads parentIsDvr as it was set when the popup opened for this row.
					if(!parentIsDvr){
						// A tap while a delete or rename is still running starts nothing.
						if(progressDialog != null)
							return;
						int isRight = StreamData.playerclient.CheckPoporNot(nodeList.get(OnClickListstener.this.position).node, PlayerClient.NPC_D_MPI_MON_USER_POP_DEL_CAMERA);
						if(isRight>0){
							// The popup stays open during deletion, and only DELETE_SUCCESS
							// dismisses it.
							progressDialog = new ProgressDialog(con);
							progressDialog.setMessage(con.getString(R.string.device_deleting));
							progressDialog.show();
							currentPosition = position;
							// The thread answers with DELETE_SUCCESS or DELETE_FAILE through
							// handler.
							new DeleteDeviceThread(nodeList.get(OnClickListstener.this.position).node, handler).start();
						}else{
							CommonData.showRightDialog(con, R.string.no_right_delete);
						}
					}else
					{
						pw.dismiss();
						int isRight = StreamData.playerclient.CheckPoporNot(nodeList.get(OnClickListstener.this.position).node, PlayerClient.NPC_D_MPI_MON_USER_POP_CH_CAMERA_CONN_PARAM);
						if(isRight>0){
							Intent it = new Intent(con,AcModifyDevice.class);
							it.putExtra("isModifyStream", true);
							StreamData.modifiNode = nodeList.get(OnClickListstener.this.position);
							con.startActivity(it);
						}else{
							CommonData.showRightDialog(con, R.string.no_right_edit);
						}
					}

				}
			});
		}
	}
	/**
	 * Fills the field with the node's current name. The positive button runs ModifyDeviceName off
	 * the UI thread, writes the new name into the node at currentPosition when it succeeds, and
	 * posts MODIFY_DIR_SUCCESS or MODIFY_DIR_FIALED.
	 */
	public void edit(int position,String txtContent,String title){
		View view = LayoutInflater.from(con).inflate(R.layout.add_dir_layout, null);
		TextView txtnode = (TextView)view.findViewById(R.id.txt_add_dir);
		txtnode.setText(txtContent);
		final EditText input = (EditText) view.findViewById(R.id.edit_add_dir);
		input.setText(nodeList.get(position).node.sNodeName);
		new AlertDialog.Builder(con).setTitle(title)
		.setView(view).setPositiveButton(con.getString(R.string.positive), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				progressDialog = new ProgressDialog(con);
				progressDialog.setMessage(con.getString(R.string.modify_user));
				progressDialog.show();
				new Thread() {
					@Override
					public void run() {
						final String dirName = input.getText().toString();
						if(StreamData.ModifyDeviceName(nodeList.get(position).node, dirName)){
							nodeList.get(currentPosition).node.sNodeName=dirName;
							handler.sendEmptyMessage(MODIFY_DIR_SUCCESS);
						}else{
							handler.sendEmptyMessage(MODIFY_DIR_FIALED);
						}
					}
				}.start();

			}
		}).setNegativeButton(con.getString(R.string.negative), null).show();

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		
		}	
		
	}
	/**
	 * A Handler built without a Looper binds to the creating thread's Looper, so these UI updates
	 * run there. Each message ends by clearing progressDialog, including add results and unknown
	 * codes.
	 */
	public Handler handler=new Handler(){
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case AddThread.OK:
				DeviceManagerAdapter.this.notifyDataSetChanged();
				Show.toast(con, R.string.add_success);
				break;
			case AddThread.ERROR:
				Show.toast(con, R.string.add_failed);
				break;
			case DeleteDeviceThread.DELETE_SUCCESS:
				progressDialog.dismiss();
				pw.dismiss();
				// Removes the row recorded when the delete started, then refreshes the list.
				nodeList.remove(currentPosition);
				notifyDataSetChanged();
				Show.toast(con, R.string.delete_success);
				break;
			case DeleteDeviceThread.DELETE_FAILE:
				progressDialog.dismiss();
				Show.toast(con, R.string.delete_failed);
				break;
			case MODIFY_DIR_SUCCESS:
				progressDialog.dismiss();
				notifyDataSetChanged();
				Show.toast(con, R.string.modify_success);
				break;
			case MODIFY_DIR_FIALED:
				progressDialog.dismiss();
				Show.toast(con, R.string.modify_failed);
				break;
			default:
				break;
			}
			progressDialog = null;	
		};
	};
	/**
	 * Holds the row of the last rename or delete started, and handler reads it.
	 */
	int currentPosition;
}
