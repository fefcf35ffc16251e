/*
 * Shows a film's photo stills in a grid and opens a swipeable detail view at the tapped photo.
 * onCreate reads filmId and filmName from the intent, wires the grid to the inner adapter, then
 * requests the photos from FilmService. filmPhotoSelectComplete replaces the contents of the
 * filmPhotos list, which the adapter reads directly, and refreshes the grid. A tap passes the
 * whole list and the tapped index to FilmPhotoDetailsActivity so it need not load them again.
 */
package com.cinema.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import com.app.results.FilmPhotoSelectResult;
import com.base.BaseActivity;
import com.cinema.entity.FilmPhoto;
import com.cinema.services.FilmService;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.utils.ImageHelper;
import com.utils.StringUtil;
import com.utils.T;
import com.view.NavBarView;

import java.util.ArrayList;

@SuppressLint("InflateParams")
public class FilmPhotoActivity extends BaseActivity implements FilmService.FilmPhotoSelectListener, AdapterView.OnItemClickListener
{	
	private String filmId;
	private String filmName;
	/**
	 * Final so the adapter's reference stays valid; the list is refilled in place rather than
	 * replaced.
	 */
	private final ArrayList<FilmPhoto> filmPhotos = new ArrayList<FilmPhoto>();

	private ImageLoader imageLoader;
	private DisplayImageOptions imageOptionsPhoto;
	private FilmPhotoAdapter filmPhotoAdapter;
	private FilmService filmService;
	private NavBarView navBarView;
	private GridView gridFilmPhoto;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		super.setContentView(R.layout.activity_film_photo);		
		initialize();
		bindChildren();
		bindData();
	}
	
	private void initialize()
	{
		Intent intent = getIntent();
		filmId = intent.getStringExtra("filmId");
		filmName = intent.getStringExtra("filmName");
		filmService = new FilmService(this);
		imageLoader = ImageLoader.getInstance();
		imageOptionsPhoto = ImageHelper.getFadeInDisplayImageOptions(R.drawable.icon_image_empty_black); 
	    filmPhotoAdapter = new FilmPhotoAdapter();
	}
	
	private void bindChildren()
	{
		navBarView = (NavBarView) this.findViewById(R.id.navbar_view);
		gridFilmPhoto = (GridView) this.findViewById(R.id.grid_film_photo);
		gridFilmPhoto.setOnItemClickListener(this);
		gridFilmPhoto.setAdapter(filmPhotoAdapter);
	}
	
	private void bindData()
	{
		navBarView.setTitle(filmName);		
		filmService.filmPhotoSelect(filmId, this);
	}
	
	@Override
	public void filmPhotoSelectComplete(FilmPhotoSelectResult filmPhotoSelectResult)
	{
		if(filmPhotoSelectResult.ResultStatus)
		{
			filmPhotos.clear();
			filmPhotos.addAll(filmPhotoSelectResult.FilmPhotos);
			filmPhotoAdapter.notifyDataSetChanged();
		}
		else
		{
			// On failure the previous photos stay in the grid and the result's message is shown as
			// a toast.
			T.showShort(this, filmPhotoSelectResult.Message);
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id)
	{
		FilmPhoto photo = filmPhotos.get(position);
		// Photos with an empty path cannot be viewed, so tapping them does nothing.
		if(!StringUtil.isNullOrEmpty(photo.Path))
		{
			Intent intent = new Intent();
			intent.setClass(this, FilmPhotoDetailsActivity.class);
			intent.putExtra("index", position);
			// Passed as a Serializable, which FilmPhotoDetailsActivity reads back with
			// getSerializableExtra, so each FilmPhoto must be serializable. The position becomes
			// the pager's starting page.
			intent.putExtra("filmPhotos", filmPhotos);
			intent.putExtra("filmName", filmName);
			startActivity(intent);	
		}
	}
	
	class FilmPhotoAdapter extends BaseAdapter
	{
		/**
		 * Scratch holder shared by all getView calls; it is reassigned on every call before use.
		 */
		private ViewHolder viewHolder;
		
		@Override
		public int getCount()
		{
			return filmPhotos.size();
		}

		@Override
		public Object getItem(int position)
		{
			return filmPhotos.get(position);
		}

		@Override
		public long getItemId(int position)
		{
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			FilmPhoto filmPhoto = filmPhotos.get(position);
			// The grid loads a mid-size variant: "/p/a.jpg" becomes "/p/a.mid.jpg". replace
			// changes every ".jpg" in the path, not just the last one. An empty path passes "" to
			// the image loader.
			String imagePath = StringUtil.isNullOrEmpty(filmPhoto.Path) ? "" : filmPhoto.Path.replace(".jpg", ".mid.jpg");
			// Recycled row views keep their holder in the tag, so the ImageView lookup runs once
			// per row view.
			if(convertView == null)
			{
				convertView = LayoutInflater.from(FilmPhotoActivity.this).inflate(R.layout.grid_film_photo_item, null);
				viewHolder = new ViewHolder();
				viewHolder.imagePhoto = (ImageView) convertView.findViewById(R.id.image_film_photo);
				convertView.setTag(viewHolder);
			}
			else
			{
				viewHolder = (ViewHolder) convertView.getTag();
			}			
			imageLoader.displayImage(imagePath, viewHolder.imagePhoto, imageOptionsPhoto, new SimpleImageLoadingListener());
			return convertView;
		}
	}
	
	static class ViewHolder
	{
		ImageView imagePhoto;
	}
}
