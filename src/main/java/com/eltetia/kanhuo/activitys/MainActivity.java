package com.eltetia.kanhuo.activitys;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.support.v7.app.NotificationCompat;
import android.telephony.TelephonyManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Base64;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;

import com.google.gson.Gson;
import com.igexin.sdk.PushManager;
import com.igexin.sdk.Tag;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.HttpGet;
import com.loopj.android.http.RequestParams;
import com.mob.tools.utils.UIHandler;
import com.umeng.analytics.MobclickAgent;
import com.eltetia.kanhuo.R;
import com.eltetia.kanhuo.bean.AdsBean;
import com.eltetia.kanhuo.bean.ArticleBean;
import com.eltetia.kanhuo.bean.ChangeName;
import com.eltetia.kanhuo.bean.PersonInfo;
import com.eltetia.kanhuo.bean.PostBean;
import com.eltetia.kanhuo.bean.PushMessageBean;
import com.eltetia.kanhuo.bean.SideMenu;
import com.eltetia.kanhuo.bottomAD.BottomAD;
import com.eltetia.kanhuo.common.BaseActivity;
import com.eltetia.kanhuo.common.Constant;
import com.eltetia.kanhuo.common.LinkJudge;
import com.eltetia.kanhuo.common.MyApplication;
import com.eltetia.kanhuo.common.NetWorkUtil;
import com.eltetia.kanhuo.common.ServerProxy;
import com.eltetia.kanhuo.homepage.FetchArticleDialog;
import com.eltetia.kanhuo.homepage.LoginAndRegisterActivity;
import com.eltetia.kanhuo.homepage.NewComerGuideDialog_0;
import com.eltetia.kanhuo.homepage.PayDialog;
import com.eltetia.kanhuo.homepage.VerticalScrollTextView;
import com.eltetia.kanhuo.homepage.indexTopScrollTextView;
import com.eltetia.kanhuo.receiver.PushMessageReceiver;
import com.eltetia.kanhuo.sliding.ListViewAdapter;
import com.eltetia.kanhuo.socialShare.ShareModel;
import com.eltetia.kanhuo.socialShare.SharePopupWindow;
import com.eltetia.kanhuo.ui.IndexOEM;
import com.eltetia.kanhuo.util.AsyncUtil;
import com.eltetia.kanhuo.util.FileUtils;
import com.eltetia.kanhuo.util.LogUtil;
import com.eltetia.kanhuo.util.ToastUtil;
import com.eltetia.kanhuo.util.showImage;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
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
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends BaseActivity implements PlatformActionListener, Handler.Callback, View.OnClickListener, View.OnTouchListener {

    /**
     * Request code for web pages opened for a result from the home grid, from WVClient and from
     * JsOperation.clickAd; onActivityResult reads a "flag" extra for it when the result is
     * RESULT_OK.
     */
    private static final int WEB_SKIP = 11;
    /**
     * Posted by the 20-second timer that dofetch starts; the handler turns it into fetchFail and
     * cancels the timer.
     */
    private final int HANDLE_CODE_FETCH = 1;
    /**
     * Posted by getPostId once the server has returned a numeric post id for a link on the
     * service's own post path.
     */
    private final int HANDLE_CODE_GETPOSTID = 200;
    /**
     * Posted by JsOperation.takePhoto, so the photo picker dialog is built on the UI thread
     * instead of the JavaScript bridge thread.
     */
    private final int HANDLE_CODE_TAKEPHOTO = 22;
    /**
     * Posted by the paste button and by JsOperation.copyUrl; both routes reach clipAction through
     * the handler.
     */
    private final int HANDLE_CODE_COPYURL = 12;
    /**
     * Posted from the finally block of downloadImages after each image attempt, whether or not the
     * download worked.
     */
    private final int HANDLE_CODE_DOWNIMAGE = 123;
    /**
     * Posted after each upload attempt by uploadImage, and by uploadImages on a 200 reply.
     */
    private final int HANDLE_CODE_UPIMAGE = 125;
    /**
     * Posted by loadData and loadUserAds once BottomAD.adData has been rebuilt.
     */
    private final int LOAD_USED_BOTTOM_AD = 133;
    /**
     * Posted by getHomePageImage and getMainData after homePageImageUrls and homePageImageLinks
     * have been filled.
     */
    private final int LOAD_HOMEIMAGE_ICON = 155;
    /**
     * Base address put in front of most endpoint paths in this class; getOutDateTime,
     * getHomePageImage, getMainData and loadUserAds write their full address inline instead.
     */
    private String api = "https://api.m.host.example";
    private ImageView layout_image;
    /**
     * Action ids the user already holds, set by getPersonInfo; sideItem and getMainData leave out
     * drawer entries whose action id appears here.
     */
    public List<String> sideAction;
    /**
     * Link from the person info reply; drawer entries whose action is 1 use it in place of their
     * own link.
     */
    public String link;
    /**
     * Company-member flag from user_right; top_can_edit treats 1 as a member and shows a locked-ad
     * toast instead of the payment dialog.
     */
    public int is_member = 0;
    /**
     * Rights from user_right, where 1 means granted; they are also copied into MyApplication, and
     * onClick reads the top-ad right from there rather than from this field.
     */
    public int top_ad_edit = 0;
    int bottom_ad_edit = 0;
    int article_edit = 0;
    /**
     * 1 lets the paste button read the clipboard and start a fetch; any other value, including the
     * initial 0 before user_right answers, makes the button open a page under original_url
     * instead.
     */
    int can_paste_link = 0;
    private Context context;
    private ProgressBar bar;
    private static final int TOP_UPDATE = 15;
    private static final int GO_DIALOG = 1001;
    private static final int TIME = 10000;
    /**
     * Camera output folder in the public DCIM directory; showPostMenu names each capture there by
     * date and time.
     */
    public static final String IMAGE_SAVE = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM) + "/Camera";
    private static boolean mBackKeyPressed = false;
    /**
     * Static list taken from the data field of the side menu reply by getSideMenu and getMainData;
     * null until one of them succeeds.
     */
    public static ArrayList<String> whiteUrl;
    /**
     * Lines fed to the scrolling title bar: index_top_count refills it as [title, view count], and
     * logout resets it to a single empty string.
     */
    public static List<String> index_top_msg = new ArrayList<>();
    public static ArrayList<HashMap<String, Object>> imagelist = new ArrayList<>();
    public static final int EXIT_APP = 400;
    /**
     * Set in onStart when a user id is stored, and cleared on logout.
     */
    public static boolean isLogin = false;
    /**
     * Limits the getOutDateTime call in onStart to one per launch; logout sets it back to true so
     * the next signed-in start calls it again.
     */
    public static boolean isRefreshDate = true;
    public static boolean isHomePageChange = false;
    /**
     * Base address from MyApplication; any server link or image path without "http" is prefixed
     * with it, e.g. "/a.png" becomes original_url + "/a.png".
     */
    private String original_url;
    private ImageButton back_btn;
    private InputMethodManager imm;
    private LinearLayout main_layout;
    /**
     * Clipboard link of the current fetch attempt, already cut down by getRightPasteUrl.
     */
    private String fetchUrl;
    /**
     * Page HTML sent with fetchUrl to the fetch endpoint; written by getEncode, by getURLContent
     * for pages that are not UTF-8, and by the JavaScript bridge.
     */
    private String fetchContent;
    private indexTopScrollTextView text;
    private VerticalScrollTextView textView_scroll;
    private RelativeLayout text_scroll_layout;
    private SlideMenu slideMenu;
    public String head_url;
    private SharedPreferences sp;
    private SharedPreferences spGood;
    private String userId;
    private String uid;
    private ImageView head;
    private ImageView appLogo;
    private EditText userName;
    private ImageView writeName;
    public String phone;
    private TextView mobile;
    private RelativeLayout exit;
    /**
     * Disk cache holding the "TopAdList" and "bottomAdList" entries; onCreate creates it before
     * loadTopAd reads from it.
     */
    private ACache mCache;
    private ListView listView;
    private ListViewAdapter listViewAdapter;
    private List<Map<String, Object>> listItems;
    private ImageView imageView;
    private TextView textView;
    public String side_icon;
    public String logo_url;
    public String back_url;
    public String domain;
    private String index_title_bar_name;
    private String viewCount;
    /**
     * View-count timer started by getPersonInfo and cancelled on logout.
     */
    private Timer count_timer;
    /**
     * Timeout timer of the current fetch attempt, replaced on each dofetch call.
     */
    private Timer timer;
    private ImageView top_ads;
    private TextView top_text;
    public String mark;
    private ProgressDialog pd;
    private TextView appName;
    private LinearLayout test;
    private LinearLayout progressBarLayout;
    private LinearLayout pasteButton;
    private RelativeLayout pasteLayout;
    private LinearLayout index_button;
    private Button kaiwangye;
    /**
     * True when the "login" extra was set, in which case onCreate fetches the top ad from the
     * server instead of the cache.
     */
    private boolean isToLogin;
    /**
     * Service phone number handed to FetchArticleDialog; null until getSideMenu or getMainData has
     * answered.
     */
    private String service_tel;
    private final int GET_PHOTO = 1;
    /**
     * Result of the latest LinkJudge.judge call; each navigation in this class starts its activity
     * only when it is true.
     */
    private Boolean urlFlags;
    private Boolean isEmpty;
    /**
     * Marks that the current fetch attempt has ended, by success or by a shown failure dialog.
     * dofetch and clipAction clear it when an attempt starts, and fetchFail, the null-reply branch
     * of fetchContents and InJavaScriptLocalObj check it before acting.
     */
    private Boolean isFetch = false;
    private IndexOEM indexOEM;
    private RelativeLayout invite;
    /**
     * Server post id of the fetched article; it builds the result page address and is sent with
     * every image upload. dofetch resets it to 0.
     */
    private int post_id;
    /**
     * Latest push message parsed by the receiver from setupNoti; the dialog's view button reads
     * its url when pressed, not when the dialog was built.
     */
    private PushMessageBean pushMsg;
    /**
     * Hidden WebView that fetchContents points at the post's image-fetch endpoint, so that request
     * runs without showing a page.
     */
    private WebView pweb;
    private RelativeLayout menuImg;
    private RelativeLayout layout_menu;
    /**
     * src and base64IMG hold the source address and data-URI body of the image being uploaded; the
     * handler sets both before each uploadImage call.
     */
    private String src;
    private String base64IMG;
    private ImageView imageView1;
    private ImageView imageView2;
    private ImageView imageView3;
    private ImageView imageView4;
    private ImageView imageView5;
    private ImageView imageView6;
    private ImageView imageView7;
    private ImageView imageView8;
    private ImageView imageView9;
    private ImageView imageView10;
    private ImageView imageView11;
    private ImageView imageView12;
    private ImageView ditu1;
    private ImageView ditu2;
    private ImageView ditu3;
    private ImageView ditu4;
    private ImageView ditu5;
    private ImageView ditu6;
    private ImageView ditu7;
    private ImageView ditu8;
    private ImageView ditu9;
    private ImageView ditu10;
    private ImageView ditu11;
    private ImageView ditu12;
    /**
     * Address downloadImages reads; the handler moves it to the next entry of urls after each
     * download.
     */
    private String downloadurl;
    /**
     * imageViews holds the twelve grid views in the order image1 to image12; images collects the
     * views that received an icon in the LOAD_HOMEIMAGE_ICON case.
     */
    private List<ImageView> images;
    private List<ImageView> imageViews;
    /**
     * Index of the next image to upload; dofetch sets it to 0 and the HANDLE_CODE_UPIMAGE case
     * advances it.
     */
    private int uploadcount = 0;
    private Intent datas;
    /**
     * Bitmap of the last download, turned into base64 and recycled by bitmapToBase64 in the
     * download case.
     */
    private Bitmap downloadBitmap = null;
    private String index_url;
    /**
     * Hidden WebView wired with MywebViewClient and the local_obj bridge, so a finished page
     * reports its HTML to InJavaScriptLocalObj.
     */
    private WebView fetchwebView;
    /**
     * Parallel lists: uploadImages.get(i) is the base64 body of the image downloaded from
     * urls.get(i), which lets the upload loop pair them by index.
     */
    private List<String> uploadImages = new ArrayList<>();
    private List<String> urls = new ArrayList<>();
    /**
     * Share popup created by the JsOperation share methods; onPause, onRestart and the share
     * result handler reach it through this field.
     */
    private SharePopupWindow share;
    private String ShareText;
    private String shareImageurl;
    private String shareTitle;
    private String shareUrl;
    /**
     * shareAritcle opens a popup only while this is false; the popup's dismiss listener,
     * handleMessage and onPause all set it to false.
     */
    private Boolean showShare = false;
    /**
     * Request codes of the avatar flow: gallery or camera result, then readLocalImage, then the
     * crop screen, which returns under REQ_CODE_CROP_PHOTO with the cropped bytes.
     */
    public static final int REQ_CODE_GALLERY = 201;

    public static final int REQ_CODE_CAMERA = 203;
    public static final int REQ_CODE_CROP_PHOTO = 204;
    /**
     * Same value as Activity.RESULT_OK, so onActivityResult's comparison matches the platform
     * constant.
     */
    public static final int RESULT_OK = -1;
    /**
     * Time of the last back press that showed the exit toast; 0 before the first press.
     */
    private long exitTime = 0;
    /**
     * Extra key under which readLocalImage passes the picked image Uri to the crop screen; the
     * receiving side must use the same spelling.
     */
    public static final String IMAGE_URI = "iamge_uri";
    /**
     * Output Uri handed to the camera app; onActivityResult reads it back for REQ_CODE_CAMERA
     * instead of taking anything from the result Intent.
     */
    public Uri mCameraImageUri;
    public String base64Image = "";
    /**
     * When non-empty, the ad with this numeric id is put first by loadData and loadUserAds; both
     * set it back to "" afterwards, so it affects one load only. It must parse with
     * Integer.parseInt.
     */
    private String locAdID = "";
    /**
     * Notice lines collected by getHomePageImage, getMainData and getOutDateTime and updated by
     * index_top_count; handed to MyApplication after most changes.
     */
    private List<String> prompts = new ArrayList<>();
    /**
     * Parallel lists: homePageImageUrls.get(i) is the icon of grid entry i and
     * homePageImageLinks.get(i) its target, both appended in the same loop.
     */
    private List<String> homePageImageLinks = new ArrayList<>();
    private List<String> homePageImageUrls = new ArrayList<>();
    private boolean flag;


    /**
     * Registered in onCreate for two actions, of which only updata_bottom_ad is acted on,
     * reloading the bottom ads from the server; unregistered in onDestroy.
     */
    BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("updata_bottom_ad")) {
                loadUserAds();
            }
        }
    };

    /**
     * Runs on each return to this screen: puts the paste area back into its idle state, so a fetch
     * that opened another screen while the spinner showed is cleared, then checks the stored user
     * id.
     */
    @Override
    protected void onStart() {
        Log.e("xie", "MainActivity_onStart");
        super.onStart();
        progressBarLayout.setVisibility(View.INVISIBLE);
        pasteButton.setVisibility(View.VISIBLE);
        main_layout.setBackgroundColor(getResources().getColor(R.color.white));
        uid = PreferenceManager.getDefaultSharedPreferences(context).getString("userId", "");
        Log.e("xie", "uid>>>>>>>>>" + uid);
        // A blank id means no one is signed in; that case opens the Empty activity on top of this
        // one.
        if (!uid.equals("")) {
            isLogin = true;

            // The flag is cleared before the request is made, so later starts skip it until logout
            // sets it again.
            if (isRefreshDate) {
                isRefreshDate = false;
                Log.d("aabbcc", "aabbcc");
                if (isToLogin) {
                }
                getOutDateTime(uid);
            }
        } else {
            Intent intent = new Intent(this, Empty.class);
            startActivity(intent);
        }

    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        Log.e("xie", "onNewIntent" + (intent == null) + "");
    }

    /**
     * Hides the share popup's loading indicator if a share was still loading when the user left
     * for another app.
     */
    @Override
    protected void onRestart() {
        if (share != null && share.isloading) {
            share.hideHUD();
        }
        super.onRestart();
        Log.e("xie", "MainActivity_onReStart");
    }

    /**
     * Sets up the two hidden WebViews; onCreate calls it right after initHomePage, before any
     * fetch can use them.
     */
    private void initControl() {
        pweb = (WebView) findViewById(R.id.preloadweb);
        pweb.getSettings().setJavaScriptEnabled(true);
        pweb.requestFocus();
        pweb.getSettings().setLoadWithOverviewMode(true);
        pweb.getSettings().setSupportZoom(true);
        pweb.getSettings().setBuiltInZoomControls(true);
        pweb.getSettings().setDomStorageEnabled(true);

        pweb.getSettings().setUseWideViewPort(true);

        fetchwebView = (WebView) findViewById(R.id.fetchweb);
        fetchwebView.getSettings().setJavaScriptEnabled(true);
        // Exposes InJavaScriptLocalObj to page scripts as window.local_obj; the onPageFinished
        // hook of MywebViewClient calls its showSource method.
        fetchwebView.addJavascriptInterface(new InJavaScriptLocalObj(), "local_obj");
        fetchwebView.requestFocus();
        fetchwebView.getSettings().setLoadWithOverviewMode(true);
        fetchwebView.getSettings().setSupportZoom(true);
        fetchwebView.getSettings().setBuiltInZoomControls(true);
        fetchwebView.getSettings().setDomStorageEnabled(true);

        fetchwebView.getSettings().setUseWideViewPort(true);
        // Keeps navigation inside this WebView, so the HTML handed back belongs to the page
        // reached after any redirects.
        fetchwebView.setWebViewClient(new MywebViewClient());
    }

    /**
     * Order matters here: mark and original_url are read before initHomePage, whose
     * getHomePageImage call sends mark, and mCache is created before the top ad is loaded from it.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        main_layout = (LinearLayout) findViewById(R.id.main_layout);
        main_layout.setBackgroundColor(getResources().getColor(R.color.white));

        Log.e("xie", "MainActivity_onCreate");

        context = this;
        mark = MyApplication.getInstance().getMark();
        original_url = MyApplication.getInstance().getUrl();
        initHomePage();
        initControl();
        // Starts the header view's playback; onDestroy stops it.
        indexOEM = (IndexOEM) findViewById(R.id.scoll_view);
        indexOEM.startPlay();
        mCache = ACache.get(this);

        // The matching unregisterReceiver call is in onDestroy.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("updata_bottom_ad");
        intentFilter.addAction("android_login_user_exit");
        registerReceiver(mBroadcastReceiver, intentFilter);

        // Cache folder, screen size and density are kept in static Constant fields for use by
        // other screens.
        Constant.CACHEPATH = new FileUtils(this).makeAppDir();
        Log.d(TAG, "Constant.CACHEPATH = " + Constant.CACHEPATH);
        Display display = getWindowManager().getDefaultDisplay();
        Constant.displayWidth = display.getWidth();
        Constant.displayHeight = display.getHeight();
        Log.d(TAG, "Constant.displayWidth = " + Constant.displayWidth + "-- Constant.displayHeight = " + Constant.displayHeight);
        Constant.scale = getResources().getDisplayMetrics().density;

        Log.d(TAG, "scale = " + Constant.scale);
        slideMenu = (SlideMenu) findViewById(R.id.slide_menu);


        menuImg = (RelativeLayout) findViewById(R.id.top_side_button);
        menuImg.setOnClickListener(this);
        exit = (RelativeLayout) findViewById(R.id.exit);
        exit.setOnClickListener(this);

        top_ads = (ImageView) findViewById(R.id.top_ads);
        top_text = (TextView) findViewById(R.id.top_text);
        // Both edit buttons are routed to onClick by view id.
        findViewById(R.id.top_edit).setOnClickListener(this);
        findViewById(R.id.bottom_ad_edit_id).setOnClickListener(this);

        back_btn = (ImageButton) findViewById(R.id.back_btn);


        index_button = (LinearLayout) findViewById(R.id.index_button);
        index_button.setBackgroundColor(getResources().getColor(R.color.white));
        // Stays unclickable until the drawer is opened from top_side_button, which also attaches
        // the click listener.
        index_button.setClickable(false);
        TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        Log.d(">>>>", "Android ID: " + Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID));
        Log.d(">>>>", "Device ID : " + tm.getDeviceId());

        // Read once here; getTopAd, getPersonInfo, index_top_count and user_right all send this
        // value, while uploadAvatarImg and fetch_fail read the preferences again.
        sp = PreferenceManager.getDefaultSharedPreferences(this);
        userId = sp.getString("userId", "");
        System.out.println("userID-----" + userId);



        Log.d("GetuiSdkDemo", "initializing sdk...");
        // The push service and share SDK are set up before setupNoti registers the push receiver.
        PushManager.getInstance().initialize(getApplicationContext());


        ShareSDK.initSDK(this);

        // getSideMenu starts the chain getSideMenu, then getPersonInfo, then sideItem and
        // user_right; it runs whether or not a user id is stored.
        setupNoti();
        getSideMenu();
        // The profile widgets below (avatar, invite row, editable name, drawer list) are wired
        // only inside this branch.
        if (userId != "") {
            ImageView emptyImage = (ImageView) findViewById(R.id.layout_empty_image);
            MyApplication.getInstance().getAppName();


            // With the "login" extra set to true the top ad comes from the server; otherwise the
            // cached copy is used when there is one.
            isToLogin = getIntent().getBooleanExtra("login", false);
            if (isToLogin) {
                getTopAd();
            } else {
                loadTopAd();
            }

            // An avatar tap opens showPostMenu; the picked image passes through the crop screen
            // and ends in uploadAvatarImg.
            head = (ImageView) findViewById(R.id.head);
            head.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {

                    doPickPhotoAction();

                }
            });

            invite = (RelativeLayout) findViewById(R.id.invite_id);
            // Opens the help page in KSYCoreWebViewActivity only when LinkJudge accepts it.
            invite.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    String invite_url = "http://h5.m.host.example/help/?vl=1";
                    urlFlags = LinkJudge.judge(invite_url);
                    if (urlFlags) {
                        Intent intent = new Intent(MainActivity.this,
                                KSYCoreWebViewActivity.class);
                        intent.putExtra("posturl",
                                invite_url);
                        startActivity(intent);
                    }

                }
            });




            userName = (EditText) findViewById(R.id.name);
            writeName = (ImageView) findViewById(R.id.writeName);
            RelativeLayout bottom_menu = (RelativeLayout) findViewById(R.id.bottom_menu);
            // Touching below the menu locks the name field and hides the keyboard; the touch
            // counts as consumed only when the keyboard was actually hidden, because that boolean
            // is returned.
            bottom_menu.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent motionEvent) {
                    InputMethodManager imm = (InputMethodManager) MainActivity.this.getSystemService(INPUT_METHOD_SERVICE);
                    userName.setCursorVisible(false);
                    userName.setEnabled(false);
                    return imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                }
            });
            // Unlocks the name field and opens the keyboard; the new name is sent through
            // changeName when Done is pressed or when the drawer area is touched.
            writeName.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    TextWatcher watcher = new TextWatcher() {
                        @Override
                        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                        }
                        @Override
                        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                        }

                        @Override
                        public void afterTextChanged(Editable editable) {
                            slideMenu.enableChildrenCache();
                        }
                    };
                    userName.addTextChangedListener(watcher);
                    userName.setSelection(userName.length());
                    userName.setEnabled(true);
                    userName.setCursorVisible(true);
                    userName.setFocusable(true);
                    userName.requestFocus();
                    userName.setFocusableInTouchMode(true);
                    InputMethodManager inputManager = (InputMethodManager) userName.getContext().getSystemService(INPUT_METHOD_SERVICE);
                    inputManager.showSoftInput(userName, 0);


                    // Done sends the rename request and locks the field again; returning false
                    // leaves the event unconsumed, so the default Done handling also runs.
                    userName.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                        @Override
                        public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
                            switch (actionId) {
                                case EditorInfo.IME_ACTION_DONE: {
                                    String changeName = userName.getText().toString();
                                    changeName(changeName, phone);
                                    userName.setCursorVisible(false);
                                    userName.setEnabled(false);
                                }
                                break;
                            }
                            return false;
                        }
                    });
                }
            });


            RelativeLayout layout_menu = (RelativeLayout) findViewById(R.id.layout_menu);
            // A touch on the drawer while the input method is active sends the current name to
            // changeName and locks the field, then hides the keyboard the same way as bottom_menu.
            layout_menu.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View touchedView, MotionEvent motionEvent) {
                    InputMethodManager imm = (InputMethodManager) MainActivity.this
                            .getSystemService(INPUT_METHOD_SERVICE);
                    if (imm.isActive()) {
                        userName.setCursorVisible(false);
                        userName.setEnabled(false);
                        String changeName = userName.getText().toString();
                        changeName(changeName, phone);
                    }
                    return imm.hideSoftInputFromWindow(touchedView.getWindowToken(), 0);
                }
            });

            // These views are looked up again by sideItem and getMainData when the drawer list is
            // built.
            listView = (ListView) findViewById(R.id.sidebar_list);

            imageView = (ImageView) findViewById(R.id.side_picture);

            textView = (TextView) findViewById(R.id.side_title);

        }


    }

    /**
     * Static helper that builds a ProgressDialog from the given settings, shows it and returns it.
     */
    public static ProgressDialog show(Context context, CharSequence title,
                                      CharSequence message, boolean indeterminate,
                                      boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        ProgressDialog dialog = new ProgressDialog(context);
        dialog.setTitle(title);
        dialog.setMessage(message);
        dialog.setIndeterminate(indeterminate);
        dialog.setCancelable(cancelable);
        dialog.setOnCancelListener(cancelListener);
        dialog.show();
        return dialog;
    }

    /**
     * Handles links already on the service's own post path by asking the server for the post id
     * instead of scraping the page. A 200 reply posts HANDLE_CODE_GETPOSTID, any other status
     * shows the fetch dialog and reports reason 2, and an IOException goes to fetchFail, which
     * reports reason 4.
     */
    private void getPostId() {
        Log.i("PostId-------", fetchUrl);
        new Thread() {
            @Override
            public void run() {
                try {
                    // The link is URL-encoded because it travels as a query parameter inside
                    // another address.
                    String uriAPI = api + "/api/post/id/?url=" + URLEncoder.encode(fetchUrl, "UTF-8");
                    HttpGet httpRequest = new HttpGet(uriAPI);
                    Log.e("uriAPI", "uriAPI:" + uriAPI);
                    HttpResponse httpResponse = new DefaultHttpClient()
                            .execute(httpRequest);
                    Log.d("request",
                            "code:" + httpResponse.getStatusLine().getStatusCode());
                    if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
                        String strResult = EntityUtils.toString(httpResponse
                                .getEntity());
                        Log.e("result", strResult);
                        Gson gson = new Gson();
                        // PostBean.getMsg carries the numeric post id that the handler puts into
                        // the page address.
                        PostBean postBean = gson.fromJson(strResult, PostBean.class);
                        post_id = postBean.getMsg();
                        Log.i("psoettttttttt", "" + post_id);
                        // Opening the next screen is left to the handler so it happens on the UI
                        // thread.
                        Message message = new Message();
                        message.what = HANDLE_CODE_GETPOSTID;
                        handler.sendMessage(message);

                    } else {
                        // This failure path touches views, so it switches to the UI thread first.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                progressBarLayout.setVisibility(View.INVISIBLE);
                                pasteButton.setVisibility(View.VISIBLE);
                                FetchArticleDialog dialog = new FetchArticleDialog(context, service_tel);
                                dialog.show();
                                isFetch = true;
                                fetch_fail(fetchUrl, 2);
                            }
                        });


                    }
                } catch (ClientProtocolException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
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
     * Shared failure path for the 20-second timeout and for IOExceptions in getPostId. Once
     * isFetch is set only the paste area reset runs, so a late timeout after a shown dialog or an
     * opened page does not show another dialog.
     */
    private void fetchFail() {
        progressBarLayout.setVisibility(View.INVISIBLE);
        pasteButton.setVisibility(View.VISIBLE);
        if (!isFetch) {
            progressBarLayout.setVisibility(View.INVISIBLE);
            pasteButton.setVisibility(View.VISIBLE);
            FetchArticleDialog dialog = new FetchArticleDialog(context, service_tel);
            dialog.show();
            isFetch = true;
            fetch_fail(fetchUrl, 4);

            Log.e("xie", "paste_error_3");
        }
    }

    /**
     * Reads the clipboard, cuts it to the last link and routes it: own post links to getPostId,
     * other links to dofetch, and empty or unusable clips to the failure dialog with reason 3.
     */
    private void clipAction() {
        isFetch = false;

        // The ClipData API is used above Honeycomb; at API 11 and below the older text clipboard
        // branch further down runs.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB) {
            ClipboardManager mClipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
            if (!mClipboard.hasPrimaryClip()) {
                isFetch = false;
                progressBarLayout.setVisibility(View.INVISIBLE);
                pasteButton.setVisibility(View.VISIBLE);
                FetchArticleDialog dialog = new FetchArticleDialog(context, service_tel);
                dialog.show();
                isFetch = true;
                Log.e("xie", "paste_error_4");

                // Reason 3 is sent with an empty url because there was nothing to read.
                fetch_fail("", 3);

            } else {


                ClipData clipData = mClipboard.getPrimaryClip();
                clipData.getItemCount();
                // Only the first clip item is used; coerceToText turns items that are not text,
                // such as a Uri, into text.
                ClipData.Item item = clipData.getItemAt(0);
                fetchUrl = item.coerceToText(this).toString();


                // Cuts away any text before the last "http", e.g. "Read this httpX" becomes
                // "httpX"; text without "http" becomes "".
                fetchUrl = getRightPasteUrl(fetchUrl);

                Log.i("fetchurl-----", fetchUrl);


                // Links on the service's own post path already have a server post, so they skip
                // scraping and go to getPostId.
                if (fetchUrl.contains("m.host.example/post")) {
                    Log.d("contain", "SampleCloud\u81ea\u5df1\u7684fetchUrl:" + fetchUrl);
                    getPostId();
                } else {
                    Log.e("copy dsdsd fetchUrl", fetchUrl);
                    // Catches the "" that getRightPasteUrl returns when the clip holds no "http",
                    // e.g. a clipboard holding only "hello".
                    if (fetchUrl == null || fetchUrl.length() < 3) {
                        progressBarLayout.setVisibility(View.INVISIBLE);
                        pasteButton.setVisibility(View.VISIBLE);
                        FetchArticleDialog dialog = new FetchArticleDialog(context, service_tel);
                        dialog.show();
                        isFetch = true;
                        Log.e("xie", "paste_error_5");

                        fetch_fail(fetchUrl, 3);

                    } else {
                        dofetch();
                    }
                }


            }


        } else {

            // This older branch checks only for null text; it has no own-post or length check and
            // passes the cut-down text straight to dofetch.
            android.text.ClipboardManager clipboard = (android.text.ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
            if (clipboard.getText() == null) {
                progressBarLayout.setVisibility(View.INVISIBLE);
                pasteButton.setVisibility(View.VISIBLE);
                FetchArticleDialog dialog = new FetchArticleDialog(context, service_tel);
                dialog.show();
                Log.e("xie", "\u526a\u5207\u677f\u6ca1\u6709\u5185\u5bb9");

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

    /**
     * Registers a push receiver for the push SDK's broadcast action: action 10001 carries a
     * message payload and 10002 a client id.
     */
    private void setupNoti() {

        PushMessageReceiver pmReceiver = new PushMessageReceiver() {

            @Override
            public void onReceive(Context context, Intent intent) {
                Bundle bundle = intent.getExtras();
                Log.d("GetuiSdkDemodddd",
                        "onReceive() action=" + bundle.getInt("action"));


                switch (bundle.getInt("action")) {
                    case 10001:
                        byte[] payload = bundle.getByteArray("payload");
                        String taskid = bundle.getString("taskid");
                        String messageid = bundle.getString("messageid");
                        // Acknowledges the message to the push service with the code shown; the
                        // result is only printed.
                        boolean result = PushManager.getInstance().sendFeedbackMessage(context, taskid, messageid, 90001);
                        System.out.println("\u7b2c\u4e09\u65b9\u56de\u6267\u63a5\u53e3\u8c03\u7528" + (result ? "\u6210\u529f" : "\u5931\u8d25"));
                        if (payload != null) {
                            String data = new String(payload);
                            Log.d("GetuiSdkDemoaaa", "receiver payload : " + data);
                            // Each payload is appended to the receiver's static buffer, which
                            // onDestroy clears.
                            PushMessageReceiver.payloadData.append(data);
                            PushMessageReceiver.payloadData.append("\n");

                            Gson gson = new Gson();
                            // The parsed message is kept in a field so the dialog's view button
                            // can read its url later.
                            MainActivity.this.pushMsg = gson.fromJson(data, PushMessageBean.class);

                            // When another app's activity is on top a system notification is
                            // posted; otherwise an in-app dialog is shown whose view button opens
                            // PushNewsActivity with the message url.
                            if (isApplicationBroughtToBackground(context)) {
                                Log.e("PushMessageReceiver", "isApplicationBroughtToBackground YES");
                                intent.getStringExtra("message");
                                Log.e("sendNotification", "dssdds");
                                MainActivity.this.sendNotification(context, MainActivity.this.pushMsg.getTitle(),
                                        MainActivity.this.pushMsg.getContent(), MainActivity.this.pushMsg.getUrl());
                            } else {
                                Log.e("PushMessageReceiver", "isApplicationBroughtToBackground NO");

                                AlertDialog.Builder builder = new AlertDialog.Builder(
                                        context);
                                Log.e("PushMessageReceiver", "isApplicationBroughtToBackground NO");
                                builder.setIcon(R.drawable.ic_launcher);
                                builder.setTitle(MainActivity.this.pushMsg
                                        .getTitle());
                                builder.setMessage(MainActivity.this.pushMsg.getContent());
                                builder.setPositiveButton("\u67e5\u770b",
                                        new DialogInterface.OnClickListener() {

                                            @Override
                                            public void onClick(
                                                    DialogInterface dialog,
                                                    int whichButton) {

                                                Intent notificationIntent = new Intent(MainActivity.this,
                                                        PushNewsActivity.class);
                                                notificationIntent.putExtra("url", MainActivity.this.pushMsg.getUrl());
                                                startActivity(notificationIntent);


                                            }

                                        });
                                // The negative button only closes the dialog.
                                builder.setNegativeButton("\u5ffd\u7565",
                                        new DialogInterface.OnClickListener() {

                                            @Override
                                            public void onClick(
                                                    DialogInterface dialog,
                                                    int whichButton) {
                                            }
                                        });
                                AlertDialog alert = builder.create();
                                alert.show();
                            }


                        }
                        break;
                    case 10002:
                        bundle.getString("clientid");
                        break;
                    default:
                        break;
                }
            }
        };
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.igexin.sdk.action.YOUR_GETUI_APP_ID");
        registerReceiver(pmReceiver, filter);
    }



    /**
     * Starts one scrape-and-fetch attempt for fetchUrl: arms a 20-second timeout, clears state
     * from the previous attempt, then reads the page on a new thread. IOExceptions on that thread
     * are only printed, so the timeout is what reports those failures to the user.
     */
    public void dofetch() {
        isFetch = false;
        timer = new Timer();

        // Report a fetch failure if nothing has come back after 20 seconds
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                Message message = new Message();
                message.what = HANDLE_CODE_FETCH;
                handler.sendMessage(message);
            }
        }, 20000);



        // Per-attempt state is reset here because the upload chain in the handler indexes urls and
        // uploadImages from 0.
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
                    getURLContent(fetchUrl);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }


    /**
     * Created while the activity is constructed on the main thread, so handleMessage runs on the
     * UI thread; background threads and JavaScript bridge calls post here before touching views.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {

                case HANDLE_CODE_FETCH:
                    // The timer has fired; cancelling it ends its thread. With isFetch already
                    // set, fetchFail only resets the paste area.
                    fetchFail();
                    timer.cancel();
                    break;
                case HANDLE_CODE_GETPOSTID: {

                    progressBarLayout.setVisibility(View.INVISIBLE);
                    pasteButton.setVisibility(View.VISIBLE);
                    // e.g. post_id 123 gives the h5 index path ending in "/123?vl=1".
                    String url = "https://h5.m.host.example/index/"
                            + post_id + "?vl=1";
                    Intent intent = new Intent(MainActivity.this,
                            KSYCoreWebViewActivity.class);
                    intent.putExtra("posturl", url
                    );
                    startActivity(intent);

                    // Marks the attempt finished so the pending timeout does not show a failure
                    // dialog.
                    isFetch = true;
                    break;
                }
                case HANDLE_CODE_COPYURL:
                    isFetch = false;
                    clipAction();
                    break;

                case HANDLE_CODE_TAKEPHOTO:
                    String currentPictureTakePath = (String) msg.obj;
                    // A JavaScript request for a photo opens the same camera or gallery choice as
                    // tapping the avatar.
                    doPickPhotoAction();

                    break;

                // Download takes the first 40% of the progress, upload the next 40%
                case HANDLE_CODE_DOWNIMAGE: {
                    // downloadBitmap becomes base64 here and is recycled. Progress uses integer
                    // arithmetic: with 3 urls, 40 / 3 = 13, so after the first and second
                    // downloads the bar shows 13 and 26. When each url has an entry, uploading
                    // starts at index uploadcount, which dofetch set to 0.
                    String base64 = bitmapToBase64(downloadBitmap);
                    Log.d("base64", "base64:" + base64);
                    uploadImages.add(base64);
                    if (urls.size() == uploadImages.size()) {
                        Log.e("doneDownload", "uploadImages.size():" + uploadImages.size());
                        src = urls.get(uploadcount);
                        base64IMG = "data:image/jpeg;base64," + uploadImages.get(uploadcount);
                        uploadImage();
                    } else {
                        int progress = 40 / urls.size() * uploadImages.size();
                        pd.setProgress(progress);
                        Log.e(" progress", "down progress:" + progress);
                        // The next url to download sits at the current list size, e.g. index 2
                        // after two downloads.
                        downloadurl = urls.get(uploadImages.size());
                        downloadImages();
                    }

                    break;
                }
                case HANDLE_CODE_UPIMAGE: {
                    // Worked progress: with 3 urls, after the first upload uploadcount is 1 and
                    // the bar shows 40 / 3 * 1 + 40 = 53. When uploadcount reaches
                    // uploadImages.size(), the dialog is dismissed and the article page opens.
                    uploadcount++;
                    Log.e("uploadcount", "uploadcount:" + uploadcount);
                    if (uploadcount == uploadImages.size()) {
                        pd.dismiss();
                        pd.setProgress(100);
                        Intent intent = new Intent(MainActivity.this, WebActivity.class);
                        intent.putExtra("posturl",
                                "https://h5.m.host.example/index/" + post_id + "?vl=1");
                        String url = "https://h5.m.host.example/index/" + post_id + "?vl=1";
                        // The article page opens in KSYCoreWebViewActivity with post_id in the
                        // path.
                        Intent intent1 = new Intent(MainActivity.this,
                                KSYCoreWebViewActivity.class);
                        intent1.putExtra("posturl", url);
                        startActivity(intent1);
                    } else {
                        int progress = 40 / urls.size() * uploadcount + 40;

                        pd.setProgress(progress);
                        Log.e(" progress", "upload progress:" + progress);
                        src = urls.get(uploadcount);
                        base64IMG = "data:image/jpeg;base64," + uploadImages.get(uploadcount);
                        uploadImage();
                    }

                    break;
                }

                case LOAD_HOMEIMAGE_ICON:
                    Log.i("homePageImage.size()-", "" + homePageImageUrls.size());
                    // Binds icon i to imageViews.get(i) and makes that view clickable; imageViews
                    // has twelve entries, so the server must send at most twelve. Only views that
                    // got an icon get a click listener, which keeps onClick's index lookups inside
                    // homePageImageLinks.
                    for (int i = 0; i < (homePageImageUrls.size()); i++) {
                        imageViews.get(i).setOnClickListener(MainActivity.this);
                        images.add(imageViews.get(i));
                        showImage.show(homePageImageUrls.get(i), images.get(i), false, true, 0);

                    }

                    if (prompts.size() != 0) {

                    }

                    break;

                default:
                    break;
            }
            super.handleMessage(msg);
        }
    };

    /**
     * Returns the substring from the last "http" onward. For text holding two links it returns the
     * second link and anything after it; for text without "http" it returns "". A null argument
     * throws.
     */
    public String getRightPasteUrl(String oldUrl) {

        String url = "";
        if (oldUrl.contains("http")) {

            url = oldUrl.substring(oldUrl.lastIndexOf("http"));
        }
        return url;

    }

    /**
     * Builds a notification that opens PushNewsActivity with the message url. Request code 11 with
     * FLAG_UPDATE_CURRENT reuses one pending intent and updates its extras, and notify id 0
     * replaces any earlier notification posted from here.
     */
    private void sendNotification(Context context, String title,
                                  String content, String url) {
        NotificationManager mNotificationManager = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);

        CharSequence NoticeTitle = title;
        CharSequence NoticeInfo = content;

        Intent notificationIntent = new Intent(context,
                PushNewsActivity.class);
        notificationIntent.putExtra("url", url);
        PendingIntent contentIntent = PendingIntent.getActivity(context, 11, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(context);

        Notification notification = builder.setContentIntent(contentIntent).setSmallIcon(R.drawable.ic_launcher).setTicker(title).setContentTitle(NoticeTitle).setContentText(NoticeInfo).build();

        // FLAG_ONGOING_EVENT and FLAG_NO_CLEAR keep it from being swiped away; FLAG_AUTO_CANCEL
        // removes it once tapped.
        notification.flags |= Notification.FLAG_ONGOING_EVENT;
        notification.flags |= Notification.FLAG_NO_CLEAR;
        notification.flags |= Notification.FLAG_SHOW_LIGHTS;
        notification.flags |= Notification.FLAG_AUTO_CANCEL;



        notification.defaults = Notification.DEFAULT_LIGHTS;
        // This assignment replaces the previous one, so the defaults end up as lights plus sound.
        notification.defaults = Notification.DEFAULT_LIGHTS | Notification.DEFAULT_SOUND;
        notification.ledARGB = Color.BLUE;
        notification.ledOnMS = 5000;


        mNotificationManager.notify(0, notification);
    }

    /**
     * True when the top activity of the top task belongs to another package; false when it belongs
     * to this app or when the task list comes back empty.
     */
    public static boolean isApplicationBroughtToBackground(
            final Context context) {
        ActivityManager am = (ActivityManager) context
                .getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningTaskInfo> tasks = am
                .getRunningTasks(1);
        if (!tasks.isEmpty()) {
            ComponentName topActivity = tasks.get(0).topActivity;
            if (!topActivity.getPackageName().equals(context.getPackageName())) {
                return true;
            }
        }
        return false;
    }


    /**
     * Sends fetchUrl, the scraped HTML and the stored user id to the fetch endpoint in the
     * background. A null reply shows the failure dialog with reason 2 unless isFetch is already
     * set; a parsed article opens its page; a reply that cannot be read as an article shows the
     * dialog with reason 2.
     */
    private void fetchContents() {
        doAsync(new Callable<String>() {
            @Override
            public String call() throws Exception {
                Log.d("fetchContent", "fetchContent");
                List<NameValuePair> params = new ArrayList<>();

                // The user id is read from preferences at call time rather than from the userId
                // field.
                String userId = PreferenceManager.getDefaultSharedPreferences(MainActivity.this).getString("userId", "");
                Log.d("userid", "userid:" + userId);
                params.add(new BasicNameValuePair("url", fetchUrl));
                params.add(new BasicNameValuePair("content", fetchContent));
                params.add(new BasicNameValuePair("user_id", userId));
                String json = ServerProxy.invokes(api + "/api/url/fetch/", params);
                Log.e("doAsync", "doAsync");
                Log.i("json----", json);
                return json;
            }
        }, new AsyncUtil.Callback<String>() {
            @Override
            public void onCallback(String json) {
                if (json == null) {
                    Log.d("onCallback", "json == null");

                    if (!isFetch) {
                        progressBarLayout.setVisibility(View.INVISIBLE);
                        pasteButton.setVisibility(View.VISIBLE);
                        FetchArticleDialog dialog = new FetchArticleDialog(context, service_tel);
                        dialog.show();
                        isFetch = true;

                        fetch_fail(fetchUrl, 2);
                        Log.e("xie", "paste_error_1");

                        Log.e("doAsync", "null");
                    }

                } else {

                    try {
                        Gson gson = new Gson();

                        ArticleBean ab = gson.fromJson(json, ArticleBean.class);

                        // Points the hidden pweb at the post's image-fetch endpoint so that
                        // request runs without showing a page.
                        pweb.loadUrl(api + "/api/post/image/fetch/?post_id=" + ab.getArticle().getPost_id());

                        // e.g. post id 57 gives original_url + "/index/57?vl=1".
                        String url = original_url + "/index/" + ab.getArticle().getPost_id() + "?vl=1";
                        urlFlags = LinkJudge.judge(url);

                        if (urlFlags) {
                            Intent intent = new Intent(MainActivity.this,
                                    KSYCoreWebViewActivity.class);
                            intent.putExtra("posturl", url
                            );
                            startActivity(intent);

                            // isFetch is set only when the page actually opens; if LinkJudge
                            // refuses the address, the pending timeout later shows the failure
                            // dialog with reason 4.
                            isFetch = true;
                        }

                    } catch (Exception e) {
                        // Any exception while reading the article, such as a reply without an
                        // article, lands here.
                        progressBarLayout.setVisibility(View.INVISIBLE);
                        pasteButton.setVisibility(View.VISIBLE);
                        FetchArticleDialog dialog = new FetchArticleDialog(context, service_tel);
                        dialog.show();

                        fetch_fail(fetchUrl, 2);
                        Log.e("xie", "paste_error_2");
                        isFetch = true;

                        Log.d("Exception", "Exception?/" + e.toString());
                        LogUtil.e(e);

                    }

                }
            }
        });
    }


    /**
     * Downloads downloadurl on a new thread with a 6-second connect timeout and decodes it into
     * downloadBitmap. The finally block posts HANDLE_CODE_DOWNIMAGE in every case, so the handler
     * chain advances even when the download or decode fails and the bitmap is not updated.
     */
    public void downloadImages() {
        new Thread() {
            @Override
            public void run() {
                Log.e("donwloadImages ImageURL", "ImageURL:" + downloadurl);
                try {
                    URL myFileURL = new URL(downloadurl);
                    HttpURLConnection conn = (HttpURLConnection) myFileURL.openConnection();
                    conn.setConnectTimeout(6000);
                    conn.setDoInput(true);
                    conn.setUseCaches(false);
                    // For an HTTP error status getInputStream throws, which skips decoding and
                    // goes to the catch block.
                    InputStream is = conn.getInputStream();
                    // decodeStream returns null for data it cannot decode, which bitmapToBase64
                    // then turns into a null result.
                    downloadBitmap = BitmapFactory.decodeStream(is);
                    is.close();

                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    Message message = new Message();
                    message.what = HANDLE_CODE_DOWNIMAGE;
                    handler.sendMessage(message);
                }
            }
        }.start();
    }


    /**
     * Sizes the buffer from file.length() and encodes the bytes with Base64.DEFAULT, which breaks
     * the output into lines.
     */
    public static String encodeBase64File(String path) throws Exception {
        File file = new File(path);
        FileInputStream inputFile = new FileInputStream(file);
        byte[] buffer = new byte[(int) file.length()];
        inputFile.read(buffer);
        inputFile.close();
        return Base64.encodeToString(buffer, Base64.DEFAULT);
    }

    /**
     * Tears down receivers and SDKs, then ends the whole process with System.exit(0), so nothing
     * else of the app keeps running after this screen is destroyed.
     */
    @Override
    protected void onDestroy() {
        Log.e("xie", "Mainactivity_onDestroy()");
        // Clears the static push payload buffer filled by setupNoti.
        PushMessageReceiver.payloadData.delete(0, PushMessageReceiver.payloadData.length());
        super.onDestroy();
        if (indexOEM != null) {
            indexOEM.stopPlay();
        }
        Log.e("xie1", "Mainactivity_onDestroy()");
        ShareSDK.stopSDK(this);
        unregisterReceiver(mBroadcastReceiver);

        MyApplication.getInstance().exit();
        System.exit(0);


    }



    /**
     * ShareSDK callbacks are forwarded through UIHandler to handleMessage below; a cancel sends
     * what 0 with no obj.
     */
    @Override
    public void onCancel(Platform platform, int action) {
        Log.e("share", "onCancel");
        Message msg = new Message();
        msg.what = 0;
        UIHandler.sendMessage(msg, this);

    }

    @Override
    public void onComplete(Platform plat, int action,
                           HashMap<String, Object> res) {
        Log.e("share", "onComplete");
        Log.e("onComplete", " msg.what: onComplete:" + plat + "action:" + action);
        // what stays 0 here, the same as for a cancel; handleMessage tells them apart by msg.obj,
        // which holds the platform only for a completed share.
        Message msg = new Message();
        msg.arg1 = 1;
        msg.arg2 = action;
        msg.obj = plat;
        UIHandler.sendMessage(msg, this);
    }

    @Override
    public void onError(Platform platform, int action, Throwable throwable) {
        Log.e("share", "onError");
        Log.e("onError", " msg.what: onError arg1\uff1a" + action);
        Log.e("onError", " msg.what: onError arg0\uff1a" + platform.getName());
        Message msg = new Message();
        // what 1 makes handleMessage show the failure toast.
        msg.what = 1;
        UIHandler.sendMessage(msg, this);
    }


    /**
     * Share result handler: what 1 shows a failure toast, what 0 shows a success toast only when
     * the platform's class name contains the name checked, and each result then closes the share
     * popup. Returning false leaves the message marked as not fully handled.
     */
    @Override
    public boolean handleMessage(Message msg) {
        Log.e("share", "handleMessage");
        int what = msg.what;
        Log.e("handleMessage", " msg.what:" + msg.what);
        Log.e("handleMessage", " msg.what: onComplete:" + msg.obj
                + " action:" + msg.arg2);
        if (what == 1) {
            Toast.makeText(this, "\u5206\u4eab\u5931\u8d25", Toast.LENGTH_SHORT).show();
        } else if (what == 0) {
            if (msg.obj != null
                    && msg.obj.toString().contains("cn.sharesdk.wechat.moments.WechatMoments")) {
                Toast.makeText(this, "\u5206\u4eab\u6210\u529f", Toast.LENGTH_SHORT).show();
            }
        }
        if (null != share) {
            showShare = false;
            share.dismiss();
        }

        return false;
    }


    @Override
    protected void onPause() {

        // Closes any open share popup whenever the screen is left.
        super.onPause();
        MobclickAgent.onPause(this);
        if (null != share) {
            showShare = false;
            share.dismiss();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
        // The share SDK is initialised again on each resume.
        ShareSDK.initSDK(this);

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main, menu);
        return true;
    }


    /**
     * Back exits only on a second press within 2 seconds: at time t the first press shows a toast
     * and records t; a press at t + 1500 ms is within 2000 ms and calls MyApplication exit.
     * Returning true stops the default back handling from finishing the activity.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result;
        if (keyCode == KeyEvent.KEYCODE_BACK
                && event.getAction() == KeyEvent.ACTION_DOWN) {

            if ((System.currentTimeMillis() - exitTime) > 2000) {
                Toast.makeText(getApplicationContext(), "\u518d\u6309\u4e00\u6b21\u9000\u51fa\u7a0b\u5e8f", Toast.LENGTH_SHORT).show();
                exitTime = System.currentTimeMillis();
            } else {
                MyApplication.getInstance().exit();
            }
            result = true;
        } else {
            result = super.onKeyDown(keyCode, event);
        }
        return result;
    }

    /**
     * Adds FLAG_ACTIVITY_NEW_TASK and shows a toast instead of crashing when no activity matches
     * the intent or permission is refused.
     */
    private void startActivitySafely(Intent intent) {
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            startActivity(intent);
        } catch (ActivityNotFoundException | SecurityException e) {
            Toast.makeText(this, "null", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Closes the drawer when back_btn is touched; returning false leaves the touch unconsumed.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (v.getId() == R.id.back_btn) {
            slideMenu.closeMenu();
            back_btn.setVisibility(View.GONE);
        }
        return false;
    }


    @Override
    public void onClick(View v) {
        // Shared intent for the twelve grid entries; the other cases build their own intents.
        Intent intent = new Intent(this, KSYCoreWebViewActivity.class);
        switch (v.getId()) {


            case R.id.back_btn:
                slideMenu.closeMenu();
                back_btn.setVisibility(View.GONE);
                break;



            case R.id.top_edit:
                Log.i("getTop_ad_edit()", MyApplication.getInstance().getTop_ad_edit() + "");
                Log.i("getIs_member()", MyApplication.getInstance().getIs_member() + "");
                // Uses the rights cached in MyApplication by user_right, not this class's fields.
                top_can_edit(MyApplication.getInstance().getTop_ad_edit(), MyApplication.getInstance().getIs_member());
                break;

            case R.id.paste_id:
                // pasteButton.isShown() is false while a fetch shows its spinner, so repeated taps
                // do not start a second attempt. Posting HANDLE_CODE_COPYURL runs clipAction after
                // this click returns.
                if (can_paste_link == 1) {


                    if (pasteButton.isShown()) {
                        pasteButton.setVisibility(View.INVISIBLE);
                        progressBarLayout.setVisibility(View.VISIBLE);
                        Message message = new Message();
                        message.what = HANDLE_CODE_COPYURL;
                        handler.sendMessage(message);

                    }
                } else {

                    // Without paste rights the button opens a page under original_url instead.
                    String url = original_url + "/alipay/?vl=1";
                    urlFlags = LinkJudge.judge(url);
                    if (urlFlags) {
                        Intent intent1 = new Intent(MainActivity.this,
                                KSYCoreWebViewActivity.class);
                        intent1.putExtra("posturl", url
                        );
                        startActivity(intent1);
                    }
                }
                break;


            case R.id.index_button:
                // Tapping the main screen while the drawer is open closes it, makes the button
                // unclickable again and sends any pending name edit.
                slideMenu.closeMenu();
                index_button.setClickable(false);
                imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                if (imm.isActive()) {
                    userName.setCursorVisible(false);
                    userName.setEnabled(false);
                    String changeName = userName.getText().toString();
                    changeName(changeName, phone);
                }
                break;
            case R.id.top_side_button:
                // Toggles the drawer: opening shows back_btn and makes index_button clickable;
                // when the drawer is already open it closes.
                if (slideMenu.isMainScreenShowing()) {
                    slideMenu.openMenu();
                    back_btn.setVisibility(View.VISIBLE);
                    back_btn.setOnTouchListener(this);
                    index_button.setClickable(true);
                    index_button.setOnClickListener(this);
                    break;
                }
                slideMenu.closeMenu();
                break;

            case R.id.image1:
                // Grid entry 0: a link containing "http" is used as it is, others are appended to
                // original_url, and the page opens for a result only when LinkJudge accepts it.
                // Entries image2 to image12 below repeat these steps with their own index.
                if (homePageImageLinks.get(0).contains("http")) {
                    index_url = homePageImageLinks.get(0);
                } else {
                    index_url = original_url + homePageImageLinks.get(0);
                }
                urlFlags = LinkJudge.judge(index_url);
                if (urlFlags) {
                    intent.putExtra("posturl", index_url);
                    startActivityForResult(intent, WEB_SKIP);
                }

                break;

            case R.id.image2:
                if (homePageImageLinks.get(1).contains("http")) {
                    index_url = homePageImageLinks.get(1);
                } else {
                    index_url = original_url + homePageImageLinks.get(1);
                }
                urlFlags = LinkJudge.judge(index_url);
                if (urlFlags) {
                    intent.putExtra("posturl", index_url);
                    startActivityForResult(intent, WEB_SKIP);
                }
                break;

            case R.id.image3:
                if (homePageImageLinks.get(2).contains("http")) {
                    index_url = homePageImageLinks.get(2);
                } else {
                    index_url = original_url + homePageImageLinks.get(2);
                }
                urlFlags = LinkJudge.judge(index_url);
                if (urlFlags) {
                    intent.putExtra("posturl", index_url);
                    startActivityForResult(intent, WEB_SKIP);
                }
                break;

            case R.id.image4:
                if (homePageImageLinks.get(3).contains("http")) {
                    index_url = homePageImageLinks.get(3);
                } else {
                    index_url = original_url + homePageImageLinks.get(3);
                }
                urlFlags = LinkJudge.judge(index_url);
                if (urlFlags) {
                    intent.putExtra("posturl", index_url);
                    startActivityForResult(intent, WEB_SKIP);
                }
                break;

            case R.id.image5:
                if (homePageImageLinks.get(4).contains("http")) {
                    index_url = homePageImageLinks.get(4);
                } else {
                    index_url = original_url + homePageImageLinks.get(4);
                }
                urlFlags = LinkJudge.judge(index_url);
                if (urlFlags) {
                    intent.putExtra("posturl", index_url);
                    startActivityForResult(intent, WEB_SKIP);
                }
                break;

            case R.id.image6:
                if (homePageImageLinks.get(5).contains("http")) {
                    index_url = homePageImageLinks.get(5);
                } else {
                    index_url = original_url + homePageImageLinks.get(5);
                }
                urlFlags = LinkJudge.judge(index_url);
                if (urlFlags) {
                    intent.putExtra("posturl", index_url);
                    startActivityForResult(intent, WEB_SKIP);
                }
                break;

            case R.id.image7:
                if (homePageImageLinks.get(6).contains("http")) {
                    index_url = homePageImageLinks.get(6);
                } else {
                    index_url = original_url + homePageImageLinks.get(6);
                }
                urlFlags = LinkJudge.judge(index_url);
                if (urlFlags) {
                    intent.putExtra("posturl", index_url);
                    startActivityForResult(intent, WEB_SKIP);
                }
                break;

            case R.id.image8:
                if (homePageImageLinks.get(7).contains("http")) {
                    index_url = homePageImageLinks.get(7);
                } else {
                    index_url = original_url + homePageImageLinks.get(7);
                }
                urlFlags = LinkJudge.judge(index_url);
                if (urlFlags) {
                    intent.putExtra("posturl", index_url);
                    startActivityForResult(intent, WEB_SKIP);
                }
                break;

            case R.id.image9:
                if (homePageImageLinks.get(8).contains("http")) {
                    index_url = homePageImageLinks.get(8);
                } else {
                    index_url = original_url + homePageImageLinks.get(8);
                }
                urlFlags = LinkJudge.judge(index_url);
                if (urlFlags) {
                    intent.putExtra("posturl", index_url);
                    startActivityForResult(intent, WEB_SKIP);
                }
                break;

            case R.id.image10:
                if (homePageImageLinks.get(9).contains("http")) {
                    index_url = homePageImageLinks.get(9);
                } else {
                    index_url = original_url + homePageImageLinks.get(9);
                }
                urlFlags = LinkJudge.judge(index_url);
                if (urlFlags) {
                    intent.putExtra("posturl", index_url);
                    startActivityForResult(intent, WEB_SKIP);
                }
                break;

            case R.id.image11:
                if (homePageImageLinks.get(10).contains("http")) {
                    index_url = homePageImageLinks.get(10);
                } else {
                    index_url = original_url + homePageImageLinks.get(10);
                }
                urlFlags = LinkJudge.judge(index_url);
                if (urlFlags) {
                    intent.putExtra("posturl", index_url);
                    startActivityForResult(intent, WEB_SKIP);
                }
                break;

            case R.id.image12:
                if (homePageImageLinks.get(11).contains("http")) {
                    index_url = homePageImageLinks.get(11);
                } else {
                    index_url = original_url + homePageImageLinks.get(11);
                }
                urlFlags = LinkJudge.judge(index_url);
                if (urlFlags) {
                    intent.putExtra("posturl", index_url);
                    startActivityForResult(intent, WEB_SKIP);
                }
                break;

            case R.id.bottom_ad_edit_id:
                // Opens the user's bottom-ad editor.
                Intent intent3 = new Intent(this, KSYEditUserAdActivity.class);
                startActivity(intent3);
                break;



            case R.id.exit:
                // Logout confirmation. Confirming clears web cookies and the stored userId,
                // domain, appName and cookie keys, resets app data and the title bar, cancels the
                // view-count timer, sets isRefreshDate again and opens the login screen.
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setMessage("\u786e\u8ba4\u9000\u51fa\u5f53\u524d\u8d26\u53f7\u5417\uff1f");
                builder.setPositiveButton("\u786e\u5b9a",
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(
                                    DialogInterface dialogInterface, int i) {

                                removeCookie(MainActivity.this);
                                sp = PreferenceManager
                                        .getDefaultSharedPreferences(MainActivity.this);
                                SharedPreferences.Editor spEdit = sp.edit();

                                Log.i("exit---", "\u9000\u51fa\u524d" + sp.contains("cookie"));
                                spEdit.remove("userId");
                                spEdit.remove("domain");
                                spEdit.remove("appName");
                                spEdit.remove("cookie");
                                // commit writes synchronously, so the log line after it already
                                // sees the keys removed.
                                spEdit.commit();

                                Log.i("exit2---", "\u9000\u51fa\u540e--" + sp.contains("cookie"));
                                MyApplication.getInstance().refreshDate();
                                index_top_msg.clear();
                                index_top_msg.add("");
                                if (count_timer != null) {
                                    count_timer.cancel();
                                }
                                Intent login = new Intent(MainActivity.this,
                                        LoginAndRegisterActivity.class);
                                Bundle bundle = new Bundle();
                                bundle.putString("login_register", "login");
                                login.putExtras(bundle);
                                isLogin=false;
                                isRefreshDate=true;
                                slideMenu.closeMenu();
                                startActivity(login);

                            }

                        });
                builder.setNegativeButton("\u53d6\u6d88",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(
                                    DialogInterface dialogInterface, int i) {
                                dialogInterface.dismiss();
                            }
                        });
                builder.show();
                break;

            default:
                break;
        }
    }

    /**
     * Encodes the bitmap as PNG, for which the quality value has no effect, and returns base64
     * with Base64.DEFAULT line breaks, or null for a null bitmap. The bitmap is recycled, so
     * callers must not draw it afterwards.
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
                bitmap.recycle();
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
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
     * Reverse of bitmapToBase64 for a plain base64 string; the string must not carry the data-URI
     * prefix added elsewhere in this class.
     */
    public static Bitmap base64ToBitmap(String base64Data) {
        byte[] bytes = Base64.decode(base64Data, Base64.DEFAULT);
        return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);

    }

    /**
     * Thread-based upload that posts HANDLE_CODE_UPIMAGE only on a 200 reply; any other outcome is
     * only logged.
     */
    private void uploadImages() {
        Thread thread = new Thread() {
            @Override
            public void run() {
                String uriAPI = api + "/api/upload/image_base64/";



                HttpPost httpRequest = new HttpPost(uriAPI);
                List<NameValuePair> params = new ArrayList<>();
                params.add(new BasicNameValuePair("post_id", ""+post_id));
                params.add(new BasicNameValuePair("src", src));
                params.add(new BasicNameValuePair("base64IMG", base64IMG));

                Log.e("uploadImage", "src:" + src);
                Log.e("uploadImage", "post_id" + post_id);
                Log.e("uploadImage", "count:" + uploadcount);

                try {

                    HttpResponse httpResponse = new DefaultHttpClient().execute(httpRequest);

                    if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
                        String strResult = EntityUtils.toString(httpResponse.getEntity());
                        Log.e("uploadImage", "strResult\uff1a" + strResult);
                        Message message = new Message();
                        message.what = HANDLE_CODE_UPIMAGE;
                        handler.sendMessage(message);
                    } else {
                        Log.e("uploadImage", " fail");
                    }
                } catch (ClientProtocolException e) {
                    e.printStackTrace();
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        };
        thread.start();
    }

    /**
     * Sends post_id, the source address and the data-URI image to the upload endpoint. Both
     * branches of the callback post HANDLE_CODE_UPIMAGE, so a failed upload still moves the chain
     * on to the next image.
     */
    private void uploadImage() {
        doAsync(new Callable<String>() {

            @Override
            public String call() throws Exception {
                Log.d("uploadImage", "uploadImage");
                List<NameValuePair> params = new ArrayList<>();
                params.add(new BasicNameValuePair("post_id", "" + post_id));
                params.add(new BasicNameValuePair("src", src));
                params.add(new BasicNameValuePair("base64IMG", base64IMG));

                Log.e("uploadImage", "src:" + src);
                Log.e("uploadImage", "post_id" + post_id);
                Log.e("uploadImage", "count:" + uploadcount);

                String json = ServerProxy.invokes(api + "/api/upload/image_base64/", params);
                Log.e("doAsync", "doAsync");
                return json;
            }

        }, new AsyncUtil.Callback<String>() {

            @Override
            public void onCallback(String json) {
                if (json == null) {
                    // A null reply shows a toast before the chain advances.
                    showToast("\u670d\u52a1\u7aef\u8fde\u63a5\u5f02\u5e38");
                    Log.e("doAsync", "null");
                    Message message = new Message();
                    message.what = HANDLE_CODE_UPIMAGE;
                    handler.sendMessage(message);
                } else {
                    try {
                        Log.e("upload json", json);

                    } catch (Exception e) {
                    } finally {

                        Message message = new Message();
                        message.what = HANDLE_CODE_UPIMAGE;
                        handler.sendMessage(message);

                    }

                }
            }
        });
    }

    /**
     * Requests a short link for longUrl and reads longurl and tinyurl from the JSON string inside
     * msg; both are only logged.
     */
    public void getShortByAsyncHttpClientGet(String longUrl) {
        AsyncHttpClient client = new AsyncHttpClient();
        String url = api + "/api/wx/get_short/";
        RequestParams params = new RequestParams();
        params.put("longUrl", longUrl);
        client.get(url, params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                System.out.println("statusCode-------------------" + statusCode);
                for (int i = 0; i < headers.length; i++) {
                    Header header = headers[i];
                    System.out
                            .println("header------------Name:" + header.getName() + ",--Value:" + header.getValue());
                }
                String data = new String(responseBody);
                Log.e("dsdsdsd", data);
                try {
                    String msg = new JSONObject(data).getString("msg");
                    msg.replace("\\/", "//");
                    JSONObject jsonObject2 = new JSONObject(msg);

                    String longur = jsonObject2.getString("longurl");
                    String tinyUrl = jsonObject2.getString("tinyurl");
                    Log.d("longurl", "longur:" + longur);
                    Log.d("tinyurl", "tinyurl:" + tinyUrl);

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


    /**
     * Fetches app settings for this mark, version and os code 2. service_tel is read before the
     * status check. On status 200 it stores the white list and domain, fills in the name, logo and
     * drawer background, saves them to preferences and MyApplication, then calls getPersonInfo.
     */
    public void getSideMenu() {

        AsyncHttpClient client = new AsyncHttpClient();
        String url = api + "/api/oem/total_info/";
        RequestParams params = new RequestParams();
        params.put("mark", mark);

        params.put("version", NetWorkUtil.getVersionName(context));
        params.put("code", NetWorkUtil.getVersionCode(context));
        params.put("os", 2);
        client.get(url, params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                System.out.println("statusCode-------------------" + statusCode);


                String data = new String(responseBody);

                Gson gson = new Gson();
                SideMenu sideMenu = gson.fromJson(data, SideMenu.class);
                Log.i("sidemenu", sideMenu + "");
                Log.i("status", sideMenu.getStatus() + "");
                Log.i("msg", sideMenu.getMsg() + "");
                service_tel = sideMenu.getMsg().getService_tel();
                if (sideMenu.getStatus() == 200) {

                    SharedPreferences sp = PreferenceManager
                            .getDefaultSharedPreferences(MainActivity.this);
                    sp.edit();
                    whiteUrl = sideMenu.getData();
                    domain = sideMenu.getMsg().getDomain();
                    appName = (TextView) findViewById(R.id.appName);
                    appName.setText(sideMenu.getMsg().getName());

                    String official_service = sideMenu.getMsg().getOfficial_service();

                    String app_name = sideMenu.getMsg().getName();
                    // Short names get a 13sp label, e.g. "Abc" with 3 characters; names of 8 or
                    // more characters keep the layout size. The label then shows the name followed
                    // by the version name in parentheses.
                    if (app_name.length() < 8) {
                        appName.setTextSize(13);
                    }
                    appName.setText(app_name + " (" + NetWorkUtil.getVersionName(MainActivity.this) + ")");

                    SharedPreferences.Editor editor1 = PreferenceManager
                            .getDefaultSharedPreferences(MainActivity.this)
                            .edit();
                    editor1.putString("domain", "" + domain);
                    editor1.putString("appName", "" + sideMenu.getMsg().getName());
                    editor1.putString("service_tel", "" + sideMenu.getMsg().getService_tel());
                    editor1.putString("official_service", official_service);
                    editor1.commit();

                    MyApplication.getInstance().setDomain(domain);
                    MyApplication.getInstance().setAppName(sideMenu.getMsg().getName());
                    appLogo = (ImageView) findViewById(R.id.appLogo);
                    // Logo and sidebar image paths without "http" get original_url in front.
                    if (sideMenu.getMsg().getLogo().contains("http")) {
                        logo_url = sideMenu.getMsg().getLogo();
                    } else {
                        logo_url = original_url + sideMenu.getMsg().getLogo();
                    }
                    showImage.show(logo_url, appLogo, false, true, 0);
                    layout_image = (ImageView) findViewById(R.id.fill_side_image);
                    if (sideMenu.getMsg().getSidebar_img().contains("http")) {
                        back_url = sideMenu.getMsg().getSidebar_img();
                    } else {
                        back_url = original_url + sideMenu.getMsg().getSidebar_img();
                    }
                    showImage.show(back_url, layout_image, false, true, 0);
                    // Called after MyApplication.setAppName above, so getPersonInfo can put the
                    // app name in front of the title bar text.
                    if (userId != "") {
                        getPersonInfo();
                    }
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                error.printStackTrace();
            }
        });
    }

    /**
     * Cache-first: uses the TopAdList entry when present and asks the server only when it is
     * missing, so a cached ad stays until getTopAd runs after a login or after the top-ad editor
     * returns.
     */
    public void loadTopAd() {
        JSONObject mObject = mCache.getAsJSONObject("TopAdList");
        if (mObject != null) {
            try {
                if (mObject.getInt("status") == 200) {
                    String msg = mObject.getString("msg");
                    JSONObject object2 = new JSONObject(msg);
                    ImageView top = (ImageView) findViewById(R.id.top_ads);
                    String top_ad_id = object2.getString("ad_id");
                    Log.i("top_ad_id----", top_ad_id);
                    MyApplication.getInstance().setTop_ad_id(top_ad_id);
                    String top_url;
                    // An ad image path without "http" is relative to original_url; showImage falls
                    // back to top_ad_default.
                    if (object2.getString("ad_img").contains("http")) {
                        top_url = "" + object2.get("ad_img");
                    } else {
                        top_url = original_url + object2.getString("ad_img");
                    }
                    showImage.show(top_url, top, false, true, R.drawable.top_ad_default);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            getTopAd();
        }
    }

    /**
     * Fetches the user's top ad, replaces the cached TopAdList with the whole reply before its
     * status is checked, then shows the ad the same way loadTopAd does.
     */
    public void getTopAd() {
        AsyncHttpClient client = new AsyncHttpClient();
        String url = api + "/api/user/top_ad/";
        RequestParams params = new RequestParams();
        params.put("uid", userId);
        client.get(url, params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                String data = new String(responseBody);
                try {
                    JSONObject object = new JSONObject(data);
                    mCache.remove("TopAdList");
                    // The reply is cached even when its status is not 200.
                    mCache.put("TopAdList", object);
                    if (object.getInt("status") == 200) {
                        String msg = object.getString("msg");
                        JSONObject object2 = new JSONObject(msg);
                        ImageView top = (ImageView) findViewById(R.id.top_ads);
                        String top_ad_id = object2.getString("ad_id");
                        Log.i("top_ad_id----", top_ad_id);
                        MyApplication.getInstance().setTop_ad_id(top_ad_id);
                        String top_url;
                        if (object2.getString("ad_img").contains("http")) {
                            top_url = "" + object2.get("ad_img");
                        } else {
                            top_url = original_url + object2.getString("ad_img");
                        }
                        showImage.show(top_url, top, false, true, R.drawable.top_ad_default);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable throwable) {
                throwable.printStackTrace();
            }
        });
    }

    /**
     * Loads the drawer profile: phone, name, avatar, two authentication flags (null stored as
     * "0"), title and action list. It then starts the view-count timer and calls sideItem and
     * user_right; sideItem relies on sideAction and link being set here first.
     */
    public void getPersonInfo() {
        AsyncHttpClient client = new AsyncHttpClient();
        String url = api + "/api/user/sideBar/";
        RequestParams params = new RequestParams();
        params.put("uid", userId);
        params.put("mark", mark);
        params.put("version", NetWorkUtil.getVersionName(context));
        params.put("code", NetWorkUtil.getVersionCode(context));
        params.put("os", 2);
        client.get(url, params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int i, Header[] headers, byte[] bytes) {
                String data = new String(bytes);
                Gson gson = new Gson();
                PersonInfo info = gson.fromJson(data, PersonInfo.class);
                if (info.getStatus() == 200) {
                    sp = PreferenceManager.getDefaultSharedPreferences(MainActivity.this);
                    sp.getString("domain", "");
                    Log.i("authentic---", "authentic=" + info.getMsg().getAuthentic());
                    Log.i("user_authentic---", "user_authentic=" + info.getMsg().getUser_authentic());
                    if (info.getMsg().getAuthentic() == null) {
                        MyApplication.getInstance().setAuthentic("0");
                    } else {
                        MyApplication.getInstance().setAuthentic(info.getMsg().getAuthentic());
                    }
                    if (info.getMsg().getUser_authentic() == null) {
                        MyApplication.getInstance().setUser_authentic("0");
                    } else {
                        MyApplication.getInstance().setUser_authentic(info.getMsg().getUser_authentic());
                    }
                    phone = info.getMsg().getMobile();
                    mobile = (TextView) findViewById(R.id.mobile);
                    mobile.setText(phone);
                    String name = info.getMsg().getName();
                    userName.setText(name);
                    sp.edit();
                    SharedPreferences.Editor editor1 = sp.edit();
                    editor1.putString("userName", name);
                    editor1.commit();
                    if (info.getMsg().getPortrait().contains("http")) {
                        head_url = info.getMsg().getPortrait();
                    } else {
                        head_url = original_url + info.getMsg().getPortrait();
                    }
                    showImage.show(head_url, head, false, true, 0);
                    String main_title = info.getMsg().getTitle();
                    String app_name = MyApplication.getInstance().getAppName();
                    if (app_name != null) {
                        // e.g. app name "Shop" and title "Home" give "ShopHome"; with no app name
                        // stored, the title alone is used.
                        index_title_bar_name = app_name + main_title;
                    } else {
                        index_title_bar_name = main_title;
                    }
                    Log.i("index_title_bar_name", index_title_bar_name);
                    sideAction = info.getMsg().getAction();
                    link = info.getMsg().getLink();
                    // Refresh the view count in the title bar every 30 seconds
                    count_timer = new Timer();
                    // Delay 0 makes the first refresh run at once; logout cancels the timer.
                    count_timer.schedule(new TimerTask() {
                        @Override
                        public void run() {
                            // The TimerTask runs on the timer's own thread; index_top_count is
                            // handed to postRunnable rather than called directly from it.
                            Runnable refresh = new Runnable() {
                                @Override
                                public void run() {
                                    index_top_count();
                                }
                            };
                            postRunnable(refresh);
                        }
                    }, 0, 30000);
                    sideItem();
                    user_right();
                }
            }

            @Override
            public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
                throwable.printStackTrace();
            }
        });
    }

    /**
     * Fetches total and daily view counts. A prompt entry containing a fixed phrase is replaced by
     * day_view_count; if none contains it, day_view_count is appended. The title bar list is then
     * set to [title, view_count].
     */
    public void index_top_count() {
        AsyncHttpClient client = new AsyncHttpClient();
        String url = api + "/api/get/viewcount/";
        RequestParams params = new RequestParams();
        params.put("uid", userId);
        client.get(url, params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                String data = new String(responseBody);
                try {
                    JSONObject object = new JSONObject(data);
                    if (object.getInt("status") == 200) {
                        viewCount = object.getString("view_count");
                        boolean isHaveAd = false;
                        for (int j = 0; j < prompts.size(); j++) {
                            if (prompts.get(j)
                                    .contains("\u4eca\u5929\u4f60\u7684\u5e7f\u544a\u66dd\u5149\u4e86")) {
                                // Removing and then inserting at j keeps the entry in the same
                                // position; the loop goes on, so each matching entry is replaced.
                                prompts.remove(j);
                                prompts.add(j, object.getString("day_view_count"));
                                isHaveAd = true;
                            }
                        }
                        if (!isHaveAd) {
                            prompts.add(object.getString("day_view_count"));
                        }
                    } else {
                        viewCount = object.getString("view_count");
                    }
                    Log.i("view_count", viewCount);
                    index_top_msg.clear();
                    index_top_msg.add(index_title_bar_name);
                    index_top_msg.add(viewCount);
                    // The title bar receives the shared static list itself.
                    text.setList(index_top_msg);
                    for (String index : prompts) {
                        Log.i("index", index);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable throwable) {
            }
        });
    }

    /**
     * Reads the user's rights; the "right" field is a JSON string parsed a second time. Values go
     * into MyApplication, with article_edit and bottom_ad_edit stored as 0 unless exactly 1, e.g.
     * 2 is stored as 0.
     */
    public void user_right() {
        AsyncHttpClient client = new AsyncHttpClient();
        String url = api + "/api/user/user_right/";
        RequestParams params = new RequestParams();
        Log.i("user)id", "" + userId);
        params.put("uid", userId);
        client.get(url, params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int i, Header[] headers, byte[] bytes) {
                System.out.println("status------------" + i);
                String data = new String(bytes);
                try {
                    JSONObject object = new JSONObject(data);
                    if (object.getInt("status") == 200) {
                        JSONObject object1 = new JSONObject(object.getString("right"));
                        is_member = object.getInt("is_company_mem");
                        top_ad_edit = object1.getInt("top_ad_edit");
                        bottom_ad_edit = object1.getInt("bottom_ad_edit");
                        article_edit = object1.getInt("article_edit");
                        can_paste_link = object1.getInt("can_paste_link");
                        Log.i("is_member", "" + is_member);
                        Log.i("top_ad_edit", "" + top_ad_edit);
                        Log.i("bottom_ad_edit", "" + bottom_ad_edit);
                        Log.i("article_edit", "" + article_edit);
                        Log.i("can_paste_link", "" + can_paste_link);
                        MyApplication.getInstance().setCan_paste_link(can_paste_link);
                        MyApplication.getInstance().setIs_member(is_member);
                        MyApplication.getInstance().setTop_ad_edit(top_ad_edit);
                        if (article_edit == 1) {
                            MyApplication.getInstance().setArticle_edit(article_edit);
                        } else {
                            MyApplication.getInstance().setArticle_edit(0);
                        }
                        if (bottom_ad_edit == 1) {
                            MyApplication.getInstance().setBottom_ad_edit(bottom_ad_edit);
                        } else {
                            MyApplication.getInstance().setBottom_ad_edit(0);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
                Log.i("faith", "faith");
                throwable.printStackTrace();
            }
        });
    }

    /**
     * Right 1 opens EditTopAdActivity for TOP_UPDATE, whose OK result reloads the top ad;
     * otherwise members get a locked-ad toast and everyone else the payment dialog.
     */
    public void top_can_edit(int top_ad_edit, int is_member) {
        if (top_ad_edit == 1) {
            Intent intentAddImage1 = new Intent(this, EditTopAdActivity.class);
            startActivityForResult(intentAddImage1, TOP_UPDATE);
        } else if (is_member == 1) {
            Toast toast = Toast.makeText(this, "\u60a8\u7684\u5e7f\u544a\u5df2\u88ab\u4f01\u4e1a\u4e3b\u9501\u5b9a", Toast.LENGTH_SHORT);
            toast.show();
        } else {
            new PayDialog(context).show();
        }
    }

    /**
     * Rebuilds the drawer list from the app settings. Type 1 entries become visible rows with an
     * icon; other entries go to listItems2 as possible second tabs. It reads sideAction and link,
     * so it runs only after getPersonInfo has set them.
     */
    public void sideItem() {
        AsyncHttpClient client = new AsyncHttpClient();
        String url = api + "/api/oem/total_info/";
        RequestParams params = new RequestParams();
        params.put("mark", mark);
        params.put("version", NetWorkUtil.getVersionName(context));
        params.put("code", NetWorkUtil.getVersionCode(context));
        params.put("os", 2);
        client.get(url, params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                System.out.println("statusCode-------------------" + statusCode);
                String data = new String(responseBody);
                Gson gson = new Gson();
                SideMenu sideMenus = gson.fromJson(data, SideMenu.class);
                domain = sideMenus.getMsg().getDomain();
                listView = (ListView) findViewById(R.id.sidebar_list);
                imageView = (ImageView) findViewById(R.id.side_picture);
                textView = (TextView) findViewById(R.id.side_title);
                List<Map<String, Object>> listItems = new ArrayList<>();
                List<Map<String, Object>> listItems2 = new ArrayList<>();
                List<SideMenu.Sidebar> list = sideMenus.getMsg().getSidebar();

                // Items whose action the user already has are left out of the menu
                for (int k = 0; k < list.size(); k++) {
                    // Action ids are compared as strings, e.g. action 3 becomes "3".
                    String actionKey = list.get(k).getAction() + "";

                    String agent_link;
                    // Exclusion check for a type 1 entry: with sideAction ["2","5"], an entry with
                    // action 3 reaches the last index j = 1 without a match and is added; one with
                    // action 5 matches at j = 1 and breaks before the add.
                    if (list.get(k).getType() == 1) {
                        if (sideAction.size() != 0) {
                            String s = list.get(k).getLink() + "";
                            if (actionKey.equals("1")) {
                                agent_link = link;
                            } else {
                                agent_link = list.get(k).getLink();
                            }
                            for (int j = 0; j < sideAction.size(); j++) {
                                String action = sideAction.get(j);
                                if (action.equals(actionKey)) {
                                    break;
                                }
                                if (j == sideAction.size() - 1) {
                                    Map<String, Object> map = new HashMap<>();
                                    if (list.get(k).getIcon().contains("http")) {
                                        side_icon = list.get(k).getIcon();
                                    } else {
                                        side_icon = original_url + list.get(k).getIcon();
                                    }
                                    if (!agent_link.contains("http")) {
                                        agent_link = original_url + agent_link;
                                    }
                                    map.put("sideName", list.get(k).getName());
                                    map.put("url", agent_link);
                                    map.put("sidebar_id", list.get(k).getSidebar_id());
                                    map.put("action", list.get(k).getAction());
                                    map.put("type", list.get(k).getType());
                                    map.put("id", list.get(k).getId());
                                    map.put("icon", side_icon);
                                    listItems.add(map);
                                }
                            }
                        } else {
                            // With no held actions the entry is kept without any check.
                            Map<String, Object> map = new HashMap<>();
                            if (list.get(k).getIcon().contains("http")) {
                                side_icon = list.get(k).getIcon();
                            } else {
                                side_icon = original_url + list.get(k).getIcon();
                            }

                            if (list.get(k).getAction() == 1) {
                                agent_link = link;
                            } else {
                                agent_link = list.get(k).getLink();
                            }
                            if (!agent_link.contains("http")) {
                                agent_link = original_url + agent_link;
                            }
                            map.put("sideName", list.get(k).getName());
                            map.put("url", agent_link);
                            map.put("sidebar_id", list.get(k).getSidebar_id());
                            map.put("action", list.get(k).getAction());
                            map.put("type", list.get(k).getType());
                            map.put("id", list.get(k).getId());
                            map.put("icon", side_icon);
                            listItems.add(map);
                        }
                    } else {
                        // Same exclusion for the other types; their rows carry no icon.
                        if (sideAction.size() != 0) {
                            for (int j = 0; j < sideAction.size(); j++) {
                                String action = sideAction.get(j);
                                if (actionKey.equals("1")) {
                                    agent_link = link;
                                } else {
                                    agent_link = list.get(k).getLink();
                                }
                                if (!agent_link.contains("http")) {
                                    agent_link = original_url + agent_link;
                                }
                                if (action.equals(actionKey)) {
                                    break;
                                }
                                if (j == sideAction.size() - 1) {
                                    Map<String, Object> map = new HashMap<>();
                                    map.put("sideName", list.get(k).getName());
                                    map.put("url", agent_link);
                                    map.put("sidebar_id", list.get(k).getSidebar_id());
                                    map.put("action", list.get(k).getAction());
                                    map.put("type", list.get(k).getType());
                                    map.put("id", list.get(k).getId());
                                    listItems2.add(map);
                                }
                            }
                        } else {
                            if (list.get(k).getLink().contains("http")) {
                                agent_link = list.get(k).getLink();
                            } else {
                                agent_link = original_url + list.get(k).getLink();
                            }
                            Map<String, Object> map = new HashMap<>();
                            map.put("sideName", list.get(k).getName());
                            map.put("url", agent_link);
                            map.put("sidebar_id", list.get(k).getSidebar_id());
                            map.put("action", list.get(k).getAction());
                            map.put("type", list.get(k).getType());
                            map.put("id", list.get(k).getId());
                            listItems2.add(map);
                        }
                    }
                }
                // The adapter gets the local listItems, not the field of the same name.
                listViewAdapter = new ListViewAdapter(context, listItems);
                listView.setAdapter(listViewAdapter);
                listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                        String name2 = "";
                        String url2 = "";
                        // i is the row position in the local listItems that the adapter shows.
                        String sideName = (String) listItems.get(i).get("sideName");
                        String url = (String) listItems.get(i).get("url");
                        if (!url.contains("http")) {
                            url = original_url + url;
                        }
                        String id = listItems.get(i).get("id") + "";
                        // A type-2 item with the same sidebar id opens the page as a second tab
                        for (Map<String, Object> map : listItems2) {
                            // A listItems2 entry whose sidebar_id equals the clicked row's id
                            // supplies the second tab.
                            String id2 = map.get("sidebar_id") + "";
                            if (id2.equals(id)) {
                                name2 = (String) map.get("sideName");
                                url2 = (String) map.get("url");
                                if (!url2.contains("http")) {
                                    url2 = original_url + url2;
                                }
                                break;
                            }

                        }
                        // With a second tab, both pages go to KSYSegmentWebActivity in a Bundle;
                        // only the first url is checked by LinkJudge.
                        if (!name2.equals("")) {
                            Bundle bundle = new Bundle();
                            bundle.putString("name2", name2);
                            bundle.putString("url2", url2);
                            bundle.putString("sideName", sideName);
                            bundle.putString("url", url);
                            urlFlags = LinkJudge.judge(url);
                            if (urlFlags) {
                                Intent intent2 = new Intent(MainActivity.this, KSYSegmentWebActivity.class);
                                intent2.putExtras(bundle);
                                startActivity(intent2);
                            }
                        } else {
                            if (!url.contains("http")) {
                                url = original_url + url;
                            }

                            urlFlags = LinkJudge.judge(url);
                            if (urlFlags) {
                                Intent intent = new Intent(MainActivity.this, KSYCoreWebViewActivity.class);
                                intent.putExtra("posturl", url);
                                startActivity(intent);
                            }
                        }

                    }
                });
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable throwable) {
                throwable.printStackTrace();
            }
        });
    }

    /**
     * Sends the new name with the user's phone number; on status 200 the field shows the name the
     * server returns.
     */
    public void changeName(String changeName, String phone) {
        AsyncHttpClient client = new AsyncHttpClient();
        String url = api + "/api/user/changeName/";
        RequestParams params = new RequestParams();
        params.put("name", changeName);
        params.put("mobile", phone);
        client.get(url, params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                String data = new String(responseBody);
                Gson gson = new Gson();
                ChangeName info = gson.fromJson(data, ChangeName.class);
                if (info.getStatus() == 200) {
                    userName.setText(info.getName());
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable throwable) {
                throwable.printStackTrace();
            }
        });
    }

    private void fetchShortUrl(String longUrl) {
        api = "/api/wx/get_short/";
        HttpPost httpRequest = new HttpPost("/api/wx/get_short/");
        List<NameValuePair> params = new ArrayList<>();
        params.add(new BasicNameValuePair("longUrl", longUrl));
        try {
            HttpResponse httpResponse = new DefaultHttpClient().execute(httpRequest);
            if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
                String strResult = EntityUtils.toString(httpResponse.getEntity());
                Log.e("fetchShortUrl", "fetchShortUrl strResult\uff1a" + strResult);
            }
        } catch (ClientProtocolException e) {
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Single entry point for choosing a new avatar image.
     */
    private void doPickPhotoAction() {
        showPostMenu();
    }

    /**
     * Builds a file name from a quoted IMG prefix, the current date and time and ".jpg"; the time
     * part includes colons.
     */
    private String getPhotoFileName() {
        Date date = new Date(System.currentTimeMillis());
        SimpleDateFormat dateFormat = new SimpleDateFormat("'IMG'_yyyy-MM-dd HH:mm:ss");
        return dateFormat.format(date) + ".jpg";
    }

    /**
     * Posts a base64 image to the image endpoint; the reply's msg is read but not used.
     */
    public void uploadEditImg(String base64img) {
        AsyncHttpClient client = new AsyncHttpClient();
        String url = api + "/api/android/img/";
        RequestParams params = new RequestParams();
        params.put("base64", base64img);
        client.post(url, params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                System.out.println("statusCode-------------------" + statusCode);
                for (int i = 0; i < headers.length; i++) {
                    Header header = headers[i];
                    System.out.println("header------------Name:" + header.getName() + ",--Value:" + header.getValue());
                }
                String data = new String(responseBody);
                Log.e("dsdsdsd", data);
                try {
                    new JSONObject(data).getString("msg");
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

    /**
     * Posts the cropped avatar as a data URI with the user id read fresh from preferences; the
     * reply's msg is used as the new avatar address and shown in head.
     */
    public void uploadAvatarImg(String base64img) {
        AsyncHttpClient client = new AsyncHttpClient();
        String url = api + "/api/user/change_portrait/";
        RequestParams params = new RequestParams();
        params.put("base64", base64img);
        sp = PreferenceManager.getDefaultSharedPreferences(this);
        userId = sp.getString("userId", "");
        params.put("uid", userId);
        client.post(url, params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                System.out.println("statusCode-------------------" + statusCode);
                String data = new String(responseBody);
                Log.e("LiveVideoActivity", data);
                try {
                    String msg = new JSONObject(data).getString("msg");
                    Log.d("LiveVideoActivity", "msg:" + msg);
                    Toast.makeText(MainActivity.this, "\u66f4\u65b0\u6210\u529f", Toast.LENGTH_SHORT).show();
                    showImage.show(msg, head, false, true, 0);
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

    /**
     * Reports a failed fetch with device, version and network details. Reason codes sent from this
     * class: 2 for server-side failures (non-200 from getPostId, null or unreadable reply in
     * fetchContents), 3 for an empty or unusable clipboard or a bridge call after the attempt
     * ended, 4 for the timeout or an IOException.
     */
    public void fetch_fail(String article_url, int reason) {
        AsyncHttpClient client = new AsyncHttpClient();
        String url = api + "/api/record/fetch/fail/";
        String version = NetWorkUtil.getVersionName(this);
        RequestParams params = new RequestParams();
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        params.put("uid", sp.getString("userId", ""));
        params.put("os", "android");
        params.put("app_version", version);
        params.put("systemVersion", Build.VERSION.RELEASE);
        params.put("device", Build.MODEL);
        params.put("net_status", NetWorkUtil.GetNetworkType(this));
        params.put("reason", reason);
        params.put("url", article_url);
        params.put("mark", MyApplication.getInstance().getMark());
        Log.i("uid---", sp.getString("userId", ""));
        Log.i("os---", "android");
        Log.i("app_version----", "" + version);
        Log.i("system_version---", Build.VERSION.RELEASE);
        Log.i("device---", Build.MODEL);
        Log.i("net_status---", NetWorkUtil.GetNetworkType(this));
        Log.i("reason---", "" + reason);
        Log.i("url---", article_url);
        Log.i("mark---", MyApplication.getInstance().getMark());
        client.get(url, params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                System.out.println("statusCode-------------------" + statusCode);
                String data = new String(responseBody);
                try {
                    if (new JSONObject(data).getInt("status") == 200) {
                        Log.i("success", "200");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable throwable) {
                throwable.printStackTrace();
            }
        });
    }

    /**
     * Bytes per row times height, e.g. width 1080 in ARGB_8888 gives 4320 × 1920 = 8,294,400; the
     * product is an int before being widened to long.
     */
    public long getBitmapSize(Bitmap bitmap) {
        return bitmap.getRowBytes() * bitmap.getHeight();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The crop result is handled before, and apart from, the result code check: it only needs
        // data carrying a "bitmap" byte array. The switch below runs only for RESULT_OK.
        if (requestCode == REQ_CODE_CROP_PHOTO && data != null) {
            Log.e("REQ_CODE_CROPPhOTO", "REQ_CODE_CROPPhOTO");
            byte[] bitmapBytes = data.getByteArrayExtra("bitmap");
            if (bitmapBytes != null) {
                Bitmap bitmap = BitmapFactory.decodeByteArray(bitmapBytes, 0, bitmapBytes.length);
                if (bitmap != null) {
                    Log.d("size:", "" + getBitmapSize(bitmap));
                    String base64 = bitmapToBase64(bitmap);
                    // The data URI says PNG because bitmapToBase64 compresses to PNG.
                    base64 = "data:image/png;base64," + base64;
                    Log.d("base64", "base64:" + base64);
                    uploadAvatarImg(base64);
                    bitmap.recycle();
                }
            }
        }
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case WEB_SKIP:
                    if (data.getExtras().getString("flag").equals("true")) {
                    }
                    break;
                case TOP_UPDATE:
                    // Returning from the top-ad editor reloads the ad from the server and
                    // refreshes the cache.
                    getTopAd();
                    break;
                case REQ_CODE_GALLERY: {
                    Uri localUri = data.getData();
                    if (localUri != null) {
                        readLocalImage(localUri);
                    }
                    break;
                }
                case REQ_CODE_CAMERA:
                    Log.d("CardAd", "mCameraImageUri:" + mCameraImageUri);
                    // The camera writes into mCameraImageUri, which was set when the camera was
                    // launched.
                    readLocalImage(mCameraImageUri);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Item 0 starts the camera with its output going to IMAGE_SAVE under a date-and-time name;
     * item 1 opens a chooser for any image type.
     */
    public void showPostMenu() {
        new AlertDialog.Builder(context)
                .setItems(new String[]{"\u62cd\u7167", "\u76f8\u518c"}, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (which == 0) {
                            Intent cameraIntent = new Intent("android.media.action.IMAGE_CAPTURE");
                            mCameraImageUri = Uri.fromFile(new File(IMAGE_SAVE,
                                    new SimpleDateFormat("yyyyMMdd-HHmmss").format(new Date()) + ".jpg"));
                            // "output" is the extra the camera intent reads for the file to write.
                            cameraIntent.putExtra("output", mCameraImageUri);
                            Log.d("IMG", "mCameraImageUri:" + mCameraImageUri);
                            startActivityForResult(cameraIntent, REQ_CODE_CAMERA);
                        } else {
                            Intent galleryIntent = new Intent();
                            galleryIntent.setType("image/*");
                            galleryIntent.setAction("android.intent.action.GET_CONTENT");
                            startActivityForResult(Intent.createChooser(galleryIntent,
                                    "\u9009\u62e9\u7167\u7247"), REQ_CODE_GALLERY);
                        }
                    }
                }).show();
    }

    /**
     * Null Uris are ignored; type 1 is passed on to the crop screen.
     */
    private void readLocalImage(Uri uri) {
        if (uri != null) {
            Intent intent = new Intent(this, KSYCropPhotoActivity.class);
            intent.putExtra(IMAGE_URI, uri);
            intent.putExtra("type", 1);
            startActivityForResult(intent, REQ_CODE_CROP_PHOTO);
        }
    }

    /**
     * createInstance is called before CookieManager is used, and sync flushes the removal.
     */
    private void removeCookie(Context context) {
        CookieSyncManager.createInstance(context);
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.removeAllCookie();
        CookieSyncManager.getInstance().sync();
    }

    /**
     * Walks dir recursively, deletes entries last modified before cutoffTime and returns how many
     * went. Subdirectories are cleared first, so an emptied old directory can be deleted too, e.g.
     * two old files in an old subfolder count 3. Any exception, including a null listing, is
     * caught and the count so far returned.
     */
    private int clearCacheFolder(File dir, long cutoffTime) {
        int deletedFiles = 0;
        if (dir != null && dir.isDirectory()) {
            try {
                for (File child : dir.listFiles()) {
                    if (child.isDirectory()) {
                        deletedFiles += clearCacheFolder(child, cutoffTime);
                    }
                    if (child.lastModified() < cutoffTime && child.delete()) {
                        deletedFiles++;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return deletedFiles;
    }


    /**
     * WebViewClient that never lets the view navigate by itself: returning true cancels each load,
     * and addresses LinkJudge accepts open in KSYCoreWebViewActivity for a result.
     */
    final class WVClient extends WebViewClient {

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            System.out.println("shouldOverrideUrlLoading ---url:" + url);

            urlFlags = LinkJudge.judge(url);
            if (urlFlags) {
                Intent intent = new Intent(MainActivity.this, KSYCoreWebViewActivity.class);
                intent.putExtra("posturl", url);
                startActivityForResult(intent, WEB_SKIP);
            }

            return true;

        }

        @Override
        public void onPageFinished(WebView view, String url) {
            Log.e("webView onPageFinished", "url:" + url);
            if (url.contains("https://h5.m.host.example/index/")&&url.length()>29&&!url.contains("https://h5.m.host.example/index/?")) {
            }

            if (base64Image.length() > 0) {
            }

            super.onPageFinished(view, url);

        }
    }

    /**
     * Binds the twelve grid views in order, paints the twelve background views white, wires the
     * paste area and title bar, then starts getHomePageImage.
     */
    private void initHomePage() {
        context = this;

        images = new ArrayList<>();
        imageViews = new ArrayList<>();
        imageView1 = (ImageView) findViewById(R.id.image1);
        imageView2 = (ImageView) findViewById(R.id.image2);
        imageView3 = (ImageView) findViewById(R.id.image3);
        imageView4 = (ImageView) findViewById(R.id.image4);
        imageView5 = (ImageView) findViewById(R.id.image5);
        imageView6 = (ImageView) findViewById(R.id.image6);
        imageView7 = (ImageView) findViewById(R.id.image7);
        imageView8 = (ImageView) findViewById(R.id.image8);
        imageView9 = (ImageView) findViewById(R.id.image9);
        imageView10 = (ImageView) findViewById(R.id.image10);
        imageView11 = (ImageView) findViewById(R.id.image11);
        imageView12 = (ImageView) findViewById(R.id.image12);
        ditu1 = (ImageView) findViewById(R.id.ditu1);
        ditu2 = (ImageView) findViewById(R.id.ditu2);
        ditu3 = (ImageView) findViewById(R.id.ditu3);
        ditu4 = (ImageView) findViewById(R.id.ditu4);
        ditu5 = (ImageView) findViewById(R.id.ditu5);
        ditu6 = (ImageView) findViewById(R.id.ditu6);
        ditu7 = (ImageView) findViewById(R.id.ditu7);
        ditu8 = (ImageView) findViewById(R.id.ditu8);
        ditu9 = (ImageView) findViewById(R.id.ditu9);
        ditu10 = (ImageView) findViewById(R.id.ditu10);
        ditu11 = (ImageView) findViewById(R.id.ditu11);
        ditu12 = (ImageView) findViewById(R.id.ditu12);


        ditu1.setBackgroundColor(getResources().getColor(R.color.white));
        ditu2.setBackgroundColor(getResources().getColor(R.color.white));
        ditu3.setBackgroundColor(getResources().getColor(R.color.white));
        ditu4.setBackgroundColor(getResources().getColor(R.color.white));
        ditu5.setBackgroundColor(getResources().getColor(R.color.white));
        ditu6.setBackgroundColor(getResources().getColor(R.color.white));
        ditu7.setBackgroundColor(getResources().getColor(R.color.white));
        ditu8.setBackgroundColor(getResources().getColor(R.color.white));
        ditu9.setBackgroundColor(getResources().getColor(R.color.white));
        ditu10.setBackgroundColor(getResources().getColor(R.color.white));
        ditu11.setBackgroundColor(getResources().getColor(R.color.white));
        ditu12.setBackgroundColor(getResources().getColor(R.color.white));

        pasteButton = (LinearLayout) findViewById(R.id.pasteLayoutID);
        progressBarLayout = (LinearLayout) findViewById(R.id.progressBarLayoutID);
        pasteLayout = (RelativeLayout) findViewById(R.id.paste_id);
        // List order matches image1 to image12, so server entry i lands on image(i + 1), the same
        // index onClick uses.
        imageViews.add(imageView1);
        imageViews.add(imageView2);
        imageViews.add(imageView3);
        imageViews.add(imageView4);
        imageViews.add(imageView5);
        imageViews.add(imageView6);
        imageViews.add(imageView7);
        imageViews.add(imageView8);
        imageViews.add(imageView9);
        imageViews.add(imageView10);
        imageViews.add(imageView11);
        imageViews.add(imageView12);
        // Clicks on the paste area go to the paste_id case in onClick.
        pasteLayout.setOnClickListener(this);
        text = (indexTopScrollTextView) findViewById(R.id.index_top_center);
        text.updateUI();
        getHomePageImage();

    }

    /**
     * Cache-first version of loadUserAds: rebuilds BottomAD.adData from bottomAdList when cached,
     * otherwise fetches from the server.
     */
    public void loadData() {
        JSONArray cacheData = mCache.getAsJSONArray("bottomAdList");
        if (cacheData != null) {
            JSONArray jsonAr = cacheData;
            BottomAD.adData.clear();
            try {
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

                    // Worked example with locAdID "42" and ids [10, 42, 7]: 10 is added with page
                    // 0, 42 is inserted at the front with page 0, and 7 is added with page 2,
                    // giving [42, 10, 7].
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
                Message message = new Message();
                message.what = LOAD_USED_BOTTOM_AD;
                handler.sendMessage(message);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            loadUserAds();
        }
    }

    /**
     * Fetches the ad list, replaces the bottomAdList cache, then rebuilds BottomAD.adData with the
     * same ordering rule as loadData.
     */
    public void loadUserAds() {
        Log.e("loadUserAds", "loadUserAds");
        AsyncHttpClient client = new AsyncHttpClient();
        String url = "https://api.m.host.example/api/ad/models/";
        RequestParams params = new RequestParams();
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        Log.d("userId", sp.getString("userId", ""));
        params.put("uid", sp.getString("userId", ""));
        client.get(url, params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                System.out.println("statusCode-------------------" + statusCode);
                String data = new String(responseBody);
                Log.e("dsdsdsd", data);
                try {
                    String adslist = new JSONObject(data).getString("data");
                    Log.d("SampleCircles", "adslist:" + adslist);
                    BottomAD.adData.clear();
                    JSONArray jsonAr = new JSONArray(adslist);
                    mCache.remove("bottomAdList");
                    mCache.put("bottomAdList", jsonAr);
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
                    locAdID = "";
                    Message message = new Message();
                    message.what = LOAD_USED_BOTTOM_AD;
                    handler.sendMessage(message);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                error.printStackTrace();
            }
        });
    }

    /**
     * Fetches expiry reminders: is_new 1 shows the newcomer guide, and a non-empty msg is added to
     * prompts and passed to MyApplication.
     */
    public void getOutDateTime(String UID) {
        AsyncHttpClient client = new AsyncHttpClient();
        String url = "https://api.m.host.example/api/remind/expire/";
        RequestParams params = new RequestParams();
        params.put("uid", UID);
        client.get(url, params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int i, Header[] headers, byte[] bytes) {
                System.out.println("statusCode-------------------" + i);

                String data = new String(bytes);
                try {
                    JSONObject jsonObject = new JSONObject(data);
                    if (jsonObject.getInt("status") == 200) {
                        String msg = jsonObject.getString("msg");
                        int is_new = jsonObject.getInt("is_new");
                        Log.d("is_new------------", is_new+"");
                        if (is_new == 1){

                            NewComerGuideDialog_0 newComerGuideDialog_0 = new NewComerGuideDialog_0(context);
                            newComerGuideDialog_0.show();
                        }
                        if (!msg.equals("")) {
                            prompts.add(msg);
                            MyApplication.getInstance().setPrompts(prompts);
                        }
                    }
                } catch (JSONException e) {
                    Log.d("JSONException", "JSONException");
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {

                throwable.printStackTrace();
            }
        });

    }

    /**
     * Loads the home grid: prompt lines are appended to prompts, each entry adds its icon and link
     * to the two parallel lists, and the handler then binds the icons. A network failure shows a
     * toast.
     */
    public void getHomePageImage() {
        AsyncHttpClient client = new AsyncHttpClient();
        String url = "https://api.m.host.example/api/oem/entries/";
        RequestParams params = new RequestParams();
        params.put("mark", mark);
        params.put("version", NetWorkUtil.getVersionName(context));
        params.put("code", NetWorkUtil.getVersionCode(context));
        params.put("os", 2);
        client.get(url, params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                System.out.println("statusCode-------------------" + statusCode);
                String data = new String(responseBody);
                try {
                    JSONObject jsonObject = new JSONObject(data);
                    if (jsonObject.getInt("status") == 200) {
                        JSONArray jsonArray1 = (JSONArray) jsonObject.get("prompt");
                        for (int j = 0; j < jsonArray1.length(); j++) {
                            prompts.add((String) jsonArray1.get(j));
                        }
                        JSONArray jsonArray = (JSONArray) jsonObject.get("entries");
                        // Entries are appended, not replaced, so a second call adds to the lists
                        // from the first.
                        for (int n = 0; n < jsonArray.length(); n++) {
                            JSONObject jsonObject2 = (JSONObject) jsonArray.get(n);
                            homePageImageUrls.add((String) jsonObject2.get("icon"));
                            homePageImageLinks.add((String) jsonObject2.get("link"));

                        }
                        Log.i("homePageImageUrls--", "" + homePageImageUrls.size());
                        MyApplication.getInstance().setPrompts(prompts);
                        MyApplication.getInstance().setHomePageImageUrls(homePageImageUrls);
                        MyApplication.getInstance().setHomePageImageLinks(homePageImageLinks);
                        Message message = new Message();
                        message.what = LOAD_HOMEIMAGE_ICON;
                        handler.sendMessage(message);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable throwable) {
                throwable.printStackTrace();
                ToastUtil.showToast(context, "\u7f51\u7edc\u6545\u969c,\u8bf7\u68c0\u67e5\u7f51\u7edc.");
            }
        });
    }

    /**
     * Combined variant that reads grid entries from the JSON string in msg, then parses the same
     * body as SideMenu to do the work of getSideMenu and sideItem in one reply. Unlike getSideMenu
     * it does not save service_tel or official_service to preferences.
     */
    public void getMainData() {
        AsyncHttpClient client = new AsyncHttpClient();
        String url = "https://api.m.host.example/api/synthesize/info/";
        RequestParams params = new RequestParams();
        params.put("mark", mark);
        params.put("version", NetWorkUtil.getVersionName(context));
        params.put("code", NetWorkUtil.getVersionCode(context));
        params.put("os", 2);
        client.get(url, params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                System.out.println("statusCode-------------------" + statusCode);
                String data = new String(responseBody);
                try {
                    JSONObject jsonObject = new JSONObject(data);
                    int status = jsonObject.getInt("status");
                    if (status == 200) {
                        JSONArray jsonArray1 = (JSONArray) jsonObject.get("prompt");
                        for (int j = 0; j < jsonArray1.length(); j++) {
                            prompts.add((String) jsonArray1.get(j));
                        }
                        String msg = jsonObject.getString("msg");
                        JSONObject jsonObject1 = new JSONObject(msg);
                        JSONArray jsonArray = (JSONArray) jsonObject1.get("entries");
                        for (int n = 0; n < jsonArray.length(); n++) {
                            JSONObject jsonObject2 = (JSONObject) jsonArray.get(n);
                            homePageImageUrls.add((String) jsonObject2.get("icon"));
                            homePageImageLinks.add((String) jsonObject2.get("link"));

                        }
                        MyApplication.getInstance().setPrompts(prompts);
                        MyApplication.getInstance().setHomePageImageUrls(homePageImageUrls);
                        MyApplication.getInstance().setHomePageImageLinks(homePageImageLinks);
                        Message message = new Message();
                        message.what = LOAD_HOMEIMAGE_ICON;
                        handler.sendMessage(message);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }


                Gson gson = new Gson();
                SideMenu sideMenu = gson.fromJson(data, SideMenu.class);
                Log.i("sidemenu", sideMenu + "");
                Log.i("status", sideMenu.getStatus() + "");
                Log.i("msg", sideMenu.getMsg() + "");
                service_tel = sideMenu.getMsg().getService_tel();
                if (sideMenu.getStatus() == 200) {

                    SharedPreferences sp = PreferenceManager
                            .getDefaultSharedPreferences(MainActivity.this);
                    sp.edit();
                    whiteUrl = sideMenu.getData();
                    domain = sideMenu.getMsg().getDomain();
                    appName = (TextView) findViewById(R.id.appName);
                    appName.setText(sideMenu.getMsg().getName());
                    String app_name = sideMenu.getMsg().getName();
                    if (app_name.length()<8){
                        appName.setTextSize(13);
                    }
                    appName.setText(app_name + " (" + NetWorkUtil.getVersionName(MainActivity.this) + ")");

                    SharedPreferences.Editor editor1 = PreferenceManager
                            .getDefaultSharedPreferences(MainActivity.this)
                            .edit();
                    editor1.putString("domain", "" + domain);
                    editor1.putString("appName", "" + sideMenu.getMsg().getName());
                    editor1.commit();

                    MyApplication.getInstance().setDomain(domain);
                    MyApplication.getInstance().setAppName(sideMenu.getMsg().getName());
                    appLogo = (ImageView) findViewById(R.id.appLogo);
                    if (sideMenu.getMsg().getLogo().contains("http")) {

                        logo_url = sideMenu.getMsg().getLogo();
                    } else {

                        logo_url = original_url + sideMenu.getMsg().getLogo();
                    }
                    showImage.show(logo_url, appLogo, false, true, 0);
                    layout_image = (ImageView) findViewById(R.id.fill_side_image);
                    if (sideMenu.getMsg().getSidebar_img().contains("http")) {

                        back_url = sideMenu.getMsg().getSidebar_img();
                    } else {
                        back_url = original_url + sideMenu.getMsg().getSidebar_img();
                    }
                    showImage.show(back_url, layout_image, false, true, 0);
                    if (userId != "") {

                        getPersonInfo();
                    }
                    domain = sideMenu.getMsg().getDomain();
                    listView = (ListView) findViewById(R.id.sidebar_list);
                    imageView = (ImageView) findViewById(R.id.side_picture);
                    textView = (TextView) findViewById(R.id.side_title);
                    List<Map<String, Object>> listItems = new ArrayList<>();
                    List<Map<String, Object>> listItems2 = new ArrayList<>();
                    List<SideMenu.Sidebar> list = sideMenu.getMsg().getSidebar();

                    // Same row-building and exclusion rules as sideItem, using sideAction from the
                    // last getPersonInfo reply.
                    for (int k = 0; k < list.size(); k++) {
                        String actionKey = list.get(k).getAction() + "";

                        String agent_link;
                        if (list.get(k).getType() == 1) {
                            if (sideAction.size() != 0) {
                                String s = list.get(k).getLink() + "";
                                if (actionKey.equals("1")) {
                                    agent_link = link;
                                } else {
                                    agent_link = list.get(k).getLink();
                                }
                                for (int j = 0; j < sideAction.size(); j++) {
                                    String action = sideAction.get(j);
                                    if (action.equals(actionKey)) {
                                        break;
                                    }
                                    if (j == sideAction.size() - 1) {
                                        Map<String, Object> map = new HashMap<>();
                                        if (list.get(k).getIcon().contains("http")) {
                                            side_icon = list.get(k).getIcon();
                                        } else {
                                            side_icon = original_url + list.get(k).getIcon();
                                        }
                                        if (!agent_link.contains("http")) {
                                            agent_link = original_url + agent_link;
                                        }
                                        map.put("sideName", list.get(k).getName());
                                        map.put("url", agent_link);
                                        map.put("sidebar_id", list.get(k).getSidebar_id());
                                        map.put("action", list.get(k).getAction());
                                        map.put("type", list.get(k).getType());
                                        map.put("id", list.get(k).getId());
                                        map.put("icon", side_icon);
                                        listItems.add(map);
                                    }
                                }
                            } else {
                                Map<String, Object> map = new HashMap<>();
                                if (list.get(k).getIcon().contains("http")) {
                                    side_icon = list.get(k).getIcon();
                                } else {
                                    side_icon = original_url + list.get(k).getIcon();
                                }

                                if (list.get(k).getAction() == 1) {
                                    agent_link = link;
                                } else {
                                    agent_link = list.get(k).getLink();
                                }
                                if (!agent_link.contains("http")) {
                                    agent_link = original_url + agent_link;
                                }
                                map.put("sideName", list.get(k).getName());
                                map.put("url", agent_link);
                                map.put("sidebar_id", list.get(k).getSidebar_id());
                                map.put("action", list.get(k).getAction());
                                map.put("type", list.get(k).getType());
                                map.put("id", list.get(k).getId());
                                map.put("icon", side_icon);
                                listItems.add(map);
                            }
                        } else {
                            if (sideAction.size() != 0) {
                                for (int j = 0; j < sideAction.size(); j++) {
                                    String action = sideAction.get(j);
                                    if (actionKey.equals("1")) {
                                        agent_link = link;
                                    } else {
                                        agent_link = list.get(k).getLink();
                                    }
                                    if (!agent_link.contains("http")) {
                                        agent_link = original_url + agent_link;
                                    }
                                    if (action.equals(actionKey)) {
                                        break;
                                    }
                                    if (j == sideAction.size() - 1) {
                                        Map<String, Object> map = new HashMap<>();
                                        map.put("sideName", list.get(k).getName());
                                        map.put("url", agent_link);
                                        map.put("sidebar_id", list.get(k).getSidebar_id());
                                        map.put("action", list.get(k).getAction());
                                        map.put("type", list.get(k).getType());
                                        map.put("id", list.get(k).getId());
                                        listItems2.add(map);
                                    }
                                }
                            } else {
                                if (list.get(k).getLink().contains("http")) {
                                    agent_link = list.get(k).getLink();
                                } else {
                                    agent_link = original_url + list.get(k).getLink();
                                }
                                Map<String, Object> map = new HashMap<>();
                                map.put("sideName", list.get(k).getName());
                                map.put("url", agent_link);
                                map.put("sidebar_id", list.get(k).getSidebar_id());
                                map.put("action", list.get(k).getAction());
                                map.put("type", list.get(k).getType());
                                map.put("id", list.get(k).getId());
                                listItems2.add(map);
                            }
                        }
                    }
                    listViewAdapter = new ListViewAdapter(context, listItems);
                    listView.setAdapter(listViewAdapter);
                    listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                            String name2 = "";
                            String url2 = "";
                            String sideName = (String) listItems.get(i).get("sideName");
                            String url = (String) listItems.get(i).get("url");
                            if (!url.contains("http")) {
                                url = original_url + url;
                            }
                            String id = listItems.get(i).get("id") + "";
                            for (Map<String, Object> map : listItems2) {
                                String id2 = map.get("sidebar_id") + "";
                                if (id2.equals(id)) {
                                    name2 = (String) map.get("sideName");
                                    url2 = (String) map.get("url");
                                    if (!url2.contains("http")) {
                                        url2 = original_url + url2;
                                    }
                                    break;
                                }

                            }
                            if (!name2.equals("")) {
                                Bundle bundle = new Bundle();
                                bundle.putString("name2", name2);
                                bundle.putString("url2", url2);
                                bundle.putString("sideName", sideName);
                                bundle.putString("url", url);
                                urlFlags = LinkJudge.judge(url);
                                if (urlFlags) {
                                    Intent intent2 = new Intent(MainActivity.this, KSYSegmentWebActivity.class);
                                    intent2.putExtras(bundle);
                                    startActivity(intent2);
                                }
                            } else {
                                if (!url.contains("http")) {
                                    url = original_url + url;
                                }

                                urlFlags = LinkJudge.judge(url);
                                if (urlFlags) {
                                    Intent intent = new Intent(MainActivity.this, KSYCoreWebViewActivity.class);
                                    intent.putExtra("posturl", url);
                                    startActivity(intent);
                                }
                            }

                        }
                    });

                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable throwable) {
                throwable.printStackTrace();
                ToastUtil.showToast(context, "\u7f51\u7edc\u6545\u969c,\u8bf7\u68c0\u67e5\u7f51\u7edc.");
            }
        });
    }

    /**
     * getEncode reads the page once in the default charset and stores it in fetchContent. For a
     * page declaring "gbk", the upper-cased "GBK" differs from "UTF-8", so the connection opened
     * here is read again as GBK. Either way fetchContents is called next from this background
     * thread.
     */
    private void getURLContent(String url_string) throws IOException {
        URL url = new URL(url_string);
        URLConnection urlConn = url.openConnection();
        // Upper-casing makes "utf-8" and "UTF-8" compare equal.
        String str_code = getEncode(url_string).trim().toUpperCase();
        Log.e("xie", "str_code = " + str_code);
        // Pages that are not UTF-8 are read again with their own charset
        if (!str_code.equals("UTF-8")) {
            BufferedReader reader = new BufferedReader(new InputStreamReader(urlConn.getInputStream(), str_code));
            StringBuilder sb = new StringBuilder();
            String s;
            while ((s = reader.readLine()) != null) {
                sb.append(s);
            }
            reader.close();
            fetchContent = sb.toString();
        }
        fetchContents();
    }

    // Reads the page and detects its charset from the XML declaration or meta tags
    private String getEncode(String url_string) throws IOException {
        // UTF-8 is returned when no declaration is found. The patterns are tried in order: XML
        // encoding attribute, then the http-equiv Content-Type meta tag, then meta charset; e.g.
        // meta charset="utf-8" yields "utf-8".
        String encode = "UTF-8";
        URLConnection urlConn = new URL(url_string).openConnection();
        // No charset is given here, so the platform default decodes this first pass.
        BufferedReader reader = new BufferedReader(new InputStreamReader(urlConn.getInputStream()));
        StringBuilder sb = new StringBuilder();
        String s;
        while ((s = reader.readLine()) != null) {
            sb.append(s);
        }
        reader.close();
        String inStr = sb.toString();
        fetchContent = inStr;
        Log.e("xie", "fetchContent" + fetchContent);
        Matcher xmlMatcher = Pattern.compile("xml.*?encoding=\"(.*?)\"").matcher(inStr);
        if (xmlMatcher.find()) {
            encode = xmlMatcher.group(1);
            Log.e("xie", "fetchContent" + encode);
        } else {
            Matcher httpEquivMatcher = Pattern.compile("meta http-equiv=\"Content-Type\" content=\".*?charset=(.*?)\"").matcher(inStr);
            if (httpEquivMatcher.find()) {
                encode = httpEquivMatcher.group(1);
            } else {
                Matcher charsetMatcher = Pattern.compile("meta charset=\"(.*?)\"").matcher(inStr);
                if (charsetMatcher.find()) {
                    encode = charsetMatcher.group(1);
                }
            }
        }
        return encode;
    }

    /**
     * JavaScript bridge registered as local_obj on fetchwebView; showSource runs on the WebView's
     * bridge thread, not the UI thread.
     */
    final class InJavaScriptLocalObj {
        @JavascriptInterface
        public void showSource(String html) {
            Log.e("HTMLData", html);
            fetchContent = html;
            // Sends the scraped HTML only while the attempt is still open; once isFetch is set,
            // the call is reported as reason 3 instead.
            if (!isFetch) {
                fetchContents();
            } else {
                fetch_fail(fetchUrl, 3);
                Log.e("no fetch", "fetchContenst aleatdend");
            }
        }
    }

    /**
     * Keeps each navigation in the same WebView and, when a page finishes, has it pass its HTML
     * back through local_obj.
     */
    final class MywebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Loading in the same view and returning true keeps redirects inside fetchwebView.
            view.loadUrl(url);
            return true;
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            // Hands the loaded page's HTML back through the local_obj bridge
            view.loadUrl("javascript:window.local_obj.showSource('<head>'+document.getElementsByTagName('html')[0].innerHTML+'</head>');");
            super.onPageFinished(view, url);
        }

        @Override
        public void onLoadResource(WebView view, String url) {
            super.onLoadResource(view, url);
        }
    }

    /**
     * Methods page scripts can call once an instance is added to a WebView; they run off the UI
     * thread, which is why takePhoto and copyUrl go through the handler.
     */
    class JsOperation {
        Activity mActivity;

        public JsOperation(Activity activity) {
            mActivity = activity;
        }

        @JavascriptInterface
        public void clickAd(String adId) {
            Log.d("JsOperation", "adId:" + adId);
            Intent adIntent = new Intent(MainActivity.this, KSYEditUserAdActivity.class);
            adIntent.putExtra("adID", adId);
            startActivityForResult(adIntent, WEB_SKIP);
        }

        @JavascriptInterface
        public void userInfo(int userId, String tags) {
            Log.e("userInfo", "userId:" + userId);
            Log.e("userInfo", "tags:" + tags);
            SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(MainActivity.this);
            SharedPreferences.Editor editor = sp.edit();
            editor.putString("userId", "" + userId);
            editor.commit();
            String storedUserId = sp.getString("userId", "");
            Log.d("userid", "userid:" + storedUserId);
            String[] tagArr = tags.split(",");
            Tag[] tagParam = new Tag[tagArr.length];
            for (int i = 0; i < tagArr.length; i++) {
                Tag tag = new Tag();
                tag.setName(tagArr[i]);
                tagParam[i] = tag;
            }
            String text;
            switch (PushManager.getInstance().setTag(context, tagParam)) {
                case 0:
                    text = "\u8bbe\u7f6e\u6807\u7b7e\u6210\u529f";
                    break;
                case 20001:
                    text = "\u8bbe\u7f6e\u6807\u7b7e\u5931\u8d25\uff0ctag\u6570\u91cf\u8fc7\u5927";
                    break;
                default:
                    text = "\u8bbe\u7f6e\u6807\u7b7e\u5931\u8d25\uff0csetTag\u5f02\u5e38";
                    break;
            }
            Log.e("userInfo", "settagResult:" + text);
        }

        @JavascriptInterface
        public void takePhoto() {
            Log.e("takePhoto", "takePhoto");
            Message message = new Message();
            message.what = HANDLE_CODE_TAKEPHOTO;
            handler.sendMessage(message);
        }

        @JavascriptInterface
        public void copyUrl() {
            Log.e("copyUrl", "copyUrl");
            Message message = new Message();
            message.what = HANDLE_CODE_COPYURL;
            handler.sendMessage(message);
        }

        @JavascriptInterface
        public void imageAdAction() {
            Intent intentAddImage = new Intent(MainActivity.this, AddImageActivity.class);
            startActivity(intentAddImage);
        }

        @JavascriptInterface
        public void shareAritcle(String url, String title, String description, String imageUrl) {
            Log.d("shareAritcle", "shareAritcle");
            shareUrl = url;
            ShareText = description;
            shareImageurl = imageUrl;
            shareTitle = title;
            Log.i("descption", ShareText);
            Log.i("shareImageurl", shareImageurl);
            Log.i("shareTitle", shareTitle);
            Log.i("shareUrl", shareUrl);
            if (!showShare) {
                share = new SharePopupWindow(MainActivity.this);
                share.setPlatformActionListener(MainActivity.this);
                ShareModel model = new ShareModel();
                model.setImageUrl(shareImageurl);
                model.setText(ShareText);
                model.setTitle(shareTitle);
                model.setUrl(shareUrl);
                model.setShareType(4);
                share.initShareParams(model);
                share.showShareWindow();
                share.setCopyUrl(shareUrl);
                share.showAtLocation((View) findViewById(R.id.mainact), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                share.setShareListener(new SharePopupWindow.OnShareDismissListener() {
                    @Override
                    public void onShareDismiss() {
                        showShare = false;
                        Log.d("shareListner", "shareListner");
                    }
                });
            }
        }

        @JavascriptInterface
        public void shareDirectAritcle(String url, String title, String description, String imageUrl) {
            Log.d("shareDirectAritcle", "shareDirectAritcle");
            shareUrl = url;
            ShareText = description;
            shareImageurl = imageUrl;
            shareTitle = title;
            Log.i("descption", ShareText);
            Log.i("shareImageurl", shareImageurl);
            Log.i("shareTitle", shareTitle);
            Log.i("shareUrl", shareUrl);
            share = new SharePopupWindow(MainActivity.this);
            share.setPlatformActionListener(MainActivity.this);
            ShareModel model = new ShareModel();
            model.setImageUrl(shareImageurl);
            model.setText(ShareText);
            model.setTitle(shareTitle);
            model.setUrl(shareUrl);
            model.setShareType(4);
            share.initShareParams(model);
            share.setCopyUrl(shareUrl);
            share.sendTimelineMsg();
        }

        @JavascriptInterface
        public void shareUrl(String url, String title, String description, String imageUrl) {
            ShareText = description;
            shareImageurl = imageUrl;
            shareTitle = title;
            shareUrl = url;
            Log.i("shareUrl descption", description);
            Log.i("shareImageurl", shareImageurl);
            Log.i("shareTitle", shareTitle);
            Log.i("shareUrl", shareUrl);
            share = new SharePopupWindow(MainActivity.this);
            share.setPlatformActionListener(MainActivity.this);
            ShareModel model = new ShareModel();
            model.setImageUrl(shareImageurl);
            model.setText(ShareText);
            model.setTitle(shareTitle);
            model.setUrl(shareUrl);
            model.setShareType(4);
            share.initShareParams(model);
            share.setCopyUrl(shareUrl);
            share.showShareWindow();
            share.showAtLocation((View) findViewById(R.id.mainact), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
        }
    }
}
