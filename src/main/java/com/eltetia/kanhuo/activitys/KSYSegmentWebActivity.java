/*
 * Both tabs share one WebView. showTab marks exactly one tab as selected and loads that tab's URL,
 * replacing whatever page was shown. The URLs are read from the extras once in onCreate and kept
 * in fields for later clicks. Each tap reloads the page, even a tap on the tab already showing,
 * and the first tab is shown when the screen opens.
 */
package com.eltetia.kanhuo.activitys;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.eltetia.kanhuo.R;
import com.eltetia.kanhuo.common.BaseActivity;

/**
 * Web screen with two tabs: extras "sideName"/"url" and "name2"/"url2". The chosen tab's page
 * is shown; the first tab at the start.
 */
public class KSYSegmentWebActivity extends BaseActivity implements View.OnClickListener {

    private WebView webView;
    private TextView tab1;
    private TextView tab2;
    private String url;
    private String url2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.web_activity_segment);
        // getExtras() is read without a null check, so the screen needs its extras to start.
        Bundle extras = getIntent().getExtras();
        url = extras.getString("url");
        url2 = extras.getString("url2");
        RelativeLayout back = (RelativeLayout) findViewById(R.id.btn_back);
        back.setOnClickListener(this);
        tab1 = (TextView) findViewById(R.id.segment_tab1);
        tab2 = (TextView) findViewById(R.id.segment_tab2);
        tab1.setText(extras.getString("sideName"));
        tab2.setText(extras.getString("name2"));
        tab1.setOnClickListener(this);
        tab2.setOnClickListener(this);
        webView = (WebView) findViewById(R.id.segment_webview);
        WebActivity.setUpWebView(webView, (TextView) findViewById(R.id.tvTitle));
        showTab(tab1, url);
    }

    private void showTab(TextView tab, String tabUrl) {
        // The comparison is by identity, so tab must be one of the two fields.
        tab1.setSelected(tab == tab1);
        tab2.setSelected(tab == tab2);
        // Loading replaces the current page, so the other tab's page is loaded fresh again when it
        // is chosen.
        webView.loadUrl(tabUrl);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_back:
                finish();
                break;
            case R.id.segment_tab1:
                showTab(tab1, url);
                break;
            case R.id.segment_tab2:
                showTab(tab2, url2);
                break;
            default:
                break;
        }
    }
}
