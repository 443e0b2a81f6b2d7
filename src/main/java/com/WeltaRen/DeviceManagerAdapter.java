/*
 * Shows the device tree as a list and gives each row a popup menu for editing parameters, renaming
 * and deleting. getView picks each row's icon and caption from the node's state, and binds the
 * row's arrow to an OnClickListstener. That listener fills one popup, which the adapter inflates
 * once and shares, and attaches the per-entry actions to it. Renames and deletes run on worker
 * threads, which report through handler. handler then updates nodeList and notifies the list.
 * progressDialog and currentPosition link an action to its result, so they must be set before a
 * worker starts.
 */
package com.WeltaRen;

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
import android.view.ViewGroup.LayoutParams;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.LanveZo.R;
import com.Player.Core.PlayerClient;
import com.widget.Show;
import com.widget.TimeDialog;

import java.util.List;

// 设备管理列表适配器
public class DeviceManagerAdapter extends BaseAdapter implements
		View.OnClickListener {
	/**
	 * Same list object the caller passed in; a successful delete removes the entry from it
	 * directly, so the caller's list shrinks too.
	 */
	private List<PlayNode> nodeList;
	private LayoutInflater inflater;
	private Context con;
	/**
	 * Popup content inflated once in the constructor and reused for every row, so texts and
	 * visibility left by the previous opening persist until onClick resets them.
	 */
	View view;
	private PopupWindow pw;
	/**
	 * Row index captured when a rename or delete starts; handler and the rename worker read it
	 * later, so it must still name that row when the result arrives.
	 */
	int currentPosition;
	/**
	 * Non-null while a delete or rename is running; handler sets it back to null after any
	 * message, and the delete entry refuses to start while it is set.
	 */
	public ProgressDialog progressDialog;
	/**
	 * These codes share handler's switch with the AddThread and DeleteDeviceThread codes, so all
	 * of them must be distinct or the switch will not compile.
	 */
	public static final int MODIFY_DIR_SUCCESS = 4;
	public static final int MODIFY_DIR_FIALED = 5;
	public TimeDialog mStreamDialog;
	RadioGroup rgStream;
	public TextView txtParameters, txtName, txtDelete;
	/**
	 * Overwritten each time a row's menu opens, from that node's parent, so the constructor value
	 * only lasts until the first menu.
	 */
	public boolean parentIsDvr = false;

	/**
	 * The switch has no cases, so clicks routed here have no effect; row actions go through
	 * OnClickListstener instead.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		default:
			break;
		}
	}

	public DeviceManagerAdapter(Context con, List<PlayNode> nodeList,
			boolean isDvr) {
		this.con = con;
		this.nodeList = nodeList;
		this.parentIsDvr = isDvr;
		inflater = LayoutInflater.from(con);
		// The fourth argument makes the popup focusable; with a background drawable and outside
		// touches enabled, a tap outside closes it.
		view = inflater.inflate(R.layout.modify_node_layout, null);
		pw = new PopupWindow(view, LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT, true);
		pw.setBackgroundDrawable(con.getResources().getDrawable(
				R.drawable.popup_bg));
		pw.setAnimationStyle(R.style.AnimationPreview);
		pw.setOutsideTouchable(true);
	}

	public boolean isParentIsDvr() {
		return parentIsDvr;
	}

	public void setParentIsDvr(boolean parentIsDvr) {
		this.parentIsDvr = parentIsDvr;
	}

	@Override
	public int getCount() {
		return nodeList.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		// Ids are just positions, so they shift when a row above is deleted.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Inflates a new row on every call instead of reusing convertView, so each row gets its
		// own arrow listener bound to its current position.
		View view = inflater.inflate(R.layout.device_manage_item, null);
		TextView tv = (TextView) view.findViewById(R.id.tvCaption);
		PlayNode node = nodeList.get(position);
		ImageView img = (ImageView) view.findViewById(R.id.imgCamera);
		ImageView imgaArrow = (ImageView) view.findViewById(R.id.imgArrow);
		imgaArrow.setOnClickListener(new OnClickListstener(imgaArrow, position));
		// Directories show their child count, e.g. "Hall(3)". Other nodes pick an icon by kind and
		// state; an online camera that has defence on and supports PTZ gets camera_cloud_defence.
		if (node.IsDirectory()) {
			tv.setText(node.getName() + "(" + node.getChildrenCount() + ")");
			img.setBackgroundResource(R.drawable.camera_group);
		} else {
			if (node.IsDvr()) {
				if (!node.isOnline()) {
					img.setBackgroundResource(R.drawable.dvr_offline);
				} else {
					img.setBackgroundResource(R.drawable.dvr_online);
				}
			} else {
				if (!node.isOnline()) {
					img.setBackgroundResource(R.drawable.camera_offline);
				} else {
					if (node.isDefence()) {
						if (node.IsSupportPtz())
							img.setBackgroundResource(R.drawable.camera_cloud_defence);
						else
							img.setBackgroundResource(R.drawable.camera_defence);
					} else {
						if (node.IsSupportPtz())
							img.setBackgroundResource(R.drawable.camera_onlineptz);
						else
							img.setBackgroundResource(R.drawable.camera_online);
					}
				}
			}
			tv.setText(node.getName());
		}
		return view;
	}

	/**
	 * Shows a dialog prefilled with the node's current name. OK starts a worker that calls
	 * ModifyDeviceName and stores the new name in the node before telling handler the result.
	 * Callers set currentPosition first, as the rename menu entry does.
	 */
	public void edit(int position, String txtContent, String title) {
		View view = LayoutInflater.from(con).inflate(R.layout.add_dir_layout,
				null);
		TextView txtnode = (TextView) view.findViewById(R.id.txt_add_dir);
		txtnode.setText(txtContent);

		// 创建对话框
		final EditText input = (EditText) view.findViewById(R.id.edit_add_dir);
		input.setText(nodeList.get(position).node.sNodeName);
		new AlertDialog.Builder(con)
				.setTitle(title)
				.setView(view)
				.setPositiveButton(con.getString(R.string.positive),
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int which) {
								// Assigned before the worker starts, so the MODIFY_DIR codes in
								// handler always find a dialog to dismiss.
								progressDialog = new ProgressDialog(con);
								progressDialog.setMessage(con
										.getString(R.string.modify_user));
								progressDialog.show();
								// The name change blocks, so it runs off the UI thread; every UI
								// change is left to handler.
								new Thread() {
									public void run() {
										String dirName = input.getText()
												.toString();
										if (StreamData.ModifyDeviceName(
												nodeList.get(position).node,
												dirName)) {
											// Written before the success message is sent, so
											// notifyDataSetChanged in handler redraws the row with
											// the new name.
											nodeList.get(currentPosition).node.sNodeName = dirName;
											handler.sendEmptyMessage(MODIFY_DIR_SUCCESS);
										} else
											handler.sendEmptyMessage(MODIFY_DIR_FIALED);
									}

								}.start();
							}

						}).setNegativeButton(con.getString(R.string.negative), null)// Do nothing.
				.show();
	}

	/**
	 * A no-argument Handler binds to the Looper of the thread that builds the adapter, so that
	 * thread must be the UI thread for these dialog and list updates.
	 */
	public Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			// Add results never touch progressDialog; the reset at the end still runs for them.
			case AddThread.OK: {
				notifyDataSetChanged();
				Show.toast(con, R.string.add_success);
				break;
			}
			case AddThread.ERROR: {
				Show.toast(con, R.string.add_failed);
				break;
			}
			case DeleteDeviceThread.DELETE_SUCCESS: {
				progressDialog.dismiss();
				// Only a successful delete closes the popup; on failure it stays open over the
				// row.
				pw.dismiss();
				// Removes by currentPosition, which the delete entry set to the tapped row just
				// before starting the thread.
				nodeList.remove(currentPosition);
				notifyDataSetChanged();
				Show.toast(con, R.string.delete_success);
				break;
			}
			case DeleteDeviceThread.DELETE_FAILE: {
				progressDialog.dismiss();
				Show.toast(con, R.string.delete_failed);
				break;
			}
			case MODIFY_DIR_SUCCESS: {
				progressDialog.dismiss();
				notifyDataSetChanged();
				Show.toast(con, R.string.modify_success);
				break;
			}
			case MODIFY_DIR_FIALED: {
				progressDialog.dismiss();
				Show.toast(con, R.string.modify_failed);
				break;
			}
			}
			// Cleared after every message, which allows a new delete to start.
			progressDialog = null;
		}
	};

	// 设备菜单:包括参数、名称的修改和删除
	public class OnClickListstener implements View.OnClickListener {
		/**
		 * Row index and arrow view captured when getView builds the row.
		 */
		int position;
		ImageView imgaArrow;

		public OnClickListstener(int position) {
			this.position = position;
		}

		public OnClickListstener(ImageView imgaArrow, int listPosition) {
			position = listPosition;
			this.imgaArrow = imgaArrow;
		}

		@Override
		public void onClick(View v) {

			int[] location_Arrow = new int[2];
			// Places the popup 120 pixels left of the arrow, top-aligned with it; an arrow at
			// (600, 300) on screen puts it at (480, 300).
			imgaArrow.getLocationOnScreen(location_Arrow);
			pw.showAtLocation(view, Gravity.NO_GRAVITY,
					location_Arrow[0] - 120, location_Arrow[1]);

			txtParameters = (TextView) view
					.findViewById(R.id.menu_modify_parameters);
			txtName = (TextView) view.findViewById(R.id.menu_modify_name);
			txtDelete = (TextView) view.findViewById(R.id.menu_modify_delete);
			// A node with no parent counts as not under a DVR.
			PlayNode nodeP = CommonData.GetParent(nodeList.get(position).node.dwNodeId);
			if (nodeP == null)
				parentIsDvr = false;
			else
				parentIsDvr = nodeP.IsDvr();
			Log.w("IsDvr", "IsDvr~~~~~~~~~~~~~~" + parentIsDvr);
			// 弹窗视图是共用的,先恢复删除项的文字
			txtDelete.setText(con.getString(R.string.delete));
			// Directories and channels under a DVR hide the parameters entry. Under a DVR the
			// delete entry is relabelled to modify the stream, and its listener below takes the
			// stream branch.
			if (nodeList.get(position).IsDirectory() || parentIsDvr) {
				view.findViewById(R.id.menu_modify_parameters_layout)
						.setVisibility(View.GONE);
				if (parentIsDvr) {
					TextView deleteToModifyStream = (TextView) view
							.findViewById(R.id.menu_modify_delete);
					deleteToModifyStream.setText(con
							.getString(R.string.modify_stream));
				}

			} else {
				view.findViewById(R.id.menu_modify_parameters_layout)
						.setVisibility(View.VISIBLE);
				if (parentIsDvr) {
					TextView deleteToModifyStream = (TextView) view
							.findViewById(R.id.menu_modify_delete);
					deleteToModifyStream.setText(con.getString(R.string.delete));
				}
			}

			// 设置参数
			txtParameters.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					pw.dismiss();
					// 弹框权限检验
					int isRight = StreamData.playerclient.CheckPoporNot(nodeList.get(position).node, PlayerClient.NPC_D_MPI_MON_USER_POP_CH_CAMERA_CONN_PARAM);
					// Only a positive result from CheckPoporNot grants the action; zero or
					// negative shows the no-right dialog.
					if (isRight > 0) {
						Intent it = new Intent(con, AcModifyDevice.class);
						// The node reaches AcModifyDevice through the static StreamData.modifiNode
						// rather than the Intent, so it must be set before startActivity.
						StreamData.modifiNode = nodeList.get(position);
						con.startActivity(it);
					} else {
						CommonData.showRightDialog(con, R.string.no_right_edit);
					}
				}

			});

			// 修改名称
			txtName.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					pw.dismiss();
					// Set before edit so the rename worker and handler refer to this row.
					currentPosition = position;

					// 弹框权限检验
					int isRight = StreamData.playerclient.CheckPoporNot(nodeList.get(position).node,
							PlayerClient.NPC_D_MPI_MON_USER_POP_CH_CAMERA_NAME);
					if (isRight > 0) {
						if (nodeList.get(position).IsDirectory()) {
							edit(position, con.getString(R.string.modify_dir),
									con.getString(R.string.modify_dir));
						} else {
							edit(position, con.getString(R.string.modify_user),
									con.getString(R.string.modify_user));
						}
					} else {
						CommonData.showRightDialog(con, R.string.no_right_edit);
					}

				}
			});

			txtDelete.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {

					// Same entry, two meanings: a real delete for ordinary nodes, a stream edit
					// for channels under a DVR.
					if (!parentIsDvr) {
						// A tap while a delete or rename is still running starts nothing.
						if (progressDialog != null)
							return;
						// 弹框权限检验
						int nRet = StreamData.playerclient.CheckPoporNot(nodeList.get(position).node,
								PlayerClient.NPC_D_MPI_MON_USER_POP_DEL_CAMERA);
						if (nRet > 0) {
							// The dialog and currentPosition are set before the thread starts,
							// because DELETE_SUCCESS dismisses the dialog and removes the row at
							// currentPosition.
							progressDialog = new ProgressDialog(con);
							progressDialog.setMessage(con
									.getString(R.string.device_deleting));
							progressDialog.show();
							currentPosition = position;
							new DeleteDeviceThread(
									nodeList.get(position).node, handler).start();
						} else {
							CommonData.showRightDialog(con, R.string.no_right_delete);
						}
					} else {
						// Closes the popup before leaving; the extra tells AcModifyDevice to edit
						// the stream.
						pw.dismiss();
						int isRight = StreamData.playerclient.CheckPoporNot(nodeList.get(position).node,
								PlayerClient.NPC_D_MPI_MON_USER_POP_CH_CAMERA_CONN_PARAM);
						if (isRight > 0) {
							Intent it = new Intent(con, AcModifyDevice.class);
							it.putExtra("isModifyStream", true);
							StreamData.modifiNode = nodeList.get(position);
							con.startActivity(it);
						} else {
							CommonData.showRightDialog(con, R.string.no_right_edit);
						}
					}
				}
			});
		}

	}
}
