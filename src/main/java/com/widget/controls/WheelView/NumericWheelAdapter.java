/*
 * Supplies WheelView with one TextView per integer from minValue to maxValue inclusive, each
 * labelled with the number plus an optional suffix. Items are addressed by zero-based index, so
 * index i shows minValue + i. getItem reuses a TextView passed to it and resets its look and text
 * each time.
 */
package com.widget.controls.WheelView;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * Wheel items for the numbers min..max, each followed by the text type (e.g. "年").
 */
public class NumericWheelAdapter {
    protected Context context;
    private int minValue;
    private int maxValue;
    private int textSize = 18;
    private String textType = "";

    public NumericWheelAdapter(Context context, int minValue, int maxValue) {
        this.context = context;
        this.minValue = minValue;
        this.maxValue = maxValue;
    }

    public void setTextSize(int textSize) {
        this.textSize = textSize;
    }

    public void setTextType(String textType) {
        // Null becomes the empty string, so the concatenation never shows the word null.
        this.textType = textType == null ? "" : textType;
    }

    public int getItemsCount() {
        // The range is inclusive: 1900..2020 gives 121 items, while a max below the min gives a
        // count of zero or less.
        return maxValue - minValue + 1;
    }

    public CharSequence getItemText(int index) {
        // Out-of-range indexes yield null, which setText shows as empty text.
        if (index < 0 || index >= getItemsCount())
            return null;
        // With min 1900 and suffix 年, index 5 gives 1905年.
        return (minValue + index) + textType;
    }

    protected void configureTextView(TextView view) {
        view.setTextColor(Color.parseColor("#333333"));
        view.setGravity(Gravity.CENTER);
        view.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
        view.setMaxLines(1);
        int pad = (int) (6 * context.getResources().getDisplayMetrics().density);
        view.setPadding(pad, pad, pad, pad);
    }

    public View getItem(int index, View convertView, ViewGroup parent) {
        TextView view = convertView instanceof TextView ? (TextView) convertView : new TextView(context);
        if (view.getLayoutParams() == null)
            view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
        // Styling is reapplied on every call because a recycled view may come from anywhere.
        configureTextView(view);
        view.setText(getItemText(index));
        return view;
    }
}
