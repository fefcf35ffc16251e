/*
 * Shows a group activity's details page in a WebView and lets the page's script ask to join the
 * group. onCreate reads the group id and name from the launching Intent, sets up the nav bar,
 * WebView and tips view, and then loads the details page for that id. When the page calls the
 * exposed script object, a user who is not logged in is sent to the login screen. Otherwise
 * ActivityService sends a join request, and its result message comes back through
 * onActivityGroupJoinComplete as a toast. Page load events drive the ListTipsView state.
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

import com.app.results.AppResultBase;
import com.base.BaseActivity;
import com.cinema.services.ActivityService;
import com.cinema.services.UserService;
import com.utils.T;
import com.view.ListTipsView;
import com.view.NavBarView;

public class GroupActivityDetailsActivity extends BaseActivity implements
		ActivityService.OnActivityGroupJoinListener {

	private NavBarView navBarView;
	private ListTipsView listTipsView;
	private WebView webViewMain;
	private String activityGroupId;
	private String activityGroupName;

	private ActivityService activityService;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.setContentView(R.layout.activity_activity_details);
		// The order matters: initialize fills activityGroupName, which the title needs.
		// bindChildren creates webViewMain, which bindData then loads.
		initialize();
		bindChildren();
		bindData();
	}

	private void initialize() {
		Intent intent = this.getIntent();
		activityGroupId = intent.getStringExtra("activityGroupId");
		activityGroupName = intent
				.getStringExtra("activityGroupName");
		activityService = new ActivityService(this);
	}

	@SuppressLint("SetJavaScriptEnabled")
	@SuppressWarnings({ "deprecation" })
	private void bindChildren() {
		navBarView = (NavBarView) this.findViewById(R.id.navbar_view);
		navBarView.setTitle(activityGroupName);
		webViewMain = (WebView) this.findViewById(R.id.webview_main);
		webViewMain.getSettings().setJavaScriptEnabled(true);
		webViewMain.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
		// Page script reaches clickonAndroid through the global object name "submitActivityData".
		webViewMain.addJavascriptInterface(new ActivityJsInterface(),
				"submitActivityData");
		webViewMain.setWebViewClient(new MyWebViewClient());
		webViewMain.setWebChromeClient(new MyWebChromeClient());
		listTipsView = (ListTipsView) this.findViewById(R.id.list_tips_view);
		// Lets listTipsView show loading, success or error state in place of the web content.
		listTipsView.setListView(webViewMain);
	}

	private void bindData() {
		// The id is appended as is; a null extra becomes the literal text "null" in the query.
		String webUrl = "http://cinema.example:2333"
				+ "/Activity/ActivityGroupDetails?activityGroupId="
				+ activityGroupId;
		webViewMain.loadUrl(webUrl);
	}

	class MyWebViewClient extends WebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Returning true with no other handling means link clicks inside the page are dropped,
			// so only the page loaded by bindData is ever shown.
			return true;
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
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
			// Any load error for the page switches the tips view to its network-error state.
			listTipsView.dataLoadNetError();
		}
	}

	private final class ActivityJsInterface {

		/**
		 * Runs on the WebView's script thread, not the UI thread; the join result returns through
		 * onActivityGroupJoinComplete.
		 */
		@JavascriptInterface
		public void clickonAndroid() {
			if (!UserService.validateLogined(GroupActivityDetailsActivity.this)) {
				UserService.startLoginActivity(
						GroupActivityDetailsActivity.this,
						UserService.IdentityRequestCode.OnlyLogin);
				T.showShort(GroupActivityDetailsActivity.this, "请先登录");
			} else {
				activityService.activityGroupJoin(activityGroupId,
						GroupActivityDetailsActivity.this);
			}
		}
	}

	class MyWebChromeClient extends WebChromeClient {
		public boolean onJsAlert(WebView view, String url, String message,
				JsResult result) {
			// Confirms the alert at once and returns true, so page alerts are swallowed without a
			// dialog and the page script continues.
			result.confirm();
			return true;
		}
	}

	@Override
	public void onActivityGroupJoinComplete(AppResultBase appResult) {
		T.showShort(this, appResult.Message);
	}
}
