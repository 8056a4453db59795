/*
 * Holds a news item's title and description as Gson builds them, plus comment and commenter
 * holders that can also be built by hand through their constructors.
 */
package com.NorlaVo.EgyPets.model;

/**
 * One news item as parsed by Gson. Its comments are parsed from the "comments" array as
 * CommentsBean.
 */
public class NewsDetailesModel {

    private String title;
    private String description;

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public static class CommentsBean {

        /**
         * id and image have no getters here, so only the comment text and its user can be read
         * from outside.
         */
        private int id;
        private String comment;
        private String image;
        private UserBean user;

        /**
         * Stores each argument as given and keeps the same user reference.
         */
        public CommentsBean(int id, String comment, String image, UserBean user) {
            this.id = id;
            this.comment = comment;
            this.image = image;
            this.user = user;
        }

        public String getComment() {
            return comment;
        }

        public UserBean getUser() {
            return user;
        }

        public static class UserBean {

            private int id;
            private String name;
            private String image;

            public UserBean(int id, String name, String image) {
                this.id = id;
                this.name = name;
                this.image = image;
            }

            public String getName() {
                return name;
            }

            public String getImage() {
                return image;
            }
        }
    }
}
