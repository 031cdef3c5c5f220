/*
 * Holds the parsed side-menu answer as read-only data: the top level has the status and the host
 * list, Msg has the app's name, contacts and images, and Sidebar has the menu rows. The rows come
 * as one flat list. A reader builds the menu by taking each type 1 row and attaching to it any
 * type 2 row whose sidebar_id equals that row's id.
 */
package com.eltetia.kanhuo.bean;

import java.util.ArrayList;
import java.util.List;

/**
 * Answer of /api/oem/total_info/: the app's own data, its side-menu rows, and in data the
 * whitelisted hosts.
 */
public class SideMenu {

    private int status;
    private Msg msg;
    private ArrayList<String> data;

    public int getStatus() {
        return status;
    }

    public Msg getMsg() {
        return msg;
    }

    public ArrayList<String> getData() {
        return data;
    }

    public static class Msg {
        private String name;
        private String domain;
        private String service_tel;
        private String official_service;
        private String logo;
        private String sidebar_img;
        private List<Sidebar> sidebar;

        public String getName() {
            return name;
        }

        public String getDomain() {
            return domain;
        }

        public String getService_tel() {
            return service_tel;
        }

        public String getOfficial_service() {
            return official_service;
        }

        public String getLogo() {
            return logo;
        }

        public String getSidebar_img() {
            return sidebar_img;
        }

        public List<Sidebar> getSidebar() {
            return sidebar;
        }
    }

    /**
     * One side-menu row. type 1 is a row of its own; type 2 is the second tab of the row whose
     * id equals its sidebar_id.
     */
    public static class Sidebar {
        private int id;
        /**
         * Only type 2 rows use this field. It holds the id of the type 1 row that this tab belongs
         * to.
         */
        private int sidebar_id;
        private String name;
        private String icon;
        private String link;
        /**
         * PersonInfo lists the user's actions as strings, so matching a row needs the text form of
         * this int: 3 here matches "3" there. A matched row is left out, and the row with action 1
         * uses the user's link.
         */
        private int action;
        private int type;

        public int getId() {
            return id;
        }

        public int getSidebar_id() {
            return sidebar_id;
        }

        public String getName() {
            return name;
        }

        public String getIcon() {
            return icon;
        }

        public String getLink() {
            return link;
        }

        public int getAction() {
            return action;
        }

        public int getType() {
            return type;
        }
    }
}
