/*
 * Supplies film cover images to a FancyCoverFlow, one ImageView per FilmBasic. getCoverFlowItem
 * sizes a new view from the parent's height and reuses any view it is given. It then starts a
 * Universal Image Loader load of the film's CoverPath with options built in the constructor.
 * getDataSource exposes the same list object that backs the count and items.
 */
package com.cinema.adpter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.cinema.activity.R;
import com.cinema.entity.FilmBasic;
import com.fancycoverflow.FancyCoverFlow;
import com.fancycoverflow.FancyCoverFlowAdapter;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.utils.ImageHelper;

import java.util.ArrayList;

import org.apache.http.util.TextUtils;

public class CoverFlowFilmAdapter extends FancyCoverFlowAdapter { 
	
	private DisplayImageOptions imageOptions;
	private ArrayList<FilmBasic> films;
	private Activity activity;
	
	public CoverFlowFilmAdapter(Activity activity, ArrayList<FilmBasic> films){
		this.films = films;
		this.activity = activity;
		this.imageOptions = ImageHelper.getDisplayImageOptions(R.drawable.image_default_film_big);
	}
	
	public ArrayList<FilmBasic> getDataSource() {
		return this.films;
	}

	@Override
	public int getCount() {
		return films.size();
	}

	@Override
	public Object getItem(int arg0) {
		return films.get(arg0);
	}

	@Override
	public long getItemId(int arg0) {
		return arg0;
	}
	
	@Override
	public View getCoverFlowItem(int position, View reusableView, ViewGroup parent) {
		ImageView imageView = null;
		int heightParent = parent.getHeight();
		// The image is 90% of the parent height, and its width is 3/4 of that; for example, a 400
		// px parent gives a 360 px tall, 270 px wide cover.
		int imageHeight = (int)(heightParent * 0.9);
		int imageWidth = (int)(imageHeight * 0.75);
		final FilmBasic film = films.get(position);
		// A reused view keeps the size it was given when it was created; only new views get the
		// current parent-based size.
		if (reusableView != null) {
			imageView = (ImageView)reusableView;
		} else {
			imageView = new ImageView(activity);
	        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
	        imageView.setLayoutParams(new FancyCoverFlow.LayoutParams(imageWidth, imageHeight));
		}
		
		// With an empty CoverPath no load is started, so the view keeps whatever image it already
		// shows.
		if(!TextUtils.isEmpty(film.CoverPath)) {
			ImageLoader.getInstance().displayImage(film.CoverPath, imageView, imageOptions, new SimpleImageLoadingListener());
		}
		
        return imageView;
    }
	
}
