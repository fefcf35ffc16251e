/*
 * Bitmap helpers: load from a file, a resource, a URL (through NetUtil.download, with optional
 * caching of the bytes to a file) or Base64; encode to Base64 JPEG; save to disk; downsample while
 * decoding; round the corners. Most failures return null rather than throw.
 */
package com.utils;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;

public class ImageUtils {

	public static Bitmap getBitmapFromFile(String path) {
		if (!FileUtil.isFileExists(path))
			return null;
		return BitmapFactory.decodeFile(path);
	}

	/**
	 * 下载图片，saveToSd为true时同时写入cachePath；失败返回null
	 */
	public static Bitmap getBitmapForUrl(String url, String cachePath, boolean saveToSd) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// The whole image is buffered in memory so the same bytes can be both written to the cache
		// file and decoded.
		if (!NetUtil.download(url, out))
			return null;
		byte[] data = out.toByteArray();
		if (saveToSd && cachePath != null) {
			try {
				File file = new File(cachePath);
				if (file.getParentFile() != null)
					file.getParentFile().mkdirs();
				FileOutputStream fos = new FileOutputStream(file);
				fos.write(data);
				fos.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		// A successful download can still give null here when the bytes are not a decodable image.
		return BitmapFactory.decodeByteArray(data, 0, data.length);
	}

	/**
	 * Same as getBitmapForUrl, with hasSd deciding whether to cache.
	 */
	public static Bitmap loadHttpBitmap(String url, String cachePath, boolean hasSd) {
		return getBitmapForUrl(url, cachePath, hasSd);
	}

	/**
	 * 按2的幂缩小解码，使宽高不超过maxWidth x maxHeight
	 */
	public static Bitmap createBitmap(String path, int maxWidth, int maxHeight) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		// The first pass reads only the dimensions and allocates no pixels.
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		int sample = 1;
		// Doubles the sample until both scaled sizes fit, e.g. 4000x3000 within 1000x1000 gives
		// 4000/4=1000 and 3000/4=750, so sample 4. An unreadable file reports -1 for both sizes,
		// and sample stays 1.
		while (options.outWidth / sample > maxWidth || options.outHeight / sample > maxHeight)
			sample *= 2;
		options.inJustDecodeBounds = false;
		options.inSampleSize = sample;
		return BitmapFactory.decodeFile(path, options);
	}

	public static Bitmap getBitmapFromResource(Resources res, int resId) {
		return BitmapFactory.decodeResource(res, resId);
	}

	public static Bitmap getBitmapFromString(String base64) {
		byte[] data = Base64.decode(base64, Base64.DEFAULT);
		return BitmapFactory.decodeByteArray(data, 0, data.length);
	}

	public static String getStringFromBitmap(Bitmap bitmap) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// JPEG at quality 80, so any alpha channel is lost.
		bitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
		return Base64.encodeToString(out.toByteArray(), Base64.DEFAULT);
	}

	public static void savePhotoToSDCard(Bitmap bitmap, String path) {
		File parent = new File(path).getParentFile();
		if (parent != null)
			parent.mkdirs();
		// The extension picks the format: ".png" in any case gives PNG, anything else JPEG.
		ImageHelper.bitmapSave(path, bitmap, path.toLowerCase().endsWith(".png") ? Bitmap.CompressFormat.PNG
				: Bitmap.CompressFormat.JPEG);
	}

	/**
	 * 圆角图，圆角半径为短边乘以ratio（0.5为圆形）
	 */
	public static Bitmap toRoundBitmap(Bitmap bitmap, float ratio) {
		int width = bitmap.getWidth();
		int height = bitmap.getHeight();
		Bitmap output = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		// Example: a 200x100 bitmap with ratio 0.5 gets radius 50, a pill shape; a square one
		// becomes a circle.
		float radius = Math.min(width, height) * ratio;
		canvas.drawRoundRect(new RectF(0, 0, width, height), radius, radius, paint);
		// SRC_IN keeps the source pixels only where the rounded rectangle was drawn, so the
		// corners stay transparent.
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		canvas.drawBitmap(bitmap, 0, 0, paint);
		return output;
	}
}
