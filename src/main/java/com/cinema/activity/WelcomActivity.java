/*
 * Shows the welcome screen while a poster is fetched and a nearest cinema is worked out, then
 * after a countdown opens either the poster screen or the main screen. onCreate runs initialize,
 * which builds the services and starts a 3-second TimeCount, and then bindData, which asks for the
 * poster and the location. The poster and cinema callbacks set hasPoster, posterPath, cinemas and
 * hasLocation, and TimeCount.onFinish reads them. While no location is known, the timer restarts
 * up to five times; after that it may store the first listed cinema instead. The services are
 * created in initialize, so it must run before bindData.
 */
package com.cinema.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;

import com.app.results.CinemaSelectResult;
import com.app.results.PosterGetResult;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.DistanceUtil;
import com.base.BaseActivity;
import com.base.BaseApplication;
import com.cinema.entity.Cinema;
import com.cinema.services.BaiduMapService;
import com.cinema.services.CinemaService;
import com.cinema.services.PosterService;
import com.cinema.services.UserService;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.utils.ImageHelper;

import java.util.ArrayList;

import org.apache.http.util.TextUtils;

/**
 * 欢迎界面 
 */
public class WelcomActivity extends BaseActivity implements PosterService.PosterGetListener, CinemaService.CinemaSelectListener {
	private TimeCount timeCount;
	private boolean hasPoster;
	private boolean hasLocation;
	private String posterPath;
	private CinemaService cinemaService;
	private PosterService posterService;
	private DisplayImageOptions imageOptionsPoster;
	private BaiduMapService baiduMapService;
	private Cinema locationCinema;
	/**
	 * Counts countdown restarts and is capped at 5 in onFinish, so the longest wait is 3 s plus 5
	 * × 3 s, which is 18 s.
	 */
	private int timeCountRecycle;
	/**
	 * Holds the cinema list from the last cinemaSelect result; it stays null when the stored
	 * location cinema already has an Id.
	 */
	private ArrayList<Cinema> cinemas;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.setContentView(R.layout.activity_welcom);
		
		initialize();
		bindData();
	}
	
	private void initialize() {
		this.hasPoster = false;
		this.hasLocation = false;
		this.timeCountRecycle = 0;
		this.cinemaService = new CinemaService(this);
		this.posterService = new PosterService(this);
		this.baiduMapService = new BaiduMapService(this);
		this.imageOptionsPoster = ImageHelper.getDisplayImageOptions(R.drawable.icon_empty);
		// Runs 3000 ms in total with 1000 ms ticks; onTick does nothing, so only onFinish has an
		// effect.
		this.timeCount = new TimeCount(3000, 1000);
		this.timeCount.start();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Left before the countdown ended (e.g. by back): no later screen opens.
		this.timeCount.cancel();
	}

	private void bindData() {
		// The poster request is asynchronous; its result arrives in onPosterGetComplete.
		this.posterService.posterGet(this);
		this.setLocation();
		// For a user who is already logged in, the application-wide login validation is started
		// here.
		if(UserService.validateLogined(this)) {
			BaseApplication application = BaseApplication.getApplication();
			application.beginLoginValidateListener();
		}
	}

	@Override
	public void onPosterGetComplete(final PosterGetResult posterGetResult) {
		ImageLoader.getInstance().loadImage(posterGetResult.ImagePath, imageOptionsPoster, new SimpleImageLoadingListener() {
			@Override
		    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
				// The flags are set only once the image has actually loaded, so a failed load
				// leaves hasPoster false and onFinish opens the main screen.
				hasPoster = posterGetResult.ResultStatus;
				posterPath = posterGetResult.ImagePath;
			}
		
		});
	}

	@Override
	public void onCinemaSelectComplete(final CinemaSelectResult cinemaSelectResult) {
		cinemas = cinemaSelectResult.Cinemas;
		// With no cinemas returned, hasLocation stays false and the timer runs through all of its
		// restarts.
		if(cinemaSelectResult.Cinemas != null && cinemaSelectResult.Cinemas.size() > 0) {
			this.baiduMapService.locationGet(new BaiduMapService.ILocationGet() {
				
				@Override
				public void locationGetComplete(LatLng location) {
					double distance = 0;
					LatLng pointTarget;
					for (Cinema cinema : cinemaSelectResult.Cinemas) {
						pointTarget = new LatLng(Double.valueOf(cinema.Latitude), Double.valueOf(cinema.Longitude));
						double distanceTemp = DistanceUtil.getDistance(location, pointTarget);
						// A distance of 0 means no cinema has been picked yet, so the first cinema
						// is taken and later ones replace it only when closer; for example,
						// distances of 500, 300 and 800 m keep the 300 m cinema.
						if(distance == 0) {
							locationCinema = cinema; 
							distance = distanceTemp;
						} else if(distanceTemp < distance) {
							locationCinema = cinema;
							distance = distanceTemp;
						}
					}
					// Stores the chosen cinema and sets hasLocation, which lets onFinish stop
					// waiting at its next check.
					cinemaService.setLocationCinema(locationCinema);
					hasLocation = true;
				}
				
			});
		}
	}
	
	public void setLocation() {
		Cinema cinema = this.cinemaService.getLocationCinema();
		// An empty Id means no cinema is stored yet, so the list is requested and the nearest one
		// is picked; otherwise the stored cinema is used and no waiting is needed.
		if(TextUtils.isEmpty(cinema.Id)) {
			this.cinemaService.cinemaSelect(this);
		} else {
			hasLocation = true;
		}
	}
	
	
	class TimeCount extends CountDownTimer {
		
		public TimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onFinish() {
			// For example, if the location is still unknown after the first 3 s, the counter goes
			// from 0 to 1 and the timer starts again; after the fifth restart the else branch runs
			// whether or not the location arrived.
			if(!hasLocation && timeCountRecycle < 5) {
				timeCountRecycle++;
				timeCount.cancel();
				timeCount.start();
			} else {
				baiduMapService.locationStop();
				// When no location arrived but a list exists, the first cinema is stored as the
				// location cinema, provided it has a non-empty Id.
				if(!hasLocation && cinemas != null && cinemas.size() > 0) {
					Cinema cinemaTemp = cinemas.get(0);
					if(cinemaTemp != null && !TextUtils.isEmpty(cinemaTemp.Id)) {
						cinemaService.setLocationCinema(cinemaTemp);
					}
				}
				if(hasPoster) {
					Intent intent = new Intent(WelcomActivity.this, PosterActivity.class);
					intent.putExtra("path", posterPath);
					startActivity(intent);
					// finish removes the welcome screen, so pressing back from the next screen
					// does not return here.
					finish();
				} else {
					Intent intent = new Intent(WelcomActivity.this, MainActivity.class);
					startActivity(intent);
					finish();
				}
			}
		}

		@Override
		public void onTick(long millisUntilFinished) {

			
		}
		
	}

}
