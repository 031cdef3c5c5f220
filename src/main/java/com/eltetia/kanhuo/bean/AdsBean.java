/*
 * Only serves as the outer class of Ads, which holds one ad. Several fields, such as link_to,
 * mobile, name, address and amount, have setters but no getters, so nothing in this class reads
 * them back. The id and type are ints, while amount is kept as text.
 */
package com.eltetia.kanhuo.bean;

/**
 * A user's ad, one element of "data" in the answer of /api/ad/models/.
 */
public class AdsBean {

    /**
     * Static, so an Ads can be created without an AdsBean instance.
     */
    public static class Ads {
        private String title;
        private String link_to;
        private String show_image;
        private String mobile;
        private String name;
        private int advertising_type;
        private String address;
        private String description;
        /**
         * Numeric id of the ad.
         */
        private int advertising_id;
        /**
         * Stored as text, as it arrives, with no number parsing here.
         */
        private String amount;
        /** Position of the ad in the bottom-ad pager (0 for the ad just edited). */
        private int pageIndex;

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public void setLink_to(String link_to) {
            this.link_to = link_to;
        }

        public String getShow_image() {
            return show_image;
        }

        public void setShow_image(String show_image) {
            this.show_image = show_image;
        }

        public void setMobile(String mobile) {
            this.mobile = mobile;
        }

        public void setName(String name) {
            this.name = name;
        }

        /**
         * The ad type is a number, unlike the text type that AddImageActivity sends when it
         * uploads a picture ad.
         */
        public int getAdvertising_type() {
            return advertising_type;
        }

        public void setAdvertising_type(int advertising_type) {
            this.advertising_type = advertising_type;
        }

        public void setAddress(String address) {
            this.address = address;
        }

        public String getDescription() {
            return description;
        }

        public void setDescription(String description) {
            this.description = description;
        }

        public int getAdvertising_id() {
            return advertising_id;
        }

        public void setAdvertising_id(int advertising_id) {
            this.advertising_id = advertising_id;
        }

        public void setAmount(String amount) {
            this.amount = amount;
        }

        /**
         * Set by whoever builds the pager; it is not part of the server's ad data.
         */
        public void setPageIndex(int pageIndex) {
            this.pageIndex = pageIndex;
        }
    }
}
