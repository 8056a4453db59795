/*
 * Groups shared constants: font file names for the two languages, an enum of request verbs, and an
 * enum of tags. CallBackInterface returns one of these tags with each result or failure, so a
 * single listener can tell its requests apart.
 */
package com.NorlaVo.EgyPets.utilities;

public class ActivityHelper {
    private static final String TAG = ActivityHelper.class.getSimpleName();
    /**
     * Both language font names point to the same file. They are public and not final, so other
     * code can reassign them.
     */
    public static String FONT_NAME_EN = "font.otf";
    public static String FONT_NAME_AR = "font.otf";




    /**
     * The verb a request is sent with.
     */
    public enum RequestType {
        Post,
        Get,
        Put,
        Delete
    }

    /**
     * Each constant labels one kind of request. Pagination requests have their own tags, so a
     * listener can tell a first page from a later one.
     */
    public enum Tags {

        Login,
        LoginFasebook,
        LoginGoogle,
        Register,
        Edit,
        changePassword,
        Forget,
        contactUs,
        City,
        Region,
        serviceType,

        Animal,
        Category,
        Classifed,
        ClassifedPaganation,
        classifedDetail,

        addFavourit,
        deleteFavourit,

        Service,
        serviceDetail,
        servicePaganation,
        Posts,
        postDetail,
        postDetailPaganation,
        AppInfo,
        getPosts,
        getPostsPaganation,
        reportPost,
        postComment,
        createPost,
        addAds,
        getFavourites,
        FavouritPaganation,
        getCloseServices,
        searchClassifieds,
        searchService,
        searchClassifiedsPaganation,
        EditPost,
        DelPost,
        News,
        NewsPaganation,
        Chanels,
        ChanelsPaganation,
        Vidoes,
        VideosPagination

    }

}
