/*
 * Wraps the given adapter so that each row is a MenuRow: the adapter's view, with the menu laid
 * out just past its right edge. A row is swiped by scrolling that MenuRow horizontally. swipe runs
 * on both the intercept path and the touch path. On down it finds the row under the finger and
 * closes any other open row; on move it decides whether a horizontal swipe begins; on up it snaps
 * the row open or closed. openRow remembers the single open row so that views handed back by the
 * adapter show the right state.
 */
package com.evnotix.selene.widget.swipemenulistview;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.WrapperListAdapter;

/**
 * A list whose rows reveal a menu when swiped to the left; a tap on a menu item is reported with
 * the row's position.
 */
public class SwipeMenuListView extends ListView {

	public interface OnMenuItemClickListener {
		/** @return true to keep the menu open */
		boolean onMenuItemClick(int position, SwipeMenu menu, int index);
	}

	public interface OnSwipeListener {
		void onSwipeStart(int position);

		void onSwipeEnd(int position);
	}

	private SwipeMenuCreator menuCreator;
	private OnMenuItemClickListener onMenuItemClickListener;
	private OnSwipeListener onSwipeListener;
	private final int touchSlop;
	private float downX, downY;
	/**
	 * The row's scroll at the down event, so a swipe on an already open row continues from its
	 * open offset.
	 */
	private int downScroll;
	private MenuRow touchRow;
	/**
	 * The one row left open, or null; touching any other row closes it.
	 */
	private MenuRow openRow;
	private boolean swiping;

	public SwipeMenuListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public void setMenuCreator(SwipeMenuCreator menuCreator) {
		this.menuCreator = menuCreator;
	}

	public void setOnMenuItemClickListener(OnMenuItemClickListener listener) {
		this.onMenuItemClickListener = listener;
	}

	public void setOnSwipeListener(OnSwipeListener listener) {
		this.onSwipeListener = listener;
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		// The list only ever sees the wrapper, which puts each of the adapter's views into a
		// MenuRow.
		super.setAdapter(adapter == null ? null : new MenuAdapter(adapter));
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// Once a swipe has begun the list intercepts, so the row's content gets no more events.
		return swipe(ev) || super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (swipe(ev)) {
			return true;
		}
		return super.onTouchEvent(ev);
	}

	/** Follows a horizontal move over a row; true while the row, not the list, takes the move. */
	private boolean swipe(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			downX = ev.getX();
			downY = ev.getY();
			swiping = false;
			// Off any row, pointToPosition gives -1, the child index is out of range, getChildAt
			// returns null, and touchRow becomes null.
			View child = getChildAt(pointToPosition((int) downX, (int) downY) - getFirstVisiblePosition());
			touchRow = child instanceof MenuRow ? (MenuRow) child : null;
			// The open row closes at once, without animation.
			if (openRow != null && openRow != touchRow) {
				openRow.scrollTo(0, 0);
				openRow = null;
			}
			downScroll = touchRow == null ? 0 : touchRow.getScrollX();
			// Down is never consumed here, so the list still sees it and can scroll or click.
			return false;
		case MotionEvent.ACTION_MOVE:
			float dx = downX - ev.getX();
			// A swipe starts only on a row with a menu, past the slop, and mostly sideways: with a
			// slop of 16, a move of 30 left and 10 down starts it, while 20 left and 25 down does
			// not.
			if (!swiping && touchRow != null && touchRow.menuWidth() > 0
					&& Math.abs(dx) > touchSlop && Math.abs(dx) > Math.abs(ev.getY() - downY)) {
				swiping = true;
				// A copy of the event, turned into a cancel, ends the list's own handling of the
				// gesture, such as a pending press on the row.
				MotionEvent cancel = MotionEvent.obtain(ev);
				cancel.setAction(MotionEvent.ACTION_CANCEL);
				super.onTouchEvent(cancel);
				cancel.recycle();
				if (onSwipeListener != null) {
					onSwipeListener.onSwipeStart(touchRow.position);
				}
			}
			if (swiping) {
				// dx is positive for a move to the left, and the scroll is clamped to
				// 0..menuWidth: an open row at 200 moved 50 to the right scrolls to 150.
				touchRow.scrollTo((int) Math.max(0, Math.min(touchRow.menuWidth(), downScroll + dx)), 0);
			}
			return swiping;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if (!swiping) {
				return false;
			}
			swiping = false;
			// Past half the menu the row snaps open: with a 200 px menu a scroll of 101 opens it
			// and 100 closes it.
			boolean open = touchRow.getScrollX() > touchRow.menuWidth() / 2;
			touchRow.scrollTo(open ? touchRow.menuWidth() : 0, 0);
			openRow = open ? touchRow : null;
			if (onSwipeListener != null) {
				onSwipeListener.onSwipeEnd(touchRow.position);
			}
			return true;
		default:
			// Other actions, such as a second pointer, are consumed only in the middle of a swipe.
			return swiping;
		}
	}

	/** A row: the adapter's view, with the menu laid out to its right. */
	private class MenuRow extends ViewGroup {
		/**
		 * Filled once by the creator in the constructor, so a row keeps the same menu for its
		 * lifetime.
		 */
		private final SwipeMenu menu = new SwipeMenu();
		private final LinearLayout menuView;
		private View content;
		/**
		 * Adapter position last bound to this row, reported to both listeners.
		 */
		private int position;

		MenuRow(Context context) {
			super(context);
			if (menuCreator != null) {
				menuCreator.create(menu);
			}
			menuView = new LinearLayout(context);
			for (int i = 0; i < menu.items.size(); i++) {
				SwipeMenuItem item = menu.items.get(i);
				TextView itemView = new TextView(context);
				itemView.setGravity(Gravity.CENTER);
				itemView.setBackgroundDrawable(item.background);
				itemView.setText(item.title);
				itemView.setTextSize(TypedValue.COMPLEX_UNIT_SP, item.titleSize);
				itemView.setTextColor(item.titleColor);
				final int index = i;
				itemView.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						// Without a listener the row closes as well.
						if (onMenuItemClickListener == null
								|| !onMenuItemClickListener.onMenuItemClick(position, menu, index)) {
							scrollTo(0, 0);
						}
					}
				});
				menuView.addView(itemView, new LinearLayout.LayoutParams(item.width, LayoutParams.MATCH_PARENT));
			}
			addView(menuView);
		}

		void setContent(View view) {
			if (content != view) {
				if (content != null) {
					removeView(content);
				}
				content = view;
				// Inserted at index 0, so the menu stays the row's second child.
				addView(view, 0);
			}
		}

		int menuWidth() {
			int width = 0;
			for (SwipeMenuItem item : menu.items) {
				width += item.width;
			}
			return width;
		}

		@Override
		protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
			int width = MeasureSpec.getSize(widthMeasureSpec);
			LayoutParams lp = content.getLayoutParams();
			// A fixed height in the content's params is honoured; otherwise the content takes its
			// natural height, which then sets the row's height and the menu's height.
			int heightSpec = lp != null && lp.height > 0 ? MeasureSpec.makeMeasureSpec(lp.height, MeasureSpec.EXACTLY)
					: MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
			content.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), heightSpec);
			int height = content.getMeasuredHeight();
			menuView.measure(MeasureSpec.makeMeasureSpec(menuWidth(), MeasureSpec.EXACTLY),
					MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
			setMeasuredDimension(width, height);
		}

		@Override
		protected void onLayout(boolean changed, int l, int t, int r, int b) {
			content.layout(0, 0, r - l, b - t);
			// The menu sits just past the right edge, off screen until the row is scrolled by up
			// to menuWidth.
			menuView.layout(r - l, 0, r - l + menuWidth(), b - t);
		}
	}

	/** Hands each of the adapter's views to the list inside a MenuRow. */
	private class MenuAdapter implements WrapperListAdapter {
		private final ListAdapter adapter;

		MenuAdapter(ListAdapter adapter) {
			this.adapter = adapter;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A recycled row is reused, and its current content goes back to the adapter as
			// convertView.
			MenuRow row = convertView instanceof MenuRow ? (MenuRow) convertView : new MenuRow(getContext());
			row.setContent(adapter.getView(position, row.content, parent));
			row.position = position;
			// Only the row object recorded as open is shown open; every other row is reset to
			// closed, which undoes any scroll left from its earlier use.
			row.scrollTo(row == openRow ? row.menuWidth() : 0, 0);
			return row;
		}

		@Override
		public ListAdapter getWrappedAdapter() {
			return adapter;
		}

		@Override
		public boolean areAllItemsEnabled() {
			return adapter.areAllItemsEnabled();
		}

		@Override
		public boolean isEnabled(int position) {
			return adapter.isEnabled(position);
		}

		@Override
		public void registerDataSetObserver(DataSetObserver observer) {
			adapter.registerDataSetObserver(observer);
		}

		@Override
		public void unregisterDataSetObserver(DataSetObserver observer) {
			adapter.unregisterDataSetObserver(observer);
		}

		@Override
		public int getCount() {
			return adapter.getCount();
		}

		@Override
		public Object getItem(int position) {
			return adapter.getItem(position);
		}

		@Override
		public long getItemId(int position) {
			return adapter.getItemId(position);
		}

		@Override
		public boolean hasStableIds() {
			return adapter.hasStableIds();
		}

		@Override
		public int getItemViewType(int position) {
			// View types pass through unchanged, so the list hands back rows whose content came
			// from the same view type.
			return adapter.getItemViewType(position);
		}

		@Override
		public int getViewTypeCount() {
			return adapter.getViewTypeCount();
		}

		@Override
		public boolean isEmpty() {
			return adapter.isEmpty();
		}
	}
}
