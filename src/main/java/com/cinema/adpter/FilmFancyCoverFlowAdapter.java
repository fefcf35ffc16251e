/*
 * Supplies cover images to a FancyCoverFlow. Each item is a plain ImageView that shows the large
 * default film image until CoverPath loads through the adapter's AsyncImageLoader. New items are
 * sized to 60% of the width reported by DisplayMetricsUtils.
 */
package com.cinema.adpter;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.cinema.activity.R;
import com.cinema.entity.Film;
import com.fancycoverflow.FancyCoverFlow;
import com.fancycoverflow.FancyCoverFlowAdapter;
import com.evnodor.AsyncImageLoader;
import com.evnodor.BitmapLoadCallback;
import com.utils.DisplayMetricsUtils;
import com.utils.StringUtil;

import java.util.ArrayList;
import java.util.List;

public class FilmFancyCoverFlowAdapter extends FancyCoverFlowAdapter {
	private List<Film> filmList = new ArrayList<Film>();

	private FilmAdapter.ViewHolder viewHolder;
	private Activity context;
	private AsyncImageLoader imageLoader;

	public FilmFancyCoverFlowAdapter(Activity context, List<Film> list) {
		this.context = context;
		this.filmList = list;
		imageLoader = new AsyncImageLoader();
	}

	@Override
	public int getCount() {
		return filmList.size();
	}

	@Override
	public Object getItem(int position) {
		return filmList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getCoverFlowItem(int position, View reusableView,
			ViewGroup viewGroup) {
		// Item width is 60% of DisplayMetricsUtils.getWidth(), truncated to an int; for example,
		// 1080 gives 648. It applies only to newly created views.
		int w = (int) (DisplayMetricsUtils.getWidth() * 0.6);
		viewGroup.getMeasuredHeight();
		Film film = filmList.get(position);
		ImageView imageView = null;

		// A reused view is cast straight to ImageView, which holds only while this method returns
		// nothing but ImageViews.
		if (reusableView != null) {
			imageView = (ImageView) reusableView;
		} else {
			imageView = new ImageView(context);
			imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
			imageView
					.setLayoutParams(new FancyCoverFlow.LayoutParams(w, -1));
		}
		// The placeholder is set before loading so a reused view does not keep the previous film's
		// cover; a null or empty CoverPath leaves the placeholder in place.
		imageView.setImageResource(R.drawable.image_default_film_big);
		if (!StringUtil.isNullOrEmpty(film.CoverPath)) {
			imageLoader.loadBitmap(imageView, film.CoverPath,new BitmapLoadCallback() {
				@Override
				public void onObtainBitmap(Bitmap bitmap,
						ImageView imageView, String imageUrl) {
					if (bitmap != null)
						imageView.setImageBitmap(bitmap);
				}
			});
		}	
		return imageView;
	}
}
