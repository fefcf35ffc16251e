/*
 * Loads a payment web page whose address arrives as an intent extra, and shows its loading,
 * success and network-error states through a tips view. onCreate reads the order id and URL, wires
 * the WebView with JavaScript, a script bridge and two clients, and only then loads the page. The
 * user leaves either by pressing back or when the page's script calls the bridge. Both ways go
 * through backProgress, which opens the order screen for the same order and closes this one.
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

import com.base.BaseActivity;
import com.view.ListTipsView;

/**
 * JavaScript is switched on deliberately in bindChildren, so the lint warning is silenced for the
 * whole class.
 */
@SuppressLint("SetJavaScriptEnabled")
public class PayWebActivity extends BaseActivity {
	private String orderId;
	private String webUrl;
	private WebView webViewMain;
	private ListTipsView listTipsView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.setContentView(R.layout.activity_pay_web);
		// The order matters: bindData reads webUrl, set by initialize, and webViewMain, set by
		// bindChildren.
		this.initialize();
		this.bindChildren();
		this.bindData();
	}

	@Override
	public void onBackPressed() {
		// Back does not walk the WebView's history; it always leaves for the order screen.
		backProgress();
	}

	private void initialize() {
		Intent intent = getIntent();
		this.orderId = intent.getStringExtra("orderId");
		this.webUrl = intent.getStringExtra("aliWapPayUrl");
	}

	private void bindChildren() {
		listTipsView = (ListTipsView) this.findViewById(R.id.list_tips_view);
		webViewMain = (WebView) this.findViewById(R.id.webview_main);
		webViewMain.getSettings().setJavaScriptEnabled(true);
		webViewMain.getSettings().setJavaScriptCanOpenWindowsAutomatically(
				true);
		// The page reaches clickonAndroid through a global object named submitActivityData.
		webViewMain.addJavascriptInterface(new ActivityJsInterface(),
				"submitActivityData");
		webViewMain.setWebViewClient(new MyWebViewClient());
		webViewMain.setWebChromeClient(new MyWebChromeClient());
		// This looks up the same view again and assigns it to the field a second time.
		listTipsView = (ListTipsView) findViewById(R.id.list_tips_view);
		listTipsView.setListView(webViewMain);
	}

	private void bindData() {
		webViewMain.loadUrl(webUrl);
	}

	public void backProgress() {
		Intent intent = new Intent(this, OrderActivity.class);
		intent.putExtra("orderId", orderId.toString());
		intent.putExtra("fromPay", true);
		this.startActivity(intent);
		// finish() takes this screen off the back stack, so backing out of the order screen does
		// not return to the payment page.
		this.finish();
	}

	// Exposed to the payment page's script, which calls it to return to the order
	private final class ActivityJsInterface {
		ActivityJsInterface() {

		}

		/**
		 * From API 17 on, only methods with this annotation are visible to the page's script.
		 */
		@JavascriptInterface
		public void clickonAndroid() {
			PayWebActivity.this.backProgress();
		}
	}

	public class MyWebViewClient extends WebViewClient {

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Every navigation, including redirects during payment, stays inside this WebView.
			// Returning true tells WebView that the load was already handled.
			view.loadUrl(url);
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
			// This is the older onReceivedError overload, which takes an error code and the
			// failing URL.
			listTipsView.dataLoadNetError();
		}
	}

	public class MyWebChromeClient extends WebChromeClient {

		@Override
		public boolean onJsAlert(WebView view, String url, String message,
				JsResult result) {
			// Each alert is confirmed at once and no dialog is shown. Returning true tells WebView
			// that the alert was handled.
			result.confirm();
			return true;
		}
	}
}
