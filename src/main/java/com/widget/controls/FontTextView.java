/*
 * Applies the application-wide typeface, held in a static field on BaseApplication, once at
 * construction. If that field is still null then, the view keeps the default font and never picks
 * up the typeface later.
 */
package com.widget.controls;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.base.BaseApplication;

/**
 * TextView in the app-wide typeface (when it has been loaded).
 */
public class FontTextView extends TextView {

    public FontTextView(Context context) {
        super(context);
        init();
    }

    public FontTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        if (BaseApplication.typeFaceGlobal != null)
            setTypeface(BaseApplication.typeFaceGlobal);
    }
}
