package com.eltetia.kanhuo.bean;

import java.util.List;

/**
 * Answer of /api/user/sideBar/: the signed-in user's side-menu data.
 */
public class PersonInfo {

    private int status;
    private Msg msg;

    public int getStatus() {
        return status;
    }

    public Msg getMsg() {
        return msg;
    }

    public static class Msg {
        private String name;
        private String mobile;
        private String portrait;
        private String title;
        private String authentic;
        private String user_authentic;
        /** Action keys the user already has: side-menu rows with these actions are left out. */
        private List<String> action;
        /** The user's own link, used for the row whose action is 1. */
        private String link;

        public String getName() {
            return name;
        }

        public String getMobile() {
            return mobile;
        }

        public String getPortrait() {
            return portrait;
        }

        public String getTitle() {
            return title;
        }

        public String getAuthentic() {
            return authentic;
        }

        public String getUser_authentic() {
            return user_authentic;
        }

        public List<String> getAction() {
            return action;
        }

        public String getLink() {
            return link;
        }
    }
}
