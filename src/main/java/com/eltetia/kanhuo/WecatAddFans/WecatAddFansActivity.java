package com.eltetia.kanhuo.WecatAddFans;

import com.eltetia.kanhuo.R;
import com.eltetia.kanhuo.activitys.AddImageActivity;

/**
 * Makes the WeChat add-fans ad: the same flow as a picture ad, for the user's WeChat
 * QR-code picture (ad type "fans").
 */
public class WecatAddFansActivity extends AddImageActivity {

    public WecatAddFansActivity() {
        adType = "fans";
        titleRes = R.string.web_add_fans_title;
    }
}
