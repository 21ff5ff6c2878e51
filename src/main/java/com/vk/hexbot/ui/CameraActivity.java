package com.vk.hexbot.ui;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.http.SslError;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.albevex.ros.ROSClient;
import com.albevex.ros.rosbridge.ROSBridgeClient;
import com.vk.hexbot.R;
import com.vk.hexbot.controlprotol.ComposeCommand;
import com.vk.hexbot.controlprotol.DataTypeTranslate;
import com.vk.hexbot.controlprotol.ICommand;
import com.vk.hexbot.util.CommonUtils;
import com.vk.hexbot.util.LimitQueue;
import com.vk.hexbot.util.MyHandler;
import com.vk.hexbot.util.NetWorkManager;
import com.vk.hexbot.util.PublishEvent;
import com.vk.hexbot.util.RCApplication;
import com.vk.hexbot.util.SerializableBitmap;
import com.vk.hexbot.util.ToastNoDuplicate;

import de.greenrobot.event.EventBus;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import org.java_websocket.exceptions.WebsocketNotConnectedException;
import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;

/**
 * Implements OnClickListener so one onClick switch handles the plain buttons; the two turn buttons
 * use touchButtonListener instead, so that a press and a release send separate commands.
 */
public class CameraActivity extends FragmentActivity implements
		View.OnClickListener {

	private static final String TAG = "CameraActivity";
	/**
	 * Topic names are used both to subscribe in onConnect and to route incoming PublishEvent
	 * objects in onEvent and the parse tasks, so a name must match in both places.
	 */
	public static final String BATTERY_NODE = "/battery";
	public static final String MAP_NODE = "/map";
	public static final String POSE_NODE = "/slam_out_pose";
	private WebView mWebView;
	private ProgressBar mProgressBar;
	private Context mContext;
	/**
	 * Scroll fraction written by onPause through calculateProgression.
	 */
	float mProgressToRestore;
	/**
	 * mIP and mPort come from the connect dialog and mCameraPort from the video dialog; all three
	 * are saved in the instance state, and they are read back only when a live connection was
	 * saved.
	 */
	private String mIP, mPort, mCameraPort;
	private LinearLayout mBatteryLayout, mLegRockerLayout;
	/**
	 * Shared scratch list for command payloads: almost every command path clears it, fills it and
	 * passes it to ComposeCommand right away, so one path must finish composing before another
	 * refills it. setLight sends whatever showSolidColor or setColorLight left in it.
	 */
	private ArrayList<Object> mPayLoadList = new ArrayList<Object>();
	private LegRockerView mLegRockerView;
	private TextView mBatteryShow, mVideoIp;
	private ImageView mBatteryView;
	private ImageButton mTurnLeftBtn, mTurnRightBtn, mUpBtn, mDownBtn, mUdoSpeedUpBtn, mUdoSpeedDownBtn;
	/**
	 * Assigned by ConnectRosThread on the task's thread; onConnect copies it into RCApplication,
	 * and subscribeTopic sends through this field rather than through the application's client.
	 */
	private ROSBridgeClient client;
	private View mConnectRosView, mErrorView, mOpenVideoView;
	private EditText mRosIp, mRosPort, mVideoPort;
	/**
	 * Both dialogs are built on first use and reused, so their inflated views keep the edited text
	 * between openings.
	 */
	private AlertDialog mConnectRosDialog = null;
	private AlertDialog mOpenVideoDialog = null;
	/**
	 * A UIHandler created in onCreate without a looper argument, so it binds to the main thread's
	 * looper; worker tasks post their UI work through it.
	 */
	public Handler mHandler;
	private ProgressDialog mPdConnectRos, mPdDisconnectRos;
	/**
	 * Counts reConnectRos attempts to scale the delay; cancelReconnectRos resets it to 0.
	 */
	private int reconnectCount = 0;
	private long minInterval = 3000; // the minimum delay in milliseconds
										// between two attempts of reconnecting
	private long maxInterval = 1 * 60 * 1000; // the maximum delay in milliseconds
												// between two attempts of
												// reconnecting
	private WebSettings mWebSettings;
	/**
	 * The last scheduled reconnect Runnable, kept so that cancelReconnectRos can remove it from
	 * mHandler.
	 */
	private ReconnectRosTask mReconnectRosTask;
	/**
	 * Values for mStatus; reConnectRos will not schedule another attempt while the status is
	 * CONNECTING.
	 */
	public static final int CONNECT_FAIL = -1;
	public static final int CONNECTING = 1;
	public static final int CONNECT_SUCCESS = 2;
	private int mStatus;
	/**
	 * Zero-based spinner position; the walk mode number sent is one higher, so position 0 maps to
	 * mode 1.
	 */
	private int mSelectWalkMode = 0;
	/**
	 * After setWalkMode or a battery message this holds the raw mode number. The turn buttons and
	 * addRockerPayload compare it with ICommand.MESSAGE_SETTING_SINGLE_LEG_MODE.
	 */
	private byte mWalkMode = ICommand.MESSAGE_SETTING_RUNNING;
	private Spinner mControlModeSpinner;
	/**
	 * Battery percent currently shown. A value of 0 means nothing has been shown yet, and
	 * parseBatteryTopic then accepts any new average.
	 */
	private int mCurrentBattery = 0;
	/**
	 * Becomes true with the first /battery message. Together with a shown value of 0, it triggers
	 * the low-battery warning in both send methods.
	 */
	private boolean mFirstGetBattery = false;
	/**
	 * Static, so the last sent message id is shared by every instance and outlives a recreated
	 * activity in the same process; the send methods compare against it to decide whether a
	 * control-mode switch goes first.
	 */
	private static byte mOldMessageId = ICommand.MESSAGE_ID_GAIT_CONTROL;
	/**
	 * Window of battery readings created with size 10; -1 entries are placeholders that
	 * getAverageBattery skips.
	 */
	LimitQueue<Integer> mAverBatteryQueue = new LimitQueue<Integer>(10);
	/**
	 * 1 while the cmd button is on and 0 otherwise; /battery messages overwrite it with the mode
	 * the robot reports.
	 */
	private byte mModeCmd = 0;
	private static Resources mRes;
	private SharedPreferences mSharedPreferences;
	private SharedPreferences.Editor mEditor;
	/**
	 * mIsErrorPage is set by showErrorPage and cleared by hideErrorPage.
	 */
	boolean mIsErrorPage, mHasToRestoreState = true;
	/**
	 * Callbacks for the rosbridge client. Every UI change goes through runOnUiThread, so it runs
	 * on the main thread whichever thread delivers the callback.
	 */
	private ROSClient.ConnectionStatusListener mROSConnectStatusListnener = new ROSClient.ConnectionStatusListener() {
		/**
		 * Called when the client connects to ROS
		 */
		@Override
		public void onConnect() {
			try {
				// Posted to mHandler, so the progress dialog closes on the UI thread after the
				// show that ConnectRosThread posted earlier.
				dismissProcessDialog();
				// The application's client is replaced only when the field is set; the debug flag
				// and connected flag are then applied to whichever client the application holds.
				if (client != null) {
					((RCApplication) getApplication()).setRosClient(client);
				}
				((RCApplication) getApplication()).getRosClient()
						.setDebug(true);
				((RCApplication) getApplication()).setRosConnect(true);
				setStatus(CONNECT_SUCCESS);
				// Battery state is reset before the first reading: the shown value goes to 0, ten
				// -1 placeholders go into the average queue, and mFirstGetBattery is cleared so
				// the low-battery warning waits for a real reading.
				setCurrentBattery(0);
				initBatteryQuery();
				setFirstGetBattery(false);
				mSelectWalkMode = 0;// reset to the default walk mode
				// Asks the robot for its system state right after connecting;
				// sendCommandToRosWithCmd is used so that no open-cmd toast appears while the cmd
				// button is still off.
				byte[] final_data = ComposeCommand.composeCommand(
						ICommand.MESSAGE_ID_SETTING,
						ICommand.MESSAGE_READ_SYSTEM_STATE, null, null);
				final String msg = "{\"op\":\"publish\",\"topic\":\"/chatter\",\"msg\":{\"buff\":"
						+ CommonUtils.byte2FormatStr(final_data)
						+ ",\"len\":"
						+ final_data.length + "}}";
				

				sendCommandToRosWithCmd(
						((RCApplication) getApplication()).getRosClient(),
						ICommand.MESSAGE_ID_SETTING, msg);

				// Subscriptions are sent through the client field; the replies arrive later as
				// PublishEvent objects handled by onEvent.
				subscribeTopic(POSE_NODE);
				subscribeTopic(BATTERY_NODE);
				subscribeTopic(MAP_NODE);
				CameraActivity.this.runOnUiThread(new Runnable() {

					@Override
					public void run() {
						ToastNoDuplicate.showToast(mContext, mRes.getString(R.string.ros_connect_success), Toast.LENGTH_SHORT);
						mConnectRosDialog.dismiss();
						mRosInfoLayout.setVisibility(View.VISIBLE);

						mRosConnectBtn.setImageDrawable(mRes.getDrawable(R.drawable.ros_press));
						mRosConnectBtn.setScaleType(ImageView.ScaleType.FIT_XY);
						mRosConnectBtn.setAdjustViewBounds(true);
						// A new connection always starts with the cmd button off, matching
						// mModeCmd 0.
						mModeCmd = 0;
						mCmdBtn.setBackground(mRes.getDrawable(R.drawable.cmd));
						mCmdBtn.setScaleType(ImageView.ScaleType.FIT_XY);
						mCmdBtn.setAdjustViewBounds(true);
					}
				});
			} catch (Exception e) {
				// An exception in any step is only logged, and the steps after it are skipped.
				Log.e(TAG, "ROS onConnect exception="+e.getMessage());
			}
		}

		@Override
		public void onDisconnect(boolean normal, String reason, int code) {
			// Clears the connected flag and the status first, then resets every indicator on the
			// UI thread: ros button, map panel, battery, cmd button and video view.
			dismissProcessDialog();
			((RCApplication) getApplication()).setRosConnect(false);
			setStatus(CameraActivity.CONNECT_FAIL);
			CameraActivity.this.runOnUiThread(new Runnable() {

				@Override
				public void run() {
					ToastNoDuplicate.showToast(mContext, mRes.getString(R.string.ros_disconnect), Toast.LENGTH_SHORT);
					mRosConnectBtn
							.setImageDrawable(mRes.getDrawable(R.drawable.ros));
					mRosConnectBtn.setScaleType(ImageView.ScaleType.FIT_XY);
					mRosConnectBtn.setAdjustViewBounds(true);
					mRosInfoLayout.setVisibility(View.GONE);
					mBatteryLayout.setVisibility(View.INVISIBLE);
					setCurrentBattery(0);
					showBatteryView(mBatteryView, 0);
					mBatteryShow.setText(mRes.getString(R.string.battery, 0));
					setFirstGetBattery(false);
					mModeCmd = 0;
					mCmdBtn.setBackground(mRes.getDrawable(R.drawable.cmd));
					mCmdBtn.setScaleType(ImageView.ScaleType.FIT_XY);
					mCmdBtn.setAdjustViewBounds(true);
					if (mWebView != null && mWebView.getVisibility() == View.VISIBLE) {
						mWebView.setVisibility(View.GONE);
					}
					mVideoBtn.setBackground(mRes.getDrawable(R.drawable.video));
					mVideoBtn.setScaleType(ImageView.ScaleType.FIT_XY);
					mVideoBtn.setAdjustViewBounds(true);				
				}
			});
		}

		@Override
		public void onError(Exception ex) {
			// Performs the same reset as onDisconnect, but with a connect-fail toast.
			dismissProcessDialog();
			ex.printStackTrace();
			setStatus(CameraActivity.CONNECT_FAIL);
			((RCApplication) getApplication()).setRosConnect(false);
			CameraActivity.this.runOnUiThread(new Runnable() {

				@Override
				public void run() {
					ToastNoDuplicate.showToast(mContext, mRes.getString(R.string.ros_connect_fail), Toast.LENGTH_SHORT);
					mRosConnectBtn
							.setImageDrawable(mRes.getDrawable(R.drawable.ros));
					mRosConnectBtn.setScaleType(ImageView.ScaleType.FIT_XY);
					mRosConnectBtn.setAdjustViewBounds(true);
					mRosInfoLayout.setVisibility(View.GONE);
					mBatteryLayout.setVisibility(View.INVISIBLE);
					setCurrentBattery(0);
					showBatteryView(mBatteryView, 0);
					mBatteryShow.setText(mRes.getString(R.string.battery, 0));
					setFirstGetBattery(false);
					mModeCmd = 0;
					mCmdBtn.setBackground(mRes.getDrawable(R.drawable.cmd));
					mCmdBtn.setScaleType(ImageView.ScaleType.FIT_XY);
					mCmdBtn.setAdjustViewBounds(true);
					if (mWebView != null && mWebView.getVisibility() == View.VISIBLE) {
						mWebView.setVisibility(View.GONE);
					}
					mVideoBtn.setBackground(mRes.getDrawable(R.drawable.video));
					mVideoBtn.setScaleType(ImageView.ScaleType.FIT_XY);
					mVideoBtn.setAdjustViewBounds(true);					
				}
			});
		}
	};

	/**
	 * Holds the activity only through a WeakReference. handleMessage adds nothing, so the handler
	 * serves for post and postDelayed.
	 */
	public static class UIHandler extends Handler {
		private WeakReference<CameraActivity> mWeakReference;

		public UIHandler(CameraActivity activity) {
			mWeakReference = new WeakReference<CameraActivity>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature must come before setContentView, or Android throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.camera);
		// Registered here and unregistered in onDestroy; onEvent receives the published topic
		// messages.
		EventBus.getDefault().register(this);
		mContext = this;
		mRes = getResources();
		// Preferences named after the package hold the last ROS IP and port and the video port.
		mSharedPreferences = mContext.getSharedPreferences(
				mContext.getPackageName(), MODE_PRIVATE);
		mEditor = mSharedPreferences.edit();
		mHandler = new UIHandler(this);

		// initView reads mSharedPreferences and mRes, so both must be set before it runs.
		initView();

		// On recreation the WebView restores its saved state instead of loading. On a fresh start
		// mIP is still null, so composeUrl has no host and returns an empty string.
		if (savedInstanceState != null) {
			Log.e(TAG, "onCreate savedInstanceState webView restoreState");
			mWebView.restoreState(savedInstanceState);
		}else{
			Log.e(TAG, "onCreate savedInstanceState webView loadUrl"+composeUrl(mIP, mCameraPort));
			mWebView.loadUrl(composeUrl(mIP, mCameraPort));
		}
	}
	
	@Override 
	protected void onResume() {
		super.onResume();
		// Reloads the camera page only while connected and with both the IP and the camera port
		// known. onPause turned JavaScript off, so it is turned back on before loading.
		if (((RCApplication) getApplication()).getRosClient() != null
				&& ((RCApplication) getApplication()).getRosConnect()) {

			Log.e(TAG, "onResume load webView");
			if (mIP != null && !mIP.isEmpty() && mCameraPort != null
					&& !mCameraPort.isEmpty()) {
				mWebSettings.setJavaScriptEnabled(true);
				mWebView.loadUrl(composeUrl(mIP, mCameraPort));
				mWebView.setWebViewClient(mWebClient);
				mWebView.setWebChromeClient(mWebChromeClient);				
				mWebView.onResume();
			}
		}
	}

	/**
	 * Finds and wires every view; the layout set in onCreate must already be in place, since each
	 * step uses findViewById.
	 */
	private void initView() {
		initWebView();
		initControlView();
		initBatteryView();		
		initRockerView();
		initRosView();
	}
	
	private void initRockerView(){
		mLegRockerLayout = (LinearLayout)findViewById(R.id.single_leg_rocker_layout);
		mLegRockerView = (LegRockerView) findViewById(R.id.single_leg_control_imgView);
		// Joystick moves are reported to mRockerChangeListener.
		mLegRockerView.setRockerChangeListener(mRockerChangeListener);
	}

	private void initRosView() {
		// The connect dialog's content is inflated once and handed to the AlertDialog built in
		// showConnectRosDialog.
		mConnectRosView = View.inflate(this, R.layout.connect_ros, null);
		mRosIp = (EditText) mConnectRosView.findViewById(R.id.ros_ip);
		mRosPort = (EditText) mConnectRosView.findViewById(R.id.ros_port);
		// Pre-fills the IP last saved by the connect dialog.
		String lastIP = mSharedPreferences.getString("rosIp", "");
		if(lastIP != null && !lastIP.isEmpty()){
			mRosIp.setText(lastIP);
		}
		mRosInfoLayout = (FrameLayout) findViewById(R.id.ros_info_layout);
		mRosMap = (PinchImageView) findViewById(R.id.ros_map);
		// The map panel stays hidden until onConnect shows it.
		mRosInfoLayout.setVisibility(View.GONE);

		// Puts the cursor after any pre-filled text.
		mRosIp.setSelection(mRosIp.getText().length());
		mRosIp.addTextChangedListener(new TextWatcher() {

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// The watcher removes itself while checking and re-adds itself on every path. An
				// invalid IP only triggers a toast, and the text stays as typed.
				mRosIp.removeTextChangedListener(this);
				if (!TextUtils.isEmpty(s.toString())) {
					String ipText = s.toString();
					boolean check = CommonUtils.checkIp(ipText);
					if (!check) {
						ToastNoDuplicate.showToast(mContext, mRes.getString(R.string.ip_request),
								Toast.LENGTH_SHORT);
						mRosIp.addTextChangedListener(this);
						return;
					}
				}
				mRosIp.addTextChangedListener(this);
			}
		});

		mRosPort.setSelection(mRosPort.getText().length());
		mRosPort.addTextChangedListener(new TextWatcher() {

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Empty port text only triggers a toast; the input is not blocked.
				mRosPort.removeTextChangedListener(this);
				if (TextUtils.isEmpty(s.toString())) {
					ToastNoDuplicate.showToast(mContext, mRes.getString(R.string.port_request),
							Toast.LENGTH_SHORT);
					mRosPort.addTextChangedListener(this);
				} else {
					mRosPort.addTextChangedListener(this);
				}
			}
		});
	}

	private void initBatteryView() {
		mBatteryLayout = (LinearLayout) findViewById(R.id.battery_layout);
		// Hidden until the first /battery message arrives.
		mBatteryLayout.setVisibility(View.INVISIBLE);
		mBatteryView = (ImageView) findViewById(R.id.battery_view);
		mBatteryShow = (TextView) findViewById(R.id.battery_show);
	}

	private void initControlView() {
		mControlModeSpinner = (Spinner) findViewById(R.id.modeSpinner);
		mRosConnectBtn = (ImageButton) findViewById(R.id.img_btn_ros);
		mVideoBtn = (ImageButton) findViewById(R.id.img_btn_video);
		mCmdBtn = (ImageButton) findViewById(R.id.img_btn_cmd);
		mChangeLegBtn = (ImageButton) findViewById(R.id.img_btn_change_leg);
		mLightBtn = (ImageButton) findViewById(R.id.img_btn_light);
		mRefreshBtn = (ImageButton) findViewById(R.id.img_btn_refresh);
		mBackBtn = (ImageButton) findViewById(R.id.img_btn_back);		
		mTurnLeftBtn = (ImageButton) findViewById(R.id.img_btn_turn_left);
		mTurnRightBtn = (ImageButton) findViewById(R.id.img_btn_turn_right);
		mUpBtn = (ImageButton) findViewById(R.id.img_btn_up);
		mDownBtn = (ImageButton) findViewById(R.id.img_btn_down);
		mUdoSpeedUpBtn = (ImageButton) findViewById(R.id.img_action_speed_up);
		mUdoSpeedDownBtn = (ImageButton) findViewById(R.id.img_action_speed_down);

		controlMode();
		mRosConnectBtn.setOnClickListener(this);
		mVideoBtn.setOnClickListener(this);
		mCmdBtn.setOnClickListener(this);
		mChangeLegBtn.setOnClickListener(this);
		mLightBtn.setOnClickListener(this);
		mRefreshBtn.setOnClickListener(this);
		mBackBtn.setOnClickListener(this);
		// The turn buttons use a touch listener so that a press sends a turn and a release sends a
		// stop.
		mTurnLeftBtn.setOnTouchListener(touchButtonListener);
		mTurnRightBtn.setOnTouchListener(touchButtonListener);
		mUpBtn.setOnClickListener(this);
		mDownBtn.setOnClickListener(this);
		mUdoSpeedUpBtn.setOnClickListener(this);
		mUdoSpeedDownBtn.setOnClickListener(this);
	}

	private void controlMode() {
		mControlModeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			// Spinner positions 0 to 3 become walk modes 1 to 4. When not connected, the spinner
			// is forced back to position 0 and a toast asks the user to connect first.
			@Override
			public void onItemSelected(AdapterView<?> parent,
					View view, int position, long id) {
				if (((RCApplication) getApplication()).getRosClient() != null
						&& ((RCApplication) getApplication()).getRosConnect()) {
					mSelectWalkMode = position;
					setWalkMode(mSelectWalkMode + 1);
				} else {
					ToastNoDuplicate.showToast(mContext,mRes.getString(R.string.confirm_ros_mode),
							Toast.LENGTH_SHORT);
					mControlModeSpinner.setSelection(0);
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
	}

	private int getWalkMode() {
		return mWalkMode;
	}

	/**
	 * Stores the raw mode number, puts the matching ICommand setting as the only payload item, and
	 * sends it as a gait-mode setting. A mode outside 1 to 4 leaves the payload empty.
	 */
	private void setWalkMode(int mode) {
		mWalkMode = DataTypeTranslate.int2Byte(mode);
		mPayLoadList.clear();
		switch (mode) {
		case 1:
			mPayLoadList.add(ICommand.MESSAGE_SETTING_RUNNING);
			break;
		case 2:
			mPayLoadList.add(ICommand.MESSAGE_SETTING_ROTATE_MODE);
			break;
		case 3:
			mPayLoadList.add(ICommand.MESSAGE_SETTING_TRANSLATE_MODE);
			break;
		case 4:
			mPayLoadList.add(ICommand.MESSAGE_SETTING_SINGLE_LEG_MODE);
			break;
		}

		// mWalkMode and the payload are updated before this check, so they change even when
		// nothing is sent.
		if (((RCApplication) getApplication()).getRosClient() != null
				&& ((RCApplication) getApplication()).getRosConnect()) {

			byte[] final_data = ComposeCommand.composeCommand(
					ICommand.MESSAGE_ID_GAIT_CONTROL,
					ICommand.MESSAGE_CMD_GAIT_MODE_SETTING, mPayLoadList, null);
			final String msg = "{\"op\":\"publish\",\"topic\":\"/chatter\",\"msg\":{\"buff\":"
					+ CommonUtils.byte2FormatStr(final_data)
					+ ",\"len\":"
					+ final_data.length + "}}";
			// Sent as gait control, so sendCommandToRos may first send a gait-mode start.
			sendCommandToRos(
					((RCApplication) getApplication()).getRosClient(),
					ICommand.MESSAGE_ID_GAIT_CONTROL, msg);
			Log.e(TAG, "rockerView  send topic[chatter] control mode  ROS>   "
					+ msg);
		} else {
			ToastNoDuplicate.showToast
					(mContext,mRes.getString(R.string.confirm_ros_mode), Toast.LENGTH_SHORT);
		}

	}

	/**
	 * send message to ROS
	 * 
	 * @param client
	 *            connect to ROS
	 * @param messageId
	 *            the type of message
	 * @param msg
	 *            the message send to ROS
	 */
	public void sendCommandToRos(ROSBridgeClient client, byte messageId,
			String msg) {
		String overMsg = null;

		// A null client gives a failure toast and nothing is sent. Otherwise the method shows any
		// warnings, sends an optional control-mode switch, then sends msg and records its id.
		if(client == null){
			ToastNoDuplicate.showToast(mContext, mRes.getString(R.string.command_send_fail),
					Toast.LENGTH_SHORT);
		}else{
			// Only a warning: the command is still sent when the cmd button is off.
			if (mModeCmd != 1) {
				ToastNoDuplicate.showToast(mContext, mRes.getString(R.string.open_cmd),
						Toast.LENGTH_SHORT);
				Log.d(TAG, "please open cmd button first");
			}

			// Warns only after a real reading has arrived and the shown value is 0.
			if (getFirstGetBattery() && getCurrentBattery() == 0) {
				Log.e(TAG, "ros low battery,send command may not respond.");
				ToastNoDuplicate.showToast(mContext, mRes.getString(R.string.low_battery),
						Toast.LENGTH_SHORT);
			}

			// The previous id decides whether a control-mode switch goes first. For example, after
			// an action-control message, a gait-control message is preceded by a control-mode
			// message carrying MESSAGE_SETTING_GAIT_MODE_START, and the reverse change sends
			// MESSAGE_SETTING_NO_GAIT_MODE_START. Settings messages never add a switch.
			byte oldMessageId = getOldMessageId();
			ArrayList<Object> convertCommandList = new ArrayList<Object>();
			convertCommandList.clear();			

			// mModeCmd 0 also forces the gait-start prefix for any gait message, even when the
			// previous id was already gait control.
			if ((oldMessageId == ICommand.MESSAGE_ID_ACTION_CONTROL || mModeCmd == 0)
					&& messageId == ICommand.MESSAGE_ID_GAIT_CONTROL) {
				Log.d(TAG,
						"ros start gait mode,  because newMessageId = MESSAGE_ID_GAIT_CONTROL && oldMessageId ="
								+ oldMessageId);
				convertCommandList.add(ICommand.MESSAGE_SETTING_GAIT_MODE_START);

				byte[] final_data = ComposeCommand.composeCommand(
						ICommand.MESSAGE_ID_SETTING,
						ICommand.MESSAGE_SETTING_CONTROL_MODE, convertCommandList, null);

				overMsg = "{\"op\":\"publish\",\"topic\":\"/chatter\",\"msg\":{\"buff\":"
						+ CommonUtils.byte2FormatStr(final_data)
						+ ",\"len\":"
						+ final_data.length + "}}";
				if (client != null) {
					try {
						try {
							// Each send is preceded by a 100 ms sleep on the calling thread, so a
							// call that sends a switch and then the message blocks for about 200
							// ms. When the call comes from a click, this is the UI thread.
							Thread.sleep(100);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}

						// A failed switch is only logged; the main message is still attempted
						// below.
						client.send(overMsg);
						Log.e(TAG,
								"rockerView  send topic[chatter] ros start udo  ROS>   "
										+ overMsg);
					} catch (WebsocketNotConnectedException e) {
						Log.e(TAG, "send  ros WebsocketNotConnectedException");
					} catch (Exception e) {
						Log.e(TAG, "send  ros exception");
					}
				}

			} else if ((oldMessageId == ICommand.MESSAGE_ID_GAIT_CONTROL || mModeCmd == 1)
					&& messageId == ICommand.MESSAGE_ID_ACTION_CONTROL) {
				// mModeCmd 1 forces the stop prefix for any action-control message, whatever the
				// previous id was.
				Log.d(TAG,
						"ros  stop gait mode,  because oldMessageId = MESSAGE_ID_GAIT_CONTROL && messageId ="
								+ messageId);
				convertCommandList.add(ICommand.MESSAGE_SETTING_NO_GAIT_MODE_START);

				byte[] final_data = ComposeCommand.composeCommand(
						ICommand.MESSAGE_ID_SETTING,
						ICommand.MESSAGE_SETTING_CONTROL_MODE, convertCommandList, null);

				overMsg = "{\"op\":\"publish\",\"topic\":\"/chatter\",\"msg\":{\"buff\":"
						+ CommonUtils.byte2FormatStr(final_data)
						+ ",\"len\":"
						+ final_data.length + "}}";

				if (client != null) {
					try {
						try {
							Thread.sleep(100);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}

						client.send(overMsg);
						Log.e(TAG, "rockerView  send topic[chatter] ros  stop udo  ROS>   " + overMsg);
					} catch (WebsocketNotConnectedException e) {
						Log.e(TAG, "send  ros WebsocketNotConnectedException");
					} catch (Exception e) {
						Log.e(TAG, "send  ros exception");
					}
				}
			}

			if (client != null) {

				try {
					try {
						Thread.sleep(100);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}

					// setOldMessageId runs only after send returns, so a failed send keeps the old
					// id, and the next call compares against that.
					client.send(msg);

					setOldMessageId(messageId);

				} catch (WebsocketNotConnectedException e) {
					Log.e(TAG, "send  ros WebsocketNotConnectedException");
				} catch (Exception e) {
					Log.e(TAG, "send  ros exception");
				}
			}
		}
	}
	
	/**
	 * Same as sendCommandToRos except that it skips the open-cmd warning. It is used for settings
	 * sent while toggling the cmd button and right after connecting.
	 */
	public void sendCommandToRosWithCmd(ROSBridgeClient client, byte messageId,
			String msg) {
		String overMsg = null;

		if(client == null){
			ToastNoDuplicate.showToast(mContext, mRes.getString(R.string.command_send_fail),
					Toast.LENGTH_SHORT);
		}else{
			
			if (getFirstGetBattery() && getCurrentBattery() == 0) {
				Log.e(TAG, "ros low battery,send command may not respond.");
				ToastNoDuplicate.showToast(mContext, mRes.getString(R.string.low_battery),
						Toast.LENGTH_SHORT);
			}

			byte oldMessageId = getOldMessageId();
			ArrayList<Object> convertCommandList = new ArrayList<Object>();
			convertCommandList.clear();			

			if ((oldMessageId == ICommand.MESSAGE_ID_ACTION_CONTROL || mModeCmd == 0)
					&& messageId == ICommand.MESSAGE_ID_GAIT_CONTROL) {
				Log.d(TAG,
						"ros start gait mode,  because newMessageId = MESSAGE_ID_GAIT_CONTROL && oldMessageId ="
								+ oldMessageId);
				convertCommandList.add(ICommand.MESSAGE_SETTING_GAIT_MODE_START);

				byte[] final_data = ComposeCommand.composeCommand(
						ICommand.MESSAGE_ID_SETTING,
						ICommand.MESSAGE_SETTING_CONTROL_MODE, convertCommandList, null);

				overMsg = "{\"op\":\"publish\",\"topic\":\"/chatter\",\"msg\":{\"buff\":"
						+ CommonUtils.byte2FormatStr(final_data)
						+ ",\"len\":"
						+ final_data.length + "}}";
				if (client != null) {
					try {
						try {
							Thread.sleep(100);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}

						client.send(overMsg);
						Log.e(TAG,
								"rockerView  send topic[chatter] ros start udo  ROS>   "
										+ overMsg);
					} catch (WebsocketNotConnectedException e) {
						Log.e(TAG, "send  ros WebsocketNotConnectedException");
					} catch (Exception e) {
						Log.e(TAG, "send  ros exception");
					}
				}

			} else if ((oldMessageId == ICommand.MESSAGE_ID_GAIT_CONTROL || mModeCmd == 1)
					&& messageId == ICommand.MESSAGE_ID_ACTION_CONTROL) {
				Log.d(TAG,
						"ros  stop gait mode,  because oldMessageId = MESSAGE_ID_GAIT_CONTROL && messageId ="
								+ messageId);
				convertCommandList.add(ICommand.MESSAGE_SETTING_NO_GAIT_MODE_START);

				byte[] final_data = ComposeCommand.composeCommand(
						ICommand.MESSAGE_ID_SETTING,
						ICommand.MESSAGE_SETTING_CONTROL_MODE, convertCommandList, null);

				overMsg = "{\"op\":\"publish\",\"topic\":\"/chatter\",\"msg\":{\"buff\":"
						+ CommonUtils.byte2FormatStr(final_data)
						+ ",\"len\":"
						+ final_data.length + "}}";

				if (client != null) {
					try {
						try {
							Thread.sleep(100);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}

						client.send(overMsg);
						Log.e(TAG, "rockerView  send topic[chatter] ros  stop udo  ROS>   " + overMsg);
					} catch (WebsocketNotConnectedException e) {
						Log.e(TAG, "send  ros WebsocketNotConnectedException");
					} catch (Exception e) {
						Log.e(TAG, "send  ros exception");
					}
				}
			}

			if (client != null) {

				try {
					try {
						Thread.sleep(100);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}

					client.send(msg);

					setOldMessageId(messageId);

				} catch (WebsocketNotConnectedException e) {
					Log.e(TAG, "send  ros WebsocketNotConnectedException");
				} catch (Exception e) {
					Log.e(TAG, "send  ros exception");
				}
			}
		}
	}

	public int getCurrentBattery() {
		return mCurrentBattery;
	}

	public void setCurrentBattery(int currentBattery) {
		mCurrentBattery = currentBattery;
	}

	public boolean getFirstGetBattery() {
		return mFirstGetBattery;
	}

	public void setFirstGetBattery(boolean fisrtGetBattery) {
		mFirstGetBattery = fisrtGetBattery;
	}

	/**
	 * Adds the reading, then averages only the entries that are not -1. Example: eight -1
	 * placeholders plus 80 and 76 give a count of 2, and 156 / 2 = 78. Integer division truncates,
	 * so 79 and 80 average to 79. If every entry is -1, the division by zero is caught and 0 is
	 * returned.
	 */
	protected int getAverageBattery(int data) {
		int aveBattery = 0;
		try {
			mAverBatteryQueue.offer(data);
			int sum = 0, currentSaveCount = 0;

			for (Integer x : mAverBatteryQueue) {
				if (x != -1) {
					currentSaveCount++;
					sum += x;
				}
			}
			aveBattery = sum / currentSaveCount;
			Log.v(TAG, "currentSaveCount=" + currentSaveCount + " getBattery=" + data 
					+ " aveBattery=" + aveBattery);
		} catch (Exception e) {
			Log.e(TAG, "getAverageBattery ex="+e.getMessage());
		}
		return aveBattery;
	}

	/**
	 * Ten -1 markers, one for each slot the queue was created with, so the early averages use only
	 * real readings.
	 */
	private void initBatteryQuery() {
		for (int i = 0; i < 10; i++) {
			mAverBatteryQueue.offer(-1);
		}
	}

	/**
	 * A static setter on a static field: a call from any instance changes the id that all
	 * instances see.
	 */
	public static void setOldMessageId(byte messageId) {
		mOldMessageId = messageId;
	}

	public byte getOldMessageId() {
		return mOldMessageId;
	}

	/**
	 * A single-choice list preselected at mCurrentLight. Each tap sends the new light mode at
	 * once, and the dialog stays open until Close is pressed.
	 */
	private void showLightControlDialog() {
		// Skips showing a dialog on a finishing or destroyed activity, whose window can no longer
		// host it.
		if (isFinishing() || isDestroyed()) {
			return;
		}
		final String[] modes = mRes.getStringArray(R.array.light_list);

		AlertDialog.Builder alert = new AlertDialog.Builder(this);
		alert.setTitle(R.string.light_control)
				.setIcon(R.drawable.light)
				.setSingleChoiceItems(modes, mCurrentLight,
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								mCurrentLight = which;

								setLight(mCurrentLight);
							}
						})
				.setNegativeButton(R.string.close,
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
							}
						});
		alert.create().show();
	}

	@Override
	public void onClick(View v) {
		// Each command button checks the connection first and otherwise shows the connect-first
		// toast.
		switch (v.getId()) {
		case R.id.img_btn_ros:
			// The ros button toggles: when connected it opens the disconnect confirmation,
			// otherwise the connect dialog.
			if (((RCApplication) getApplication()).getRosConnect()) {
				showDisconnectRosDialog();
			} else {
				showConnectRosDialog();
			}
			break;
		case R.id.img_btn_video:
			if (((RCApplication) getApplication()).getRosClient() != null
					&& ((RCApplication) getApplication()).getRosConnect()) {
				showOpenVideoDialog();
				
			} else {
				ToastNoDuplicate.showToast
				(mContext,mRes.getString(R.string.confirm_ros_mode), Toast.LENGTH_SHORT);
			}
			break;
		case R.id.img_btn_cmd:

			if (((RCApplication) getApplication()).getRosClient() != null
					&& ((RCApplication) getApplication()).getRosConnect()) {
				// Turning cmd off: light mode 10 and the no-gait setting are sent while mModeCmd
				// is still 1, so no open-cmd warning appears, and mModeCmd becomes 0 afterwards.
				if (mModeCmd == 1) {
					mCurrentLight = 10;
					setLight(mCurrentLight);
					mPayLoadList.clear();
					mPayLoadList.add(ICommand.MESSAGE_SETTING_NO_GAIT_MODE_START);
					byte[] final_data = ComposeCommand.composeCommand(
							ICommand.MESSAGE_ID_SETTING,
							ICommand.MESSAGE_SETTING_CONTROL_MODE, mPayLoadList, null);
					final String msg = "{\"op\":\"publish\",\"topic\":\"/chatter\",\"msg\":{\"buff\":"
							+ CommonUtils.byte2FormatStr(final_data)
							+ ",\"len\":"
							+ final_data.length + "}}";					
					sendCommandToRosWithCmd(((RCApplication) getApplication())
							.getRosClient(),
							ICommand.MESSAGE_ID_SETTING, msg);					
					Log.e(TAG, "send topic[chatter]  robot stop ROS> " + msg);
					mModeCmd = 0;
					mCmdBtn.setBackground(mRes.getDrawable(R.drawable.cmd));
				} else {
					mPayLoadList.clear();
					mPayLoadList.add(ICommand.MESSAGE_SETTING_GAIT_MODE_START);
					byte[] final_data = ComposeCommand.composeCommand(
							ICommand.MESSAGE_ID_SETTING,
							ICommand.MESSAGE_SETTING_CONTROL_MODE, mPayLoadList, null);
					final String msg = "{\"op\":\"publish\",\"topic\":\"/chatter\",\"msg\":{\"buff\":"
							+ CommonUtils.byte2FormatStr(final_data)
							+ ",\"len\":"
							+ final_data.length + "}}";					
					sendCommandToRosWithCmd(((RCApplication) getApplication())
							.getRosClient(),
							ICommand.MESSAGE_ID_SETTING, msg);					
					Log.e(TAG, "send topic[chatter]  robot start ROS> " + msg);
					// mModeCmd is set to 1 before the light and walk commands below, so they pass
					// the open-cmd check without a warning.
					mModeCmd = 1;
					mCmdBtn.setBackground(mRes.getDrawable(R.drawable.cmd_press));
					
					mCurrentLight = 9;
					setLight(mCurrentLight);	
					
					// Turning cmd on also puts the spinner back at position 0, then sends the
					// running walk mode and the six-step gait setting, in that order.
					mSelectWalkMode = 0;
					mControlModeSpinner.setSelection(0);
					mPayLoadList.clear();
					mPayLoadList.add(ICommand.MESSAGE_SETTING_RUNNING);
					final_data = ComposeCommand.composeCommand(
							ICommand.MESSAGE_ID_GAIT_CONTROL,
							ICommand.MESSAGE_CMD_GAIT_MODE_SETTING, mPayLoadList, null);
					final String mode = "{\"op\":\"publish\",\"topic\":\"/chatter\",\"msg\":{\"buff\":"
							+ CommonUtils.byte2FormatStr(final_data)
							+ ",\"len\":"
							+ final_data.length + "}}";
					sendCommandToRos(
							((RCApplication) getApplication()).getRosClient(),
							ICommand.MESSAGE_ID_GAIT_CONTROL, mode);
					Log.e(TAG, "send walk_mode to  ROS> " + mode);
					
					mPayLoadList.clear();
					mPayLoadList.add(ICommand.MESSAGE_SETTING_SIX_STEPS);
					final_data = ComposeCommand.composeCommand(
							ICommand.MESSAGE_ID_GAIT_CONTROL,
							ICommand.MESSAGE_CMD_GAIT_WALK_SETTING, mPayLoadList, null);
					final String gaitType = "{\"op\":\"publish\",\"topic\":\"/chatter\",\"msg\":{\"buff\":"
							+ CommonUtils.byte2FormatStr(final_data)
							+ ",\"len\":"
							+ final_data.length + "}}";
					sendCommandToRos(
							((RCApplication) getApplication()).getRosClient(),
							ICommand.MESSAGE_ID_GAIT_CONTROL, gaitType);
					Log.e(TAG, "send walk_mode 6 steps to  ROS> " + gaitType);					
				}
				mCmdBtn.setScaleType(ImageView.ScaleType.FIT_XY);
				mCmdBtn.setAdjustViewBounds(true);
			} else {
				ToastNoDuplicate.showToast
				(mContext,mRes.getString(R.string.confirm_ros_mode), Toast.LENGTH_SHORT);
			}

			break;
		case R.id.img_btn_change_leg:
			// Change-leg carries an empty payload.
			mPayLoadList.clear();
			if (((RCApplication) getApplication()).getRosClient() != null
					&& ((RCApplication) getApplication()).getRosConnect()) {

				byte[] final_data = ComposeCommand.composeCommand(
						ICommand.MESSAGE_ID_GAIT_CONTROL,
						ICommand.MESSAGE_CMD_GAIT_CHANGE_LEG, mPayLoadList, null);
				final String msg = "{\"op\":\"publish\",\"topic\":\"/chatter\",\"msg\":{\"buff\":"
						+ CommonUtils.byte2FormatStr(final_data)
						+ ",\"len\":"
						+ final_data.length + "}}";

				sendCommandToRos(
						((RCApplication) getApplication()).getRosClient(),
						ICommand.MESSAGE_ID_GAIT_CONTROL, msg);
				Log.e(TAG, "rockerView  send topic[chatter] control leg  ROS>   "
						+ msg);
				ToastNoDuplicate.showToast(mContext, mRes.getString(R.string.change_leg),
						Toast.LENGTH_SHORT);

			} else {
				ToastNoDuplicate.showToast
				(mContext,mRes.getString(R.string.confirm_ros_mode), Toast.LENGTH_SHORT);
			}
			break;
		case R.id.img_btn_light:
			showLightControlDialog();
			break;
		case R.id.img_btn_refresh:
			// Refresh needs a known IP. It reloads the camera URL and reattaches both web clients.
			if (((RCApplication) getApplication()).getRosClient() != null
					&& ((RCApplication) getApplication()).getRosConnect() && ((mIP != null && !mIP.isEmpty()))) {
				
				Log.e("fang", "reload "+composeUrl(mIP, mCameraPort)+" mWebView="+mWebView);
				
				mWebView.loadUrl(composeUrl(mIP, mCameraPort));
				mWebView.setWebViewClient(mWebClient);
				mWebView.setWebChromeClient(mWebChromeClient);
			} else {
				ToastNoDuplicate.showToast
				(mContext,mRes.getString(R.string.confirm_ros_mode), Toast.LENGTH_SHORT);
			}
			break;
		case R.id.img_btn_back:
			if (((RCApplication) getApplication()).getRosClient() != null
					&& ((RCApplication) getApplication()).getRosConnect()) {

				// Leaving while connected asks first. OK queues a disconnect task and returns to
				// MainActivity without waiting for the task to finish.
				new AlertDialog.Builder(this)
						.setTitle(R.string.warning)
						.setMessage(R.string.back_close_ros)
						.setPositiveButton(android.R.string.ok,
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int which) {
										MyHandler.getInstance().addTaskToPool(
												new DisconnectRosThread());
										Intent intent = new Intent(mContext,
												MainActivity.class);
										startActivity(intent);
										finish();
									}
								})
						.setNegativeButton(android.R.string.cancel,
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int which) {

									}
								}).show();
			} else {
				Intent intent = new Intent(this, MainActivity.class);
				startActivity(intent);
				finish();
			}
			break;
		case R.id.img_btn_up:
			// The height and speed buttons each send one gait-control command whose payload is a
			// single ICommand setting.
			mPayLoadList.clear();
			if (((RCApplication) getApplication()).getRosClient() != null
					&& ((RCApplication) getApplication()).getRosConnect()) {
				Log.d(TAG, "control ros_mode robot height up");
				mPayLoadList.clear();
				mPayLoadList.add(ICommand.MESSAGE_SETTING_HEIGHT_UP);
				byte[] final_data = ComposeCommand.composeCommand(
						ICommand.MESSAGE_ID_GAIT_CONTROL,
						ICommand.MESSAGE_CMD_GAIT_HEIGHT_SETTING, mPayLoadList, null);
				final String msg = "{\"op\":\"publish\",\"topic\":\"/chatter\",\"msg\":{\"buff\":"
						+ CommonUtils.byte2FormatStr(final_data)
						+ ",\"len\":"
						+ final_data.length + "}}";

				sendCommandToRos(
						((RCApplication) getApplication()).getRosClient(),
						ICommand.MESSAGE_ID_GAIT_CONTROL, msg);
				Log.e(TAG, "send topic[chatter]  robot height up ROS> " + msg);
			} else {
				ToastNoDuplicate.showToast
				(mContext,mRes.getString(R.string.confirm_ros_mode), Toast.LENGTH_SHORT);
			}			

			break;
		case R.id.img_action_speed_up:
			mPayLoadList.clear();
			if (((RCApplication) getApplication()).getRosClient() != null
					&& ((RCApplication) getApplication()).getRosConnect()) {				
				Log.d(TAG, "control ros_mode robot speed up");
				mPayLoadList.clear();
				mPayLoadList.add(ICommand.MESSAGE_SETTING_SPEED_UP);
				byte[] final_data = ComposeCommand.composeCommand(
						ICommand.MESSAGE_ID_GAIT_CONTROL,
						ICommand.MESSAGE_CMD_GAIT_SPEED_SETTING, mPayLoadList, null);
				final String msg = "{\"op\":\"publish\",\"topic\":\"/chatter\",\"msg\":{\"buff\":"
						+ CommonUtils.byte2FormatStr(final_data)
						+ ",\"len\":"
						+ final_data.length + "}}";

				sendCommandToRos(
						((RCApplication) getApplication()).getRosClient(),
						ICommand.MESSAGE_ID_GAIT_CONTROL, msg);

				Log.e(TAG, "send topic[chatter]  robot speed up to ROS>  "
						+ msg);				
			} else {
				ToastNoDuplicate.showToast
				(mContext,mRes.getString(R.string.confirm_ros_mode), Toast.LENGTH_SHORT);
			}

			break;
		case R.id.img_btn_down:
			mPayLoadList.clear();
			if (((RCApplication) getApplication()).getRosClient() != null
					&& ((RCApplication) getApplication()).getRosConnect()) {					
				Log.d(TAG, "control ros_mode robot height down");
				mPayLoadList.clear();
				mPayLoadList.add(ICommand.MESSAGE_SETTING_HEIGHT_DOWN);
				byte[] final_data = ComposeCommand.composeCommand(
						ICommand.MESSAGE_ID_GAIT_CONTROL,
						ICommand.MESSAGE_CMD_GAIT_HEIGHT_SETTING, mPayLoadList, null);
				final String msg = "{\"op\":\"publish\",\"topic\":\"/chatter\",\"msg\":{\"buff\":"
						+ CommonUtils.byte2FormatStr(final_data)
						+ ",\"len\":"
						+ final_data.length + "}}";

				sendCommandToRos(
						((RCApplication) getApplication()).getRosClient(),
						ICommand.MESSAGE_ID_GAIT_CONTROL, msg);
				Log.e(TAG, "send topic[chatter]  robot height down ROS>  " + msg);				
			} else {
				ToastNoDuplicate.showToast
				(mContext,mRes.getString(R.string.confirm_ros_mode), Toast.LENGTH_SHORT);
			}

			break;
		case R.id.img_action_speed_down:
			mPayLoadList.clear();
			if (((RCApplication) getApplication()).getRosClient() != null
					&& ((RCApplication) getApplication()).getRosConnect()) {				
				Log.d(TAG, "control ros_mode robot speed down");
				mPayLoadList.clear();
				mPayLoadList.add(ICommand.MESSAGE_SETTING_SPEED_DOWN);
				byte[] final_data = ComposeCommand.composeCommand(
						ICommand.MESSAGE_ID_GAIT_CONTROL,
						ICommand.MESSAGE_CMD_GAIT_SPEED_SETTING, mPayLoadList, null);
				final String msg = "{\"op\":\"publish\",\"topic\":\"/chatter\",\"msg\":{\"buff\":"
						+ CommonUtils.byte2FormatStr(final_data)
						+ ",\"len\":"
						+ final_data.length + "}}";

				sendCommandToRos(
						((RCApplication) getApplication()).getRosClient(),
						ICommand.MESSAGE_ID_GAIT_CONTROL, msg);
				Log.e(TAG, "send topic[chatter]  robot speed down ROS>   " + msg);
			} else {
				ToastNoDuplicate.showToast
				(mContext,mRes.getString(R.string.confirm_ros_mode), Toast.LENGTH_SHORT);
			}

			break;
		}
	}

	public void showBatteryView(ImageView img, int value) {
		// Picks the icon bucket by its upper bound: 35 falls in (20, 40] and shows battery_040, 10
		// shows battery_010, and values above 80 show battery_100.
		if (value == 0) {
			img.setImageDrawable(mRes.getDrawable(R.drawable.battery_000));
		} else if (value > 0 && value <= 10) {
			img.setImageDrawable(mRes.getDrawable(R.drawable.battery_010));
		} else if (value > 10 && value <= 20) {
			img.setImageDrawable(mRes.getDrawable(R.drawable.battery_020));
		} else if (value > 20 && value <= 40) {
			img.setImageDrawable(mRes.getDrawable(R.drawable.battery_040));
		} else if (value > 40 && value <= 60) {
			img.setImageDrawable(mRes.getDrawable(R.drawable.battery_060));
		} else if (value > 60 && value <= 80) {
			img.setImageDrawable(mRes.getDrawable(R.drawable.battery_080));
		} else {
			img.setImageDrawable(mRes.getDrawable(R.drawable.battery_100));
		}
	}

	/**
	 * One listener instance serves both turn buttons; onTouch tells them apart by view id.
	 */
	TouchListener touchButtonListener = new TouchListener();

	private class TouchListener implements View.OnTouchListener {
		// in this case ,track the action and value of walk
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			// Every touch event clears the shared payload, including moves that send nothing.
			mPayLoadList.clear();
			// -1 marks events other than down and up, such as ACTION_MOVE; those send nothing.
			byte actionCommand = -1;
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				actionCommand = 0x0;// start to move walk
								// structure
			}
			if (event.getAction() == MotionEvent.ACTION_UP) {
				actionCommand = 0x1;// stop to move walk
			}

			switch (v.getId()) {
			case R.id.img_btn_turn_left:
				if (actionCommand == 0x0) {
					// The left and right presses differ only in the third byte. A release sends
					// four 0x7F bytes for either button.
					mPayLoadList.add((byte) 0x7F);
					mPayLoadList.add((byte) 0x7F);
					mPayLoadList.add((byte) 0x0);
					mPayLoadList.add((byte) 0x7F);

				} else if (actionCommand == 0x1) {
					mPayLoadList.add((byte) 0x7F);
					mPayLoadList.add((byte) 0x7F);
					mPayLoadList.add((byte) 0x7F);
					mPayLoadList.add((byte) 0x7F);
				}
				if (actionCommand != -1) {
					// In single-leg mode with cmd on, turning is refused with a toast.
					if (((RCApplication) getApplication()).getRosClient() != null
							&& ((RCApplication) getApplication())
									.getRosConnect() && mModeCmd == 1
							&& mWalkMode == ICommand.MESSAGE_SETTING_SINGLE_LEG_MODE) {
						ToastNoDuplicate.showToast(mContext,
								mRes.getString(R.string.leg_mode_invalid),
								Toast.LENGTH_SHORT);
					} else {
						if (((RCApplication) getApplication()).getRosClient() != null
								&& ((RCApplication) getApplication())
										.getRosConnect()) {
							Log.d(TAG, "control ros_mode rotate left or stop");

							byte[] final_data = ComposeCommand
									.composeCommand(
											ICommand.MESSAGE_ID_GAIT_CONTROL,
											ICommand.MESSAGE_CMD_GAIT_WALK_DIRECTION_CONTROL,
											mPayLoadList, null);
							final String msg = "{\"op\":\"publish\",\"topic\":\"/chatter\",\"msg\":{\"buff\":"
									+ CommonUtils.byte2FormatStr(final_data)
									+ ",\"len\":"
									+ final_data.length
									+ "}}";
							sendCommandToRos(
									((RCApplication) getApplication()).getRosClient(),
									ICommand.MESSAGE_ID_GAIT_CONTROL,
									msg);
							Log.e(TAG,
									"send topic[chatter] walk rotate  to ros=" + msg);
						} else {
							ToastNoDuplicate.showToast(
									mContext,
									mRes.getString(R.string.confirm_ros_mode),
									Toast.LENGTH_SHORT);
						}
					}
				}
				break;
			case R.id.img_btn_turn_right:
				if (actionCommand == 0x0) {
					mPayLoadList.add((byte) 0x7F);
					mPayLoadList.add((byte) 0x7F);
					mPayLoadList.add((byte) 0xFF);
					mPayLoadList.add((byte) 0x7F);

				} else if (actionCommand == 0x1) {
					mPayLoadList.add((byte) 0x7F);
					mPayLoadList.add((byte) 0x7F);
					mPayLoadList.add((byte) 0x7F);
					mPayLoadList.add((byte) 0x7F);
				}
				if (actionCommand != -1) {
					if (((RCApplication) getApplication()).getRosClient() != null
							&& ((RCApplication) getApplication())
									.getRosConnect() && mModeCmd == 1
							&& mWalkMode == ICommand.MESSAGE_SETTING_SINGLE_LEG_MODE) {
						ToastNoDuplicate.showToast(mContext,
								mRes.getString(R.string.leg_mode_invalid),
								Toast.LENGTH_SHORT);
					} else {
						if (((RCApplication) getApplication()).getRosClient() != null
								&& ((RCApplication) getApplication())
										.getRosConnect()) {
							Log.d(TAG, "control ros_mode rotate right or stop");
							byte[] final_data = ComposeCommand
									.composeCommand(
											ICommand.MESSAGE_ID_GAIT_CONTROL,
											ICommand.MESSAGE_CMD_GAIT_WALK_DIRECTION_CONTROL,
											mPayLoadList, null);
							final String msg = "{\"op\":\"publish\",\"topic\":\"/chatter\",\"msg\":{\"buff\":"
									+ CommonUtils.byte2FormatStr(final_data)
									+ ",\"len\":"
									+ final_data.length
									+ "}}";
							sendCommandToRos(
									((RCApplication) getApplication()).getRosClient(),
									ICommand.MESSAGE_ID_GAIT_CONTROL,
									msg);
							Log.e(TAG,
									"send topic[chatter] walk rotate  to ros=" + msg);
						} else {
							ToastNoDuplicate.showToast(
									mContext,
									mRes.getString(R.string.confirm_ros_mode),
									Toast.LENGTH_SHORT);
						}
					}
				}
				break;
			}
			// Always consumes the event, so the button keeps receiving the stream and gets the up
			// event that sends the stop.
			return true;
		}
	}
	
	/**
	 * Reports outside the active area are ignored. Direction 0 sends the all-127 stop payload, and
	 * directions 1 to 8 build their payload with addRockerPayload using the current walk mode.
	 */
	private RockerView.RockerChangeListener mRockerChangeListener = new RockerView.RockerChangeListener() {
		@Override
		public void report(byte direction,byte speedGrade,boolean inArea) {
			//当rockerView控件上下左右移动时，更新对应状态
			if(inArea){			
				Log.d(TAG, "direction = "+direction + ", speedGrade = " + DataTypeTranslate.byteToInt(speedGrade) + ", inArea" + " = " + inArea);
				
				if(direction == 0){
					mPayLoadList.clear();
					mPayLoadList.add((byte)127);
					mPayLoadList.add((byte)127);
					mPayLoadList.add((byte)127);
					mPayLoadList.add((byte)127);
					
					// Sends only while the map panel is visible and the app is connected, both of
					// which onConnect sets up. A stop report while not connected is dropped
					// without a toast.
					if (mRosInfoLayout.getVisibility() == View.VISIBLE && ((RCApplication) getApplication())
							.getRosConnect()) {
						Log.d(TAG, "control ros_mode stop");

						byte[] final_data = ComposeCommand
								.composeCommand(
										ICommand.MESSAGE_ID_GAIT_CONTROL,
										ICommand.MESSAGE_CMD_GAIT_WALK_DIRECTION_CONTROL,
										mPayLoadList, null);
						final String msg = "{\"op\":\"publish\",\"topic\":\"/chatter\",\"msg\":{\"buff\":"
								+ CommonUtils.byte2FormatStr(final_data)
								+ ",\"len\":"
								+ final_data.length
								+ "}}";
						sendCommandToRos(
								((RCApplication) getApplication()).getRosClient(),
								ICommand.MESSAGE_ID_GAIT_CONTROL,
								msg);
						Log.e(TAG,
								"rockerView  send topic[chatter] stop  " + "ROS>   "
										+ msg);
					}
				}else{
					mPayLoadList.clear();					
					
					addRockerPayload(mPayLoadList, direction, speedGrade, getWalkMode());
				
					if (mRosInfoLayout.getVisibility() == View.VISIBLE && ((RCApplication) getApplication())
							.getRosConnect()) {
					Log.d(TAG, "control ros_mode go");

					byte[] final_data = ComposeCommand
							.composeCommand(
									ICommand.MESSAGE_ID_GAIT_CONTROL,
									ICommand.MESSAGE_CMD_GAIT_WALK_DIRECTION_CONTROL,
									mPayLoadList, null);
					final String msg = "{\"op\":\"publish\",\"topic\":\"/chatter\",\"msg\":{\"buff\":"
							+ CommonUtils.byte2FormatStr(final_data)
							+ ",\"len\":"
							+ final_data.length
							+ "}}";
					sendCommandToRos(
							((RCApplication) getApplication()).getRosClient(),
							ICommand.MESSAGE_ID_GAIT_CONTROL,
							msg);
					Log.e(TAG,
							"rockerView send topic[chatter] " + "walk to ROS>   "
									+ msg);

					}else{
						ToastNoDuplicate.showToast(
								mContext,
								mRes.getString(R.string.confirm_ros_mode),
								Toast.LENGTH_SHORT);		
					}
				}
			}
		}	
	};

	/**
	 * Adds the four-byte walk payload for a joystick direction (1 to 8) and speed grade: each moving
	 * axis is 127 plus or minus the grade, the others stay at the neutral 127.
	 */
	static void addRockerPayload(List<Object> payLoadList, byte direction, byte speedGrade,
			int walkMode) {
		// Directions outside 1 to 8 add nothing and leave the list empty. In single-leg walk mode
		// the fourth byte is 0 instead of 127.
		switch(direction){
			case 1:
				payLoadList.add((byte)127);
				payLoadList.add((byte)(127-speedGrade));
				payLoadList.add((byte)127);
				if(walkMode == ICommand.MESSAGE_SETTING_SINGLE_LEG_MODE){
					payLoadList.add((byte)0);
				}else{
					payLoadList.add((byte)127);
				}
				break;
			case 2:
				payLoadList.add((byte)127);
				// Sums above 127 wrap in the byte cast: grade 40 gives 167, which is stored as the
				// signed byte -89 with the same low eight bits.
				payLoadList.add((byte)(speedGrade+127));
				payLoadList.add((byte)127);
				if(walkMode == ICommand.MESSAGE_SETTING_SINGLE_LEG_MODE){
					payLoadList.add((byte)0);
				}else{
					payLoadList.add((byte)127);
				}
				break;
			case 3:
				payLoadList.add((byte)(127-speedGrade));
				payLoadList.add((byte)127);
				payLoadList.add((byte)127);
				if(walkMode == ICommand.MESSAGE_SETTING_SINGLE_LEG_MODE){
					payLoadList.add((byte)0);
				}else{
					payLoadList.add((byte)127);
				}
				break;
			case 4:
				payLoadList.add((byte)(speedGrade+127));
				payLoadList.add((byte)127);
				payLoadList.add((byte)127);
				if(walkMode == ICommand.MESSAGE_SETTING_SINGLE_LEG_MODE){
					payLoadList.add((byte)0);
				}else{
					payLoadList.add((byte)127);
				}
				break;
			case 5:
				// Example: direction 5 with grade 40 outside single-leg mode gives 87, 87, 127,
				// 127.
				payLoadList.add((byte)(127-speedGrade));
				payLoadList.add((byte)(127-speedGrade));
				payLoadList.add((byte)127);
				if(walkMode == ICommand.MESSAGE_SETTING_SINGLE_LEG_MODE){
					payLoadList.add((byte)0);
				}else{
					payLoadList.add((byte)127);
				}
				break;
			case 6:
				payLoadList.add((byte)(127-speedGrade));
				payLoadList.add((byte)(speedGrade+127));
				payLoadList.add((byte)127);
				if(walkMode == ICommand.MESSAGE_SETTING_SINGLE_LEG_MODE){
					payLoadList.add((byte)0);
				}else{
					payLoadList.add((byte)127);
				}
				break;
			case 7:
				payLoadList.add((byte)(speedGrade+127));
				payLoadList.add((byte)(127-speedGrade));
				payLoadList.add((byte)127);
				if(walkMode == ICommand.MESSAGE_SETTING_SINGLE_LEG_MODE){
					payLoadList.add((byte)0);
				}else{
					payLoadList.add((byte)127);
				}
				break;
			case 8:							
				payLoadList.add((byte)(speedGrade+127));
				payLoadList.add((byte)(speedGrade+127));
				payLoadList.add((byte)127);
				if(walkMode == ICommand.MESSAGE_SETTING_SINGLE_LEG_MODE){
					payLoadList.add((byte)0);
				}else{
					payLoadList.add((byte)127);
				}
				break;
		}
	}

	private void dismissDisconnectProcessDialog() {
		// Posted, so it runs on the UI thread after the show that DisconnectRosThread posted
		// earlier; both go through the same handler queue.
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				if (mPdDisconnectRos != null && mPdDisconnectRos.isShowing()) {
					Log.d(TAG, "DisconnectRosProcessDialog dismiss");
					mPdDisconnectRos.dismiss();
				}
			}
		});
	}

	/**
	 * 断开ros
	 */
	public void showDisconnectRosDialog() {
		// OK only queues DisconnectRosThread; the UI reset happens when that task posts back.
		AlertDialog alertDialog = new AlertDialog.Builder(this)
				.setTitle(R.string.warning)
				.setIcon(android.R.drawable.ic_dialog_alert)
				.setMessage(R.string.exit_ros_connect)
				.setPositiveButton(android.R.string.ok,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								MyHandler.getInstance().addTaskToPool(
										new DisconnectRosThread());
							}
						})
				.setNegativeButton(android.R.string.cancel,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {

							}
						}).create();
		alertDialog.show();
	}

	/**
	 * 连接ros
	 */
	private void showConnectRosDialog() {
		if (isFinishing() || isDestroyed()) {
			return;
		}

		// Built once; later calls reuse the same dialog and its edited fields.
		if (mConnectRosDialog == null) {
			mConnectRosDialog = new AlertDialog.Builder(this)
					.setTitle(R.string.ros_connect)
					.setView(mConnectRosView)
					.setPositiveButton(R.string.connect,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {

									// commit writes the preferences synchronously before the
									// connect task is queued.
									mIP = mRosIp.getText().toString();
									mPort = mRosPort.getText().toString();
									mEditor.putString("rosIp", mIP);
									mEditor.putString("rosPort", mPort);
									mEditor.commit();
									connectRos(mIP, mPort);
								}
							})
					.setNegativeButton(android.R.string.cancel,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.dismiss();
								}
							}).create();
		}
		mConnectRosDialog.show();

	}

	private void showOpenVideoDialog() {
		if (isFinishing() || isDestroyed()) {
			return;
		}
		if (mOpenVideoDialog == null) {
			mVideoIp.setText(mIP);
			mOpenVideoDialog = new AlertDialog.Builder(this)
					.setTitle(R.string.open_video)
					.setView(mOpenVideoView)
					.setPositiveButton(R.string.open,
							new DialogInterface.OnClickListener() {

								public void onClick(DialogInterface dialog,
										int which) {
									mCameraPort = mVideoPort.getText().toString();
									mEditor.putString("videoPort", mCameraPort);
									mEditor.commit();									
									mWebView.loadUrl(composeUrl(mIP, mCameraPort));
									mWebView.setWebViewClient(mWebClient);
									mWebView.setWebChromeClient(mWebChromeClient);

								}
							})
					.setNegativeButton(android.R.string.cancel,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.dismiss();
								}
							}).create();
		}
		mOpenVideoDialog.show();

	}
	

	/**
	 * connect to ROS
	 * 
	 * @param ip
	 *            ROS ip address
	 * @param port
	 *            ROS port
	 */
	private void connectRos(String ip, String port) {
		// Requires Wi-Fi. The connection itself runs as a task handed to MyHandler rather than
		// inside the click handler.
		if (!NetWorkManager.isWiFiConnected(mContext)) {
			ToastNoDuplicate.showToast(mContext, mRes.getString(R.string.no_wifi),
					Toast.LENGTH_SHORT);
		} else {
			MyHandler.getInstance().addTaskToPool(new ConnectRosThread(ip, port));
		}
	}

	private void dismissProcessDialog() {
		// Posted so that the check and the dismissal run on the UI thread, whichever listener
		// callback calls it.
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				if (mPdConnectRos != null && mPdConnectRos.isShowing()) {
					Log.d(TAG, "ConnectRosProcessDialog dismiss");
					mPdConnectRos.dismiss();
				}
			}
		});
	}

	public class ConnectRosThread implements Runnable {
		String ip, port;

		ConnectRosThread(String ip, String port) {
			this.ip = ip;
			this.port = port;
		}

		@Override
		public void run() {
			try {
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						Log.d(TAG, "ProgressDialog.show");
						mPdConnectRos = ProgressDialog.show(mContext, "", mRes.getString(R.string.connect_begin), true, false);
						mRosMap.setImageDrawable(mRes.getDrawable(R.drawable.border_write));	
					}
				});
				client = new ROSBridgeClient("ws://" + ip + ":" + port);
				client.connect(mROSConnectStatusListnener);
			} catch (Exception e) {
				e.printStackTrace();
			}

		}
	}

	/**
	 * Posts the progress dialog, disconnects only when a client exists and is marked connected,
	 * then posts the dismissal and the full UI reset. The handler queue keeps the show ahead of
	 * the dismiss.
	 */
	public class DisconnectRosThread implements Runnable {

		@Override
		public void run() {
			try {
				mHandler.post(new Runnable() {
					@Override
					public void run() {						
						mPdDisconnectRos = ProgressDialog.show(mContext, "", mRes.getString(R.string.ros_disconncting), true, false);
					}
				});

				if (((RCApplication) getApplication()).getRosClient() != null
						&& ((RCApplication) getApplication()).getRosConnect()) {
					Log.e(TAG, "send disconnect ros");
					try {
						((RCApplication) getApplication()).getRosClient().disconnect();
						// The connected flag is cleared only if disconnect returns normally.
						Log.e(TAG, "send disconnect ros over");						
						((RCApplication) getApplication()).setRosConnect(false);
					} catch (WebsocketNotConnectedException e) {
						Log.e(TAG, "send disconnect ros exception");
					}
				}
				dismissDisconnectProcessDialog();
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						ToastNoDuplicate.showToast(mContext, mRes.getString(R.string.ros_disconnect),
								Toast.LENGTH_SHORT);
						mRosConnectBtn.setImageDrawable(mRes.getDrawable(R.drawable.ros));
						mRosConnectBtn.setScaleType(ImageView.ScaleType.FIT_XY);
						mRosConnectBtn.setAdjustViewBounds(true);
						mModeCmd = 0;
						mCmdBtn.setBackground(mRes.getDrawable(R.drawable.cmd));
						mCmdBtn.setScaleType(ImageView.ScaleType.FIT_XY);
						mCmdBtn.setAdjustViewBounds(true);
						mRosInfoLayout.setVisibility(View.GONE);	
						mVideoBtn.setBackground(mRes.getDrawable(R.drawable.video));
						// History is cleared as well, so the WebView has no earlier camera page to
						// go back to.
						if(mWebView != null){
							mWebView.setVisibility(View.GONE);
							mWebView.clearHistory();
						}
						setCurrentBattery(0);
						showBatteryView(mBatteryView, 0);
						mBatteryShow.setText(mRes.getString(R.string.battery, 0));
						mBatteryLayout.setVisibility(View.INVISIBLE);
						setFirstGetBattery(false);
					}
				});
			} catch (Exception e) {
				e.printStackTrace();
			}

		}
	}

	/**
	 * subscribe topic from ROS
	 * 
	 * @param topic
	 *            be subscribed
	 */
	private void subscribeTopic(String topic) {
		// Sends a rosbridge subscribe op through the client field; send failures are only logged.
		try {
			String msg = "{\"op\":\"subscribe\",\"topic\":\"" + topic + "\"}";

			client.send(msg);

			Log.e(TAG, "send ros msg=" + msg);
		} catch (WebsocketNotConnectedException e) {
			Log.e(TAG, "send  ros WebsocketNotConnectedException");
		} catch (Exception e) {
			Log.e(TAG, "send  ros exception");
		}
	}

	/**
	 * compose the url from user input IP and port
	 * 
	 * @param ip
	 *            camera ip address
	 * @param port
	 *            camera port
	 */
	private String composeUrl(String ip, String port) {
		StringBuilder sb = new StringBuilder();
		if (ip != null && !ip.isEmpty()) {
			sb.append("http://");
			sb.append(ip);
			sb.append(":");
			sb.append(port);
		}
		String url = sb.toString();

		setUrl(url);
		return url;
	}

	private String mUrl;

	private void setUrl(String url) {
		mUrl = url;
	}

	private String getUrl() {
		return mUrl;
	}

	/**
	 * reconnect rosbridge
	 * 
	 * @param ip
	 * @param port
	 */
	private void reConnectRos(String ip, String port) {
		// Schedules a delayed ReconnectRosTask only when a client exists, it is not connected and
		// no attempt is pending. The first three attempts wait minInterval (3000 ms). Later
		// attempts wait minInterval times (count - 2), so attempt 4 waits 6000 ms and attempt 5
		// waits 9000 ms. From attempt 23 on, 63000 ms exceeds maxInterval and the wait is capped
		// at 60000 ms.
		if (!NetWorkManager.isWiFiConnected(mContext)) {
			ToastNoDuplicate.showToast(mContext, mRes.getString(R.string.no_wifi),
					Toast.LENGTH_SHORT);
		} else {
			if (((RCApplication) getApplication()).getRosClient() != null
					&& !((RCApplication) getApplication()).getRosConnect()
					&& getStatus() != CameraActivity.CONNECTING) {
				reconnectCount++;
				setStatus(CameraActivity.CONNECTING);
				long reconnectTime = minInterval;
				if (reconnectCount > 3) {
					long temp = minInterval * (reconnectCount - 2);
					if (temp > maxInterval) {
						reconnectTime = maxInterval;
					} else {
						reconnectTime = temp;
					}
				}
				mReconnectRosTask = new ReconnectRosTask(ip, port);
				mHandler.postDelayed(mReconnectRosTask, reconnectTime);
			}
		}
	}

	/**
	 * Creates a client only if the application has none, then connects it with the same status
	 * listener, so success or failure goes through onConnect or onError.
	 */
	public class ReconnectRosTask implements Runnable {
		String ip, port;

		ReconnectRosTask(String ip, String port) {
			this.ip = ip;
			this.port = port;
		}

		@Override
		public void run() {
			try {
				if (((RCApplication) getApplication()).getRosClient() == null) {
					((RCApplication) getApplication())
							.setRosClient(new ROSBridgeClient("ws://" + ip
									+ ":" + port));
				}

				((RCApplication) getApplication()).getRosClient().connect(
						mROSConnectStatusListnener);
			} catch (Exception e) {
				e.printStackTrace();
			}

		}
	}

	private void setStatus(int status) {
		mStatus = status;
	}

	private int getStatus() {
		return mStatus;
	}

	/**
	 * cancel reconnect to ros
	 */
	private void cancelReconnectRos() {
		// Resetting the count makes the next series of reconnects start again at the short delay.
		reconnectCount = 0;
		mHandler.removeCallbacks(mReconnectRosTask);
	}

	/**
	 * Reads quantity, mode and walkmode as longs from the JSON. mode and walkmode overwrite
	 * mModeCmd and mWalkMode directly, and the spinner position becomes walkmode minus 1.
	 */
	private void parseBatteryTopic(PublishEvent event) {
		try {
			Log.e(TAG, "entry parseBatteryTopic ");

			JSONParser parser = new JSONParser();
			JSONObject jsonObj = (JSONObject) parser.parse(event.msg);
			// A missing key yields null and the unboxing cast throws; the exception is caught
			// below, and no later field is updated.
			long battery = (long) jsonObj.get("quantity");
			long mode = (long) jsonObj.get("mode");
			mModeCmd = DataTypeTranslate.int2Byte((int) mode);
			long walkmode = (long) jsonObj.get("walkmode");
			mWalkMode = DataTypeTranslate.int2Byte((int) walkmode);
			mSelectWalkMode = mWalkMode - 1;

			// The battery panel becomes visible only with the first message.
			if (!getFirstGetBattery()) {
				setFirstGetBattery(true);
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						mBatteryLayout.setVisibility(View.VISIBLE);
					}
				});
			}

			Log.v(TAG, "from ROS getFirstGetBattery=" + getFirstGetBattery());

			final int aveBattery = getAverageBattery((int) battery);

			// Once a value is shown, only an average at or below it is displayed. Example: with 80
			// shown, a new average of 82 is ignored and 78 replaces it. The spinner selection is
			// refreshed only in this branch.
			if (getCurrentBattery() == 0 || aveBattery <= getCurrentBattery()) {
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						setCurrentBattery(aveBattery);
						showBatteryView(mBatteryView, aveBattery);
						mBatteryShow.setText(mRes.getString(
								R.string.battery, aveBattery));
						mControlModeSpinner.setSelection(mSelectWalkMode);
					}
				});
			}
		} catch (Exception e1) {
			e1.printStackTrace();
		}
	}
	
	private void setRequestMap(boolean flag){
		mRequestMap = flag;
	}
	
	private boolean getRequestMap(){
		return mRequestMap;
	}

	/**
	 * EventBus calls this for each PublishEvent. Each known topic name hands its own parse task to
	 * MyHandler, and unknown names are ignored.
	 */
	public void onEvent(PublishEvent event) {
		Log.e(TAG, "onEvent name=" + event.name + " msg=" + event.msg + "\n");

		if (MAP_NODE.equals(event.name)) {
			MyHandler.getInstance().addTaskToPool(new ShowMapThread(event));
		}
		
		if (POSE_NODE.equals(event.name)) {
			MyHandler.getInstance().addTaskToPool(new ShowPoseThread(event));
		}
		
		if (BATTERY_NODE.equals(event.name)) {
			MyHandler.getInstance().addTaskToPool(new ShowBatteryThread(event));
		}
	}
	
	/**
	 * Clears the request-map flag before drawing; onSaveInstanceState saves that flag.
	 */
	public class ShowMapThread implements Runnable {
		PublishEvent mEvent;

		ShowMapThread(PublishEvent event) {
			mEvent = event;
		}

		@Override
		public void run() {
			if (MAP_NODE.equals(mEvent.name)) {
				setRequestMap(false);
				parseMapTopic(mEvent);
			}
		}
	}
	
	public class ShowPoseThread implements Runnable {
		PublishEvent mEvent;

		ShowPoseThread(PublishEvent event) {
			mEvent = event;
		}

		@Override
		public void run() {
			if (POSE_NODE.equals(mEvent.name)) {
				parsePoseTopic(mEvent);
			}
		}
	}

	public class ShowBatteryThread implements Runnable {
		PublishEvent mEvent;

		ShowBatteryThread(PublishEvent event) {
			mEvent = event;
		}

		@Override
		public void run() {
			if (BATTERY_NODE.equals(mEvent.name)) {
				parseBatteryTopic(mEvent);
			}
		}
	}

	/**
	 * mRosSaveMap is drawn by parseMapTopic, marked by parsePoseTopic and carried across
	 * recreation through the saved state.
	 */
	public Bitmap mRosSaveMap;
	private FrameLayout mRosInfoLayout, mCameraLayout;
	private PinchImageView mRosMap;
	private double mMapResolution;
	/**
	 * mMiddleMap is half the last map width; oldMapX and oldMapY hold the last drawn pose cell.
	 */
	private int mMiddleMap, oldMapX, oldMapY;
	private ImageButton mVideoBtn, mRosConnectBtn, mCmdBtn, mChangeLegBtn, mLightBtn, mRefreshBtn, mBackBtn;
	/**
	 * Index into the light list: 0 to 8 solid colors, 9 running colors, 10 off. The cmd button
	 * sets 9 or 10.
	 */
	private int mCurrentLight;
	private boolean mRequestMap;

	/**
	 * 解析/map话题
	 * 
	 * @param event
	 */
	public void parseMapTopic(PublishEvent event) {
		// Reads the cell array and the width, height and resolution from info, draws a new
		// ARGB_4444 bitmap cell by cell, and posts it to the map view. mMiddleMap is set to half
		// the width, and parsePoseTopic uses it to offset pose cells.
		try {
			Log.e(TAG, "entry parseMapTopic ");

			JSONParser parser = new JSONParser();
			JSONObject jsonObj = (JSONObject) parser.parse(event.msg);
			JSONArray dataArray = (JSONArray) jsonObj.get("data");
			JSONObject jsonInfo = (JSONObject) jsonObj.get("info");
			int width = 0, height = 0;
			// Width and height stay 0 when missing. Bitmap.createBitmap then throws
			// IllegalArgumentException, which the outer catch handles, and the old map is kept.
			if (jsonInfo.get("width") != null
					&& jsonInfo.get("height") != null) {
				width = (int) (long) jsonInfo.get("width");
				height = (int) (long) jsonInfo.get("height");
			}
			JSONObject origin = (JSONObject) jsonInfo.get("origin");
			JSONObject object = (JSONObject) origin.get("position");

			
			// When the key is missing, mMapResolution keeps its earlier value; parsePoseTopic
			// ignores poses until it is nonzero.
			if (jsonInfo.get("resolution") != null) {
				mMapResolution = (double) jsonInfo.get("resolution");
			}


			try {
				mRosSaveMap = Bitmap.createBitmap(width, height,
						Bitmap.Config.ARGB_4444);
			} catch (OutOfMemoryError e) {
				// On OutOfMemoryError the method returns, and mRosSaveMap keeps the previous
				// bitmap.
				return;
			}

			int len = dataArray.size(), x, y;
			mMiddleMap = width / 2;
			Log.e(TAG, "parseMapTopic len=" + len);

			// Cells are read row by row: x = i % width is the column and y = i / width the row,
			// and they are passed to setPixel in that order. For width 4, i = 9 gives x 1 and y 2.
			for (int i = 0; i < len; i++) {
				x = i % width;
				y = i / width;
				int d = (int) (long) dataArray.get(i);

				// Cells with -1 are drawn half transparent, 0 is white, and any other value is
				// black.
				if (d == -1) {
					mRosSaveMap.setPixel(x, y, Color.argb(127, 176, 196, 222));
				} else if (d == 0) {
					mRosSaveMap.setPixel(x, y, Color.rgb(255, 255, 255));
				} else {
					mRosSaveMap.setPixel(x, y, Color.rgb(0, 0, 0));
				}
			}

			// The bitmap is filled on the parse task's thread and only attached to the view on the
			// UI thread.
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					Log.e(TAG, "parseMapTopic setMap");
					mRosMap.setImageBitmap(mRosSaveMap);
				}
			});
		} catch (Exception e1) {
			e1.printStackTrace();
		}
	}

	/**
	 * Divides the pose x and y by the map resolution to get cell offsets, adds mMiddleMap to both,
	 * and draws a red mark on mRosSaveMap when the cell has changed.
	 */
	private void parsePoseTopic(PublishEvent event) {
		try {
			Log.e(TAG, "entry parsePoseTopic ");

			JSONParser parser = new JSONParser();
			JSONObject msg = (JSONObject) parser.parse(event.msg);
			JSONObject poseInfo = (JSONObject) msg.get("pose");
			JSONObject object = (JSONObject) poseInfo.get("orientation");
			JSONObject position = (JSONObject) poseInfo.get("position");

			if (position.get("x") == null || position.get("y") == null) {
				Log.e(TAG,
						"entry parsePoseTopic getPosition x or y is null,return don't parsePoseTopic");
				return;
			}

			double positionX = (double) position.get("x");
			double positionY = (double) position.get("y");
			Log.e(TAG, "entry parsePoseTopic mMapResolution="+mMapResolution);
			// Until a map has set the resolution, it is 0 and the pose is ignored.
			if (mMapResolution != 0) {
				final int mapX  = DataTypeTranslate.doubleToInt(positionX
						/ mMapResolution);
				final int mapY = DataTypeTranslate.doubleToInt(positionY
						/ mMapResolution);

				Log.e(TAG, "parsePoseTopic position=" + position.toJSONString()
						+ "\n" + "  resolution="+mMapResolution+"  mMiddleMap ="+mMiddleMap+" mapX="+mapX+" mapY="+mapY);

				// Example: with resolution 0.05 and position x 1.0 the offset is 20 cells; a
				// 1024-wide map gives mMiddleMap 512, so the mark goes to column 532. An unchanged
				// cell is not redrawn.
				if (oldMapX != mapX || oldMapY != mapY) {
					final int realPoseY = mMiddleMap + mapY;
					final int realPoseX  = mMiddleMap + mapX;
					final int mapWidth = mMiddleMap*2;
					// This check admits 0 and mapWidth, but the drawing step below needs values
					// strictly inside, so an edge cell updates oldMapX and oldMapY without
					// drawing.
					if (realPoseX >= 0 && realPoseY >= 0
							&& realPoseX <= mapWidth
							&& realPoseY <= mapWidth) {
						mHandler.post(new Runnable() {
							@Override
							public void run() {
								Log.e(TAG, "parsePoseTopic y="+realPoseY+" x="+realPoseX);
								try {
									if (realPoseY > 0 && realPoseX > 0
										&& realPoseX < mapWidth
										&& realPoseY < mapWidth) {
									// Arguments are (realPoseX, realPoseY), matching the
									// column-then-row order used when the map was drawn.
									mRosSaveMap.setPixel(realPoseX, realPoseY,
											Color.rgb(255, 0, 0));

									// The eight neighbours are drawn only when all of them stay
									// strictly inside; otherwise only the centre pixel turns red.
									if (realPoseX - 1 > 0
											&& realPoseY - 1 > 0
											&& realPoseX + 1 < mapWidth
											&& realPoseY + 1 < mapWidth) {

										mRosSaveMap.setPixel(realPoseX + 1,
												realPoseY,
												Color.rgb(255, 0, 0));
										mRosSaveMap.setPixel(realPoseX + 1,
												realPoseY + 1,
												Color.rgb(255, 0, 0));
										mRosSaveMap.setPixel(realPoseX,
												realPoseY + 1, Color.rgb(255, 0, 0));
										mRosSaveMap.setPixel(realPoseX - 1,
												realPoseY + 1,
												Color.rgb(255, 0, 0));
										mRosSaveMap.setPixel(realPoseX - 1,
												realPoseY,
												Color.rgb(255, 0, 0));
										mRosSaveMap.setPixel(realPoseX - 1,
												realPoseY - 1,
												Color.rgb(255, 0, 0));
										mRosSaveMap.setPixel(realPoseX,
												realPoseY - 1, Color.rgb(255, 0, 0));
										mRosSaveMap.setPixel(realPoseX + 1,
												realPoseY - 1,
												Color.rgb(255, 0, 0));
									}								
								}
									// The view already holds mRosSaveMap, so invalidate is enough
									// to show the new pixels.
									mRosMap.invalidate();
								} catch (Exception e4) {
									// If no map bitmap exists yet, the null access lands here and
									// only a log line is written.
									Log.e(TAG, "parsePoseTopic setPose ex="+e4.getMessage());
								}	
								// The previous cell is updated on the UI thread after drawing, so
								// a later repeat of the same cell is skipped.
								oldMapX = mapX;
								oldMapY = mapY;
							}
						});					
					}
				}
			}
		} catch (Exception e1) {
			e1.printStackTrace();
		}
	}

	/**
	 * Builds the light payload for the given light mode (0-8 solid colors,
	 * 9 running colors, 10 off) and sends it to ROS.
	 * 
	 * @param light
	 */
	private void setLight(int light) {
		// Each case only fills mPayLoadList; the send below uses whatever the list holds, so a
		// value outside 0 to 10 leaves the list as it was before the send.
		switch (light) {
		case 0:// white
			showSolidColor(DataTypeTranslate.int2Byte(255),
					DataTypeTranslate.int2Byte(255),
					DataTypeTranslate.int2Byte(255));
			break;
		case 1:// red
			showSolidColor(DataTypeTranslate.int2Byte(255),
					DataTypeTranslate.int2Byte(0), DataTypeTranslate.int2Byte(0));
			break;
		case 2:// orange
			showSolidColor(DataTypeTranslate.int2Byte(255),
					DataTypeTranslate.int2Byte(140),
					DataTypeTranslate.int2Byte(0));
			break;
		case 3:// yellow
			showSolidColor(DataTypeTranslate.int2Byte(255),
					DataTypeTranslate.int2Byte(255),
					DataTypeTranslate.int2Byte(0));
			break;
		case 4:// green
			showSolidColor(DataTypeTranslate.int2Byte(0),
					DataTypeTranslate.int2Byte(165),
					DataTypeTranslate.int2Byte(0));
			break;
		case 5:// cyan
			showSolidColor(DataTypeTranslate.int2Byte(0),
					DataTypeTranslate.int2Byte(255),
					DataTypeTranslate.int2Byte(255));
			break;
		case 6:// blue
			showSolidColor(DataTypeTranslate.int2Byte(0),
					DataTypeTranslate.int2Byte(0),
					DataTypeTranslate.int2Byte(255));
			break;
		case 7:// purple
			showSolidColor(DataTypeTranslate.int2Byte(142),
					DataTypeTranslate.int2Byte(71),
					DataTypeTranslate.int2Byte(137));
			break;
		case 8:// pink
			showSolidColor(DataTypeTranslate.int2Byte(255),
					DataTypeTranslate.int2Byte(20),
					DataTypeTranslate.int2Byte(147));
			break;		
			
		case 9:// run light
			// Mode 9 builds an 8 by 3 table of RGB values, one row per light.
			int[][] lightColor = new int[8][3];
			lightColor = initLightColor(lightColor);
			setColorLight(lightColor);
			break;
		case 10:// black
			showSolidColor(DataTypeTranslate.int2Byte(0),
					DataTypeTranslate.int2Byte(0),
					DataTypeTranslate.int2Byte(0));
			break;
		}

		// Sent as a settings message, so no control-mode switch is added.
		if (((RCApplication) getApplication()).getRosClient() != null
				&& ((RCApplication) getApplication()).getRosConnect()) {

			byte[] final_data = ComposeCommand.composeCommand(
					ICommand.MESSAGE_ID_SETTING,
					ICommand.MESSAGE_SETTING_LIGHT_RGB, mPayLoadList, null);
			final String msg = "{\"op\":\"publish\",\"topic\":\"/chatter\",\"msg\":{\"buff\":"
					+ CommonUtils.byte2FormatStr(final_data)
					+ ",\"len\":"
					+ final_data.length + "}}";
			sendCommandToRos(
					((RCApplication) getApplication()).getRosClient(),
					ICommand.MESSAGE_ID_SETTING, msg);
			Log.e(TAG, "rockerView  send topic[chatter] control light  ROS>   "
					+ msg);
		} else {
			ToastNoDuplicate.showToast
			(mContext,mRes.getString(R.string.confirm_ros_mode), Toast.LENGTH_SHORT);
		}
	}

	/**
	 * Fills rows 0 to 7 with one color each; the array needs at least 8 rows of 3.
	 */
	private int[][] initLightColor(int[][] lightColor) {
		try {
			lightColor[0][0] = 255;
			lightColor[0][1] = 0;
			lightColor[0][2] = 0;

			lightColor[1][0] = 255;
			lightColor[1][1] = 165;
			lightColor[1][2] = 0;

			lightColor[2][0] = 255;
			lightColor[2][1] = 255;
			lightColor[2][2] = 0;

			lightColor[3][0] = 0;
			lightColor[3][1] = 255;
			lightColor[3][2] = 0;

			lightColor[4][0] = 0;
			lightColor[4][1] = 255;
			lightColor[4][2] = 255;

			lightColor[5][0] = 0;
			lightColor[5][1] = 0;
			lightColor[5][2] = 255;

			lightColor[6][0] = 139;
			lightColor[6][1] = 0;
			lightColor[6][2] = 255;

			lightColor[7][0] = 255;
			lightColor[7][1] = 20;
			lightColor[7][2] = 147;

		} catch (ArrayIndexOutOfBoundsException e) {

		}
		return lightColor;
	}

	/**
	 * 
	 * @param lightColor
	 *            rgb
	 */
	private void setColorLight(int[][] lightColor) {
		// For each row, appends its index byte followed by its three channels. Example: row 1 adds
		// 1, then 255, 165 and 0 converted through int2Byte; eight rows give 32 items.
		if (lightColor != null) {
			mPayLoadList.clear();
			int lightNumber = lightColor.length;			
			for (byte i = 0; i < lightNumber; i++) {
				mPayLoadList.add(i);
				for (int j = 0; j < lightColor[i].length; j++) {
					mPayLoadList.add(DataTypeTranslate.int2Byte((lightColor[i][j])));
				}
			}
		}
	}
	

	/**
	 * Same layout, with the same color on all eight lights: 0, r, g, b, then 1, r, g, b and so on,
	 * 32 items in all.
	 */
	private void showSolidColor(byte r, byte g, byte b) {
		mPayLoadList.clear();

		for (byte i = 0; i < 8; i++) {
			mPayLoadList.add(i);
			mPayLoadList.add(r);
			mPayLoadList.add(g);
			mPayLoadList.add(b);
		}
	}
	
	/**
	 * 根据不同手机屏幕的大小，设置webView显示不同的初始缩放比例
	 * @param webView
	 */
	private void setInitScale(WebView webView){
		// The display width in pixels picks the scale. Example: 600 is above 520 but not above
		// 650, so the scale is 160; a width of 300 or less gives 100.
		WindowManager wm = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
		int width = wm.getDefaultDisplay().getWidth();
		Log.d(TAG, "getPhone width="+width);
		if (width > 650) {
			webView.setInitialScale(320);
		} else if (width > 520) {
			webView.setInitialScale(160);
		} else if (width > 450) {
			webView.setInitialScale(140);
		} else if (width > 300) {
			webView.setInitialScale(120);
		} else {
			webView.setInitialScale(100);
		}
	}
	
	private void initWebView() {
		// Created with the application context and added to camera_layout in code; it stays hidden
		// until a page finishes loading.
		mWebView = new WebView(mContext.getApplicationContext());
	    LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);	    
	    mCameraLayout = (FrameLayout)findViewById(R.id.camera_layout);
	    mCameraLayout.addView(mWebView, lp);	    
	    mWebView.setVisibility(View.GONE);
	    
		mProgressBar = (ProgressBar) findViewById(R.id.progress_bar);
		mWebSettings = mWebView.getSettings();
		// JavaScript is on at start; onPause and onResume switch it off and on.
		mWebSettings.setJavaScriptEnabled(true); 
		mWebSettings.setSupportZoom(true);
		mWebSettings.setBuiltInZoomControls(true);
		mWebSettings.setUseWideViewPort(true);
		mWebSettings.setDisplayZoomControls(false);
		mWebSettings.setUseWideViewPort(true);
		mWebSettings.setLoadWithOverviewMode(true);
		mWebView.setVerticalScrollBarEnabled(false); 
		mWebView.setHorizontalScrollBarEnabled(false);
		mWebView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);

		mOpenVideoView = View.inflate(this, R.layout.open_video, null);
		mVideoIp = (TextView)mOpenVideoView.findViewById(R.id.video_ip);
		mVideoPort = (EditText)mOpenVideoView.findViewById(R.id.video_port);
		// The video port defaults to 8082 when none has been saved.
		String lastPort = mSharedPreferences.getString("videoPort", "8082");
		if(lastPort != null && !lastPort.isEmpty()){
			mVideoPort.setText(lastPort);
		}
		mVideoPort.setSelection(mVideoPort.getText().length());
		mVideoPort.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				// Empty port text only triggers a toast; the watcher re-adds itself on both paths.
				mVideoPort.removeTextChangedListener(this);
				if (TextUtils.isEmpty(s.toString())) {
					ToastNoDuplicate.showToast(mContext, mRes.getString(R.string.port_request),
							Toast.LENGTH_SHORT);
					mVideoPort.addTextChangedListener(this);
				} else {
					mVideoPort.addTextChangedListener(this);
				}				
			}
		});
	}
	
	/**
	 * Below 100, the window progress indicator is shown with the value; at 100 or more it is
	 * hidden.
	 */
	WebChromeClient mWebChromeClient = new WebChromeClient() {
		@Override
		public void onProgressChanged(WebView view, int newProgress) {
			if (newProgress >= 100) {
				closeProgressBar();
				Log.e(TAG, "webView onProgressChaned finish");
			} else {
				openProgressBar(newProgress);
			}
			super.onProgressChanged(view, newProgress);
		}
	};
	
	/**
	 * Removes children from index 0 until one remains, then inserts mErrorView at index 0 and sets
	 * mIsErrorPage.
	 */
	protected void showErrorPage() {
		LinearLayout webParentView = (LinearLayout) mWebView.getParent();
		initErrorPage();
		Log.e(TAG, "showErrorPage webParentView"+webParentView);			
		while (webParentView != null && webParentView.getChildCount() > 1) {
			Log.e(TAG, "showErrorPage webParentView.getChildCount()"+webParentView.getChildCount());
			webParentView.removeViewAt(0);
		}
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
		if(webParentView != null){
			Log.e(TAG, "showErrorPage webParentView addView mErrorView");
			webParentView.addView(mErrorView, 0, lp);
			mIsErrorPage = true;
		}
	}
	
	WebViewClient mWebClient = new WebViewClient() {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			Log.e(TAG, "mWebClient loadUrl="+url);
			view.loadUrl(url);
			return true;
		}
		
		@Override
		public void onReceivedError(WebView view, int errorCode,
				String description, String failingUrl) {
			Log.e(TAG, "mWebClient onReceivedError loadUrl="+getUrl());
			// Any load error replaces the page with the bundled error.html asset.
			view.loadUrl("file:///android_asset/error.html");
		}		
		@Override
		public void onReceivedSslError(WebView view, SslErrorHandler handler,
				SslError error) {
			// the default handling cancels the load on certificate errors
			super.onReceivedSslError(view, handler, error);
		}
		
		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
			// The progress bar shown here is hidden again in onPageFinished.
			mProgressBar.setVisibility(View.VISIBLE);
		}

		// 加载完成
		@Override
		public void onPageFinished(WebView view, String url) {
			Log.e(TAG, "webView onPageFinished url="+url);
			// Applies the screen-based scale and a fixed scroll, then shows the WebView and marks
			// the video button active.
			if(mWebView != null){
				setInitScale(mWebView);
				mWebView.scrollTo(150, 350);
			}
			super.onPageFinished(view, url);
			mProgressBar.setVisibility(View.GONE);
			mWebView.setVisibility(View.VISIBLE);			
			mVideoBtn.setBackground(mRes.getDrawable(R.drawable.video_press));
			mVideoBtn.setScaleType(ImageView.ScaleType.FIT_XY);
			mVideoBtn.setAdjustViewBounds(true);
		}
	};
	
	protected void initErrorPage() {
		// Inflated once; its retry area reloads the WebView.
		if (mErrorView == null) {
			mErrorView = View.inflate(this, R.layout.webview_error, null);
			RelativeLayout layout = (RelativeLayout) mErrorView
					.findViewById(R.id.online_error_btn_retry);
			layout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Log.e(TAG, "initErrorPage webView reload");
					mWebView.reload();
				}
			});
			mErrorView.setOnClickListener(null);
		}
	}
	
	/**
	 * Clears mIsErrorPage and removes leading children until only one remains.
	 */
	protected void hideErrorPage() {
		LinearLayout webParentView = (LinearLayout) mWebView.getParent();
		mIsErrorPage = false;
		while (webParentView != null && webParentView.getChildCount() > 1) {
			webParentView.removeViewAt(0);
		}
	}
	
	/**
	 * Uses the activity window's progress indicator rather than mProgressBar.
	 */
	protected void openProgressBar(int x) {
		this.setProgressBarIndeterminateVisibility(true);
		this.setProgress(x);
	}

	protected void closeProgressBar() {
		this.setProgressBarIndeterminateVisibility(false);
	}

	public void loadUrl(final WebView view, final String url) {
		new Thread() {
			public void run() {
				view.loadUrl(url);
			}
		}.start();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Only the home item finishes the activity and returns true; any other item returns false.
		boolean val = false;
		switch (item.getItemId()) {
		case android.R.id.home:
			finish();
			val = true;
		default:
		}
		return val;
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {		
		// The back key always queues a disconnect, opens MainActivity and finishes, after first
		// stepping the WebView back one page if it can. Other keys get the default handling.
		boolean result = true;
		// 表示按返回键
		// 表示按返回键，且webview能返回
		if ((keyCode == KeyEvent.KEYCODE_BACK)) {
			if (mWebView != null && mWebView.canGoBack()) {
				mWebView.goBack();
			}
			
			MyHandler.getInstance().addTaskToPool(new DisconnectRosThread());
			Intent intent = new Intent(this, MainActivity.class);
			startActivity(intent);
 			finish();
		}else if ((keyCode == KeyEvent.KEYCODE_BACK) && (mWebView.canGoBack())) {
			mWebView.goBack();
		}else{
			result = super.onKeyDown(keyCode, event);
		}
		return result;
	}
	
	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
		// Connection keys are written only while connected. Light, modes, IP, ports, battery
		// values and WebView state are written every time, and onRestoreInstanceState reads the
		// ROS keys only when RosHasConnect is true.
		if (((RCApplication) getApplication()).getRosConnect()) {
			savedInstanceState.putBoolean("RosHasConnect", true);
			savedInstanceState.putBoolean("RequestMap", getRequestMap());
		}		
		if(mRosInfoLayout.getVisibility() == View.VISIBLE){
			savedInstanceState.putBoolean("RosInfoLayoutVisible", true);
		}		
		
		if(mRosSaveMap != null){
			// Wrapped in SerializableBitmap so the map can be stored in the Bundle.
			savedInstanceState.putSerializable("RosSaveMap", new SerializableBitmap(mRosSaveMap));		
			Log.d(TAG,"onSaveInstanceState  mRosSaveMap="+savedInstanceState.getSerializable("RosSaveMap")+"  getRequestMap="+getRequestMap());	
		}
		savedInstanceState.putInt("CurrentLight", mCurrentLight);
		// Bytes are stored as ints and converted back with int2Byte on restore.
		savedInstanceState.putInt("ModeCmd", DataTypeTranslate.byteToInt(mModeCmd));
		savedInstanceState.putInt("WalkModeCmd", DataTypeTranslate.byteToInt(mWalkMode));
		savedInstanceState.putInt("SelectWalkMode", mSelectWalkMode);
		if(mIP != null && !mIP.isEmpty()){
			savedInstanceState.putString("IP", mIP);
		}
		if(mPort != null && !mPort.isEmpty()){
			savedInstanceState.putString("RosPort", mPort);
		}
		if(mCameraPort != null && !mCameraPort.isEmpty() ){
			savedInstanceState.putString("CameraPort", mCameraPort);
		}
		if(mWebView != null){
			mWebView.saveState(savedInstanceState);
		}		
		savedInstanceState.putInt("Battery", mCurrentBattery);
		savedInstanceState.putBoolean("FirstGetBattery", getFirstGetBattery());
		Log.d(TAG, "onSaveInstanceState  rosHasConnect=" + savedInstanceState.getBoolean("RosHasConnect")+" rosInfoLayoutVisible="+savedInstanceState.getBoolean("RosInfoLayoutVisible"));
		super.onSaveInstanceState(savedInstanceState);
	}
	
	@Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);        
        Log.d(TAG, "onRestoreInstanceState  ");
        
        boolean rosHasConnect = savedInstanceState.getBoolean("RosHasConnect");
        boolean rosInfoLayoutVisible = savedInstanceState
				.getBoolean("RosInfoLayoutVisible");
        
        Log.d(TAG, "onRestoreInstanceState  rosHasConnect=" + rosHasConnect+" rosInfoLayoutVisible="+rosInfoLayoutVisible);
        // Only a saved live connection restores the map, panel, spinner, cmd button, walk mode, IP
        // and ports.
        if(rosHasConnect){
        	mBatteryLayout.setVisibility(View.VISIBLE);
        	mRosConnectBtn.setImageDrawable(mRes.getDrawable(R.drawable.ros_press));
        	mRosConnectBtn.setScaleType(ImageView.ScaleType.FIT_XY);
        	mRosConnectBtn.setAdjustViewBounds(true);
                	
            boolean requestMap = savedInstanceState.getBoolean("RequestMap", false);
            setRequestMap(requestMap);
            SerializableBitmap serializableBitmap = (SerializableBitmap) savedInstanceState
    				.getSerializable("RosSaveMap");
            Log.d(TAG, "onRestoreInstanceState  serializableBitmap=" + serializableBitmap+" getRequestMap="+getRequestMap());
            if(serializableBitmap != null){
				mRosSaveMap = serializableBitmap.getBitmap();
				mRosMap.setImageBitmap(mRosSaveMap);
			}
        
            mRosInfoLayout.setVisibility(View.VISIBLE);  
            
            mSelectWalkMode = savedInstanceState.getInt("SelectWalkMode");
            mControlModeSpinner.setSelection(mSelectWalkMode);
            mModeCmd = DataTypeTranslate.int2Byte(savedInstanceState.getInt("ModeCmd"));
            if(mModeCmd == 1){
            	   mCmdBtn.setBackground(mRes.getDrawable(R.drawable.cmd_press));
            }else{
            	mCmdBtn.setBackground(mRes.getDrawable(R.drawable.cmd));
            }
        	mCmdBtn.setScaleType(ImageView.ScaleType.FIT_XY);
        	mCmdBtn.setAdjustViewBounds(true);
       
        	mWalkMode = DataTypeTranslate.int2Byte(savedInstanceState.getInt("WalkModeCmd"));
        	mIP = savedInstanceState.getString("IP");
            mPort = savedInstanceState.getString("RosPort");
        	mCameraPort = savedInstanceState.getString("CameraPort");
            
        }
        // Light and battery values are restored whether or not a connection was saved.
        mCurrentLight = savedInstanceState.getInt("CurrentLight");
        setFirstGetBattery(savedInstanceState.getBoolean("FirstGetBattery"));
        mCurrentBattery = savedInstanceState.getInt("Battery");
        showBatteryView(mBatteryView, mCurrentBattery);
        mBatteryShow.setText(mRes.getString(R.string.battery, mCurrentBattery));
        
        if(mWebView != null){
        	// The WebView state is restored again here after onCreate, and the video button image
        	// follows the restored visibility.
        	mWebView.restoreState(savedInstanceState);
            if(mWebView.getVisibility() == View.VISIBLE){
            	mVideoBtn.setBackground(mRes.getDrawable(R.drawable.video_press));
            }else{
            	mVideoBtn.setBackground(mRes.getDrawable(R.drawable.video));
            }
        } 
    }	

	@Override
	protected void onPause() {
		super.onPause();
		if(mWebView != null){
			// JavaScript stays off while paused; onResume turns it back on only when it reloads
			// the page.
			mWebSettings.setJavaScriptEnabled(false);
			mProgressToRestore = calculateProgression(mWebView);
			mWebView.onPause();
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
	}
	
	/**
	 * Returns (scrollY - top) / contentHeight. Example: top 0, scroll 600 and height 2000 give
	 * 0.3. With a height of 0, the float division gives infinity or NaN rather than throwing.
	 */
	private float calculateProgression(WebView content) {
		float positionTopView = content.getTop();
		float contentHeight = content.getContentHeight();
		float currentScrollPosition = content.getScrollY();
		float percentWebview = (currentScrollPosition - positionTopView)
				/ contentHeight;
		Log.v(TAG, "positionTopView:" + positionTopView + " contentHeight:"
				+ contentHeight + " currentScrollPosition:"
				+ currentScrollPosition + " percentWebview:" + percentWebview);
		return percentWebview;
	}

	@Override
	protected void onDestroy() {		
        if (mWebView != null) {
        	// The WebView is blanked, stopped, detached from its parent and destroyed, then set to
        	// null so later null checks skip it.
        	mWebView.loadDataWithBaseURL(null, "", "text/html", "utf-8", null);
            mWebView.stopLoading();
            mWebView.removeAllViews();
            mWebView.clearHistory();
            ((ViewGroup) mWebView.getParent()).removeView(mWebView);
            mWebView.destroy(); 
            mWebView = null;
        }		
        // Open dialogs are dismissed before the window goes away.
        disMissAllDialog();
		EventBus.getDefault().unregister(this);
		super.onDestroy();
		// Pending posts, such as a scheduled ReconnectRosTask, are dropped so that no UI work runs
		// after destroy.
		mHandler.removeCallbacksAndMessages(null);
	}
	
	/**
	 * Dismisses each dialog that exists and is showing; a null dialog was never built.
	 */
	private void disMissAllDialog(){
		if(mOpenVideoDialog != null  && mOpenVideoDialog.isShowing()){
			mOpenVideoDialog.dismiss();
		}
		if(mConnectRosDialog != null  && mConnectRosDialog.isShowing()){
			mConnectRosDialog.dismiss();
		}
		if(mPdConnectRos != null  && mPdConnectRos.isShowing()){
			mPdConnectRos.dismiss();
		}
		if(mPdDisconnectRos != null  && mPdDisconnectRos.isShowing()){
			mPdDisconnectRos.dismiss();
		}
	}
}
