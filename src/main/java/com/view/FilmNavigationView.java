/*
 * Top bar for the film screen. It opens cinema selection, switches between hot and upcoming films,
 * and toggles the poster display mode, reporting each change to a listener set by the host. Clicks
 * arrive in onClick and are routed by view id. The cinema label is filled from CinemaService at
 * start-up and refreshed through a finish listener registered on the host activity. The last
 * constructed instance is kept in a static field that getNavigationView returns.
 */
package com.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.base.ActivityFinishEvent;
import com.base.ActivityFinishListener;
import com.cinema.activity.CinemaSelectActivity;
import com.cinema.activity.MainActivity;
import com.cinema.activity.R;
import com.cinema.entity.Cinema;
import com.cinema.services.CinemaService;
import com.widget.controls.Label;

import org.apache.http.util.TextUtils;

/**
 * 影片切换状态栏，顶部状态栏组合包括排序click,排序改变click,影院切换click,电影信息切换click
 * 
 */

public class FilmNavigationView extends RelativeLayout implements
		View.OnClickListener {
	private Context context;
	private MainActivity activity;
	private CinemaService cinemaService;
	private static FilmNavigationView filmNavigationView;

	// 控件
	private LinearLayout layoutCinemaSelect;
	private LinearLayout buttonFilmSwitch;// 按钮（切换电影展示模式）
	private LinearLayout buttonFilmFuture;// 按钮（Future改变影片展示）
	private LinearLayout buttonFilmHot;// 按钮（Hot改变影片展示)
	private OnCinemaSelectListener onCinemaSelectListener;
	private OnFilmFilterListener onFilmFilterListener;
	private OnDispalyModeChangeListener onDispalyModeChangeListener;

	private Label labelCinemaSelectText;
	private Label textFilmHot;
	private Label textFilmFuture;
	private ImageView imageViewFilmSwitch;

	/**
	 * hotSelected starts true, so the first tap on the hot button does nothing and the first tap
	 * on the future button switches. bigPhotoModeSelected starts false.
	 */
	private boolean bigPhotoModeSelected = false;
	private boolean hotSelected = true;

	public FilmNavigationView(Context context) {
		super(context);
		this.context = context;
		init();
	}

	public FilmNavigationView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		init();
	}

	public FilmNavigationView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
		init();
	}

	private void init() {
		filmNavigationView = this;
		// The cast requires the view to be inflated in a MainActivity; any other context throws
		// ClassCastException.
		activity = (MainActivity) context;
		cinemaService = new CinemaService(context);
		LayoutInflater.from(context).inflate(R.layout.view_film_navigation,
				this);
		layoutCinemaSelect = (LinearLayout) findViewById(R.id.fragment_film_topbar_cinema_select);
		layoutCinemaSelect.setOnClickListener(this);
		// The label and icon are found by tags inside each button, so the layout must give them
		// those tags, or the lookups return null.
		labelCinemaSelectText = (Label) layoutCinemaSelect
				.findViewWithTag("button_text");

		buttonFilmSwitch = (LinearLayout) findViewById(R.id.fragment_film_topbar_button_switch);
		buttonFilmSwitch.setOnClickListener(this);
		imageViewFilmSwitch = (ImageView) buttonFilmSwitch
				.findViewWithTag("button_icon");

		buttonFilmHot = (LinearLayout) findViewById(R.id.fragment_film_topbar_button_hot);
		buttonFilmHot.setOnClickListener(this);
		textFilmHot = (Label) buttonFilmHot.findViewWithTag("topbar_text");

		buttonFilmFuture = (LinearLayout) findViewById(R.id.fragment_film_topbar_button_future);
		buttonFilmFuture.setOnClickListener(this);
		textFilmFuture = (Label) buttonFilmFuture.findViewWithTag("topbar_text");

		// Only an OK result that carries an intent is handled. Command 1 reloads the cinema label
		// from the service, and a true changed flag tells the cinema listener, if one is set, to
		// refresh.
		activity.AddFinishEvent(new ActivityFinishListener() {
			@Override
			public void onFinish(ActivityFinishEvent event) {
				if (event.resultCode == Activity.RESULT_OK) {
					if (event.data != null) {
						Bundle data = event.data.getExtras();
						int command = data.getInt("command");
						boolean changed = data.getBoolean("changed");
						if (command == 1) {
							cinemaLocationLoad();
						}
						if (changed && onCinemaSelectListener != null) {
							onCinemaSelectListener.onCinemaChanged();
						}
					}
				}
			}
		});

		// Runs once during construction so the label shows the stored cinema before any selection
		// is made.
		cinemaLocationLoad();
	}

	@Override
	public void onClick(View view) {
		int id = view.getId();
		switch (id) {
		case R.id.fragment_film_topbar_cinema_select:
			onCinemaSelect();
			break;
		case R.id.fragment_film_topbar_button_hot:
			onFilmFilterChange(id);
			break;
		case R.id.fragment_film_topbar_button_future:
			onFilmFilterChange(id);
			break;
		case R.id.fragment_film_topbar_button_switch:
			onDisplayModeSwitch();
			break;
		default:
			break;
		}
	}

	private void cinemaLocationLoad() {
		Cinema selectCinema = cinemaService.getLocationCinema();
		// Leaves the label's current text unchanged when the stored cinema has an empty Id.
		if (!TextUtils.isEmpty(selectCinema.Id)) {
			labelCinemaSelectText.setText(selectCinema.SubName);
		}
	}

	private void onCinemaSelect() {
		Intent intent = new Intent(activity, CinemaSelectActivity.class);
		activity.startActivityForResult(intent, 0);
	}

	public void setOnFilmFilterListener(OnFilmFilterListener listener) {
		onFilmFilterListener = listener;
	}

	public void setOnCinemaSelectListener(OnCinemaSelectListener listener) {
		onCinemaSelectListener = listener;
	}

	public void setOnDispalyModeChangeListener(
			OnDispalyModeChangeListener listener) {
		onDispalyModeChangeListener = listener;
	}

	private void onFilmFilterChange(int id) {
		// Acts only on a real change. The selected tab's text becomes 18 and the other 16, then
		// the filter listener gets true for hot or false for future. That listener is called
		// without a null check, so it must be set before the user taps a tab.
		if (id == R.id.fragment_film_topbar_button_hot) {
			if (!hotSelected) {
				hotSelected = true;
				textFilmHot.setTextSize(18);
				textFilmFuture.setTextSize(16);
				onFilmFilterListener.onFilmFilterChanged(true);
			}
		} else if (id == R.id.fragment_film_topbar_button_future) {
			if (hotSelected) {
				hotSelected = false;
				textFilmHot.setTextSize(16);
				textFilmFuture.setTextSize(18);
				onFilmFilterListener.onFilmFilterChanged(false);
			}
		}
	}

	private void onDisplayModeSwitch() {
		// Flips the mode, showing the list icon while poster mode is on and the big-image icon
		// while it is off. The listener, if one is set, then receives the new mode.
		if (bigPhotoModeSelected) {
			bigPhotoModeSelected = false;
			imageViewFilmSwitch.setImageResource(R.drawable.icon_film_bigimg);
		} else {
			bigPhotoModeSelected = true;
			imageViewFilmSwitch.setImageResource(R.drawable.icon_film_list);
		}

		if (onDispalyModeChangeListener != null) {
			onDispalyModeChangeListener
					.onDisplayModeChanged(bigPhotoModeSelected);
		}
	}

	public static FilmNavigationView getNavigationView() {
		return filmNavigationView;
	}

	/**
	 * 切换影片栏的选择排序（hot&future）
	 * 
	 */
	public interface OnFilmFilterListener {
		public void onFilmFilterChanged(boolean hot);
	}

	public interface OnCinemaSelectListener {
		public void onCinemaChanged();
	}

	/**
	 * 切换海报模式与列表模式
	 * 
	 */
	public interface OnDispalyModeChangeListener {
		public void onDisplayModeChanged(boolean bigMode);
	}
}
