/*
 * Downloads an APK from the "down_url" extra into the file SdcardStorage prepares, shows progress
 * in a notification, then starts the system package installer. onStartCommand reads the extras,
 * prepares the file, posts the progress notice and starts a worker thread. The worker runs
 * downloadUpdateFile, which edits the shared contentView and re-posts the stored notification in
 * 5% steps, then sends DOWN_OK or DOWN_ERROR to UpdateHandler. The handler installs or posts a
 * failure notice and calls stopSelf in every branch; installApk sends its own failure back through
 * the same handler as INSTALL_ERROR.
 */
package com.vk.hexbot.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.support.v4.content.FileProvider;
import android.util.Log;
import android.widget.RemoteViews;

import com.vk.hexbot.R;
import com.vk.hexbot.ui.SettingActivity;
import com.vk.hexbot.util.SdcardStorage;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class UpdateService extends Service {
	private static final String TAG = "UpdateService";
	Context mContext;
	UpdateHandler mHandler;
	String mDownloadUrl;
	String mVersionName;
	String mAppName;
	Resources mRes;
    SdcardStorage mSdcard = new SdcardStorage();
	
	/**
	 * Every notify call in this class uses this one id, so progress, success and failure notices
	 * replace one another instead of stacking.
	 */
	public static final int notification_id = 2015;
	public static final int DOWN_OK = 0;
	public static final int DOWN_ERROR = -1;
	public static final int INSTALL_ERROR = 2;
	/**
	 * Milliseconds; downloadUpdateFile uses it for both connect and read timeouts,
	 * getFileFromServer only for the connect timeout.
	 */
	public static final int TIMEOUT = 5*1000;
	
	/**
	 * contentView and notification are set up by createNotification and then changed from the
	 * download thread, so createNotification has to run before createThread, as onStartCommand
	 * orders it.
	 */
	RemoteViews contentView;
	Notification notification;
	NotificationManager notificationManager;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		Log.v(TAG, "entry service...");
		mContext = this;
		mRes = mContext.getResources();
		mHandler = new UpdateHandler();
		Log.v(TAG, "intent:" + intent);
		mDownloadUrl = intent.getStringExtra("down_url");
        mAppName     = intent.getStringExtra("app_name");
        mVersionName = intent.getStringExtra("version_name");
        
        // Runs before the worker starts, which later writes to mSdcard.getInstallFile().
        mSdcard.installPackageCreate(mAppName);
        
		createNotification();
		createThread();
		
		// a restart after the process is killed brings this intent back, never a null one
		return START_REDELIVER_INTENT;
	}

	public void createNotification() {
		notificationManager = (NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);
		// The bar starts empty on a 0 to 100 scale, and downloadUpdateFile moves it in percent.
		contentView = new RemoteViews(getPackageName(), R.layout.notification_item);
		
		contentView.setTextViewText(R.id.notificationTitle, mRes.getString(R.string.downloading));
		contentView.setTextViewText(R.id.notificationPercent, mRes.getString(R.string.download_process));
		contentView.setProgressBar(R.id.notificationProgress, 100, 0, false);
		
		Intent updateIntent = new Intent(this, SettingActivity.class);
		// When the notice is tapped, SINGLE_TOP reuses a SettingActivity already on top instead of
		// opening another.
		updateIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		notifyUpgrade(updateIntent,mRes.getString(R.string.software_upgrade),mRes.getString(R.string.start_downloading),R.drawable.logo,contentView);
	}

	 /**broadcast the update version
	 * */
	private void sendBroadcastNotifyActivity() {
        Intent intent = new Intent();
        Bundle b = new Bundle();
        b.putString("update_version", mVersionName);
        intent.putExtras(b);
        intent.setAction(SettingActivity.GET_FIRMWARE_VERSION_ACTION);
        sendBroadcast(intent);
	}
	
	protected void installApk(File file) {
		
		try {
			Intent installApkIntent = new Intent();
			installApkIntent.setAction(Intent.ACTION_VIEW);
            installApkIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            Log.v(TAG, "download apk path:" + file.getPath());
            Uri uri;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                uri = FileProvider.getUriForFile(mContext, "com.vk.hexbot.fileprovider", file);
                installApkIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            } else{
                uri = Uri.fromFile(file);
            }
            installApkIntent.setDataAndType(uri, "application/vnd.android.package-archive");
			startActivity(installApkIntent);

			// Replaces the progress notice with a success notice whose tap opens the installer
			// again for the same file.
			notifyUpgrade(installApkIntent, mRes.getString(R.string.software_upgrade),  mRes.getString(R.string.download_success), R.drawable.logo,null);
		} catch (Exception e) {
			// Any failure while building the URI or starting the installer becomes INSTALL_ERROR,
			// which shows the failure notice and stops the service.
			Message msg = new Message();
			msg.what = INSTALL_ERROR;
			mHandler.sendMessage(msg);
			e.printStackTrace();
			Log.v(TAG, "download apk path:" + e.getMessage());
		}
	}
	
    @SuppressWarnings("deprecation")
	private void notifyUpgrade(Intent intent,String title,String context,int iconId,RemoteViews contentView){
		// A null intent leaves the notice with no tap action; a null contentView gives the
		// standard title-and-text layout instead of the progress layout.
		PendingIntent pendingIntent = null;
		if (intent != null)
			pendingIntent = PendingIntent.getActivity(this, 0, intent, 0);
		
		// Kept in a field so downloadUpdateFile can re-post this same object after changing
		// contentView.
		notification = new Notification.Builder(mContext).setAutoCancel(true)
				.setContentTitle(title)
				.setContentText(context).setSmallIcon(iconId).setContentIntent(pendingIntent)
				.setContent(contentView).setWhen(System.currentTimeMillis()).build();

		notificationManager.notify(notification_id, notification);
	}
	
	public void createThread() {
		// One Message per download, sent once from either the try branch or the catch branch.
		final Message message = new Message();
		new Thread(new Runnable() {
			public void run() {
				try {
					long downloadSize = downloadUpdateFile(mDownloadUrl,mSdcard.getInstallFile().toString());
					// an empty download is a failure too, so the service always stops
					message.what = downloadSize > 0 ? DOWN_OK : DOWN_ERROR;
					mHandler.sendMessage(message);
				} catch (Exception e) {
					e.printStackTrace();
					message.what = DOWN_ERROR;
					mHandler.sendMessage(message);
				}
			}
		}).start();
	}

	public UpdateHandler getUpdateHandler() {
		return mHandler;
	}

	class UpdateHandler extends Handler {

		/**
		 * Binds to the Looper of the creating thread, which is the main thread when onStartCommand
		 * builds it, so handleMessage runs there.
		 */
		public UpdateHandler() {
			
		}
		public UpdateHandler(Looper l) {
			super(l);
		}

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case DOWN_OK:
				Log.v(TAG, "down apk success,ready to install apk.");
				installApk(mSdcard.getInstallFile());
				stopSelf();
				break;
			case DOWN_ERROR:
				Log.v(TAG, "down apk fail!");
				notifyUpgrade(null,mRes.getString(R.string.software_upgrade),  mRes.getString(R.string.download_fail), R.drawable.logo,null);
				stopSelf();
				break;
			case INSTALL_ERROR:
				Log.v(TAG, "install apk fail!");
				notifyUpgrade(null, mRes.getString(R.string.software_upgrade), mRes.getString(R.string.install_fail), R.drawable.logo,null);
				stopSelf();
				break;
			default:
			    stopSelf();
			    break;
			}
		}
	}

	/**
	 * Streams the URL into the given path, overwriting it, and returns the bytes written; a 404
	 * throws, and the finally block disconnects and closes the streams before any error reaches
	 * createThread.
	 */
	public long downloadUpdateFile(String down_url, String file)throws Exception {
		int down_step = 5;// 提示step
		int totalSize;// 文件总大小
		int downloadCount = 0;// 已经下载好的大小
		int updateCount = 0;// 已显示的下载进度（百分比）
		InputStream inputStream = null;
		OutputStream outputStream;

		URL url = new URL(down_url);
		Log.v(TAG, "downloadUpdateFile url:" + url.getPath());
		HttpURLConnection httpURLConnection = (HttpURLConnection) url.openConnection();
		httpURLConnection.setConnectTimeout(TIMEOUT);
		httpURLConnection.setReadTimeout(TIMEOUT);
		totalSize = httpURLConnection.getContentLength();
		if (httpURLConnection.getResponseCode() == HttpURLConnection.HTTP_NOT_FOUND) { 
			throw new Exception("fail!"); 
			}
		int responseCode = httpURLConnection.getResponseCode();
		Log.v(TAG, "downloadUpdateFile responseCode"+responseCode);
		if (responseCode == HttpURLConnection.HTTP_OK) {
			inputStream = httpURLConnection.getInputStream();
			}
		outputStream = new FileOutputStream(file, false);// 文件存在则覆盖掉

		byte buffer[] = new byte[1024];
		int readsize = 0;
		try {
			while ((readsize = inputStream.read(buffer)) != -1) {
				outputStream.write(buffer, 0, readsize);
				downloadCount += readsize;// 时时获取下载到的大小
				/**
				 * 每次增张5%
				 **/
				Log.v(TAG, "downloadUpdateFile downloadCount:"+downloadCount+"  totalSize:"+totalSize+"  updateCount:"+updateCount);
				// The first chunk always shows 5%; after that the display rises by 5 only when the
				// real percentage reaches it plus 5. With totalSize 20000, 1024 bytes shows 5%,
				// and at 2048 bytes 2048*100/20000 = 10, 10-5 >= 5, so it shows 10%. The 100L
				// keeps the product in long, because an int would overflow past about 21 MB.
				if (updateCount == 0 || (downloadCount * 100L / totalSize) - down_step >= updateCount) {
					updateCount += down_step;
					// 改变通知栏
					contentView.setTextViewText(R.id.notificationPercent, updateCount + "%");
					contentView.setProgressBar(R.id.notificationProgress, 100, updateCount, false);
					notificationManager.notify(notification_id, notification);
				}
			}
		} finally {
			if (httpURLConnection != null) {
				httpURLConnection.disconnect();
			}
			if (inputStream != null) {
				inputStream.close();
			}
			outputStream.close();
		}

		// Counts the bytes actually read, not totalSize.
		return downloadCount;
	}

	/**
	 * Downloads to the same install file but reports raw byte counts to a ProgressDialog instead
	 * of the notification; returns null without any network access when external storage is not
	 * mounted.
	 */
	public File getFileFromServer(String path, ProgressDialog pd) throws Exception {
		// 如果相等的话表示当前的sdcard挂载在手机上并且是可用的
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			URL url = new URL(path);
			HttpURLConnection conn = (HttpURLConnection) url.openConnection();
			conn.setConnectTimeout(TIMEOUT);
			// 获取到文件的大小
			pd.setMax(conn.getContentLength());
			InputStream is = conn.getInputStream();
			File file = new File(mSdcard.getInstallFile().toString());
			FileOutputStream fos = new FileOutputStream(file);
			BufferedInputStream bis = new BufferedInputStream(is);
			byte[] buffer = new byte[1024];
			int len;
			int total = 0;
			try {
				while ((len = bis.read(buffer)) != -1) {
					fos.write(buffer, 0, len);
					total += len;
					// 获取当前下载量
					pd.setProgress(total);
				}
			} finally {
				fos.close();
				bis.close();
				is.close();
			}
			return file;
		} else {
			return null;
		}
	}
}
