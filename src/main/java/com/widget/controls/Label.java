/*
 * Adds nothing to FontTextView; it is a separate name for the same typeface-applying text view.
 */
package com.widget.controls;

import android.content.Context;
import android.util.AttributeSet;

/**
 * Text label in the app-wide typeface.
 */
public class Label extends FontTextView {

    public Label(Context context) {
        super(context);
    }

    public Label(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
