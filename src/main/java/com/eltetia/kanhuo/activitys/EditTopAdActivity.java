package com.eltetia.kanhuo.activitys;

import android.os.Bundle;

import com.eltetia.kanhuo.common.MyApplication;

/**
 * The top-ad editor: the web screen's /edit_top_gg/ page, with its save button and result.
 */
public class EditTopAdActivity extends KSYCoreWebViewActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        getIntent().putExtra("posturl", MyApplication.getInstance().getUrl() + "/edit_top_gg/?vl=1");
        super.onCreate(savedInstanceState);
    }
}
