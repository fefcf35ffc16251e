/*
 * Holds one image request and its result; tasks equal by URL, so loadImage skips a URL already
 * queued.
 */
package com.evnodor;

import android.graphics.Bitmap;
import android.widget.ImageView;

public class ImageLoadTask {
	public Bitmap bitmap;
	public String imageUrl;
	public ImageView imageView;
	public ImageLoader.IImageLoadCallback callback;
	
	@Override
	public boolean equals(Object o) {
		ImageLoadTask task= (ImageLoadTask) o;
		return task!=null?task.imageUrl.equals(imageUrl):false;
	}
}
