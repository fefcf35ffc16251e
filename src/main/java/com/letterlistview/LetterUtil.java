package com.letterlistview;

import java.io.UnsupportedEncodingException;

/**
 * Letter helpers: the first pinyin letter of a Chinese character from its GB2312 code (level-1
 * characters are ordered by pinyin, so each initial starts at a known code).
 */
public class LetterUtil {

	private static final int[] GB2312_BOUNDS = { 45217, 45253, 45761, 46318, 46826, 47010, 47297, 47614, 48119,
			49062, 49324, 49896, 50371, 50614, 50622, 50906, 51387, 51446, 52218, 52698, 52980, 53689, 54481, 55290 };
	private static final String INITIALS = "ABCDEFGHJKLMNOPQRSTWXYZ";

	public static boolean isLetter(char c) {
		return (c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z');
	}

	/** The first letter of the character's pinyin, or null when it has none. */
	public static String[] getFirstPinyin(char c) {
		if (isLetter(c)) {
			return new String[] { String.valueOf(Character.toUpperCase(c)) };
		}
		try {
			byte[] bytes = String.valueOf(c).getBytes("GB2312");
			if (bytes.length == 2) {
				int code = (bytes[0] & 0xff) << 8 | (bytes[1] & 0xff);
				for (int i = 0; i < INITIALS.length(); i++) {
					if (code >= GB2312_BOUNDS[i] && code < GB2312_BOUNDS[i + 1]) {
						return new String[] { String.valueOf(INITIALS.charAt(i)) };
					}
				}
			}
		} catch (UnsupportedEncodingException e) {
			// GB2312 is always present on Android
		}
		return null;
	}
}
