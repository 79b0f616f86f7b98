package com.evnotix.selene;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;

import java.time.Duration;

import java.util.concurrent.Callable;

/** Waits for the app's background work while running its main looper, as the device would. */
public class Ui {
	/** Runs a second of animation frames on the view, which Robolectric does not draw by itself. */
	public static void animate(View view) {
		for (int frame = 0; frame < 60; frame++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
			view.computeScroll();
		}
	}

	public static <T> T waitFor(Callable<T> condition) {
		long end = System.currentTimeMillis() + 15000;
		try {
			while (true) {
				// A frame's worth of time, so that layout passes and delayed posts run too.
				shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
				T value = condition.call();
				if (value != null && !Boolean.FALSE.equals(value)) {
					return value;
				}
				if (System.currentTimeMillis() > end) {
					throw new AssertionError("timed out waiting");
				}
				Thread.sleep(20);
			}
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}
}
