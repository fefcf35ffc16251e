/*
 * isNullOrEmpty treats null and "" alike but not whitespace; removeEnterAndSpace deletes every CR
 * and LF and then trims, e.g. " a\nb " gives "ab".
 */
package com.utils;

public class StringUtil {

	public static boolean isNullOrEmpty(String str) {
		return str == null || str.length() == 0;
	}

	/**
	 * 去掉换行及首尾空白，null返回""
	 */
	public static String removeEnterAndSpace(String str) {
		if (str == null)
			return "";
		return str.replaceAll("[\\r\\n]", "").trim();
	}
}
