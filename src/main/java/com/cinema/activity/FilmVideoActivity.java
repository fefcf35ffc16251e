/*
 * Plays a film trailer by loading its URL into a JavaScript-enabled WebView and handles the page's
 * requests to go full screen. When the web content asks for a custom view, MyWebChromeClient moves
 * that view into a separate container, hides the nav bar and the page, and forces landscape.
 * Leaving full screen reverses each step and returns to portrait. mOriginalOrientation doubles as
 * the full-screen flag: landscape means a custom view is showing, and onBackPressed uses this to
 * leave full screen instead of closing the screen.
 */
package com.cinema.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import com.base.BaseActivity;
import com.view.NavBarView;

@SuppressLint("SetJavaScriptEnabled")
public class FilmVideoActivity extends BaseActivity
{
	private String filmName;
	private MyWebChromeClient myWebChromeClient;
	private String trailerPath;

	private NavBarView navBarView;
	private WebView mWebView;
	private FrameLayout mContentView;
	private FrameLayout mFullscreenContainer;
	/**
	 * The full-screen view supplied by the web content. It is non-null only while full screen is
	 * shown, and it blocks a second custom view.
	 */
	private View mCustomView = null;
	private int mOriginalOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		super.setContentView(R.layout.activity_film_video);

		Intent intent = getIntent();
		filmName = intent.getStringExtra("filmName");
		trailerPath = intent.getStringExtra("trailerPath");
		initView();
		initWebView();

		// Hardware acceleration is requested only on API level 14 and above. getAndroidSDK returns
		// 0 when the SDK string does not parse, which skips this request.
		if (getAndroidSDK() >= 14)
		{
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED,
					WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
		}
	}

	private void initView()
	{
		navBarView = (NavBarView) this.findViewById(R.id.navbar_view);
		navBarView.setTitle(filmName);
		mFullscreenContainer = (FrameLayout) this.findViewById(R.id.fullscreen_custom_content);
		mContentView = (FrameLayout) this.findViewById(R.id.film_video_layout);
		mWebView = (WebView) this.findViewById(R.id.film_video_view);
		progressBar = (ProgressBar) this.findViewById(R.id.film_video_progress_bar);
	}

	private void initWebView()
	{
		WebSettings webSettings = mWebView.getSettings();
		webSettings.setJavaScriptEnabled(true);// 支持javaScript
		webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
		webSettings.setPluginState(WebSettings.PluginState.ON);
		webSettings.setAllowFileAccess(true);
		webSettings.setLoadWithOverviewMode(true);
		myWebChromeClient = new MyWebChromeClient();
		mWebView.setWebChromeClient(myWebChromeClient);
		mWebView.setWebViewClient(new MyWebViewClient());
		mWebView.loadUrl(trailerPath);
	}

	// onPause,onResume,onDestroy 中调用 WebView 对应方法，以控制WebView的Javascript运行
	@Override
	public void onPause()
	{
		super.onPause();
		mWebView.onPause();
	}

	@Override
	public void onResume()
	{
		super.onResume();
		mWebView.onResume();
	}
	
	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		mWebView.destroy();
		this.finish();
		System.gc();
	}

	@Override
	public void onBackPressed()
	{
		// Landscape here means full screen is showing, so back only leaves full screen.
		if (mOriginalOrientation == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE)
		{
			myWebChromeClient.onHideCustomView();
			return;
		}
		else
		{
			super.onBackPressed();
		}
	}

	public static int getAndroidSDK()
	{
		int version = 0;
		try
		{
			// Build.VERSION.SDK holds the API level as a string. A parse failure is printed and
			// leaves the result at 0.
			version = Integer.valueOf(Build.VERSION.SDK);
		}
		catch (NumberFormatException e)
		{
			e.printStackTrace();
		}
		return version;
	}

	/*
	 * WebViewClient：用于处理各种通知 & 请求事件的
	 */
	public class MyWebViewClient extends WebViewClient
	{
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url)
		{
			// Loads every new link in this WebView instead of handing it to another browser; the
			// super result is still returned.
			view.loadUrl(url); // 当打开新链接时，使用当前的 WebView，不会使用系统其他浏览器
			return super.shouldOverrideUrlLoading(view, url);
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon)
		{
			super.onPageStarted(view, url, favicon);
			showProgressBar();
		}

		@Override
		public void onPageFinished(WebView view, String url)
		{
			super.onPageFinished(view, url);
			hideProgressBar();
		}

		@Override
		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl)
		{
			super.onReceivedError(view, errorCode, description, failingUrl);
		}
	}

	/*
	 * WebChromeClient：辅助 WebView 处理 Javascript 的对话框，网站图标，网站title，加载进度等
	 */
	public class MyWebChromeClient extends WebChromeClient
	{
		private CustomViewCallback mCustomViewCallback;

		// 全屏回调接口实现
		@Override
		public void onShowCustomView(View view, CustomViewCallback callback)
		{
			// 第一个参数,就是要全屏播放的View,第二个参数,就是一个回调接口
			onShowCustomView(view, mOriginalOrientation, callback);
			// The three-argument call above has already attached the view when allowed. After that
			// call, mOriginalOrientation is landscape if the view was attached and unchanged
			// otherwise.
			super.onShowCustomView(view, callback);
			// Requests again whatever orientation the three-argument call left.
			setRequestedOrientation(mOriginalOrientation);
		}

		@Override
		public void onShowCustomView(View view, int requestedOrientation, CustomViewCallback callback)
		{
			// Only one custom view is allowed at a time, so a second request is refused by telling
			// its callback the view is already hidden.
			if (mCustomView != null)
			{
				callback.onCustomViewHidden();
				return;
			}
			// Below API level 14 the view is neither attached nor stored, so the page stays as it
			// is and the orientation is not changed.
			if (getAndroidSDK() >= 14)
			{
				mFullscreenContainer.addView(view);
				mCustomView = view;
				mCustomViewCallback = callback;
				navBarView.setVisibility(View.INVISIBLE);
				mContentView.setVisibility(View.INVISIBLE);
				mFullscreenContainer.setVisibility(View.VISIBLE);
				mFullscreenContainer.bringToFront();
				mOriginalOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
				setRequestedOrientation(mOriginalOrientation);
			}
		}

		@Override
		public void onHideCustomView()
		{
			// The page and nav bar are restored first, so they reappear even if no custom view is
			// showing.
			navBarView.setVisibility(View.VISIBLE);
			mContentView.setVisibility(View.VISIBLE);
			if (mCustomView == null)
			{
				return;
			}
			mCustomView.setVisibility(View.GONE);
			mFullscreenContainer.removeView(mCustomView);
			mCustomView = null;
			mFullscreenContainer.setVisibility(View.GONE);
			try
			{
				// Tells the web content that full screen has ended. Any exception from the
				// callback is swallowed so the orientation still returns to portrait.
				mCustomViewCallback.onCustomViewHidden();
			}
			catch (Exception e)
			{
				
			}
			mOriginalOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
			setRequestedOrientation(mOriginalOrientation);
		}
	}
}
