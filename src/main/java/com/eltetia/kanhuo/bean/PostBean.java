package com.eltetia.kanhuo.bean;

/**
 * Answer of /api/post/id/: msg is the post_id of the post behind a link.
 */
public class PostBean {

    private int msg;

    public int getMsg() {
        return msg;
    }
}
