package com.vk.hexbot.util;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The app's thread pool for connections, reads and parsing off the main thread.
 */
public class MyHandler {

	private static MyHandler sInstance;

	private final ExecutorService mPool = Executors.newCachedThreadPool();

	public static synchronized MyHandler getInstance() {
		if (sInstance == null) {
			sInstance = new MyHandler();
		}
		return sInstance;
	}

	public void addTaskToPool(Runnable task) {
		mPool.execute(task);
	}
}
