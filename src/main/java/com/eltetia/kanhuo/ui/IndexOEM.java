package com.eltetia.kanhuo.ui;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.widget.TextView;

import com.eltetia.kanhuo.common.MyApplication;

import java.util.List;

/**
 * Home-screen ticker: shows the prompts kept in MyApplication one after another.
 */
public class IndexOEM extends TextView {

    private static final int INTERVAL = 3000;
    private int index = -1;
    private Handler handler = new Handler();

    private final Runnable next = new Runnable() {
        @Override
        public void run() {
            List<String> prompts = MyApplication.getInstance().getPrompts();
            if (prompts != null && prompts.size() > 0) {
                index = (index + 1) % prompts.size();
                setText(prompts.get(index));
            }
            handler.postDelayed(this, INTERVAL);
        }
    };

    public IndexOEM(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void startPlay() {
        handler.removeCallbacks(next);
        handler.post(next);
    }

    public void stopPlay() {
        handler.removeCallbacks(next);
    }
}
