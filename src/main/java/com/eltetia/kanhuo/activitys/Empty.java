package com.eltetia.kanhuo.activitys;

import android.content.Intent;
import android.os.Bundle;

import com.eltetia.kanhuo.common.BaseActivity;
import com.eltetia.kanhuo.homepage.LoginAndRegisterActivity;

/**
 * Shown when nobody is signed in: hands over to the sign-in screen.
 */
public class Empty extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = new Intent(this, LoginAndRegisterActivity.class);
        startActivity(intent);
        finish();
    }
}
