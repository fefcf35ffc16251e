/*
 * Carries one bitmap request and its result; tasks equal by URL alone, so pending duplicates are
 * skipped.
 */
package com.evnodor;

import android.graphics.Bitmap;
import android.widget.ImageView;

public class BitmapLoadTask {
	public Bitmap bitmap;
	public String imageUrl;
	public ImageView imageView;
	public BitmapLoadCallback callback;
	
	@Override
	public boolean equals(Object o) {
		BitmapLoadTask task= (BitmapLoadTask) o;
		return task!=null?task.imageUrl.equals(imageUrl):false;
	}
}
