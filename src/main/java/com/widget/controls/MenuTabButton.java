/*
 * A tab button for MainActivity's menu bar: it inflates an icon and a text, reads its index, label
 * and default and selected icons from the MenuTab styled attributes, and becomes selected when
 * tapped. Selecting a tab recolors its text, swaps in the selected icon and walks
 * MainActivity.MenuTabButtonArray to unselect the other tabs that are selected. The click listener
 * is told only when a tap moves the tab into the selected state, with this button and its index.
 */
package com.widget.controls;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.base.BaseApplication;
import com.cinema.activity.MainActivity;
import com.cinema.activity.R;

import org.apache.http.util.TextUtils;

public class MenuTabButton extends FrameLayout {
    private OnMenuTabClickListener onMenuTabClickListener;
    /**
     * True from setSelected until setUnSelected; setSelected reads it on the other tabs and the
     * click handler uses it to ignore repeat taps.
     */
    public boolean onSelected = false;
    private static final int colorFontDefault = Color.parseColor("#606060");
    private static final int colorFontSelected = Color.parseColor("#ff8902");

    private int index;
    private MainActivity mainActivity;
    private LinearLayout linearLayoutButton;
    private TextView textViewText;
    private ImageView imageViewIcon;
    private int iconDefault;
    private int iconSelected;
    private Context context;
    private AttributeSet attrs;

    public MenuTabButton(Context context) {
        super(context);
        this.context = context;
        init();
    }

    public MenuTabButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        this.attrs = attrs;
        init();
    }

    public MenuTabButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        this.attrs = attrs;
        init();
    }

    @SuppressLint("Recycle")
    private void init() {
        // The cast requires a MainActivity context; inflating this view with any other context
        // throws ClassCastException here.
        mainActivity = (MainActivity) context;
        LayoutInflater.from(context).inflate(R.layout.control_menu_tab_button,
                this);
        linearLayoutButton = (LinearLayout) findViewById(R.id.menu_tab_button);
        textViewText = (TextView) findViewById(R.id.menu_tab_button_text);
        textViewText.setTypeface(BaseApplication.typeFaceGlobal);
        textViewText.setTextColor(colorFontDefault);
        imageViewIcon = (ImageView) findViewById(R.id.menu_tab_button_icon);

        // With the one-argument constructor attrs is null, and the returned array then holds only
        // defaults, so the fallback values below apply.
        TypedArray typedArray = context.obtainStyledAttributes(attrs,
                R.styleable.MenuTab);
        if (typedArray != null) {
            // Index 3 is the label text; an empty or missing label keeps the inflated text.
            String text = typedArray.getString(3);// attrs中定义的顺序
            if (!TextUtils.isEmpty(text)) {
                textViewText.setText(text);
            }
            // Index 0 is the tab index handed to the listener, defaulting to 0; the icons fall
            // back to the film drawables when unset.
            index = typedArray.getInt(0, 0);// 如果没有对应的值就返回0:
            iconDefault = typedArray.getResourceId(1, R.drawable.menu_film);
            iconSelected = typedArray.getResourceId(2,
                    R.drawable.menu_film_selected);
            imageViewIcon.setImageResource(iconDefault);
        }
        linearLayoutButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping an already selected tab does nothing, so the listener fires only on a
                // change of selection.
                if (!onSelected) {
                    setSelected();
                    if (onMenuTabClickListener != null) {
                        onMenuTabClickListener.onMenuTabClick(
                                MenuTabButton.this, index);// this即接口中的参数
                    }
                }
            }
        });
    }

    /**
     * Does not call the listener, so selecting a tab from code changes its look without a
     * callback.
     */
    public void setSelected() {
        this.onSelected = true;
        this.textViewText.setTextColor(colorFontSelected);
        imageViewIcon.setImageResource(iconSelected);

        if (mainActivity != null) {
            // Tabs are matched by view id, so each tab in the array needs its own id; with ids 1,
            // 2 and 3 and tab 2 selecting itself, tabs 1 and 3 are unselected if they were
            // selected.
            for (MenuTabButton button : mainActivity.MenuTabButtonArray) {
                if (this.getId() != button.getId()) {
                    if (button.onSelected)
                        button.setUnSelected();
                }
            }
        }
    }

    /**
     * Resets only this tab's flag, text color and icon; other tabs and the listener are left
     * alone.
     */
    public void setUnSelected() {
        this.onSelected = false;
        this.textViewText.setTextColor(colorFontDefault);
        imageViewIcon.setImageResource(iconDefault);
    }

    public void setOnMenuTabClickListener(
            OnMenuTabClickListener onMenuTabClickListener) {
        this.onMenuTabClickListener = onMenuTabClickListener;
    }

    // 回调的接口
    public interface OnMenuTabClickListener {
        void onMenuTabClick(MenuTabButton view, int index);
    }
}
