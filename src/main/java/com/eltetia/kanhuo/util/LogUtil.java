/*
 * Logs a throwable's text and stack trace at error level under one tag.
 */
package com.eltetia.kanhuo.util;

import android.util.Log;

public class LogUtil {

    private static final String TAG = "kanhuo";

    public static void e(Throwable e) {
        Log.e(TAG, String.valueOf(e), e);
    }
}
