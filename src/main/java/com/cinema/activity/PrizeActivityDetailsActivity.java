/*
 * Shows a prize-draw activity page in a WebView and connects the page's script to the native prize
 * service. The page URL carries the lottery id from the intent and the signed-in user's id. Script
 * calls the "submitActivityData" bridge: checkLogined confirms the user, beginPrize sends the draw
 * request, and endPrize shows the stored reply's message. The draw reply arrives in
 * onActivityPrizeProcessComplete, is kept in result and, on success, is handed back to the page by
 * calling its submitActivityCallBack function.
 */
package com.cinema.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.app.results.ActivityPrizeProcessResult;
import com.base.BaseActivity;
import com.cinema.services.ActivityService;
import com.cinema.services.UserService;
import com.utils.T;
import com.view.ListTipsView;
import com.view.NavBarView;

import org.apache.http.util.TextUtils;

public class PrizeActivityDetailsActivity extends BaseActivity implements
		ActivityService.OnActivityPrizeProcessListener {

	private NavBarView navBarView;
	
	private WebView webViewMain;

	private ListTipsView listTipsView;

	private ActivityService activityService;

	/**
	 * Latest draw reply, set only in onActivityPrizeProcessComplete and read by endPrize.
	 */
	private ActivityPrizeProcessResult result;

	private String activityLotteryId;

	private String activityGroupName;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.setContentView(R.layout.activity_activity_details);
		initialize();
		bindChildren();
		bindData();
	}

	// Private
	private void initialize() {
		Intent intent = getIntent();
		activityLotteryId = intent.getStringExtra("activityLotteryId");
		activityGroupName = intent.getStringExtra("activityGroupName");
		activityService = new ActivityService(this);
	}

	@SuppressLint("SetJavaScriptEnabled")
	private void bindChildren() {
		navBarView=(NavBarView)findViewById(R.id.navbar_view);
		navBarView.setTitle(activityGroupName);
		webViewMain = (WebView) findViewById(R.id.webview_main);
		webViewMain.getSettings().setJavaScriptEnabled(true);
		webViewMain.getSettings().setJavaScriptCanOpenWindowsAutomatically(
				true);
		// Page script reaches the ActivityJsInterface methods through an object of this name.
		webViewMain.addJavascriptInterface(new ActivityJsInterface(),
				"submitActivityData");
		webViewMain.setWebViewClient(new MyWebViewClient());
		webViewMain.setWebChromeClient(new MyWebChromeClient());

		listTipsView = (ListTipsView) findViewById(R.id.list_tips_view);
		listTipsView.setListView(webViewMain);
	}

	private void bindData() {
		// The query string carries the lottery id from the intent and the current user's id.
		String webUrl = "http://cinema-web.example:2333/Activity/ActivityPrizeDetails?activityLotteryId="
				+ activityLotteryId + "&userId="
				+ UserService.getUserIdentity(this).UserId;
		webViewMain.loadUrl(webUrl);
	}

	@Override
	public void onActivityPrizeProcessComplete(ActivityPrizeProcessResult result) {
		this.result = result;
		if (result.ResultStatus) {
			// Only a successful reply reaches the page; Middle is written into the call as a
			// literal argument.
			webViewMain.loadUrl("javascript:submitActivityCallBack("
					+ String.valueOf(result.Middle) + ")");
		}

	}

	/*-------------- 配置JavaScript交互对象------------*/
	private final class ActivityJsInterface {

		/**
		 * ActivityJsInterface
		 */
		ActivityJsInterface() {
		}

		/**
		 * 用户是否登录;0 未登录;1 已登录
		 */
		@JavascriptInterface
		public String checkLogined(String userId) {
			// Returns "1" only when the id is non-empty, a user is signed in and the stored id
			// equals it; for example an empty id, or a different user's id, returns "0".
			String loginStatus = "0";
			if (!TextUtils.isEmpty(userId)) {
				if (UserService.validateLogined(PrizeActivityDetailsActivity.this)) {
					UserService.UserIdentity userIdentity = UserService
							.getUserIdentity(PrizeActivityDetailsActivity.this);
					if (userIdentity.UserId.equals(userId))
						loginStatus = "1";
					else
						loginStatus = "0";
				}
			}
			return loginStatus;
		}

		/**
		 * 开始抽奖
		 */
		@JavascriptInterface
		public void beginPrize() {
			// Called on the page's JavaBridge thread: the request, and so its reply's loadUrl, go to the UI thread.
			runOnUiThread(new Runnable() {
				public void run() {
					activityService.activityPrizeProcess(activityLotteryId,
							PrizeActivityDetailsActivity.this);
				}
			});
		}

		/**
		 * 结束抽奖
		 */
		@JavascriptInterface
		public void endPrize() {
			// Shows the message of the latest reply kept in result.
			T.showShort(PrizeActivityDetailsActivity.this, result.Message);
		}
	}

	/**
	 * 配置JavaScript窗体
	 *
	 */
	class MyWebChromeClient extends WebChromeClient {
		/**
		 * 以Toast显示JavaScript提示
		 */
		@Override
		public boolean onJsAlert(WebView view, String url, String message,
								 final JsResult result) {
			// Confirming releases the page's alert call so its script keeps running; returning
			// true means no native dialog is shown.
			result.confirm();
			T.showShort(PrizeActivityDetailsActivity.this, message);
			return true;
		}
	}

	/**
	 * 配置Web客户端
	 * 
	 */
	class MyWebViewClient extends WebViewClient {

		/**
		 * 拦截所有跳转，不加载新的url
		 */
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Links tapped in the page do not navigate, and the loaded page stays in place.
			return true;
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
			// The tips view shows loading while a page loads and switches to success or network
			// error in the callbacks below.
			listTipsView.dataLoadBegin(true);
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			listTipsView.dataLoadSuccess();
		}

		@Override
		public void onReceivedError(WebView view, int errorCode,
				String description, String failingUrl) {
			super.onReceivedError(view, errorCode, description, failingUrl);
			listTipsView.dataLoadNetError();
		}
	}

}
