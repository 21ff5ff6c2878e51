package com.vk.hexbot.util;

import android.content.Context;
import android.content.pm.PackageManager;

/**
 * The app version offered by the update server (version.xml), and this app's own version.
 */
public class VersionInfo {

	private String mVersion;
	private String mUrl;

	public String getVersion() {
		return mVersion;
	}

	public void setVersion(String version) {
		mVersion = version;
	}

	/**
	 * Where the offered apk is downloaded from.
	 */
	public String getUrl() {
		return mUrl;
	}

	public void setUrl(String url) {
		mUrl = url;
	}

	public String getLocalVersionName(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			return "";
		}
	}
}
