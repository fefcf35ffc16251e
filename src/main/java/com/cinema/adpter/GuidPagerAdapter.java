/*
 * Supplies JazzyViewPager pages, one full-size ImageView per drawable id in the array. Each page
 * is registered with the pager so that destroyItem can later find it by position.
 */
package com.cinema.adpter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.evnodor.AsyncImageLoader;
import com.widget.jazzyviewpager.JazzyViewPager;
import com.widget.jazzyviewpager.OutlineContainer;

public class GuidPagerAdapter extends PagerAdapter {
	private Context context;
	private int[] image;
	private JazzyViewPager mJazzy;
	private AsyncImageLoader imageLoader;
	
	public GuidPagerAdapter(Context context, JazzyViewPager jazzy, int[] image) {
		this.context = context;
		this.image = image;
		this.mJazzy = jazzy;
		imageLoader = new AsyncImageLoader();
	}

	@Override
	public int getCount() {
		return image.length;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		int imgId = image[position];
		ImageView img = new ImageView(context);
		img.setScaleType(ImageView.ScaleType.FIT_XY);
		container.addView(img, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		// Registering by position is what lets destroyItem remove the page through
		// findViewFromObject(position) instead of the object argument.
		mJazzy.setObjectForPosition(img, position);
		img.setImageResource(imgId);
		return img;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView(mJazzy.findViewFromObject(position));
	}

	@Override
	public boolean isViewFromObject(View view, Object obj) {
		// When the view is an OutlineContainer, the page object is matched against its first
		// child, the ImageView; otherwise the view itself must be the object.
		if (view instanceof OutlineContainer) {
			return ((OutlineContainer) view).getChildAt(0) == obj;
		} else {
			return view == obj;
		}
	}
}
