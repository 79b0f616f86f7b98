/*
 * Shows a product's picture-and-text detail page in a WebView, loading the URL passed in the "url"
 * extra. setData turns on JavaScript, wide viewport, overview zoom, built-in zoom and file access
 * before loading. The nested client shows the loading indicator while each page loads and keeps
 * link navigation inside the same WebView.
 */
package com.evnotix.selene.activity;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.evnotix.selene.R;

/**
 * 产品详情界面 -- 图文详情界面
 */
public class ProductImgDetailActivity extends BaseActivity implements
		View.OnClickListener {

	private WebView myWebView;
	private View backImg, shareImg;

	private void initView() {
		backImg = findViewById(R.id.productDetailImg_back);
		shareImg = findViewById(R.id.productDetailImg_share);
		myWebView = (WebView) findViewById(R.id.productDetailImg_webView);
	}

	private void setData() {
		String url = getIntent().getStringExtra("url");

		WebSettings webSettings = myWebView.getSettings();
		webSettings.setJavaScriptEnabled(true);
		webSettings.setUseWideViewPort(true);
		webSettings.setLoadWithOverviewMode(true);
		webSettings.setAllowFileAccess(true);
		webSettings.setBuiltInZoomControls(true);

		myWebView.loadUrl(url);

		myWebView.getSettings().setLayoutAlgorithm(
				WebSettings.LayoutAlgorithm.SINGLE_COLUMN);

		myWebView.setWebViewClient(new webViewClient());
	}

	private void setListener() {
		backImg.setOnClickListener(this);
		shareImg.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Only the back view does anything: it finishes the activity.
		switch (v.getId()) {
		case R.id.productDetailImg_back:
			finish();
			break;

		default:
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.product_detail_img);

		initView();
		setData();
		setListener();
	}

	private class webViewClient extends WebViewClient {

		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			// Hides the indicator that onPageStarted showed for this load.
			showLoading(false);
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
			showLoading(true);
		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Loads every clicked link in this same view and returns true, so no outside app
			// handles it; each such load toggles the loading indicator again through the two
			// callbacks above.
			view.loadUrl(url);
			return true;
		}
	}
}
