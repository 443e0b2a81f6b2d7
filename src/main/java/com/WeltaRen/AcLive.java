/*
 * Plays up to four live camera channels at once in a 2x2 grid, one PlayerCore per tile, and
 * applies PTZ, talk, sound, snapshot, record, favourite and arming actions to the selected tile,
 * currentPlay. onCreate fills playNode, either as groups of four from CommonData.PlayList or as a
 * single slot, then calls InitView, initeData and InitCloudPanel in that order; initeData posts a
 * delayed REPLAY that starts the cores. A background ShowStateInfoThread posts SHOW_STATE and
 * SHOW_INFO to MyHandler once a second, and MyHandler advances each tile's iPlayFlowState and
 * reconnects it on timeouts. Tile touches select, double-tap toggles one or four views, and swipes
 * switch groups, which rebuilds the cores after an animation.
 */
package com.WeltaRen;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.GestureDetector;
import android.view.GestureDetector.OnGestureListener;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.LanveZo.R;
import com.Player.Core.PlayerClient;
import com.Player.Core.PlayerCore;
import com.utils.SharedPrefsUtil;
import com.widget.Show;

import java.util.List;

public class AcLive extends Activity implements Runnable {
	/**
	 * Flow states stored per tile in iPlayFlowState. MyHandler also writes the raw core values 6
	 * and 10 into the same array, and showState turns every one of them into a label. Play
	 * compares GetPlayerState results against these constants too.
	 */
	private static final byte READY = 0;
	private static final byte CONNECTTING = 1;
	private static final byte PLAYING = 2;
	private static final byte CONNECTTING_FAIL = 3;
	private static final byte STOP = 4;

	/**
	 * PTZ command codes passed as the first argument of PlayerCore.SetPtz. The release path sends
	 * 0, the same value as MD_STOP, to end a movement; the eight move codes (four straight, four
	 * diagonal) carry a step length, while the others carry 0.
	 */
	public static final byte MD_STOP = 0x00;
	public static final byte MD_UP = 0x09;
	public static final byte MD_DOWN = 0x0a;
	public static final byte MD_LEFT = 0x0b;
	public static final byte MD_RIGHT = 0x0c;
	public static final byte ACTION_Circle_Add = 0x0d;
	public static final byte ACTION_Circle_Reduce = 0x0e;
	public static final byte ACTION_FOCUSADD = 0x07;
	public static final byte ACTION_FOCUSReduce = 0x08;
	public static final byte ACTION_ZOOMADD = 0x06;
	public static final byte ACTION_ZOOMReduce = 0x05;
	public static final byte CORE_UP_LEFT = 0x23;
	public static final byte CORE_UP_RIGHT = 0x24;
	public static final byte CORE_DOWN_LEFT = 0x25;
	public static final byte CORE_DOWN_RIGHT = 0x26;
	private GestureDetector gd;

	/**
	 * Cleared on a PTZ press and set on release by ExcuteCommand; ColudThread keeps repeating its
	 * command while it stays false.
	 */
	private boolean isStopCloudCommand = false;

	private Button btnBack;
	private ImageButton btnUp;
	private ImageButton btnDown;
	private ImageButton btnLeft;
	private ImageButton btnRight;
	private ImageButton btnZoomIn;
	private ImageButton btnZoomOut;
	private ImageButton btnFull;

	private ImageButton btnNear;
	private ImageButton btnFar;
	private ImageButton btnCircleAdd;
	private ImageButton btnCircleReduce;
	private ImageButton btnSound;
	private ImageButton btnTalk;

	private ImageButton btnPlay;
	private ImageButton btnStop;
	private ImageButton btnDefence;
	private ImageButton btnSnap;
	private ImageButton btnRecord;
	private ImageButton btnFavorite;
	private ImageButton btnHelp;

	private TextView tvState;
	private TextView tvInfo;
	private TextView tvTitle;

	private RelativeLayout rlTitle;
	private RelativeLayout rlState;
	private RelativeLayout rlCloudPanel;
	private LinearLayout llControlPanel;

	private ImageView imgLive;
	private ImageView imageView;
	private Button down, left, up, right, leftDown, leftUp, rightUp, rightDown;
	/**
	 * Assigned only in the DVR branch of onCreate, where it is the same list object as
	 * CommonData.PlayList; swipes and OnGesture read its size.
	 */
	private List<PlayNode> playList;
	/**
	 * Page-indicator dots, one per group, built only when a DVR list begins with the "-1" entry;
	 * playNextGroup and playLastGroup move the focused dot.
	 */
	private ImageView[] imageViews;
	private LinearLayout viewGroup;
	private String imageDir;
	private String videoDir;

	private Handler handler;

	/**
	 * Message codes for MyHandler: SHOW_STATE runs the per-tile state machine, SHOW_INFO shows the
	 * rate text in msg.obj, and REPLAY starts every filled slot of the current group.
	 */
	private final int SHOW_STATE = 0;
	private final int SHOW_INFO = 1;
	private final int SHOW_CONTROL = 2;
	private final int REPLAY = 3;

	/**
	 * Tile arrays are indexed 0..3 in the order of imgId, iId and layoutId: mImageView is the
	 * video surface handed to InitParam, img the small per-tile icon, and ImageLinearLayout the
	 * frame whose background marks the selected tile.
	 */
	public ImageView[] mImageView = new ImageView[4];
	private FrameLayout[] ImageLinearLayout = new FrameLayout[4];
	/**
	 * Row containers: tiles 0 and 1 sit in row 0, tiles 2 and 3 in row 1, which is why fourToOne
	 * picks the row with n / 2.
	 */
	private LinearLayout[] LinearLayout_Group = new LinearLayout[2];

	public PlayerCore[] mPlayerCore = new PlayerCore[4];
	public ImageView[] img = new ImageView[4];
	public int[] iId = { R.id.img0, R.id.img1, R.id.img2, R.id.img3 };
	public int[] imgId = { R.id.imageview, R.id.imageview1, R.id.imageview2,
			R.id.imageview3 };
	public int[] layoutId = { R.id.LinearLayout_Image0,
			R.id.LinearLayout_Image1, R.id.LinearLayout_Image2,
			R.id.LinearLayout_Image3, };
	/**
	 * currentPlay is the selected tile (0..3) that nearly every control acts on; currentGroup is
	 * the first index into playNode and only changes through group swipes.
	 */
	private int currentPlay = 0;
	private int currentGroup = 0;
	/**
	 * Keeps ShowStateInfoThread looping; Play sets it and onDestroy clears it to end the thread.
	 */
	private boolean isShowInfo = true;
	private boolean isShowCloudPanel = true;

	private boolean isLandscape = false;
	private String parent = null;
	private boolean isDVR = false;
	/**
	 * Number of taps counted in the current double-tap window; run() resets it 500 ms after the
	 * first tap, and a completed double tap resets it at once.
	 */
	private int count = 0;
	private boolean isOnePlayer = false;
	private boolean isOneToStop = false;
	private long firstTapTime = 0;
	private long secondTapTime = 0;
	public Handler clickHandler = new Handler();

	private Handler stopOtherHander = new Handler();

	/**
	 * Eight groups of four slots, so at most 32 channels can be reached; slot [g][i] always plays
	 * on tile i. A non-DVR start fills only [0][0], and onActivityResult can fill other slots
	 * later.
	 */
	private PlayNode[][] playNode = new PlayNode[8][4];
	private int current = 0;
	/**
	 * Per-tile rights cached from CheckPoporNot, plus per-tile sound and talk flags that the touch
	 * handlers keep in step with the cores.
	 */
	private boolean[] rightPTZ = new boolean[4];
	private boolean[] rightPPT = new boolean[4];
	private boolean[] rightRecord = new boolean[4];
	private boolean[] isAudio = new boolean[4];
	private boolean[] isPPT = new boolean[4];
	private String[] route = new String[4];
	private boolean isShowControlBtn = false;

	/**
	 * reconnectTimes only feeds a log line. reconnectTime[i] stamps the last play, reconnect or
	 * state change of tile i and is the base for MyHandler's timeouts; length is the PTZ step set
	 * in onResume.
	 */
	int reconnectTimes;
	long reconnectTime[] = new long[4];
	int iPlayFlowState[] = new int[4];
	boolean reconnect[] = new boolean[4];
	int length = 0;

	/**
	 * Raw screen coordinates of the last ACTION_DOWN and ACTION_UP, compared in setMovingEvent;
	 * lastSwipeTime throttles group swipes.
	 */
	float downX = 0;
	float downY = 0;
	float upX = 0;
	float upY = 0;
	long lastSwipeTime = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The screen stays on while watching; portrait is forced here, and MyHandler switches to
		// sensor orientation only while the selected tile is playing or connecting.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		setContentView(R.layout.ac_live);

		// "parent" carries the calling activity's class name; the non-DVR branch compares it with
		// AcFavorite's name to choose where the node comes from.
		parent = getIntent().getStringExtra("parent");
		isDVR = getIntent().getBooleanExtra("playIsDvr", false);

		// In DVR mode the list's first entry is a header with device id "-1"; it is removed, and
		// because playList is CommonData.PlayList itself, the removal is visible to everyone else
		// holding that list. If the first id is anything else, playNode and the indicators stay
		// unset.
		if (isDVR) {
			playList = CommonData.PlayList;
			String id = playList.get(0).getDeviceId();
			if ("-1".equals(id)) {
				playList.remove(0);

				// Packs the list row-major into playNode, four per group, stopping at the first
				// missing index. For example 9 remaining nodes fill [0][0..3], [1][0..3] and
				// [2][0]; entries past the 32nd are ignored.
				for (int i = 0; i < playNode.length; i++) {
					boolean isBreak = false;
					for (int j = 0; j < playNode[i].length; j++) {
						if (playList.size() <= i * 4 + j) {
							isBreak = true;
							break;
						}
						playNode[i][j] = playList.get(i * 4 + j);
					}
					if (isBreak)
						break;
				}

				// One page indicator per group of four: (size - 1) / 4 + 1, so 9 nodes give 3
				// dots, and at most one per group playNode holds. Java integer division truncates
				// toward zero, so an empty list still gives 1 dot.
				imageViews = new ImageView[Math.min((playList.size() - 1) / 4 + 1, playNode.length)];
				viewGroup = (LinearLayout) findViewById(R.id.viewGroup);
				viewGroup.setOnTouchListener(new OnTouch());
				// Each dot is 10x10 px with 5 px margins; the first is drawn focused because
				// currentGroup starts at 0.
				for (int i = 0; i < imageViews.length; i++) {
					imageView = new ImageView(this);
					LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(10, 10);
					lp.leftMargin = 5;
					lp.rightMargin = 5;
					imageView.setLayoutParams(lp);
					imageView.setPadding(5, 5, 5, 5);
					imageViews[i] = imageView;
					if (i == 0) {
						imageViews[i]
								.setBackgroundResource(R.drawable.page_indicator_focused);
					} else {
						imageViews[i]
								.setBackgroundResource(R.drawable.page_indicator);
					}

					viewGroup.addView(imageViews[i]);
				}
			}

		} else {
			// Map, small-map and search-result callers choose through CommonData.PlayList and
			// "index"; favourites and alarm records (parent AcFavorite) through playNode.
			int index = getIntent().getIntExtra("index", -1);
			// A negative index or a favourites caller takes CommonData.playNode; otherwise the
			// entry at index in CommonData.PlayList is used.
			playNode[currentGroup][currentPlay] = index < 0 || AcFavorite.class.getName().equals(parent)
					? CommonData.playNode : CommonData.PlayList.get(index);
		}

		System.out.println("parent------>" + parent);
		// Order matters: the handler must exist before initeData posts REPLAY, InitView must find
		// btnDefence before initeData calls ShowDefence, and InitCloudPanel needs both the views
		// and playNode[0][0]. The stats thread starts last so it finds cores already in place.
		handler = new MyHandler();
		InitView();
		initeData();
		InitCloudPanel();
		new ShowStateInfoThread().start();
	}

	public void InitView() {
		// Finds every view and wires the listeners; it reads the selected slot for the title, so
		// onCreate must already have filled playNode[currentGroup][currentPlay].
		playContainer = findViewById(R.id.play_container);
		LinearLayout_Group[0] = (LinearLayout) findViewById(R.id.LinearLayout_Group0);
		LinearLayout_Group[1] = (LinearLayout) findViewById(R.id.LinearLayout_Group1);
		for (int i = 0; i < 4; i++) {
			mImageView[i] = (ImageView) findViewById(imgId[i]);
			img[i] = (ImageView) findViewById(iId[i]);
			ImageLinearLayout[i] = (FrameLayout) findViewById(layoutId[i]);
			// Each tile gets an OnTouch that maps the view id back to its tile index for
			// setMovingEvent.
			mImageView[i].setOnTouchListener(new OnTouch());
		}

		imgLive = (ImageView) findViewById(R.id.imgLive);
		tvTitle = (TextView) findViewById(R.id.tvTitle);
		if (playNode[currentGroup][currentPlay].node != null)
			tvTitle.setText(playNode[currentGroup][currentPlay].node.sNodeName);
		tvState = (TextView) findViewById(R.id.tvState);
		tvInfo = (TextView) findViewById(R.id.tvInfo);
		btnFull = (ImageButton) findViewById(R.id.btnFull);

		// A single touch listener serves all PTZ, talk and sound buttons, so both press and
		// release reach ExcuteCommand: the press starts a movement and the release stops it.
		OnCloudClick onCloudClick = new OnCloudClick();
		btnUp = (ImageButton) findViewById(R.id.btnUp);
		btnUp.setOnTouchListener(onCloudClick);
		btnDown = (ImageButton) findViewById(R.id.btnDown);
		btnDown.setOnTouchListener(onCloudClick);
		btnLeft = (ImageButton) findViewById(R.id.btnLeft);
		btnLeft.setOnTouchListener(onCloudClick);
		btnRight = (ImageButton) findViewById(R.id.btnRight);
		btnRight.setOnTouchListener(onCloudClick);
		btnZoomIn = (ImageButton) findViewById(R.id.btnZoomIn);
		btnZoomIn.setOnTouchListener(onCloudClick);
		btnZoomOut = (ImageButton) findViewById(R.id.btnZoomOut);
		btnZoomOut.setOnTouchListener(onCloudClick);
		btnNear = (ImageButton) findViewById(R.id.btnNear);
		btnNear.setOnTouchListener(onCloudClick);
		btnFar = (ImageButton) findViewById(R.id.btnFar);
		btnFar.setOnTouchListener(onCloudClick);
		btnCircleAdd = (ImageButton) findViewById(R.id.btnCircleAdd);
		btnCircleAdd.setOnTouchListener(onCloudClick);
		btnTalk = (ImageButton) findViewById(R.id.btnTalk);
		btnTalk.setOnTouchListener(onCloudClick);
		btnSound = (ImageButton) findViewById(R.id.btnSound);
		btnSound.setOnTouchListener(onCloudClick);
		btnCircleReduce = (ImageButton) findViewById(R.id.btnCircleReduce);
		btnCircleReduce.setOnTouchListener(onCloudClick);

		// 全局,移动
		down = (Button) findViewById(R.id.btn_down);
		left = (Button) findViewById(R.id.btn_left);
		up = (Button) findViewById(R.id.btn_up);
		right = (Button) findViewById(R.id.btn_right);
		leftDown = (Button) findViewById(R.id.btn_left_down);
		leftUp = (Button) findViewById(R.id.btn_left_up);
		rightUp = (Button) findViewById(R.id.btn_right_up);
		rightDown = (Button) findViewById(R.id.btn_right_down);
		// The eight overlay arrows share the same listener as the panel; the diagonal ones send
		// the CORE_* codes, and showControlBtn shows or hides them in single view.
		down.setOnTouchListener(onCloudClick);
		up.setOnTouchListener(onCloudClick);
		right.setOnTouchListener(onCloudClick);
		left.setOnTouchListener(onCloudClick);
		leftDown.setOnTouchListener(onCloudClick);
		leftUp.setOnTouchListener(onCloudClick);
		rightUp.setOnTouchListener(onCloudClick);
		rightDown.setOnTouchListener(onCloudClick);

		// Bottom-bar buttons act once per tap, so they use click rather than touch listeners.
		OnControlClick onCtontrolClick = new OnControlClick();
		btnPlay = (ImageButton) findViewById(R.id.btnPlay);
		btnPlay.setOnClickListener(onCtontrolClick);
		btnStop = (ImageButton) findViewById(R.id.btnStop);
		btnStop.setOnClickListener(onCtontrolClick);
		btnDefence = (ImageButton) findViewById(R.id.btnDefence);
		btnDefence.setOnClickListener(onCtontrolClick);
		btnSnap = (ImageButton) findViewById(R.id.btnSnap);
		btnSnap.setOnClickListener(onCtontrolClick);
		btnRecord = (ImageButton) findViewById(R.id.btnRecord);
		btnRecord.setOnClickListener(onCtontrolClick);
		btnFavorite = (ImageButton) findViewById(R.id.btnFavorite);
		btnFavorite.setOnClickListener(onCtontrolClick);
		btnHelp = (ImageButton) findViewById(R.id.btnHelp);
		btnHelp.setOnClickListener(onCtontrolClick);

		btnFull = (ImageButton) findViewById(R.id.btnFull);
		btnFull.setOnClickListener(onCtontrolClick);

		// Both this button and the hardware back key end in Close.
		btnBack = (Button) findViewById(R.id.btnBack);
		btnBack.setOnClickListener(new OnBackClick());

		rlTitle = (RelativeLayout) findViewById(R.id.rlTitle);
		rlCloudPanel = (RelativeLayout) findViewById(R.id.rlCloudPanel);
		llControlPanel = (LinearLayout) findViewById(R.id.llControlPanel);
		rlState = (RelativeLayout) findViewById(R.id.rlState);
	}

	/**
	 * Builds a core for each non-null slot of the current group, binds it to its tile view and
	 * caches the per-channel PTZ, talk and record rights. CheckPoporNot must return > 0 for a
	 * right to be granted. imageDir and videoDir end up holding the paths of the last non-null
	 * slot. Playback starts 500 ms later through the REPLAY message. A core already in a slot
	 * is released before it is replaced.
	 */
	public void initeData() {

		// Slot i of the current group drives tile i, so cores, views, routes and rights all share
		// the index i; null slots are skipped and keep whatever core they already had.
		for (int i = 0; i < playNode[currentGroup].length; i++) {
			if (playNode[currentGroup][i] == null) {
				continue;
			}
			route[i] = playNode[currentGroup][i].getRoute();
			imageDir = getCurrentImageDir(route[i]);
			videoDir = getCurrentVideoDir(route[i]);
			if (mPlayerCore[i] != null) {
				mPlayerCore[i].Realse();
			}
			// Each new core gets talk mode on, audio closed, play model 1 and logging off.
			// Reconnect and onActivityResult set cores up the same way but pass play model 0 and
			// pass 1 as InitParam's second argument instead of -1.
			mPlayerCore[i] = new PlayerCore(this);
			mPlayerCore[i].SetAlbumPath(imageDir);
			mPlayerCore[i].SetVideoPath(videoDir);
			mPlayerCore[i].SetPPtMode(true);
			mPlayerCore[i].CloseAudio();
			mPlayerCore[i].SetPlayModel(1);
			mPlayerCore[i].SetOpenLog(false);

			mPlayerCore[i].InitParam(playNode[currentGroup][i].node.sDevId, -1,
					mImageView[i]);
			int isRight = StreamData.playerclient.CheckPoporNot(
					playNode[currentGroup][i].node,
					PlayerClient.NPC_D_MPI_MON_USER_POP_PTZ);
			if (isRight > 0) {
				rightPTZ[i] = true;
			} else {
				rightPTZ[i] = false;
			}

			isRight = StreamData.playerclient.CheckPoporNot(
					playNode[currentGroup][i].node,
					PlayerClient.NPC_D_MPI_MON_USER_POP_VOC_TALK);
			if (isRight > 0) {
				rightPPT[i] = true;
			} else {
				rightPPT[i] = false;
			}

			isRight = StreamData.playerclient.CheckPoporNot(
					playNode[currentGroup][i].node,
					PlayerClient.NPC_D_MPI_MON_USER_POP_MANUAL_RECORD);
			if (isRight > 0) {
				rightRecord[i] = true;
			} else {
				rightRecord[i] = false;
			}

		}
		// The arming icon and the REPLAY start both follow the group that has just been loaded;
		// the 500 ms delay lets the new cores settle first.
		ShowDefence();
		handler.sendEmptyMessageDelayed(REPLAY, 500);
	}

	@Override
	protected void onResume() {
		// Stored step plus one, so the default 3 gives a step of 4. It is reread on every resume,
		// so a changed setting applies on returning to this screen.
		length = SharedPrefsUtil.getValue(this, "progresslength", 3) + 1;
		super.onResume();
	}

	public class OnCloudClick implements OnTouchListener {
		@Override
		public boolean onTouch(View v, MotionEvent event) {

			// PTZ, talk and sound act only while the selected core reports state 1. Any exception
			// from a command is caught and dropped, and returning true keeps the button receiving
			// the later ACTION_UP.
			int action = event.getAction();
			// 只有在播放时才可以控制云台
			if (mPlayerCore[currentPlay] != null
					&& mPlayerCore[currentPlay].GetPlayerState() == 1) {
				try {
					switch (v.getId()) {
					case R.id.btnUp:
						ExcuteCommand(btnUp, R.drawable.up0, R.drawable.up1,
								action,
								MD_UP);
						break;
					case R.id.btnLeft:
						ExcuteCommand(btnLeft, R.drawable.left0,
								R.drawable.left1, action,
								MD_LEFT);
						break;
					case R.id.btnRight:
						ExcuteCommand(btnRight, R.drawable.right0,
								R.drawable.right1, action,
								MD_RIGHT);
						break;
					case R.id.btnDown:
						ExcuteCommand(btnDown, R.drawable.down0,
								R.drawable.down1, action,
								MD_DOWN);
						break;
					case R.id.btnZoomIn:
						ExcuteCommand(btnZoomIn, R.drawable.zoom_in0,
								R.drawable.zoom_in1, action,
								ACTION_ZOOMADD);
						break;
					case R.id.btnNear:
						ExcuteCommand(btnNear, R.drawable.near0,
								R.drawable.near1, action,
								ACTION_FOCUSADD);
						break;
					case R.id.btnCircleAdd:
						ExcuteCommand(btnCircleAdd, R.drawable.circle_add0,
								R.drawable.circle_add1, action,
								ACTION_Circle_Add);
						break;

					// Talk toggles on ACTION_DOWN. Starting it stops talk and sound on the other
					// three tiles and clears their flags, so at most one tile talks, and it closes
					// this tile's sound first because talking and listening are exclusive.
					// Stopping it reopens sound when isAudio is still set for the tile.
					case R.id.btnTalk:
						if (action == MotionEvent.ACTION_DOWN) {
							if (rightPPT[currentPlay]) {
								if (mPlayerCore[currentPlay].GetPlayerState() == 1) {

									if (!mPlayerCore[currentPlay].GetIsPPT()) {
										for (int i = 0; i < 4; i++) {
											if (i != currentPlay) {
												if (mPlayerCore[i] != null) {
													mPlayerCore[i]
															.StopPPTAudio();
													mPlayerCore[i].CloseAudio();
												}
												isAudio[i] = false;
												isPPT[i] = false;
											} else {
												// 切换到通道，而之前又未关闭主音量，则先关闭主音量
												if (!mPlayerCore[i]
														.GetIsVoicePause()) {
													mPlayerCore[i]
															.CloseAudio();
													btnSound.setBackgroundResource(R.drawable.ch_sound);
												}

												mPlayerCore[i].StartPPTAudio();
												isPPT[i] = true;
												btnTalk.setBackgroundResource(R.drawable.ch_talk_h);
											}
										}

									} else {

										isPPT[currentPlay] = false;
										mPlayerCore[currentPlay]
												.StopPPTAudio();
										btnTalk.setBackgroundResource(R.drawable.ch_talk);

										if (isAudio[currentPlay]) {
											mPlayerCore[currentPlay].OpenAudio();
											btnSound.setBackgroundResource(R.drawable.ch_sound_h);
										}

									}
								}
							} else {
								CommonData.showRightDialog(AcLive.this,
										R.string.no_right_talk);
							}
						}

						break;
					case R.id.btnZoomOut:
						ExcuteCommand(btnZoomOut, R.drawable.zoom_out0,
								R.drawable.zoom_out1, action,
								ACTION_ZOOMReduce);
						break;
					case R.id.btnFar:
						ExcuteCommand(btnFar, R.drawable.far0, R.drawable.far1,
								action,
								ACTION_FOCUSReduce);
						break;
					case R.id.btnCircleReduce:
						ExcuteCommand(btnCircleReduce,
								R.drawable.circle_reduce0,
								R.drawable.circle_reduce1, action,
								ACTION_Circle_Reduce);
						break;
					// GetIsVoicePause true means sound is currently off. Turning it on silences
					// the other tiles and ends talk on this tile; turning it off resumes talk when
					// isPPT is still set for the tile.
					case R.id.btnSound:
						if (action == MotionEvent.ACTION_DOWN) {
							if (mPlayerCore[currentPlay].GetIsVoicePause()) {
								for (int i = 0; i < 4; i++) {
									if (i != currentPlay) {
										if (mPlayerCore[i] != null) {
											mPlayerCore[i].StopPPTAudio();
											mPlayerCore[i].CloseAudio();
										}
										isAudio[i] = false;
										isPPT[i] = false;
									} else {

										if (mPlayerCore[i].GetIsPPT()) {
											mPlayerCore[i].StopPPTAudio();
											btnTalk.setBackgroundResource(R.drawable.ch_talk);
											isPPT[i] = false;
										}
										mPlayerCore[i].OpenAudio();
										btnSound.setBackgroundResource(R.drawable.ch_sound_h);
										isAudio[currentPlay] = true;
									}
								}
							} else {
								mPlayerCore[currentPlay].CloseAudio();
								btnSound.setBackgroundResource(R.drawable.ch_sound);
								isAudio[currentPlay] = false;

								if (isPPT[currentPlay]) {
									mPlayerCore[currentPlay].StartPPTAudio();
									btnTalk.setBackgroundResource(R.drawable.ch_talk_h);
								}
							}
						}
						break;

					// The overlay arrows send the same codes as the panel arrows, with their own
					// pressed and normal images.
					case R.id.btn_left:
						ExcuteCommand(left, R.drawable.btn_left_0,
								R.drawable.btn_left_1, action,
								MD_LEFT);
						break;
					case R.id.btn_down:
						ExcuteCommand(down, R.drawable.btn_down_0,
								R.drawable.btn_down_1, action,
								MD_DOWN);
						break;
					case R.id.btn_up:
						ExcuteCommand(up, R.drawable.btn_up_0,
								R.drawable.btn_up_1, action,
								MD_UP);
						break;
					case R.id.btn_right:
						ExcuteCommand(right, R.drawable.btn_right_0,
								R.drawable.btn_right_1, action,
								MD_RIGHT);
						break;
					case R.id.btn_left_up:
						ExcuteCommand(leftUp, R.drawable.btn_left_up_0,
								R.drawable.btn_left_up_1, action,
								CORE_UP_LEFT);
						break;
					case R.id.btn_left_down:
						ExcuteCommand(leftDown, R.drawable.btn_left_down_0,
								R.drawable.btn_left_down_1, action,
								CORE_DOWN_LEFT);
						break;
					case R.id.btn_right_up:
						ExcuteCommand(rightUp, R.drawable.btn_right_up_0,
								R.drawable.btn_right_up_1, action,
								CORE_UP_RIGHT);
						break;
					case R.id.btn_right_down:
						ExcuteCommand(rightDown, R.drawable.btn_right_down_0,
								R.drawable.btn_right_down_1, action,
								CORE_DOWN_RIGHT);
						break;
					default:
						break;

					}
				} catch (Exception e) {
				}
			}
			return true;
		}
	}

	/**
	 * On press with the PTZ right, the pressed image bg1 is shown and the command is sent: move
	 * codes carry the step, others carry 0. For example btnUp with the default step sends
	 * SetPtz(9, 4). On release SetPtz(0, 0) stops the movement. Without the right, the press shows
	 * a dialog and the release does nothing, so the image never changes.
	 */
	private void ExcuteCommand(View btn, int bg0, int bg1, int action,
			byte command) {
		if (action == MotionEvent.ACTION_DOWN) {
			if (rightPTZ[currentPlay]) {
				btn.setBackgroundResource(bg1);
				isStopCloudCommand = false;

				if (command == MD_UP
						|| command == MD_DOWN
						|| command == MD_LEFT
						|| command == MD_RIGHT
						|| command == CORE_UP_LEFT
						|| command == CORE_UP_RIGHT
						|| command == CORE_DOWN_LEFT
						|| command == CORE_DOWN_RIGHT) {
					// 步长
					System.out.println("发送云台命令：" + command + ",云台步长："
							+ length);
					mPlayerCore[currentPlay].SetPtz(command, length);

				} else {
					System.out.println("发送云台命令：" + command + ",云台步长：" + 0);
					mPlayerCore[currentPlay].SetPtz(command, 0);
				}

			} else {
				CommonData.showRightDialog(AcLive.this,
						R.string.no_right_PTZ);
			}

		} else if (action == MotionEvent.ACTION_UP) {
			if (rightPTZ[currentPlay]) {
				btn.setBackgroundResource(bg0);
				isStopCloudCommand = true;
				mPlayerCore[currentPlay].SetPtz(0, 0);
			}

		}
	}

	/**
	 * Repeats its command every 500 ms, each time followed by SetPtz(0, 0), until a release sets
	 * isStopCloudCommand or the core leaves state 1. Move codes use a step read afresh from
	 * preferences each pass; other codes are sent with 4.
	 */
	class ColudThread extends Thread {
		private byte cmd;

		public ColudThread(byte cmd) {
			this.cmd = cmd;
		}

		@Override
		public void run() {
			while (!isStopCloudCommand
					&& mPlayerCore[currentPlay].GetPlayerState() == 1) {
				if (cmd == MD_UP
						|| cmd == MD_DOWN
						|| cmd == MD_LEFT
						|| cmd == MD_RIGHT
						|| cmd == CORE_UP_LEFT
						|| cmd == CORE_UP_RIGHT
						|| cmd == CORE_DOWN_LEFT
						|| cmd == CORE_DOWN_RIGHT) {

					// 步长
					int length = SharedPrefsUtil.getValue(AcLive.this,
							"progresslength", 3) + 1;
					System.out.println("发送云台命令：" + cmd + ",云台步长："
							+ length);
					mPlayerCore[currentPlay].SetPtz(cmd, length);

				} else {
					System.out.println("发送云台命令：" + cmd + ",云台步长：" + 0);
					mPlayerCore[currentPlay].SetPtz(cmd, 4);
				}
				try {
					Thread.sleep(500);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				mPlayerCore[currentPlay].SetPtz(0, 0);
			}
			System.out.println("停止命令");
		}

	}

	/**
	 * Needs a core with a device number, and acts only when the core's state is 0, 2, 3 or -10;
	 * any other state, including 1, leaves it alone. Marking CONNECTTING and stamping
	 * reconnectTime makes MyHandler's connect timeouts count from this moment.
	 */
	public void Play() {
		if (mPlayerCore[currentPlay] != null
				&& !TextUtils.isEmpty(mPlayerCore[currentPlay].DeviceNo)) {
			int state = mPlayerCore[currentPlay].GetPlayerState();
			if (state != CONNECTTING) {
				if (state == PLAYING || state == READY
						|| state == CONNECTTING_FAIL || state == -10) {
					btnPlay.setVisibility(View.GONE);
					btnStop.setVisibility(View.VISIBLE);

					mPlayerCore[currentPlay].Play();
					iPlayFlowState[currentPlay] = CONNECTTING;
					reconnectTime[currentPlay] = System.currentTimeMillis();

					isShowInfo = true;
					System.out.println("-------------播放-----------------");
				}
			}
		}
	}

	/**
	 * Acts only when the core's state is not PLAYING (2); otherwise nothing happens. Setting STOP
	 * parks the tile, because MyHandler skips stopped tiles and so never reconnects them; sound
	 * and talk are turned off with the stream.
	 */
	public void Stop() {
		if (mPlayerCore[currentPlay] != null
				&& !TextUtils.isEmpty(mPlayerCore[currentPlay].DeviceNo)) {

			if (mPlayerCore[currentPlay].GetPlayerState() != PLAYING) {
				btnPlay.setVisibility(View.VISIBLE);
				btnStop.setVisibility(View.GONE);
				if (mPlayerCore[currentPlay].GetIsSnapVideo()) {
					Toast.makeText(
							this,
							getString(R.string.video_save_in) + videoDir,
							Toast.LENGTH_SHORT).show();
					System.out.println("---------停止录制----------");
				}
				mPlayerCore[currentPlay].Stop();
				iPlayFlowState[currentPlay] = STOP;
				if (isAudio[currentPlay]) {
					Log.d("stop_audio", "stop_audio");

					mPlayerCore[currentPlay].CloseAudio();
					btnSound.setBackgroundResource(R.drawable.ch_sound);
					isAudio[currentPlay] = false;
				}
				if (isPPT[currentPlay]) {
					Log.d("stop_PPT", "stop_PPT");
					btnTalk.setBackgroundResource(R.drawable.ch_talk);
					mPlayerCore[currentPlay].StopPPTAudio();
					isPPT[currentPlay] = false;
				}
				System.out.println("-------------停止-----------------");
			} else {
				System.out.println("如果状态已经是停止，则不执行");
			}

		}
	}

	/**
	 * The same sound and talk reset as Stop, but the stream keeps running.
	 */
	public void initPtzState() {

		if (isAudio[currentPlay]) {
			Log.d("stop_audio", "stop_audio");

			mPlayerCore[currentPlay].CloseAudio();
			btnSound.setBackgroundResource(R.drawable.ch_sound);
			isAudio[currentPlay] = false;
		}

		if (isPPT[currentPlay]) {
			Log.d("stop_PPT", "stop_PPT");
			btnTalk.setBackgroundResource(R.drawable.ch_talk);
			mPlayerCore[currentPlay].StopPPTAudio();
			isPPT[currentPlay] = false;
		}

	}

	/**
	 * Rebuilds tile i's core from scratch and plays it again, then restores its talk and sound
	 * flags and restarts the CONNECTTING timer. It uses the shared imageDir and videoDir fields,
	 * which hold the paths set by the last initeData or onActivityResult.
	 */
	public void Reconnect(int i) {
		if (mPlayerCore[i] != null
				&& !TextUtils.isEmpty(mPlayerCore[i].DeviceNo)
				&& playNode[currentGroup][i] != null) {

			mPlayerCore[i].Realse();
			reconnectTimes++;
			Log.e("reconnect", i + "画面重新播放~~~~~~" + reconnectTimes + "次");

			mPlayerCore[i] = new PlayerCore(this);
			mPlayerCore[i].SetAlbumPath(imageDir);
			mPlayerCore[i].SetVideoPath(videoDir);
			mPlayerCore[i].SetPPtMode(true);
			mPlayerCore[i].CloseAudio();
			mPlayerCore[i].SetPlayModel(0);
			mPlayerCore[i].SetOpenLog(false);
			mPlayerCore[i].InitParam(playNode[currentGroup][i].getDeviceId(),
					1, mImageView[i]);
			mPlayerCore[i].Play();
			if (isPPT[i]) {
				mPlayerCore[i].StartPPTAudio();
			}
			if (isAudio[i]) {
				mPlayerCore[i].OpenAudio();
			}
			iPlayFlowState[i] = CONNECTTING;
			reconnectTime[i] = System.currentTimeMillis();
		}
	}

	/**
	 * Toggles between single and quad view, as a double tap does.
	 */
	public void Help() {
		if (isOnePlayer) {
			oneToFour();

		} else {
			fourToOne(currentPlay);
		}
	}

	/**
	 * Only a tile whose flow state is PLAYING can be saved. The device id is written as both key
	 * and value into a local store named from the server address, user name and password.
	 */
	public void Favorite() {
		if (playNode[currentGroup][currentPlay] != null
				&& iPlayFlowState[currentPlay] == PLAYING) {
			String xmlName = Utility.ToFileName(StreamData.ServerAddress,
					StreamData.UserName, StreamData.Password);
			String key = playNode[currentGroup][currentPlay].getDeviceId();
			String value = playNode[currentGroup][currentPlay].getDeviceId();
			Utility.WriteLocal(AcLive.this, xmlName, key, value);
			Toast.makeText(AcLive.this, R.string.add_favorite,
					Toast.LENGTH_SHORT).show();
		}
	}

	/** Arms or disarms the selected channel's camera; the icon follows its arming state. */
	public void Defence() {
		PlayNode item = playNode[currentGroup][currentPlay];
		if (item == null)
			return;
		// Cancels arming when the node is armed and sets it otherwise. ucIfArming flips only when
		// the server call returns true, but the icon is redrawn in either case.
		boolean ok = item.isDefence() ? StreamData.CancelAlarm(item.getDeviceId())
				: StreamData.SetAlarm(item.getDeviceId(), StreamData.imsi);
		if (ok)
			item.node.ucIfArming = (byte) (item.isDefence() ? 0 : 1);
		ShowDefence();
	}

	/** Shows the selected channel's arming state on btnDefence. */
	void ShowDefence() {
		PlayNode item = playNode[currentGroup][currentPlay];
		// An empty slot shows the unarmed icon.
		btnDefence.setBackgroundResource(item != null && item.isDefence() ? R.drawable.live_defence_h
				: R.drawable.live_defence);
	}

	/** 手动录像 */
	public void RecordControl() {
		// The SD card is checked first; after that the selected core must be in state 1 and hold
		// the record right, and GetIsSnapVideo decides whether this press starts or stops
		// recording.
		if (!Utility.isSDCardAvaible()) {

			Toast.makeText(AcLive.this, R.string.sdcard_unavaible,
					Toast.LENGTH_SHORT).show();
			return;
		}
		if (mPlayerCore[currentPlay] != null
				&& mPlayerCore[currentPlay].GetPlayerState() == 1) {
			if (rightRecord[currentPlay]) {
				if (mPlayerCore[currentPlay].GetIsSnapVideo()) {
					StopRecord(true);
					Log.d("stoprecord", "stoprecord");
				} else {
					StartRecord();
					Log.d("startrecord", "startrecord");
				}
			} else {

				CommonData.showRightDialog(AcLive.this,
						R.string.no_right_record);
			}

		}
	}

	/** 开始录像 */
	public void StartRecord() {
		// Refuses to start when there is no core, it is not in state 1, or it is already
		// recording. The video folder is created before SetSnapVideo, so a failure to create it
		// aborts without touching the core.
		if (mPlayerCore[currentPlay] == null || mPlayerCore[currentPlay].GetPlayerState() != 1
				|| mPlayerCore[currentPlay].GetIsSnapVideo()) {
			Toast.makeText(AcLive.this, R.string.only_play_record,
					Toast.LENGTH_SHORT).show();
			return;
		}
		if (!LocalFile.CreateDirectory(videoDir)) {
			Toast.makeText(AcLive.this, R.string.record_fail,
					Toast.LENGTH_SHORT).show();
			return;
		}
		mPlayerCore[currentPlay].SetSnapVideo(true);
		Toast.makeText(AcLive.this, R.string.start_record, Toast.LENGTH_SHORT)
				.show();

	}

	/** 停止录像 */
	public void StopRecord(boolean isReminde) {
		// Does nothing unless the core is recording; isReminde decides whether the save folder is
		// shown in a toast.
		if (mPlayerCore[currentPlay] != null
				&& mPlayerCore[currentPlay].GetIsSnapVideo()) {
			mPlayerCore[currentPlay].SetSnapVideo(false);
			if (isReminde)
				Toast.makeText(AcLive.this,
						getString(R.string.video_save_in) + videoDir,
						Toast.LENGTH_SHORT).show();
			System.out.println("---------停止录制----------");
		}
	}

	/**
	 * Needs the SD card and a core in state 1, and creates imageDir before asking the core for a
	 * picture; each failure shows its own toast and returns.
	 */
	public void Snap() {
		if (!Utility.isSDCardAvaible()) {

			Toast.makeText(AcLive.this, R.string.sdcard_unavaible,
					Toast.LENGTH_SHORT).show();
			return;
		}
		if (mPlayerCore[currentPlay] == null || mPlayerCore[currentPlay].GetPlayerState() != 1) {
			Toast.makeText(AcLive.this, R.string.only_play_snap,
					Toast.LENGTH_SHORT).show();
			return;
		}
		if (!LocalFile.CreateDirectory(imageDir)) {
			Toast.makeText(AcLive.this, R.string.snap_fail, Toast.LENGTH_SHORT)
					.show();
			return;
		}
		mPlayerCore[currentPlay].SetSnapPicture(true);
		Toast.makeText(AcLive.this,
				getString(R.string.image_save_in) + imageDir,
				Toast.LENGTH_SHORT).show();
	}

	/**
	 * Once a second it posts SHOW_STATE and then SHOW_INFO, so the state machine in MyHandler
	 * ticks at about 1 Hz. Frame and bit rates are read while holding the selected core's lock,
	 * the same lock MyHandler and onDestroy take.
	 */
	class ShowStateInfoThread extends Thread {
		@Override
		public void run() {
			while (isShowInfo) {
				try {
					String stateText = "";
					String rateText = "";
					int state = 0;
					if (mPlayerCore[currentPlay] != null) {
						synchronized (mPlayerCore[currentPlay]) {
							if (mPlayerCore[currentPlay] == null)
								continue;
							state = 0;
							String fps = mPlayerCore[currentPlay]
									.GetPlayFrameRate() + "fps";
							String kbps = mPlayerCore[currentPlay]
									.GetFrameBitRate() + "kbps";
							stateText = GetDescription(state);
							rateText = fps + "  " + kbps;
							Log.i("state", "状态码：" + state + " 描述:" + stateText);
						}
					}
					ShowStateInfo(stateText, state, SHOW_STATE);
					ShowStateInfo(rateText, state, SHOW_INFO);
					Thread.sleep(1000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}

	}

	/**
	 * dispatchMessage is overridden, so after the normal dispatch every message is handled here by
	 * what. The play/stop buttons, orientation and record icon are then refreshed for every
	 * message, including REPLAY.
	 */
	class MyHandler extends Handler {
		@Override
		public void dispatchMessage(Message msg) {
			super.dispatchMessage(msg);
			if (msg.what == SHOW_STATE) {
				tvState.setText(showState(iPlayFlowState[currentPlay]));
				Log.i("playState",
						"第" + currentPlay + " 画面，playState :"
								+ showState(iPlayFlowState[currentPlay])
								+ ",iPlayFlowState:"
								+ iPlayFlowState[currentPlay]);
				boolean isOnine = StreamData.playerclient.IsLogin();
				Log.i("isLogin", "isLogin :" + isOnine);

				for (int i = 0; i < mPlayerCore.length; i++) {
					if (mPlayerCore[i] != null
							&& !TextUtils.isEmpty(mPlayerCore[i].DeviceNo)) {
						// Per-tile state machine fed by the core's camera state. CONNECTTING: a
						// state of 0 or less reconnects after 10 s, state 1 after 50 s, 2 becomes
						// PLAYING, 3 becomes CONNECTTING_FAIL, and 10 is stored as is. For example
						// a tile that entered CONNECTTING at t=0 and keeps reporting 0 is rebuilt
						// on the first tick after t=10 s.
						int state = mPlayerCore[i].PlayCoreGetCameraPlayerState();
						long current;
						if (iPlayFlowState[i] != STOP) {
							switch (iPlayFlowState[i]) {
							// 初始
							case READY:
								break;
							case CONNECTTING:
								if (state <= 0) {
									Log.i("playState", "等待连接中，state=" + state);
									current = System.currentTimeMillis();
									if (current - reconnectTime[i] > 10000) {

										reconnectTime[i] = current;
										Reconnect(i);
										Log.e("playState", "等待连接中，超时重连设备22222.");
									}

								} else if (state == CONNECTTING) {
									current = System.currentTimeMillis();
									if (current - reconnectTime[i] > 50000) {
										reconnectTime[i] = current;
										Reconnect(i);
										Log.e("playState", "等待连接中，超时重连设备.");
									}
								} else if (state == PLAYING) {
									iPlayFlowState[i] = PLAYING;
									reconnectTime[i] = System.currentTimeMillis();
								} else if (state == CONNECTTING_FAIL) {
									iPlayFlowState[i] = CONNECTTING_FAIL;
									reconnectTime[i] = System.currentTimeMillis();
									Log.e("playState", "连接设备失败.");
								} else if (state == 10) {
									iPlayFlowState[i] = 10;
								}

								break;
							// PLAYING: core state 6 is stored and the core released, and since 6
							// has no case the tile then stays put; 2 keeps playing, any other
							// non-negative value fails at once, and a negative value fails only
							// after lasting over 10 s.
							case PLAYING:
								if (state >= 0) {
									if (state == 6) {
										iPlayFlowState[i] = 6;
										reconnectTime[i] = System
												.currentTimeMillis();
										mPlayerCore[i].Realse();
									} else if (state == PLAYING) {
									} else {
										iPlayFlowState[i] = CONNECTTING_FAIL;
										reconnectTime[i] = System
												.currentTimeMillis();
									}
								} else {
									current = System.currentTimeMillis();
									if (current - reconnectTime[i] > 10000) {

										iPlayFlowState[i] = CONNECTTING_FAIL;
										reconnectTime[i] = current;
									}
								}

								break;

							// A failed tile is rebuilt on the first tick more than 6 s after the
							// failure; Reconnect restamps the timer and puts it back into
							// CONNECTTING.
							case CONNECTTING_FAIL:
								current = System.currentTimeMillis();
								if (current - reconnectTime[i] > 6000) {
									Reconnect(i);
									Log.e("playState", "连接失败，重连设备.");
								}
								break;

							// The stored state 10 moves on to PLAYING when the core reports 2, is
							// released on 6, and fails on any value other than 10.
							case 10:
								if (state == 6) {
									iPlayFlowState[i] = 6;
									reconnectTime[i] = System
											.currentTimeMillis();
									mPlayerCore[i].Realse();
								} else if (state == PLAYING) {
									iPlayFlowState[i] = PLAYING;
									reconnectTime[i] = System
											.currentTimeMillis();
								} else if (state != 10) {
									iPlayFlowState[i] = CONNECTTING_FAIL;
									reconnectTime[i] = System
											.currentTimeMillis();
								}
								break;

							default:
								break;
							}
						}
					}
				}
			} else if (msg.what == SHOW_INFO) {
				// A stopped tile shows no rate text; otherwise msg.obj holds the "fps  kbps"
				// string built by the stats thread.
				if (iPlayFlowState[currentPlay] == STOP) {
					tvInfo.setText("");
				} else {
					tvInfo.setText(msg.obj.toString());
				}
			} else if (msg.what == REPLAY) {
				// Starts every filled slot of the current group whose core has a device number,
				// and marks each CONNECTTING so its timeouts begin now.
				for (int i = 0; i < playNode[currentGroup].length; i++) {
					if (playNode[currentGroup][i] == null) {
						continue;
					}

					if (mPlayerCore[i] != null
							&& !TextUtils.isEmpty(mPlayerCore[i].DeviceNo)) {
						mPlayerCore[i].Play();
						iPlayFlowState[i] = CONNECTTING;
						reconnectTime[i] = System.currentTimeMillis();
					}
				}
			}
			if (iPlayFlowState[currentPlay] == PLAYING
					|| iPlayFlowState[currentPlay] == CONNECTTING) {
				btnPlay.setVisibility(View.GONE);
				btnStop.setVisibility(View.VISIBLE);
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
			} else {
				btnPlay.setVisibility(View.VISIBLE);
				btnStop.setVisibility(View.GONE);
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			}
			if (mPlayerCore[currentPlay] != null) {
				// Locks the selected core, the same lock the stats thread holds while it reads
				// rates.
				synchronized (mPlayerCore[currentPlay]) {
					if (mPlayerCore[currentPlay].GetIsSnapVideo()) {
						btnRecord
								.setBackgroundResource(R.drawable.live_record_1);
					} else {
						btnRecord
								.setBackgroundResource(R.drawable.live_record_0);
					}
				}
			} else {
				btnRecord.setBackgroundResource(R.drawable.live_record_0);
			}
		}
	}

	/**
	 * Can be called from any thread; the handler carries the work over to the thread it was
	 * created on.
	 */
	public void ShowStateInfo(String info, int state, int cmd) {
		Message msg = Message.obtain();
		msg.arg1 = state;
		msg.obj = info;
		msg.what = cmd;
		handler.sendMessage(msg);
	}

	/**
	 * Labels a flow-state value; 10 reads as buffering and 6 as no video, and any value not
	 * listed, READY included, falls back to the ready label.
	 */
	String showState(int state) {
		String ret;
		if (state == CONNECTTING) {
			ret = getString(R.string.connecting);
		} else if (state == PLAYING) {
			ret = getString(R.string.playing);
		} else if (state == CONNECTTING_FAIL) {
			ret = getString(R.string.connect_fail);
		} else if (state == 10) {
			ret = getString(R.string.buffering);
		} else if (state == 6) {
			ret = getString(R.string.non_video);
		} else if (state == STOP) {
			ret = getString(R.string.stop);
		} else {
			ret = getString(R.string.ready);
		}
		return ret;

	}

	/**
	 * Labels a core status code, whose numbering differs from the local flow constants (here 1 is
	 * playing and 4 connecting). A code not listed keeps the default "error_code:<n>" text, for
	 * example -20 gives the error-code label followed by ":-20".
	 */
	public String GetDescription(int state) {
		String des = getString(R.string.error_code) + ":" + state;
		switch (state) {
		case 0:
			des = getString(R.string.ready);
			break;
		case 1:
			des = getString(R.string.playing);
			break;
		case 2:
			des = getString(R.string.stop);
			break;
		case 3:
			des = getString(R.string.connect_fail);
			break;
		case 4:
			des = getString(R.string.connecting);
			break;
		case 5:
			des = getString(R.string.connect_success);
			break;
		case 6:
			des = getString(R.string.pause);
			break;
		case 7:
			des = getString(R.string.buffering);
			break;
		case -7:
			des = getString(R.string.unknown_error);
			break;
		case -8:
			des = getString(R.string.protocal_error);
			break;

		case -9:
			des = getString(R.string.net_error);
			break;
		case -10:
			des = getString(R.string.no_data);
			break;
		case -11:
			des = getString(R.string.exception_error);
			break;
		case -12:
			des = getString(R.string.unsupport_device);
			break;
		case -13:
			des = getString(R.string.max_channel);
			break;

		case 129:
			des = getString(R.string.NPC_D_MPI_MON_ERROR_TIMESECT_NOT_ALLOW_CAMERA);
			break;
		}
		return des;

	}

	public void CloudPanelCtontrol() {
		if (isShowCloudPanel) {
			HideCloudPanel();
		} else {
			ShowCloudPanel();
		}
	}

	/**
	 * Hides the PTZ panel and re-anchors llControlPanel below rlState so it moves up into the
	 * freed space; addRule replaces the previous BELOW anchor, so show and hide can alternate
	 * freely.
	 */
	public void HideCloudPanel() {
		rlCloudPanel.setVisibility(View.GONE);
		android.widget.RelativeLayout.LayoutParams p = (android.widget.RelativeLayout.LayoutParams) llControlPanel
				.getLayoutParams();
		p.addRule(RelativeLayout.BELOW, R.id.rlState);
		llControlPanel.setLayoutParams(p);
		btnFull.setBackgroundResource(R.drawable.up_normol);
		isShowCloudPanel = false;
	}

	public void ShowCloudPanel() {
		rlCloudPanel.setVisibility(View.VISIBLE);
		android.widget.RelativeLayout.LayoutParams p = (android.widget.RelativeLayout.LayoutParams) llControlPanel
				.getLayoutParams();
		p.addRule(RelativeLayout.BELOW, R.id.rlCloudPanel);
		llControlPanel.setLayoutParams(p);
		btnFull.setBackgroundResource(R.drawable.down_full);
		isShowCloudPanel = true;
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Landscape hides the title and bottom bars and stretches imgLive to fill; portrait
		// restores both bars and centres the image.
		if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
			// 隐藏标题栏
			rlTitle.setVisibility(View.GONE);
			findViewById(R.id.rlBottom).setVisibility(View.GONE);
			imgLive.setScaleType(ScaleType.FIT_XY);
			isLandscape = true;
		} else {
			isLandscape = false;
			rlTitle.setVisibility(View.VISIBLE);
			findViewById(R.id.rlBottom).setVisibility(View.VISIBLE);
			imgLive.setScaleType(ScaleType.FIT_CENTER);
		}
	}

	// 初始化云台
	public void InitCloudPanel() {
		// The panel follows the selected slot's PTZ support; btnFull stays visible either way so
		// the panel can still be toggled.
		if (!playNode[currentGroup][currentPlay].IsSupportPtz()) {
			SetControlPanelEnable(false);
			System.out.println("不支持云台");
		} else {
			SetControlPanelEnable(true);
			System.out.println("支持云台");
		}
		btnFull.setVisibility(View.VISIBLE);
	}

	/**
	 * Shows or hides the panel and enables or disables its ten direction, zoom, focus and circle
	 * buttons; talk, sound and the overlay arrows are not changed.
	 */
	public void SetControlPanelEnable(boolean enable) {
		if (enable) {
			ShowCloudPanel();
		} else {
			HideCloudPanel();
		}
		btnUp.setEnabled(enable);
		btnDown.setEnabled(enable);
		btnLeft.setEnabled(enable);
		btnRight.setEnabled(enable);
		btnZoomIn.setEnabled(enable);
		btnZoomOut.setEnabled(enable);
		btnNear.setEnabled(enable);
		btnFar.setEnabled(enable);
		btnCircleAdd.setEnabled(enable);
		btnCircleReduce.setEnabled(enable);
	}

	@Override
	protected void onDestroy() {
		Log.d("ondestroy", "ondestroy");
		// Clearing isShowInfo ends the stats loop, and the 200 ms pause gives its current pass
		// time to finish before the selected core is cleared under its lock. Any exception is only
		// printed.
		try {
			super.onDestroy();
			isShowInfo = false;
			Thread.sleep(200);
			synchronized (mPlayerCore[currentPlay]) {
				mPlayerCore[currentPlay] = null;
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public class OnBackClick implements OnClickListener {
		@Override
		public void onClick(View v) {
			Close();
		}
	}

	public class OnControlClick implements OnClickListener {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btnPlay:
				Play();
				break;
			case R.id.btnStop:
				Stop();
				break;
			case R.id.btnSnap:
				Snap();
				break;
			case R.id.btnRecord:
				RecordControl();
				break;
			case R.id.btnFavorite:
				Favorite();
				break;
			case R.id.btnHelp:
				Help();
				break;
			case R.id.btnFull:
				CloudPanelCtontrol();
				break;
			case R.id.btnDefence:
				Defence();
				break;
			}

		}

	}

	public class OnGesture implements OnGestureListener {
		@Override
		public boolean onDown(MotionEvent e) {
			return false;
		}

		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
				float velocityY) {
			if (playList.size() == 1) {
				return false;
			}
			// A fling counts only with more than 100 px of horizontal travel and more than 200
			// px/s; it is refused while the selected core is recording.
			if ((e1.getX() - e2.getX()) > AcLive.FLING_MIN_DISTANCE
					&& Math.abs(velocityX) > AcLive.FLING_MIN_VELOCITY) {
				// Fling left
				if (mPlayerCore[currentPlay].GetIsSnapVideo()) {
					Toast.makeText(AcLive.this, R.string.stop_record_first,
							Toast.LENGTH_SHORT).show();
					return false;
				}
				Show.toast(AcLive.this, "向走滑动~~~~~~~~~");

			} else if ((e2.getX() - e1.getX()) > AcLive.FLING_MIN_DISTANCE
					&& Math.abs(velocityX) > AcLive.FLING_MIN_VELOCITY) {
				// Fling right
				if (mPlayerCore[currentPlay].GetIsSnapVideo()) {
					Toast.makeText(AcLive.this, R.string.stop_record_first,
							Toast.LENGTH_SHORT).show();
					return false;
				}
				Show.toast(AcLive.this, "向走滑动~~~~~~~~~");

			}
			return false;
		}

		/**
		 * Stops the selected tile, points its core at item's device with imgLive as the surface,
		 * and plays again.
		 */
		public void PlayeInNewView(PlayNode item) {
			Stop();
			mPlayerCore[currentPlay].InitParam(item.getDeviceId(), 1, imgLive);
			System.out.println("新的播放地址：" + item.getDeviceId());
			Play();
		}

		@Override
		public void onLongPress(MotionEvent e) {
		}

		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2,
				float distanceX, float distanceY) {
			System.out.println("新的播放地址：");
			return false;
		}

		@Override
		public void onShowPress(MotionEvent e) {
		}

		@Override
		public boolean onSingleTapUp(MotionEvent e) {
			return false;
		}

		class OnAnimation1 implements AnimationListener {
			@Override
			public void onAnimationEnd(Animation animation) {
				// Once the animation ends, blanks imgLive, shows the title of playList[current],
				// plays it, and refreshes the PTZ panel only in portrait.
				try {
					imgLive.setImageDrawable(new ColorDrawable(
							android.R.color.black));
					tvTitle.setText(playList.get(current).node.sNodeName);
					PlayeInNewView(playList.get(current));
					if (!isLandscape) {
						InitCloudPanel();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationStart(Animation animation) {

			}
		}

	}

	public View playContainer;
	/**
	 * Pixel and pixel-per-second thresholds used by OnGesture.onFling.
	 */
	private static final int FLING_MIN_DISTANCE = 100;
	private static final int FLING_MIN_VELOCITY = 200;

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request code 0 comes from isDoubleClick's launch of AcLiveList. The chosen node from
		// CommonData.playNode fills the selected slot; a core is created only if the tile has
		// none, otherwise the existing core is re-pointed with InitParam. Playback, rights, title
		// and arming icon are then refreshed.
		if (requestCode == 0) {
			if (resultCode == Activity.RESULT_OK) {
				playNode[currentGroup][currentPlay] = CommonData.playNode;
				if (mPlayerCore[currentPlay] == null) {
					route[currentPlay] = playNode[currentGroup][currentPlay]
							.getRoute();
					imageDir = getCurrentImageDir(route[currentPlay]);
					videoDir = getCurrentVideoDir(route[currentPlay]);
					mPlayerCore[currentPlay] = new PlayerCore(this);
					mPlayerCore[currentPlay].SetAlbumPath(imageDir);
					mPlayerCore[currentPlay].SetVideoPath(videoDir);
					mPlayerCore[currentPlay].SetPPtMode(true);
					mPlayerCore[currentPlay].CloseAudio();
					mPlayerCore[currentPlay].SetPlayModel(0);
					mPlayerCore[currentPlay].SetOpenLog(false);
				}
				mPlayerCore[currentPlay].InitParam(
						playNode[currentGroup][currentPlay].getDeviceId(), 1,
						mImageView[currentPlay]);
				Play();

				int isRightPTZ = StreamData.playerclient.CheckPoporNot(
						playNode[currentGroup][currentPlay].node,
						PlayerClient.NPC_D_MPI_MON_USER_POP_PTZ);
				if (isRightPTZ > 0) {
					rightPTZ[currentPlay] = true;
				} else {
					rightPTZ[currentPlay] = false;
				}

				int isRightPPT = StreamData.playerclient.CheckPoporNot(
						playNode[currentGroup][currentPlay].node,
						PlayerClient.NPC_D_MPI_MON_USER_POP_VOC_TALK);
				if (isRightPPT > 0) {
					rightPPT[currentPlay] = true;
				} else {
					rightPPT[currentPlay] = false;
				}

				int isRightRecord = StreamData.playerclient.CheckPoporNot(
						playNode[currentGroup][currentPlay].node,
						PlayerClient.NPC_D_MPI_MON_USER_POP_MANUAL_RECORD);
				if (isRightRecord > 0) {
					rightRecord[currentPlay] = true;
				} else {
					rightRecord[currentPlay] = false;
				}

				tvTitle.setText(playNode[currentGroup][currentPlay].node.sNodeName);
				ShowDefence();
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	public class OnTouch implements OnTouchListener {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			// The indicator strip only takes swipes (isPrewView false), while each tile passes its
			// index so a touch also selects it; returning true keeps the later ACTION_UP of the
			// same gesture coming here.
			switch (v.getId()) {
			case R.id.viewGroup:
				setMovingEvent(event, 0, false);
				break;
			case R.id.imageview:
				setMovingEvent(event, 0, true);
				break;
			case R.id.imageview1:
				setMovingEvent(event, 1, true);
				break;
			case R.id.imageview2:
				setMovingEvent(event, 2, true);
				break;
			case R.id.imageview3:
				setMovingEvent(event, 3, true);
				break;
			default:
				break;
			}
			Log.d("currentPlay", String.valueOf(currentPlay));
			return true;
		}
	}

	public boolean setMovingEvent(MotionEvent event, int n, boolean isPrewView) {
		switch (event.getAction() & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN:
			downX = event.getRawX();
			downY = event.getRawY();
			if (isPrewView) {
				Log.d("n", String.valueOf(n));
				// isDoubleClick runs before currentPlay changes, so it compares n with the tile
				// selected before this touch: the first tap on another tile only selects it, and
				// taps on the selected tile count towards a double tap.
				isDoubleClick(n);
				// The sound flag of the tile left goes to n, so selectView moves the sound there.
				boolean sound = isAudio[currentPlay];
				isAudio[currentPlay] = false;
				isAudio[n] = sound;
				currentPlay = n;
				selectView(currentPlay);// 选中当前画面红色
			}
			break;

		case MotionEvent.ACTION_UP:
			// Group swipes apply only to DVR lists. At most one swipe is accepted per 4 s, and it
			// needs more than 150 px of horizontal travel between ACTION_DOWN and ACTION_UP.
			// Finger right-to-left (downX > upX) goes to the next group.
			if (isDVR) {
				long t = System.currentTimeMillis();
				// The 4 s window restarts at every ACTION_UP it lets through, even one that moves
				// too little to count as a swipe.
				if (t - lastSwipeTime > 4000) {
					lastSwipeTime = t;
					upX = event.getRawX();
					upY = event.getRawY();
					if (downX > upX) {
						if (Math.abs(upX - downX) > 150) {
							// The last group index is (size - 1) / 4, at most the last group of
							// playNode. For example, 9 nodes give groups 0..2, so next is refused
							// at group 2.
							if (currentGroup < Math.min((playList.size() - 1) / 4, playNode.length - 1)) {
								playNextGroup();
							} else {
								Show.toast(this,
										R.string.can_not_play_next_group);
							}
						}
					} else if (downX < upX) {
						// Left-to-right travel (downX < upX) goes to the previous group, and is
						// refused at group 0.
						if (Math.abs(upX - downX) > 150) {
							if (currentGroup > 0) {

								playLastGroup();
							} else {
								Show.toast(this,
										R.string.can_not_play_last_group);
							}
						}
					}
				}
			}
			break;
		}
		return true;
	}

	/**
	 * currentGroup advances right away; OnAnimation stops all cores when the slide starts and
	 * calls initeData for the new group when it ends. The indicator loop then focuses the dot
	 * whose index equals the new group, for example moving from 0 to 1 focuses dot 1 and clears
	 * dot 0.
	 */
	void playNextGroup() {
		Show.toast(this, R.string.play_next_group);
		// 下一组
		Animation anim = MyAnimations.outToLeftAnimation();
		anim.setAnimationListener(new OnAnimation());
		playContainer.startAnimation(anim);
		currentGroup++;
		for (int j = 0; j < imageViews.length; j++) {
			if (j == currentGroup) {
				imageViews[currentGroup]
						.setBackgroundResource(R.drawable.page_indicator_focused);
			} else {
				imageViews[j].setBackgroundResource(R.drawable.page_indicator);
			}
		}
	}
	/**
	 * Mirror of playNextGroup: slides right, steps currentGroup back by one and moves the focused
	 * dot to match.
	 */
	void playLastGroup() {
		Show.toast(this, R.string.play_last_group);
		Animation anim1 = MyAnimations.outToRightAnimation();
		anim1.setAnimationListener(new OnAnimation());
		playContainer.startAnimation(anim1);
		currentGroup--;
		for (int j = 0; j < imageViews.length; j++) {
			if (j == currentGroup) {
				imageViews[currentGroup]
						.setBackgroundResource(R.drawable.page_indicator_focused);
			} else {
				imageViews[j].setBackgroundResource(R.drawable.page_indicator);
			}
		}
	}
	/**
	 * Toggles the eight overlay arrows and returns the new state, which isShowControlBtn remembers
	 * for the next single tap.
	 */
	boolean showControlBtn(boolean show) {
		if (show) {
			Log.i("showControlBtn", "showControlBtn: show!!");
			up.setVisibility(View.VISIBLE);
			down.setVisibility(View.VISIBLE);
			left.setVisibility(View.VISIBLE);
			right.setVisibility(View.VISIBLE);
			leftDown.setVisibility(View.VISIBLE);
			leftUp.setVisibility(View.VISIBLE);
			rightUp.setVisibility(View.VISIBLE);
			rightDown.setVisibility(View.VISIBLE);
		} else {
			Log.i("showControlBtn", "showControlBtn: hide!!");
			up.setVisibility(View.INVISIBLE);
			down.setVisibility(View.INVISIBLE);
			left.setVisibility(View.INVISIBLE);
			right.setVisibility(View.INVISIBLE);
			leftDown.setVisibility(View.INVISIBLE);
			leftUp.setVisibility(View.INVISIBLE);
			rightUp.setVisibility(View.INVISIBLE);
			rightDown.setVisibility(View.INVISIBLE);
		}
		return isShowControlBtn = show;
	}

	/**
	 * Shows tile n's title and the sound and talk icons for its core; a filled slot needs a core
	 * in mPlayerCore[n]. Sound opens on n and closes on the other playing tiles only when the
	 * isAudio flag that setMovingEvent moved to n is set, so the sound follows the selection.
	 */
	public void selectView(int n) {
		if (playNode[currentGroup][n] != null) {
			tvTitle.setText(playNode[currentGroup][n].node.sNodeName);
			if (mPlayerCore[n].GetIsVoicePause()) {
				btnSound.setBackgroundResource(R.drawable.ch_sound);
			} else {
				btnSound.setBackgroundResource(R.drawable.ch_sound_h);
			}

			if (mPlayerCore[n].GetIsPPT()) {
				btnTalk.setBackgroundResource(R.drawable.ch_talk_h);
			} else {
				btnTalk.setBackgroundResource(R.drawable.ch_talk);
			}
		} else {
			tvTitle.setText("");
		}
		ShowDefence();

		for (int i = 0; i < 4; i++) {
			if (i == n) {

				// The selected frame gets a plain colour fill in single view and the fourview_1
				// image in quad view; unselected frames always get fourview_0.
				if (isOnePlayer) {
					ImageLinearLayout[i]
							.setBackgroundColor(2829872);
				} else {
					ImageLinearLayout[i]
							.setBackgroundResource(R.drawable.fourview_1);
				}

				if (mPlayerCore[i] != null) {
					if (mPlayerCore[i].GetPlayerState() == 1) {
						if (isAudio[currentPlay]) {
							mPlayerCore[i].OpenAudio();
							btnSound.setBackgroundResource(R.drawable.ch_sound_h);
						}
					} else {
						img[i].setBackgroundResource(R.drawable.img1);
					}
				}

			} else {
				ImageLinearLayout[i].setBackgroundResource(R.drawable.fourview_0);
				img[i].setBackgroundResource(R.drawable.img0);
				if (mPlayerCore[i] != null
						&& mPlayerCore[i].GetPlayerState() == 1) {
					if (isAudio[currentPlay]) {
						mPlayerCore[i].CloseAudio();
					}
				}
			}
		}
	}

	public boolean isDoubleClick(int n) {

		// First tap on the selected tile: with a core in a state other than 0 or 2, it counts the
		// tap, toggles the overlay arrows in single view, and posts run() to close the window
		// after 500 ms. With no core, or one in state 0 or 2, AcLiveList is opened to choose a
		// device, and the result comes back through onActivityResult.
		if (count == 0 && currentPlay == n) {
			if (mPlayerCore[currentPlay] != null) {
				if (mPlayerCore[currentPlay].GetPlayerState() != 0
						&& mPlayerCore[currentPlay].GetPlayerState() != 2) {
					// 单击事件
					if (isOnePlayer) {
						if (isShowControlBtn) {
							showControlBtn(false);
						} else {
							showControlBtn(true);
						}
					}
					count++;
					firstTapTime = System.currentTimeMillis();
					clickHandler.postDelayed(this, 500);

				} else {
					Log.w("111111111111", "添加设备~~~~~~~~~~~~~~~~~~~~~~~");
					Intent it = new Intent(this, AcLiveList.class);
					it.putExtra("addDevice", true);
					startActivityForResult(it, 0);

				}
			} else {
				Log.w("111111111111", "添加设备~~~~~~~~~~~~~~~~~~~~~~~");
				Intent it = new Intent(this, AcLiveList.class);
				it.putExtra("addDevice", true);
				startActivityForResult(it, 0);

			}

			return true;
		} else if (count == 1 && currentPlay == n) {
			secondTapTime = System.currentTimeMillis();

			if (secondTapTime - firstTapTime < 500) {
				if (isOnePlayer) {
					oneToFour();
				} else {
					fourToOne(currentPlay);
				}
				count = 0;
				Log.i("count", "click~~~~~~!!!count is " + count);
				return false;
			}
			return true;

		} else {
			return true;
		}
	}

	/**
	 * Makes both rows and all four tiles visible again and hides the overlay arrows.
	 */
	public void oneToFour() {
		showControlBtn(false);
		Log.i("click", "click~~~16~~!!!!!!!1 to 4");
		isOnePlayer = false;
		isOneToStop = false;
		Log.w("isOneToStop", "isOneToStop:" + isOneToStop);
		LinearLayout_Group[0].setVisibility(View.VISIBLE);
		LinearLayout_Group[1].setVisibility(View.VISIBLE);
		for (int i = 0; i < 4; i++) {
			ImageLinearLayout[i].setVisibility(View.VISIBLE);
		}
	}

	public void fourToOne(int n) {
		Log.i("click", "click~~~16~~!!!!!!!4 to 1");
		isOnePlayer = true;

		// Shows only the row holding tile n and hides the other tiles. For example n=3 hides row 0
		// and tile 2, leaving tile 3 alone in row 1; the row choice does not depend on i, so it
		// gives the same result each pass.
		for (int i = 0; i < 4; i++) {
			if (n / 2 == 0) {
				LinearLayout_Group[0].setVisibility(View.VISIBLE);
				LinearLayout_Group[1].setVisibility(View.GONE);
			} else if (n / 2 == 1) {
				LinearLayout_Group[0].setVisibility(View.GONE);
				LinearLayout_Group[1].setVisibility(View.VISIBLE);
			}
			if (i != n) {
				ImageLinearLayout[i].setVisibility(View.GONE);

			}
		}

	}

	class OnAnimation implements AnimationListener {
		@Override
		public void onAnimationEnd(Animation animation) {
			// Rebuilds the cores for the group set before the animation began and posts REPLAY to
			// start them.
			initeData();
		}

		@Override
		public void onAnimationRepeat(Animation animation) {
		}

		@Override
		public void onAnimationStart(Animation animation) {
			// Stops all four streams as the slide starts, so nothing keeps drawing while the group
			// changes.
			for (int i = 0; i < 4; i++) {
				if (mPlayerCore[i] != null) {
					mPlayerCore[i].Stop();
				}
			}
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key is consumed and handled the same way as the on-screen back button.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Close();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	public void Close() {
		// Talk and streams are stopped on a separate thread, and finish is called at once without
		// waiting for it; the thread reads each core into a local before using it.
		Thread Threadplay = new Thread(new Runnable() {
			@Override
			public synchronized void run() {
				for (int i = 0; i < 4; i++) {
					PlayerCore core = mPlayerCore[i];
					if (core != null) {
						if (core.GetIsPPT()) {
							core.StopPPTAudio();
						}
						core.Stop();
					}
				}
			}
		});
		Threadplay.start();
		AcLive.this.finish();
	}

	public String getCurrentImageDir(String sub) {

		// Route segments separated by "###" become folders under the user image root with a
		// trailing slash, for example route "a###b" gives the root followed by "a/b/".
		// getCurrentVideoDir builds the video path the same way.
		String imageDir = Config.UserImageDir + sub.replace("###", "/") + "/";

		System.out.println("图片地址：" + imageDir);
		return imageDir;
	}

	public String getCurrentVideoDir(String sub) {
		String videoDir = Config.UserVideoDir + sub.replace("###", "/") + "/";
		System.out.println("录像地址：" + videoDir);
		return videoDir;
	}

	@Override
	public void run() {
		// Posted by isDoubleClick 500 ms after a first tap; resetting count closes the double-tap
		// window.
		count = 0;
	}

}
