package com.eltetia.kanhuo.activitys;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.webkit.WebView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.eltetia.kanhuo.R;
import com.eltetia.kanhuo.common.BaseActivity;
import com.eltetia.kanhuo.common.CookieHelper;
import com.eltetia.kanhuo.common.MyApplication;
import com.eltetia.kanhuo.fragment.KSYAddadFragment;

/**
 * The user's ads: the ad editor page (for extra "adID" when given) and, below it, the buttons
 * that add an ad of a type (KSYAddadFragment). When an ad is added the page reloads and every
 * screen showing the bottom ads is told to reload them ("updata_bottom_ad").
 */
public class KSYEditUserAdActivity extends BaseActivity implements View.OnClickListener {

    private WebView webView;

    private final BroadcastReceiver adReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            webView.reload();
            sendBroadcast(new Intent("updata_bottom_ad"));
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.web_activity_edit_user_ad);
        RelativeLayout back = (RelativeLayout) findViewById(R.id.btn_back);
        back.setOnClickListener(this);
        webView = (WebView) findViewById(R.id.edit_user_ad_webview);
        WebActivity.setUpWebView(webView, (TextView) findViewById(R.id.tvTitle));
        String adID = getIntent().getStringExtra("adID");
        String url = MyApplication.getInstance().getUrl() + "/ad/edit/?vl=1";
        if (adID != null) {
            url = url + "&ad_id=" + adID;
        }
        CookieHelper.synCookies(this, url,
                PreferenceManager.getDefaultSharedPreferences(this).getString("cookie", ""));
        webView.loadUrl(url);
        // replace: a fragment the system restored gives way to this one
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.edit_user_ad_fragment, KSYAddadFragment.newInstance(adID, "", this))
                .commit();
        registerReceiver(adReceiver, new IntentFilter("android.provider.userad.deletead"));
    }

    @Override
    protected void onDestroy() {
        unregisterReceiver(adReceiver);
        super.onDestroy();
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
