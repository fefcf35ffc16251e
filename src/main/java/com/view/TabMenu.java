/*
 * A horizontal tab bar that builds one clickable text tab per title into a container, with an
 * underline image that slides under the selected tab. Sizing through setTabBtnWidth and a starting
 * tab through setCurrentIdex should come before initTabButton, which lays out the tabs and the
 * underline from those values. Each tab's view id is its list index, so clicks, setCurrentIdex and
 * the listener all work in indexes. The underline is moved between tabs by translate animations,
 * and the last offset is kept in mCurrentCheckedRadioLeft.
 */
package com.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.base.BaseApplication;
import com.cinema.activity.R;
import com.utils.DisplayMetricsUtils;

import java.util.ArrayList;
import java.util.List;

public class TabMenu extends LinearLayout implements View.OnClickListener {

    ViewGroup tabMenuLayout;
    LinearLayout tabMenuContainer;
    ImageView tabMenuUnderline;
    Context context;
    private OnTabMenuClickListener mTabListener;
    List<String> radioButtonList;
    /**
     * Read only by initTabButton, to colour the starting tab and place the underline; clicks
     * update lastCheckedId, not this field.
     */
    int currentIndex = 0;
    float tabBtnMargin = 0;
    float tabBtnWidth = 0;
    private int lastCheckedId; // 上次点击button的ID
    private boolean disabled = false; //整个TabMenu是否disabled

    public interface OnTabMenuClickListener {
        public void onTabMenuClick(int buttonId);
    }

    public TabMenu(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    public TabMenu(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TabMenu(Context context) {
        super(context);
        init(context);
    }

    /**
     * Inflates common_tabmenu with this view as the root, so the returned group is this TabMenu
     * itself; the container and underline must exist in that layout.
     */
    @SuppressLint("NewApi")
    public void init(Context context) {
        this.context = context;
        radioButtonList = new ArrayList<String>();
        tabMenuLayout = (ViewGroup) LayoutInflater.from(context).inflate(R.layout.common_tabmenu, this);
        tabMenuContainer = (LinearLayout) tabMenuLayout.findViewById(R.id.tabmeun_container);
        tabMenuUnderline = (ImageView) tabMenuLayout.findViewById(R.id.tabmeun_underline);
    }

    /**
     * Selects a tab by index without notifying the listener. Before initTabButton there are no
     * tabs to recolour, and initTabButton moves the underline again once the tab width is known.
     */
    public void setCurrentIdex(int id) {
        currentIndex = id;
        lastCheckedId = id;
        this.underLineTrans(id);
        for (int i = 0; i < tabMenuContainer.getChildCount(); i++) {
            TextView tabMenuItem = (TextView) tabMenuContainer.getChildAt(i);
            if (id == i) {
                tabMenuItem.setTextColor(Color.parseColor("#ff9945"));
            } else {
                tabMenuItem.setTextColor(Color.parseColor("#333333"));
            }
        }
    }

    /**
     * The width is used as given in pixels, while the margin is converted from dp; both are read
     * by initTabButton, so call this first.
     */
    public void setTabBtnWidth(float width, float margin) {
        this.tabBtnWidth = width;
        this.tabBtnMargin = DisplayMetricsUtils.dp2px(margin);
    }

    public void setUnderLineVisibile(Boolean vis) {
        int visit = vis ? View.VISIBLE : View.GONE;
        tabMenuUnderline.setVisibility(visit);
    }

    public void initTabButton(List<String> menuStrList) {
        if (menuStrList == null || menuStrList.size() <= 0) {
            return;
        }
        if (tabBtnWidth <= 0) {
            // With no width set, the tabs split the screen width evenly, less both margins: 1080
            // px over 3 tabs with a 10 px margin gives 360 - 20 = 340 px.
            tabBtnWidth = DisplayMetricsUtils.getWidth() / menuStrList.size() - 2 * tabBtnMargin;
        }

        // Start of the first underline animation; the underline's own left margin is already
        // tabBtnMargin.
        mCurrentCheckedRadioLeft = tabBtnMargin;

        {
            // The underline is as wide as one tab and 4 dp high, pinned to the bottom, with the
            // same side margins as a tab.
            RelativeLayout.LayoutParams mLayoutParams = new RelativeLayout.LayoutParams(
                    (int) tabBtnWidth, (int) DisplayMetricsUtils.dp2px(4));
            mLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            mLayoutParams.setMargins((int) tabBtnMargin, 0, (int) tabBtnMargin, 0);
            tabMenuUnderline.setLayoutParams(mLayoutParams);
        }
        // A setCurrentIdex made before this call moved the underline with no tab width yet.
        if (currentIndex != 0)
            underLineTrans(currentIndex);

        // One params object is shared by every tab, so all tabs get the same width and margins.
        LinearLayout.LayoutParams btnParams = new LinearLayout.LayoutParams((int) tabBtnWidth, LayoutParams.MATCH_PARENT);
        btnParams.leftMargin = (int) tabBtnMargin;
        btnParams.rightMargin = (int) tabBtnMargin;

        for (int i = 0; i < menuStrList.size(); i++) {
            TextView header = new TextView(context);
            header.setTypeface(BaseApplication.typeFaceGlobal);
            // The id doubles as the tab index that onClick and the listener receive.
            header.setId(i);
            header.setText(menuStrList.get(i));
            if (i == currentIndex){
                lastCheckedId = i;
                header.setTextColor(Color.parseColor("#ff9945"));
            }
            else{
                header.setTextColor(Color.parseColor("#333333"));
            }

            header.setTextSize(16);
            header.setPadding(0, 10, 0, 10);
            header.setGravity(Gravity.CENTER);
            header.setOnClickListener(this);
            tabMenuContainer.addView(header, btnParams);
        }
    }

    private float mCurrentCheckedRadioLeft = 0;

    /**
     * Slides the underline from the last recorded offset to the slot of checkedId, one slot being
     * a tab plus both margins: width 340 and margin 10 give 360 px, so index 2 lands at 720 px.
     * setFillAfter keeps the underline there after the 100 ms animation, and the offset is stored
     * as the start of the next move.
     */
    public void underLineTrans(int checkedId) {
        TranslateAnimation animation = new TranslateAnimation(
                mCurrentCheckedRadioLeft, (tabBtnWidth + 2 * tabBtnMargin)
                * checkedId, 0f, 0f);
        animation.setInterpolator(new AccelerateDecelerateInterpolator());
        animation.setFillAfter(true);
        animation.setDuration(100);
        tabMenuUnderline.startAnimation(animation);
        mCurrentCheckedRadioLeft = (tabBtnWidth + 2 * tabBtnMargin)
                * checkedId;
    }

    @Override
    public void onClick(View v) {
        if (disabled){
            return;
        }
        int checkedId = v.getId();
        // A click on the tab already selected does nothing and does not notify the listener again.
        if (checkedId == lastCheckedId) {
            return;
        }
        lastCheckedId = checkedId;
        underLineTrans(checkedId);
        for (int i = 0; i < tabMenuContainer.getChildCount(); i++) {
            TextView but_tab = (TextView) tabMenuContainer.getChildAt(i);
            if (but_tab.getId() == checkedId) {
                but_tab.setTextColor(Color.parseColor("#ff9945"));
            }
            else{
                but_tab.setTextColor(getResources().getColor(R.color.black));
            }
        }
        // The listener is told only after the underline and colours have changed.
        if (mTabListener != null) {
            mTabListener.onTabMenuClick(checkedId);
        }
    }

    /**
     * Only blocks clicks; setCurrentIdex still changes the selection.
     */
    public void setDisabled(boolean disabled) {
        this.disabled = disabled;
    }

    public void setOnTabMenuClickListener(OnTabMenuClickListener mTabListener) {
        this.mTabListener = mTabListener;
    }
}
