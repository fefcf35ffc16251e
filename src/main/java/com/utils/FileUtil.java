/*
 * File helpers for external storage: mount and existence checks, UTF-8 text save and read by
 * directory and name, recursive delete, the avatar temp directory from BaseApplication, and Base64
 * decoding into a file. Write and read failures are printed and swallowed, so callers see only a
 * missing file or a null result.
 */
package com.utils;

import android.os.Environment;

import com.base.BaseApplication;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

public class FileUtil {

	/** 外部存储已挂载且可写 */
	public static boolean isSdcardExist() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())
				&& Environment.getExternalStorageDirectory().canWrite();
	}

	public static String getSDPath() {
		return Environment.getExternalStorageDirectory().getAbsolutePath();
	}

	public static boolean isFileExists(String path) {
		return path != null && new File(path).exists();
	}

	public static void createDirFile(String path) {
		new File(path).mkdirs();
	}

	/**
	 * Creates the directory first, then overwrites any existing file with the content's UTF-8
	 * bytes.
	 */
	public static void saveToSDCard(String dir, String name, String content) {
		try {
			createDirFile(dir);
			OutputStream out = new FileOutputStream(new File(dir, name));
			out.write(content.getBytes("UTF-8"));
			out.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/** 文件不存在或读取失败时返回null */
	public static String readSDFile(String dir, String name) {
		File file = new File(dir, name);
		if (!file.exists())
			return null;
		try {
			InputStream in = new FileInputStream(file);
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int n;
			// Copies in 4 KB blocks and decodes only once at the end, so a multi-byte UTF-8
			// character split across two blocks still decodes correctly.
			while ((n = in.read(buffer)) != -1)
				out.write(buffer, 0, n);
			in.close();
			return out.toString("UTF-8");
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	public static void deleteSDFile(String dir, String name) {
		new File(dir, name).delete();
	}

	/**
	 * Depth-first: children are removed before their directory, because File.delete fails on a
	 * non-empty directory. listFiles returns null for a plain file or an unreadable path, and then
	 * only dir itself is deleted.
	 */
	public static void deleteDirectory(File dir) {
		File[] files = dir.listFiles();
		if (files != null) {
			for (File file : files) {
				if (file.isDirectory())
					deleteDirectory(file);
				else
					file.delete();
			}
		}
		dir.delete();
	}

	/** 头像临时目录，以分隔符结尾 */
	public static String getAvatarTempPath() {
		// The directory is created on each call so the returned path can be written to at once.
		createDirFile(BaseApplication.AVATAR_PATH);
		return BaseApplication.AVATAR_PATH + File.separator;
	}

	public static void decoderBase64File(String base64Code, String savePath) {
		try {
			// Any decode or write failure is printed, not thrown.
			Base64Util.decoderBase64File(base64Code, savePath);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
