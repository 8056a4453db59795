package com.NorlaVo.EgyPets.model;

/**
 * A page of channels as parsed by Gson. Only the next page address is kept here; the rows are
 * parsed from the "data" array as DataBean.
 */
public class ChanelsModel {

    private String next_page_url;

    public String getNext_page_url() {
        return next_page_url;
    }

    public static class DataBean {

        private int id;
        private String name;
        private String image;

        public int getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        public String getImage() {
            return image;
        }
    }
}
