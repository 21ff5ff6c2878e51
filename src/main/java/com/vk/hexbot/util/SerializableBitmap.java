package com.vk.hexbot.util;

import android.graphics.Bitmap;

import java.io.Serializable;

/**
 * A bitmap's pixels kept in a form that a Bundle can save.
 */
public class SerializableBitmap implements Serializable {

	private static final long serialVersionUID = 1L;

	private final int mWidth;
	private final int mHeight;
	private final int[] mPixels;

	public SerializableBitmap(Bitmap bitmap) {
		mWidth = bitmap.getWidth();
		mHeight = bitmap.getHeight();
		mPixels = new int[mWidth * mHeight];
		bitmap.getPixels(mPixels, 0, mWidth, 0, 0, mWidth, mHeight);
	}

	/**
	 * A new mutable bitmap, so that it can be drawn on again.
	 */
	public Bitmap getBitmap() {
		Bitmap bitmap = Bitmap.createBitmap(mWidth, mHeight, Bitmap.Config.ARGB_8888);
		bitmap.setPixels(mPixels, 0, mWidth, 0, 0, mWidth, mHeight);
		return bitmap;
	}
}
