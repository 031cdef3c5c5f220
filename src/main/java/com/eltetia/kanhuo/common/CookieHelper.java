package com.eltetia.kanhuo.common;

import android.content.Context;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

/**
 * Hands the signed-in user's cookie (stored at sign-in) to the WebView for a page.
 */
public class CookieHelper {

    /** cookie is "name=value" pairs separated by ';', as the backend gave it at sign-in. */
    public static void synCookies(Context context, String url, String cookie) {
        CookieSyncManager.createInstance(context);
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.setAcceptCookie(true);
        for (String pair : cookie.split(";")) {
            if (pair.trim().length() > 0) {
                cookieManager.setCookie(url, pair.trim());
            }
        }
        CookieSyncManager.getInstance().sync();
    }
}
