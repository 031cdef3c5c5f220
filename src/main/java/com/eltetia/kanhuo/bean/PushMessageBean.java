package com.eltetia.kanhuo.bean;

/**
 * Payload of a push message (JSON): shown as a dialog or a notification that opens url.
 */
public class PushMessageBean {

    private String title;
    private String content;
    private String url;

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    public String getUrl() {
        return url;
    }
}
