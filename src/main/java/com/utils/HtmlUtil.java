package com.utils;

import android.annotation.SuppressLint;

import com.utils.HtmlTarget.HtmlReplace;
import com.utils.HtmlTarget.TargetType;

import java.util.ArrayList;
import java.util.Collections;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 
 * HTML相关操作帮助类
 * 
 */
public final class HtmlUtil {

	/**
	 * 将HTML进行对齐分组
	 * @param startTarget 开始Html标志
	 * @param closeTarget 结束Html标志
	 * @param targetType  Html标志与enum对应
	 * @param htmlReplace  需要处理的对象
	 * @param htmlString  原Html字符串
	 * @return  对齐的HtmlTarget类
	 */
	@SuppressLint("DefaultLocale")
	public static ArrayList<HtmlTarget> groupHtmlElements(String startTarget, String closeTarget, TargetType targetType,
			HtmlReplace htmlReplace, String htmlString) {
		//正则匹配规则
		String reg = startTarget + "?(.|[\r\n])+?" + closeTarget;
		// The '?' makes only the last character of startTarget optional, so "<p>?" matches "<p"
		// with or without ">". The lazy +? stops at the first closeTarget, so "<p>a</p><p>b</p>"
		// gives two matches.
		Pattern pattern = Pattern.compile(reg);
		// Matching runs on the shrinking htmlReplace.content, while indexes are looked up in the
		// untouched htmlString.
		Matcher matcher = pattern.matcher(htmlReplace.content);
		ArrayList<HtmlTarget> htmlTargets = new ArrayList<HtmlTarget>();
		int fromIndex = 0;
		while (matcher.find()) {
			String rollTarget = matcher.group(0);
			// Matches come in document order, so each is looked up after the one before it, and
			// identical repeated fragments get indexes of their own.
			int rollIndex = htmlString.indexOf(rollTarget, fromIndex);
			fromIndex = rollIndex + 1;
			HtmlTarget htmlTarget = null;
			if (targetType != TargetType.Image) {
				htmlTarget = new HtmlTarget();
				htmlTarget.index = rollIndex;
				htmlTarget.type = targetType;
				htmlTarget.content = removeHtmlTarget(rollTarget);
				// Fragments with no text left after stripping are dropped.
				if (htmlTarget.content.length() > 0) {
					htmlTargets.add(htmlTarget);
				}
			}

			// 查找img标签
			if (rollTarget.toLowerCase().indexOf("<img") >= 0) {
				String regImg = "src=[\"|']?(.|[\r\n])+?[\"|']";
				Pattern patternImg = Pattern.compile(regImg);
				Matcher matcherImg = patternImg.matcher(rollTarget);
				while (matcherImg.find()) {
					String imgValue = matcherImg.group(0);
					// Cuts the 5 characters of src=" and the closing quote, so src="a.png" becomes
					// a.png.
					imgValue = imgValue.substring(5, imgValue.length() - 1);
					HtmlTarget imgTarget = new HtmlTarget();
					// An image is placed at the last character of its enclosing fragment, so after
					// sorting it follows that fragment's text.
					imgTarget.index = rollIndex + rollTarget.length() - 1;
					imgTarget.content = imgValue;
					imgTarget.type = TargetType.Image;
					htmlTargets.add(imgTarget);
				}
			}
			// 匹配成功后将匹配过的字符串替换掉
			htmlReplace.content = htmlReplace.content.replace(rollTarget, "");
		}
		return htmlTargets;
	}

	/**
	 * 去除字符串中Html标记
	 * @param htmlString 需要处理的字符串
	 * @return 无Html的字符串
	 */
	public static String removeHtmlTarget(String htmlString) {
		if (StringUtil.isNullOrEmpty(htmlString)) {
			// Returns null, not an empty string, whenever StringUtil.isNullOrEmpty accepts the
			// input.
			return null;
		}
		// Order matters: scripts and tags go first, then entities are decoded, then all spaces,
		// tabs and CRLFs are removed. For example, "<p>a &amp; b</p>" becomes "a&b".
		return htmlString.replaceAll("<script[^>]*?>.*?</script>", "").replaceAll("<(.[^>]*)>", "")
				.replaceAll("([\\r\\n])[\\s]+", "").replaceAll("-->", "").replaceAll("<!--.*", "")
				.replaceAll("&(quot|#34);", "\"").replaceAll("&(amp|#38);", "&").replaceAll("&(lt|#60);", "<")
				.replaceAll("&(gt|#62);", ">").replaceAll("&(nbsp|#160);", " ").replaceAll("&(iexcl|#161);", "\\xa1")
				.replaceAll("&(cent|#162);", "\\xa2").replaceAll("&(pound|#163);", "\\xa3")
				.replaceAll("&(copy|#169);", "\\xa9").replaceAll("&#(\\d+);", "").replaceAll("<", "").replaceAll(">", "")
				.replaceAll("\r\n", "").replaceAll("\t", "").replaceAll(" ", "");
	}

	/**
	 * 构建成HtmlTarget类型的列表
	 * @param htmlString Html字符串
	 * @return HtmlTarget列表
	 */
	@SuppressLint("DefaultLocale")
	public static ArrayList<HtmlTarget> builderHtmlTarget(String htmlString) {
		HtmlReplace htmlReplace = new HtmlReplace(htmlString);
		// 正则匹配规则,将html内容提取出来
		ArrayList<HtmlTarget> htmlTargets = groupHtmlElements("<p>", "</p>", TargetType.Paragraph, htmlReplace,
				htmlString);
		htmlTargets.addAll(groupHtmlElements("<div>", "</div>", TargetType.Div, htmlReplace, htmlString));
		htmlTargets.addAll(groupHtmlElements("<span>", "</span>", TargetType.Span, htmlReplace, htmlString));
		// For the Image type, groupHtmlElements makes no text target and only collects src values.
		htmlTargets.addAll(groupHtmlElements("<img", "/>", TargetType.Image, htmlReplace, htmlString));

		// Sorting by index restores document order across the four passes.
		Collections.sort(htmlTargets, HtmlTarget.comparator);
		ArrayList<HtmlTarget> result = new ArrayList<HtmlTarget>();
		String middleContent;
		HtmlTarget currentTarget, nextTarget;
		for (int i = 0; i < htmlTargets.size(); i++) {
			currentTarget = htmlTargets.get(i);
			// Two neighbouring spans are merged when the HTML between them has no line break and
			// no image. The gap starts after the current span's closing tag.
			if (currentTarget.type == TargetType.Span && i < htmlTargets.size() - 1
					&& htmlTargets.get(i + 1).type == TargetType.Span) {
				nextTarget = htmlTargets.get(i + 1);
				middleContent = htmlString.substring(htmlString.indexOf("</span>", currentTarget.index) + 7,
						nextTarget.index);
				middleContent = middleContent.toLowerCase();
				if (middleContent.indexOf("<br/>") < 0 && middleContent.indexOf("<br />") < 0
						&& middleContent.indexOf("<br>") < 0 && middleContent.indexOf("<img") < 0) {
					currentTarget.content += nextTarget.content;
					// Skip the merged span, so it is not added a second time.
					i++;
				}
			}
			result.add(currentTarget);
		}

		return result;
	}

	/**
	 * 添加追加到HtmlTarget队列中
	 * @param htmlString Html字符串
	 * @param htmlTargets HtmlTarget队列
	 * @param targetContents 需要添加的内容
	 * @param targetType 目标类型，与枚举对应
	 */
	private static void appendHtmlTargets(String htmlString, ArrayList<HtmlTarget> htmlTargets,
			ArrayList<String> targetContents, TargetType targetType) {
		for (String item : targetContents) {
			HtmlTarget target = new HtmlTarget();
			target.index = htmlString.indexOf(item);
			target.content = item;
			target.type = TargetType.Div;
			htmlTargets.add(target);
		}

	}
}
