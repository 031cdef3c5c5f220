/*
 * Feeds the ticker from MyApplication's prompts rather than from setList, so each tick reads the
 * current list; startPlay schedules the next change after the interval, and stopPlay cancels it.
 */
package com.eltetia.kanhuo.ui;

import android.content.Context;
import android.util.AttributeSet;

import com.eltetia.kanhuo.common.MyApplication;
import com.eltetia.kanhuo.homepage.indexTopScrollTextView;

import java.util.List;

/**
 * Home-screen ticker: shows the prompts kept in MyApplication one after another.
 */
public class IndexOEM extends indexTopScrollTextView {

    public IndexOEM(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected List<String> strings() {
        return MyApplication.getInstance().getPrompts();
    }

    public void startPlay() {
        updateUI();
    }

    public void stopPlay() {
        handler.removeCallbacks(next);
    }
}
