/*
 * Horizontal scrollable tab strip: a RadioGroup of text-only radio buttons inside a
 * HorizontalScrollView, with an ImageView underline beneath them. Buttons come either from a
 * styled text array, read in the three-argument constructor and built by init, or from a string
 * list passed to initRadioButton. Each button's id is its position, so the checked id doubles as
 * the tab index. Any check change goes to onCheckedChanged, which slides the underline with
 * underLineTrans, recolors the labels and passes the index to the registered listener.
 * setCurrentIdex does the same visual update without checking a button or notifying. Call
 * setRadioBtnWidth before initRadioButton so its width and margin size those buttons.
 */
package com.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;

import com.base.BaseApplication;
import com.cinema.activity.R;
import com.utils.DisplayMetricsUtils;

import java.util.ArrayList;
import java.util.List;

public class SlideTabMenu extends LinearLayout implements RadioGroup.OnCheckedChangeListener {
	
	/**
	 * 滑动标签监听器
	 */
	public interface OnSlideTabMenuClickListener {

		/**
		 * SlideTabMenu--点击事件
		 * @param index 选中的索引
		 */
		public void onSlideTabMenuClick(int index);
	}
	
	/**
	 * Tab labels from the styleable attribute; they stay null with the one-argument constructor,
	 * so init then creates no buttons.
	 */
	private CharSequence[] mLabels;
	ViewGroup slideTabMenuLayout;

	List<String> radioButtonList = new ArrayList<String>();
	
	int currentIndex = 0;
	
	RadioGroup radioGroup;
	
	HorizontalScrollView horizontalScrollView;
	
	ImageView mImageView;
	
	float raidoBtnMargin = 0;
	/**
	 * Set after the superclass constructor returns, so resources are available; both width fields
	 * start at the same dimension until setRadioBtnWidth changes them.
	 */
	float raidoBtnWidth = getResources().getDimension(R.dimen.radiobtn_width);
	float underlineWidth = getResources().getDimension(R.dimen.radiobtn_width);
	
	Context context;

	/**
	 * Left offset in pixels where the last underline animation ended; the next animation starts
	 * here so consecutive moves join up.
	 */
	private float mCurrentCheckedRadioLeft = 0;

	private OnSlideTabMenuClickListener mTabListener;

	public SlideTabMenu(Context context) {
		super(context);
		init(context);
	}

	@SuppressLint("NewApi")
	public SlideTabMenu(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		// Labels are read before init runs because init builds buttons from mLabels; the
		// TypedArray is recycled right after the read.
		TypedArray a = context.obtainStyledAttributes(attrs,R.styleable.TabDiscount, defStyle, 0);
		mLabels = a.getTextArray(0);
		a.recycle();

		init(context);
	}

	public SlideTabMenu(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}
	
	/**
	 * 初始化控件
	 * @param context 上下文语境对象
	 */
	@SuppressLint("NewApi")
	public void init(Context context){
		// Inflating with this as root attaches the layout to this view and returns this view, so
		// the lookups below search the inflated children.
		slideTabMenuLayout = (ViewGroup)LayoutInflater.from(context).inflate(R.layout.common_slidetabmenu, this);
		horizontalScrollView = (HorizontalScrollView) slideTabMenuLayout.findViewById(R.id.slidetabmeun_horiscrollview);
		radioGroup = (RadioGroup) slideTabMenuLayout.findViewById(R.id.slidetabmeun_radioGroup);
		mImageView = (ImageView) slideTabMenuLayout.findViewById(R.id.slidetabmeun_img);
		
		if (mLabels != null && mLabels.length > 0) {
			// One LayoutParams instance is shared by every button; weight 1 spreads leftover width
			// evenly across them.
			LayoutParams btnLp = new LinearLayout.LayoutParams((int)raidoBtnWidth, LayoutParams.MATCH_PARENT);
			btnLp.weight = 1;
			btnLp.leftMargin = (int)raidoBtnMargin;
			btnLp.rightMargin = (int)raidoBtnMargin;
			for (int i = 0; i < mLabels.length; i++) {
				RadioButton radioButton = new RadioButton(context);
				// The id equals the position, which onCheckedChanged relies on when it passes
				// checkedId on as the tab index.
				radioButton.setId(i);
				radioButton.setText(mLabels[i]);
				radioButton.setTextColor(getResources().getColor(R.color.black));
				radioButton.setTextSize(16.0F);
				radioButton.setPadding(10, 10, 10, 10);
				radioButton.setGravity(Gravity.CENTER);
				radioButton.setButtonDrawable(getResources().getDrawable(android.R.color.transparent));
				radioGroup.addView(radioButton, btnLp);
			}
		}
		radioGroup.setOnCheckedChangeListener(this);
	}

	/**
	 * 设置单选按钮宽度
	 * @param radioWidth radiobutton按钮宽度
	 * @param raidoMargin 两侧间隔
	 */
	public void setRadioBtnWidth(float radioWidth,float raidoMargin){
		this.raidoBtnWidth = radioWidth;
		// The margin is given in dp and converted to pixels, while the width is used as given in
		// pixels. The underline is the width minus both margins: a 200px width with 10px margins
		// gives a 180px underline, inset 10px on each side and 4dp tall at the bottom.
		this.raidoBtnMargin = DisplayMetricsUtils.dp2px(raidoMargin);
		underlineWidth = raidoBtnWidth - 2 * raidoBtnMargin;
		mCurrentCheckedRadioLeft = raidoBtnMargin;
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams((int)underlineWidth,(int)DisplayMetricsUtils.dp2px(4));
		params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		params.setMargins((int)raidoBtnMargin, 0, (int)raidoBtnMargin, 0);
		mImageView.setLayoutParams(params);
	}

	/**
	 * 设置当前选中的按钮索引
	 * @param index 当前选中的按钮索引
	 */
	public void setCurrentIdex(int index){
		// Only stores the index, moves the underline and recolors the labels; the RadioGroup's
		// checked state is unchanged and the listener is not called.
		this.currentIndex = index;
		underLineTrans(index); //将下划线指向当前位置
		
		for (int i = 0; i < radioGroup.getChildCount(); i++) {
			RadioButton button = (RadioButton)radioGroup.getChildAt(i);
			if(index == i){
				button.setTextColor(Color.parseColor("#ff9945"));
			} else {
				button.setTextColor(Color.parseColor("#000000"));
			}
		}
	}

	/**
	 * Appends buttons to whatever the group already holds and numbers ids from 0 on each call, so
	 * ids match positions only when the group starts empty; a null list adds nothing. Set
	 * currentIndex first, because it decides which label gets the highlight color here.
	 */
	public void initRadioButton(Context context, List<String> radiobuttonList) {
		if (radiobuttonList != null) {
			
			LayoutParams btnLp = new LinearLayout.LayoutParams((int)raidoBtnWidth, LayoutParams.MATCH_PARENT);
			btnLp.weight = 1;
			btnLp.leftMargin = (int)raidoBtnMargin;
			btnLp.rightMargin = (int)raidoBtnMargin;
			for (int i = 0; i < radiobuttonList.size(); i++) {
				RadioButton radioButton = new RadioButton(context);
				radioButton.setTypeface(BaseApplication.typeFaceGlobal);//设置字体
				radioButton.setId(i);
				radioButton.setText(radiobuttonList.get(i));
				//判断所有的按钮是否那个为当前选中按钮，并设置字体颜色与其他按钮不同
				if(i==currentIndex){
					radioButton.setTextColor(Color.parseColor("#ff9945"));
				}else {
					radioButton.setTextColor(getResources().getColor(R.color.black));
				}
				radioButton.setTextSize(16.0F);
				radioButton.setPadding(0, 10, 0, 10);
				radioButton.setGravity(Gravity.CENTER);
				radioButton.setButtonDrawable(getResources().getDrawable(android.R.color.transparent));
				radioGroup.addView(radioButton, btnLp);
			}
		}
	}

	/**
	 * 下划线动画移动
	 * @param checkedId 选中的下标索引
	 */
	public void underLineTrans(int checkedId){
		// TranslateAnimation offsets are relative to the underline's laid-out position. Example
		// with 120px buttons, going from tab 1 to tab 3: the underline slides from 120 to 360.
		TranslateAnimation anim = new TranslateAnimation(
				mCurrentCheckedRadioLeft,raidoBtnWidth * checkedId, 0f, 0f);
		anim.setInterpolator(new AccelerateDecelerateInterpolator());
		// Fill-after keeps the underline drawn at the end offset, because the animation does not
		// move the view's real layout position.
		anim.setFillAfter(true);
		anim.setDuration(100);
		mImageView.startAnimation(anim);
		mCurrentCheckedRadioLeft = raidoBtnWidth * checkedId;
		// Scrolls so the checked tab sits one button width from the left edge, which keeps the
		// previous tab in view; in the example above the target is x = 240.
		horizontalScrollView.smoothScrollTo((int) mCurrentCheckedRadioLeft - (int) (raidoBtnWidth),0);
	}
	
	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		//下划线动画移动 
		underLineTrans(checkedId);
		
		//判断所有的按钮是否那个为当前选中按钮，并设置字体颜色与其他按钮不同
		for (int i = 0; i < group.getChildCount(); i++) {
			RadioButton button = (RadioButton)group.getChildAt(i);
			// Matches by id, which equals the position when this class built the buttons.
			if(button.getId() == checkedId){
				button.setTextColor(Color.parseColor("#ff9945"));
			} else {
				button.setTextColor(getResources().getColor(R.color.black));
			}
		}
		
		// The listener receives the checked id, here the tab index; nothing is sent when no
		// listener is set.
		if (mTabListener != null) {
			mTabListener.onSlideTabMenuClick(checkedId);
		}
	}

	/**
	 * 设置标签点击事件监听器
	 * @param listener 监听器
	 */
	public void setOnSlideTabMenuClickListener(OnSlideTabMenuClickListener listener){
		this.mTabListener = listener;
	}
	
}
