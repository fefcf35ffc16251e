/*
 * List view whose rows slide left to reveal a per-view-type menu of buttons. setAdapter wraps the
 * caller's adapter in MenuAdapter, which puts each row view inside a MenuRow next to a
 * SwipeMenuView built by the SwipeMenuCreator. On a touch-down, onInterceptTouchEvent records the
 * row and its scroll. detectSwipe then classifies the gesture as a swipe or something else once it
 * passes the touch slop. onTouchEvent drags the row during a swipe and snaps it open or shut on
 * release. At most one row is tracked as open, in mOpenRow. A touch elsewhere closes that row and
 * swallows the rest of the gesture.
 */
package com.beldatia;

import android.animation.ValueAnimator;
import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.WrapperListAdapter;

import com.xlistview.XListView;

/**
 * XListView whose rows slide left to reveal a menu built per row view type by a SwipeMenuCreator.
 */
public class SwipeMenuListView extends XListView implements OnSwipeItemClickListener {

	/**
	 * NONE until movement passes the slop. SWIPE means a horizontal drag on a row that has a menu.
	 * OTHER means anything else, such as a vertical scroll. The state is kept until the next down.
	 */
	private static final int TOUCH_NONE = 0, TOUCH_SWIPE = 1, TOUCH_OTHER = 2;

	private SwipeMenuCreator mMenuCreator;
	private OnMenuItemClickListener mMenuItemClickListener;
	private OnSwipeListener mSwipeListener;
	private int mTouchSlop;
	private int mTouchState;
	private float mDownX, mDownY;
	/**
	 * mDownScroll is the row's scrollX at touch-down, so dragging an already open row starts from
	 * its open offset rather than from 0.
	 */
	private int mDownScroll, mTouchPosition;
	private MenuRow mTouchRow, mOpenRow;
	/**
	 * True for the rest of a gesture whose down event was used only to close the open row.
	 */
	private boolean mClosingTap;

	public SwipeMenuListView(Context context) {
		super(context);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public SwipeMenuListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public void setMenuCreator(SwipeMenuCreator menuCreator) {
		mMenuCreator = menuCreator;
	}

	public void setOnMenuItemClickListener(OnMenuItemClickListener listener) {
		mMenuItemClickListener = listener;
	}

	public void setOnSwipeListener(OnSwipeListener listener) {
		mSwipeListener = listener;
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		// Every row view then comes from MenuAdapter. A null adapter is passed through unwrapped.
		super.setAdapter(adapter == null ? null : new MenuAdapter(adapter));
	}

	@Override
	public void onItemClick(SwipeMenuView view, SwipeMenu menu, int index) {
		if (mMenuItemClickListener != null) {
			// The position comes from the SwipeMenuView, which the adapter updates on every bind,
			// so it is the row's current adapter position.
			mMenuItemClickListener.onMenuItemClick(view.getPosition(), menu, index);
		}
		if (mOpenRow != null) {
			mOpenRow.smoothScroll(0);
			mOpenRow = null;
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mDownX = ev.getX();
			mDownY = ev.getY();
			mTouchState = TOUCH_NONE;
			// With no row under the finger, pointToPosition gives INVALID_POSITION. getChildAt
			// then returns null, so mTouchRow is null and no swipe can start.
			mTouchPosition = pointToPosition((int) mDownX, (int) mDownY);
			View child = getChildAt(mTouchPosition - getFirstVisiblePosition());
			mTouchRow = child instanceof MenuRow ? (MenuRow) child : null;
			mDownScroll = mTouchRow == null ? 0 : mTouchRow.getScrollX();
			// 已展开的菜单: 点在其菜单上照常处理, 否则先收起并吃掉这次触摸
			if (mOpenRow != null && (mOpenRow != mTouchRow || mDownX < mOpenRow.getWidth() - mOpenRow.getScrollX())) {
				mOpenRow.smoothScroll(0);
				mOpenRow = null;
				mClosingTap = true;
				// Intercepting sends the rest of this gesture to onTouchEvent, where mClosingTap
				// swallows it. The tap that closes a menu therefore never clicks a row.
				return true;
			}
			mClosingTap = false;
			break;
		case MotionEvent.ACTION_MOVE:
			// Once a swipe is detected the list takes over, and the child row stops receiving the
			// moves.
			if (detectSwipe(ev)) {
				return true;
			}
			break;
		}
		return super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		int action = ev.getActionMasked();
		// Every event of the closing gesture is consumed up to its up or cancel, and the flag is
		// cleared there.
		if (mClosingTap) {
			if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
				mClosingTap = false;
			}
			return true;
		}
		// When no child consumed the down, moves arrive here without passing through the
		// intercept, so detection must also run here.
		if (action == MotionEvent.ACTION_MOVE && mTouchState == TOUCH_NONE) {
			detectSwipe(ev);
		}
		if (mTouchState != TOUCH_SWIPE) {
			return super.onTouchEvent(ev);
		}
		int menuWidth = mTouchRow.menuView.getMenuWidth();
		// The scroll is the down-time scroll plus the leftward drag, clamped to 0..menuWidth. For
		// a 180 px menu on a closed row, a 100 px leftward drag gives 100 and a 250 px drag gives
		// 180. An open row dragged 60 px right gives 120.
		int scroll = Math.max(0, Math.min(menuWidth, mDownScroll + (int) (mDownX - ev.getX())));
		if (action == MotionEvent.ACTION_MOVE) {
			mTouchRow.scrollTo(scroll, 0);
		} else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
			// Only an up past half the menu width opens the row. With a 180 px menu, 120 opens and
			// 80 closes. A cancel always closes.
			boolean open = action == MotionEvent.ACTION_UP && scroll > menuWidth / 2;
			mTouchRow.smoothScroll(open ? menuWidth : 0);
			mOpenRow = open ? mTouchRow : null;
			mTouchState = TOUCH_NONE;
			if (mSwipeListener != null) {
				mSwipeListener.onSwipeEnd(mTouchPosition);
			}
		}
		return true;
	}

	// 横向滑动超过阈值且该行有菜单时进入滑动状态
	private boolean detectSwipe(MotionEvent ev) {
		if (mTouchState != TOUCH_NONE) {
			return mTouchState == TOUCH_SWIPE;
		}
		float dx = Math.abs(ev.getX() - mDownX), dy = Math.abs(ev.getY() - mDownY);
		// Vertical movement wins ties, so the list keeps scrolling. Once the state is OTHER, this
		// gesture can no longer become a swipe.
		if (dy > mTouchSlop && dy >= dx) {
			mTouchState = TOUCH_OTHER;
		} else if (dx > mTouchSlop && mTouchRow != null && mTouchRow.menuView.getMenuWidth() > 0) {
			mTouchState = TOUCH_SWIPE;
			if (mOpenRow != null && mOpenRow != mTouchRow) {
				mOpenRow.smoothScroll(0);
				mOpenRow = null;
			}
			// A copy of the event with its action set to CANCEL is fed to the list's own handling.
			// This drops whatever it was tracking for the gesture, such as the row's press, before
			// the swipe takes over.
			MotionEvent cancel = MotionEvent.obtain(ev);
			cancel.setAction(MotionEvent.ACTION_CANCEL);
			super.onTouchEvent(cancel);
			cancel.recycle();
			// Stops parent views from intercepting the horizontal drag.
			requestDisallowInterceptTouchEvent(true);
			if (mSwipeListener != null) {
				mSwipeListener.onSwipeStart(mTouchPosition);
			}
		}
		return mTouchState == TOUCH_SWIPE;
	}

	/** A row: the adapter's view with its menu laid out to its right, revealed by scrolling. */
	private static class MenuRow extends ViewGroup {
		/**
		 * The wrapped adapter's row view. It is replaced when the adapter returns a different view
		 * on rebind.
		 */
		View contentView;
		/**
		 * Records which view type's menu this row carries, so MenuAdapter only reuses it for that
		 * type.
		 */
		int viewType;
		final SwipeMenuView menuView;
		/**
		 * Only one animation runs at a time. A new smoothScroll or a reset cancels the previous
		 * one so they don't fight over scrollX.
		 */
		private ValueAnimator animator;

		MenuRow(View contentView, SwipeMenuView menuView) {
			super(contentView.getContext());
			this.contentView = contentView;
			this.menuView = menuView;
			addView(contentView);
			addView(menuView);
		}

		void setContentView(View view) {
			if (view != contentView) {
				removeView(contentView);
				contentView = view;
				// Index 0 keeps the content as the first child, before the menu.
				addView(view, 0);
			}
		}

		void smoothScroll(int to) {
			if (animator != null) {
				animator.cancel();
			}
			// Animates scrollX from where it is now to the target over 200 ms.
			animator = ValueAnimator.ofInt(getScrollX(), to).setDuration(200);
			animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
				@Override
				public void onAnimationUpdate(ValueAnimator animation) {
					scrollTo((Integer) animation.getAnimatedValue(), 0);
				}
			});
			animator.start();
		}

		void reset() {
			if (animator != null) {
				animator.cancel();
			}
			// Snaps the row closed with no animation, so a recycled row never shows a previous
			// position's open menu.
			scrollTo(0, 0);
		}

		@Override
		protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
			LayoutParams lp = contentView.getLayoutParams();
			int lpHeight = lp == null ? LayoutParams.WRAP_CONTENT : lp.height;
			// The content fills the given width, and its height comes from its layout params, or
			// wraps when it has none. The menu then takes exactly its own width and the content's
			// height.
			contentView.measure(getChildMeasureSpec(widthMeasureSpec, 0, LayoutParams.MATCH_PARENT),
					getChildMeasureSpec(heightMeasureSpec, 0, lpHeight));
			int height = contentView.getMeasuredHeight();
			menuView.measure(MeasureSpec.makeMeasureSpec(menuView.getMenuWidth(), MeasureSpec.EXACTLY),
					MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
			// The row is only as wide as its content. The menu therefore lies outside the bounds
			// and shows only when the row is scrolled left.
			setMeasuredDimension(contentView.getMeasuredWidth(), height);
		}

		@Override
		protected void onLayout(boolean changed, int l, int t, int r, int b) {
			int width = getMeasuredWidth(), height = getMeasuredHeight();
			contentView.layout(0, 0, width, height);
			// The menu is placed directly right of the content. A scrollX equal to the menu width
			// reveals it fully.
			menuView.layout(width, 0, width + menuView.getMenuWidth(), height);
		}
	}

	/** Wraps the row adapter so that every row view carries the menu of its view type. */
	private class MenuAdapter implements WrapperListAdapter {
		private final ListAdapter mAdapter;

		MenuAdapter(ListAdapter adapter) {
			mAdapter = adapter;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			MenuRow row;
			int viewType = mAdapter.getItemViewType(position);
			// 行的菜单按视图类型建立, 只复用同类型的行
			if (convertView instanceof MenuRow && ((MenuRow) convertView).viewType == viewType) {
				row = (MenuRow) convertView;
				// The row is closed before rebinding. If it was the open row, that row now shows
				// another position, so mOpenRow is cleared.
				row.reset();
				row.setContentView(mAdapter.getView(position, row.contentView, parent));
				if (row == mOpenRow) {
					mOpenRow = null;
				}
			} else {
				SwipeMenu menu = new SwipeMenu(getContext());
				menu.setViewType(viewType);
				// Without a creator the menu stays empty, its width is 0, and rows of this type
				// cannot be swiped.
				if (mMenuCreator != null) {
					mMenuCreator.create(menu);
				}
				row = new MenuRow(mAdapter.getView(position, null, parent),
						new SwipeMenuView(menu, SwipeMenuListView.this));
				row.viewType = viewType;
			}
			// Set on every bind because recycled rows move between positions.
			row.menuView.setPosition(position);
			return row;
		}

		@Override
		public ListAdapter getWrappedAdapter() {
			return mAdapter;
		}

		@Override
		public boolean areAllItemsEnabled() {
			// This and the remaining methods delegate unchanged, so counts, ids, view types and
			// observers are those of the wrapped adapter.
			return mAdapter.areAllItemsEnabled();
		}

		@Override
		public boolean isEnabled(int position) {
			return mAdapter.isEnabled(position);
		}

		@Override
		public void registerDataSetObserver(DataSetObserver observer) {
			mAdapter.registerDataSetObserver(observer);
		}

		@Override
		public void unregisterDataSetObserver(DataSetObserver observer) {
			mAdapter.unregisterDataSetObserver(observer);
		}

		@Override
		public int getCount() {
			return mAdapter.getCount();
		}

		@Override
		public Object getItem(int position) {
			return mAdapter.getItem(position);
		}

		@Override
		public long getItemId(int position) {
			return mAdapter.getItemId(position);
		}

		@Override
		public boolean hasStableIds() {
			return mAdapter.hasStableIds();
		}

		@Override
		public int getItemViewType(int position) {
			return mAdapter.getItemViewType(position);
		}

		@Override
		public int getViewTypeCount() {
			return mAdapter.getViewTypeCount();
		}

		@Override
		public boolean isEmpty() {
			return mAdapter.isEmpty();
		}
	}
}
