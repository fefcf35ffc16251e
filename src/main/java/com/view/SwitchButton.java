/*
 * Draws an on/off switch itself: a pill-shaped track, orange when on and grey when off and faded
 * when disabled, with a white thumb at the right or left end. A click through performClick flips
 * the state, redraws and tells the listener 1 or 0. setStatus only stores the state and redraws,
 * so listeners hear only of user toggles.
 */
package com.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

/**
 * On/off switch drawn as a rounded track with a round thumb. A tap toggles it and reports
 * status 1 (on) or 0 (off); setStatus changes it without reporting.
 */
public class SwitchButton extends View {

	private boolean status;
	private OnSwitchChangedListener onSwitchChangedListener;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF rect = new RectF();

	public interface OnSwitchChangedListener {
		void onSwitchChanged(SwitchButton switchButton, int status);
	}

	public SwitchButton(Context context) {
		this(context, null);
	}

	public SwitchButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Without clickable set, a tap would never reach performClick, so the switch could not
		// toggle.
		setClickable(true);
	}

	public void setStatus(boolean on) {
		status = on;
		invalidate();
	}

	public void setOnSwitchChangedListener(OnSwitchChangedListener listener) {
		this.onSwitchChangedListener = listener;
	}

	@Override
	public boolean performClick() {
		// A disabled switch neither toggles nor notifies, and it reports the click as unhandled.
		if (!isEnabled())
			return false;
		setStatus(!status);
		if (onSwitchChangedListener != null)
			onSwitchChangedListener.onSwitchChanged(this, status ? 1 : 0);
		return super.performClick();
	}

	@Override
	public void setEnabled(boolean enabled) {
		super.setEnabled(enabled);
		invalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		float density = getResources().getDisplayMetrics().density;
		// Asks for 52×30dp, but exact or at-most parent specs win through resolveSize; at density
		// 2 the request is 104×60 px.
		setMeasuredDimension(resolveSize((int) (52 * density), widthMeasureSpec),
				resolveSize((int) (30 * density), heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float w = getWidth(), h = getHeight();
		float inset = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2, getResources().getDisplayMetrics());
		paint.setColor(status ? Color.parseColor("#ff9945") : Color.parseColor("#cccccc"));
		paint.setAlpha(isEnabled() ? 255 : 120);
		rect.set(0, 0, w, h);
		canvas.drawRoundRect(rect, h / 2, h / 2, paint);
		paint.setColor(Color.WHITE);
		float radius = h / 2 - inset;
		// The thumb centre sits half a height in from the chosen end, with a radius 2dp smaller
		// than the track's. A 104×60 px switch that is on gets centre (74, 30) and radius 26.
		canvas.drawCircle(status ? w - h / 2 : h / 2, h / 2, radius, paint);
	}
}
