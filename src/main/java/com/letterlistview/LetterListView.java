/*
 * FrameLayout that puts a narrow letter index bar at its right edge and a large centred overlay
 * showing the touched letter, for a ListView the caller supplies through setListView and lays out
 * inside it. initView adds the bar and overlay once; setAdapter supplies the LetterBaseAdapter
 * that decides which letters appear and where each starts. The bar recomputes its letters on every
 * draw and touch: all of A-Z plus #, or, when hideLetterNotMatch is true, only letters whose
 * getIndex is not negative. Touching a letter shows it in the overlay and scrolls the list to its
 * first row.
 */
package com.letterlistview;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

/**
 * Holds a list and an A-Z index bar on its right: touching a letter scrolls the list to the
 * first row of that letter.
 */
public class LetterListView extends FrameLayout {

	private static final String LETTERS = "ABCDEFGHIJKLMNOPQRSTUVWXYZ#";

	private LetterBaseAdapter mAdapter;
	private ListView mListView;
	private IndexBar mIndexBar;
	private TextView mOverlay;

	public LetterListView(Context context) {
		super(context);
	}

	public LetterListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setAdapter(LetterBaseAdapter adapter) {
		mAdapter = adapter;
		// The observer only redraws the bar, so letter visibility follows adapter data changes.
		adapter.registerDataSetObserver(new DataSetObserver() {
			@Override
			public void onChanged() {
				if (mIndexBar != null) {
					mIndexBar.invalidate();
				}
			}
		});
	}

	public void setListView(ListView listView) {
		mListView = listView;
	}

	/** Adds the index bar and the letter overlay above the list. */
	public void initView() {
		// Repeat calls do nothing, so the bar and overlay are added only once.
		if (mIndexBar != null) {
			return;
		}
		float density = getResources().getDisplayMetrics().density;
		mIndexBar = new IndexBar(getContext());
		// 24dp wide and full height at the right edge; at density 2 that is 48 px.
		addView(mIndexBar, new LayoutParams((int) (24 * density), LayoutParams.MATCH_PARENT, Gravity.RIGHT));
		mOverlay = new TextView(getContext());
		mOverlay.setGravity(Gravity.CENTER);
		mOverlay.setTextColor(Color.WHITE);
		mOverlay.setTextSize(TypedValue.COMPLEX_UNIT_SP, 32);
		mOverlay.setBackgroundColor(0x99000000);
		mOverlay.setVisibility(View.GONE);
		addView(mOverlay, new LayoutParams((int) (72 * density), (int) (72 * density), Gravity.CENTER));
	}

	private String visibleLetters() {
		// Without an adapter every letter is shown.
		if (mAdapter == null || !mAdapter.hideLetterNotMatch()) {
			return LETTERS;
		}
		StringBuilder letters = new StringBuilder();
		for (char c : LETTERS.toCharArray()) {
			if (mAdapter.getIndex(c) >= 0) {
				letters.append(c);
			}
		}
		return letters.toString();
	}

	private void selectLetter(char letter) {
		mOverlay.setText(String.valueOf(letter));
		mOverlay.setVisibility(View.VISIBLE);
		// The overlay shows even for a letter without rows; the list moves only when getIndex
		// gives a row.
		int index = mAdapter == null ? -1 : mAdapter.getIndex(letter);
		if (index >= 0 && mListView != null) {
			// ListView positions count header views before adapter rows, so they are added to the
			// adapter index.
			mListView.setSelection(index + mListView.getHeaderViewsCount());
		}
	}

	private class IndexBar extends View {
		private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		/**
		 * Index into the letters currently shown, -1 when not touched.
		 */
		private int mSelected = -1;

		IndexBar(Context context) {
			super(context);
			mPaint.setTextAlign(Paint.Align.CENTER);
		}

		@Override
		protected void onDraw(Canvas canvas) {
			String letters = visibleLetters();
			if (letters.length() == 0) {
				return;
			}
			// Example: height 540 and 27 letters give 20 px cells; text size is the smaller of 16
			// px and 12sp.
			float cell = (float) getHeight() / letters.length();
			mPaint.setTextSize(Math.min(cell * 0.8f, TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 12,
					getResources().getDisplayMetrics())));
			for (int i = 0; i < letters.length(); i++) {
				mPaint.setColor(i == mSelected ? Color.BLACK : Color.GRAY);
				// Ascent is negative, so (cell - ascent - descent) / 2 puts the middle of the
				// glyph at the middle of its cell.
				canvas.drawText(letters.substring(i, i + 1), getWidth() / 2f,
						cell * i + (cell - mPaint.ascent() - mPaint.descent()) / 2, mPaint);
			}
		}

		@Override
		public boolean onTouchEvent(MotionEvent event) {
			String letters = visibleLetters();
			int action = event.getActionMasked();
			// Lift, cancel or an empty letter set clears the highlight and hides the overlay.
			if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL || letters.length() == 0) {
				mSelected = -1;
				setBackgroundColor(Color.TRANSPARENT);
				mOverlay.setVisibility(View.GONE);
			} else {
				// Example: y 105 on a 540-high bar with 27 letters gives 105 / 540 * 27 = 5.25,
				// letter F; clamping keeps drags above or below the bar on the end letters.
				int i = Math.max(0, Math.min(letters.length() - 1, (int) (event.getY() / getHeight() * letters.length())));
				setBackgroundColor(0x22000000);
				// Only a change of letter scrolls, so moving within one cell does not set the
				// selection again.
				if (i != mSelected) {
					mSelected = i;
					selectLetter(letters.charAt(i));
				}
			}
			invalidate();
			// Consumes every event so the bar keeps receiving the rest of the gesture.
			return true;
		}
	}
}
