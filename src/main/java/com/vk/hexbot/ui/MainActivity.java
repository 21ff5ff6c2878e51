/*
 * Runs the robot's main control screen and its Bluetooth link. Button, joystick and custom-action
 * handlers fill the shared payload list and call sendCommand, which writes a composed frame to the
 * socket's output stream. connectDevice opens the socket on a pool thread, then starts a
 * ReadThread that pushes every received byte through parseByte. Each complete frame goes to
 * onFrameReceived, which updates the battery text on the UI thread, stores and broadcasts the
 * firmware version, or logs acknowledgements. The socket and stream are swapped only under the
 * activity's monitor, and closeLink ends a link from any thread.
 */
package com.vk.hexbot.ui;

import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.vk.hexbot.R;
import com.vk.hexbot.controlprotol.BatteryMessage;
import com.vk.hexbot.controlprotol.ComposeCommand;
import com.vk.hexbot.controlprotol.ControlModeMessage;
import com.vk.hexbot.controlprotol.DataFrame;
import com.vk.hexbot.controlprotol.DataTypeTranslate;
import com.vk.hexbot.controlprotol.FirmwareVersionMessage;
import com.vk.hexbot.controlprotol.ICommand;
import com.vk.hexbot.controlprotol.MessageDecode;
import com.vk.hexbot.controlprotol.ParseStatus;
import com.vk.hexbot.controlprotol.RunActionAckMessage;
import com.vk.hexbot.controlprotol.SpeedAckMessage;
import com.vk.hexbot.controlprotol.SystemStateMessage;
import com.vk.hexbot.util.CustomActionInfo;
import com.vk.hexbot.util.MyHandler;
import com.vk.hexbot.util.ToastNoDuplicate;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

/**
 * Main screen. The action panels, the walk joystick and the custom actions send their commands to
 * the robot over a Bluetooth SPP link; the frames the robot sends back are parsed and decoded here.
 */
public class MainActivity extends FragmentActivity implements View.OnClickListener,
		SettingActivity.ResotreCallBack {

	private static final String TAG = "MainActivity";
	/**
	 * Service UUID handed to createRfcommSocketToServiceRecord when a bonded device is chosen.
	 */
	private static final UUID SPP_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");
	/**
	 * Preferences key of a string set whose entries have the form "id,name".
	 */
	private static final String CUSTOM_ACTION_LIST = "customActionList";

	private Context mContext;
	private Resources mRes;
	private SharedPreferences mSharedPreferences;
	/**
	 * Reused for every command: each sender clears and refills it just before sendCommand, so it
	 * only ever holds the last command's payload.
	 */
	private final ArrayList<Object> mPayLoadList = new ArrayList<Object>();
	private CheckBox mCycleCheckBox;
	private TextView mBatteryShow;
	private final ArrayList<CustomActionInfo> mCustomActionInfoList = new ArrayList<CustomActionInfo>();
	private CustomActionInfoListAdapter mCustomActionAdapter;

	/**
	 * Current link, written only while holding the activity's monitor; null when there is no link.
	 */
	private BluetoothSocket mSocket;
	/**
	 * volatile because the pool thread sets it and closeLink clears it while the UI thread reads
	 * it in sendCommand; null means no link.
	 */
	private volatile OutputStream mOutputStream;
	/**
	 * Written on the read thread from a firmware version frame and read on the UI thread when
	 * Settings opens; null until the robot answers.
	 */
	private volatile String mFirmwareVersion;

	/** Frame parser state, used by the read loop only. */
	private final ParseStatus mParseStatus = new ParseStatus();
	/**
	 * Bytes of the frame being received, from its first header byte on; reset whenever a new first
	 * header byte starts a frame.
	 */
	private final ByteArrayOutputStream mFrame = new ByteArrayOutputStream();
	/**
	 * Payload byte count taken from the current frame's length byte.
	 */
	private int mPayloadLength;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);
		mContext = this;
		mRes = getResources();
		mSharedPreferences = getSharedPreferences(getPackageName(), MODE_PRIVATE);

		initControlPager();
		initView();
		initCustomActionList();
		// Lets a reset in Settings reach onDelete on this screen.
		SettingActivity.setCallback(this);

		// GuideViewActivity writes FirstEntry as false when it is created, so the guide starts
		// automatically only until it has been shown once.
		if (mSharedPreferences.getBoolean("FirstEntry", true)) {
			startActivity(new Intent(this, GuideViewActivity.class));
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// closeLink holds the monitor until mSocket is null, so the ReadThread whose read fails on
		// the closed socket finds no match and shows no disconnect toast.
		closeLink();
	}

	private void initControlPager() {
		List<Fragment> fragments = new ArrayList<Fragment>();
		fragments.add(new SportControlFragment());
		fragments.add(new DanceControlFragment());
		fragments.add(new EtiquetteControlFragment());
		fragments.add(new FightControlFragment());
		fragments.add(new BallControlFragment());
		// Titles pair by index with the five fragments above.
		List<String> titles = Arrays.asList(mRes.getStringArray(R.array.control_titles));

		ViewPager pager = (ViewPager) findViewById(R.id.control_pager);
		pager.setAdapter(new ControlFragmentPageAdapter(getSupportFragmentManager(), fragments,
				titles));
	}

	private void initView() {
		mCycleCheckBox = (CheckBox) findViewById(R.id.cb_cycle);
		mBatteryShow = (TextView) findViewById(R.id.main_battery);
		findViewById(R.id.btn_connect_robot).setOnClickListener(this);
		findViewById(R.id.btn_camera).setOnClickListener(this);
		findViewById(R.id.btn_setting).setOnClickListener(this);
		findViewById(R.id.btn_add_action).setOnClickListener(this);

		// The joystick fills the frame; its centre is the frame's centre.
		FrameLayout rockerLayout = (FrameLayout) findViewById(R.id.rocker_layout);
		// Size comes from the layout params' width, so the frame must declare a fixed width for
		// the joystick to get a real size.
		int size = rockerLayout.getLayoutParams().width;
		RockerView rockerView = new RockerView(this, size / 2, size / 2);
		rockerView.setRockerChangeListener(mRockerChangeListener);
		rockerLayout.addView(rockerView, new FrameLayout.LayoutParams(size, size));
	}

	private final RockerView.RockerChangeListener mRockerChangeListener =
			new RockerView.RockerChangeListener() {
		@Override
		public void report(byte directionType, byte speedGrade, boolean rockerSure) {
			mPayLoadList.clear();
			// Direction 0 sends four payload bytes of 127 in place of the joystick payload; any
			// other direction lets CameraActivity.addRockerPayload build the payload with the
			// running setting.
			if (directionType == 0) {
				for (int i = 0; i < 4; i++) {
					mPayLoadList.add((byte) 127);
				}
			} else {
				CameraActivity.addRockerPayload(mPayLoadList, directionType, speedGrade,
						ICommand.MESSAGE_SETTING_RUNNING);
			}
			// Every report sends a gait frame, so sendCommand's fast-send check decides how many
			// joystick moves actually reach the robot.
			sendCommand(ICommand.MESSAGE_ID_GAIT_CONTROL,
					ICommand.MESSAGE_CMD_GAIT_WALK_DIRECTION_CONTROL, mPayLoadList, null);
		}
	};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_connect_robot:
			showBondedDevices();
			break;
		case R.id.btn_camera:
			startActivity(new Intent(this, CameraActivity.class));
			break;
		case R.id.btn_setting:
			Intent intent = new Intent(this, SettingActivity.class);
			// Null until the robot has answered the firmware request sent after connecting.
			intent.putExtra("firmware_version", mFirmwareVersion);
			startActivity(intent);
			break;
		case R.id.btn_add_action:
			showAddCustomActionDialog();
			break;
		default:
			break;
		}
	}

	/**
	 * The payload list that the control panels fill before each sendCommand.
	 */
	public List<Object> getPayLoadList() {
		return mPayLoadList;
	}

	/**
	 * Checked: the action loops; unchecked: it runs once.
	 */
	public short getCycleFlag() {
		return mCycleCheckBox.isChecked() ? ICommand.MESSAGE_SETTING_CYCLE
				: ICommand.MESSAGE_SETTING_CYCLE_NONE;
	}

	/**
	 * Writes the command's frame to the robot. A command that comes too soon after the last one is
	 * dropped (see ComposeCommand.isFastSend); without a link only a toast is shown.
	 */
	public void sendCommand(byte messageId, byte command, List<Object> payLoadList, Object o) {
		if (ComposeCommand.isFastSend(messageId, command)) {
			Log.d(TAG, "command dropped, sent too fast: " + messageId + "," + command);
			return;
		}
		// Read once into a local, because closeLink may null the field from another thread between
		// the null check and the write.
		OutputStream outputStream = mOutputStream;
		if (outputStream == null) {
			ToastNoDuplicate.showToast(mContext, mRes.getString(R.string.robot_not_connected),
					Toast.LENGTH_SHORT);
			return;
		}
		try {
			// A write to a socket closed meanwhile fails with an IOException, which only logs and
			// shows a toast.
			outputStream.write(ComposeCommand.composeCommand(messageId, command, payLoadList, o));
			outputStream.flush();
		} catch (IOException e) {
			Log.e(TAG, "send command fail: " + e.getMessage());
			ToastNoDuplicate.showToast(mContext, mRes.getString(R.string.command_send_fail),
					Toast.LENGTH_SHORT);
		}
	}

	private void showBondedDevices() {
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		// getDefaultAdapter returns null on a device without Bluetooth.
		if (adapter == null || !adapter.isEnabled()) {
			ToastNoDuplicate.showToast(mContext, mRes.getString(R.string.bluetooth_off),
					Toast.LENGTH_SHORT);
			return;
		}
		// Copied into a list so the dialog's item index picks the same device as the name built at
		// that index; with no bonded devices the dialog simply has no items.
		final List<BluetoothDevice> devices = new ArrayList<BluetoothDevice>(adapter.getBondedDevices());
		String[] names = new String[devices.size()];
		for (int i = 0; i < names.length; i++) {
			names[i] = devices.get(i).getName() + "\n" + devices.get(i).getAddress();
		}
		new AlertDialog.Builder(this).setTitle(R.string.select_robot)
				.setItems(names, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						connectDevice(devices.get(which));
					}
				}).setNegativeButton(android.R.string.cancel, null).show();
	}

	private void connectDevice(final BluetoothDevice device) {
		// Runs on the pool because socket.connect blocks until the link is up or fails.
		MyHandler.getInstance().addTaskToPool(new Runnable() {
			@Override
			public void run() {
				// Any previous link is closed first; its ReadThread then finds mSocket changed and
				// stays silent.
				closeLink();
				try {
					BluetoothSocket socket = device.createRfcommSocketToServiceRecord(SPP_UUID);
					socket.connect();
					// Socket and stream are published together under the same monitor that
					// ReadThread and closeLink hold.
					synchronized (MainActivity.this) {
						mSocket = socket;
						mOutputStream = socket.getOutputStream();
					}
					// The reader starts only after the fields are set, so its final check can
					// match its own socket.
					MyHandler.getInstance().addTaskToPool(new ReadThread(socket));
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							ToastNoDuplicate.showToast(mContext,
									mRes.getString(R.string.robot_connected, device.getName()),
									Toast.LENGTH_SHORT);
							// Asks for the firmware version; the answer arrives later as a frame
							// on the read thread.
							sendCommand(ICommand.MESSAGE_ID_SETTING,
									ICommand.MESSAGE_READ_FIRMWARE_VERSION, null, null);
						}
					});
				} catch (IOException e) {
					Log.e(TAG, "connect robot fail: " + e.getMessage());
					// On failure mSocket stays null because closeLink ran first, so sendCommand
					// keeps reporting that the robot is not connected.
					showToastOnUiThread(R.string.robot_connect_fail);
				}
			}
		});
	}

	/**
	 * synchronized so it never interleaves with connectDevice publishing a new socket; the stream
	 * is cleared before the socket closes so sendCommand stops writing first.
	 */
	private synchronized void closeLink() {
		mOutputStream = null;
		if (mSocket != null) {
			try {
				mSocket.close();
			} catch (IOException e) {
				Log.e(TAG, "close link fail: " + e.getMessage());
			}
			mSocket = null;
		}
	}

	private void showToastOnUiThread(final int stringId) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				ToastNoDuplicate.showToast(mContext, mRes.getString(stringId), Toast.LENGTH_SHORT);
			}
		});
	}

	/**
	 * Reads the robot's bytes until the link ends, feeding each into the frame parser.
	 */
	private class ReadThread implements Runnable {
		/**
		 * The socket this reader serves, compared with mSocket to tell whether its link is still
		 * the current one.
		 */
		private final BluetoothSocket mReadSocket;

		ReadThread(BluetoothSocket socket) {
			mReadSocket = socket;
		}

		@Override
		public void run() {
			byte[] buffer = new byte[256];
			try {
				InputStream inputStream = mReadSocket.getInputStream();
				int count;
				// read blocks until bytes arrive, returns -1 at end of stream and throws once the
				// socket is closed.
				while ((count = inputStream.read(buffer)) != -1) {
					for (int i = 0; i < count; i++) {
						parseByte(buffer[i]);
					}
				}
			} catch (IOException e) {
				Log.e(TAG, "read fail: " + e.getMessage());
			}
			// a link that the app closed or replaced itself is not reported as lost
			synchronized (MainActivity.this) {
				// Calling closeLink here is fine because Java monitors are reentrant.
				if (mSocket == mReadSocket) {
					closeLink();
					showToastOnUiThread(R.string.robot_disconnected);
				}
			}
		}
	}

	/**
	 * Frame: 0x56 0x4B, id, command, payload length, payload, checksum. The state names the last
	 * field received.
	 */
	private void parseByte(byte b) {
		switch (mParseStatus.getStatus()) {
		case PARSE_STATE_IDLE:
			// Bytes before a first header byte are skipped without being stored.
			if (b != DataFrame.HEADER_FLAG_1) {
				return;
			}
			mFrame.reset();
			mParseStatus.setStatus(ParseStatus.Status.PARSE_STATE_HEAD1);
			break;
		case PARSE_STATE_HEAD1:
			if (b != DataFrame.HEADER_FLAG_2) {
				// A wrong second header byte drops the partial frame and returns to idle; that
				// byte is not stored.
				mParseStatus.setParseError();
				mParseStatus.resetParseStatus();
				return;
			}
			mParseStatus.setStatus(ParseStatus.Status.PARSE_STATE_HEAD2);
			break;
		case PARSE_STATE_HEAD2:
			// Here b is the message id; the MSGID state then takes the command byte and the
			// COMMANDID state the length byte.
			mParseStatus.setStatus(ParseStatus.Status.PARSE_STATE_MSGID);
			break;
		case PARSE_STATE_MSGID:
			mParseStatus.setStatus(ParseStatus.Status.PARSE_STATE_COMMANDID);
			break;
		case PARSE_STATE_COMMANDID:
			// A length of 0 goes straight to PARSE_STATE_PAYLOAD, so the very next byte is taken
			// as the checksum; any other length first collects payload bytes in
			// PARSE_STATE_PAYLOAD_LENGTH.
			mPayloadLength = DataTypeTranslate.byteToInt(b);
			mParseStatus.setStatus(mPayloadLength == 0 ? ParseStatus.Status.PARSE_STATE_PAYLOAD
					: ParseStatus.Status.PARSE_STATE_PAYLOAD_LENGTH);
			break;
		case PARSE_STATE_PAYLOAD_LENGTH:
			// Advances the payload index; once getPayloadIndex equals mPayloadLength, the next
			// byte is treated as the checksum.
			mParseStatus.setPayloadIndex();
			if (mParseStatus.getPayloadIndex() == mPayloadLength) {
				mParseStatus.setStatus(ParseStatus.Status.PARSE_STATE_PAYLOAD);
			}
			break;
		case PARSE_STATE_PAYLOAD:
			// the checksum ends the frame
			mFrame.write(b);
			mParseStatus.setReceived(true);
			// onFrameReceived runs on this read thread before the state goes back to idle for the
			// next frame.
			onFrameReceived(mFrame.toByteArray());
			mParseStatus.resetParseStatus();
			return;
		}
		// Every accepted byte except the checksum is appended here, after the state change.
		mFrame.write(b);
	}

	private void onFrameReceived(byte[] bytes) {
		DataFrame dataFrame = new DataFrame();
		// A frame failing checkDataIntegrity is recorded as a parse error and dropped.
		if (!dataFrame.checkDataIntegrity(bytes)) {
			mParseStatus.setParseError();
			return;
		}
		// Only frames carrying the back message id are decoded; all others are ignored.
		if (dataFrame.getMessageId() != ICommand.MESSAGE_ID_BACK) {
			return;
		}
		switch (dataFrame.getMessageCommand()) {
		case ICommand.MESSAGE_BACK_SYSETEM_STATE:
			SystemStateMessage systemStateMessage = new SystemStateMessage();
			MessageDecode.decodeSystemStateMsg(dataFrame, systemStateMessage);
			// The battery text is set through showBattery because this code runs on the read
			// thread.
			showBattery(systemStateMessage.getBattery());
			break;
		case ICommand.MESSAGE_BACK_BATTERY:
			BatteryMessage batteryMessage = new BatteryMessage();
			MessageDecode.decodeBatteryMsg(dataFrame, batteryMessage);
			showBattery(batteryMessage.getBattery());
			break;
		case ICommand.MESSAGE_BACK_FIRMWARE_VERSION:
			FirmwareVersionMessage versionMessage = new FirmwareVersionMessage();
			MessageDecode.decodeFirmvareVersionMsg(dataFrame, versionMessage);
			// For example, version bytes 1, 2 and 3 give "1.2.3".
			mFirmwareVersion = DataTypeTranslate.byteToInt(versionMessage.getMainVersion()) + "."
					+ DataTypeTranslate.byteToInt(versionMessage.getMinorVersion()) + "."
					+ DataTypeTranslate.byteToInt(versionMessage.getAuxiliaryVersion());
			Intent intent = new Intent(SettingActivity.GET_FIRMWARE_VERSION_ACTION);
			intent.putExtra("firmware_version", mFirmwareVersion);
			// The broadcast lets an open SettingActivity show the version; the field covers a
			// SettingActivity opened later.
			sendBroadcast(intent);
			break;
		case ICommand.MESSAGE_BACK_CONTROL_MODE:
			ControlModeMessage controlModeMessage = new ControlModeMessage();
			MessageDecode.decodeControlModeMsg(dataFrame, controlModeMessage);
			// Control mode, action and speed acknowledgements are only logged.
			Log.d(TAG, "control mode " + controlModeMessage.getControlMode());
			break;
		case ICommand.MESSAGE_BACK_ACTION_GROUP_RUN:
		case ICommand.MESSAGE_BACK_ACTION_GROUP_STOP:
		case ICommand.MESSAGE_BACK_ACTION_GROUP_COMPLETE:
			RunActionAckMessage actionAckMessage = new RunActionAckMessage();
			MessageDecode.decodeRunActionAckMsg(dataFrame, actionAckMessage);
			Log.d(TAG, "action " + actionAckMessage.getNumber() + " count "
					+ actionAckMessage.getCount() + " result " + actionAckMessage.getResult());
			break;
		case ICommand.MESSAGE_BACK_SETTING_SPEED:
			SpeedAckMessage speedAckMessage = new SpeedAckMessage();
			MessageDecode.decodeSpeedAckMsg(dataFrame, speedAckMessage);
			Log.d(TAG, "speed " + speedAckMessage.getSpeed() + " result "
					+ speedAckMessage.getResult());
			break;
		default:
			break;
		}
	}

	private void showBattery(final byte battery) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// The string resource takes the battery value as its format argument.
				mBatteryShow.setText(mRes.getString(R.string.battery,
						DataTypeTranslate.byteToInt(battery)));
			}
		});
	}

	private void initCustomActionList() {
		// Preference string sets keep no order, so after a restart the list follows the set's
		// iteration order, not the order of adding.
		Set<String> actions = mSharedPreferences.getStringSet(CUSTOM_ACTION_LIST,
				new HashSet<String>());
		for (String action : actions) {
			// Each entry is split at commas: the first part is parsed as the id and the second
			// part is the name.
			String[] oneAction = action.trim().split(",");
			mCustomActionInfoList.add(new CustomActionInfo(mContext, Integer.valueOf(oneAction[0]),
					oneAction[1]));
		}
		mCustomActionAdapter = new CustomActionInfoListAdapter(this, mContext,
				mCustomActionInfoList);
		ListView listView = (ListView) findViewById(R.id.custom_action_list);
		listView.setAdapter(mCustomActionAdapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				mPayLoadList.clear();
				// The id is sent as a single byte, so ids above 127 wrap; for example, 200 goes
				// out as (byte) -56, which has the same bits as 0xC8.
				mPayLoadList.add((byte) mCustomActionInfoList.get(position).getActionId());
				mPayLoadList.add(getCycleFlag());
				sendCommand(ICommand.MESSAGE_ID_ACTION_CONTROL, ICommand.MESSAGE_CMD_ACTION_GROUP_RUN,
						mPayLoadList, null);
			}
		});
	}

	private void showAddCustomActionDialog() {
		final View view = View.inflate(this, R.layout.add_custom_action, null);
		new AlertDialog.Builder(this).setTitle(R.string.add_custom_action).setView(view)
				.setPositiveButton(R.string.alert_confirm, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						String id = ((EditText) view.findViewById(R.id.custom_action_id))
								.getText().toString().trim();
						String name = ((EditText) view.findViewById(R.id.custom_action_name))
								.getText().toString().trim();
						// Both fields were trimmed, so blank input counts as empty.
						if (id.isEmpty() || name.isEmpty()) {
							ToastNoDuplicate.showToast(mContext,
									mRes.getString(R.string.custom_action_empty),
									Toast.LENGTH_SHORT);
							return;
						}
						addCustomAction(Integer.valueOf(id), name);
					}
				}).setNegativeButton(R.string.alert_cancel, null).show();
	}

	private void addCustomAction(int id, String name) {
		// Copied because the set returned by getStringSet must not be modified; the commit writes
		// the copy back.
		Set<String> actions = new HashSet<String>(mSharedPreferences.getStringSet(
				CUSTOM_ACTION_LIST, new HashSet<String>()));
		// Stored as "id,name", the form initCustomActionList splits at startup.
		actions.add(id + "," + name);
		mSharedPreferences.edit().putStringSet(CUSTOM_ACTION_LIST, actions).commit();
		mCustomActionInfoList.add(new CustomActionInfo(mContext, id, name));
		mCustomActionAdapter.notifyDataSetChanged();
	}

	/**
	 * Settings' reset deleted these actions from the preferences; they leave the list too.
	 */
	@Override
	public void onDelete(ArrayList<CustomActionInfo> deleteList) {
		for (CustomActionInfo deleted : deleteList) {
			// Walks backwards so removing index i shifts no unvisited entry; every entry with the
			// deleted id is removed, duplicates included.
			for (int i = mCustomActionInfoList.size() - 1; i >= 0; i--) {
				if (mCustomActionInfoList.get(i).getActionId() == deleted.getActionId()) {
					mCustomActionInfoList.remove(i);
				}
			}
		}
		mCustomActionAdapter.notifyDataSetChanged();
	}
}
