package com.eltetia.kanhuo.common;

import com.eltetia.kanhuo.activitys.MainActivity;

import java.util.ArrayList;

/**
 * Whether the app may open a link in its own web screen.
 */
public class LinkJudge {

    /**
     * True when the URL contains one of the whitelisted hosts the backend sent
     * (MainActivity.whiteUrl), or while that list has not been loaded yet.
     */
    public static boolean judge(String url) {
        ArrayList<String> whiteUrl = MainActivity.whiteUrl;
        if (whiteUrl == null) {
            return true;
        }
        for (String host : whiteUrl) {
            if (url.contains(host)) {
                return true;
            }
        }
        return false;
    }
}
