/*
 * Shows a horizontally scrolling row of film cover images, one tappable item per Film, with the
 * selected item in orange and the rest in white. initRadioButton inflates each item into the
 * RadioGroup, using its list index as the view ID, and loads its cover asynchronously. A tap
 * recolours every item, scrolls the row and reports the index to the registered listener.
 * setRadioBtnWidth and setCurrentIdex must be called before initRadioButton, which reads the
 * width, margin and starting index when it builds the items.
 */
package com.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;

import com.cinema.activity.R;
import com.cinema.entity.Film;
import com.evnodor.AsyncImageLoader;
import com.evnodor.BitmapLoadCallback;
import com.utils.DisplayMetricsUtils;
import com.utils.StringUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * <br/>
 * 【类的功能说明】
 * <li>radiogroup
 * <li>+linearlayout
 * 
 */
public class SlideTabImageMenu extends LinearLayout implements RadioGroup.OnCheckedChangeListener {
	/**
	 * Receives the selected index; while it is null, tapping an item does nothing at all, neither
	 * recolouring nor scrolling.
	 */
	private OnSlideTabImageMenuClickListener mTabListener;

	Context context;
	List<Film> radioButtonList = new ArrayList<Film>();
	int currentIndex = 0;
	/**
	 * Item width in pixels, read from the dimension resource until setRadioBtnWidth replaces it;
	 * it is also the step for scroll positions.
	 */
	float raidoBtnWidth = this.getResources().getDimension(R.dimen.radiobtn_width);
	float underlineWidth = this.getResources().getDimension(R.dimen.radiobtn_width);// 默认下划线框的宽度
	float raidoBtnMargin = 0; // 间距
	private float mCurrentCheckedRadioLeft = 0.0f;// 当前最左边距

	ViewGroup slideTabMenuLayout;
	HorizontalScrollView horizontalScrollView;
	RadioGroup radioGroup;
	ImageView mImageView;

	private AsyncImageLoader imageLoader;

	public SlideTabImageMenu(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public SlideTabImageMenu(Context context) {
		super(context);
		init(context);
	}

	@SuppressLint("NewApi")
	public SlideTabImageMenu(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	@SuppressLint("NewApi")
	public void init(Context context) {
		slideTabMenuLayout = (ViewGroup) LayoutInflater.from(context).inflate(R.layout.common_slidetabmenu, this);
		horizontalScrollView = (HorizontalScrollView) slideTabMenuLayout.findViewById(R.id.slidetabmeun_horiscrollview);
		radioGroup = (RadioGroup) slideTabMenuLayout.findViewById(R.id.slidetabmeun_radioGroup);
		mImageView = (ImageView) slideTabMenuLayout.findViewById(R.id.slidetabmeun_img);

		imageLoader = new AsyncImageLoader();
		radioGroup.setOnCheckedChangeListener(this);
	}

	/**
	 * 设置逐渐导航button的宽度和左右margin边距
	 * 
	 * @param radioWidth
	 *            整个button的宽度
	 * @param raidoMargin
	 *            左右边距
	 */
	public void setRadioBtnWidth(float radioWidth, float raidoMargin) {
		raidoBtnWidth = radioWidth;
		raidoBtnMargin = DisplayMetricsUtils.dp2px(raidoMargin);
		// The width is taken as pixels while the margin is converted from dp; if the margin
		// converts to 10 px, a 200 px width gives a 180 px underline.
		underlineWidth = raidoBtnWidth - (2 * raidoBtnMargin);
		mCurrentCheckedRadioLeft = raidoBtnMargin;
	}

	/**
	 * 设置当前的索引
	 * 
	 * @param index
	 */
	public void setCurrentIdex(int index) {
		// Only initRadioButton reads this, to pick the item that starts highlighted; taps do not
		// update it.
		currentIndex = index;
	}

	/**
	 * 逐渐构建tab导航
	 * 
	 * @param context
	 * @param list
	 */
	public void initRadioButton(Context context, List<Film> list) {
		mImageView.setVisibility(View.GONE);
		LayoutInflater inflater = LayoutInflater.from(context);
		if (null != list) {
			// A single LayoutParams instance is shared by every item, giving each the same width,
			// margins and weight 1.
			LinearLayout.LayoutParams layoutParam = new LinearLayout.LayoutParams((int) raidoBtnWidth, LayoutParams.MATCH_PARENT);
			layoutParam.weight = 1;
			layoutParam.leftMargin = (int) raidoBtnMargin;
			layoutParam.rightMargin = (int) raidoBtnMargin;

			for (int i = 0; i < list.size(); i++) {
				// Copied to a final local so the click listener reports this item's own index.
				final int index = i;
				Film f = list.get(i);
				View view = inflater.inflate(R.layout.common_slidetab_image_menu, null);
				LinearLayout sliderLayout = (LinearLayout) view.findViewById(R.id.slide_tab_layout);
				ImageView slideImageView = (ImageView) view.findViewById(R.id.slide_tab_img);
				// Items without a cover path keep the layout's default image. A null bitmap from
				// the loader also leaves the image view unchanged.
				if (!StringUtil.isNullOrEmpty(f.CoverPath)) {
					imageLoader.loadBitmap(slideImageView, f.CoverPath, new BitmapLoadCallback() {
						@Override
						public void onObtainBitmap(Bitmap bitmap, ImageView imageView, String imageUrl) {
							if (bitmap != null) {
								imageView.setImageBitmap(bitmap);
							}
						}
					});
				}

				if (i == currentIndex) {
					sliderLayout.setBackgroundColor(getResources().getColor(R.color.orange));
				} else {
					sliderLayout.setBackgroundColor(getResources().getColor(R.color.white));
				}
				// The view ID equals the list index, and both the click handler and
				// onCheckedChanged compare against it to find the selected item.
				view.setId(i);
				sliderLayout.setPadding(10, 10, 10, 10);

				view.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						if (null != mTabListener) {
							mTabListener.onSlideTabImageMenuClick(index);
							for (int i = 0; i < radioGroup.getChildCount(); i++) {
								LinearLayout currentView = (LinearLayout) radioGroup.getChildAt(i);
								if (currentView.getId() == index) {
									currentView.setBackgroundColor(getResources().getColor(R.color.orange));
								} else {
									currentView.setBackgroundColor(getResources().getColor(R.color.white));
								}
							}
							mCurrentCheckedRadioLeft = raidoBtnWidth * index;
							// Scrolls so the item before the tapped one sits at the left edge:
							// with a 100 px width, tapping index 3 gives a left of 300 and a
							// scroll to x = 200.
							horizontalScrollView.smoothScrollTo((int) mCurrentCheckedRadioLeft - (int) raidoBtnWidth, 0);
						}
					}
				});

				radioGroup.addView(view, layoutParam);
			}
		}
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// Runs when a RadioButton in the group is checked; it recolours items by comparing their
		// IDs with checkedId and passes checkedId on as the index.
		for (int i = 0; i < group.getChildCount(); i++) {
			LinearLayout currentView = (LinearLayout) group.getChildAt(i);
			if (currentView.getId() == checkedId) {
				currentView.setBackgroundColor(getResources().getColor(R.color.orange));
			} else {
				currentView.setBackgroundColor(getResources().getColor(R.color.white));
			}

		}

		if (null != mTabListener) {
			mTabListener.onSlideTabImageMenuClick(checkedId);
		}
	}

	public void setOnSlideTabImageMenuClickListener(OnSlideTabImageMenuClickListener listener) {
		mTabListener = listener;
	}

	/**
	 * <br/>
	 * 【点击监听】
	 * 
	 */
	public interface OnSlideTabImageMenuClickListener {
		public void onSlideTabImageMenuClick(int id);
	}
}
