package com.eltetia.kanhuo.socialShare;

import cn.sharesdk.framework.Platform;

/**
 * What a share window hands to a platform: the page (url, title, text, picture) or, for a
 * picture share, the local file in imagePath. shareType is the platform's share type
 * (Platform.SHARE_IMAGE, SHARE_WEBPAGE, ...).
 */
public class ShareModel {

    private String imageUrl;
    private String text;
    private String title;
    private String url;
    private String imagePath;
    private int shareType;

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public void setText(String text) {
        this.text = text;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setImagePath(String imagePath) {
        this.imagePath = imagePath;
    }

    public int getShareType() {
        return shareType;
    }

    public void setShareType(int shareType) {
        this.shareType = shareType;
    }

    /** The platform's share parameters for this model (both share windows share with these). */
    public Platform.ShareParams toShareParams() {
        Platform.ShareParams sp = new Platform.ShareParams();
        sp.setShareType(shareType);
        sp.setTitle(title);
        sp.setTitleUrl(url);
        sp.setText(text);
        sp.setUrl(url);
        sp.setImageUrl(imageUrl);
        sp.setImagePath(imagePath);
        return sp;
    }
}
