package com.widget.jazzyviewpager;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

import java.util.HashMap;

/**
 * ViewPager with a transition effect between pages. Tablet turns the pages like panels around
 * their inner edge. Adapters register each page with
 * setObjectForPosition so that findViewFromObject can give it back by position.
 */
public class JazzyViewPager extends ViewPager {

	/** The names of R.array.jazzy_effects; only Tablet has its own transition, the rest page plainly. */
	public enum TransitionEffect {
		Standard, Tablet, CubeIn, CubeOut, FlipVertical, FlipHorizontal, Stack, ZoomIn, ZoomOut, RotateUp, RotateDown, Accordion
	}

	private final HashMap<Integer, Object> objects = new HashMap<Integer, Object>();

	public JazzyViewPager(Context context) {
		super(context);
	}

	public JazzyViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setTransitionEffect(TransitionEffect effect) {
		if (effect == TransitionEffect.Tablet) {
			setPageTransformer(false, new PageTransformer() {
				@Override
				public void transformPage(View page, float position) {
					boolean turning = position > -1 && position < 1 && position != 0;
					page.setPivotX(position < 0 ? page.getWidth() : 0);
					page.setPivotY(page.getHeight() / 2f);
					page.setRotationY(turning ? -30f * position : 0);
				}
			});
		} else {
			setPageTransformer(false, null);
		}
	}

	public void setObjectForPosition(Object object, int position) {
		objects.put(position, object);
	}

	public View findViewFromObject(int position) {
		Object object = objects.get(position);
		if (object == null)
			return null;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (getAdapter() != null && getAdapter().isViewFromObject(child, object))
				return child;
		}
		return null;
	}
}
