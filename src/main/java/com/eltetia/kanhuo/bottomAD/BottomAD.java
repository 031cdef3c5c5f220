/*
 * Shows one ad at a time from the static adData list and pages through it in a ring. The index
 * current is static too, so all views and getCurrentBottomAD share it. Each new view resets it to
 * 0 before its first draw. When the list is empty, the view hides itself and clicks do nothing.
 */
package com.eltetia.kanhuo.bottomAD;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.eltetia.kanhuo.R;
import com.eltetia.kanhuo.bean.AdsBean;
import com.eltetia.kanhuo.common.MyApplication;
import com.eltetia.kanhuo.util.showImage;

import java.util.ArrayList;
import java.util.List;

/**
 * The user's bottom ads under an article, one at a time: its picture, title and text, with
 * buttons to page to the previous and next ad. The screens fill adData; a new BottomAD starts
 * at the first ad.
 */
public class BottomAD extends LinearLayout implements View.OnClickListener {

    /**
     * Other code fills this list, and showCurrent reads it only when it draws. A change shows up
     * on the next page turn or in the next new view.
     */
    public static List<AdsBean.Ads> adData = new ArrayList<AdsBean.Ads>();
    private static int current;

    private ImageView image;
    private TextView title;
    private TextView text;

    public BottomAD(Context context) {
        this(context, null);
    }

    public BottomAD(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.web_bottom_ad, this, true);
        image = (ImageView) findViewById(R.id.bottom_ad_image);
        title = (TextView) findViewById(R.id.bottom_ad_title);
        text = (TextView) findViewById(R.id.bottom_ad_text);
        findViewById(R.id.bottom_ad_prev).setOnClickListener(this);
        findViewById(R.id.bottom_ad_next).setOnClickListener(this);
        current = 0;
        showCurrent();
    }

    /** The ad shown now; an empty ad when the user has none. */
    public static AdsBean.Ads getCurrentBottomAD() {
        return adData.isEmpty() ? new AdsBean.Ads() : adData.get(current);
    }

    @Override
    public void onClick(View v) {
        if (adData.isEmpty()) {
            return;
        }
        switch (v.getId()) {
            case R.id.bottom_ad_prev:
                // Adding the size before subtracting keeps the value from going negative. With 3
                // ads, prev from 0 gives (0 + 3 - 1) % 3 = 2, the last ad.
                current = (current + adData.size() - 1) % adData.size();
                break;
            case R.id.bottom_ad_next:
                // With 3 ads, next from 2 gives 3 % 3 = 0, which wraps to the first ad.
                current = (current + 1) % adData.size();
                break;
            default:
                break;
        }
        showCurrent();
    }

    private void showCurrent() {
        if (adData.isEmpty()) {
            setVisibility(View.GONE);
            return;
        }
        setVisibility(View.VISIBLE);
        AdsBean.Ads ad = adData.get(current);
        title.setText(ad.getTitle());
        text.setText(ad.getDescription());
        String url = ad.getShow_image();
        // An image path without "http" is taken as relative to the app's base URL, which is put in
        // front of it. A full link is used as it is.
        if (!url.contains("http")) {
            url = MyApplication.getInstance().getUrl() + url;
        }
        showImage.show(url, image, false, true, R.drawable.web_bottom_ad_default);
    }
}
