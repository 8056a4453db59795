package com.NorlaVo.EgyPets.model;

/**
 * A page of a channel's videos as parsed by Gson. Only the next page address is kept here; the
 * rows are parsed from the "data" array as DataBean.
 */
public class ChanelsVideoModel {

    private String next_page_url;

    public String getNext_page_url() {
        return next_page_url;
    }

    public static class DataBean {

        private String title;
        private String date;
        private String image;
        private String link;

        public String getTitle() {
            return title;
        }

        public String getDate() {
            return date;
        }

        public String getImage() {
            return image;
        }

        public String getLink() {
            return link;
        }
    }
}
