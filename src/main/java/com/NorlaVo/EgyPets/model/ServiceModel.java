/*
 * Models a services page reply: "data" holds a services page, with its next page address, and a
 * special service. The special service reuses the row type by extending it, so one row layout
 * serves both. City, region and category follow the same name-plus-colour pattern as the service
 * detail model but are separate classes.
 */
package com.NorlaVo.EgyPets.model;

/**
 * The whole reply of getServices as parsed by Gson: the page of services and the optional special
 * service. The rows are parsed from "data.services.data" as DataBeanX.ServicesBean.DataBean.
 */
public class ServiceModel {

    private DataBeanX data;

    public DataBeanX getData() {
        return data;
    }

    public static class DataBeanX {

        private ServicesBean services;
        /**
         * Null when the reply has no "special" object or sends it as null, so check it before use.
         */
        private SpecialBean special;

        public ServicesBean getServices() {
            return services;
        }

        public SpecialBean getSpecial() {
            return special;
        }

        public static class ServicesBean {

            /**
             * Null when the key is missing or null in the reply.
             */
            private String next_page_url;

            public String getNext_page_url() {
                return next_page_url;
            }

            public static class DataBean {

                private int id;
                private String name;
                /**
                 * open is read as sent; this class does not work it out from time_from and
                 * time_to.
                 */
                private boolean open;
                private String time_from;
                private String time_to;
                private String image;
                private CategoryBean category;
                /**
                 * These NameBean and CategoryBean types are ServiceModel's own, not the ones in
                 * ServiceDetialModel, so the two cannot be swapped.
                 */
                private NameBean city;
                private NameBean region;

                public int getId() {
                    return id;
                }

                public String getName() {
                    return name;
                }

                public boolean isOpen() {
                    return open;
                }

                public String getTime_from() {
                    return time_from;
                }

                public String getTime_to() {
                    return time_to;
                }

                public String getImage() {
                    return image;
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
            }
        }

        /**
         * The special service has the same fields as a service row.
         */
        public static class SpecialBean extends ServicesBean.DataBean {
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

    public static class CategoryBean extends NameBean {

        private String color;

        public String getColor() {
            return color;
        }
    }
}
