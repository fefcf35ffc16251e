package com.view;

import android.content.Context;
import android.text.Spanned;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.TextView;

import com.utils.XMPPHelper;

/**
 * TextView that shows the emoticon codes [zemoN] of plain text as images. Text that already
 * carries spans is shown as given.
 */
public class EmoticonsTextView extends TextView {

	public EmoticonsTextView(Context context) {
		super(context);
	}

	public EmoticonsTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public void setText(CharSequence text, BufferType type) {
		if (!TextUtils.isEmpty(text) && !(text instanceof Spanned)) {
			text = XMPPHelper.convertNormalStringToSpannableString(getContext(), text.toString(), false);
		}
		super.setText(text, type);
	}
}
