/*
 * A LinearLayout that will not enter the pressed state while its parent is pressed, so pressing
 * the parent does not also highlight this child; releasing the press is always passed on.
 */
package com.widget.controls;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

public class LinearButton extends LinearLayout {

    public LinearButton(Context context) {
        super(context);
    }

    public LinearButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LinearButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void setPressed(boolean flag) {
        if (flag && ((View) getParent()).isPressed()) {
            return;
        }
        super.setPressed(flag);
    }

}
