package com.vk.hexbot;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** Shared waits and byte literals of the tests. */
public final class TestSupport {

	private TestSupport() {
	}

	/** Runs the main looper until the condition holds, while other threads work; fails after 10 s. */
	public static void idleUntil(String what, BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				fail("timed out waiting for " + what);
			}
			pause(20);
		}
	}

	public static void pause(long millis) {
		try {
			Thread.sleep(millis);
		} catch (InterruptedException e) {
			throw new AssertionError(e);
		}
	}

	/** Waits out ComposeCommand's 500 ms throttle, so that the next command is not dropped. */
	public static void waitOutThrottle() {
		pause(520);
	}

	/** A one-finger touch event at (x, y) in the view. */
	public static void touch(View view, int action, float x, float y) {
		long now = SystemClock.uptimeMillis();
		MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
		view.dispatchTouchEvent(event);
		event.recycle();
	}

	/** The redraw threads of the named joystick view that start while start runs. */
	public static Set<Thread> redrawThreadsStartedBy(String viewClass, Runnable start) {
		Set<Thread> before = redrawThreads(viewClass);
		start.run();
		Set<Thread> started = new HashSet<Thread>();
		idleUntil("a " + viewClass + " redraw thread", () -> {
			started.addAll(redrawThreads(viewClass));
			started.removeAll(before);
			return !started.isEmpty();
		});
		return started;
	}

	private static Set<Thread> redrawThreads(String viewClass) {
		Set<Thread> threads = new HashSet<Thread>();
		for (Map.Entry<Thread, StackTraceElement[]> thread : Thread.getAllStackTraces().entrySet()) {
			for (StackTraceElement frame : thread.getValue()) {
				if (frame.getClassName().startsWith("com.vk.hexbot.ui." + viewClass + "$")) {
					threads.add(thread.getKey());
				}
			}
		}
		return threads;
	}

	public static byte[] bytes(int... values) {
		byte[] result = new byte[values.length];
		for (int i = 0; i < values.length; i++) {
			result[i] = (byte) values[i];
		}
		return result;
	}
}
