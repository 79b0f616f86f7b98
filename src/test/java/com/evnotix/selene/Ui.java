/*
 * Helpers for Robolectric screen tests. waitFor advances the paused main looper in 20 ms steps
 * while polling a condition, and the list and pager helpers build on it. swipeAndDelete feeds a
 * raw touch sequence to a swipe-menu list.
 */
package com.evnotix.selene;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Assert;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import java.util.concurrent.Callable;

/** Waits for the app's background work while running its main looper, as the device would. */
public class Ui {
	/** Runs a second of animation frames on the view, which Robolectric does not draw by itself. */
	public static void animate(View view) {
		// Sixty frames of 16 ms, about a second; computeScroll lets a scroller-driven view step
		// forward on each frame.
		for (int frame = 0; frame < 60; frame++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
			view.computeScroll();
		}
	}

	/**
	 * Returns the first result that is neither null nor false, after 15 seconds of wall-clock time
	 * at most. The timeout's AssertionError is an Error, so it passes the catch unwrapped, while
	 * exceptions from the condition arrive wrapped in RuntimeException.
	 */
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
				// A real sleep lets background threads make progress between polls.
				Thread.sleep(20);
			}
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	public static String toast() {
		// With no toast shown, this returns the text "null" rather than null.
		return String.valueOf(ShadowToast.getTextOfLatestToast());
	}

	public static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	public static String text(Activity activity, int id) {
		return text(activity.getWindow().getDecorView(), id);
	}

	/** The pager's page that stands at its scroll position, so on screen, or null. */
	public static View shownPage(ViewPager pager) {
		// Waits for the first layout; before it, every page sits at left 0.
		waitFor(() -> pager.getWidth() > 0);
		for (int i = 0; i < pager.getChildCount(); i++) {
			// The page whose left edge equals the scroll offset is the one in view: a pager 1080
			// wide, scrolled to 2160, shows the page laid out at 2160.
			if (pager.getChildAt(i).getLeft() == pager.getScrollX()) {
				return pager.getChildAt(i);
			}
		}
		return null;
	}

	/**
	 * Leaves the screen with the list's last row in sight and comes back. The requests that the
	 * return starts are held until the list has laid out once, as on a slow network, then run.
	 */
	public static void returnWithSlowAnswer(ActivityController<?> controller, ListView list) {
		list.setSelection(list.getCount() - 1);
		PausedExecutorService held = new PausedExecutorService();
		// AsyncTasks started from here on queue in held instead of running.
		ShadowPausedAsyncTask.overrideExecutor(held);
		try {
			controller.pause().resume();
			list.requestLayout();
			// Lets the relayout happen while the requests are still held.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
			held.runAll();
		} finally {
			// Restores the default executor even when a step fails.
			ShadowPausedAsyncTask.overrideExecutor(null);
		}
	}

	/** The row's view, once the list has scrolled it into sight. */
	public static View row(ListView list, int position) {
		list.setSelection(position);
		waitFor(() -> position >= list.getFirstVisiblePosition() && position <= list.getLastVisiblePosition());
		// Turns the adapter position into an index among the visible children.
		return list.getChildAt(position - list.getFirstVisiblePosition());
	}

	/** Swipes the row to the left and taps the first item of the menu it reveals. */
	public static void swipeAndDelete(ListView list, int position) {
		View row = row(list, position);
		float y = row.getTop() + row.getHeight() / 2f;
		long t = SystemClock.uptimeMillis();
		// Down at x 300, then steps of 40 px to the left every 10 ms down to x 40. The total is
		// 260 px, past the slop, and enough to open any menu narrower than 520 px.
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 300, y, 0));
		for (int x = 280; x >= 40; x -= 40) {
			list.dispatchTouchEvent(MotionEvent.obtain(t, t += 10, MotionEvent.ACTION_MOVE, x, y, 0));
		}
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_UP, 40, y, 0));
		// A positive scroll after the release shows the row snapped open.
		Assert.assertTrue(row.getScrollX() > 0);
		// The menu is the row's second child, and its first item is the menu's first child.
		TextView item = (TextView) ((ViewGroup) ((ViewGroup) row).getChildAt(1)).getChildAt(0);
		// Checks the first item's label before tapping it.
		Assert.assertEquals("点击删除", item.getText().toString());
		item.performClick();
	}
}
