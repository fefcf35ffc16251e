/*
 * Shows the about screen: a title bar, the app name and version text, and an embedded web page
 * when the launching intent carries a non-empty webUrl extra; without one the web view is hidden.
 */
package com.cinema.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.base.BaseActivity;
import com.view.NavBarView;

/**
 * 关于：应用名称、版本号（与设置页同为app_version）；webUrl不为空时加载该网页
 */
public class AboutActivity extends BaseActivity {

	private WebView webView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.setContentView(R.layout.activity_about);

		((NavBarView) findViewById(R.id.navbar_view)).setTitle("关于");
		((TextView) findViewById(R.id.text_about_app_name)).setText(R.string.app_name);
		((TextView) findViewById(R.id.text_about_app_version)).setText("版本 " + getString(R.string.app_version));

		webView = (WebView) findViewById(R.id.webview_about);
		String webUrl = getIntent().getStringExtra("webUrl");
		if (TextUtils.isEmpty(webUrl)) {
			webView.setVisibility(View.GONE);
		} else {
			// A plain WebViewClient keeps link navigation inside this WebView instead of handing
			// it to another app.
			webView.setWebViewClient(new WebViewClient());
			webView.loadUrl(webUrl);
		}
	}

	@Override
	protected void onDestroy() {
		// Destroyed before super.onDestroy, in both branches, including when it was hidden and
		// never loaded.
		webView.destroy();
		super.onDestroy();
	}
}
