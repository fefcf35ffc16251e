/*
 * Converts between Base64 text and files or UTF-8 strings using Android's Base64 with DEFAULT
 * flags, whose encoded output wraps lines and ends with a newline. The two file methods pass I/O
 * errors to the caller, while the two string methods catch every exception and return an empty
 * string instead.
 */
package com.utils;

import android.util.Base64;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;

public class Base64Util {

	/**
	 * 编码文件Base64，该方法执行效率低不建议使用。
	 * 
	 * @param filePath
	 *            需要编码的文件的路径
	 * @return 编码后的字符串
	 * @throws Exception
	 */
	public final static String encodeBase64File(String filePath) throws Exception {
		File file = new File(filePath);
		FileInputStream inFile = new FileInputStream(file);
		// The buffer is sized from the file's length, so the whole file is held in memory at once.
		byte[] buffer = new byte[(int) file.length()];
		inFile.read(buffer);
		inFile.close();
		return Base64.encodeToString(buffer, Base64.DEFAULT);
	}

	/**
	 * 解码文件Base64，该方法执行效率低不建议使用。
	 * 
	 * @param bae64Code
	 *            加密后的字符串
	 * @param savePath
	 *            文件保存的路径
	 * @throws Exception
	 */
	public final static void decoderBase64File(String bae64Code, String savePath) throws Exception {
		byte[] buffer = Base64.decode(bae64Code, Base64.DEFAULT);
		FileOutputStream out = new FileOutputStream(savePath);
		out.write(buffer);
		out.close();
	}

	/**
	 * 编码内容Base64
	 * 
	 * @param str
	 *            需要编码的字符串
	 * @return 编码后的字符串
	 */
	public final static String encodeBase64(String str) {
		String base64Str = "";
		try {
			// A null str throws here, is caught, and the method returns the empty string.
			byte[] buffer = str.getBytes("UTF8");
			base64Str = Base64.encodeToString(buffer, Base64.DEFAULT);
		} catch (Exception e) {
		}

		return base64Str;
	}

	/**
	 * Base64解码
	 * 
	 * @param base64
	 *            加密后的字符串
	 * @return 解码后的字符串
	 */
	public final static String decoderBase64(String base64) {
		String decodeBase64 = "";
		try {
			// Malformed Base64 makes decode throw IllegalArgumentException, which is caught, so
			// bad input also yields the empty string.
			byte[] codeByes = Base64.decode(base64.getBytes("UTF8"), Base64.DEFAULT);
			decodeBase64 = new String(codeByes, "UTF8");
		} catch (Exception e) {

		}
		return decodeBase64;
	}
}
