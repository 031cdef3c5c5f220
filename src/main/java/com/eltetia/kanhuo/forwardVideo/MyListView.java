package com.eltetia.kanhuo.forwardVideo;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * The video list of activity_forward_video. RefreshLayout finds it among its children and watches
 * its scrolling to load older videos at its end.
 */
public class MyListView extends ListView {

	public MyListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
