/*
 * Shows film photos full screen in a JazzyViewPager with a "current / total" counter. initialize
 * takes the photo list from the intent when FilmPhotoActivity sent one; otherwise it keeps filmId
 * and starts with an empty list. bindData then either attaches the pager adapter at once or asks
 * FilmService for the photos and attaches the adapter in filmPhotoSelectComplete. The inner
 * adapter reads filmPhotos, and page changes update the counter through onPageSelected.
 */
package com.cinema.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.app.results.FilmPhotoSelectResult;
import com.base.BaseActivity;
import com.cinema.entity.FilmPhoto;
import com.cinema.services.FilmService;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.utils.ImageHelper;
import com.widget.controls.FontTextView;
import com.widget.jazzyviewpager.JazzyViewPager;
import com.widget.jazzyviewpager.OutlineContainer;

import java.util.ArrayList;

import org.apache.http.util.TextUtils;

public class FilmPhotoDetailsActivity extends BaseActivity implements View.OnClickListener, ViewPager.OnPageChangeListener, FilmService.FilmPhotoSelectListener
{
	private View buttonBack;
	private FontTextView textViewTitle;
	private FontTextView textViewPhotoCounter;
	private int index;
	private String filmId;
	private String filmName;
	private ArrayList<FilmPhoto> filmPhotos;
	/**
	 * Photo count shown after the slash. It is set from the intent list, or from the service
	 * result when the photos are loaded here.
	 */
	private int total;

	private FilmService filmService;
	private JazzyViewPager viewPagerPhoto;
	private PhotoPagerAdapter photoPagerAdapter;
	private ImageLoader imageLoader;
	private DisplayImageOptions imageOptionsPhoto;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		super.setContentView(R.layout.activity_film_photo_details);
		initialize();
		bindChildren();
		bindData();
	}
	
	private void initialize()
	{
		Intent intent = getIntent();
		index = intent.getIntExtra("index", 0);
		// Unchecked cast: the extra must be the ArrayList of FilmPhoto written by the sending
		// activity.
		filmPhotos = (ArrayList<FilmPhoto>) intent.getSerializableExtra("filmPhotos");
		filmName = intent.getStringExtra("filmName");
		filmService = new FilmService(this);
		// Without a list, bindData loads the photos by filmId, and index still picks the start
		// page once they arrive.
		if(filmPhotos == null)
		{
			filmId = intent.getStringExtra("filmId");
			filmPhotos = new ArrayList<FilmPhoto>();
		}
		total = filmPhotos.size();
		imageLoader = ImageLoader.getInstance();
		imageOptionsPhoto = ImageHelper.getFadeInDisplayImageOptions(R.drawable.icon_image_empty_black);
		photoPagerAdapter = new PhotoPagerAdapter();
	}
	
	private void bindChildren()
	{
		buttonBack = this.findViewById(R.id.navbar_button_back);
		buttonBack.setOnClickListener(this);
		textViewTitle = (FontTextView) this.findViewById(R.id.navbar_title);
		textViewPhotoCounter = (FontTextView) this.findViewById(R.id.text_photo_counter);
		viewPagerPhoto = (JazzyViewPager) this.findViewById(R.id.viewpager_film_photo);
		viewPagerPhoto.setTransitionEffect(JazzyViewPager.TransitionEffect.Tablet);
		viewPagerPhoto.setOnPageChangeListener(this);
	}

	private void bindData()
	{
		// The adapter is attached only once photos exist, so setCurrentItem and the counter run
		// against a filled list.
		if(filmPhotos.size() == 0)
		{
			filmService.filmPhotoSelect(filmId, this);
		}
		else
		{
			viewPagerPhoto.setAdapter(photoPagerAdapter);
			viewPagerPhoto.setCurrentItem(index);
			setPhotoCounter(index);
		}		
		textViewTitle.setText(filmName);
	}

	private void setPhotoCounter(int position)
	{
		// Converts the zero-based position to one-based: position 2 of 12 photos shows "3 / 12".
		textViewPhotoCounter.setText((position + 1) + " / " + total);
	}
	
	@Override
	public void filmPhotoSelectComplete(FilmPhotoSelectResult filmPhotoSelectResult)
	{
		if(filmPhotoSelectResult.ResultStatus)
		{
			// The total and the list are filled before the adapter is attached, so the counter and
			// the pager agree. On failure nothing happens and the pager keeps no adapter.
			total = filmPhotoSelectResult.FilmPhotos.size();
			filmPhotos.addAll(filmPhotoSelectResult.FilmPhotos);
			viewPagerPhoto.setAdapter(photoPagerAdapter);
			viewPagerPhoto.setCurrentItem(index);
			setPhotoCounter(index);
		}
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Builds the options menu from a "Toggle Fade" entry followed by one entry per string in
		// the jazzy_effects array.
		menu.add("Toggle Fade");
		String[] effects = getResources().getStringArray(R.array.jazzy_effects);
		for (String effect : effects) {
			menu.add(effect);
		}
		return true;
	}

	@Override
	public void onClick(View v)
	{
		int id = v.getId();
		switch (id)
		{
			case R.id.navbar_button_back:
				this.finish();
				break;
		}
	}
	
	class PhotoPagerAdapter extends PagerAdapter
	{
		@Override
		public Object instantiateItem(ViewGroup container, int position)
		{
			FilmPhoto filmPhoto = filmPhotos.get(position);
			// Uses the same mid-size naming as the grid, where ".jpg" becomes ".mid.jpg". An empty
			// path gives "".
			String imagePath = TextUtils.isEmpty(filmPhoto.Path) ? "" : filmPhoto.Path.replace(".jpg", ".mid.jpg");
			ImageView imageView = new ImageView(FilmPhotoDetailsActivity.this);
			imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
			container.addView(imageView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
			// Registers the page view with the pager so destroyItem can find it again through
			// findViewFromObject.
			viewPagerPhoto.setObjectForPosition(imageView, position);
			imageLoader.displayImage(imagePath, imageView, imageOptionsPhoto, new SimpleImageLoadingListener());			
			return imageView;
		}

		@Override
		public int getCount()
		{
			return filmPhotos.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object)
		{
			// The pager may wrap a page in an OutlineContainer; in that case the ImageView
			// returned by instantiateItem is its first child.
			if (view instanceof OutlineContainer)
			{
				return ((OutlineContainer) view).getChildAt(0) == object;
			}
			else
			{
				return view == object;
			}
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object)
		{
			// Removes the view the pager looks up for this position, not the object that was
			// passed in.
			container.removeView(viewPagerPhoto.findViewFromObject(position));
		}
	}

	@Override
	public void onPageScrollStateChanged(int state)
	{
				
		
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
	{
		
	}

	@Override
	public void onPageSelected(int position)
	{
		setPhotoCounter(position);
	}
}
