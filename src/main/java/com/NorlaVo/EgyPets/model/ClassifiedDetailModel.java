/*
 * Holds one classified as Gson builds it. The outer object only wraps the "data" object, which
 * carries the ad's text, its numbers, its image list and four nested objects. City, region and
 * animal share one id-and-name holder, and the category extends that holder with a colour. Except
 * for the like flag, every field is read-only once parsed.
 */
package com.NorlaVo.EgyPets.model;

import java.util.ArrayList;

/**
 * The whole reply of getClassifiedDetails as parsed by Gson; the classified sits under "data".
 */
public class ClassifiedDetailModel {

    /**
     * Stays null when the reply has no "data" key or sends it as null, because Gson sets a nested
     * object only when its key holds an object.
     */
    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public static class DataBean {

        private int id;
        private String name;
        private String description;
        private String phone;
        /**
         * Price, likes, views and id are primitives, so a missing or null key leaves them at 0
         * rather than null.
         */
        private int price;
        private int likes;
        private int views;
        /**
         * Gson matches this field to the "is_liked" key by its exact name, so renaming it would
         * stop the flag from being filled.
         */
        private boolean is_liked;
        private long created_at;
        private ArrayList<String> images;
        private UserBean user;
        private CategoryBean category;
        private NameBean city;
        private NameBean region;
        private NameBean animal;

        public int getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        public String getDescription() {
            return description;
        }

        public String getPhone() {
            return phone;
        }

        public int getPrice() {
            return price;
        }

        public int getLikes() {
            return likes;
        }

        public int getViews() {
            return views;
        }

        public boolean isIs_liked() {
            return is_liked;
        }

        /**
         * Changes only this parsed copy in memory; nothing here sends the change anywhere.
         */
        public void setIs_liked(boolean is_liked) {
            this.is_liked = is_liked;
        }

        public long getCreated_at() {
            return created_at;
        }

        public ArrayList<String> getImages() {
            return images;
        }

        public UserBean getUser() {
            return user;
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

        public NameBean getAnimal() {
            return animal;
        }
    }

    /**
     * City, region and animal: an id and a name.
     */
    public static class NameBean {

        private int id;
        private String name;

        public int getId() {
            return id;
        }

        public String getName() {
            return name;
        }
    }

    /**
     * Gson also fills the fields inherited from NameBean, so a category carries id, name and
     * color.
     */
    public static class CategoryBean extends NameBean {

        private String color;

        public String getColor() {
            return color;
        }
    }

    public static class UserBean {

        private String name;
        private String image;

        public String getName() {
            return name;
        }

        public String getImage() {
            return image;
        }
    }
}
