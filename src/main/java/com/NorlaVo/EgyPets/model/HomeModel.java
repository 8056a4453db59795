/*
 * Describes one page of the classified list as Gson builds it. The page object keeps the address
 * of the following page, and each row is a ClassifedModel with its own category and user objects.
 * Rows are plain holders: the like flag, like count and view count can be changed after parsing,
 * and the other fields are read-only.
 */
package com.NorlaVo.EgyPets.model;

import java.util.ArrayList;

/**
 * A page of classifieds as parsed by Gson. Only the next page address is kept here; the rows are
 * parsed from the "data" array as ClassifedModel.
 */
public class HomeModel {

    /**
     * Null when the reply has no "next_page_url" key or sends it as null, as Gson does with any
     * missing object field.
     */
    private String next_page_url;

    public String getNext_page_url() {
        return next_page_url;
    }

    public static class ClassifedModel {

        private int id;
        private String name;
        private String description;
        private int price;
        private ArrayList<String> images;
        private CategoryBean category;
        private UserBean user;
        /**
         * is_liked, likes and views have setters that change only this in-memory row.
         */
        private boolean is_liked;
        private long created_at;
        private int likes;
        private int views;

        public int getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        public String getDescription() {
            return description;
        }

        public int getPrice() {
            return price;
        }

        public ArrayList<String> getImages() {
            return images;
        }

        public CategoryBean getCategory() {
            return category;
        }

        public UserBean getUser() {
            return user;
        }

        public boolean isIs_liked() {
            return is_liked;
        }

        public void setIs_liked(boolean is_liked) {
            this.is_liked = is_liked;
        }

        public long getCreated_at() {
            return created_at;
        }

        public int getLikes() {
            return likes;
        }

        public void setLikes(int likes) {
            this.likes = likes;
        }

        public int getViews() {
            return views;
        }

        public void setViews(int views) {
            this.views = views;
        }
    }

    /**
     * Unlike the category in ClassifiedDetailModel, this one has no id, only a name and a colour.
     */
    public static class CategoryBean {

        private String name;
        private String color;

        public String getName() {
            return name;
        }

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
