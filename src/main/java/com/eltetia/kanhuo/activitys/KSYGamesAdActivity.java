package com.eltetia.kanhuo.activitys;

/**
 * Plain web screen for a game (extra "url").
 */
public class KSYGamesAdActivity extends WebActivity {

    public KSYGamesAdActivity() {
        urlKey = "url";
    }
}
