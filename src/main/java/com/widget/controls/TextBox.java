/*
 * An EditText that sets the shared BaseApplication typeface on creation; it offers only the XML
 * constructor.
 */
package com.widget.controls;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

import com.base.BaseApplication;

public class TextBox extends EditText {
    public TextBox(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.setTypeface(BaseApplication.typeFaceGlobal);
    }
}
