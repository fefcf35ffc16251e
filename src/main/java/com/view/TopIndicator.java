/*
 * Top tab bar of three fixed items, each an icon plus a CheckedTextView inflated from
 * top_indicator_item, laid out in one horizontal row inside this vertical layout. Clicking an item
 * only reports its index to the OnTopIndicatorListener. The caller then calls setTabsDisplay,
 * which checks that item and colors it orange while unchecking and whitening the rest. Labels,
 * icons and Integer tags share one index, and the item at index 1 starts out selected.
 */
package com.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.CheckedTextView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.cinema.activity.R;
import com.utils.ImageUtils;
import com.utils.L;

import java.util.ArrayList;
import java.util.List;

/**
 * 顶部tab指示灯
 */
public class TopIndicator extends LinearLayout {
	
	/** 日志标记 **/
	private static final String TAG = "TopIndicator";

	/** 图片id **/
	private int[] mDrawableIds = { R.drawable.icon_tab_friend,
			R.drawable.icon_tab_message, R.drawable.icon_tab_setting};

	/** 按钮列表 **/
	private List<CheckedTextView> mCheckedList = new ArrayList<CheckedTextView>();
	
	/** View列表 **/
	private List<View> mViewList = new ArrayList<View>();

	/** 标签名show **/
	private CharSequence[] mLabels = { "好友", "对话", "添加" };

	/** 下划线 **/
	private View mUnderLine;

	/** 下划线的长度(屏幕宽度/tab标签数) **/
	private int mUnderLineWidth;
	/** 屏幕的宽度 **/
	private int mScreenWidth;

	/** 标签监听器 **/
	private OnTopIndicatorListener mTabListener;
	
	/** 下划线开始的x坐标 */
	private int mUnderLineFromX = 0;

	public TopIndicator(Context context) {
		super(context);
		init(context);
	}

	@SuppressLint("NewApi")
	public TopIndicator(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	public TopIndicator(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	private void init(Context context) {
		
		this.setOrientation(VERTICAL);

		// 获取屏幕的宽度
		DisplayMetrics metrics = context.getResources().getDisplayMetrics();
		// Physical screen width in pixels, used to give each tab an equal share for the underline.
		mScreenWidth = metrics.widthPixels;

		// 下划线的长度等于 屏幕宽度 / 标签数
		mUnderLineWidth = mScreenWidth / mLabels.length;

		// The underline is one label's share of the screen width and 4px tall; a 1080px-wide
		// screen gives 1080 / 3 = 360px.
		mUnderLine = new View(context);
		mUnderLine.setBackgroundColor(getResources().getColor(R.color.orange));
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
				mUnderLineWidth, 4);
		
		LinearLayout topLayout = new LinearLayout(context);
		LayoutParams topLayoutParams = new LayoutParams(android.view.ViewGroup.LayoutParams.FILL_PARENT, android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
		topLayout.setOrientation(LinearLayout.HORIZONTAL);
		topLayout.setGravity(Gravity.CENTER);

		LayoutInflater inflate = LayoutInflater.from(context);
		LayoutParams llp = new LayoutParams(android.view.ViewGroup.LayoutParams.WRAP_CONTENT,
				android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
		llp.setMargins(0, 0, 0, 0);
		// Weight 1 on one shared LayoutParams splits the row's spare width evenly between the
		// items.
		llp.weight = 1;
		llp.gravity = Gravity.CENTER;
		final int size = mLabels.length;
		for (int i = 0; i < size; i++) {
			// Copied into a final local so each click listener reports its own item's position.
			final int index = i;
			final View view = inflate
					.inflate(R.layout.top_indicator_item, null);
			final CheckedTextView item_text = (CheckedTextView) view
					.findViewById(R.id.item_name);
			final ImageView item_img = (ImageView) view
					.findViewById(R.id.item_img);;
			
			// Icons are looked up by the same index as labels, so mDrawableIds needs at least as
			// many entries as mLabels.
			item_img.setImageBitmap(ImageUtils.getBitmapFromResource(context.getResources(), mDrawableIds[i]));
			item_text.setText(mLabels[i]);
			
			topLayout.addView(view, llp);
			// The tag stores the position as an Integer; setTabsDisplay unboxes it to find the
			// item to select.
			item_text.setTag(i);
			mCheckedList.add(item_text);
			mViewList.add(view);
			view.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					if (mTabListener != null) {
						mTabListener.onIndicatorSelected(index);
					}

				}
			});
			// Index 1 starts checked and orange; the other items start unchecked and white.
			if (i == 1) {
				item_text.setChecked(true);
				item_text.setTextColor(getResources().getColor(R.color.orange));
			} else {
				item_text.setChecked(false);
				item_text.setTextColor(getResources().getColor(R.color.white));
			}
		}
		
		this.addView(topLayout, topLayoutParams);

	}
	
	/**
	 * 设置tab按钮状态
	 * @param context
	 * @param position
	 */
	public void setTabsDisplay(Context context, int position) {
		
		final int size = mCheckedList.size();
		
		//设置所有标签的选中状态及颜色
		for (int i = 0; i < size; i++) {
			CheckedTextView item_name = mCheckedList.get(i);
			// A position outside the list matches no tag, so every item ends up unchecked and
			// white. The log line that indexes mLabels only runs on a match, so it cannot go out
			// of range.
			if((Integer)item_name.getTag() == position){
				L.i(TAG, mLabels[position] + " is selected...");
				item_name.setChecked(true);
				item_name.setTextColor(getResources().getColor(R.color.orange));
			} else {
				item_name.setChecked(false);
				item_name.setTextColor(getResources().getColor(R.color.white));
			}
		}
		
	}
	
	/**
	 * 进行下划线动画
	 * 
	 * @param i
	 */
	private void doUnderLineAnimation(int i) {
		// Offsets are relative to the underline's layout position. With 360px per tab, moving from
		// tab 0 to tab 2 slides from 0 to 720, and mUnderLineFromX then holds 720 as the start of
		// the next move; fill-after keeps the line at the end point.
		TranslateAnimation anim = new TranslateAnimation(mUnderLineFromX, mUnderLineWidth
				* i, 0f, 0f);
		anim.setInterpolator(new AccelerateDecelerateInterpolator());
		anim.setFillAfter(true);
		anim.setDuration(150);
		mUnderLine.startAnimation(anim);
		mUnderLineFromX = mUnderLineWidth * i;
	}

	/**
	 * 设置标签点击事件监听器
	 * 
	 * @param listener
	 *            监听器
	 */
	public void setOnTopIndicatorListener(OnTopIndicatorListener listener) {
		this.mTabListener = listener;
	}

	/**
	 * 标签监听器
	 */
	public interface OnTopIndicatorListener {

		/**
		 * indicator--点击事件
		 * 
		 * @param index
		 *            选中的索引
		 */
		public void onIndicatorSelected(int index);
	}

}
