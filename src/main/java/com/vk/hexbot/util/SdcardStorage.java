package com.vk.hexbot.util;

import android.os.Environment;

import java.io.File;

/**
 * Where a downloaded update is kept: &lt;external storage&gt;/&lt;app name&gt;/&lt;app name&gt;.apk.
 */
public class SdcardStorage {

	private File mInstallFile;

	public void installPackageCreate(String appName) {
		File folder = new File(Environment.getExternalStorageDirectory(), appName);
		folder.mkdirs();
		mInstallFile = new File(folder, appName + ".apk");
	}

	public File getInstallFile() {
		return mInstallFile;
	}
}
