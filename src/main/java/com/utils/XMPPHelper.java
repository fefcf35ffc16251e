/*
 * Two text helpers for chat: one cuts an XMPP JID down to the part before '@', the other turns
 * emoticon codes of the form "[zemo" digits "]" into inline image spans, taking resource ids from
 * BaseApplication.mEmoticonsId.
 */
package com.utils;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ImageSpan;

import com.base.BaseApplication;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * XMPP相关的工具: JID拆分, 表情转换
 */
public class XMPPHelper {
	private static final Pattern EMOTION_PATTERN = Pattern.compile("\\[zemo\\d+\\]");

	/**
	 * 取JID的用户部分: node@domain/res 得到 node; 没有@的(服务器域名)原样返回
	 */
	public static String splitJidAndServer(String jid) {
		// Example: "bob@host/phone" gives "bob"; null or a bare domain comes back unchanged.
		if (jid == null || jid.indexOf('@') < 0)
			return jid;
		return jid.substring(0, jid.indexOf('@'));
	}

	/**
	 * 把文本中的[zemoN]表情码替换为表情图片
	 *
	 * @param small 是否小尺寸(列表中显示)
	 */
	public static CharSequence convertNormalStringToSpannableString(Context context, String message, boolean small) {
		String text = message == null ? "" : message;
		SpannableString spannable = new SpannableString(text);
		// 18 or 24 dp converted to pixels by the display density and truncated to an int.
		int size = (int) (context.getResources().getDisplayMetrics().density * (small ? 18 : 24));
		Matcher matcher = EMOTION_PATTERN.matcher(text);
		while (matcher.find()) {
			Integer resId = BaseApplication.mEmoticonsId.get(matcher.group());
			// Codes with no mapped resource stay as plain text.
			if (resId == null || resId == 0)
				continue;
			Drawable drawable = context.getResources().getDrawable(resId);
			drawable.setBounds(0, 0, size, size);
			// The image covers exactly the characters of the matched code, and the text itself is
			// not changed.
			spannable.setSpan(new ImageSpan(drawable, ImageSpan.ALIGN_BOTTOM), matcher.start(), matcher.end(),
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		return spannable;
	}
}
