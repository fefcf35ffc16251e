/*
 * Startup screen that shows a poster image from the "path" extra and then moves on to the main
 * screen. The image loader's callback starts a three-second TimeCount whether the image loads or
 * fails. TimeCount writes the remaining seconds into a label each tick and, when it runs out,
 * opens MainActivity and finishes this screen.
 */
package com.cinema.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.base.BaseActivity;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.utils.ImageHelper;

/**
 * 启动页广告
 * 
 */
public class PosterActivity extends BaseActivity {

	private String posterPath;

	private ImageView imageView;

	private DisplayImageOptions imageOptionsPoster;

	/**
	 * Null until the image load ends, which is why onDestroy checks it before cancelling.
	 */
	private TimeCount timeCount;

	private TextView textViewTimeCount;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.setContentView(R.layout.activity_poster);
		initialize();
		bindChildren();
		bindData();
	}

	// Private
	private void initialize() {
		Intent intent = getIntent();
		posterPath = intent.getStringExtra("path");
		imageOptionsPoster = ImageHelper
				.getDisplayImageOptions(R.drawable.icon_empty);
		// The countdown label is found here rather than in bindChildren; either way it is set
		// before bindData starts loading.
		textViewTimeCount = (TextView) findViewById(R.id.poster_textview_timecount);
	}

	private void bindChildren() {
		imageView = (ImageView) findViewById(R.id.poster_imageview);
	}

	private void bindData() {
		ImageLoader.getInstance().displayImage(posterPath, imageView,
				imageOptionsPoster, new SimpleImageLoadingListener() {
					@Override
					public void onLoadingComplete(String imageUri, View view,
							Bitmap loadedImage) {
						// The label starts at "03" so it shows the full three seconds before the
						// first tick arrives.
						textViewTimeCount.setText("03");
						timeCount = new TimeCount(3000, 1000);
						timeCount.start();
					}

					@Override
					public void onLoadingFailed(String imageUri, View view,
							FailReason failReason) {
						// Without the poster the countdown still runs, so the app goes on to the main screen.
						onLoadingComplete(imageUri, view, null);
					}
				});
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Left before the countdown ended (e.g. by back): no later screen opens.
		if (timeCount != null)
			timeCount.cancel();
	}

	/**
	 * 倒计时器
	 * 
	 */
	class TimeCount extends CountDownTimer {
		public TimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onTick(long millisUntilFinished) {
			// Rounds up so the label never shows 00 while time remains, e.g. 2999 ms gives (2999 +
			// 999) / 1000 = 3 and 1001 ms gives 2.
			int second = (int) (millisUntilFinished + 999) / 1000;
			textViewTimeCount
					.setText(String.format("%02d", second));
		}

		@Override
		public void onFinish() {
			// When the countdown ends, the main screen opens and this one finishes.
			Intent intent = new Intent(PosterActivity.this, MainActivity.class);
			startActivity(intent);
			finish();
		}
	}

}
