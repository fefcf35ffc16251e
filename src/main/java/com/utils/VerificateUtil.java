/*
 * Client-side format checks using precompiled regular expressions. Each check returns false for
 * null, except that isNickName accepts null or empty when required is false and isUserSignature
 * accepts null.
 */
package com.utils;

import java.util.regex.Pattern;

/**
 * 客户端格式校验（服务器另行校验）
 */
public class VerificateUtil {
	private static final Pattern MOBILE = Pattern.compile("^1\\d{10}$");
	/**
	 * Any 6 to 16 non-whitespace characters, so symbols are allowed.
	 */
	private static final Pattern PASSWORD = Pattern.compile("^\\S{6,16}$");
	private static final Pattern VERIFY_CODE = Pattern.compile("^\\d{4,6}$");
	/**
	 * \w covers ASCII letters, digits and underscore, the range adds common CJK ideographs, and
	 * the final hyphen is literal.
	 */
	private static final Pattern NICK_NAME = Pattern.compile("^[\\w\\u4e00-\\u9fa5-]{1,16}$");
	private static final Pattern EMAIL = Pattern.compile("^[\\w.+-]+@[A-Za-z0-9-]+(\\.[A-Za-z0-9-]+)*\\.[A-Za-z]{2,}$");
	private static final int SIGNATURE_MAX = 50;

	/** 11位手机号，1开头 */
	public static boolean isMobileNO(String mobile) {
		return mobile != null && MOBILE.matcher(mobile).matches();
	}

	/** 6-16位，不含空白 */
	public static boolean isPassword(String password) {
		return password != null && PASSWORD.matcher(password).matches();
	}

	/** 4-6位数字短信验证码 */
	public static boolean isVerifyCode(String verifyCode) {
		return verifyCode != null && VERIFY_CODE.matcher(verifyCode).matches();
	}

	/** 1-16位汉字、字母、数字、下划线或减号；required为false时可为空 */
	public static boolean isNickName(String nickName, boolean required) {
		if (StringUtil.isNullOrEmpty(nickName))
			return !required;
		return NICK_NAME.matcher(nickName).matches();
	}

	/** 可为空，最多50字 */
	public static boolean isUserSignature(String signature) {
		// length counts UTF-16 units, so a character outside the Basic Multilingual Plane counts
		// as two.
		return signature == null || signature.length() <= SIGNATURE_MAX;
	}

	public static boolean isEmail(String email) {
		return email != null && EMAIL.matcher(email).matches();
	}
}
