/*
 * Shows a server page named by the "posturl" intent extra in one of two WebViews and turns the
 * page's JavaScript calls into native actions: sharing, photo capture and upload, payment, ad
 * editing and article fetching from a pasted link. onCreate first forwards some URLs to other
 * activities and finishes. It then configures both WebViews, picks the toolbar from substrings of
 * the URL, syncs the stored cookie, loads the page and builds the result handler. Background
 * threads, the timeout timer and the JavaScript bridge post message codes to that handler, so
 * views change on the main thread. Fields such as fetchUrl, fetchContent, isFetch, price, subject,
 * body and trade_no carry state from the step that writes them to a later step that reads them, so
 * that order must hold. Results from the camera, gallery, crop and editor screens come back
 * through onActivityResult, which usually ends in an upload or a page reload.
 */
package com.eltetia.kanhuo.activitys;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.ParcelFileDescriptor;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;

import com.alipay.sdk.app.PayTask;
import com.google.gson.Gson;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.HttpGet;
import com.loopj.android.http.RequestParams;
import com.mob.tools.utils.UIHandler;
import com.umeng.analytics.MobclickAgent;
import com.eltetia.kanhuo.R;
import com.eltetia.kanhuo.WecatAddFans.WecatAddFansActivity;
import com.eltetia.kanhuo.alipaySDK.PayResult;
import com.eltetia.kanhuo.alipaySDK.SignUtils;
import com.eltetia.kanhuo.bean.AdsBean;
import com.eltetia.kanhuo.bean.ArticleBean;
import com.eltetia.kanhuo.bean.PostBean;
import com.eltetia.kanhuo.bottomAD.BottomAD;
import com.eltetia.kanhuo.common.BaseActivity;
import com.eltetia.kanhuo.common.CookieHelper;
import com.eltetia.kanhuo.common.LinkJudge;
import com.eltetia.kanhuo.common.MyApplication;
import com.eltetia.kanhuo.common.NetWorkUtil;
import com.eltetia.kanhuo.common.ServerProxy;
import com.eltetia.kanhuo.customView.SelectPicPopupWindow;
import com.eltetia.kanhuo.forwardVideo.ForwardVideoActivity;
import com.eltetia.kanhuo.helpDialog.GamesHelpDialog;
import com.eltetia.kanhuo.helpDialog.HotArcitleHelpDialog;
import com.eltetia.kanhuo.helpDialog.VideoHelpDialog;
import com.eltetia.kanhuo.homepage.FetchArticleDialog;
import com.eltetia.kanhuo.homepage.PayDialog;
import com.eltetia.kanhuo.littleArticle.LittleArticleListActivity;
import com.eltetia.kanhuo.socialShare.ShareModel;
import com.eltetia.kanhuo.socialShare.SharePopupWindow;
import com.eltetia.kanhuo.ui.MoreWindow;
import com.eltetia.kanhuo.ui.RoundSpinView;
import com.eltetia.kanhuo.util.AsyncUtil;
import com.eltetia.kanhuo.util.LogUtil;
import com.eltetia.kanhuo.util.showImage;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileDescriptor;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.Callable;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.afinal.simplecache.ACache;
import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity is also the share PlatformActionListener and the Handler.Callback that UIHandler
 * delivers share outcomes to, so onCancel, onComplete and onError each produce a message that
 * handleMessage below interprets.
 */
public class KSYCoreWebViewActivity extends BaseActivity implements
        View.OnClickListener, PlatformActionListener, Handler.Callback {
    public KSYCoreWebViewActivity() {
    }

    /**
     * Spinner shown while a clipboard fetch runs; the paste flow toggles it opposite to
     * pasteButton, so at most one of the two is visible after each step.
     */
    private LinearLayout progressBarLayout;
    /**
     * Paste control; the paste_id click starts a fetch only while this is shown, and hiding it at
     * that moment keeps a second tap from starting a second fetch.
     */
    private LinearLayout pasteButton;
    /**
     * Page view for every URL except those containing "/index/", which load into webView_index
     * instead; the JavaScript helpers that call page functions pick one or the other.
     */
    private WebView webView;
    private TextView titleTextView;
    private ProgressBar bar;
    private RelativeLayout back;
    MoreWindow mMoreWindow;
    /**
     * The four share fields below hold the last share parameters received from page JavaScript;
     * each bridge share method overwrites them before it builds a ShareModel from them.
     */
    private String shareUrl;
    private String shareTitle;
    private String shareImageurl;
    private String ShareText;
    private RelativeLayout user_help;
    private String webUrl;
    private Boolean flag;
    /**
     * Result of the most recent LinkJudge.judge call; every navigation to a new activity from a
     * page link or a toolbar button is gated on it.
     */
    private boolean urlFlags;
    /**
     * Cleared by the share button of an "/index/" page just before shareAction runs, and
     * shareAction sets it back to true.
     */
    private boolean touchFlag = true;
    /**
     * Hidden preload view; after a successful fetch it loads the server's image-fetch endpoint for
     * the new post, so the images are requested without showing that page.
     */
    private WebView pweb;
    /**
     * Written by the getVersion bridge method on the JavaScript thread and read by handler case 12
     * on the main thread; the message send between them orders the write before the read.
     */
    private String version;
    private String base64;
    /**
     * Link taken from the clipboard after getRightPasteUrl; the fetch threads, the server post and
     * every failure report read it later, so it must be set before dofetch or getPostId.
     */
    private String fetchUrl;
    /**
     * Raw text of the fetched page, set in getEncode and possibly replaced in getURLContent, then
     * posted to the server as "content".
     */
    private String fetchContent;
    /**
     * price, subject and body are set by the alipay bridge method and read later by getOrderInfo
     * and alipay_sell; they stay null until the page calls it.
     */
    private String price;
    private String subject;
    private String body;
    private String src;
    private RelativeLayout pasteLayout;
    /**
     * Guards the fetch failure paths: a failure dialog and report appear only while it is false,
     * and each path sets it true, so a timeout and a late server callback don't both report the
     * same fetch.
     */
    private boolean isFetch;
    /**
     * Timeout for dofetch; after 20 seconds it posts HANDLE_CODE_FETCH, whose handler case shows a
     * failure if none was shown yet and cancels this timer.
     */
    private Timer timer;
    /**
     * 1 when either authentic flag in MyApplication equals "1", else 0; passed as the last
     * argument of the page's share functions.
     */
    private int isShare;
    private View alipay_view;
    /**
     * Post id returned by the post-id API for a link to this app's own posts; handler case
     * HANDLE_CODE_GETPOSTID builds the "/index/" URL from it.
     */
    private int post_id;
    private String base64IMG;
    /**
     * uploadcount, urls, uploadImages and downloadBitmap are reset at the start of each dofetch,
     * together with base64IMG, src and post_id.
     */
    private int uploadcount;
    private List<String> urls = new ArrayList<String>();
    private List<String> uploadImages = new ArrayList<String>();
    private Bitmap downloadBitmap = null;
    /**
     * Disk cache that keeps the bottom ad list and the top ad response for one day each, so
     * repeated opens of an "/index/" page skip the server.
     */
    private ACache mCache;

    /**
     * Checked by both shareAritcle overloads before opening the share panel; reset to false when
     * the panel is dismissed or a share result arrives.
     */
    private Boolean showShare;
    private ImageView top;
    /**
     * Read from a per-page preference file by the init help methods; true on the first visit to
     * that kind of page.
     */
    private boolean isFirstIn = false;
    private Button top_edit;
    private LinearLayout layout;
    /**
     * Page view for "/index/" URLs; it sits in scrollView_index between the top ad image and the
     * bottom ad layout.
     */
    private WebView webView_index;
    private ScrollView scrollView_index;
    private Context context;
    /**
     * Main-thread handler created at the end of onCreate; background threads and bridge methods
     * post their message codes to it. It stays null when onCreate returns early for an empty URL.
     */
    private Handler handler;
    private LinearLayout top_ad_layout;

    @Override
    protected void onStart() {
        // Resets the paste controls each time the activity becomes visible, so returning from a
        // page opened by a fetch shows the paste button again rather than the spinner.
        Log.d("KSYCoreWebViewActivity", "onStart");
        progressBarLayout.setVisibility(View.INVISIBLE);
        pasteButton.setVisibility(View.VISIBLE);
        super.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // ShareSDK is initialised on each resume and stopped in onDestroy.
        ShareSDK.initSDK(this);
    }

    /**
     * Unregisters the receiver registered in onCreate, then detaches and destroys both WebViews;
     * each view is removed from mainLayout before destroy, and any exception is only logged.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        ShareSDK.stopSDK(this);
        unregisterReceiver(myBroadcastReceiver);
        if (webView_index != null) {
            try {
                webView_index.setVisibility(View.GONE);
                mainLayout.removeView(webView_index);
                webView_index.destroy();

            } catch (Exception e) {
                Log.d("KSYCoreWebViewActivity", "onDestroy");
            }

        }
        if (webView != null) {
            try {
                webView.setVisibility(View.GONE);
                mainLayout.removeView(webView);
                webView.destroy();
            } catch (Exception e) {
                Log.d("KSYCoreWebViewActivity", "onDestroy");
            }
        }
        // Only a hint to the VM to collect; it does not wait for or force a collection.
        System.gc();
    }

    @Override
    protected void onRestart() {
        // Hides a loading indicator that a share panel may have left showing when the user returns
        // from a share target.
        Log.d("KSYCoreWebViewActivity", "onRestart");
        if (share != null && share.isloading) {
            share.hideHUD();
        }
        if (mMoreWindow != null
                && MyApplication.getInstance().isloading()) {
            mMoreWindow.hideHUD();
        }
        super.onRestart();
    }

    /**
     * Message codes for mHandler only; they are separate from the codes handled by handler.
     */
    private static final int GO_HOT_ARTICLE = 1001;
    private static final int GO_GAMES = 1002;
    private static final int GO_VIDEOS = 1003;
    /**
     * Because the help dialog is queued as a message, it is shown after the current onCreate pass
     * has returned rather than inside it.
     */
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case GO_HOT_ARTICLE: {
                    new HotArcitleHelpDialog(context, webView).show();
                    break;
                }
                case GO_GAMES: {
                    new GamesHelpDialog(context, webView).show();
                    break;
                }
                case GO_VIDEOS: {
                    new VideoHelpDialog(context, webView).show();
                    break;
                }
            }
        }
    };

    /**
     * Order matters: receiver and views first, then the forwarding checks, WebView settings, the
     * toolbar chosen from the URL, cookie sync and the first load, and last the result handler. A
     * missing or empty "posturl" shows a toast and returns before any WebView is configured and
     * before handler exists.
     */
    @SuppressLint("SetJavaScriptEnabled")
    @SuppressWarnings("deprecation")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ksycore_webview);
        Log.d("KSYCoreWebViewActivity", "oncrreat");
        context = this;
        mCache = ACache.get(KSYCoreWebViewActivity.this);
        // The "updata_bottom_ad" broadcast reloads the bottom ads from the server; onDestroy must
        // unregister this receiver.
        IntentFilter intentFilter = new IntentFilter("updata_bottom_ad");
        registerReceiver(myBroadcastReceiver, intentFilter);
        bottomAD = (BottomAD) findViewById(R.id.bottom_ad);
        layout = (LinearLayout) findViewById(R.id.bottom_id_layout);
        // Base URL later used by fetchContents to build the "/index/" address of a freshly fetched
        // post.
        original_url = MyApplication.getInstance().getUrl();
        pasteButton = (LinearLayout) findViewById(R.id.pasteLayoutID);
        pasteLayout = (RelativeLayout) findViewById(R.id.paste_id);
        progressBarLayout = (LinearLayout) findViewById(R.id.progressBarLayoutID);

        pasteLayout.setOnClickListener(this);
        mainLayout = (RelativeLayout) findViewById(R.id.mainLayout);
        top_ad_layout = (LinearLayout) findViewById(R.id.top_ad_layout);
        scrollView_index = (ScrollView) findViewById(R.id.scrollView_id);
        webView = (WebView) findViewById(R.id.webview);
        webView_index = (WebView) findViewById(R.id.webview_index);

        // Default layout: the plain WebView is visible and the index ScrollView and bottom ad
        // layout are hidden until an "/index/" URL shows them.
        webView.setVisibility(View.VISIBLE);
        scrollView_index.setVisibility(View.GONE);
        layout.setVisibility(View.GONE);
        back = (RelativeLayout) findViewById(R.id.btn_back);
        back.setOnClickListener(this);
        showShare = false;
        Intent intent = this.getIntent();
        webUrl = intent.getStringExtra("posturl");
        if (webUrl == null || webUrl.length() == 0) {
            Toast.makeText(context, "网络不稳定，请升级网络", Toast.LENGTH_SHORT).show();
            return;
        }

        // Each forwarding check tests a substring and, for most, LinkJudge.judge; a match starts
        // another activity and finishes this one. finish does not return from onCreate, so the
        // rest of the setup still runs, and the checks are separate ifs, so a URL matching two
        // substrings starts both activities.
        if (webUrl.contains("KSYImageAD")) {
            urlFlags = LinkJudge.judge(webUrl);
            if (urlFlags == true) {
                Log.i("flag", "true");
                Intent intentAddImage = new Intent(this, AddImageActivity.class);
                startActivity(intentAddImage);
                finish();
            }
        }
        if (webUrl.contains("WecatAddFans")) {
            urlFlags = LinkJudge.judge(webUrl);
            if (urlFlags == true) {
                Log.i("flag", "true");
                Intent intentAddImage = new Intent(this,
                        WecatAddFansActivity.class);
                startActivity(intentAddImage);
                finish();
            }
        }
        if (webUrl.contains("/card/cardedit/list/")) {
            urlFlags = LinkJudge.judge(webUrl);
            if (urlFlags == true) {
                Intent mIntent = new Intent(this, End_WebActivity.class);
                mIntent.putExtra("url", webUrl);
                startActivity(mIntent);
                finish();
            }
        }
        // The forward_video and little_article checks open their list screens without a LinkJudge
        // check.
        if (webUrl.contains("/forward_video")) {
            Intent it = new Intent(context, ForwardVideoActivity.class);
            startActivity(it);
            finish();
        }
        if (webUrl.contains("little_article")) {
            Log.i("llll----", webUrl);
            Intent it = new Intent(context, LittleArticleListActivity.class);
            startActivity(it);
            finish();
        }
        // A matching "history" URL opens the segment page with this URL and side name plus a
        // second fixed URL and name.
        if (webUrl.contains("history")) {
            urlFlags = LinkJudge.judge(webUrl);
            if (urlFlags == true) {
                Bundle bundle = new Bundle();
                bundle.putString("sideName", "数据统计");
                bundle.putString("url", webUrl);
                bundle.putString("url2",
                        "https://h5.m.appserver.example/ad/coupon/log/?vl=1");
                bundle.putString("name2", "优惠券领取");
                Intent mIntent = new Intent(this, KSYSegmentWebActivity.class);
                mIntent.putExtras(bundle);
                startActivity(mIntent);
                finish();
            }
        }
        // Preload view used only by fetchContents; it gets JavaScript and DOM storage but no
        // clients, so it just loads the URL it is given.
        pweb = (WebView) findViewById(R.id.preloadweb);
        pweb.getSettings().setJavaScriptEnabled(true);
        pweb.requestFocus();
        pweb.getSettings().setLoadWithOverviewMode(true); // 自适应屏幕

        pweb.getSettings().setSupportZoom(true);
        pweb.getSettings().setBuiltInZoomControls(true);
        pweb.getSettings().setDomStorageEnabled(true);
        pweb.getSettings().setUseWideViewPort(true);

        bar = (ProgressBar) findViewById(R.id.ksy_core_progress);
        titleTextView = (TextView) findViewById(R.id.tvTitle);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.requestFocus();

        // setMixedContentMode exists only from API 21, hence the guard; on those versions HTTP
        // sub-resources inside an HTTPS page are blocked.
        if (MyApplication.IS_ANDROID_21) {
            webView.getSettings().setMixedContentMode(
                    WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        }
        webView.getSettings().setLoadsImagesAutomatically(true); // 自动加载图片
        webView.getSettings().setBlockNetworkImage(false);
        webView.getSettings().setBlockNetworkLoads(false);
        webView.getSettings().setLoadWithOverviewMode(true); // 自适应屏幕

        webView.getSettings().setSupportZoom(true);
        webView.getSettings().setBuiltInZoomControls(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.getSettings().setUseWideViewPort(true);
        // Exposes JsOperation to page scripts as window.client; its methods run on a WebView
        // background thread, which is why most of them post to handler instead of touching views.
        webView.addJavascriptInterface(new JsOperation(KSYCoreWebViewActivity.this), "client");
        // WVClient keeps link clicks from navigating inside this view; each allowed link opens a
        // new activity.
        webView.setWebViewClient(new WVClient());
        // One chrome client is shared by both WebViews, so the title and the progress bar follow
        // whichever view is loading.
        WebChromeClient wvcc = new WebChromeClient() {
            // 设置网页标题
            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);

                titleTextView.setText(title);
            }

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                // 0 shows the bar and 100 hides it with GONE; any other value re-shows the bar
                // only if it is INVISIBLE, so a bar left GONE by an earlier 100 stays hidden until
                // a later load reports 0.
                if (newProgress == 0) {
                    bar.setVisibility(View.VISIBLE);
                }
                if (newProgress == 100) {
                    bar.setVisibility(View.GONE);
                } else {
                    if (View.INVISIBLE == bar.getVisibility()) {
                        bar.setVisibility(View.VISIBLE);
                    }
                    bar.setProgress(newProgress);
                }

            }

        };
        // 设置setWebChromeClient对象
        webView.setWebChromeClient(wvcc);
        // Same settings as webView; each view gets its own JsOperation instance, both bound to
        // this activity.
        webView_index.getSettings().setJavaScriptEnabled(true);
        webView_index.requestFocus();
        if (MyApplication.IS_ANDROID_21) {
            webView_index.getSettings().setMixedContentMode(
                    WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        }
        webView_index.getSettings().setLoadsImagesAutomatically(true); // 自动加载图片
        webView_index.getSettings().setBlockNetworkImage(false);
        webView_index.getSettings().setBlockNetworkLoads(false);
        webView_index.getSettings().setLoadWithOverviewMode(true); // 自适应屏幕

        webView_index.getSettings().setSupportZoom(true);
        webView_index.getSettings().setBuiltInZoomControls(true);
        webView_index.getSettings().setDomStorageEnabled(true);
        webView_index.getSettings().setUseWideViewPort(true);
        webView_index.addJavascriptInterface(new JsOperation(KSYCoreWebViewActivity.this), "client");
        webView_index.setWebViewClient(new WVClient());
        webView_index.setWebChromeClient(wvcc);
        // The toolbar is chosen by URL substring and the first match wins; for example a URL
        // containing both "yunCard" and "/index/" gets the yunCard layout and loads into webView.
        if (webUrl.contains("yunCard")) {
            Button btn = (Button) findViewById(R.id.btn_share);
            btn.setVisibility(View.VISIBLE);
            Button shareBtn = (Button) findViewById(R.id.btn_share);
            shareBtn.setOnClickListener(this);

        } else if (webUrl.contains("/to_hot_article/")) {

            // 第一次进入时请求 右上角帮助按钮
            Log.i("to_hot_article", "to_hot_article");
            // Hot article pages get the help button, the paste control and the share button, and
            // show the help dialog on the first visit.
            user_help = (RelativeLayout) findViewById(R.id.user_help_id);
            user_help.setVisibility(View.VISIBLE);
            pasteLayout.setVisibility(View.VISIBLE);
            user_help.setOnClickListener(this);
            Button shareBtn = (Button) findViewById(R.id.btn_share);
            shareBtn.setVisibility(View.VISIBLE);
            shareBtn.setOnClickListener(this);
            initHotArticle();

        } else if (webUrl.contains("/games/list/")) {

            user_help = (RelativeLayout) findViewById(R.id.user_help_id);
            user_help.setVisibility(View.VISIBLE);
            user_help.setOnClickListener(this);
            initGames();

        } else if (webUrl.contains("/videos/list/")) {

            user_help = (RelativeLayout) findViewById(R.id.user_help_id);
            user_help.setVisibility(View.VISIBLE);
            user_help.setOnClickListener(KSYCoreWebViewActivity.this);
            initVideos();

        } else if (webUrl.contains("/index/")) {

            // Appended with "&" on the assumption that the URL already has a query, e.g.
            // ".../index/42?vl=1" becomes ".../index/42?vl=1&hidead=1"; this changed webUrl is
            // what later comparisons and id swaps see.
            webUrl = webUrl + "&hidead=1";
            Log.i("webUrl---", webUrl);
            Button btn = (Button) findViewById(R.id.btn_share);
            btn.setVisibility(View.VISIBLE);
            btn.setOnClickListener(KSYCoreWebViewActivity.this);
            // Focus goes to the top ad layout instead of webView_index.
            top_ad_layout.setFocusable(true);
            webView_index.setFocusable(false);
            if (webUrl.contains("/index/")) {
                Button btn_edit = (Button) findViewById(R.id.btn_edit);
                btn_edit.setVisibility(View.VISIBLE);
                btn_edit.setOnClickListener(KSYCoreWebViewActivity.this);
            }

            Button btn_dshare = (Button) findViewById(R.id.btn_directshare);
            btn_dshare.setVisibility(View.VISIBLE);
            btn_dshare.setOnClickListener(KSYCoreWebViewActivity.this);
            layout.setVisibility(View.VISIBLE);

            // Index layout: the scroll view holds the top ad image, webView_index and the bottom
            // ad strip, and the plain webView is hidden.
            scrollView_index.setVisibility(View.VISIBLE);
            webView.setVisibility(View.GONE);
            top = (ImageView) findViewById(R.id.top_ads);
            top_edit = (Button) findViewById(R.id.top_edit);
            // Both ad loaders read the one-day cache first and fall back to the server when the
            // entry is missing or expired.
            loadTopAd();
            top_edit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The top ad button opens the editor, shows a locked notice or opens the pay
                    // dialog, depending on the two flags read from MyApplication.
                    top_can_edit(MyApplication.getInstance().getTop_ad_edit(), MyApplication.getInstance().getIs_member());
                }
            });

            loadBottomAd();

        } else if (webUrl.contains("/vhome/")) {

            Button btn = (Button) findViewById(R.id.btn_share);
            btn.setVisibility(View.VISIBLE);
            Button shareBtn = (Button) findViewById(R.id.btn_share);
            shareBtn.setOnClickListener(this);
            // vhome pages add a button that opens the vhomeEdit form of the same URL for a
            // WEB_SKIP result.
            RelativeLayout layout = (RelativeLayout) findViewById(R.id.rl_btn_add);
            layout.setVisibility(View.VISIBLE);

            Button Add = (Button) findViewById(R.id.btn_add_s);
            Add.setOnClickListener(this);
        } else if (webUrl.contains("/edit_top_gg/")) {

            // The top-ad edit page swaps the share button for a save button that runs saveTopAds.
            Button btn = (Button) findViewById(R.id.btn_share);
            btn.setVisibility(View.GONE);
            Button btn_save = (Button) findViewById(R.id.btn_save_ad);
            btn_save.setVisibility(View.VISIBLE);
            btn_save.setOnClickListener(KSYCoreWebViewActivity.this);
        } else if (webUrl.contains("/help/")) {
            Button btn = (Button) findViewById(R.id.btn_share);
            btn.setVisibility(View.VISIBLE);
            btn.setOnClickListener(KSYCoreWebViewActivity.this);

        } else if (webUrl.contains("/invite_friend/")) {
            // Both invite URL forms show the invite button, which calls the page's shareFriend
            // with the user id.
            RelativeLayout layout = (RelativeLayout) findViewById(R.id.invite_btn);
            layout.setVisibility(View.VISIBLE);
            layout.setOnClickListener(KSYCoreWebViewActivity.this);
        } else if (webUrl.contains("/test/invite")) {

            RelativeLayout layout = (RelativeLayout) findViewById(R.id.invite_btn);
            layout.setVisibility(View.VISIBLE);
            layout.setOnClickListener(KSYCoreWebViewActivity.this);
        } else {
            Button btn = (Button) findViewById(R.id.btn_share);
            btn.setVisibility(View.GONE);
        }

        // The stored "cookie" preference is synced for webUrl before the first loadUrl, so that
        // first request already carries it.
        SharedPreferences sp = PreferenceManager
                .getDefaultSharedPreferences(this);
        String cookie = sp.getString("cookie", "");
        CookieHelper.synCookies(context, webUrl, cookie);
        // Service phone number shown by FetchArticleDialog in every fetch failure path.
        service_tel = sp.getString("service_tel", "");

        // "/index/" pages load into webView_index with the URL changed above; all others load into
        // webView.
        if (webUrl.contains("/index/")) {
            webView_index.loadUrl(webUrl);

        } else {
            webView.loadUrl(webUrl);
        }

        // Message codes: SDK_PAY_FLAG payment result, SDK_CHECK_FLAG check result, 22 photo menu,
        // 23 vhome photo menu, 24 top ad editor, 50 payment account fetch, 12 push version to the
        // pages, HANDLE_CODE_COPYURL clipboard fetch, HANDLE_CODE_GETPOSTID open own post,
        // HANDLE_CODE_FETCH fetch timeout.
        handler = new Handler() {
            @Override
            @SuppressWarnings("unused")
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case SDK_PAY_FLAG: {
                        @SuppressWarnings("unchecked")
                        PayResult payResult = new PayResult((String) msg.obj);
                        // msg.obj is the raw result string returned by PayTask.pay in pay's
                        // background thread.
                        String resultInfo = payResult.getResult();// 同步返回需要验证的信息

                        Log.i("payresult---", payResult.toString());
                        Log.i("resultInfo---", resultInfo);
                        Log.i("memo---", payResult.getMemo());
                        Log.i("status---", payResult.getResultStatus());
                        String resultStatus = payResult.getResultStatus();
                        // The outcome is reported to the server for every status before the toast,
                        // using the trade_no produced when the order was built.
                        alipay_sell(payResult.getResultStatus(),
                                payResult.getMemo());
                        // 判断resultStatus 为“9000”则代表支付成功，具体状态码代表含义可参考接口文档
                        if (TextUtils.equals(resultStatus, "9000")) {
                            // A successful payment also finishes this activity.
                            Toast.makeText(KSYCoreWebViewActivity.this, "支付成功,请重新登录",
                                    Toast.LENGTH_SHORT).show();
                            KSYCoreWebViewActivity.this.finish();
                        } else {
                            // 判断resultStatus 为非“9000”则代表可能支付失败
                            // “8000”代表支付结果因为支付渠道原因或者系统原因还在等待支付结果确认，最终交易是否成功以服务端异步通知为准（小概率状态）
                            if (TextUtils.equals(resultStatus, "8000")) {
                                Toast.makeText(KSYCoreWebViewActivity.this,
                                        "支付结果确认中", Toast.LENGTH_SHORT).show();

                            } else {
                                // 其他值就可以判断为支付失败，包括用户主动取消支付，或者系统返回的错误
                                Toast.makeText(KSYCoreWebViewActivity.this,
                                        "支付失败", Toast.LENGTH_SHORT).show();

                            }
                        }
                        break;
                    }
                    case SDK_CHECK_FLAG: {
                        Toast.makeText(KSYCoreWebViewActivity.this,
                                "检查结果为：" + msg.obj, Toast.LENGTH_SHORT).show();
                        break;
                    }
                    case 22: {
                        String paramType = (String) msg.obj;
                        doPickPhotoAction();
                        break;
                    }
                    case 24: {
                        Log.i("top_edit", "top_edit");
                        Intent mIntent = new Intent(
                                KSYCoreWebViewActivity.this,
                                EditTopAdActivity.class);
                        // The editor's result comes back as TOP_EDIT, which reloads webView.
                        startActivityForResult(mIntent, TOP_EDIT);
                        break;
                    }
                    case 23: {
                        vhomePickPhotoAction();
                        break;
                    }
                    case 50: {
                        get_alipay_account();
                        break;
                    }
                    case 12: {
                        Log.i("setVersion---", "setVersion" + version);
                        // The version is pushed into both WebViews because this case does not know
                        // which one holds the page.
                        webView.loadUrl("javascript:setVersion('" + version
                                + "')");
                        webView_index.loadUrl("javascript:setVersion('" + version
                                + "')");
                        break;
                    }
                    case HANDLE_CODE_COPYURL: {
                        // clipAction also clears isFetch, starting a new fetch attempt.
                        isFetch = false;
                        clipAction();

                        break;
                    }
                    case HANDLE_CODE_GETPOSTID: {
                        // Opens the fetched own post, e.g. post_id 57 gives ".../index/57?vl=1" in
                        // a new instance of this activity, and sets isFetch so no failure dialog
                        // follows for this fetch.
                        progressBarLayout.setVisibility(View.INVISIBLE);
                        pasteButton.setVisibility(View.VISIBLE);
                        String url = "https://h5.m.appserver.example/index/"
                                + post_id + "?vl=1";
                        Intent it = new Intent(context, KSYCoreWebViewActivity.class);
                        it.putExtra("posturl", url);
                        startActivity(it);
                        isFetch = true;
                        break;
                    }
                    case HANDLE_CODE_FETCH: {
                        // fetchFail shows the failure only if no other path has handled this
                        // fetch; cancelling also ends the timer's thread.
                        fetchFail();
                        timer.cancel();
                        break;
                    }

                }
                super.handleMessage(msg);
            }
        };

    }
    /**
     * Codes for the paste flow, posted to handler by onClick and getPostId.
     */
    private static final int HANDLE_CODE_COPYURL = 241;
    private static final int HANDLE_CODE_GETPOSTID = 240;

    /**
     * Reads the clipboard and routes it: a link to this app's own post goes to getPostId, any
     * other link goes to dofetch, and empty or link-free text shows the failure dialog and reports
     * reason 3. From API 12 the content clipboard is used; older versions use the text clipboard.
     */
    private void clipAction() {
        isFetch = false;

        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB) {
            ClipboardManager mClipboard;
            mClipboard = (ClipboardManager) getSystemService(KSYCoreWebViewActivity.CLIPBOARD_SERVICE);

            // 2.判断剪切板是否有内容
            if (!mClipboard.hasPrimaryClip()) {

                isFetch = false;
                progressBarLayout.setVisibility(View.INVISIBLE);
                pasteButton.setVisibility(View.VISIBLE);
                FetchArticleDialog adialog = new FetchArticleDialog(context,
                        service_tel);
                adialog.show();
                isFetch = true;
                Log.e("xie", "paste_error_4");
                fetch_fail("", 3);
            } else {

                ClipData clipData = mClipboard.getPrimaryClip();
                int count = clipData.getItemCount(); // 获得item数量

                // Only the first clip item is used; coerceToText turns a URI or intent item into
                // text as well.
                ClipData.Item item = clipData.getItemAt(0);
                CharSequence text = item.coerceToText(KSYCoreWebViewActivity.this);
                // 4.判断剪切板内容是否为有效链接
                fetchUrl = text.toString();
                // Text without "http" becomes "", which the length check below sends to the
                // failure branch.
                fetchUrl = getRightPasteUrl(fetchUrl);

                Log.i("fetchurl-----", fetchUrl);
                // Own post links are resolved to a post id by the server instead of being
                // downloaded and fetched.
                if (fetchUrl.contains("m.appserver.example/post")) {
                    Log.d("contain", "本应用自己的fetchUrl:" + fetchUrl);
                    getPostId();
                } else {
                    Log.e("copy dsdsd fetchUrl", fetchUrl);
                    // Any remaining string of three or more characters is treated as a link to
                    // download.
                    if (fetchUrl != null && fetchUrl.length() >= 3) {
                        dofetch();
                    } else {
                        progressBarLayout.setVisibility(View.INVISIBLE);
                        pasteButton.setVisibility(View.VISIBLE);
                        FetchArticleDialog adialog = new FetchArticleDialog(
                                KSYCoreWebViewActivity.this, service_tel);
                        adialog.show();
                        isFetch = true;
                        Log.e("xie", "paste_error_5");
                        fetch_fail(fetchUrl, 3);
                    }
                }

            }
        } else {
            // Pre-API-12 path: there is no own-post check here, and any non-null clipboard text
            // goes to dofetch after trimming, even when that leaves "".
            android.text.ClipboardManager clipboard = (android.text.ClipboardManager) getSystemService(KSYCoreWebViewActivity.CLIPBOARD_SERVICE);
            if (clipboard.getText() == null) {

                progressBarLayout.setVisibility(View.INVISIBLE);
                pasteButton.setVisibility(View.VISIBLE);
                FetchArticleDialog adialog = new FetchArticleDialog(
                        KSYCoreWebViewActivity.this, service_tel);
                adialog.show();
                Log.e("xie", "剪切板没有内容");
                fetch_fail("", 3);
                isFetch = true;
            } else {

                fetchUrl = clipboard.getText().toString();
                fetchUrl = getRightPasteUrl(fetchUrl);
                Log.i("fetchurl-----", fetchUrl);
                dofetch();
            }

        }
    }

    public String getRightPasteUrl(String oldUrl) {
        String url = "";
        if (oldUrl.contains("http")) {
            url = oldUrl.substring(oldUrl.lastIndexOf("http"));
        } else {
            url = "";
        }

        return url;
    }

    /**
     * Starts the 20-second timeout, resets the per-fetch fields, then downloads fetchUrl on a new
     * thread. The timer is created first so that the timeout can cancel it.
     */
    public void dofetch() {
        isFetch = false;
        // 超时后按抓取失败处理
        timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                Message message = new Message();
                message.what = HANDLE_CODE_FETCH;
                KSYCoreWebViewActivity.this.handler.sendMessage(message);
            }
        }, 20000);
        base64IMG = "";
        src = "";
        post_id = 0;
        uploadcount = 0;
        urls.clear();
        uploadImages.clear();
        downloadBitmap = null;

        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // An IOException here is only logged; the timeout then reports the failure
                    // with reason 4 after 20 seconds.
                    getURLContent(fetchUrl);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * getEncode has already downloaded the page once with the default charset and set
     * fetchContent. If the declared charset is not UTF-8 the page is downloaded a second time with
     * that charset and fetchContent replaced, then fetchContents posts it. An unknown charset name
     * makes InputStreamReader throw and ends the thread.
     */
    private void getURLContent(String url_string) throws IOException {
        URL url = new URL(url_string);
        URLConnection urlConn = url.openConnection();

        String str_code = this.getEncode(url_string);

        // Normalises the name for the comparison, e.g. " utf-8" becomes "UTF-8", which keeps the
        // first download.
        str_code = str_code.trim();
        str_code = str_code.toUpperCase();
        Log.e("xie", "str_code = " + str_code);
        if (str_code.equals("UTF-8") == false) {
            BufferedReader reader;
            reader = new BufferedReader(new InputStreamReader(
                    urlConn.getInputStream(), str_code));

            String s;
            StringBuilder sb = null;
            sb = new StringBuilder();
            while ((s = reader.readLine()) != null) {
                sb.append(s);
            }
            reader.close();
            fetchContent = sb.toString();
        }


        fetchContents();

    }

    /**
     * Downloads the page with the platform default charset (UTF-8 on Android), stores it in
     * fetchContent and returns the first declared charset found: the XML declaration, then an
     * http-equiv Content-Type meta tag, then a meta charset tag, else "UTF-8". Matching is
     * case-sensitive and needs double quotes.
     */
    private String getEncode(String url_string) throws IOException {

        String str_code = "UTF-8";
        URL url = new URL(url_string);
        URLConnection urlConn = url.openConnection();
        BufferedReader reader;
        reader = new BufferedReader(new InputStreamReader(
                urlConn.getInputStream()));
        String s;
        StringBuilder sb = null;
        sb = new StringBuilder();
        // readLine drops line breaks, so the lines are joined without separators and a tag split
        // across lines can still match.
        while ((s = reader.readLine()) != null) {
            sb.append(s);
        }
        reader.close();

        String inStr = sb.toString();
        fetchContent = inStr;
        Log.e("xie", "fetchContent" + fetchContent);
        Pattern p = Pattern.compile("xml.*?encoding=\"(.*?)\"");
        Matcher m = p.matcher(inStr);
        if (m.find()) {
            str_code = m.group(1);
            Log.e("xie", "fetchContent" + str_code);
            return str_code;
        }
        p = Pattern
                .compile("meta http-equiv=\"Content-Type\" content=\".*?charset=(.*?)\"");
        m = p.matcher(inStr);
        if (m.find()) {
            str_code = m.group(1);
            return str_code;
        }
        // e.g. '<meta charset="gbk">' yields "gbk", which the caller uppercases to "GBK" and so
        // downloads again.
        p = Pattern.compile("meta charset=\"(.*?)\"");
        m = p.matcher(inStr);
        if (m.find()) {
            str_code = m.group(1);
            return str_code;
        }
        return str_code;

    }

    /**
     * Posts url, content and user_id to "/api/url/fetch/" in the Callable and handles the reply in
     * the callback. A null reply or a reply that fails to parse shows the failure dialog and
     * reports reason 2. A parsed reply preloads the post's images and opens its "/index/" page.
     */
    @SuppressLint("NewApi")
    private void fetchContents() {

        doAsync(new Callable<String>() {
            @Override
            public String call() throws Exception {
                Log.d("fetchContent", "fetchContent");
                List<NameValuePair> params = new ArrayList<NameValuePair>();

                SharedPreferences sp = PreferenceManager
                        .getDefaultSharedPreferences(context);
                String userId = sp.getString("userId", "");
                Log.d("userid", "userid:" + userId);
                params.add(new BasicNameValuePair("url", fetchUrl));
                params.add(new BasicNameValuePair("content", fetchContent));
                params.add(new BasicNameValuePair("user_id",  userId));
                String json = ServerProxy
                        .invokes(api+ "/api/url/fetch/", params);
                Log.e("doAsync", "doAsync");
                Log.i("json----", json);
                return json;
            }

        }, new AsyncUtil.Callback<String>() {
            @Override
            public void onCallback(String json) {
                String TAG = "xie";
                if (json == null) {

                    Log.d("onCallback", "json == null");
                    // Skipped if the timeout has already shown a failure for this fetch.
                    if (!isFetch) {
                        progressBarLayout.setVisibility(View.INVISIBLE);
                        pasteButton.setVisibility(View.VISIBLE);
                        FetchArticleDialog adialog = new FetchArticleDialog(
                                context, service_tel);
                        adialog.show();
                        isFetch = true;
                        fetch_fail(fetchUrl, 2);
                        Log.e(TAG, "paste_error_1");
                        Log.e("doAsync", "null");
                    }
                } else {
                    try {
                        Gson gson = new Gson();
                        ArticleBean entity = gson.fromJson(json,
                                ArticleBean.class);

                        // 去获取一下图片
                        pweb.loadUrl(api + "/api/post/image/fetch/?post_id="
                                + entity.getArticle().getPost_id());
                        // Built from the application base URL, e.g. post id 57 gives original_url
                        // + "/index/57?vl=1". The timer is not cancelled here; when it fires,
                        // fetchFail only resets the paste controls because isFetch is true.
                        final String webUrl = original_url+"/index/" + entity.getArticle().getPost_id()+"?vl=1";
                        urlFlags = LinkJudge.judge(webUrl);
                        // If LinkJudge rejects the URL, isFetch stays false and the timeout later
                        // reports a failure with reason 4.
                        if (urlFlags == true) {
                            Intent intent = new Intent(context,
                                    KSYCoreWebViewActivity.class);
                            intent.putExtra("posturl", webUrl);
                            startActivity(intent);
                            isFetch = true;
                        }
                    } catch (Exception e) {
                        progressBarLayout.setVisibility(View.INVISIBLE);
                        pasteButton.setVisibility(View.VISIBLE);
                        FetchArticleDialog adialog = new FetchArticleDialog(
                                context, service_tel);
                        adialog.show();
                        fetch_fail(fetchUrl, 2);
                        Log.e(TAG, "paste_error_2");
                        isFetch = true;
                        Log.d("Exception", "Exception?/" + e.toString());
                        LogUtil.e(e);

                    }

                }

            }
        });
    }

    /**
     * Resolves a link to this app's own post with a GET to "/api/post/id/" on a new thread, using
     * DefaultHttpClient. On 200 the post id comes from PostBean.getMsg and HANDLE_CODE_GETPOSTID
     * opens it. On other codes the failure dialog shows and reason 2 is reported. No timeout is
     * started on this path.
     */
    private void getPostId() {
        Log.i("PostId-------", fetchUrl);
        new Thread() {
            @Override
            public void run() {
                // Uri.encode escapes the pasted link so its own "?" and "&" stay inside the url
                // parameter.
                String uriAPI = api + "/api/post/id/?url=" + Uri.encode(fetchUrl);
                HttpGet httpRequest = new HttpGet(uriAPI);
                Log.e("uriAPI", "uriAPI:" + uriAPI);
                try {
                    // 取得HttpResponse
                    HttpResponse httpResponse = new DefaultHttpClient()
                            .execute(httpRequest);
                    Log.d("request", "code:"
                            + httpResponse.getStatusLine().getStatusCode());
                    // 若状态码为200 ok
                    if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
                        // 取出响应字符串
                        String strResult = EntityUtils.toString(httpResponse
                                .getEntity());
                        Log.e("result", strResult);
                        Gson gson = new Gson();
                        PostBean postBean = gson.fromJson(strResult,
                                PostBean.class);
                        // Written on this thread and read by the handler; sending the message
                        // after the write makes the value visible there.
                        post_id = postBean.getMsg();

                        Log.i("psoettttttttt", post_id + "");

                        Message message = new Message();
                        message.what = HANDLE_CODE_GETPOSTID;
                        KSYCoreWebViewActivity.this.handler.sendMessage(message);

                    } else {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                progressBarLayout.setVisibility(View.INVISIBLE);
                                pasteButton.setVisibility(View.VISIBLE);
                                FetchArticleDialog adialog = new FetchArticleDialog(
                                        context, service_tel);
                                adialog.show();
                                isFetch = true;

                                fetch_fail(fetchUrl, 2);
                            }
                        });

                    }

                } catch (ClientProtocolException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                    // Network errors reach fetchFail on the UI thread, which shows the dialog and
                    // reports reason 4 if isFetch is still false.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            fetchFail();
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        }.start();

    }

    /**
     * Returns true for every URL, so a page view never follows a link itself. URLs containing
     * "mailto:", "geo:" or "tel:" anywhere go to ACTION_VIEW, and startActivity throws
     * ActivityNotFoundException if nothing handles them. Other URLs that LinkJudge accepts and
     * that differ from this page's webUrl open a new activity: "/games/show/" links in
     * KSYGamesAdActivity, the rest in a new instance of this activity. Rejected URLs are dropped.
     */
    private class WVClient extends WebViewClient {

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            Log.e("KSYCoreWebViewActivity ", "shouldOverrideUrlLoading " + "url:" + url);
            if (url.contains("mailto:") || url.contains("geo:") || url.contains("tel:")) {
                Intent intent = new Intent(Intent.ACTION_VIEW,
                        Uri.parse(url));
                KSYCoreWebViewActivity.this.startActivity(intent);
            } else {
                urlFlags = LinkJudge.judge(url);
                // The comparison uses webUrl as changed in onCreate, so for "/index/" pages it
                // includes the "&hidead=1" suffix.
                if (urlFlags == true
                        && !url.equals(KSYCoreWebViewActivity.this.webUrl)) {
                    if (url.contains("/games/show/")) {
                        Log.i("flag", "true");
                        Intent intent = new Intent(KSYCoreWebViewActivity.this,
                                KSYGamesAdActivity.class);
                        intent.putExtra("url", url);
                        startActivity(intent);
                    } else {
                        Intent intent = new Intent(KSYCoreWebViewActivity.this,
                                KSYCoreWebViewActivity.class);
                        intent.putExtra("posturl", url);
                        startActivity(intent);
                    }
                }
            }
            return true;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            Log.e("KSYCoreWebViewActivity ", "onPageFinished :"+ "url:" + url);
            isloading = false;
            super.onPageFinished(view, url);

        }


    }

    /**
     * The paste controls are reset on every call; the dialog and the reason 4 report happen only
     * once per fetch, while isFetch is false.
     */
    private void fetchFail() {
        progressBarLayout.setVisibility(View.INVISIBLE);
        pasteButton.setVisibility(View.VISIBLE);
        if (isFetch == false) {
            progressBarLayout.setVisibility(View.INVISIBLE);
            pasteButton.setVisibility(View.VISIBLE);
            FetchArticleDialog adialog = new FetchArticleDialog(context,
                    service_tel);
            adialog.show();
            isFetch = true;
            fetch_fail(fetchUrl, 4);
            Log.e("xie", "paste_error_3");
        }
    }

    /**
     * First-visit help: each page kind keeps "isFirstIn" in its own preference file ("hotArticle",
     * "Videos", "games"), default true; the dialog is queued and the flag is written false with a
     * synchronous commit, so it shows once until app data is cleared.
     */
    private void initHotArticle() {
        // 第一次进入时请求 右上角帮助按钮
        SharedPreferences perPreferences = getSharedPreferences("hotArticle",
                MODE_PRIVATE);
        isFirstIn = perPreferences.getBoolean("isFirstIn", true);
        if (isFirstIn) {
            Message msg = Message.obtain();
            msg.what = GO_HOT_ARTICLE;
            mHandler.sendMessage(msg);

            // 程序第一次运行之后，更改SharedPreferences，使得第二次运行的时候不再弹出帮助
            SharedPreferences.Editor editor = perPreferences.edit();
            editor.putBoolean("isFirstIn", false);  // 改为不是第一次
            editor.commit();
        }
    }

    /**
     * Same first-visit pattern as initHotArticle, using the "Videos" preference file and the video
     * help dialog.
     */
    private void initVideos() {
        SharedPreferences perPreferences = getSharedPreferences("Videos",
                MODE_PRIVATE);
        isFirstIn = perPreferences.getBoolean("isFirstIn", true);
        if (isFirstIn) {
            Message msg = Message.obtain();
            msg.what = GO_VIDEOS;
            mHandler.sendMessage(msg);

            // 程序第一次运行之后，更改SharedPreferences，使得第二次运行的时候不再弹出帮助
            SharedPreferences.Editor editor = perPreferences.edit();
            editor.putBoolean("isFirstIn", false);
            editor.commit();
        }
    }

    /**
     * Same first-visit pattern, using the "games" preference file and the games help dialog.
     */
    private void initGames() {
        // 第一次进入时请求 右上角帮助按钮
        SharedPreferences perPreferences = getSharedPreferences("games",
                MODE_PRIVATE);
        isFirstIn = perPreferences.getBoolean("isFirstIn", true);
        if (isFirstIn) {
            Message msg = Message.obtain();
            msg.what = GO_GAMES;
            mHandler.sendMessage(msg);

            // 程序第一次运行之后，更改SharedPreferences，使得第二次运行的时候不再弹出帮助
            SharedPreferences.Editor editor = perPreferences.edit();
            editor.putBoolean("isFirstIn", false);  // 改为不是第一次
            editor.commit();
        }
    }

    /**
     * Creates the MoreWindow once and reuses it on later shares; this activity is registered as
     * the platform listener both on the window and on MyApplication.
     */
    private void showMoreWindow(View parent) {
        if (mMoreWindow == null) {
            mMoreWindow = new MoreWindow(this);
            mMoreWindow.init();
        }
        mMoreWindow.setPlatformActionListener(this);

        MyApplication.getInstance().setPlatformActionListener(this);

    }

    /**
     * 新分享
     */
    SharePopupWindow share;

    /**
     * Methods reachable from page JavaScript as window.client. They run on the WebView's
     * JavaScript thread; those that need views or dialogs mostly write activity fields first and
     * then post a code to handler.
     */
    class JsOperation {
        Activity mActivity;

        public JsOperation(Activity activity) {
            this.mActivity = activity;
        }

        @JavascriptInterface
        public void clickAd(String adID) {
            // Opens the ad editor with the id exactly as the page passed it.
            Log.d("JsOperation", "adId:" + adID);

            Intent intent = new Intent(KSYCoreWebViewActivity.this, KSYEditUserAdActivity.class);
            intent.putExtra("adID", adID);
            startActivity(intent);

        }

        /**
         * The order fields must be stored before message 50, because that path fetches the
         * merchant account and builds the order from them.
         */
        @JavascriptInterface
        public void alipay(String ali_subject, String ali_body, String ali_price) {
            price = ali_price;
            subject = ali_subject;
            body = ali_body;
            Message message = new Message();
            message.what = 50;
            handler.sendMessage(message);
        }

        @JavascriptInterface
        public void tip_authentic() {
            // Same decision as the top ad button: editor, locked notice or pay dialog.
            top_can_edit(MyApplication.getInstance().getTop_ad_edit(), MyApplication.getInstance().getIs_member());
        }

        /**
         * Stores the share fields and, if no share panel is open, fills the MoreWindow with share
         * type 4 and the copy URL and shows it. The page picks this overload or the five-argument
         * one by the number of arguments it passes.
         */
        @JavascriptInterface
        public void shareAritcle(String url, String title, String description,
                                 String image_url) {
            Log.d("shareAritcle", "shareAritcle");
            shareUrl = url;
            Log.i("shareUrl", shareUrl);
            ShareText = description;
            shareImageurl = image_url.replace("https", "http");
            shareTitle = title;
            Log.i("descption", ShareText);
            Log.i("shareImageurl", shareImageurl);
            Log.i("shareTitle", shareTitle);
            Log.i("shareUrl", shareUrl);

            if (showShare == false) {
                View rootView = findViewById(R.id.view);
                showMoreWindow(rootView);
                ShareModel model = new ShareModel();
                model.setImageUrl(shareImageurl);
                model.setText(ShareText);
                model.setTitle(shareTitle);
                model.setUrl(shareUrl);
                model.setShareType(4);
                mMoreWindow.initShareParams(model);
                MyApplication.getInstance().setMoreWindow(mMoreWindow);
                mMoreWindow.showMoreWindow(rootView, 100);
                mMoreWindow.setCopyUrl(shareUrl);
                // Dismissing the panel clears showShare so a later call can open it again.
                mMoreWindow.setShareListener(new RoundSpinView.OnShareDismissListener() {

                    @Override
                    public void onShareDismiss() {
                        showShare = false;
                        Log.d("share shareListner", "onShareDismiss");

                    }
                });
            }
        }

        /**
         * Same as the four-argument form except share type 6; share_path is not passed on.
         */
        @JavascriptInterface
        public void shareAritcle(String url, String title, String description,
                                 String image_url, String share_path) {
            Log.d("shareAritcle", "shareAritcle");
            shareUrl = url;
            Log.i("shareUrl", shareUrl);
            ShareText = description;
            shareImageurl = image_url.replace("https", "http");
            shareTitle = title;
            Log.i("descption", ShareText);
            Log.i("shareImageurl", shareImageurl);
            Log.i("shareTitle", shareTitle);
            Log.i("shareUrl", shareUrl);

            if (showShare == false) {
                View rootView = findViewById(R.id.view);
                showMoreWindow(rootView);
                ShareModel model = new ShareModel();
                model.setImageUrl(shareImageurl);
                model.setText(ShareText);
                model.setTitle(shareTitle);
                model.setUrl(shareUrl);
                model.setShareType(6);
                mMoreWindow.initShareParams(model);
                MyApplication.getInstance().setMoreWindow(mMoreWindow);
                mMoreWindow.showMoreWindow(rootView, 100);
                mMoreWindow.setCopyUrl(shareUrl);
                mMoreWindow.setShareListener(new RoundSpinView.OnShareDismissListener() {

                    @Override
                    public void onShareDismiss() {
                        showShare = false;
                        Log.d("share shareListner", "onShareDismiss");

                    }
                });
            }
        }


        /**
         * Sends straight to the timeline through sendTimelineMsg without showing a panel; unlike
         * shareAritcle the image URL is kept as given. Each call builds a new SharePopupWindow and
         * replaces share.
         */
        @JavascriptInterface
        public void shareDirectAritcle(String url, String title,
                                       String description, String image_url) {
            Log.d("shareDirectAritcle", "shareDirectAritcle");
            shareUrl = url;
            ShareText = description;
            shareImageurl = image_url;
            shareTitle = title;
            Log.i("descption", ShareText);
            Log.i("shareImageurl", shareImageurl);
            Log.i("shareTitle", shareTitle);
            Log.i("shareUrl", shareUrl);

            share = new SharePopupWindow(KSYCoreWebViewActivity.this);
            share.setPlatformActionListener(KSYCoreWebViewActivity.this);

            ShareModel model = new ShareModel();
            model.setImageUrl(shareImageurl);
            model.setText(ShareText);
            model.setTitle(shareTitle);
            model.setShareType(4);
            model.setUrl(shareUrl);
            share.initShareParams(model);
            share.setCopyUrl(shareUrl);
            share.sendTimelineMsg();
        }
        /**
         * Same as the four-argument direct share but with share type 6; share_path is not used.
         */
        @JavascriptInterface
        public void shareDirectAritcle(String url, String title,
                                       String description, String image_url,String share_path) {
            Log.d("shareDirectAritcle", "shareDirectAritcle");
            shareUrl = url;
            ShareText = description;
            shareImageurl = image_url;
            shareTitle = title;
            Log.i("descption", ShareText);
            Log.i("shareImageurl", shareImageurl);
            Log.i("shareTitle", shareTitle);
            Log.i("shareUrl", shareUrl);

            share = new SharePopupWindow(KSYCoreWebViewActivity.this);
            share.setPlatformActionListener(KSYCoreWebViewActivity.this);

            ShareModel model = new ShareModel();
            model.setImageUrl(shareImageurl);
            model.setText(ShareText);
            model.setTitle(shareTitle);
            model.setShareType(6);
            model.setUrl(shareUrl);
            share.initShareParams(model);
            share.setCopyUrl(shareUrl);
            share.sendTimelineMsg();
        }

        /**
         * Builds a new share popup with share type 4 and shows it at the bottom centre of
         * mainLayout.
         */
        @JavascriptInterface
        public void shareUrl(String url, String title, String description,
                             String image_url) {
            ShareText = description;
            shareImageurl = image_url;
            shareTitle = title;
            shareUrl = url;

            Log.i("shareUrl descption", description);
            Log.i("shareImageurl", shareImageurl);
            Log.i("shareTitle", shareTitle);
            Log.i("shareUrl", shareUrl);

            share = new SharePopupWindow(KSYCoreWebViewActivity.this);
            share.setPlatformActionListener(KSYCoreWebViewActivity.this);

            ShareModel model = new ShareModel();
            model.setImageUrl(shareImageurl);
            model.setText(ShareText);
            model.setTitle(shareTitle);
            model.setUrl(shareUrl);
            model.setShareType(4);
            share.initShareParams(model);
            share.setCopyUrl(shareUrl);
            share.showShareWindow();
            share.showAtLocation((View) findViewById(R.id.mainLayout),
                    Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
        }

        // 设置上传图片
        @JavascriptInterface
        public void takePhoto() {
            Log.e("takePhoto", "takePhoto");
            Message message = new Message();
            message.what = 22;
            handler.sendMessage(message);
        }

        @JavascriptInterface
        public void getVersion() {
            // version is set before the message so handler case 12 reads the new value.
            version = MyApplication.getInstance().getMark();
            Message message = new Message();
            message.what = 12;
            handler.sendMessage(message);

            Log.e("getversion", "getversion");
            Log.e("version", version);
            Log.i("top_edit", "top_edit");

        }

        /**
         * The ratio is kept in proportion and passed as "scale" to the crop screen when the picked
         * photo returns.
         */
        @JavascriptInterface
        public void takePhotoForVhome(String proportion) {
            Log.e("takePhotoForVhome", "takePhtoForVhome");
            KSYCoreWebViewActivity.this.proportion = proportion;

            Message message = new Message();
            message.what = 23;
            handler.sendMessage(message);

        }

        /**
         * Message 24 opens EditTopAdActivity for TOP_EDIT, whose result reloads webView.
         */
        @JavascriptInterface
        public void top_edit() {
            Log.i("top_photo", "top_photo");
            Message message = new Message();
            message.what = 24;
            handler.sendMessage(message);
            Log.e("top_edit", "top_edit");
        }

        @JavascriptInterface
        public void mainTest(Object... test) {
            // Prints each argument to standard output.
            for (int i = 0; i < test.length; i++) {
                System.out.println("test----" + test[i]);
            }
        }
    }

    /**
     * The editor and crop results are handled for any resultCode as long as data is present; the
     * switch below runs only for RESULT_OK.
     */
    @SuppressLint("NewApi")
    @Override
    protected void onActivityResult(int requestCode, int resultCode,
                                    Intent data) {
        Log.e("QRCodeFragment", "requestCode:" + requestCode);
        super.onActivityResult(requestCode, resultCode, data);
        // An empty "postadId" reloads the page; otherwise the post id between "index/" and "?vl"
        // is swapped, e.g. ".../index/42?vl=1&hidead=1" with "77" becomes
        // ".../index/77?vl=1&hidead=1". If "?vl" is missing the end index is -1 and substring
        // throws.
        if (requestCode == editRequestCode && data != null) {
            if (TextUtils.isEmpty(data.getStringExtra("postadId"))) {
                webView.reload();
            } else {
                String postadId = data.getStringExtra("postadId");

                Log.i("webUrl----", webUrl);
                Log.i("postadId", postadId);
                int indx = webUrl.indexOf("index/");
                Log.e("Index", "indx:" + indx);
                int endindex = webUrl.indexOf("?vl");
                Log.e("Index", "endindex:" + endindex);
                String sub = webUrl.substring(indx + 6, endindex);
                Log.e("Index", "sub:" + sub);
                webUrl = webUrl.replace("index/" + sub, "index/" + postadId);

                // The new URL is loaded into both views because this result does not check which
                // one is showing.
                webView.loadUrl(webUrl);
                webView_index.loadUrl(webUrl);
            }

        }
        if (requestCode == REQ_CODE_CROP_PHOTO && data != null) {
            Log.e("REQ_CODE_CROPPhOTO", "REQ_CODE_CROPPhOTO");
            // The crop screen returns encoded image bytes under "bitmap"; bitmapToBase64 writes
            // PNG, which matches the png data URI prefix.
            byte[] bitmapBytes = data.getByteArrayExtra("bitmap");
            if (bitmapBytes != null) {
                Bitmap bitmap = BitmapFactory.decodeByteArray(bitmapBytes, 0,
                        bitmapBytes.length);
                if (bitmap != null) {
                    Log.i("size:", "" + getBitmapSize(bitmap));
                    base64 = KSYCoreWebViewActivity.bitmapToBase64(bitmap);
                    base64 = "data:image/png;base64," + base64;
                    Log.d("base64", "base64:" + base64);
                    uploadEditImg(base64);
                }

            }

        }
        if (resultCode == RESULT_OK) { // 判断是否有数据返回
            switch (requestCode) {
                // Gallery and vhome camera images go to the crop screen first; the cropped result
                // arrives as REQ_CODE_CROP_PHOTO.
                case REQ_CODE_GALLERY: {
                    Uri uri = data.getData();
                    if (uri != null) {
                        readLocalImage(uri);

                    }
                    break;
                }
                case REQ_CODE_CAMERA: {
                    Log.d("CardAd", "mCameraImageUri:" + mCameraImageUri);
                    readLocalImage(mCameraImageUri);
                    break;
                }

                case CAMERA_WITH_DATA: { // 拍照照片返回
                    Log.e("CAMERA_WITH_DATA", "CAMERA_WITH_DATA");
                    // Reads the file that startCapture told the camera to write.
                    String paths = Environment.getExternalStorageDirectory()
                            + "/" + TMP_PATH;
                    BitmapFactory.Options ops = new BitmapFactory.Options();
                    // Full decode only to measure: above 10,000,000 bytes the second decode uses
                    // inSampleSize 4, otherwise 1. E.g. 4000×3000 at 4 bytes a pixel is 48,000,000
                    // bytes, so the upload is decoded at 1000×750.
                    Bitmap omap = BitmapFactory.decodeFile(paths, ops);
                    BitmapFactory.Options options1 = new BitmapFactory.Options();
                    options1.inSampleSize = 4;
                    if (getBitmapSize(omap) > 10 * 1000 * 1000) {
                        options1.inSampleSize = 4; // width，hight设为原来的四分一
                        Log.d("big", "" + getBitmapSize(omap));
                    } else {
                        options1.inSampleSize = 1; // 不缩放
                        Log.d("small", "" + getBitmapSize(omap));
                    }
                    // A 5 KB scratch buffer for the decoder.
                    options1.inTempStorage = new byte[5 * 1024];
                    Bitmap bitMap = null;
                    bitMap = BitmapFactory.decodeFile(paths, options1);
                    String base64 = KSYCoreWebViewActivity.bitmapToBase64(bitMap);
                    base64 = "data:image/jpeg;base64," + base64;
                    Log.d("base64", "base64:" + base64);
                    // Only type 1 uploads; type 3 has no action.
                    if (takePhotoType == 1) {
                        uploadEditImg(base64);

                    } else if (takePhotoType == 3) {

                    }
                    Log.e("CAMERA_WITH_DATA", "end");
                    break;
                }

                case START_ALBUM_REQUESTCODE: {
                    Log.e("START_ALBUM_REQUESTCODE", "START_ALBUM_REQUESTCODE");
                    // Album picks from startAlbum are decoded and uploaded directly, without
                    // cropping.
                    Uri uri = data.getData();
                    decodeUri(uri);
                    break;
                }

                case WEB_SKIP: {
                    // The vhomeEdit page returns "flag"; saveTopAds sends "true", which reloads
                    // this page, while back and the back button send "false".
                    Bundle bundle = data.getExtras();
                    String flag = bundle.getString("flag");
                    if (flag.equals("true")) {
                        webView.reload();
                    }

                }
                break;

                case TOP_EDIT:
                    webView.reload();
                    break;
                // After the top ad editor, the top ad is fetched from the server, bypassing and
                // refreshing the cache.
                case TOP_UPDATE:
                    getTopAd();
                    break;
                default:
                    break;
            }
        }
    }

    private String bottom_ad_type = "";

    /**
     * Reads the current bottom ad from BottomAD, works out isShare and calls the page's
     * share_to_friendsCircle with bottom id, bottom type, top id and isShare, unquoted, e.g.
     * "share_to_friendsCircle(12,3,5,1)".
     */
    private void directShare() {
        bottom_ad_id = Integer.toString(BottomAD.getCurrentBottomAD().getAdvertising_id());
        bottom_ad_type = Integer.toString(BottomAD.getCurrentBottomAD().getAdvertising_type());
        if (MyApplication.getInstance().getAuthentic().equals("1") == true
                || MyApplication.getInstance().getUser_authentic().equals("1") == true) {
            isShare = 1;
        } else {
            isShare = 0;
        }

        webView_index.loadUrl("javascript:share_to_friendsCircle(" + bottom_ad_id + "," + bottom_ad_type + "," + top_ad_id + "," + isShare + ")");

    }

    /**
     * Calls the page's postShare with the same four values; the bottom ad id and type are
     * refreshed by onClick just before this call.
     */
    private void shareAction() {
        touchFlag = true;
        if (MyApplication.getInstance().getAuthentic().equals("1") == true
                || MyApplication.getInstance().getUser_authentic().equals("1") == true) {
            isShare = 1;
        } else {
            isShare = 0;
        }
        Log.e("xie", "bottom_ad_id" + bottom_ad_id + "bottom_ad_type" + bottom_ad_type + "top_ad_id" + top_ad_id + "isShare" + isShare);
        webView_index.loadUrl("javascript:postShare(" + bottom_ad_id + "," + bottom_ad_type + "," + top_ad_id + "," + isShare + ")");
    }

    // 相关卡片的分享
    public void shareYunCard() {

        // The yunCard page's own shareYuncard function does the rest of the share.
        webView.loadUrl("javascript:shareYuncard()");
    }

    // 薇's home 的分享
    public void shareWeiHome() {

        // Calls the page's shareWeiHome function.
        webView.loadUrl("javascript:shareWeiHome()");
    }

    /**
     * The user id is inserted without quotes, so the page receives it as a number literal, e.g.
     * "123" gives shareFriend(123).
     */
    public void share_invite_friend() {
        SharedPreferences sp = PreferenceManager
                .getDefaultSharedPreferences(context);
        String uid = sp.getString("userId", "");
        webView.loadUrl("javascript:shareFriend(" + uid + ")");

    }

    public void shareHistory() {

        String domain = MyApplication.getInstance().getDomain();
        // Unlike share_invite_friend, the domain is passed quoted as a string.
        webView.loadUrl("javascript:shareFriend('" + domain + "')");
    }

    public void shareHelp() {

        webView.loadUrl("javascript:dataShare()");
    }

    public void saveTopAds() {
        // loadUrl returns without waiting, so the toast, the "flag"="true" result and finish don't
        // wait for the page script to finish saving.
        webView.loadUrl("javascript:save_top()");
        Toast toast = Toast.makeText(context, "保存成功", Toast.LENGTH_SHORT);
        toast.show();

        Intent intent = getIntent();
        Bundle bundle = new Bundle();
        bundle.putString("flag", "true");
        intent.putExtras(bundle);
        setResult(RESULT_OK, intent);
        finish();
    }

    /**
     * Opens the camera or album menu used by the takePhoto bridge method.
     */
    private void doPickPhotoAction() {
        showPostMenu();

    }

    public void showPostMenu() {
        new AlertDialog.Builder(context).setItems(
                new String[]{"拍照", "相册"}, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface paramDialogInterface,
                                        int paramInt) {
                        // Item 0 is the camera; any other index is the album.
                        if (paramInt == 0)
                            KSYCoreWebViewActivity.this.startCapture();
                        else {
                            KSYCoreWebViewActivity.this.startAlbum();
                        }
                    }
                }).show();
    }

    /**
     * Menu for vhome photos: the camera writes a timestamped ".jpg" into IMAGE_SAVE and returns
     * REQ_CODE_CAMERA, the gallery returns REQ_CODE_GALLERY; both are cropped with proportion
     * before upload.
     */
    private void vhomePickPhotoAction() {
        new AlertDialog.Builder(this).setItems(new String[]{"拍照", "相册"},
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface paramDialogInterface,
                                        int paramInt) {
                        if (paramInt == 0) {
                            Intent captureIntent = new Intent(
                                    "android.media.action.IMAGE_CAPTURE");
                            mCameraImageUri = Uri
                                    .fromFile(new File(
                                            IMAGE_SAVE,
                                            new SimpleDateFormat(
                                                    "yyyyMMdd-HHmmss")
                                                    .format(new Date())
                                                    + ".jpg"));
                            captureIntent.putExtra("output", mCameraImageUri);
                            Log.d("IMG", "mCameraImageUri:" + mCameraImageUri);
                            startActivityForResult(captureIntent, REQ_CODE_CAMERA);
                        } else {
                            Intent galleryIntent = new Intent();
                            galleryIntent.setType("image/*");
                            galleryIntent
                                    .setAction("android.intent.action.GET_CONTENT");
                            startActivityForResult(
                                    Intent.createChooser(galleryIntent, "选择照片"),
                                    REQ_CODE_GALLERY);
                        }
                    }
                }).show();
    }

    /**
     * Request codes handled in onActivityResult: 1 editor, 2 camera to TMP_PATH, 4 album, 11
     * WEB_SKIP, 13 TOP_EDIT, 15 TOP_UPDATE, 201 gallery, 203 vhome camera, 204 crop; a new code
     * must not reuse one of these.
     */
    private static final int START_ALBUM_REQUESTCODE = 4;
    private static final int CAMERA_WITH_DATA = 2;
    private static final int CROP_RESULT_CODE = 3;
    /**
     * File name in the external storage root that startCapture's camera writes and the
     * CAMERA_WITH_DATA result reads.
     */
    public static final String TMP_PATH = "clip_temp.jpg";
    /**
     * 1 uploads the decoded photo through uploadEditImg; 3 decodes it but does nothing more.
     */
    private int takePhotoType = 1;
    public static final int REQ_CODE_CAMERA = 203; // 拍照
    public static final int REQ_CODE_GALLERY = 201; // 相册选取照片
    /**
     * Crop ratio string from takePhotoForVhome, passed to the crop screen as "scale".
     */
    private String proportion;
    /**
     * Set when the vhome camera starts and read when its result arrives.
     */
    public Uri mCameraImageUri;
    public static final String IMAGE_URI = "iamge_uri";
    /**
     * Evaluated once at class load from the public DCIM directory.
     */
    public static final String IMAGE_SAVE = Environment
            .getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM)
            + "/Camera";
    public static final int REQ_CODE_CROP_PHOTO = 204; // 裁剪照片
    public static final int REQ_CODE_PHOTO_CROP = 102; // 裁剪照片
    public static final int TOP_EDIT = 13; // 编辑顶部广告
    private static final int TOP_UPDATE = 15; // 更新顶部广告

    private void startCapture() {
        // The camera writes the full image to TMP_PATH; the returned data intent is not used.
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri
                .fromFile(new File(Environment.getExternalStorageDirectory(),
                        TMP_PATH)));
        startActivityForResult(intent, CAMERA_WITH_DATA);
    }

    /**
     * Tries ACTION_GET_CONTENT first and falls back to ACTION_PICK on the media store if no
     * activity handles it.
     */
    private void startAlbum() {
        try {
            // Default
            Intent intent = new Intent(Intent.ACTION_GET_CONTENT, null);
            intent.setType("image/*");
            startActivityForResult(intent, START_ALBUM_REQUESTCODE);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
            try {
                // Alternative Solution
                Intent intent = new Intent(Intent.ACTION_PICK, null);
                intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                        "image/*");
                startActivityForResult(intent, START_ALBUM_REQUESTCODE);
            } catch (Exception e1) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Decodes a picked image and uploads it as a jpeg data URI. The descriptor is closed in
     * finally, so it is released even when decoding throws.
     */
    public void decodeUri(Uri selectedImage) {
        ParcelFileDescriptor parcelFD = null;
        try {
            parcelFD = getContentResolver().openFileDescriptor(selectedImage,
                    "r");
            FileDescriptor imageSource = parcelFD.getFileDescriptor();
            // Decode image size
            BitmapFactory.Options o = new BitmapFactory.Options();
            o.inJustDecodeBounds = true;
            BitmapFactory.decodeFileDescriptor(imageSource, null, o);

            final int REQUIRED_SIZE = 1024;

            int width_tmp = o.outWidth, height_tmp = o.outHeight;
            int scale = 1;

            while (true) {
                if (width_tmp < REQUIRED_SIZE && height_tmp < REQUIRED_SIZE) {
                    break;
                }
                width_tmp /= 2;
                height_tmp /= 2;
                scale *= 2;
            }

            // Decode with inSampleSize
            BitmapFactory.Options o2 = new BitmapFactory.Options();
            BitmapFactory.Options ops = new BitmapFactory.Options();
            // Full decode to measure the size: above 10,000,000 bytes the upload decode uses
            // inSampleSize 4 (a quarter of width and height), otherwise 1.
            Bitmap omap = BitmapFactory.decodeFileDescriptor(imageSource, null,
                    ops);
            if (getBitmapSize(omap) > 10 * 1000 * 1000) {
                o2.inSampleSize = 4; // width，hight设为原来的四分一
                Log.d("big", "" + getBitmapSize(omap));
            } else {
                o2.inSampleSize = 1; // 不缩放
                Log.d("small", "" + getBitmapSize(omap));
            }
            o2.inTempStorage = new byte[5 * 1024];
            Bitmap bitmap = BitmapFactory.decodeFileDescriptor(imageSource,
                    null, o2);
            Log.d("size:", "" + getBitmapSize(bitmap));
            String base64 = KSYCoreWebViewActivity.bitmapToBase64(bitmap);
            base64 = "data:image/jpeg;base64," + base64;
            Log.d("base64", "base64:" + base64);
            if (takePhotoType == 1) {
                uploadEditImg(base64);

            } else if (takePhotoType == 3) {

            }
            Log.e("START_ALBUM_REQUESTCODE", "end");

        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (parcelFD != null)
                try {
                    parcelFD.close();
                } catch (IOException e) {
                }
        }
    }

    /**
     * Bytes per row times rows, e.g. 1000×750 at 4 bytes a pixel is 4000×750 = 3,000,000. A null
     * bitmap from a failed decode throws NullPointerException.
     */
    public long getBitmapSize(Bitmap bitmap) {
        return bitmap.getRowBytes() * bitmap.getHeight();
    }

    /**
     * Encodes a bitmap as PNG and returns its Base64 text, or null when the bitmap is null. The
     * quality 100 has no effect for PNG, and Base64.DEFAULT inserts line breaks in the output.
     */
    public static String bitmapToBase64(Bitmap bitmap) {

        String result = null;
        ByteArrayOutputStream baos = null;
        try {
            if (bitmap != null) {
                baos = new ByteArrayOutputStream();
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);

                baos.flush();
                baos.close();

                byte[] bitmapBytes = baos.toByteArray();
                result = Base64.encodeToString(bitmapBytes, Base64.DEFAULT);

            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // Closing a ByteArrayOutputStream a second time has no effect, so the close in finally
            // is harmless after the close above.
            try {
                if (baos != null) {
                    baos.flush();
                    baos.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    /**
     * Posts the data URI as form field "base64" to "/api/android/img/", reads "msg" from the JSON
     * reply and passes it to the page's acceptImg in webView only. A failed request or an
     * unparsable reply is only logged.
     */
    public void uploadEditImg(String base64) {
        AsyncHttpClient client = new AsyncHttpClient();
        String url = api + "/api/android/img/";
        RequestParams params = new RequestParams();
        params.put("base64", base64);
        Log.i("base64img", base64);
        client.post(url, params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers,
                                  byte[] responseBody) {
                for (int i = 0; i < headers.length; i++) {
                    Header header = headers[i];
                }
                String data = new String(responseBody);
                Log.e("dsdsdsd", data);
                try {
                    JSONObject json = new JSONObject(data);
                    String msg = json.getString("msg");
                    webView.loadUrl("javascript:acceptImg('" + msg
                            + "')");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers,
                                  byte[] responseBody, Throwable error) {
                error.printStackTrace();
            }
        });

    }

    /**
     * 将选中的图片交给裁剪页面
     *
     * @param uri
     */
    private void readLocalImage(Uri uri) {
        // A null URI is ignored; type 3 and the page's scale go to the crop screen.
        if (uri != null) {
            Intent mIntent = new Intent(this,
                    KSYCropPhotoActivity.class);
            mIntent.putExtra(IMAGE_URI, uri);
            mIntent.putExtra("type", 3);
            mIntent.putExtra("scale", proportion);
            Log.i("scale", proportion);
            startActivityForResult(mIntent, REQ_CODE_CROP_PHOTO);
        }
    }

    private static final int SDK_PAY_FLAG = 1;
    private static final int SDK_CHECK_FLAG = 2;
    private static final int WEB_SKIP = 11;

    /**
     * Filled by get_alipay_account and read by pay and sign. They are static, so values fetched by
     * one instance stay visible to later instances.
     */
    public static String PARTNER;
    // 商户收款账号
    public static String SELLER;
    // 商户私钥，pkcs8格式
    public static String RSA_PRIVATE;

    /**
     * Asks "/api/payment/info/" for the merchant data with the app mark and type 1. On status 200
     * it reads "partner", "count" (into SELLER) and "private" (the signing key), shows alipay_view
     * and calls pay. Other statuses, parse errors and failures only log.
     */
    public void get_alipay_account() {
        String url = api + "/api/payment/info/";
        AsyncHttpClient client = new AsyncHttpClient();
        RequestParams params = new RequestParams();
        params.put("mark", MyApplication.getInstance().getMark());
        params.put("type", 1);
        client.post(url, params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers,
                                  byte[] responseBody) {
                System.out.println("statusCode------------------"
                        + statusCode);
                String data = new String(responseBody);
                try {

                    JSONObject json = new JSONObject(data);
                    Log.i("status---", json.getInt("status") + "");
                    if (json.getInt("status") == 200) {

                        JSONObject json1 = new JSONObject(json
                                .getString("info"));
                        PARTNER = json1.getString("partner");
                        SELLER = json1.getString("count");
                        RSA_PRIVATE = json1.getString("private");

                        Log.i("PARTNER----", PARTNER);
                        Log.i("SELLER----", SELLER);
                        alipay_view = findViewById(R.id.alipay_view);
                        alipay_view.setVisibility(View.VISIBLE);
                        pay(alipay_view);

                    }

                } catch (JSONException e1) {
                    e1.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers,
                                  byte[] responseBody, Throwable arg3) {
                arg3.printStackTrace();
            }
        });
    }

    /**
     * Stops with a warning dialog that finishes the activity when any merchant value is empty.
     * Otherwise it builds the order string, signs it, URL-encodes only the signature and appends
     * it with the sign type, e.g. orderInfo + "&sign=\"…\"&sign_type=\"RSA\"". PayTask.pay blocks,
     * so it runs on a new thread and posts its result as SDK_PAY_FLAG.
     */
    public void pay(View v) {

        if (TextUtils.isEmpty(PARTNER) || TextUtils.isEmpty(RSA_PRIVATE)
                || TextUtils.isEmpty(SELLER)) {
            new AlertDialog.Builder(this)
                    .setTitle("警告")
                    .setMessage("需要配置PARTNER | RSA_PRIVATE| SELLER")
                    .setPositiveButton("确定",
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialoginterface,
                                                    int i) {
                                    KSYCoreWebViewActivity.this.finish();
                                }
                            }).show();
            return;
        }

        // 订单
        String orderInfo = getOrderInfo();

        // 对订单做RSA 签名
        String sign = sign(orderInfo);
        try {

            sign = URLEncoder.encode(sign, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        // 仅需对sign 做URL编码
        final String payInfo = orderInfo + "&sign=\"" + sign + "\"&"
                + getSignType();

        Runnable payRunnable = new Runnable() {

            @Override
            public void run() {
                // 构造PayTask 对象
                PayTask alipay = new PayTask(KSYCoreWebViewActivity.this);
                // 调用支付接口，获取支付结果
                String result = alipay.pay(payInfo, true);

                Message msg = new Message();
                msg.what = SDK_PAY_FLAG;
                msg.obj = result;
                Log.i("Result-----", msg.obj + "");
                KSYCoreWebViewActivity.this.handler.sendMessage(msg);
            }
        };

        // 必须异步调用
        Thread payThread = new Thread(payRunnable);
        payThread.start();
    }

    /**
     * Records the payment attempt at "/api/record/payment/" with the order fields from the bridge,
     * trade_no from getOutTradeNo, fixed sell_type 2, time 365 and type 1, plus the result code
     * and memo. The reply only affects logging.
     */
    private void alipay_sell(String code, String message) {
        String url = api + "/api/record/payment/";
        RequestParams params = new RequestParams();

        SharedPreferences sp = PreferenceManager
                .getDefaultSharedPreferences(KSYCoreWebViewActivity.this);
        AsyncHttpClient client = new AsyncHttpClient();
        params.put("mark", MyApplication.getInstance().getMark());
        params.put("uid", sp.getString("userId", ""));
        params.put("money", price);
        params.put("subject", subject);
        params.put("body", body);
        params.put("sell_type", 2);
        params.put("time", 365);
        params.put("type", 1);
        params.put("trade_no", trade_no);
        params.put("code", code);
        params.put("message", message);
        Log.i("mark", MyApplication.getInstance().getMark());
        Log.i("uid", sp.getString("userId", ""));
        Log.i("money", price);
        Log.i("subject", subject);
        Log.i("body", body);
        Log.i("trade_no", trade_no);
        Log.i("code", code);
        Log.i("message", message);

        client.post(url, params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers,
                                  byte[] responseBody) {
                System.out.println("statusCode------------------"
                        + statusCode);
                String data = new String(responseBody);
                try {
                    JSONObject json = new JSONObject(data);
                    Log.i("status---", json.getInt("status") + "");
                    if (json.getInt("status") == 200) {
                        Log.i("success---", "success");
                    }

                } catch (JSONException e1) {
                    e1.printStackTrace();
                }

            }

            @Override
            public void onFailure(int statusCode, Header[] headers,
                                  byte[] responseBody, Throwable arg3) {
                arg3.printStackTrace();
            }
        });
    }

    public void getSDKVersion() {
        // Shows the payment SDK's version string in a toast.
        PayTask payTask = new PayTask(this);
        String version = payTask.getVersion();
        Toast.makeText(this, version, Toast.LENGTH_SHORT).show();
    }

    /**
     * create the order info. 创建订单信息
     */
    private String getOrderInfo() {
        // 签约合作者身份ID
        String orderInfo = "partner=" + "\"" + PARTNER + "\"";

        // 签约卖家支付宝账号
        orderInfo += "&seller_id=" + "\"" + SELLER + "\"";

        // 商户网站唯一订单号
        orderInfo += "&out_trade_no=" + "\"" + getOutTradeNo() + "\"";

        // 商品名称
        orderInfo += "&subject=" + "\"" + subject + "\"";

        // 商品详情
        orderInfo += "&body=" + "\"" + body + "\"";

        // 商品金额
        orderInfo += "&total_fee=" + "\"" + price + "\"";

        // 服务器异步通知页面路径
        SharedPreferences sp = PreferenceManager
                .getDefaultSharedPreferences(context);
        Log.i("mark---", MyApplication.getInstance().getMark());
        Log.i("uid---", sp.getString("userId", ""));
        // The notify path embeds the app mark, the user id and the fixed "2/365", the same
        // sell_type and time sent by alipay_sell, e.g. api +
        // "/api/alipay/payment/<mark>/<uid>/2/365/".
        orderInfo += "&notify_url="
                + "\""
                + api
                + "/api/alipay/payment/"
                + MyApplication.getInstance().getMark()
                + "/"
                + sp.getString("userId", "") + "/2/365/" + "\"";

        // 接口名称， 固定值
        orderInfo += "&service=\"mobile.securitypay.pay\"";

        // 支付类型， 固定值
        orderInfo += "&payment_type=\"1\"";

        // 参数编码， 固定值
        orderInfo += "&_input_charset=\"utf-8\"";

        // 设置未付款交易的超时时间
        orderInfo += "&it_b_pay=\"30m\"";

        // 支付宝处理完请求后，当前页面跳转到商户指定页面的路径
        orderInfo += "&return_url=\"m.alipay.com\"";

        // key="value" pairs joined by "&"; the signature covers exactly this string, so any change
        // to it must come before sign.
        return orderInfo;
    }

    private String trade_no;

    /**
     * get the out_trade_no for an order. 生成商户订单号
     */
    private String getOutTradeNo() {
        // Ten month-to-second digits followed by Random.nextInt, which may be negative, cut to 15
        // characters; e.g. the ten digits plus "-123456789" keep the digits plus "-1234".
        SimpleDateFormat format = new SimpleDateFormat("MMddHHmmss",
                Locale.getDefault());
        Date date = new Date();
        String key = format.format(date);
        Random r = new Random();
        key = key + r.nextInt();
        key = key.substring(0, 15);
        // Kept so that alipay_sell reports the same order number after the payment result arrives.
        trade_no = key;
        Log.i("key----", trade_no);
        return key;
    }

    /**
     * sign the order info. 对订单信息进行签名
     *
     * @param content 待签名订单信息
     */
    private String sign(String content) {
        // SignUtils signs with the key fetched by get_alipay_account.
        return SignUtils.sign(content, RSA_PRIVATE);
    }

    /**
     * get the sign type we use. 获取签名方式
     */
    private String getSignType() {
        return "sign_type=\"RSA\"";
    }

    /**
     * Posted by the dofetch timer when 20 seconds pass.
     */
    private static final int HANDLE_CODE_FETCH = 11111;

    private BottomAD bottomAD;
    int top_ad_edit = 0;
    int bottom_ad_edit = 0;

    private int is_member = 0;
    /**
     * Set from the top ad response; "" until the top ad is loaded. Both page share calls pass it
     * on.
     */
    private String top_ad_id = "";
    /**
     * Set from BottomAD's current ad just before a share and passed to the page share calls.
     */
    private String bottom_ad_id = "";
    private String original_url;

    /**
     * Loads the bottom ads for the user from the server, caches the "data" array for one day
     * (86400 s) and rebuilds the static BottomAD.adData list, then rebuilds the strip. An ad whose
     * id equals locAdID is moved to the front with page index 0; the others keep their array
     * position as page index. E.g. locAdID "7" and ids [3,7,9] give [7(0),3(0),9(2)].
     */
    public void loadUserAds() {
        Log.e("loadUserAds", "loadUserAds");
        AsyncHttpClient client = new AsyncHttpClient();
        final String url = "https://api.m.appserver.example/api/ad/models/";
        RequestParams params = new RequestParams();
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        params.put("uid", sp.getString("userId", ""));
        client.get(url, params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                System.out.println("statusCode-------------------"
                        + statusCode);
                String data = new String(responseBody);
                Log.e("dsdsdsd", data);
                try {
                    JSONObject main = new JSONObject(data);
                    String adslist = main.getString("data");
                    Log.d("SampleCircles", "adslist:" + adslist);
                    // The list is cleared before parsing, so a parse error leaves it holding only
                    // the ads added so far, and the strip is not rebuilt.
                    BottomAD.adData.clear();
                    JSONArray jsonAr = new JSONArray(adslist);

                    mCache.remove("bottomAdList");
                    // 缓存一天
                    mCache.put("bottomAdList", jsonAr, 86400);
                    for (int i = 0; i < jsonAr.length(); i++) {
                        JSONObject myjObject = jsonAr.getJSONObject(i);
                        AdsBean.Ads userAd = new AdsBean.Ads();
                        userAd.setTitle(myjObject.getString("title"));
                        userAd.setLink_to(myjObject.getString("link_to"));
                        userAd.setShow_image(myjObject.getString("show_image"));
                        userAd.setMobile(myjObject.getString("mobile"));
                        userAd.setName(myjObject.getString("name"));
                        userAd.setAdvertising_type(myjObject.getInt("advertising_type"));
                        userAd.setAddress(myjObject.getString("address"));
                        userAd.setDescription(myjObject.getString("description"));
                        userAd.setAdvertising_id(myjObject.getInt("advertising_id"));
                        userAd.setAmount(myjObject.getString("amount"));
                        if (locAdID.length() > 0) {
                            if (userAd.getAdvertising_id() == Integer.parseInt(locAdID)) {
                                userAd.setPageIndex(0);
                                BottomAD.adData.add(0, userAd);
                            } else {
                                userAd.setPageIndex(i);
                                BottomAD.adData.add(userAd);
                            }
                        } else {
                            userAd.setPageIndex(i);
                            BottomAD.adData.add(userAd);
                        }

                    }
                    // locAdID applies to a single rebuild and is cleared afterwards.
                    locAdID = "";
                    refreshBottomAD();
                } catch (JSONException e1) {
                    e1.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                error.printStackTrace();
            }
        });
    }

    // 底部广告
    public void loadBottomAd() {
        // Builds the same list from the cached array with the same reordering rule; a missing or
        // expired entry falls back to the server.
        JSONArray object = mCache.getAsJSONArray("bottomAdList");
        if (object != null) {
            BottomAD.adData.clear();
            try {
                for (int i = 0; i < object.length(); i++) {
                    JSONObject myjObject = object.getJSONObject(i);
                    AdsBean.Ads userAd = new AdsBean.Ads();
                    userAd.setTitle(myjObject.getString("title"));
                    userAd.setLink_to(myjObject.getString("link_to"));
                    userAd.setShow_image(myjObject.getString("show_image"));
                    userAd.setMobile(myjObject.getString("mobile"));
                    userAd.setName(myjObject.getString("name"));
                    userAd.setAdvertising_type(myjObject
                            .getInt("advertising_type"));
                    userAd.setAddress(myjObject.getString("address"));
                    userAd.setDescription(myjObject.getString("description"));
                    userAd.setAdvertising_id(myjObject.getInt("advertising_id"));
                    userAd.setAmount(myjObject.getString("amount"));
                    if (locAdID.length() > 0) {
                        if (userAd.getAdvertising_id() == Integer.parseInt(locAdID)) {
                            userAd.setPageIndex(0);
                            BottomAD.adData.add(0, userAd);
                        } else {
                            userAd.setPageIndex(i);
                            BottomAD.adData.add(userAd);
                        }
                    } else {
                        userAd.setPageIndex(i);
                        BottomAD.adData.add(userAd);
                    }
                }
                locAdID = "";
                refreshBottomAD();
            } catch (JSONException e) {
                e.printStackTrace();
            }

        } else {
            loadUserAds();
        }
    }

    private void refreshBottomAD() {

        // Replaces the bottom layout's children with a newly built BottomAD view.
        BottomAD bottomAD = new BottomAD(context);
        LinearLayout layout = (LinearLayout) findViewById(R.id.bottom_id_layout);
        layout.removeAllViews();
        layout.addView(bottomAD);
    }

    // 顶部广告
    public void loadTopAd() {
        // The cache holds the whole server response. For status 200 its "msg" is itself a JSON
        // string, parsed again for "ad_id" and "ad_img".
        JSONObject msg_object = mCache.getAsJSONObject("TopAdList");
        if (msg_object != null) {
            try {
                if (msg_object.getInt("status") == 200) {
                    String msg = msg_object.getString("msg");
                    JSONObject json = new JSONObject(msg);
                    top_ad_id = Integer.toString(json.getInt("ad_id"));
                    String top_url;
                    // An image path without "http" is prefixed with the application base URL, e.g.
                    // "/media/a.png" becomes getUrl() + "/media/a.png".
                    if (json.getString("ad_img").contains("http")) {
                        top_url = "" + (json.get("ad_img"));
                    } else {
                        top_url = MyApplication.getInstance().getUrl()
                                + json.getString("ad_img");
                    }
                    showImage.show(top_url, top, false, true,
                            R.drawable.top_ad_default);
                }

            } catch (JSONException e1) {
                e1.printStackTrace();
            }
        } else {
            getTopAd();
        }
    }


    /**
     * Fetches the user's top ad, caches the whole response for one day whatever its status, and
     * shows the image the same way loadTopAd does. A failed request is only logged.
     */
    public void getTopAd() {
        AsyncHttpClient client = new AsyncHttpClient();
        String url = api + "/api/user/top_ad/";
        RequestParams params = new RequestParams();
        SharedPreferences sp = PreferenceManager
                .getDefaultSharedPreferences(context);
        params.put("uid", sp.getString("userId", ""));
        client.get(url, params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers,
                                  byte[] responseBody) {
                String data = new String(responseBody);
                JSONObject json = null;
                try {
                    json = new JSONObject(data);
                    mCache.remove("TopAdList");
                    // 缓存一天
                    mCache.put("TopAdList", json, 86400);
                    if (json.getInt("status") == 200) {
                        String msg = json.getString("msg");
                        JSONObject json1 = new JSONObject(msg);
                        top_ad_id = Integer.toString(json1.getInt("ad_id"));
                        String top_url;
                        if (json1.getString("ad_img").contains("http")) {

                            top_url = "" + (json1.get("ad_img"));
                        } else {
                            top_url = MyApplication.getInstance().getUrl()
                                    + json1.getString("ad_img");
                        }
                        showImage.show(top_url, top, false, true,
                                R.drawable.top_ad_default);

                    }
                } catch (JSONException e1) {
                    e1.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers,
                                  byte[] responseBody, Throwable error) {
                error.printStackTrace();
            }
        });
    }

    // 顶部广告编辑
    public void top_can_edit(int top_ad_edit, int is_member) {
        // The parameters shadow the fields of the same names. Edit rights open the editor for
        // TOP_UPDATE; without them a member sees the locked notice and anyone else the pay dialog.
        if (top_ad_edit == 1) {
            Intent intentAddImage = new Intent(context, EditTopAdActivity.class);
            startActivityForResult(intentAddImage, TOP_UPDATE);
        } else {
            if (is_member == 1) {
                // 您的广告已被企业主锁定
                Toast toast = Toast.makeText(context, "您的广告已被企业主锁定",
                        Toast.LENGTH_SHORT);
                toast.show();
            } else {
                new PayDialog(context).show();

            }
        }
    }

    /**
     * 上报分享失败
     */
    public void share_fail(int reason) {
        // Reports to the same endpoint as fetch_fail with type 2, an empty url and no mark;
        // handleMessage calls it with reason 5.
        AsyncHttpClient client = new AsyncHttpClient();
        String url = api + "/api/record/fetch/fail/";
        String version = NetWorkUtil.getVersionName(this);
        RequestParams params = new RequestParams();
        SharedPreferences sp = PreferenceManager
                .getDefaultSharedPreferences(context);
        params.put("uid", sp.getString("userId", ""));
        params.put("os", "android");
        params.put("app_version", version);
        params.put("systemVersion", android.os.Build.VERSION.RELEASE);
        params.put("device", android.os.Build.MODEL);
        params.put("net_status", NetWorkUtil.GetNetworkType(this));
        params.put("reason", reason);
        params.put("url", "");
        params.put("type", 2);
        Log.i("uid---", sp.getString("userId", ""));
        Log.i("os---", "android");
        Log.i("app_version----", version + ""); // 版本
        Log.i("system_version---", android.os.Build.VERSION.RELEASE);
        Log.i("device---", android.os.Build.MODEL); // 型号
        Log.i("net_status---", NetWorkUtil.GetNetworkType(this));
        Log.i("reason---", reason + "");
        Log.i("url---", "");
        client.get(url, params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers,
                                  byte[] responseBody) {
                System.out.println("statusCode-------------------"
                        + statusCode);
                String data = new String(responseBody);
                try {
                    JSONObject json = new JSONObject(data);
                    if (json.getInt("status") == 200) {
                        Log.i("success", "200");
                    }

                } catch (JSONException e1) {
                    e1.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers,
                                  byte[] responseBody, Throwable error) {
                error.printStackTrace();
            }
        });
    }

    /**
     * 上报文章抓取失败
     */
    public void fetch_fail(String article_url, int reason) {
        // Reasons used in this class: 2 server or post-id failure, 3 empty clipboard or no link, 4
        // timeout or network error. The reply only affects logging.
        AsyncHttpClient client = new AsyncHttpClient();
        String url = api + "/api/record/fetch/fail/";
        String version = NetWorkUtil.getVersionName(context);
        RequestParams params = new RequestParams();
        SharedPreferences sp = PreferenceManager
                .getDefaultSharedPreferences(context);
        params.put("uid", sp.getString("userId", ""));
        params.put("os", "android");
        params.put("app_version", version);
        params.put("systemVersion", android.os.Build.VERSION.RELEASE);
        params.put("device", android.os.Build.MODEL);
        params.put("net_status", NetWorkUtil.GetNetworkType(context));
        params.put("reason", reason);
        params.put("url", article_url);
        params.put("mark", MyApplication.getInstance().getMark());
        Log.i("uid---", sp.getString("userId", ""));
        Log.i("os---", "android");
        Log.i("app_version----", version + ""); // 版本
        Log.i("system_version---", android.os.Build.VERSION.RELEASE);
        Log.i("device---", android.os.Build.MODEL); // 型号
        Log.i("net_status---", NetWorkUtil.GetNetworkType(context));
        Log.i("reason---", reason + "");
        Log.i("url---", article_url);
        Log.i("mark---", MyApplication.getInstance().getMark());
        client.get(url, params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers,
                                  byte[] responseBody) {
                System.out.println("statusCode-------------------"
                        + statusCode);
                String data = new String(responseBody);
                try {
                    JSONObject json = new JSONObject(data);
                    if (json.getInt("status") == 200) {
                        Log.i("success", "200");
                    }

                } catch (JSONException e1) {
                    e1.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers,
                                  byte[] responseBody, Throwable error) {
                error.printStackTrace();
            }
        });
    }

    /**
     * When non-empty, the bottom ad with this id is placed first at the next list rebuild.
     */
    private String locAdID = "";

    /**
     * 详情（修改，复制）
     */
    @Override
    public void onClick(View v) {
        // Dispatch by view id; the share and help buttons then choose their action from the same
        // URL substrings as onCreate.
        int id = v.getId();
        switch (id) {
            case R.id.btn_back:
                Log.d("CoreWeb", "btnBackClick");
                // Returns "flag"="false" in the starting intent, so a caller waiting on WEB_SKIP
                // does not reload.
                Intent intent = getIntent();

                Bundle bundle = new Bundle();
                bundle.putString("flag", "false");
                intent.putExtras(bundle);
                setResult(RESULT_OK, intent);
                finish();
                break;
            case R.id.btn_share:
                if (webUrl.contains("yunCard")) {
                    shareYunCard();
                } else if (webUrl.contains("/to_hot_article/")) {
                    shareHistory();
                } else if (webUrl.contains("/index/")) {
                    // The bottom ad id and type are refreshed from BottomAD before shareAction
                    // builds the page call.
                    bottom_ad_id = Integer.toString(BottomAD.getCurrentBottomAD().getAdvertising_id());
                    bottom_ad_type = Integer.toString(BottomAD.getCurrentBottomAD().getAdvertising_type());
                    if (touchFlag) {
                        touchFlag = false;
                        shareAction();
                    } else {
                        touchFlag = true;
                    }


                } else if (webUrl.contains("/vhome/")) {
                    shareWeiHome();
                } else if (webUrl.contains("/help/")) {
                    shareHelp();
                }

                break;
            case R.id.btn_directshare:
                Log.d("CoreWeb", "btn_directshare");
                directShare();
                break;
            case R.id.invite_btn:
                share_invite_friend();
                break;
            case R.id.btn_add_s:
                Intent intent2 = new Intent(this, KSYCoreWebViewActivity.class);

                // Every "vhome" is replaced, e.g. ".../vhome/5" becomes ".../vhomeEdit/5"; the
                // result returns as WEB_SKIP.
                String url2 = webUrl.replace("vhome", "vhomeEdit");
                Log.i("vhomeedit", url2 + "");
                urlFlags = LinkJudge.judge(url2);
                Log.i("add-----", "add");
                Log.i("posturl-----", url2);
                if (urlFlags == true) {
                    intent2.putExtra("posturl", url2);
                    startActivityForResult(intent2, WEB_SKIP);
                }
                break;
            case R.id.btn_save_ad:
                if (webUrl.contains("/edit_top_gg/")) {
                    saveTopAds();
                }

                break;

            case R.id.user_help_id:
                if (webUrl.contains("/to_hot_article/")) {
                    new HotArcitleHelpDialog(context, webView).show();
                } else if (webUrl.contains("/games/list/")) {
                    new GamesHelpDialog(context, webView).show();
                } else if (webUrl.contains("/videos/list/")) {
                    new VideoHelpDialog(context, webView).show();
                }
                break;
            case R.id.btn_edit:
                // With edit rights every "index" is replaced by "post/edit", e.g.
                // ".../index/42?vl=1&hidead=1" becomes ".../post/edit/42?vl=1&hidead=1"; the
                // editor's result swaps the post id in onActivityResult.
                if (MyApplication.getInstance().getArticle_edit() == 1) {
                    Intent intent3 = new Intent(KSYCoreWebViewActivity.this, KSYEditAriticleActivity.class);
                    String url3 = webUrl.replace("index", "post/edit");
                    urlFlags = LinkJudge.judge(url3);

                    if (urlFlags == true) {
                        intent3.putExtra("posturl", url3);
                        startActivityForResult(intent3, editRequestCode);
                    }
                } else {
                    new PayDialog(context).show();
                }
                break;
            case R.id.paste_id:
                Log.i("canpastelink---", MyApplication.getInstance().getCan_paste_link() + "");
                if (MyApplication.getInstance().getCan_paste_link() == 1) {
                    Log.i("11111111", pasteButton.isShown() + "");
                    // The fetch starts only while the paste button is shown; the clipboard is read
                    // when handler processes HANDLE_CODE_COPYURL.
                    if (pasteButton.isShown()) {
                        Log.i("111111", "22222");
                        pasteButton.setVisibility(View.INVISIBLE);
                        progressBarLayout.setVisibility(View.VISIBLE);
                        Message message = new Message();
                        message.what = HANDLE_CODE_COPYURL;
                        KSYCoreWebViewActivity.this.handler.sendMessage(message);

                    }
                } else {
                    new PayDialog(context).show();
                }

                break;
            default:
                break;
        }

    }

    private Boolean isloading = true;


    /**
     * Registered in onCreate for "updata_bottom_ad" and unregistered in onDestroy; each broadcast
     * reloads the bottom ads from the server.
     */
    private final BroadcastReceiver myBroadcastReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("updata_bottom_ad")) {

                loadUserAds();
            }

        }
    };
    SelectPicPopupWindow menuWindow;
    private RelativeLayout mainLayout;

    /**
     * Base for all API calls except loadUserAds, which uses a full address.
     */
    private String api = "https://api.m.appserver.example";

    private String service_tel;
    /**
     * Dismisses the menu before starting the camera or the album.
     */
    private View.OnClickListener itemsOnClick = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            menuWindow.dismiss();
            switch (v.getId()) {
                case R.id.btn_take_photo:
                    startCapture();
                    break;
                case R.id.btn_pick_photo:
                    startAlbum();
                    break;
                default:
                    break;
            }
        }

    };

    /**
     * 分享结束
     */
    @Override
    public void onCancel(Platform platform, int action) {
        Log.e("share", "onCancel");
        // A cancel is sent as what 0 with no obj; handleMessage then hides the share HUD, or
        // reports share_fail(5) when there is no MoreWindow.
        Message msg = new Message();
        msg.what = 0;
        UIHandler.sendMessage(msg, this);

    }

    @Override
    public void onComplete(Platform plat, int action,
                           HashMap<String, Object> res) {
        Log.e("share", "onComplete");
        Log.e("onComplete", " msg.what: onComplete:" + plat + "action:"
                + action);
        // what is left at 0, so a completion also arrives as what 0 and is told apart from a
        // cancel by obj holding the platform.
        Message msg = new Message();
        msg.arg1 = 1;
        msg.arg2 = action;
        msg.obj = plat;
        UIHandler.sendMessage(msg, this);

    }

    @Override
    public void onError(Platform platform, int action, Throwable throwable) {
        Log.e("share", "onError");
        Log.e("onError", " msg.what: onError arg1：" + action);
        Log.e("onError", " msg.what: onError arg0：" + platform.getName());
        Message msg = new Message();
        // what 1 makes handleMessage show the failure toast and report share_fail(5).
        msg.what = 1;
        UIHandler.sendMessage(msg, this);

    }

    /**
     * Runs for each share outcome: 1 is an error, 0 is a cancel or completion told apart by obj.
     * The two platform checks match against obj's string form, which contains the platform's class
     * name. Both popups are then dismissed and showShare cleared.
     */
    @Override
    public boolean handleMessage(Message msg) {
        Log.e("share", "handleMessage");
        int what = msg.what;
        Log.e("handleMessage", " msg.what:" + msg.what);
        Log.e("handleMessage", " msg.what: onComplete:" + msg.obj + " action:"
                + msg.arg2);

        if (what == 1) {

            Toast.makeText(this, "分享失败", Toast.LENGTH_SHORT).show();
            share_fail(5);

        } else if (what == 0) {
            Log.i("msg.obj", msg.obj + "");
            if (msg.obj != null) {
                String plat = msg.obj.toString();
                if (plat.contains("cn.sharesdk.wechat.moments.WechatMoments")) {
                    Toast.makeText(this, "分享成功", Toast.LENGTH_SHORT).show();
                } else if (plat.contains("cn.sharesdk.sina.weibo.SinaWeibo")) {
                    Toast.makeText(this, "分享成功", Toast.LENGTH_SHORT).show();
                    if (mMoreWindow != null) {
                        mMoreWindow.hideHUD();
                    }
                }
            } else {
                if (mMoreWindow != null) {
                    mMoreWindow.hideHUD();
                } else {
                    share_fail(5);
                }
            }


        }

        // Popups are closed after every result, including errors and cancels.
        if (share != null) {
            showShare = false;
            share.dismiss();
        }

        if (mMoreWindow != null) {
            showShare = false;
            mMoreWindow.dismiss();
            mMoreWindow.hideHUD();
        }
        return false;
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Reports the pause to MobclickAgent and closes any open direct-share popup.
        MobclickAgent.onPause(this);
        if (share != null) {
            showShare = false;
            share.dismiss();
        }
    }

    /**
     * Request code for the article editor started by the edit button.
     */
    private static int editRequestCode = 1;

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The first back press (repeat count 0) returns "flag"="false" and finishes without
        // stepping back through WebView history; repeated key events go to the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK
                && event.getRepeatCount() == 0) {
            Intent intent = getIntent();

            Bundle bundle = new Bundle();
            bundle.putString("flag", "false");
            intent.putExtras(bundle);
            setResult(RESULT_OK, intent);
            finish();
            return true;

        }
        return super.onKeyDown(keyCode, event);
    }
}
