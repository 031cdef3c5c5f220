package com.eltetia.kanhuo.homepage;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * Text view type of a home-screen field that no screen shows.
 */
public class VerticalScrollTextView extends TextView {

    public VerticalScrollTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
