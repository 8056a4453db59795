/*
 * Models a page of posts: "data" carries the next page address, and each row is a Post with its
 * own author holder. Only the comment count can be changed after parsing.
 */
package com.NorlaVo.EgyPets.model;

/**
 * The whole reply of getPosts / getMyPosts as parsed by Gson. Only the next page address is kept;
 * the rows are parsed from "data.data" as DataBeanX.Post.
 */
public class PostModel {

    /**
     * Null when the reply lacks a "data" object, so the next page address is reached only through
     * a non-null wrapper.
     */
    private DataBeanX data;

    public DataBeanX getData() {
        return data;
    }

    public static class DataBeanX {

        private String next_page_url;

        public String getNext_page_url() {
            return next_page_url;
        }

        public static class Post {

            private int id;
            private String text;
            private String image;
            private int comments_no;
            private long created_at;
            /**
             * This UserBean is the one declared at the top level of PostModel, not a type shared
             * with another model.
             */
            private UserBean user;

            public int getId() {
                return id;
            }

            public String getText() {
                return text;
            }

            public String getImage() {
                return image;
            }

            public int getComments_no() {
                return comments_no;
            }

            /**
             * Changes only this row in memory; the setter takes any int, negative values included.
             */
            public void setComments_no(int comments_no) {
                this.comments_no = comments_no;
            }

            public long getCreated_at() {
                return created_at;
            }

            public UserBean getUser() {
                return user;
            }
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
