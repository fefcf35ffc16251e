/*
 * Adds nothing to ImageCircleView; it offers the same circular clipping and the same two
 * constructors under the controls package.
 */
package com.widget.controls;

import android.content.Context;
import android.util.AttributeSet;

import com.view.ImageCircleView;

/**
 * Round avatar image.
 */
public class CircularImage extends ImageCircleView {

    public CircularImage(Context context) {
        super(context);
    }

    public CircularImage(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
