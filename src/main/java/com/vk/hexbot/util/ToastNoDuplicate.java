package com.vk.hexbot.util;

import android.content.Context;
import android.widget.Toast;

/**
 * Shows one toast at a time: a new toast replaces the one still showing instead of queueing.
 */
public class ToastNoDuplicate {

	private static Toast sToast;

	public static void showToast(Context context, String text, int duration) {
		if (sToast != null) {
			sToast.cancel();
		}
		sToast = Toast.makeText(context.getApplicationContext(), text, duration);
		sToast.show();
	}
}
