/*
 * Builds a horizontal row in code: a padded icon ImageView, then a single-line EditText with a
 * transparent background that takes the remaining width. Layout attributes are read once in the
 * constructor. getText, setText, setInputType and focus requests all go to the inner EditText, so
 * callers treat the whole row as one input.
 */
package com.widget.controls;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.Rect;
import android.text.Editable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.base.BaseApplication;

/**
 * Edit box with an icon on its left. The layout gives the icon (android:src), the hint
 * (android:hint) and the input type (android:inputType).
 */
public class IconInput extends LinearLayout {
    // obtainStyledAttributes needs the attrs sorted by id: src < hint < inputType.
    private static final int[] ATTRS = { android.R.attr.src, android.R.attr.hint, android.R.attr.inputType };

    private ImageView imageViewIcon;
    private EditText editText;

    public IconInput(Context context) {
        this(context, null);
    }

    public IconInput(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        // Gives 8dp of padding on each side of the icon, which is 16 px at density 2.
        int pad = (int) (8 * getResources().getDisplayMetrics().density);
        imageViewIcon = new ImageView(context);
        imageViewIcon.setPadding(pad, 0, pad, 0);
        addView(imageViewIcon, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        editText = new EditText(context);
        editText.setSingleLine(true);
        editText.setBackgroundColor(Color.TRANSPARENT);
        if (BaseApplication.typeFaceGlobal != null)
            editText.setTypeface(BaseApplication.typeFaceGlobal);
        // Width 0 with weight 1 lets the edit box fill whatever width the icon leaves.
        addView(editText, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        if (attrs != null) {
            TypedArray array = context.obtainStyledAttributes(attrs, ATTRS);
            // Without android:src the icon is removed from layout (GONE), so the edit box starts
            // at the left edge.
            if (array.hasValue(0))
                imageViewIcon.setImageDrawable(array.getDrawable(0));
            else
                imageViewIcon.setVisibility(GONE);
            editText.setHint(array.getText(1));
            // Calls setInputType only when the layout gave a value, so otherwise the EditText
            // keeps its own default instead of getting 0.
            if (array.hasValue(2))
                editText.setInputType(array.getInt(2, 0));
            array.recycle();
        }
    }

    public Editable getText() {
        return editText.getText();
    }

    public void setText(CharSequence text) {
        editText.setText(text);
    }

    public void setInputType(int type) {
        editText.setInputType(type);
    }

    @Override
    public boolean requestFocus(int direction, Rect previouslyFocusedRect) {
        // Focus requests on the row are handed to the edit box, so focusing the control focuses
        // the text field.
        return editText.requestFocus(direction, previouslyFocusedRect);
    }
}
