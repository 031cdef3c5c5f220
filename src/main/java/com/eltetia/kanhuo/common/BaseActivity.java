package com.eltetia.kanhuo.common;

import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;

import com.eltetia.kanhuo.util.AsyncUtil;
import com.eltetia.kanhuo.util.ToastUtil;

import java.util.concurrent.Callable;

/**
 * Base of the app's screens (a support FragmentActivity, so screens can host support
 * Fragments). Each screen is listed in MyApplication while it exists, so that exit() can close
 * them all.
 */
public class BaseActivity extends FragmentActivity {

    protected final String TAG = getClass().getSimpleName();

    private Handler handler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MyApplication.getInstance().addActivity(this);
    }

    @Override
    protected void onDestroy() {
        MyApplication.getInstance().removeActivity(this);
        super.onDestroy();
    }

    /** Runs callable off the main thread; callback gets its result, or null on an error, on the main thread. */
    protected <T> void doAsync(Callable<T> callable, AsyncUtil.Callback<T> callback) {
        AsyncUtil.doAsync(callable, callback);
    }

    protected void showToast(String text) {
        ToastUtil.showToast(this, text);
    }

    /** Runs r on the main thread (callable from any thread). */
    protected void postRunnable(Runnable r) {
        handler.post(r);
    }
}
