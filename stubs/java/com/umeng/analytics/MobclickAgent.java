// Stand-in for the Umeng analytics library's MobclickAgent (com.umeng.analytics.MobclickAgent):
// no analytics here, so the page start/end calls do nothing and keep nothing.
package com.umeng.analytics;

import android.content.Context;

public class MobclickAgent {

    public static void onResume(Context context) {
    }

    public static void onPause(Context context) {
    }
}
