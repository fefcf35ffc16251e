/*
 * A labelled text field: it inflates a layout with a TextBox, name and description labels, a hint
 * area, a baseline and an error area, then configures them from the Input styled attributes. A
 * text watcher shows the hint area only while the box is empty, and setState switches between
 * showing the baseline and showing the error area. Text and input type calls pass straight through
 * to the inner TextBox.
 */
package com.widget.controls;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.cinema.activity.R;
import com.utils.StringUtil;

public class Input extends FrameLayout {
    private TextBox textBox;
    private Context context;
    private AttributeSet attrs;
    private Label labelName;
    private Label labelDescription;
    private int inputState;
    private RelativeLayout layoutTipContent;
    private RelativeLayout layoutBaseLine;
    private LinearLayout layoutError;
    private String name;
    private String description;
    private String inputPosition;
    private String inputType;

    /**
     * Integer constants for setState; the inner class only groups them under one name.
     */
    public class InputState {
        public static final int Normal = 1;
        public static final int Error = 2;
    }

    /**
     * Any value other than Normal or Error is stored but changes no visibility.
     */
    public void setState(int state) {
        this.inputState = state;
        switch (state) {
            case InputState.Normal:
                // The hidden part is made INVISIBLE rather than GONE, so it keeps its space and
                // the layout does not shift when the state changes.
                layoutBaseLine.setVisibility(View.VISIBLE);
                layoutError.setVisibility(View.INVISIBLE);
                break;
            case InputState.Error:
                layoutBaseLine.setVisibility(View.INVISIBLE);
                layoutError.setVisibility(View.VISIBLE);
                break;
        }
    }

    public Input(Context context) {
        super(context);
        this.context = context;
        init();
    }

    public Input(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        this.attrs = attrs;
        init();
    }

    public Input(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        this.attrs = attrs;
        init();
    }

    @SuppressLint("Recycle")
    private void init() {
        LayoutInflater.from(context).inflate(R.layout.control_input, this);
        // The state starts at Normal without calling setState, so the baseline and error area keep
        // the visibility the layout file gives them.
        inputState = InputState.Normal;
        layoutTipContent = (RelativeLayout) findViewById(R.id.input_tipcontent);
        layoutBaseLine = (RelativeLayout) findViewById(R.id.input_baseline);
        layoutError = (LinearLayout) findViewById(R.id.input_error);
        textBox = (TextBox) findViewById(R.id.input_textbox);
        textBox.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String str = s.toString();
                // Runs on every edit, setText included; for example typing "a" hides the hint area
                // and deleting it shows the area again.
                if (StringUtil.isNullOrEmpty(str)) {
                    layoutTipContent.setVisibility(View.VISIBLE);
                } else {
                    layoutTipContent.setVisibility(View.INVISIBLE);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        labelName = (Label) findViewById(R.id.input_name);
        labelDescription = (Label) findViewById(R.id.input_description);
        if (attrs != null) {
            TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.Input);
            inputPosition = array.getString(0);
            // A position attribute other than "bottom" removes the baseline with GONE; an absent
            // or empty one leaves it as inflated.
            if (!StringUtil.isNullOrEmpty(inputPosition)
                    && !inputPosition.equals("bottom"))
                layoutBaseLine.setVisibility(View.GONE);
            inputType = array.getString(1);
            if (!StringUtil.isNullOrEmpty(inputType)
                    && inputType.equals("password"))
                textBox.setInputType(129);//输入框的input type(text，password)
            name = array.getString(2);
            if (!StringUtil.isNullOrEmpty(name)) {
                labelName.setText(name);
            }
            // Unlike the name, the description is set even when null or empty, replacing whatever
            // text the layout gave the label.
            description = array.getString(3);
            labelDescription.setText(description);
        }
    }

    public void setInputType(int type) {
        textBox.setInputType(type);
    }

    /**
     * Returns the TextBox's own Editable, so changes made through it show in the field.
     */
    public Editable getText() {
        return textBox.getText();
    }

    public void setText(CharSequence content) {
        textBox.setText(content);
    }

    protected void setInputValidation() {

    }

    public interface ITextChanged {
        void onTextChanged(String text);
    }

}
