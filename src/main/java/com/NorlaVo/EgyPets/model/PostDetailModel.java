/*
 * Models a post's detail reply: "data" wraps the post itself and a comments page that holds the
 * next page address. The post's author uses the same UserBeanX type as comment authors, so one
 * author holder serves both. The comment and author types also have constructors, so rows can be
 * built in code as well as parsed.
 */
package com.NorlaVo.EgyPets.model;

/**
 * The whole reply of getPostDetails as parsed by Gson: the post and the current page of its
 * comments. The comment rows are parsed from "data.comments.data" as CommentsBean.DataBean.
 */
public class PostDetailModel {

    /**
     * Null when the reply lacks a "data" object or sends it as null; Gson sets nested objects only
     * when their keys hold objects.
     */
    private DataBeanX data;

    public DataBeanX getData() {
        return data;
    }

    public static class DataBeanX {

        private PostBean post;
        private CommentsBean comments;

        public PostBean getPost() {
            return post;
        }

        public CommentsBean getComments() {
            return comments;
        }

        public static class PostBean {

            private int id;
            private String text;
            private String image;
            /**
             * Unlike the count in PostModel's Post, this one has no setter, so it stays at the
             * parsed value.
             */
            private int comments_no;
            private long created_at;
            /**
             * Typed as the nested comment-author class, which is why PostBean reaches into
             * CommentsBean.DataBean for it.
             */
            private CommentsBean.DataBean.UserBeanX user;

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

            public long getCreated_at() {
                return created_at;
            }

            public CommentsBean.DataBean.UserBeanX getUser() {
                return user;
            }
        }

        public static class CommentsBean {

            /**
             * Null when the comments object has no "next_page_url" key or sends it as null.
             */
            private String next_page_url;

            public String getNext_page_url() {
                return next_page_url;
            }

            public static class DataBean {

                private int id;
                private String text;
                private String image;
                /**
                 * post_id and user_id have no getters, so only id, text and user can be read.
                 */
                private int post_id;
                private int user_id;
                private UserBeanX user;

                /**
                 * Stores each argument as given, including the user reference, with no checks.
                 */
                public DataBean(int id, String text, String image, int post_id, int user_id, UserBeanX user) {
                    this.id = id;
                    this.text = text;
                    this.image = image;
                    this.post_id = post_id;
                    this.user_id = user_id;
                    this.user = user;
                }

                public int getId() {
                    return id;
                }

                public String getText() {
                    return text;
                }

                public UserBeanX getUser() {
                    return user;
                }

                /**
                 * The author's id is stored but has no getter.
                 */
                public static class UserBeanX {

                    private int id;
                    private String name;
                    private String image;

                    public UserBeanX(int id, String name, String image) {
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
    }
}
