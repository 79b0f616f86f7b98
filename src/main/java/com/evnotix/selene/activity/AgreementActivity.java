/*
 * Loads the agreement page into a WebView: onCreate inflates the layout, initView finds the view,
 * builds the page link and sets the title, and setDetail enables JavaScript and zoom, loads the
 * link and attaches a client that keeps navigation in the view and toggles the loading indicator.
 */
package com.evnotix.selene.activity;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.evnotix.selene.R;

/**
 * Shows the user agreement page in a WebView under its own title. The setting selene.web gives the
 * address it is on (https://app.example by default).
 */
public class AgreementActivity extends BaseActivity{
	private WebView myWebView;

    private String link;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.agreement);
        initView();
        setData();
    }

    private void initView() {
        myWebView = (WebView) findViewById(R.id.agreement_webView);
        // The property value is used as the base and "/agreement.html" is appended to it, so the
        // property should not end with a slash.
        link=System.getProperty("selene.web", "https://app.example") + "/agreement.html";
        getTitleActionBar().setTitle("趣玩吧用户协议");
    }

    private void setData() {
        setDetail(link);
    }

    @SuppressLint("SetJavaScriptEnabled")
	@SuppressWarnings("deprecation")
	private void setDetail(String details) {

        WebSettings webSettings = myWebView.getSettings();// 获取WebSettings
        webSettings.setJavaScriptEnabled(true); // 支持js
        // 下面几行支持缩放
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);
        // Pages in this view cannot read local files.
        webSettings.setAllowFileAccess(false);
        webSettings.setBuiltInZoomControls(true);
        myWebView.loadUrl(details);
        // 支持内容重新布局。
        myWebView.getSettings().setLayoutAlgorithm(
                WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        myWebView.setWebViewClient(new webViewClient());

    }

    /**
     * Description:WebViewClient主要帮助WebView处理各种通知、请求等事件
     */
    private class webViewClient extends WebViewClient {

        /**
         * Every link opens in this same WebView, and returning true stops it from being handed to
         * another app.
         */
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
             view.loadUrl(url);
            return true;
        }

        /**
         * The loading indicator shows while a page starts and hides when it finishes, so it
         * follows each link the user opens.
         */
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            showLoading(true);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            showLoading(false);
        }
    }
}
