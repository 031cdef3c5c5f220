package com.eltetia.kanhuo.util;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Callable;

/**
 * Runs a job off the main thread and hands its result back on the main thread.
 */
public class AsyncUtil {

    public interface Callback<T> {
        void onCallback(T result);
    }

    /**
     * Calls callable on a new thread; callback gets its result, or null when it threw, on the
     * main thread.
     */
    public static <T> void doAsync(final Callable<T> callable, final Callback<T> callback) {
        final Handler mainHandler = new Handler(Looper.getMainLooper());
        new Thread() {
            @Override
            public void run() {
                T result = null;
                try {
                    result = callable.call();
                } catch (Exception e) {
                    LogUtil.e(e);
                }
                final T answer = result;
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onCallback(answer);
                    }
                });
            }
        }.start();
    }
}
