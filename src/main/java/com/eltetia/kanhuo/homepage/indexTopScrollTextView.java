/*
 * Cycles its text through a list on a Handler bound to the thread that built the view. updateUI
 * schedules the runnable next, which advances the index, shows that string and reschedules itself
 * every INTERVAL milliseconds until its callbacks are removed. Subclasses can supply the list by
 * overriding strings().
 */
package com.eltetia.kanhuo.homepage;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * Title bar text that shows the strings given by setList one after another.
 */
public class indexTopScrollTextView extends TextView {

    private static final int INTERVAL = 3000;
    private final List<String> list = new ArrayList<>();
    private int index = -1;
    protected Handler handler = new Handler();

    protected final Runnable next = new Runnable() {
        @Override
        public void run() {
            List<String> shown = strings();
            if (shown.size() > 0) {
                // Example: with three strings and index 2, the next tick wraps to 0; starting from
                // -1, the first tick shows index 0.
                index = (index + 1) % shown.size();
                setText(shown.get(index));
            }
            handler.postDelayed(this, INTERVAL);
        }
    };

    public indexTopScrollTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** The strings to show now: those given by setList. */
    protected List<String> strings() {
        return list;
    }

    public void setList(List<String> strings) {
        list.clear();
        list.addAll(strings);
        index = 0;
        if (list.size() > 0) {
            setText(list.get(0));
        }
    }

    public void updateUI() {
        // Removing first keeps repeated calls from stacking several loops on the handler.
        handler.removeCallbacks(next);
        handler.postDelayed(next, INTERVAL);
    }
}
