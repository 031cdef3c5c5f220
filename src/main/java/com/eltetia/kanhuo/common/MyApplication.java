/*
 * Application singleton that screens reach through getInstance. It keeps the open activities for
 * exit, the fixed mark and base URL, and in-memory copies of the user's rights and home-page data,
 * which screens set after backend calls and read later. Nothing is saved to storage, so all of it
 * lasts only as long as the process. refreshDate clears only the user's part; app name, domain,
 * prompts and home-page lists stay.
 */
package com.eltetia.kanhuo.common;

import android.app.Activity;
import android.app.Application;
import android.os.Build;

import com.eltetia.kanhuo.ui.MoreWindow;

import java.util.ArrayList;
import java.util.List;

import cn.sharesdk.framework.PlatformActionListener;

/**
 * The app: its fixed values, its open screens, and the state the screens share (the
 * signed-in user's rights, the home page's data, the share window in use).
 */
public class MyApplication extends Application {

    /**
     * True on API 21 (Lollipop) and above. It is computed once, when the class loads.
     */
    public static final boolean IS_ANDROID_21 = Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;

    /** The app's OEM mark, sent to the backend with its calls. */
    private static final String MARK = "kanhuo";
    /** Base of the H5 pages and of the media paths the backend gives. */
    private static final String URL = "https://h5.m.host.example";

    /**
     * Set in onCreate, which the system runs before any activity is created, so screens may call
     * getInstance from their own onCreate.
     */
    private static MyApplication instance;

    /**
     * BaseActivity adds each screen in onCreate and removes it in onDestroy, so this list holds
     * the screens not yet destroyed.
     */
    private List<Activity> activityList = new ArrayList<>();

    private String appName;
    private String domain;

    // the signed-in user's state: membership ("1" paid) and rights (1 granted)
    private String authentic = "0";
    /**
     * Like authentic, this starts at "0", and the int rights below start at 0. refreshDate
     * restores these same values, so a fresh start and a sign-out leave the same state.
     */
    private String user_authentic = "0";
    private int is_member;
    private int top_ad_edit;
    private int bottom_ad_edit;
    private int article_edit;
    private int can_paste_link;
    /**
     * Null until it is set, and null again after refreshDate.
     */
    private String top_ad_id;

    /**
     * The lists start empty rather than null, so readers can loop over them before any setter
     * runs. Each setter stores the list it is given in place of the old one.
     */
    private List<String> prompts = new ArrayList<>();
    private List<String> homePageImageUrls = new ArrayList<>();
    private List<String> homePageImageLinks = new ArrayList<>();

    private MoreWindow moreWindow;
    private PlatformActionListener platformActionListener;
    /** True while the share window waits for a share to finish. */
    private boolean loading;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }

    public static MyApplication getInstance() {
        return instance;
    }

    public void addActivity(Activity activity) {
        activityList.add(activity);
    }

    public void removeActivity(Activity activity) {
        activityList.remove(activity);
    }

    /** Finishes every open screen. */
    public void exit() {
        // The loop runs over a copy because each screen's onDestroy calls removeActivity, which
        // changes activityList. finish only asks a screen to close, so the removal comes later.
        for (Activity activity : new ArrayList<>(activityList)) {
            activity.finish();
        }
    }

    /** Forgets the signed-out user's membership and rights. */
    public void refreshDate() {
        authentic = "0";
        user_authentic = "0";
        is_member = 0;
        top_ad_edit = 0;
        bottom_ad_edit = 0;
        article_edit = 0;
        can_paste_link = 0;
        top_ad_id = null;
    }

    public String getMark() {
        return MARK;
    }

    public String getUrl() {
        return URL;
    }

    /**
     * Dots per inch of the display, for example 160 at the baseline density, where one dp is one
     * pixel, or 480 on a denser screen.
     */
    public int getDensityDpi() {
        return getResources().getDisplayMetrics().densityDpi;
    }

    public String getAppName() {
        return appName;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public String getDomain() {
        return domain;
    }

    public void setDomain(String domain) {
        this.domain = domain;
    }

    public String getAuthentic() {
        return authentic;
    }

    public void setAuthentic(String authentic) {
        this.authentic = authentic;
    }

    public String getUser_authentic() {
        return user_authentic;
    }

    public void setUser_authentic(String user_authentic) {
        this.user_authentic = user_authentic;
    }

    public int getIs_member() {
        return is_member;
    }

    public void setIs_member(int is_member) {
        this.is_member = is_member;
    }

    public int getTop_ad_edit() {
        return top_ad_edit;
    }

    public void setTop_ad_edit(int top_ad_edit) {
        this.top_ad_edit = top_ad_edit;
    }

    public void setBottom_ad_edit(int bottom_ad_edit) {
        this.bottom_ad_edit = bottom_ad_edit;
    }

    public int getArticle_edit() {
        return article_edit;
    }

    public void setArticle_edit(int article_edit) {
        this.article_edit = article_edit;
    }

    public int getCan_paste_link() {
        return can_paste_link;
    }

    public void setCan_paste_link(int can_paste_link) {
        this.can_paste_link = can_paste_link;
    }

    public void setTop_ad_id(String top_ad_id) {
        this.top_ad_id = top_ad_id;
    }

    public List<String> getPrompts() {
        return prompts;
    }

    public void setPrompts(List<String> prompts) {
        this.prompts = prompts;
    }

    public void setHomePageImageUrls(List<String> homePageImageUrls) {
        this.homePageImageUrls = homePageImageUrls;
    }

    public void setHomePageImageLinks(List<String> homePageImageLinks) {
        this.homePageImageLinks = homePageImageLinks;
    }

    public void setMoreWindow(MoreWindow moreWindow) {
        this.moreWindow = moreWindow;
    }

    public void setPlatformActionListener(PlatformActionListener platformActionListener) {
        this.platformActionListener = platformActionListener;
    }

    public boolean isloading() {
        return loading;
    }

    public void setIsloading(boolean loading) {
        this.loading = loading;
    }
}
