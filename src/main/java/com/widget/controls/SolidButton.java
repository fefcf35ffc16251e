package com.widget.controls;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.widget.Button;

import com.base.BaseApplication;
import com.cinema.activity.R;

/**
 * Filled orange button. setDisabled() greys it out and stops clicks; setEnabled() restores it.
 * A background or text colour given in the layout is kept.
 */
public class SolidButton extends Button {

    private static final String ANDROID_NS = "http://schemas.android.com/apk/res/android";

    public SolidButton(Context context) {
        this(context, null);
    }

    public SolidButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (BaseApplication.typeFaceGlobal != null)
            setTypeface(BaseApplication.typeFaceGlobal);
        if (attrs == null || attrs.getAttributeValue(ANDROID_NS, "background") == null) {
            setBackgroundResource(R.drawable.shape_button_solid_orange_default);
            // the padding of the theme's button background it replaces would clip the label
            setPadding(0, 0, 0, 0);
        }
        if (attrs == null || attrs.getAttributeValue(ANDROID_NS, "textColor") == null)
            setTextColor(Color.WHITE);
    }

    public void setEnabled() {
        super.setEnabled(true);
        setClickable(true);
        setBackgroundResource(R.drawable.shape_button_solid_orange_default);
        setTextColor(Color.WHITE);
    }

    public void setDisabled() {
        super.setEnabled(false);
        setClickable(false);
        GradientDrawable grey = new GradientDrawable();
        grey.setColor(Color.parseColor("#cccccc"));
        grey.setCornerRadius(4 * getResources().getDisplayMetrics().density);
        setBackgroundDrawable(grey);
        setTextColor(Color.WHITE);
    }
}
