/*
 * Holds the answer's status and its list of short articles, each with an id, text, time and a paid
 * flag.
 */
package com.eltetia.kanhuo.bean;

import java.util.ArrayList;

/**
 * Answer of /api/joke/list/: the little articles (short texts), newest first.
 */
public class ArticleListBean {

    /**
     * Status code of the answer.
     */
    private int status;
    private ArrayList<InfoBean> info;

    public int getStatus() {
        return status;
    }

    public ArrayList<InfoBean> getInfo() {
        return info;
    }

    public static class InfoBean {
        /**
         * The id is kept as a string even though it is an id.
         */
        private String joke_id;
        private String text;
        /** yyyy-MM-dd HH:mm:ss */
        private String pub_time;
        /** "1" free, "2" paid */
        private String free;

        public String getJoke_id() {
            return joke_id;
        }

        public String getText() {
            return text;
        }

        public String getPub_time() {
            return pub_time;
        }

        /**
         * A string flag, so callers compare it with "1" or "2" and not with numbers.
         */
        public String getFree() {
            return free;
        }
    }
}
