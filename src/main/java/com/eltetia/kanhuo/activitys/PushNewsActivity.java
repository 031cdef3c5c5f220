package com.eltetia.kanhuo.activitys;

/**
 * Shows the page of a push message (extra "url").
 */
public class PushNewsActivity extends WebActivity {

    public PushNewsActivity() {
        urlKey = "url";
    }
}
