package com.eltetia.kanhuo.activitys;

/**
 * Plain web screen for the card editor list (extra "url").
 */
public class End_WebActivity extends WebActivity {

    public End_WebActivity() {
        urlKey = "url";
    }
}
