/*
 * The menu is laid out at negative x, left of the group's origin, and the main screen at x 0.
 * Opening scrolls the group to minus the menu width, which moves both children right and leaves a
 * fifth of the main screen in sight. A Scroller runs the slide over 250 ms and computeScroll
 * applies one step per frame. menuShowing holds the target state, and onLayout uses it to restore
 * the scroll position when no slide is running.
 */
package com.eltetia.kanhuo.activitys;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Scroller;

/**
 * Holds the side menu (first child) and the main screen (second child).
 * The menu lies left of the main screen; opening it slides both to the right
 * so that a strip of the main screen stays in sight.
 */
public class SlideMenu extends ViewGroup {

    private static final int DURATION = 250;
    private Scroller scroller;
    private boolean menuShowing = false;

    public SlideMenu(Context context, AttributeSet attrs) {
        super(context, attrs);
        scroller = new Scroller(context);
    }

    private int getMenuWidth() {
        // Four fifths of the width: at 1080 px the menu is 864 px, so 216 px of the main screen
        // stays visible.
        return getWidth() * 4 / 5;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        View menu = getChildAt(0);
        View main = getChildAt(1);
        // The menu is measured with the same 4/5 width that getMenuWidth uses, so scrolling by
        // that amount uncovers it exactly. Exactly two children are read, at index 0 and 1.
        menu.measure(MeasureSpec.makeMeasureSpec(width * 4 / 5, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
        main.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        View menu = getChildAt(0);
        View main = getChildAt(1);
        // The menu's right edge is at 0, so it can only be seen while the group is scrolled to a
        // negative x.
        menu.layout(-menu.getMeasuredWidth(), 0, 0, menu.getMeasuredHeight());
        main.layout(0, 0, main.getMeasuredWidth(), main.getMeasuredHeight());
        // During a slide the Scroller owns the position, so layout leaves it alone and does not
        // make it jump.
        if (scroller.isFinished()) {
            scrollTo(menuShowing ? -getMenuWidth() : 0, 0);
        }
    }

    public void openMenu() {
        menuShowing = true;
        slideTo(-getMenuWidth());
    }

    public void closeMenu() {
        menuShowing = false;
        slideTo(0);
    }

    public boolean isMainScreenShowing() {
        return !menuShowing;
    }

    public void enableChildrenCache() {
        setChildrenDrawingCacheEnabled(true);
    }

    private void slideTo(int x) {
        // Stops any slide still running and starts from the current scrollX, so a reversal halfway
        // through continues from where the views are.
        scroller.forceFinished(true);
        scroller.startScroll(getScrollX(), 0, x - getScrollX(), 0, DURATION);
        invalidate();
    }

    @Override
    public void computeScroll() {
        if (scroller.computeScrollOffset()) {
            scrollTo(scroller.getCurrX(), 0);
            // The new draw calls computeScroll again, one step per frame, until the Scroller
            // reports it has finished.
            postInvalidate();
        }
    }
}
