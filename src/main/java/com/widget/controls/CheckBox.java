/*
 * A LinearLayout subclass with no behavior of its own; each constructor passes its arguments to
 * LinearLayout, and the ones taking an AttributeSet also keep it in a field.
 */
package com.widget.controls;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class CheckBox extends LinearLayout {
    private Context context;
    private AttributeSet attrs;

    public CheckBox(Context context) {
        super(context);
        this.context = context;
    }

    public CheckBox(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.attrs = attrs;
        this.context = context;

    }

    public CheckBox(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.attrs = attrs;
    }
}
