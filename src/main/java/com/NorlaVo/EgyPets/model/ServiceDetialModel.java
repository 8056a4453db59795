/*
 * Models one service's detail reply: "data" wraps the service with its location, hours, contact
 * fields, images and view count. City and region share a name-only holder, and the category
 * extends it with a colour. Every field is read-only after parsing.
 */
package com.NorlaVo.EgyPets.model;

import java.util.ArrayList;

/**
 * The whole reply of getServiceDetails as parsed by Gson; the service sits under "data".
 */
public class ServiceDetialModel {

    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public static class DataBean {

        private String name;
        private String image;
        /**
         * Latitude and longitude are kept as the strings sent, so any numeric use needs parsing,
         * and a missing key leaves them null.
         */
        private String latitude;
        private String longitude;
        private CategoryBean category;
        private NameBean city;
        private NameBean region;
        /**
         * Opening hours are also kept as raw strings, in whatever format the reply sends.
         */
        private String time_from;
        private String time_to;
        private boolean accept_visa;
        private String facebook;
        private String whatsapp;
        private String description;
        /**
         * views defaults to 0 and accept_visa to false when their keys are missing, since both are
         * primitives.
         */
        private int views;
        private ArrayList<String> images;
        /**
         * phones is one string rather than a list like images.
         */
        private String phones;

        public String getName() {
            return name;
        }

        public String getImage() {
            return image;
        }

        public String getLatitude() {
            return latitude;
        }

        public String getLongitude() {
            return longitude;
        }

        public CategoryBean getCategory() {
            return category;
        }

        public NameBean getCity() {
            return city;
        }

        public NameBean getRegion() {
            return region;
        }

        public String getTime_from() {
            return time_from;
        }

        public String getTime_to() {
            return time_to;
        }

        public boolean isAccept_visa() {
            return accept_visa;
        }

        public String getFacebook() {
            return facebook;
        }

        public String getWhatsapp() {
            return whatsapp;
        }

        public String getDescription() {
            return description;
        }

        public int getViews() {
            return views;
        }

        public ArrayList<String> getImages() {
            return images;
        }

        public String getPhones() {
            return phones;
        }
    }

    /**
     * City and region: a name.
     */
    public static class NameBean {

        private String name;

        public String getName() {
            return name;
        }
    }

    /**
     * Gson fills the inherited name too, so a category carries name and color.
     */
    public static class CategoryBean extends NameBean {

        private String color;

        public String getColor() {
            return color;
        }
    }
}
