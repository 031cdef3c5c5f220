package com.eltetia.kanhuo.socialShare;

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

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getImagePath() {
        return imagePath;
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
}
