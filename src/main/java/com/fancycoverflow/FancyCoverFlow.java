/*
 * Gallery subclass that draws each child with a static transformation based on how far the child's
 * centre lies from the gallery's centre: effectOf maps that distance to -1..1, and
 * getChildStaticTransformation and drawChild scale rotation, alpha, size and colour saturation by
 * it. The superclass item-selected listener is taken over internally, so each selection first
 * reports the adapter's FilmBasic and the child's bitmap to the OnItemChangeListener, then
 * forwards to any listener set through setOnItemSelectedListener. dispatchDraw reports the
 * selected item again once its ImageView shows a different bitmap, as after an image finishes
 * loading.
 */
package com.fancycoverflow;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Camera;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Transformation;
import android.widget.AdapterView;
import android.widget.Gallery;
import android.widget.ImageView;

import com.cinema.entity.FilmBasic;

/**
 * Gallery that shows its items as a cover flow: items away from the centre are rotated, scaled
 * down, faded and desaturated. Each change of the selected item is reported with the item's film
 * and the bitmap of its cover.
 */
@SuppressWarnings("deprecation")
public class FancyCoverFlow extends Gallery {

	public interface OnItemChangeListener {
		void onItemSelectChanged(Bitmap bitmap, FilmBasic film);
	}

	public static class LayoutParams extends Gallery.LayoutParams {
		public LayoutParams(int w, int h) {
			super(w, h);
		}
	}

	private final Camera camera = new Camera();
	/**
	 * Degrees of Y rotation for a child a full item width from the centre; 0 skips the camera
	 * step.
	 */
	private int maxRotation = 75;
	/**
	 * The first three apply in full at effect ±1 and fade linearly to 1, no change, at the centre;
	 * scaleDownGravity is the vertical pivot fraction used when scaling.
	 */
	private float unselectedAlpha = 1f, unselectedSaturation = 1f, unselectedScale = 1f, scaleDownGravity = 0.5f;
	private OnItemChangeListener itemChangeListener;
	private OnItemSelectedListener itemSelectedListener;
	/**
	 * Compared by identity in dispatchDraw to tell a newly loaded cover from one already reported.
	 */
	private Bitmap reportedBitmap; // 已通知的封面, 封面异步加载完成后再通知一次

	public FancyCoverFlow(Context context) {
		this(context, null);
	}

	public FancyCoverFlow(Context context, AttributeSet attrs) {
		this(context, attrs, android.R.attr.galleryStyle);
	}

	public FancyCoverFlow(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		// Without this Gallery does not call getChildStaticTransformation for its children.
		setStaticTransformationsEnabled(true);
		// Set through super so the internal listener is installed once; the public setter below
		// only stores the client's listener.
		super.setOnItemSelectedListener(new OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				notifyItemChange(view, position);
				if (itemSelectedListener != null) {
					itemSelectedListener.onItemSelected(parent, view, position, id);
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
				if (itemSelectedListener != null) {
					itemSelectedListener.onNothingSelected(parent);
				}
			}
		});
	}

	public void setOnItemChangeListener(OnItemChangeListener listener) {
		itemChangeListener = listener;
	}

	@Override
	public void setOnItemSelectedListener(OnItemSelectedListener listener) {
		// Does not call super, so the internal listener stays installed and keeps reporting item
		// changes.
		itemSelectedListener = listener;
	}

	public void setMaxRotation(int maxRotation) {
		this.maxRotation = maxRotation;
	}

	@Override
	public void setUnselectedAlpha(float unselectedAlpha) {
		super.setUnselectedAlpha(unselectedAlpha);
		// Kept locally because getChildStaticTransformation computes alpha from this field.
		this.unselectedAlpha = unselectedAlpha;
	}

	public void setUnselectedSaturation(float unselectedSaturation) {
		this.unselectedSaturation = unselectedSaturation;
	}

	public void setUnselectedScale(float unselectedScale) {
		this.unselectedScale = unselectedScale;
	}

	/** 缩小时的纵向基准: 0 顶部, 0.5 居中, 1 底部 */
	public void setScaleDownGravity(float scaleDownGravity) {
		this.scaleDownGravity = scaleDownGravity;
	}

	private void notifyItemChange(View view, int position) {
		// Nothing is reported without a listener or adapter, or for an out-of-range position such
		// as -1 when nothing is selected.
		if (itemChangeListener == null || getAdapter() == null || position < 0 || position >= getAdapter().getCount()) {
			return;
		}
		Object item = getAdapter().getItem(position);
		// Only FilmBasic items are reported, possibly with a null bitmap; recording the bitmap
		// stops dispatchDraw from reporting it again.
		if (item instanceof FilmBasic) {
			reportedBitmap = bitmapOf(view);
			itemChangeListener.onItemSelectChanged(reportedBitmap, (FilmBasic) item);
		}
	}

	/**
	 * null unless the view is an ImageView showing a BitmapDrawable.
	 */
	private static Bitmap bitmapOf(View view) {
		if (view instanceof ImageView) {
			Drawable drawable = ((ImageView) view).getDrawable();
			if (drawable instanceof BitmapDrawable) {
				return ((BitmapDrawable) drawable).getBitmap();
			}
		}
		return null;
	}

	// 相对中心的偏移, -1..1, 一个条目宽度外为 ±1
	private float effectOf(View child) {
		int width = child.getWidth();
		if (width == 0) {
			// Width is zero before layout; returning 0 avoids a division by zero.
			return 0;
		}
		// Centre of the content area, e.g. width 1000 with left padding 40 and right padding 60
		// gives (1000 + 40 - 60) / 2 = 490.
		float center = (getWidth() + getPaddingLeft() - getPaddingRight()) / 2f;
		// Example: a 200-wide child with left 490 has its centre at 590, so the offset is (490 -
		// 590) / 200 = -0.5; children left of the centre get positive values.
		float offset = (center - (child.getLeft() + width / 2f)) / width;
		return Math.max(-1f, Math.min(1f, offset));
	}

	@Override
	protected boolean getChildStaticTransformation(View child, Transformation t) {
		float effect = effectOf(child);
		float amount = Math.abs(effect);
		int w = child.getWidth(), h = child.getHeight();
		t.clear();
		t.setTransformationType(Transformation.TYPE_BOTH);
		// Example: unselectedAlpha 0.4 at effect 0.5 gives alpha 1 - 0.5 * 0.6 = 0.7.
		t.setAlpha(1f - amount * (1f - unselectedAlpha));
		Matrix matrix = t.getMatrix();
		if (maxRotation != 0) {
			camera.save();
			// The angle's sign follows effect, so children on opposite sides turn opposite ways.
			camera.rotateY(effect * maxRotation);
			camera.getMatrix(matrix);
			camera.restore();
			// Moves the rotation pivot from the child's top-left corner to its centre.
			matrix.preTranslate(-w / 2f, -h / 2f);
			matrix.postTranslate(w / 2f, h / 2f);
		}
		float scale = 1f - amount * (1f - unselectedScale);
		// Pivot is the horizontal centre at scaleDownGravity of the height; e.g. scale 0.8 with
		// gravity 1 keeps the bottom edge fixed and shrinks toward it.
		matrix.postScale(scale, scale, w / 2f, h * scaleDownGravity);
		return true;
	}

	@Override
	protected boolean drawChild(Canvas canvas, View child, long drawingTime) {
		// Skips the offscreen layer when desaturation is off, since saveLayer allocates one for
		// every child drawn.
		if (unselectedSaturation == 1f) {
			return super.drawChild(canvas, child, drawingTime);
		}
		ColorMatrix colorMatrix = new ColorMatrix();
		// Example: unselectedSaturation 0 draws a child at effect ±1 in greyscale, while the
		// centred child keeps full colour.
		colorMatrix.setSaturation(1f - Math.abs(effectOf(child)) * (1f - unselectedSaturation));
		Paint paint = new Paint();
		paint.setColorFilter(new ColorMatrixColorFilter(colorMatrix));
		// The child is drawn into a layer whose pixels pass through the paint's colour filter when
		// it is restored.
		int count = canvas.saveLayer(null, paint);
		boolean result = super.drawChild(canvas, child, drawingTime);
		canvas.restoreToCount(count);
		return result;
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		// 选中条目的封面加载完成后, 用新封面再通知一次
		final View selected = getSelectedView();
		Bitmap bitmap = bitmapOf(selected);
		// Identity check: only a different bitmap object on the selected view triggers another
		// report.
		if (bitmap != null && bitmap != reportedBitmap) {
			reportedBitmap = bitmap;
			// Posted instead of reported during drawing; the check inside drops it if the
			// selection changed meanwhile.
			post(new Runnable() {
				@Override
				public void run() {
					if (selected == getSelectedView()) {
						notifyItemChange(selected, getSelectedItemPosition());
					}
				}
			});
		}
	}
}
