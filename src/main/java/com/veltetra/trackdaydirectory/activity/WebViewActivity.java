package com.veltetra.trackdaydirectory.activity;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;

import com.veltetra.trackdaydirectory.R;
import com.veltetra.trackdaydirectory.util.AppWebViewClient;

/**
 * Shows the page of its "url" extra, e.g. an advertisement's link or the forgotten password page.
 */
public class WebViewActivity extends Activity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_web_view);

		WebView webView = (WebView) findViewById(R.id.webView);
		webView.setWebViewClient(new AppWebViewClient(this));
		webView.getSettings().setJavaScriptEnabled(true);
		webView.loadUrl(getIntent().getStringExtra("url"));
	}
}
