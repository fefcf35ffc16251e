/*
 * Shows the user's collected films in a pull-to-refresh list and lets each film be uncollected.
 * FilmService answers through two callbacks on this activity. The select callback fills the shared
 * films list, and the collect callback removes the cancelled film from that list and broadcasts
 * the change. The adapter holds the same list instance, so each change is shown after
 * notifyDataSetChanged. The collectProcessing flag keeps only one cancel request running at a
 * time. Tapping a row opens the film's details.
 */
package com.cinema.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.app.results.FilmCollectResult;
import com.app.results.FilmCollectSelectResult;
import com.base.BaseActivity;
import com.cinema.entity.FilmBasic;
import com.cinema.services.FilmService;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.utils.ImageHelper;
import com.utils.T;
import com.view.ListTipsView;
import com.widget.controls.FontTextView;
import com.widget.controls.SolidButton;
import com.xlistview.XListView;

import java.util.ArrayList;

import org.apache.http.util.TextUtils;

public class PersonCollectActivity extends BaseActivity implements
		XListView.IXListViewListener, FilmService.OnFilmCollectSelectListener,
		FilmService.OnFilmCollectListener, View.OnClickListener,
		AdapterView.OnItemClickListener {
	private XListView listFilmCollect;
	private ListTipsView listTipsView;
	private FilmService filmService;
	private DisplayImageOptions displayImageOptions;
	/**
	 * This is set when a cancel request is sent and cleared in its callback, whether it succeeded
	 * or failed. Cancel taps made in between are ignored.
	 */
	private boolean collectProcessing;
	private PersonCollectAdapter adapterFilmCollect;
	/**
	 * The same instance is handed to the adapter, so it must be changed in place and never
	 * reassigned.
	 */
	private ArrayList<FilmBasic> films = new ArrayList<FilmBasic>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.setContentView(R.layout.activity_person_collect);
		this.initialize();
		this.bindChilren();
		this.bindData();
	}

	private void initialize() {
		filmService = new FilmService(this);
		adapterFilmCollect = new PersonCollectAdapter(films);
		displayImageOptions = ImageHelper
				.getDisplayImageOptions(R.drawable.image_default_film_small);
	}

	@SuppressLint("InflateParams")
	private void bindChilren() {
		listTipsView = (ListTipsView) this.findViewById(R.id.list_tips_view);
		listFilmCollect = (XListView) this
				.findViewById(R.id.list_film_collect);
		listTipsView.setListView(listFilmCollect);
		listFilmCollect.setXListViewListener(this);
		listFilmCollect.setPullRefreshEnable(true);
		// Load-more is off because a single request returns the whole collection, which is why
		// onLoadMore is empty.
		listFilmCollect.setPullLoadEnable(false);
		listFilmCollect.setOnItemClickListener(this);
		listFilmCollect.setAdapter(adapterFilmCollect);
	}

	private void bindData() {
		this.executeQuery(true);
	}

	/**
	 * isFresh is true for the first load and false for a pull refresh; it is passed to the tips
	 * view to choose its loading display.
	 */
	private void executeQuery(boolean isFresh) {
		listTipsView.dataLoadBegin(isFresh);
		filmService.filmCollectSelect(this);
	}

	@Override
	public void onFilmCollectSelectComplete(FilmCollectSelectResult result) {
		if (result.ResultStatus) {
			// A successful reply with no films shows the no-data state without clearing films.
			if (result.Films != null && result.Films.size() > 0) {
				films.clear();
				films.addAll(result.Films);
				adapterFilmCollect.notifyDataSetChanged();
				listTipsView.dataLoadSuccess();
			} else {
				listTipsView.dataLoadNoData();
			}
		} else {
			T.showShort(this, result.Message);
			listTipsView.dataLoadNetError();
		}
		// The refresh header is stopped on every outcome, so a pull never stays spinning.
		listFilmCollect.stopRefresh();
	}

	@Override
	public void onFilmCollectComplete(FilmCollectResult result) {
		if (result.ResultStatus) {
			// Matches are gathered in a separate list first, because removing from films during
			// the for-each loop would throw ConcurrentModificationException.
			ArrayList<FilmBasic> removes = new ArrayList<FilmBasic>();
			for (FilmBasic film : films) {
				if (film.Id.equals(result.FilmId)) {
					removes.add(film);
				}
			}
			// Notify other screens that the film is no longer collected
			for (FilmBasic remove : removes) {
				Intent intent = new Intent("FILM_COLLECT_CHANGE");
				// setPackage limits delivery to receivers inside this app.
				intent.setPackage(this.getPackageName());
				intent.putExtra("filmId", remove.Id);
				intent.putExtra("collected", false);
				this.sendBroadcast(intent);
				// Each broadcast goes out before its film is removed. A reply that matches no film
				// sends nothing and leaves the list as it was.
				films.remove(remove);
			}
			adapterFilmCollect.notifyDataSetChanged();
		}
		// The flag is cleared whether or not the request succeeded, so a failed cancel can be
		// tried again.
		collectProcessing = false;
		T.showShort(this, result.Message);
	}

	@Override
	public void onRefresh() {
		this.executeQuery(false);
	}

	@Override
	public void onLoadMore() {
	}

	@Override
	public void onClick(View view) {
		int viewId = view.getId();
		switch (viewId) {
		case R.id.button_film_collect_cancel:
			if (!collectProcessing) {
				// The adapter sets the button's tag to the film id on every bind, so a recycled
				// button reports the film it currently shows.
				String filmId = view.getTag().toString();
				if (!TextUtils.isEmpty(filmId)) {
					collectProcessing = true;
					this.filmService.filmCollect(filmId, this);
				}
			}
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The row's tag is the ViewHolder, whose filmId is refreshed on each bind, so this id
		// matches the tapped row even after recycling.
		ViewHolder viewHolder = (ViewHolder) view.getTag();
		if (viewHolder != null && !TextUtils.isEmpty(viewHolder.filmId)) {
			Intent intent = new Intent(this, FilmDetailsActivity.class);
			intent.putExtra("filmId", viewHolder.filmId);
			this.startActivity(intent);
		}
	}

	/**
	 * Caches one row's child views, so findViewById runs only when a row is first inflated.
	 */
	static class ViewHolder {
		String filmId;
		ImageView imageFilmCover;
		FontTextView textFilmName;
		FontTextView textFilmScore;
		FontTextView textFilmDirector;
		FontTextView textFilmMainActor;
		FontTextView textFilmReleaseDate;
		SolidButton buttonCancel;
	}

	class PersonCollectAdapter extends BaseAdapter {
		private ArrayList<FilmBasic> films;
		/**
		 * This is reassigned on every getView call and only read during that call.
		 */
		private ViewHolder viewHolder;

		private String tipNoInfo;
		private String tipNoScore;
		private String tipScoreUnit;
		private String tipFilmTextReleaseDate;

		/**
		 * The tip strings are resolved once here rather than on every bind.
		 */
		public PersonCollectAdapter(ArrayList<FilmBasic> filmCollects) {
			this.films = filmCollects;
			Resources resource = getResources();
			tipNoInfo = resource.getString(R.string.text_no_info);
			tipNoScore = resource.getString(R.string.text_no_score);
			tipScoreUnit = resource.getString(R.string.text_score_unit);
			tipFilmTextReleaseDate = resource.getString(R.string.text_film_release_date);
		}

		@Override
		public int getCount() {
			return this.films.size();
		}

		@Override
		public Object getItem(int position) {
			return this.films.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@SuppressLint("InflateParams")
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			FilmBasic film = this.films.get(position);
			if (convertView == null) {
				convertView = LayoutInflater.from(PersonCollectActivity.this)
						.inflate(R.layout.list_person_collect_item, null);
				viewHolder = new ViewHolder();
				viewHolder.imageFilmCover = (ImageView) convertView
						.findViewById(R.id.image_film_cover);
				viewHolder.textFilmName = (FontTextView) convertView
						.findViewById(R.id.text_film_name);
				viewHolder.textFilmScore = (FontTextView) convertView
						.findViewById(R.id.text_film_score);
				viewHolder.textFilmDirector = (FontTextView) convertView
						.findViewById(R.id.text_film_director);
				viewHolder.textFilmMainActor = (FontTextView) convertView
						.findViewById(R.id.text_film_main_actor);
				viewHolder.buttonCancel = (SolidButton) convertView
						.findViewById(R.id.button_film_collect_cancel);
				// A single listener, the activity itself, serves every cancel button. It is set
				// only at inflation because it never changes for a row.
				viewHolder.buttonCancel.setOnClickListener(PersonCollectActivity.this);
				viewHolder.textFilmReleaseDate = (FontTextView) convertView.findViewById(R.id.text_film_release_date);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			ImageLoader.getInstance()
					.displayImage(film.CoverPath, viewHolder.imageFilmCover,
							displayImageOptions, new SimpleImageLoadingListener());
			viewHolder.filmId = film.Id;
			viewHolder.textFilmName.setText(film.Name);
			// A score of 0 counts as unscored and shows the no-score tip. Any other value is shown
			// with the unit string appended.
			viewHolder.textFilmScore.setText(film.ScoreAmount == 0 ? tipNoScore
					: film.ScoreAmount + tipScoreUnit);
			viewHolder.textFilmDirector.setText(TextUtils
					.isEmpty(film.Director) ? tipNoInfo : film.Director);
			viewHolder.textFilmMainActor.setText(TextUtils
					.isEmpty(film.MainActor) ? tipNoInfo : film.MainActor);
			// Unlike director and main actor, an empty release date shows an empty string rather
			// than the no-info tip.
			viewHolder
					.textFilmReleaseDate.setText(TextUtils
					.isEmpty(film.ReleaseDate) ? "" : film.ReleaseDate + tipFilmTextReleaseDate );
			viewHolder.buttonCancel.setTag(film.Id);
			return convertView;
		}
	}
}
