package com.eltetia.kanhuo.ui;

import android.content.Context;

import com.eltetia.kanhuo.R;
import com.eltetia.kanhuo.littleArticle.ArticleDetailActivity;

/**
 * The picture card's share menu: the platforms and "save to the gallery". A share is also
 * reported to the server (ArticleDetailActivity.shareTypeToServer, with the platform's name).
 */
public class RoundSpinView2 extends RoundSpinView {

    private static final String SAVE = "save";

    public RoundSpinView2(Context context, MoreWindow moreWindow) {
        super(context, moreWindow);
    }

    @Override
    protected void addItems() {
        addPlatforms();
        addItem(R.string.web_share_save, SAVE);
    }

    @Override
    protected void onItemClick(String tag) {
        ArticleDetailActivity activity = (ArticleDetailActivity) getContext();
        if (SAVE.equals(tag)) {
            activity.save_images();
            moreWindow.dismiss();
        } else {
            activity.shareTypeToServer(tag);
            super.onItemClick(tag);
        }
    }

    public interface OnShareDismissListener {
        void onShareDismiss();
    }
}
