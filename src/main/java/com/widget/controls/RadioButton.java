/*
 * A check-style option with an icon and a label that it finds by view tag in its inflated layout.
 * The text and the default and checked icons come from the RadioButton styled attributes;
 * setChecked and setUnchecked swap the icon background and the text color, and the control starts
 * unchecked. It keeps no checked flag, so which option is checked is known only to the code
 * calling these methods.
 */
package com.widget.controls;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.cinema.activity.R;

public class RadioButton extends LinearLayout {

    private Context context;
    private AttributeSet attrs;
    private String text;
    private int iconDefault;
    private int iconChecked;
    private ImageView imageViewIcon;
    private Label labelText;
    private static final int textColorDefault = Color.parseColor("#bbbbbb"); // 未选中时的文字颜色
    private static final int textColorChecked = Color.parseColor("#222222");

    public RadioButton(Context context) {
        super(context);
        this.context = context;
        init();
    }

    public RadioButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        this.attrs = attrs;
        init();
    }

    public RadioButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        this.attrs = attrs;
        init();
    }

    @SuppressLint("Recycle")
    private void init() {
        LayoutInflater.from(context).inflate(R.layout.control_radio_button,
                this);
        // Without attrs the text stays null and both icon ids stay 0, so the label is blank and
        // the icon gets no background.
        if (attrs != null) {
            TypedArray typedArray = context.obtainStyledAttributes(attrs,
                    R.styleable.RadioButton);
            text = typedArray.getString(0);
            // Both icons default to icon_empty when their attribute is missing.
            iconDefault = typedArray.getResourceId(1, R.drawable.icon_empty);
            iconChecked = typedArray.getResourceId(2, R.drawable.icon_empty);
        }
        this.setClickable(true);
        // Found by tag rather than id, so the inflated layout must tag its views with these exact
        // strings.
        imageViewIcon = (ImageView) findViewWithTag("radio_button_icon");
        labelText = (Label) findViewWithTag("radio_button_text");
        labelText.setText(text);
        // Runs last because it needs the icon and label found above.
        setUnchecked();
    }

    public void setChecked() {
        imageViewIcon.setBackgroundResource(iconChecked);
        labelText.setTextColor(textColorChecked);
    }

    public void setUnchecked() {
        imageViewIcon.setBackgroundResource(iconDefault);
        labelText.setTextColor(textColorDefault);
    }
}
