/*
 * Holds one extracted HTML fragment with its character offset in the source, its kind and its
 * text, plus a comparator ordering fragments by that offset.
 */
package com.utils;

import java.util.Comparator;

public class HtmlTarget {

	/** 对象位置 */
	public int index;
	/** 对象类型 */
	public TargetType type;
	/** 对象内容 */
	public String content;

	public enum TargetType {
		Paragraph, 
		Span, 
		Div, 
		Image
	};

	public static Comparator<HtmlTarget> comparator = new Comparator<HtmlTarget>() {
		@Override
		public int compare(HtmlTarget arg0, HtmlTarget arg1) {
			return arg0.index > arg1.index ? 1 : (arg0.index < arg1.index ? -1 : 0);
		}
	};

	/**
	 * Wraps a string so a method can replace its content and the caller sees the shortened text.
	 */
	public static class HtmlReplace {
		public String content;

		public HtmlReplace(String content) {
			this.content = content;
		}
	}
}
