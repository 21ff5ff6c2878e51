/*
 * Drives SettingActivity under Robolectric: checking for updates against a local HTTP server,
 * accepting an upgrade and running UpdateService, restoring defaults, and opening the guide,
 * feedback and about screens. setUp starts the server and stores its version.xml address under the
 * "updateUrl" preference, so the activity fetches from it. Each test fills mServed with the paths
 * the handler should answer. Because the check and the download finish only later, the tests wait
 * with idleUntil instead of asserting right after a click.
 */
package com.vk.hexbot.ui;

import static com.vk.hexbot.TestSupport.idleUntil;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.CheckBoxPreference;
import android.text.Spanned;
import android.text.style.URLSpan;
import android.widget.TextView;

import com.iflytek.speech.setting.IatSettings;
import com.sun.net.httpserver.HttpServer;
import com.vk.hexbot.R;
import com.vk.hexbot.service.UpdateService;
import com.vk.hexbot.util.SdcardStorage;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest {

	/**
	 * Only compared byte for byte with the file the download writes, so it need not be a real
	 * package.
	 */
	private static final byte[] APK = "not really an apk, but its bytes".getBytes(StandardCharsets.UTF_8);

	private Application mApp;
	private SharedPreferences mPrefs;
	private HttpServer mServer;
	private String mBase;
	/** What the update server serves: path to body; a missing path answers 404. */
	private final Map<String, byte[]> mServed = new HashMap<String, byte[]>();

	@Before
	public void setUp() throws Exception {
		mApp = RuntimeEnvironment.getApplication();
		// The activity reads "updateUrl" from this file, and the reset test seeds its voice keys
		// here.
		mPrefs = mApp.getSharedPreferences("com.vk.hexbot", 0);
		mServer = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		mServer.createContext("/", exchange -> {
			byte[] body = mServed.get(exchange.getRequestURI().getPath());
			// A length of -1 sends the 404 with no body, while a 200 announces exactly body.length
			// bytes.
			exchange.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : body.length);
			try (OutputStream out = exchange.getResponseBody()) {
				if (body != null) {
					out.write(body);
				}
			}
		});
		mServer.start();
		mBase = "http://127.0.0.1:" + mServer.getAddress().getPort();
		// commit writes synchronously, so the address is stored before any activity is set up.
		mPrefs.edit().putString("updateUrl", mBase + "/version.xml").commit();
	}

	@After
	public void tearDown() {
		mServer.stop(0);
	}

	private void serveVersion(String version, String apkPath) {
		mServed.put("/version.xml", ("<info><version>" + version + "</version><url>" + mBase + apkPath
				+ "</url></info>").getBytes(StandardCharsets.UTF_8));
	}

	private static void checkUpdate(SettingActivity settings, String expectedToast) {
		// Clears earlier toasts so a stale message from a previous check cannot satisfy the wait.
		ShadowToast.reset();
		settings.findViewById(R.id.check_update_layout).performClick();
		// The answer arrives only after the HTTP round trip, so this polls until the expected
		// toast shows.
		idleUntil(expectedToast, () -> expectedToast.equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void updateCheckComparesTheServedVersion() {
		SettingActivity settings = Robolectric.setupActivity(SettingActivity.class);
		// The installed version is "1.0", so serving "1.0" must be reported as already the latest.
		assertEquals("1.0", ((TextView) settings.findViewById(R.id.current_version)).getText().toString());

		serveVersion("1.0", "/HexBot.apk");
		checkUpdate(settings, mApp.getString(R.string.latest_version));

		// With the server down the request fails, which must produce the server-failure toast, not
		// a stale "latest".
		mServer.stop(0);
		checkUpdate(settings, mApp.getString(R.string.get_server_fail));
	}

	private Intent acceptUpgrade(SettingActivity settings) {
		// Forgets earlier dialogs so the wait below only ends on the one this click opens.
		ShadowAlertDialog.reset();
		settings.findViewById(R.id.check_update_layout).performClick();
		idleUntil("the upgrade dialog", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(mApp.getString(R.string.software_upgrade), shadowOf(dialog).getTitle().toString());
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Runs the click's queued work, so the service start is recorded before it is read.
		shadowOf(Looper.getMainLooper()).idle();
		// getNextStartedService removes the intent it returns, so a second acceptUpgrade sees only
		// its own start.
		Intent service = shadowOf(mApp).getNextStartedService();
		assertEquals(UpdateService.class.getName(), service.getComponent().getClassName());
		return service;
	}

	private static String notificationText() {
		NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification notification = shadowOf(manager).getNotification(UpdateService.notification_id);
		// Null means UpdateService has posted nothing under its id yet.
		return notification == null ? null : notification.extras.getString(Notification.EXTRA_TEXT);
	}

	@Test
	public void updateDownloadsTheApkAndOpensTheInstaller() throws Exception {
		serveVersion("2.0", "/HexBot.apk");
		mServed.put("/HexBot.apk", APK);
		SettingActivity settings = Robolectric.setupActivity(SettingActivity.class);
		// "2.0" is newer than the installed "1.0", so the check offers the upgrade dialog.
		Intent start = acceptUpgrade(settings);
		assertEquals("2.0", start.getStringExtra("version_name"));

		// Only create runs here; onStartCommand is called by hand below so its return value can be
		// checked.
		UpdateService service = Robolectric.buildService(UpdateService.class, start).create().get();
		// a restart after the system kills the process hands the same intent back
		assertEquals(Service.START_REDELIVER_INTENT, service.onStartCommand(start, 0, 1));
		assertEquals(mApp.getString(R.string.start_downloading), notificationText());
		// The download finishes asynchronously, so this waits until it has started the installer.
		idleUntil("the installer", () -> shadowOf(mApp).peekNextStartedActivity() != null);
		Intent installer = shadowOf(mApp).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, installer.getAction());
		assertEquals("application/vnd.android.package-archive", installer.getType());
		// The package is handed over as a file-provider content URI, not as a file path.
		assertEquals("content://com.vk.hexbot.fileprovider/download/HexBot/HexBot.apk",
				installer.getData().toString());
		// Without this flag the installer could not read the content URI.
		assertTrue((installer.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
		assertEquals(mApp.getString(R.string.download_success), notificationText());

		SdcardStorage storage = new SdcardStorage();
		// Rebuilding the install location under "HexBot" lets the test find the file the service
		// wrote and compare its bytes.
		storage.installPackageCreate("HexBot");
		assertArrayEquals(APK, Files.readAllBytes(storage.getInstallFile().toPath()));

		// an apk that the server does not have: the download-fail notification
		serveVersion("2.0", "/missing.apk");
		Intent missing = acceptUpgrade(settings);
		// A new service instance with start id 2, so nothing left over from the first download is
		// reused.
		Robolectric.buildService(UpdateService.class, missing).create().startCommand(0, 2);
		String fail = mApp.getString(R.string.download_fail);
		idleUntil(fail, () -> fail.equals(notificationText()));
	}

	@Test
	public void resetWritesTheDefaultsThatTheVoiceSettingsShow() {
		// Non-default values and FirstEntry false make every change the reset performs visible
		// below.
		mPrefs.edit().putString("pref_key_iat_language", "en_us").putBoolean("pref_key_iat_show", false)
				.putBoolean("FirstEntry", false).commit();
		SettingActivity settings = Robolectric.setupActivity(SettingActivity.class);
		settings.findViewById(R.id.reset_to_default_layout).performClick();
		// The reset only happens after the confirmation dialog's positive button is clicked.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(mApp.getString(R.string.restore_success), ShadowToast.getTextOfLatestToast());
		// Restoring defaults sets FirstEntry back to true.
		assertTrue(mPrefs.getBoolean("FirstEntry", false));

		settings.findViewById(R.id.voice_setting_layout).performClick();
		Intent voice = shadowOf(settings).getNextStartedActivity();
		assertEquals(IatSettings.class.getName(), voice.getComponent().getClassName());
		// The stub screen shows stored values as summaries and falls back to its own defaults for
		// absent keys.
		IatSettings iat = Robolectric.buildActivity(IatSettings.class, voice).setup().get();
		assertEquals("mandarin", iat.findPreference("pref_key_iat_language").getSummary().toString());
		assertEquals("4000", iat.findPreference("pref_key_iat_vadbos").getSummary().toString());
		assertEquals("1000", iat.findPreference("pref_key_iat_vadeos").getSummary().toString());
		assertEquals("0", iat.findPreference("pref_key_iat_punc").getSummary().toString());
		assertTrue(((CheckBoxPreference) iat.findPreference("pref_key_iat_show")).isChecked());
	}

	/** Clicks the link of the view and returns the intent it opened. */
	private static Intent openLink(android.app.Activity activity, int viewId) {
		TextView view = activity.findViewById(viewId);
		// Exactly one link is expected per view, so spans[0] is the link that is clicked.
		URLSpan[] spans = ((Spanned) view.getText()).getSpans(0, view.getText().length(), URLSpan.class);
		assertEquals(1, spans.length);
		// A URLSpan click starts an ACTION_VIEW intent for its URL, read back on the next line.
		spans[0].onClick(view);
		return shadowOf(activity).getNextStartedActivity();
	}

	@Test
	public void guideFeedbackAndAboutScreens() {
		SettingActivity settings = Robolectric.setupActivity(SettingActivity.class);
		// The guide entry only starts GuideViewActivity, and only the class of that intent is
		// checked.
		settings.findViewById(R.id.grade_view_layout).performClick();
		assertEquals(GuideViewActivity.class.getName(),
				shadowOf(settings).getNextStartedActivity().getComponent().getClassName());

		settings.findViewById(R.id.feedback_layout).performClick();
		Intent feedbackIntent = shadowOf(settings).getNextStartedActivity();
		// The feedback screen is built from the very intent the settings screen started.
		FeedBackActivity feedback = Robolectric.buildActivity(FeedBackActivity.class, feedbackIntent).setup().get();
		assertEquals("tel:5550100", openLink(feedback, R.id.phone).getData().toString());
		assertEquals("tel:5550101", openLink(feedback, R.id.phone2).getData().toString());
		Intent mail = openLink(feedback, R.id.email);
		assertEquals(Intent.ACTION_VIEW, mail.getAction());
		assertEquals("mailto:support@example.com", mail.getData().toString());

		settings.findViewById(R.id.about_us_layout).performClick();
		Intent aboutIntent = shadowOf(settings).getNextStartedActivity();
		AboutUsActivity about = Robolectric.buildActivity(AboutUsActivity.class, aboutIntent).setup().get();
		assertEquals("1.0", ((TextView) about.findViewById(R.id.version)).getText().toString());
		assertEquals("http://www.example.com", openLink(about, R.id.website).getData().toString());
	}
}
