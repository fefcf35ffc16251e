/*
 * Styles a Button in code with the app typeface if loaded, an orange outline drawable and orange
 * text. Each default is applied only when the XML lacks android:background or android:textColor,
 * which is checked by reading the raw attribute from the android namespace.
 */
package com.widget.controls;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.widget.Button;

import com.base.BaseApplication;
import com.cinema.activity.R;

/**
 * Outlined orange button. A background or text colour given in the layout is kept.
 */
public class LineButton extends Button {

    private static final String ANDROID_NS = "http://schemas.android.com/apk/res/android";

    public LineButton(Context context) {
        this(context, null);
    }

    public LineButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (BaseApplication.typeFaceGlobal != null)
            setTypeface(BaseApplication.typeFaceGlobal);
        // A null attrs means the button was built in code, where there are no layout values to
        // keep.
        if (attrs == null || attrs.getAttributeValue(ANDROID_NS, "background") == null)
            setBackgroundResource(R.drawable.shape_button_line_orange_default);
        if (attrs == null || attrs.getAttributeValue(ANDROID_NS, "textColor") == null)
            setTextColor(Color.parseColor("#ff9945"));
    }
}
