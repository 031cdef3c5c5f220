/*
 * Builds one centred TextView per share target, tagged with the target's name, and adds the copy
 * item last. It then arranges the items evenly on a circle inside a square. Each item is measured
 * as a square a quarter of the view's side, and layout puts item 0 at the top and goes clockwise.
 * A tap reads the item's tag back and hands it to the MoreWindow: the copy tag copies the link,
 * and any other tag shares. Subclasses change the items and the tap handling by overriding
 * addItems and onItemClick.
 */
package com.eltetia.kanhuo.ui;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.eltetia.kanhuo.R;

/**
 * The share targets of a MoreWindow set on a circle; a tap on a target shares to it (or copies
 * the link).
 */
public class RoundSpinView extends ViewGroup implements View.OnClickListener {

    private static final String COPY = "copy";

    protected MoreWindow moreWindow;

    /**
     * addItems is called from this constructor, so a subclass's override runs before that
     * subclass's own instance fields are set and must not rely on them.
     */
    public RoundSpinView(Context context, MoreWindow moreWindow) {
        super(context);
        this.moreWindow = moreWindow;
        addItems();
    }

    protected void addItems() {
        addPlatforms();
        addItem(R.string.web_share_copy, COPY);
    }

    protected void addPlatforms() {
        addItem(R.string.web_share_wechat, Wechat.NAME);
        addItem(R.string.web_share_moments, WechatMoments.NAME);
        addItem(R.string.web_share_qq, QQ.NAME);
        addItem(R.string.web_share_qzone, QZone.NAME);
        addItem(R.string.web_share_weibo, SinaWeibo.NAME);
    }

    protected void addItem(int textRes, String tag) {
        TextView item = new TextView(getContext());
        item.setText(textRes);
        item.setTag(tag);
        item.setGravity(Gravity.CENTER);
        item.setTextColor(getResources().getColor(R.color.web_on_button));
        item.setBackgroundResource(R.drawable.web_spin_item);
        item.setOnClickListener(this);
        addView(item);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        // An UNSPECIFIED height, as in a vertical scroll, takes the width as the side; otherwise
        // the smaller size wins, so a 400 by 600 spec gives a 400 square with 100 px items.
        int size = MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.UNSPECIFIED ? width : Math.min(width, height);
        int itemSpec = MeasureSpec.makeMeasureSpec(size / 4, MeasureSpec.EXACTLY);
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).measure(itemSpec, itemSpec);
        }
        setMeasuredDimension(size, size);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int count = getChildCount();
        int w = r - l;
        int h = b - t;
        for (int i = 0; i < count; i++) {
            View child = getChildAt(i);
            int item = child.getMeasuredWidth();
            // Centres lie on a circle inset by half an item so that items stay inside: a 400 px
            // side with 100 px items gives radius 150, and item 0 at -90° lands at x 150, y 0,
            // touching the top edge.
            int radius = (Math.min(w, h) - item) / 2;
            double angle = Math.toRadians(360.0 * i / count - 90);
            int x = (int) (w / 2 + radius * Math.cos(angle)) - item / 2;
            int y = (int) (h / 2 + radius * Math.sin(angle)) - item / 2;
            child.layout(x, y, x + item, y + item);
        }
    }

    @Override
    public void onClick(View v) {
        // Every child gets a String tag in addItem, so this cast holds for any item added there.
        onItemClick((String) v.getTag());
    }

    protected void onItemClick(String tag) {
        if (COPY.equals(tag)) {
            moreWindow.copyLink();
        } else {
            moreWindow.share(tag);
        }
    }

    public interface OnShareDismissListener {
        void onShareDismiss();
    }
}
