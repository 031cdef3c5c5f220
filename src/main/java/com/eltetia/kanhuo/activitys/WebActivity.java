package com.eltetia.kanhuo.activitys;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.eltetia.kanhuo.R;
import com.eltetia.kanhuo.common.BaseActivity;

/**
 * Plain web screen: a title bar with a back button and the page of extra "posturl"
 * (the screens extending it take another extra, urlKey).
 */
public class WebActivity extends BaseActivity implements View.OnClickListener {

    protected String urlKey = "posturl";
    protected WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.web_activity_web);
        initWebView();
        webView.loadUrl(getIntent().getStringExtra(urlKey));
    }

    protected void initWebView() {
        RelativeLayout back = (RelativeLayout) findViewById(R.id.btn_back);
        back.setOnClickListener(this);
        webView = (WebView) findViewById(R.id.web_webview);
        setUpWebView(webView, (TextView) findViewById(R.id.tvTitle));
    }

    /** JavaScript on, links open in the view itself, and the page's title shown in title. */
    @SuppressLint("SetJavaScriptEnabled")
    static void setUpWebView(WebView webView, final TextView title) {
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient());
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String pageTitle) {
                super.onReceivedTitle(view, pageTitle);
                title.setText(pageTitle);
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_back:
                finish();
                break;
            default:
                break;
        }
    }
}
