/*
 * Lays the children out row by row in equal square cells, three across the width, and turns
 * touches into taps or drags. track runs on both the intercept path and the touch path and keeps
 * the gesture state in fields: the down point, whether the finger moved, and the dragged index. A
 * long-press timer posted on the down event picks up the child under the finger. drop, called on
 * up or cancel, moves that child to its new index and reports the from and to indices.
 */
package com.evnotix.selene.widget.draggableGridView;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.AdapterView;

/**
 * A grid of square cells over the views added to it. A tap reports the child's index; a long press
 * picks the child up, and dropping it on another cell moves it there.
 */
public class DraggableGridView extends ViewGroup {
	private static final int COLUMNS = 3;
	private AdapterView.OnItemClickListener onItemClickListener;
	private OnRearrangeListener onRearrangeListener;
	private final int touchSlop;
	private float downX, downY;
	private boolean moved;
	/**
	 * Index of the child being dragged, or -1 while no drag is under way; onInterceptTouchEvent
	 * returns true exactly while it is set.
	 */
	private int dragged = -1;
	/**
	 * Runs after the long-press timeout unless a move beyond the touch slop, an up or a cancel
	 * removed it first; it can find no child (-1) when the press lies in an empty cell, and then
	 * no drag starts.
	 */
	private final Runnable startDrag = new Runnable() {
		@Override
		public void run() {
			dragged = indexAt(downX, downY);
			if (dragged >= 0 && getParent() != null) {
				// Keeps a scrolling parent from taking the rest of the gesture once the drag has
				// begun.
				getParent().requestDisallowInterceptTouchEvent(true);
			}
		}
	};

	public DraggableGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
		this.onItemClickListener = listener;
	}

	public void setOnRearrangeListener(OnRearrangeListener listener) {
		this.onRearrangeListener = listener;
	}

	private int cellSize() {
		return getWidth() / COLUMNS;
	}

	private int indexAt(float x, float y) {
		int cell = cellSize();
		// Before the first layout the cell size is 0, which would also divide by zero, so no cell
		// is hit; points left of, above or right of the grid hit nothing either.
		if (cell == 0 || x < 0 || y < 0 || x >= cell * COLUMNS) {
			return -1;
		}
		// Row times columns plus column: with a width of 300 the cell is 100, so the point (150,
		// 230) gives row 2, column 1, index 7.
		int index = (int) (y / cell) * COLUMNS + (int) (x / cell);
		// Empty cells of the last row, and anything below it, give -1.
		return index < getChildCount() ? index : -1;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		int cell = width / COLUMNS;
		int cellSpec = MeasureSpec.makeMeasureSpec(cell, MeasureSpec.EXACTLY);
		for (int i = 0; i < getChildCount(); i++) {
			getChildAt(i).measure(cellSpec, cellSpec);
		}
		// Rows are rounded up, so 7 children in 3 columns need 3 rows.
		int rows = (getChildCount() + COLUMNS - 1) / COLUMNS;
		setMeasuredDimension(width, resolveSize(rows * cell, heightMeasureSpec));
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int cell = (r - l) / COLUMNS;
		for (int i = 0; i < getChildCount(); i++) {
			int left = i % COLUMNS * cell, top = i / COLUMNS * cell;
			getChildAt(i).layout(left, top, left + cell, top + cell);
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		track(ev);
		// Takes the events from the children only once a drag has started; until then a child
		// still gets them, while track keeps watching.
		return dragged >= 0;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		track(ev);
		// Returning true keeps the rest of the gesture coming here even when no child consumed the
		// down event.
		return true;
	}

	private void track(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			downX = ev.getX();
			downY = ev.getY();
			moved = false;
			removeCallbacks(startDrag);
			// A fresh timer for each gesture; the previous one was removed just above.
			postDelayed(startDrag, ViewConfiguration.getLongPressTimeout());
			break;
		case MotionEvent.ACTION_MOVE:
			if (dragged >= 0) {
				// The translation follows the finger relative to the down point; the child keeps
				// its layout slot until drop.
				getChildAt(dragged).setTranslationX(ev.getX() - downX);
				getChildAt(dragged).setTranslationY(ev.getY() - downY);
			} else if (Math.abs(ev.getX() - downX) > touchSlop || Math.abs(ev.getY() - downY) > touchSlop) {
				// A move beyond the slop before the timer fires marks the gesture as a scroll: no
				// drag starts, and the release is no tap.
				moved = true;
				removeCallbacks(startDrag);
			}
			break;
		case MotionEvent.ACTION_UP:
			removeCallbacks(startDrag);
			if (dragged >= 0) {
				drop(ev.getX(), ev.getY());
			} else if (!moved) {
				int index = indexAt(ev.getX(), ev.getY());
				if (index >= 0 && onItemClickListener != null) {
					// There is no adapter, so the AdapterView argument is null and the id equals
					// the index.
					onItemClickListener.onItemClick(null, getChildAt(index), index, index);
				}
			}
			break;
		case MotionEvent.ACTION_CANCEL:
			removeCallbacks(startDrag);
			if (dragged >= 0) {
				// Dropping at the down point gives back the cell the child was lifted from, so to
				// equals from and nothing moves or is reported.
				drop(downX, downY);
			}
			break;
		}
	}

	/** Moves the dragged child to the cell under (x, y), the last cell at most. */
	private void drop(float x, float y) {
		int from = dragged;
		// Cleared first, so later events no longer translate the child.
		dragged = -1;
		View child = getChildAt(from);
		child.setTranslationX(0);
		child.setTranslationY(0);
		// At least 1, so the divisions below never divide by zero.
		int cell = Math.max(1, cellSize());
		int col = Math.max(0, Math.min(COLUMNS - 1, (int) (x / cell)));
		// Clamped into 0..childCount-1: a drop below the last child lands on the last cell, and a
		// point above the top counts as row 0.
		int to = Math.max(0, Math.min(getChildCount() - 1, (int) Math.max(0, y / cell) * COLUMNS + col));
		if (to != from) {
			// Removing and reinserting shifts the children between from and to by one; the next
			// onLayout puts each child in the cell of its new index.
			removeViewAt(from);
			addView(child, to);
			if (onRearrangeListener != null) {
				onRearrangeListener.onRearrange(from, to);
			}
		}
	}
}
