/*
 * Drives CameraActivity under Robolectric against a RosbridgeRelay server on a loopback port, with
 * RobotSide as a second WebSocket client on the robot's end. The app's frames reach the test as
 * publishes on /chatter, which RobotSide queues and nextChatter turns back into the frame's byte
 * list; the robot's /battery, /map and /slam_out_pose publishes go the other way, and the test
 * watches the screen's views. Because the sockets run on their own threads, checks on the screen
 * run the main looper in a loop through idleUntil rather than asserting once. setUp must have the
 * relay up, the robot subscribed and Wi-Fi on before any screen is built.
 */
package com.vk.hexbot.ui;

import static com.vk.hexbot.TestSupport.idleUntil;
import static com.vk.hexbot.TestSupport.redrawThreadsStartedBy;
import static com.vk.hexbot.TestSupport.touch;
import static com.vk.hexbot.TestSupport.pause;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import com.vk.hexbot.R;
import com.vk.hexbot.util.RCApplication;

import de.greenrobot.event.EventBus;

import java.net.ServerSocket;
import java.net.URI;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.LinkedBlockingQueue;

import org.java_websocket.WebSocket;
import org.java_websocket.client.WebSocketClient;
import org.java_websocket.handshake.ServerHandshake;
import org.json.simple.JSONObject;
import org.json.simple.JSONValue;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import rosbridge.RosbridgeRelay;

/**
 * The ROS screen against the rosbridge stand-in on loopback, with a second client playing the
 * robot's ROS side: it reads /chatter and publishes /battery, /map and /slam_out_pose.
 */
@RunWith(RobolectricTestRunner.class)
public class CameraActivityTest {

	private RCApplication mApp;
	private int mPort;
	private RosbridgeRelay mRelay;
	private RobotSide mRobot;
	/** The topics that the stand-in has seen subscribed. */
	private final Set<String> mSubscribed = ConcurrentHashMap.newKeySet();
	/**
	 * Every screen built, including the one a recreate makes, so that tearDown can unregister each
	 * one from the EventBus.
	 */
	private final List<CameraActivity> mScreens = new ArrayList<CameraActivity>();

	/** The robot's ROS side: reads /chatter, publishes the robot's topics. */
	private static class RobotSide extends WebSocketClient {
		/**
		 * The msg object of each operation the robot receives; filled on the socket's thread and
		 * polled from the test thread, hence a thread-safe queue.
		 */
		final LinkedBlockingQueue<JSONObject> mChatter = new LinkedBlockingQueue<JSONObject>();

		RobotSide(int port) {
			super(URI.create("ws://127.0.0.1:" + port));
		}

		@Override
		public void onOpen(ServerHandshake handshake) {
			// Subscribes to /chatter as soon as the socket opens; setUp waits until the relay has
			// seen this, so the app's first frames are not published before the robot listens.
			send("{\"op\":\"subscribe\",\"topic\":\"/chatter\"}");
		}

		@Override
		public void onMessage(String message) {
			// Keeps only the msg object of each incoming operation, which nextChatter then reads
			// as buff and len.
			mChatter.add((JSONObject) ((JSONObject) JSONValue.parse(message)).get("msg"));
		}

		@Override
		public void onClose(int code, String reason, boolean remote) {
		}

		@Override
		public void onError(Exception ex) {
		}

		void publish(String topic, String msg) {
			// msg is spliced in unquoted, so it must already be JSON object text.
			send("{\"op\":\"publish\",\"topic\":\"" + topic + "\",\"msg\":" + msg + "}");
		}
	}

	@Before
	public void setUp() throws Exception {
		mApp = (RCApplication) RuntimeEnvironment.getApplication();
		// Binding port 0 lets the system choose a free port; the socket closes again before the
		// relay binds that port.
		try (ServerSocket free = new ServerSocket(0)) {
			mPort = free.getLocalPort();
		}
		mRelay = new RosbridgeRelay(mPort) {
			@Override
			public void onMessage(WebSocket conn, String message) {
				// The relay's own handling runs first; the override only records the topic of each
				// subscribe operation.
				super.onMessage(conn, message);
				JSONObject operation = (JSONObject) JSONValue.parse(message);
				if ("subscribe".equals(operation.get("op"))) {
					mSubscribed.add((String) operation.get("topic"));
				}
			}
		};
		mRelay.start();
		// The relay starts on its own thread, so the robot tries again every 100 ms, up to 50
		// times; a WebSocketClient can connect only once, so each try builds a new one.
		for (int i = 0; mRobot == null || !mRobot.isOpen(); i++) {
			assertTrue("the stand-in did not start", i < 50);
			pause(100);
			mRobot = new RobotSide(mPort);
			mRobot.connectBlocking();
		}
		idleUntil("the robot's subscription", () -> mSubscribed.contains("/chatter"));
		// The screen checks Wi-Fi before connecting and refuses without it, so every test starts
		// with it on.
		wifi(true);
	}

	@After
	public void tearDown() throws Exception {
		// The default EventBus outlives the screens, so each one built is unregistered before the
		// next test.
		for (CameraActivity screen : mScreens) {
			EventBus.getDefault().unregister(screen);
		}
		mRobot.closeBlocking();
		mRelay.stop(1000);
	}

	private void wifi(boolean connected) {
		ConnectivityManager manager = (ConnectivityManager) mApp.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Sets the Wi-Fi state that the ConnectivityManager reports to the app.
		shadowOf(manager).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(
				connected ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, connected));
	}

	/**
	 * The controller of the latest screen, kept so that a test can recreate it as a rotation does.
	 */
	private ActivityController<CameraActivity> mScreen;

	private CameraActivity start() {
		// setup takes the activity through create, start and resume, so its views and dialogs are
		// live.
		mScreen = Robolectric.buildActivity(CameraActivity.class).setup();
		mScreens.add(mScreen.get());
		return mScreen.get();
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static void clickDialogButton(int which) {
		// The click's work may be posted to the main looper, so the looper is run before the
		// caller checks the result.
		ShadowAlertDialog.getLatestAlertDialog().getButton(which).performClick();
		idle();
	}

	private void fillConnectDialog(CameraActivity camera, String ip, String port) {
		// The ROS button opens the connect dialog; the fields are only filled, so callers can
		// check the toasts that filling them gives, or click a button themselves.
		camera.findViewById(R.id.img_btn_ros).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) dialog.findViewById(R.id.ros_ip)).setText(ip);
		((EditText) dialog.findViewById(R.id.ros_port)).setText(port);
	}

	/** Connects through the dialog as a user does; the app's first frame reaches /chatter. */
	private CameraActivity connect() {
		// Drops topics seen by an earlier connect in the same test, so the wait below needs this
		// screen's own subscriptions.
		mSubscribed.retainAll(Collections.singleton("/chatter"));
		CameraActivity camera = start();
		fillConnectDialog(camera, "127.0.0.1", String.valueOf(mPort));
		clickDialogButton(AlertDialog.BUTTON_POSITIVE);
		// The first frame after connecting is message 1, command 1 with no payload and checksum 2.
		assertEquals("[86,75,1,1,0,2]", nextChatter());
		View info = camera.findViewById(R.id.ros_info_layout);
		idleUntil("the info layout", () -> info.getVisibility() == View.VISIBLE);
		idleUntil("the subscriptions", () -> mSubscribed.containsAll(
				Arrays.asList("/slam_out_pose", "/battery", "/map")));
		return camera;
	}

	/** The next frame on /chatter, as its buff array; len must count it. */
	private String nextChatter() {
		JSONObject[] msg = new JSONObject[1];
		// A one-slot array because the lambda cannot assign a local; the frame comes on the socket
		// thread, so the poll repeats while the looper runs.
		idleUntil("a frame on /chatter", () -> (msg[0] = mRobot.mChatter.poll()) != null);
		List<?> buff = (List<?>) msg[0].get("buff");
		// json-simple parses whole numbers as Long, hence the cast of the size.
		assertEquals((long) buff.size(), msg[0].get("len"));
		return JSONValue.toJSONString(buff);
	}

	private static int shownResource(ImageView view) {
		// The resource id the shown drawable was made from, as Robolectric records it.
		return shadowOf(view.getDrawable()).getCreatedFromResId();
	}

	@Test
	public void connectSubscribesAndRefusesBadInput() {
		CameraActivity camera = start();
		// 300 is over 255, so the address is refused; the empty port after it is refused too.
		fillConnectDialog(camera, "300.1.1.1", "9");
		assertEquals(mApp.getString(R.string.ip_request), ShadowToast.getTextOfLatestToast());
		fillConnectDialog(camera, "127.0.0.1", "");
		assertEquals(mApp.getString(R.string.port_request), ShadowToast.getTextOfLatestToast());

		wifi(false);
		fillConnectDialog(camera, "127.0.0.1", String.valueOf(mPort));
		clickDialogButton(AlertDialog.BUTTON_POSITIVE);
		assertEquals(mApp.getString(R.string.no_wifi), ShadowToast.getTextOfLatestToast());
		// Gives a refused connect time to send anything anyway; nothing reaches /chatter and the
		// connected flag stays false.
		pause(300);
		idle();
		assertFalse(mApp.getRosConnect());
		assertTrue(mRobot.mChatter.isEmpty());

		wifi(true);
		camera = connect();
		assertTrue(mApp.getRosConnect());
		assertEquals(R.drawable.ros_press, shownResource((ImageButton) camera.findViewById(R.id.img_btn_ros)));
		assertEquals("127.0.0.1", mApp.getSharedPreferences("com.vk.hexbot", 0).getString("rosIp", null));

		// subscribed (see connect): the robot's /battery reaches the screen
		TextView battery = camera.findViewById(R.id.battery_show);
		mRobot.publish("/battery", "{\"quantity\":80,\"mode\":0,\"walkmode\":1}");
		idleUntil("/battery", () -> "Battery: 80%".equals(battery.getText().toString()));
	}

	@Test
	public void everyControlPutsItsFramesOnChatter() {
		CameraActivity camera = connect();

		// change leg before command mode: the start frame goes first
		camera.findViewById(R.id.img_btn_change_leg).performClick();
		// Message 1, command 2 with payload 1 (checksum 1 + 2 + 1 + 1 = 5) comes before the leg
		// frame 3, 8 with no payload (3 + 8 + 0 = 11).
		assertEquals("[86,75,1,2,1,1,5]", nextChatter());
		assertEquals("[86,75,3,8,0,11]", nextChatter());

		// command mode on: start, running lights, walk mode 1, gait type 6
		camera.findViewById(R.id.img_btn_cmd).performClick();
		assertEquals("[86,75,1,2,1,1,5]", nextChatter());
		// Only the start of the 32-byte light payload is checked.
		assertTrue(nextChatter().startsWith("[86,75,1,6,32,0,255,0,0,1,255,165,0,2,255,255,0,"));
		assertEquals("[86,75,3,1,1,1,6]", nextChatter());
		assertEquals("[86,75,3,2,1,6,12]", nextChatter());

		Spinner walkMode = camera.findViewById(R.id.modeSpinner);
		assertEquals(4, walkMode.getCount());
		walkMode.setSelection(2);
		idle();
		// Spinner position 2 is sent as walk mode 3, one above the position; checksum 3 + 1 + 1 +
		// 3 = 8.
		assertEquals("[86,75,3,1,1,3,8]", nextChatter());

		camera.findViewById(R.id.img_btn_light).performClick();
		AlertDialog lights = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(11, lights.getListView().getAdapter().getCount());
		shadowOf(lights).clickOnItem(1);
		// List item 1 gives a light frame that differs from the command-mode one only in the bytes
		// checked here.
		assertTrue(nextChatter().startsWith("[86,75,1,6,32,0,255,0,0,1,255,0,0,2,255,0,0,"));

		camera.findViewById(R.id.img_btn_up).performClick();
		// Up and down send 1 and 0 on command 5, speed up and down the same on command 4, each
		// right after the one before.
		assertEquals("[86,75,3,5,1,1,10]", nextChatter());
		camera.findViewById(R.id.img_btn_down).performClick();
		assertEquals("[86,75,3,5,1,0,9]", nextChatter());
		camera.findViewById(R.id.img_action_speed_up).performClick();
		assertEquals("[86,75,3,4,1,1,9]", nextChatter());
		camera.findViewById(R.id.img_action_speed_down).performClick();
		assertEquals("[86,75,3,4,1,0,8]", nextChatter());

		View turnLeft = camera.findViewById(R.id.img_btn_turn_left);
		touch(turnLeft, MotionEvent.ACTION_DOWN, 5, 5);
		// Turn left puts 0 in the third of four slots that otherwise hold 127; checksum 3 + 3 + 4
		// + 127 + 127 + 0 + 127 = 391, whose low 8 bits are 135.
		assertEquals("[86,75,3,3,4,127,127,0,127,135]", nextChatter());
		touch(turnLeft, MotionEvent.ACTION_UP, 5, 5);
		// Release sends 127 in every slot: 3 + 3 + 4 + 4 × 127 = 518, whose low 8 bits are 6.
		assertEquals("[86,75,3,3,4,127,127,127,127,6]", nextChatter());

		// the leg joystick pushed up 30 px: direction 1, speed grade 15
		View legRocker = camera.findViewById(R.id.single_leg_control_imgView);
		float centre = legRocker.getWidth() / 2f;
		touch(legRocker, MotionEvent.ACTION_DOWN, centre, centre - 30);
		// 112 is 15 below the resting 127 in the second slot; 3 + 3 + 4 + 127 + 112 + 127 + 127 =
		// 503 keeps 247.
		assertEquals("[86,75,3,3,4,127,112,127,127,247]", nextChatter());
		// a drag that the system cancels stops the robot like a release
		touch(legRocker, MotionEvent.ACTION_CANCEL, centre, centre - 30);
		assertEquals("[86,75,3,3,4,127,127,127,127,6]", nextChatter());

		// command mode off: lights off, then the stop frame
		camera.findViewById(R.id.img_btn_cmd).performClick();
		// The light payload goes out zeroed before the stop frame, message 1, command 2 with
		// payload 0, checksum 4.
		assertTrue(nextChatter().startsWith("[86,75,1,6,32,0,0,0,0,1,0,0,0,"));
		assertEquals("[86,75,1,2,1,0,4]", nextChatter());
	}

	@Test
	public void batteryShowsTheAverageAndMovesTheWalkMode() throws Exception {
		CameraActivity camera = connect();
		View batteryLayout = camera.findViewById(R.id.battery_layout);

		// A /battery without quantity is given 300 ms and still leaves the battery layout hidden.
		mRobot.publish("/battery", "{\"mode\":1,\"walkmode\":2}");
		pause(300);
		idle();
		assertEquals(View.INVISIBLE, batteryLayout.getVisibility());

		mRobot.publish("/battery", "{\"quantity\":80,\"mode\":1,\"walkmode\":2}");
		TextView level = camera.findViewById(R.id.battery_show);
		idleUntil("the battery level", () -> "Battery: 80%".equals(level.getText().toString()));
		assertEquals(View.VISIBLE, batteryLayout.getVisibility());
		assertEquals(R.drawable.battery_080, shownResource((ImageView) camera.findViewById(R.id.battery_view)));
		// walkmode 2 selects spinner position 1, the reverse of the position-plus-one sent when a
		// mode is chosen.
		assertEquals(1, ((Spinner) camera.findViewById(R.id.modeSpinner)).getSelectedItemPosition());
	}

	@Test
	public void mapIsDrawnAndThePoseMarkedRed() {
		CameraActivity camera = connect();
		ImageView map = camera.findViewById(R.id.ros_map);
		// two rows of four cells, row by row
		mRobot.publish("/map", "{\"info\":{\"width\":4,\"height\":2,\"resolution\":0.5,"
				+ "\"origin\":{\"position\":{\"x\":0.0,\"y\":0.0}}},"
				+ "\"data\":[-1,0,100,0, 0,0,0,0]}");
		idleUntil("the map", () -> map.getDrawable() instanceof BitmapDrawable
				&& ((BitmapDrawable) map.getDrawable()).getBitmap().getWidth() == 4);
		Bitmap bitmap = ((BitmapDrawable) map.getDrawable()).getBitmap();
		assertEquals(2, bitmap.getHeight());
		// Cells -1, 0 and 100 each get their own colour, read left to right along row 0.
		assertEquals(Color.argb(127, 176, 196, 222), bitmap.getPixel(0, 0));
		assertEquals(Color.WHITE, bitmap.getPixel(1, 0));
		assertEquals(Color.BLACK, bitmap.getPixel(2, 0));
		assertEquals(Color.WHITE, bitmap.getPixel(0, 1));

		// x 0.5 and y -0.5 at resolution 0.5 are one cell from the middle cell 2: column 3, row 1
		shadowOf(map).clearWasInvalidated();
		// The invalidation flag was cleared just before, so the check below sees only the redraw
		// caused by the pose.
		mRobot.publish("/slam_out_pose", "{\"pose\":{\"position\":{\"x\":0.5,\"y\":-0.5}}}");
		// The pose is painted into the same bitmap object the map produced, not into a new one.
		idleUntil("the pose", () -> bitmap.getPixel(3, 1) == Color.RED);
		// Only the pose cell turns red; its neighbour keeps the map's white.
		assertEquals(Color.WHITE, bitmap.getPixel(2, 1));
		assertTrue("the map is redrawn with the pose", shadowOf(map).wasInvalidated());
	}

	@Test
	public void videoLoadsTheCameraPageAndRefreshReloadsIt() throws Exception {
		CameraActivity camera = connect();
		// The WebView is the third child of the camera layout.
		WebView web = (WebView) ((FrameLayout) camera.findViewById(R.id.camera_layout)).getChildAt(2);

		camera.findViewById(R.id.img_btn_video).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// The video dialog comes filled with the address the ROS connection used.
		assertEquals("127.0.0.1", ((TextView) dialog.findViewById(R.id.video_ip)).getText().toString());
		((EditText) dialog.findViewById(R.id.video_port)).setText("8090");
		clickDialogButton(AlertDialog.BUTTON_POSITIVE);
		assertEquals("http://127.0.0.1:8090", shadowOf(web).getLastLoadedUrl());

		// Loading another page first shows that refresh loads the camera URL again, rather than
		// that it is merely still the last one.
		web.loadUrl("about:blank");
		camera.findViewById(R.id.img_btn_refresh).performClick();
		assertEquals("http://127.0.0.1:8090", shadowOf(web).getLastLoadedUrl());

		// A load error swaps in the error page from the app's assets, so that asset must exist.
		shadowOf(web).getWebViewClient().onReceivedError(web, -2, "unreachable", "http://127.0.0.1:8090");
		assertEquals("file:///android_asset/error.html", shadowOf(web).getLastLoadedUrl());
		assertNotNull(mApp.getAssets().open("error.html"));
	}

	@Test
	public void disconnectBackAndRotation() {
		// Records the LegRockerView redraw threads that connecting starts, to check later that
		// they end along with their screen.
		Set<Thread> redraw = redrawThreadsStartedBy("LegRockerView", this::connect);
		CameraActivity rotated = mScreen.get();

		// a rotation keeps the connected state and lets the old screen go
		CameraActivity camera = mScreen.recreate().get();
		mScreens.add(camera);
		// The old screen leaves the EventBus, and its redraw threads are awaited until none is
		// alive.
		assertFalse(EventBus.getDefault().isRegistered(rotated));
		idleUntil("the old screen's redraw to end", () -> redraw.stream().noneMatch(Thread::isAlive));
		// the new screen's walk-mode spinner selects running again, with the start frame first
		assertEquals("[86,75,1,2,1,1,5]", nextChatter());
		assertEquals("[86,75,3,1,1,1,6]", nextChatter());
		// The connected flag lives in RCApplication, so it survives the recreate.
		assertTrue(mApp.getRosConnect());
		assertEquals(View.VISIBLE, camera.findViewById(R.id.ros_info_layout).getVisibility());
		assertEquals(R.drawable.ros_press, shownResource((ImageButton) camera.findViewById(R.id.img_btn_ros)));

		// disconnect by dialog
		camera.findViewById(R.id.img_btn_ros).performClick();
		clickDialogButton(AlertDialog.BUTTON_POSITIVE);
		// A fixed copy for the lambda, since camera is reassigned below.
		CameraActivity disconnected = camera;
		idleUntil("the screen reset", () -> !mApp.getRosConnect()
				&& disconnected.findViewById(R.id.ros_info_layout).getVisibility() == View.GONE
				&& shownResource((ImageButton) disconnected.findViewById(R.id.img_btn_ros)) == R.drawable.ros);

		// back, connected: disconnects and opens the main screen
		camera = connect();
		camera.findViewById(R.id.img_btn_back).performClick();
		clickDialogButton(AlertDialog.BUTTON_POSITIVE);
		// Confirming back starts MainActivity and finishes this screen; the disconnect completes
		// later, so it is waited for.
		assertEquals(MainActivity.class.getName(),
				shadowOf(camera).getNextStartedActivity().getComponent().getClassName());
		assertTrue(camera.isFinishing());
		idleUntil("the disconnect", () -> !mApp.getRosConnect());
	}
}
