/*
 * Adds pull-to-refresh and load-more to a ListView. The header's inner box grows with a downward
 * drag; releasing past 60dp sets the refreshing flag, calls onRefresh and holds the box at 60dp
 * until stopRefresh closes it. Load-more starts from a footer tap, an upward release at the list
 * end, or a scroll that reaches the last row, and stays on until stopLoadMore. The list registers
 * itself as its own scroll listener and forwards events to the one callers set.
 */
package com.xlistview;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * ListView with a pull-to-refresh header and a load-more footer, both built in code.
 */
public class XListView extends ListView implements AbsListView.OnScrollListener {

	public interface IXListViewListener {
		void onRefresh();

		void onLoadMore();
	}

	/**
	 * Divides finger travel before it changes the header height, so a 90 px drag grows the header
	 * by 50 px.
	 */
	private static final float DRAG_RATE = 1.8f;

	private IXListViewListener mListener;
	private OnScrollListener mScrollListener;
	private LinearLayout mHeaderView, mHeaderBox, mFooterView;
	private View mHeaderContent, mFooterContent;
	private TextView mHeaderText, mFooterText;
	private ProgressBar mHeaderProgress, mFooterProgress;
	private int mHeaderHeight; // 松开即刷新的高度
	private ValueAnimator mHeaderAnimator;
	/**
	 * -1 marks that no finger is down; stopRefresh reads it to leave the header alone while a drag
	 * is in progress.
	 */
	private float mLastY = -1, mDownY;
	private int mScrollState = SCROLL_STATE_IDLE;
	private boolean mEnableRefresh = true, mRefreshing;
	/**
	 * mHideFooter starts true, so the footer row stays hidden until load-more is configured.
	 */
	private boolean mEnableLoad, mHideFooter = true, mLoading;

	public XListView(Context context) {
		this(context, null);
	}

	public XListView(Context context, AttributeSet attrs) {
		this(context, attrs, android.R.attr.listViewStyle);
	}

	public XListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		// 60dp is both the release-to-refresh threshold and the height held while refreshing; at
		// density 2 it is 120 px.
		mHeaderHeight = (int) (60 * getResources().getDisplayMetrics().density);
		// 头部外层包着一个高度随下拉变化的容器, 内容行固定高度贴底
		mHeaderView = new LinearLayout(context);
		mHeaderBox = new LinearLayout(context);
		mHeaderBox.setGravity(Gravity.BOTTOM);
		// The box starts at height 0, so the header takes no space until it is pulled.
		mHeaderView.addView(mHeaderBox, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0));
		mHeaderContent = makeRow(context, true);
		mHeaderBox.addView(mHeaderContent, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, mHeaderHeight));
		// The header is not selectable, so tapping it never fires an item click.
		addHeaderView(mHeaderView, null, false);

		mFooterView = new LinearLayout(context);
		mFooterContent = makeRow(context, false);
		// The footer row is five sixths of the header height, which is 50dp.
		mFooterView.addView(mFooterContent, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, mHeaderHeight * 5 / 6));
		mFooterContent.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				startLoadMore();
			}
		});
		addFooterView(mFooterView, null, false);
		updateHeader(false);
		updateFooter();
		// The call goes to super because the override below only stores a caller's listener; this
		// registration is what drives auto load-more.
		super.setOnScrollListener(this);
	}

	private View makeRow(Context context, boolean header) {
		LinearLayout row = new LinearLayout(context);
		row.setGravity(Gravity.CENTER);
		ProgressBar progress = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
		TextView text = new TextView(context);
		text.setPadding(mHeaderHeight / 6, 0, 0, 0);
		row.addView(progress);
		row.addView(text);
		if (header) {
			mHeaderProgress = progress;
			mHeaderText = text;
		} else {
			mFooterProgress = progress;
			mFooterText = text;
		}
		return row;
	}

	public void setXListViewListener(IXListViewListener listener) {
		mListener = listener;
	}

	public void setPullRefreshEnable(boolean enable) {
		mEnableRefresh = enable;
		// Only the content row is hidden, as INVISIBLE; the box keeps whatever height it has.
		mHeaderContent.setVisibility(enable ? View.VISIBLE : View.INVISIBLE);
	}

	public void setPullLoadEnable(boolean enable) {
		// Turning load-more off this way also hides the footer, whereas setLoadEnable(false) shows
		// the all-loaded text instead.
		setLoadEnable(enable, !enable);
	}

	/** 开启或关闭加载更多; 关闭时底部显示"已全部加载" */
	public void setLoadEnable(boolean enable) {
		setLoadEnable(enable, false);
	}

	/** hideFooter: 关闭加载更多时连底部一起隐藏 */
	public void setLoadEnable(boolean enable, boolean hideFooter) {
		mEnableLoad = enable;
		// The footer can be hidden only while loading is off, so enable=true always shows it.
		mHideFooter = !enable && hideFooter;
		updateFooter();
	}

	public void stopRefresh() {
		if (mRefreshing) {
			mRefreshing = false;
			updateHeader(false);
		}
		// While a finger is down the header is left as is; onTouchEvent closes it on release once
		// refreshing is over.
		if (mLastY == -1) {
			animateHeader(0);
		}
	}

	public void stopLoadMore() {
		mLoading = false;
		updateFooter();
	}

	private void updateHeader(boolean ready) {
		mHeaderProgress.setVisibility(mRefreshing ? View.VISIBLE : View.GONE);
		mHeaderText.setText(mRefreshing ? "正在刷新..." : ready ? "松开刷新数据" : "下拉刷新");
	}

	private void updateFooter() {
		mFooterContent.setVisibility(mHideFooter ? View.GONE : View.VISIBLE);
		mFooterProgress.setVisibility(mLoading ? View.VISIBLE : View.GONE);
		mFooterText.setText(mLoading ? "正在加载..." : mEnableLoad ? "查看更多" : "已全部加载");
	}

	private int getHeaderHeight() {
		return mHeaderBox.getLayoutParams().height;
	}

	private void setHeaderHeight(int height) {
		ViewGroup.LayoutParams lp = mHeaderBox.getLayoutParams();
		// Negative heights from an upward drag are clamped to 0.
		lp.height = Math.max(0, height);
		mHeaderBox.setLayoutParams(lp);
	}

	private void animateHeader(int to) {
		if (mHeaderAnimator != null) {
			// Cancelling first keeps two animators from fighting over the height.
			mHeaderAnimator.cancel();
		}
		// The animation starts from the current height, so closing takes 250 ms however far the
		// header was pulled.
		mHeaderAnimator = ValueAnimator.ofInt(getHeaderHeight(), to).setDuration(250);
		mHeaderAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				setHeaderHeight((Integer) animation.getAnimatedValue());
			}
		});
		mHeaderAnimator.start();
	}

	private void startLoadMore() {
		// The guards keep load-more from overlapping itself or a refresh, and from running with no
		// listener. mLoading stays set until stopLoadMore.
		if (mEnableLoad && !mLoading && !mRefreshing && mListener != null) {
			mLoading = true;
			updateFooter();
			mListener.onLoadMore();
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
			// Recorded on interception too, so the drag start is known even if the down event
			// never reaches onTouchEvent.
			mLastY = mDownY = ev.getRawY();
		}
		return super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mLastY = mDownY = ev.getRawY();
			break;
		case MotionEvent.ACTION_MOVE:
			// A move with no recorded start takes its own position as the start, giving a first
			// step of 0.
			if (mLastY == -1) {
				mLastY = mDownY = ev.getRawY();
			}
			float dy = ev.getRawY() - mLastY;
			mLastY = ev.getRawY();
			// The header follows the drag only while the top of the list shows and the header is
			// not scrolled off, and only if it is already open or the finger moves down. Once the
			// header is open, upward moves shrink it.
			if (mEnableRefresh && getFirstVisiblePosition() == 0 && (getHeaderHeight() > 0 || dy > 0)
					&& mHeaderView.getTop() >= 0) {
				if (mHeaderAnimator != null) {
					mHeaderAnimator.cancel();
				}
				setHeaderHeight(getHeaderHeight() + (int) (dy / DRAG_RATE));
				if (!mRefreshing) {
					// The text switches to release-to-refresh once the box is taller than 60dp.
					updateHeader(getHeaderHeight() > mHeaderHeight);
				}
				// Keeps the list pinned at the top while the header grows.
				setSelection(0);
				// The drag is the header's: the list lets go of the touch, so the row under it is no tap.
				MotionEvent cancel = MotionEvent.obtain(ev);
				cancel.setAction(MotionEvent.ACTION_CANCEL);
				super.onTouchEvent(cancel);
				cancel.recycle();
				// Returning true without passing the move on keeps the list from scrolling the
				// rows as well.
				return true;
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// Marks the finger as lifted for stopRefresh.
			mLastY = -1;
			if (getFirstVisiblePosition() == 0 && getHeaderHeight() > 0) {
				// A refresh starts only on a real release past the threshold, not on a cancel. At
				// density 2 the box must exceed 120 px, which takes about 216 px of finger travel.
				if (mEnableRefresh && !mRefreshing && getHeaderHeight() > mHeaderHeight
						&& ev.getActionMasked() == MotionEvent.ACTION_UP) {
					mRefreshing = true;
					updateHeader(false);
					if (mListener != null) {
						mListener.onRefresh();
					}
				}
				// A refreshing header settles at 60dp; any other header closes.
				animateHeader(mRefreshing ? mHeaderHeight : 0);
			} else if (ev.getActionMasked() == MotionEvent.ACTION_UP && ev.getRawY() < mDownY
					&& getLastVisiblePosition() == getCount() - 1) {
				// The finger ended above where it went down while the last item, footer included,
				// is visible, so a pull up at the end asks for more.
				startLoadMore();
			}
			break;
		}
		return super.onTouchEvent(ev);
	}

	@Override
	public void setOnScrollListener(OnScrollListener l) {
		// Stores the caller's listener instead of replacing this list as the registered scroll
		// listener.
		mScrollListener = l;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// The state is kept so onScroll can tell user scrolling apart from callbacks that arrive
		// while idle.
		mScrollState = scrollState;
		if (mScrollListener != null) {
			mScrollListener.onScrollStateChanged(view, scrollState);
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		// 用户滚动到底部时自动加载更多
		if (mScrollState != SCROLL_STATE_IDLE && firstVisibleItem + visibleItemCount >= totalItemCount
				&& totalItemCount > getHeaderViewsCount() + getFooterViewsCount()) {
			// Requires more rows than the header and footer, so an empty list never triggers
			// load-more.
			startLoadMore();
		}
		if (mScrollListener != null) {
			// Forwards every scroll to the caller's listener after the load-more check.
			mScrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
		}
	}
}
