/*
 * Runs the settings screen, where each row opens another screen, asks to reset preferences or
 * starts an update check. A reset writes default voice-input values and turns each stored custom
 * action entry into a CustomActionInfo. It hands these to the callback registered through the
 * static setCallback, then drops the stored list. An update check fetches version info on a worker
 * thread and sends one of three message codes to UpdateHandler on the main thread, which shows a
 * toast or an upgrade dialog that starts UpdateService. The firmware version shown comes from the
 * launching intent, and a broadcast receiver registered in onCreate and unregistered in onDestroy
 * can update it.
 */
package com.vk.hexbot.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import com.iflytek.speech.setting.IatSettings;
import com.vk.hexbot.R;
import com.vk.hexbot.service.UpdateService;
import com.vk.hexbot.util.CustomActionInfo;
import com.vk.hexbot.util.ToastNoDuplicate;
import com.vk.hexbot.util.VersionInfo;
import com.vk.hexbot.util.VersionInfoParser;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

public class SettingActivity extends Activity implements View.OnClickListener {

    private static final String TAG = "SettingActivity";

    private Context mContext;
    /**
     * Static, so every instance shares it, and each onCreate sets it again.
     */
    private static Resources mRes;

    private TableRow mGuideView;
    private TableRow mVoiceSetting;
    private TableRow mResetDefault;
    private TableRow mCheckUpdate;
    private TableRow mAboutUs;
    private TextView mCurrentVersion;
    private TextView mFirmvareVersion;
    private SharedPreferences.Editor mEditor;
    private SharedPreferences mSharedPreferences;
    private TableRow mFeedback;
    private int mCurrentMode;

    /**
     * Static and set through setCallback; resetDefaultValue calls it directly whenever stored
     * custom actions exist, so it must be set before such a reset.
     */
    private static ResotreCallBack mRestoreCallback;

    private String mLocalVersionName;
    private String mServiceVersionName;

    /**
     * Message codes from CheckVersionTask to UpdateHandler: same version as the server, a
     * different server version, or no usable server version.
     */
    private final int UPDATA_NONEED = 0;
    private final int UPDATA_CLIENT = 1;
    private final int GET_UNDATAINFO_ERROR = 2;

    /**
     * Broadcast action whose firmware_version extra VersionReceiver shows.
     */
    public static final String GET_FIRMWARE_VERSION_ACTION = "android.intent.firmware.version";

    /**
     * Starts empty; an HTTP 200 check replaces it with the parsed server info, whose URL is later
     * passed to UpdateService.
     */
    private VersionInfo mVersionInfo = new VersionInfo();
    /**
     * Created in checkVersion, so it stays null until the first update check.
     */
    private UpdateHandler mHandler;
    VersionReceiver mReceiver = new VersionReceiver();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.setting);
        getActionBar().setDisplayHomeAsUpEnabled(true);
        mContext = this;
        mRes = getResources();
        // Private preferences named after the package; the single editor below is reused for every
        // write in this activity.
        mSharedPreferences = mContext.getSharedPreferences(mContext.getPackageName(),
                Activity.MODE_PRIVATE);
        mEditor = mSharedPreferences.edit();

        initView();

        registerBroadcastReceiver();

        // A non-empty firmware_version extra from the launching intent fills the firmware text;
        // otherwise the layout's text stays.
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            String firmwareVersion = bundle.getString("firmware_version");
            if (firmwareVersion != null && !firmwareVersion.isEmpty()) {
                mFirmvareVersion.setText(firmwareVersion);
            }
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Refreshed on every resume, not only at creation.
        mCurrentVersion.setText(mVersionInfo.getLocalVersionName(mContext));
    }

    private void initView() {
        mGuideView = (TableRow) findViewById(R.id.grade_view_layout);
        mResetDefault = (TableRow) findViewById(R.id.reset_to_default_layout);
        mVoiceSetting = (TableRow) findViewById(R.id.voice_setting_layout);
        mFeedback = (TableRow) findViewById(R.id.feedback_layout);
        mCheckUpdate = (TableRow) findViewById(R.id.check_update_layout);
        mAboutUs = (TableRow) findViewById(R.id.about_us_layout);
        mCurrentVersion = (TextView) findViewById(R.id.current_version);
        mFirmvareVersion = (TextView) findViewById(R.id.firmvare_version);

        mGuideView.setOnClickListener(this);
        mVoiceSetting.setOnClickListener(this);
        mResetDefault.setOnClickListener(this);
        mFeedback.setOnClickListener(this);
        mCheckUpdate.setOnClickListener(this);
        mAboutUs.setOnClickListener(this);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean retValue;

        switch (item.getItemId()) {
        // The up arrow enabled in onCreate closes this screen; other items are left to the default
        // handling.
        case android.R.id.home:
            finish();
            retValue = true;
            break;
        default:
            retValue = false;
            break;
        }
        return retValue;
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent();
        switch (v.getId()) {
        case R.id.grade_view_layout:
            intent.setClass(SettingActivity.this, GuideViewActivity.class);
            startActivity(intent);
            break;
        case R.id.voice_setting_layout:
            Intent intents = new Intent(SettingActivity.this, IatSettings.class);
            startActivity(intents);
            break;
        case R.id.reset_to_default_layout:
            showResetDialog();
            break;
        case R.id.feedback_layout:
            intent.setClass(SettingActivity.this, FeedBackActivity.class);
            startActivity(intent);
            break;
        case R.id.check_update_layout:
            // The toast shows at once because the check result arrives later through
            // UpdateHandler.
            ToastNoDuplicate.showToast(mContext, mRes.getString(R.string.check_updating),
                    Toast.LENGTH_SHORT);
            checkVersion();
            break;
        case R.id.about_us_layout:
            intent.setClass(SettingActivity.this, AboutUsActivity.class);
            startActivity(intent);
            break;
        default:
            break;
        }
    }

    private void registerBroadcastReceiver() {
        IntentFilter filter = new IntentFilter(GET_FIRMWARE_VERSION_ACTION);
        registerReceiver(mReceiver, filter);
    }

    private void unRegisterBroadcastReceiver() {
        // unregisterReceiver throws IllegalArgumentException for a receiver that is not
        // registered; that case is only logged.
        try {
            mContext.unregisterReceiver(mReceiver);
        } catch (IllegalArgumentException e) {
            Log.v(TAG, e.getMessage());
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unRegisterBroadcastReceiver();
    }

    public void showResetDialog() {
        // A dialog needs a live window, so nothing is shown once the activity is finishing or
        // destroyed.
        if (this.isFinishing() || this.isDestroyed()) {
            return;
        }

        AlertDialog.Builder alert = new AlertDialog.Builder(this);
        alert.setTitle(R.string.reset_to_defaults)
                .setIcon(R.drawable.ic_settings_app_icon)
                .setMessage(showResetDetail())
                .setPositiveButton(R.string.alert_confirm, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        resetDefaultValue();
                    }
                }).setNegativeButton(R.string.alert_cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
        alert.create().show();
    }

    private void resetDefaultValue() {

        // These defaults are committed synchronously before the custom action list is read.
        mEditor.putBoolean("FirstEntry", true);

        // voice default value
        mEditor.putBoolean("pref_key_iat_show", true);
        mEditor.putString("pref_key_iat_language", "mandarin");
        mEditor.putString("pref_key_iat_vadbos", "4000");
        mEditor.putString("pref_key_iat_vadeos", "1000");
        mEditor.putString("pref_key_iat_punc", "0");

        mEditor.commit();

        ArrayList<CustomActionInfo> deleteDanceInfoList = new ArrayList<CustomActionInfo>();

        Set<String> danceSet = new HashSet<String>();
        danceSet = mSharedPreferences.getStringSet("customActionList", danceSet);
        // The deletion step runs only when a non-empty set is stored; the success toast at the end
        // shows in every case.
        if (danceSet != null && danceSet.size() > 0) {
            String[] data = danceSet.toArray(new String[danceSet.size()]);
            for (int i = 0; i < data.length; i++) {
                // Entries must have the form id,name with an integer id; otherwise Integer.valueOf
                // or oneDance[1] throws.
                String[] oneDance = data[i].trim().split(",");
                CustomActionInfo danceInfo =
                        new CustomActionInfo(mContext, Integer.valueOf(oneDance[0]), oneDance[1]);

                deleteDanceInfoList.add(danceInfo);
                Log.v(TAG, "delete danceInfo:" + danceInfo.getActionId());

            }

            if (deleteDanceInfoList != null && deleteDanceInfoList.size() > 0) {
                Log.v(TAG, "delete deleteDanceInfoList:" + deleteDanceInfoList.size());
                mRestoreCallback.onDelete(deleteDanceInfoList);
            }
            mEditor.putStringSet("customActionList", null);
            mEditor.clear().apply();

        }

        ToastNoDuplicate.showToast(mContext, mRes.getString(R.string.restore_success),
                Toast.LENGTH_SHORT);
    }

    /**
     * Stores the callback in a static field, so it applies to every instance of this activity.
     */
    public static void setCallback(ResotreCallBack callback) {
        mRestoreCallback = callback;
    }

    public interface ResotreCallBack {
        void onDelete(ArrayList<CustomActionInfo> mDeleteDanceInfoList);
    }

    // Shows the firmware version reported by broadcast
    public class VersionReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {

            String action = intent.getAction();

            // Overwrites the shown firmware text with the broadcast's firmware_version extra.
            if ((GET_FIRMWARE_VERSION_ACTION).equals(action)) {

                String updateVersionName = intent.getStringExtra("firmware_version");

                mFirmvareVersion.setText(updateVersionName);
            }

        }
    }

    public UpdateHandler getUpdateHandler() {
        return mHandler;
    }

    public void checkVersion() {

        // Created on the calling main thread, so its messages are handled on the main looper,
        // where toasts and dialogs can be shown.
        mHandler = new UpdateHandler();
        // The local version is read before the worker starts and is compared to the server's
        // version there.
        mLocalVersionName = mVersionInfo.getLocalVersionName(mContext);
        CheckVersionTask cv = new CheckVersionTask();
        new Thread(cv).start();
    }

    /**
     * Runs on a plain thread, so it reports only through mHandler and never touches views.
     */
    public class CheckVersionTask implements Runnable {

        InputStream is;
        HttpURLConnection conn = null;

        public void run() {
            try {
                // A stored updateUrl preference overrides the built-in default address.
                String path = mSharedPreferences.getString("updateUrl",
                        "http://203.0.113.10:8080/VKHEXBOT/version.xml");
                Log.v(TAG, "path:" + path);

                URL url = new URL(path);
                conn = (HttpURLConnection) url.openConnection();
                // A connect attempt gives up after 5000 ms, which ends in the catch branch.
                conn.setConnectTimeout(5000);
                conn.setRequestMethod("GET");

                conn.connect();
                int responseCode = conn.getResponseCode();
                Log.v(TAG, "responseCode:" + responseCode);
                // Only an HTTP 200 response replaces mVersionInfo with the parsed result.
                if (responseCode == HttpURLConnection.HTTP_OK) {

                    is = conn.getInputStream();

                    mVersionInfo = VersionInfoParser.getUpdataInfo(is);

                }
                mServiceVersionName = mVersionInfo.getVersion();

                Log.v(TAG, "mServiceVersionName:" + mServiceVersionName);

                // With local 1.2, a server 1.2 sends UPDATA_NONEED, a server 1.3 sends
                // UPDATA_CLIENT, and a null server version sends GET_UNDATAINFO_ERROR.
                if ((mServiceVersionName != null)
                        && mServiceVersionName.equals(mLocalVersionName)) {
                    Message msg = new Message();
                    msg.what = UPDATA_NONEED;
                    mHandler.sendMessage(msg);
                } else if (mServiceVersionName != null) {
                    Message msg = new Message();
                    msg.what = UPDATA_CLIENT;
                    mHandler.sendMessage(msg);
                } else {
                    Message msg = new Message();
                    msg.what = GET_UNDATAINFO_ERROR;
                    mHandler.sendMessage(msg);
                }
            } catch (Exception e) {
                Message msg = new Message();
                msg.what = GET_UNDATAINFO_ERROR;
                Log.v(TAG, "responseCode fail:" + e.toString());
                mHandler.sendMessage(msg);
                e.printStackTrace();
            } finally {
                // Disconnects whether the check succeeded or failed.
                if (conn != null)
                    conn.disconnect();
            }
        }
    }

    /**
     * Turns the three message codes into a toast or the upgrade dialog; other codes are ignored.
     */
    class UpdateHandler extends Handler {
        
        /**
         * The no-argument form binds to the looper of the thread that creates it.
         */
        public UpdateHandler() {

        }
        public UpdateHandler(Looper L) {
            super(L);
        }

        public void handleMessage(Message msg) {
            switch (msg.what) {
            case UPDATA_CLIENT:
                showUpdataDialog();
                break;
            case UPDATA_NONEED:
                ToastNoDuplicate.showToast(mContext, mRes.getString(R.string.latest_version),
                Toast.LENGTH_SHORT);
                break;

            case GET_UNDATAINFO_ERROR:
                ToastNoDuplicate.showToast(mContext, mRes.getString(R.string.get_server_fail),
                Toast.LENGTH_SHORT);
                break;

            default:
                break;
            }
        }
    }

    private void showUpdataDialog() {
        // Skips the dialog when the activity is finishing or destroyed, since it would have no
        // window.
        if (this.isFinishing() || this.isDestroyed()) {
            return;
        }

        AlertDialog.Builder alert = new AlertDialog.Builder(this);
        alert.setTitle(R.string.software_upgrade).setMessage(R.string.find_latest_verstion)
                .setPositiveButton(R.string.update, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        Log.v(TAG,
                                "app_name:" + getResources().getString(R.string.app_name));

                        // Passes the download URL from the latest parsed info, the app name and
                        // the server version to UpdateService.
                        Intent updateIntent =
                                new Intent(SettingActivity.this, UpdateService.class);
                        updateIntent.putExtra("down_url", mVersionInfo.getUrl());
                        updateIntent
                                .putExtra("app_name", getResources().getString(R.string.app_name));
                        updateIntent.putExtra("version_name", mServiceVersionName);
                        startService(updateIntent);
                    }
                }).setNegativeButton(android.R.string.cancel,
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
        alert.create().show();
    }

    /**
     * Returns the reset message text followed by a newline.
     */
    private String showResetDetail() {
        StringBuilder sb = new StringBuilder();
        sb.append(mRes.getString(R.string.reset_to_defaults_content)).append("\n");
        return sb.toString();
    }
}
