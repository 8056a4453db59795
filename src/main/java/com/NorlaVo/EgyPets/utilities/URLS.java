/*
 * Holds the backend API endpoint addresses as string constants, each made by appending a path to
 * one shared base, so moving the server means editing Base alone. Every value is a compile-time
 * constant expression, which Java inlines into the classes that read it, so those classes must be
 * recompiled to pick up a change.
 */
package com.NorlaVo.EgyPets.utilities;

public class URLS
{


    //Base URL
    public static final String Base = "https://service.example/api/";

    //Link
    public static final String serviceType = Base;
    public static final String getPosts = serviceType + "getPosts?lang=";
    /**
     * A trailing slash means the caller appends an identifier as the last path segment, as with
     * serviceDetail, classifedDetail and Region.
     */
    public static final String postDetail = serviceType + "getPostDetails/";
    public static final String getFavourites = serviceType + "getFavourites";
    public static final String addFavourite = serviceType + "addFavourite";
    /**
     * Unlike addFavourite, this one carries its parameter in the query string, so the classified
     * id is appended straight after the equals sign.
     */
    public static final String delFavourite = serviceType + "removeFavourite?classified_id=";
    public static final String registerServer = serviceType + "registerServer";
    public static final String updateProfile = serviceType + "updateProfile";
    public static final String createPost = serviceType + "createPost";
    public static final String updatePost = serviceType + "updatePost";
    public static final String removePost = serviceType + "removePost";
    public static final String removeClassified = serviceType + "removeClassified";
    public static final String updateClassified = serviceType + "updateClassified";
    public static final String channels = serviceType + "channels";
    public static final String postComment = serviceType + "postComment";
    public static final String serviceCategory = serviceType + "getServicesCategories?lang=";
    public static final String serviceDetail = serviceType + "getServiceDetails/";
    public static final String searchService = serviceType + "searchServices";
    public static final String reportPost = serviceType + "reportPost";
    public static final String getCloseServices = serviceType + "getCloseServices";
    public static final String service = serviceType + "getServices";
    public static final String AppInfo = serviceType + "getInfo?lang=";
    public static final String news = serviceType + "news";
    public static final String getMyPosts = serviceType + "getMyPosts";
    public static final String contactUs = serviceType + "contact";
    public static final String Classifed = serviceType + "getClassifieds";
    public static final String classifedDetail = serviceType + "getClassifiedDetails/";
    public static final String getMyClassifieds = serviceType + "getMyClassifieds";
    public static final String searchClassifieds = serviceType + "searchClassifieds";
    /**
     * The constant names addAds and Classifed differ from the paths they point to,
     * createClassified and getClassifieds.
     */
    public static final String addAds = serviceType + "createClassified";
    public static final String City = serviceType + "getCities?lang=";
    public static final String Category = serviceType + "getClassifiedsCategories?lang=";
    public static final String Region = serviceType + "getRegions/";
    public static final String Login = serviceType + "signin";
    public static final String Register = serviceType + "registerUser";
    public static final String LoginFasebook = serviceType + "registerUserFacebook";
    public static final String LoginGoogle = serviceType + "registerUserGoogle";
    public static final String changePassword = serviceType + "changePassword";
    public static final String Forget = serviceType + "forgetPassword";
    public static final String Animal = serviceType + "getAnimalTypes?lang=";


}
