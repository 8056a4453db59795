/*
 * Robolectric tests of the classified screens against the backend. They cover Home's list with its
 * banners, category and animal filters, paging and pull-to-refresh, then likes, the details
 * screen, adding and editing an ad, My Ads, search and favourites. Data is prepared either through
 * the screens or straight through api, which posts JSON as another user or an earlier session
 * would. signUp registers a fresh user for each test that needs one, so tests don't share ads or
 * likes, and System.nanoTime in names keeps each run's classifieds apart. The paused main looper
 * is driven by frame and waitFor.
 */
package com.NorlaVo.EgyPets;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Looper;
import android.provider.Settings;
import android.support.design.widget.NavigationView;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import com.NorlaVo.EgyPets.activity.AddadsActivity;
import com.NorlaVo.EgyPets.activity.AdsActivity;
import com.NorlaVo.EgyPets.activity.ClassifiedDetailsActivity;
import com.NorlaVo.EgyPets.activity.MyAdsActivity;
import com.NorlaVo.EgyPets.activity.SearchActivity;
import com.NorlaVo.EgyPets.fragment.FavouritFragment;
import com.NorlaVo.EgyPets.model.UserModel;
import com.NorlaVo.EgyPets.utilities.ActivityHelper;
import com.NorlaVo.EgyPets.utilities.ResourceUtil;
import com.NorlaVo.EgyPets.utilities.SharedPrefManager;
import com.google.gson.Gson;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Classifieds: browse, details, add and edit, my ads, search and favourites. */
public class ClassifiedsTest extends AppTest {

    // ---- helpers shared with ClassifiedRulesTest

    /** Runs the paused looper's clock a little, so that views lay out and spinners report. */
    static void frame() {
        // idleFor moves the paused clock forward by 50 ms and runs whatever falls due. A plain
        // idle would run only tasks already due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
    }

    /** The row of a list that shows this text, scrolled into view. */
    static View rowWith(RecyclerView list, String text) {
        // Each index is scrolled into view before its texts are read, because a RecyclerView holds
        // views only for rows near the screen. A missing text fails the test instead of returning
        // null.
        for (int i = 0; i < rows(list); i++)
            if (texts(row(list, i)).contains(text))
                return row(list, i);
        throw new AssertionError(text + " is not in the list");
    }

    /** The text of one view id in every row of a list. */
    static List<String> allTexts(RecyclerView list, int id) {
        List<String> out = new ArrayList<>();
        // Rows are read one by one through row, so rows off screen are bound too, and the list
        // keeps adapter order.
        for (int i = 0; i < rows(list); i++)
            out.add(((TextView) row(list, i).findViewById(id)).getText().toString());
        return out;
    }

    /**
     * The drawable resource id the ImageView was set from, used to tell the filled heart from the
     * outline.
     */
    static int drawable(View image) {
        return shadowOf(((ImageView) image).getDrawable()).getCreatedFromResId();
    }

    static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /** The prompt shown last (support AlertDialog). */
    static AlertDialog prompt() {
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    /** Calls the backend directly, to set up data the way another user or an earlier session would. */
    static JSONObject api(String name, JSONObject body) throws Exception {
        // The reply body is parsed whole as a JSON object, so a reply that is not JSON throws
        // here.
        return new JSONObject(new OkHttpClient().newCall(new Request.Builder().url("https://classifieds.example/api/" + name)
                .post(RequestBody.create(MediaType.parse("application/json"), body.toString())).build()).execute().body().string());
    }

    /**
     * A new user signed up as RegisterActivity does, from this device (which gets an id of its own, as a phone
     * has), and kept signed in; the banners count as seen.
     */
    static UserModel signUp() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // Writes a new ANDROID_ID before ResourceUtil.getDeviceId is asked for the device id sent
        // with the registration, so each user comes from its own device.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "t1" + System.nanoTime());
        JSONObject user = api("registerUser", new JSONObject().put("name", "Tester").put("password", "secret789")
                .put("email", "t1." + System.nanoTime() + "@service.example").put("device_id", ResourceUtil.getDeviceId(app)));
        // The answer's data object is mapped straight to UserModel, whose api token the later api
        // calls use.
        UserModel model = new Gson().fromJson(user.getJSONObject("data").toString(), UserModel.class);
        SharedPrefManager.getInstance(app).userLogin(model);
        // Counts the banners as seen, so tests that open Home start from the list.
        ResourceUtil.saveFirstTime1(false, app);
        return model;
    }

    /** A classified of the user with this name (Adoption, Birds, Cairo - Nasr City) and some photos. */
    static void create(UserModel user, String name, int photos) throws Exception {
        // Each photo entry repeats the same base string with a png extension. With photos 0 an
        // empty images array is sent.
        JSONArray images = new JSONArray();
        for (int i = 0; i < photos; i++)
            images.put(new JSONObject().put("base", "AAAA").put("extension", "png"));
        // Category 2, animal 3, city 1 and region 1 are the ids that the doc comment names
        // Adoption, Birds and Cairo - Nasr City. The price of 750 shows as "750 EGP" on the
        // details screen.
        JSONObject answer = api("createClassified", new JSONObject().put("api_token", user.getApiToken()).put("name", name)
                .put("description", "Test bird").put("phone", "01055555555").put("price", 750).put("category_id", 2)
                .put("animal_id", 3).put("city_id", 1).put("region_id", 1).put("images", images));
        // The whole answer is the failure message, so a refused create reports the backend's
        // reason.
        assertTrue(answer.toString(), answer.getBoolean("status"));
    }

    /**
     * Returns only once the first page of classifieds has rows, so callers can click a row at
     * once.
     */
    static HomeActivity home() throws Exception {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        RecyclerView list = home.findViewById(R.id.mrecycle_classifed);
        waitFor(() -> rows(list) > 0);
        return home;
    }

    /**
     * started reads every intent this screen started and keeps the last one of the class, so
     * earlier unrelated starts do not get in the way.
     */
    static <T extends Activity> T open(Class<T> type, Activity from) {
        return Robolectric.buildActivity(type, started(from, type)).setup().get();
    }

    /**
     * Waits for more than one entry, so a list holding only its first entry counts as not loaded
     * yet.
     */
    static void select(Activity activity, int spinner, String item) throws Exception {
        Spinner view = activity.findViewById(spinner);
        waitFor(() -> view.getAdapter() != null && view.getAdapter().getCount() > 1);
        // Every matching index is selected, so the last match wins. No match leaves the selection
        // as it was.
        for (int i = 0; i < view.getAdapter().getCount(); i++)
            if (item.equals(view.getAdapter().getItem(i)))
                view.setSelection(i);
        // frame lets the spinner report the new selection to its listener.
        frame();
    }

    static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /**
     * Lays the list out first, then scrolls far past the end so the last row is reached and the
     * next page is asked for.
     */
    static void scroll(RecyclerView list) {
        frame();
        list.scrollBy(0, 10000);
    }

    // ---- the tests

    @Test
    public void browseShowsBannersOnceFiltersPagesAndRefreshes() throws Exception {
        // Signed out and with the banners not yet seen, Home starts AdsActivity, and its first
        // page holds 5 rows.
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        RecyclerView list = home.findViewById(R.id.mrecycle_classifed);
        waitFor(() -> rows(list) == 5);

        // A snapshot of the Timer threads alive before the banner screen opens. After that screen
        // is destroyed, the live set must shrink back into this one.
        List<Thread> running = timers();
        ActivityController<AdsActivity> ads = Robolectric.buildActivity(AdsActivity.class, started(home, AdsActivity.class)).setup();
        AdsActivity banner = ads.get();
        // The banner pager holds the three banners the backend returns, and the cancel button
        // finishes the screen.
        assertEquals(3, ((ViewPager) banner.findViewById(R.id.pager)).getAdapter().getCount());
        banner.findViewById(R.id.image_cancel).performClick();
        assertTrue(banner.isFinishing());
        ads.pause().stop().destroy();
        waitFor(() -> running.containsAll(timers()));  // the closed banner screen's slider timer has stopped

        // Scrolling to the end loads the second page, so the 5 rows become 10.
        scroll(list);
        waitFor(() -> rows(list) == 10);

        SwipeRefreshLayout swipe = home.findViewById(R.id.loading_old_data);
        // A refresh drops the loaded pages and shows only the first 5 again, and no banner screen
        // is started a second time.
        pull(swipe);
        waitFor(() -> rows(list) == 5 && !swipe.isRefreshing());
        assertNull(shadowOf(home).getNextStartedActivity());

        // The floating button shows the category list. Picking "For sale" filters the list until
        // every row's type reads "For sale".
        home.findViewById(R.id.fab_image).performClick();
        rowWith(home.findViewById(R.id.recycle_category), "For sale").performClick();
        waitFor(() -> !allTexts(list, R.id.text_type).isEmpty()
                && allTexts(list, R.id.text_type).stream().allMatch("For sale"::equals));
        // Adding the Horses filter narrows the list to one row. A refresh afterwards keeps both
        // filters instead of resetting them.
        rowWith(home.findViewById(R.id.mrecycle_filter), "Horses").performClick();
        waitFor(() -> allTexts(list, R.id.text_search).equals(Collections.singletonList("Arabian horse")));
        pull(swipe);
        waitFor(() -> !swipe.isRefreshing());
        assertEquals(Collections.singletonList("Arabian horse"), allTexts(list, R.id.text_search));
    }

    @Test
    public void likesOnTwoRowsAtOnceShowOnBoth() throws Exception {
        signUp();
        RecyclerView list = home().findViewById(R.id.mrecycle_classifed);
        // Both rows are liked before either answer arrives, so the check shows that one reply does
        // not undo the other row's heart.
        row(list, 0).findViewById(R.id.image_like).performClick();
        row(list, 1).findViewById(R.id.image_like).performClick();
        waitFor(() -> drawable(row(list, 0).findViewById(R.id.image_like)) == R.drawable.ic_heart
                && drawable(row(list, 1).findViewById(R.id.image_like)) == R.drawable.ic_heart);
        // Unliking both the same way must turn both hearts back to the outline.
        row(list, 0).findViewById(R.id.image_like).performClick();
        row(list, 1).findViewById(R.id.image_like).performClick();
        waitFor(() -> drawable(row(list, 0).findViewById(R.id.image_like)) == R.drawable.ic_favorite_border
                && drawable(row(list, 1).findViewById(R.id.image_like)) == R.drawable.ic_favorite_border);
    }

    @Test
    public void detailsShowPhotosToggleTheLikeAndCallTheSeller() throws Exception {
        UserModel user = signUp();
        String name = "Details " + System.nanoTime();
        // Two photos, so the details pager has 2 pages.
        create(user, name, 2);
        HomeActivity home = home();
        rowWith(home.findViewById(R.id.mrecycle_classifed), name).findViewById(R.id.linear_category).performClick();
        ClassifiedDetailsActivity details = open(ClassifiedDetailsActivity.class, home);
        waitFor(() -> texts(details).contains("Cairo - Nasr City"));
        // The "0" is the like count shown before anyone has liked the ad.
        assertTrue(texts(details).containsAll(Arrays.asList(name, "Adoption", "750 EGP", "Test bird", "0")));
        assertEquals(2, ((ViewPager) details.findViewById(R.id.pager)).getAdapter().getCount());

        details.findViewById(R.id.image_like).performClick();
        waitFor(() -> "Added to favourites".equals(toast()));
        assertEquals(R.drawable.ic_heart, drawable(details.findViewById(R.id.image_like)));
        // The Timer threads alive now, including the first details screen's slider. Only the
        // second screen is destroyed below.
        List<Thread> running = timers();
        // A second details screen for the same id loads the like count of 1 from the backend, and
        // its own unlike then works.
        ActivityController<ClassifiedDetailsActivity> shown = Robolectric.buildActivity(ClassifiedDetailsActivity.class, details.getIntent()).setup();
        ClassifiedDetailsActivity again = shown.get();
        waitFor(() -> texts(again).contains("Cairo - Nasr City"));
        assertEquals("1", ((TextView) again.findViewById(R.id.text_like)).getText().toString());
        again.findViewById(R.id.image_like).performClick();
        waitFor(() -> "Removed from favourites".equals(toast()));
        assertEquals(R.drawable.ic_favorite_border, drawable(again.findViewById(R.id.image_like)));

        // The call row asks first, showing the number. Confirming starts an intent whose data is
        // the tel: Uri of that number.
        again.findViewById(R.id.linear_mobile).performClick();
        assertTrue(texts(prompt().getWindow().getDecorView()).contains("01055555555"));
        prompt().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        frame();
        Intent call = shadowOf(again).getNextStartedActivity();
        assertEquals(Uri.parse("tel:01055555555"), call.getData());
        // Destroying this screen must stop its slider timer, so the live Timer threads fall back
        // within the snapshot.
        shown.pause().stop().destroy();
        waitFor(() -> running.containsAll(timers()));  // the closed screen's slider timer has stopped

        // removed by its owner meanwhile: the details never load, and the like and the call row do nothing
        assertTrue(api("removeClassified", new JSONObject().put("api_token", user.getApiToken())
                .put("classified_id", details.getIntent().getIntExtra("class_id", 0))).getBoolean("status"));
        ClassifiedDetailsActivity removed = Robolectric.buildActivity(ClassifiedDetailsActivity.class, details.getIntent()).setup().get();
        waitFor(() -> "Not found".equals(toast()));
        // Counts the dialogs shown so far. An equal count after the two clicks means neither one
        // opened a prompt or a loading dialog.
        int dialogs = ShadowDialog.getShownDialogs().size();
        removed.findViewById(R.id.image_like).performClick();
        removed.findViewById(R.id.linear_mobile).performClick();
        assertEquals(dialogs, ShadowDialog.getShownDialogs().size());
    }

    @Test
    public void addAClassifiedFromHomeAndEditItFromMyAds() throws Exception {
        signUp();
        Context app = RuntimeEnvironment.getApplication();
        // The location permission and a last known GPS fix let the add screen read a position,
        // which is checked later as the stored latitude.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(30.05);
        here.setLongitude(31.25);
        here.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
        // The gallery result points at this Uri, and its registered bytes are what the add screen
        // reads as the photo.
        Uri photo = Uri.parse("content://media/external/images/media/7");
        shadowOf(app.getContentResolver()).registerInputStream(photo, new ByteArrayInputStream(new byte[]{1, 2, 3}));

        HomeActivity home = home();
        shadowOf(home).clickMenuItem(R.id.action_add);
        // peek leaves the intent queued for open below. The intent is kept so the add screen's
        // result can be returned to Home later.
        Intent addIntent = shadowOf(home).peekNextStartedActivity();
        AddadsActivity add = open(AddadsActivity.class, home);
        String name = "Added " + System.nanoTime();
        select(add, R.id.spinner_ads_type, "Mating");
        select(add, R.id.spinner_ads_animal, "Fish");
        type(add, R.id.edit_ads_name, name);
        type(add, R.id.edit_ads_desc, "Koi pair");
        type(add, R.id.edit_ads_mobile, "01066666666");
        type(add, R.id.edit_ads_price, "300");
        add.findViewById(R.id.btn_add_image).performClick();
        // The chooser dialog's gallery option starts a picker, and receiveResult returns the photo
        // Uri as its result.
        ShadowDialog.getLatestDialog().findViewById(R.id.gallary).performClick();
        shadowOf(add).receiveResult(shadowOf(add).getNextStartedActivity(), Activity.RESULT_OK, new Intent().setData(photo));
        assertEquals(1, rows(add.findViewById(R.id.mrecycle)));
        // Without a city the backend refuses the ad, and its message is shown as the toast.
        add.findViewById(R.id.btn_ads).performClick();
        waitFor(() -> "The field city_id is required".equals(toast()));
        select(add, R.id.spinner_city, "Giza");
        select(add, R.id.spinner_region, "Dokki");
        add.findViewById(R.id.btn_ads).performClick();
        waitFor(add::isFinishing);
        // The add screen closes with RESULT_OK, which is then handed to Home together with the
        // intent that started it.
        assertEquals(Activity.RESULT_OK, shadowOf(add).getResultCode());

        shadowOf(home).receiveResult(addIntent, Activity.RESULT_OK, new Intent());
        RecyclerView list = home.findViewById(R.id.mrecycle_classifed);
        // In the reloaded list the new ad comes first.
        waitFor(() -> allTexts(list, R.id.text_search).get(0).equals(name));
        rowWith(list, name).findViewById(R.id.linear_category).performClick();
        ClassifiedDetailsActivity details = open(ClassifiedDetailsActivity.class, home);
        waitFor(() -> texts(details).contains("Giza - Dokki"));
        assertTrue(texts(details).containsAll(Arrays.asList("Mating", "300 EGP", "Koi pair", "01066666666")));
        assertEquals(1, ((ViewPager) details.findViewById(R.id.pager)).getAdapter().getCount());
        // Reading the stored ad through api checks fields the screen does not show: the animal,
        // and the latitude taken from the location set above.
        JSONObject stored = api("getClassifiedDetails/" + details.getIntent().getIntExtra("class_id", 0), new JSONObject()).getJSONObject("data");
        assertEquals("Fish", stored.getJSONObject("animal").getString("name"));
        assertEquals(30.05, stored.getDouble("latitude"), 1e-9);

        MyAdsActivity mine = Robolectric.buildActivity(MyAdsActivity.class).setup().get();
        RecyclerView ads = mine.findViewById(R.id.mrecycle_classifed);
        // The new user owns only this one ad.
        waitFor(() -> rows(ads) == 1);
        rowWith(ads, name).findViewById(R.id.edit).performClick();
        AddadsActivity edit = open(AddadsActivity.class, mine);
        waitFor(() -> ((EditText) edit.findViewById(R.id.edit_ads_name)).getText().toString().equals(name));
        // Waiting for Dokki ensures the edit form has finished filling the city and region
        // spinners, whose regions follow the city, before anything is changed.
        waitFor(() -> "Dokki".equals(((Spinner) edit.findViewById(R.id.spinner_region)).getSelectedItem()));
        frame();
        type(edit, R.id.edit_ads_name, name + " edited");
        // Registering the Uri again gives it a new stream with other bytes for the second photo.
        shadowOf(app.getContentResolver()).registerInputStream(photo, new ByteArrayInputStream(new byte[]{4, 5, 6}));
        edit.findViewById(R.id.btn_add_image).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.gallary).performClick();
        shadowOf(edit).receiveResult(shadowOf(edit).getNextStartedActivity(), Activity.RESULT_OK, new Intent().setData(photo));
        // another city, and no region picked from its list
        select(edit, R.id.spinner_city, "Cairo");
        // Waits until the region list holds Cairo's regions, with "Nasr City" at position 1.
        waitFor(() -> "Nasr City".equals(((Spinner) edit.findViewById(R.id.spinner_region)).getAdapter().getItem(1)));
        edit.findViewById(R.id.btn_ads).performClick();
        waitFor(() -> "Saved".equals(toast()));
        // saved again once the ad has loaded anew: the new photo is stored once, and Giza's Dokki is not kept
        waitFor(() -> rows(edit.findViewById(R.id.mrecycle)) == 2);
        // Reset so that the second "Saved" is a new toast, not the one left from the first save.
        ShadowToast.reset();
        edit.findViewById(R.id.btn_ads).performClick();
        waitFor(() -> "Saved".equals(toast()));
        JSONObject saved = api("getClassifiedDetails/" + details.getIntent().getIntExtra("class_id", 0), new JSONObject()).getJSONObject("data");
        // 2 images: the photo from adding plus the one added while editing.
        assertEquals(2, saved.getJSONArray("images").length());
        assertEquals("Cairo", saved.getJSONObject("city").getString("name"));
        assertTrue(saved.isNull("region"));

        // A fresh My Ads shows the edited name, and the type "Mating" kept from when the ad was
        // added.
        MyAdsActivity reopened = Robolectric.buildActivity(MyAdsActivity.class).setup().get();
        RecyclerView edited = reopened.findViewById(R.id.mrecycle_classifed);
        waitFor(() -> rows(edited) == 1);
        assertEquals(Collections.singletonList(name + " edited"), allTexts(edited, R.id.text_search));
        assertEquals(Collections.singletonList("Mating"), allTexts(edited, R.id.text_type));
    }

    @Test
    public void myAdsPagesDeletesAndStopsAfterTheLastPage() throws Exception {
        UserModel user = signUp();
        // Six ads make one full page of 5 and a second page of 1.
        for (int i = 1; i <= 6; i++)
            create(user, "Mine " + i, 0);
        HomeActivity home = home();
        // The drawer's profile area opens the profile, whose My Ads row starts MyAdsActivity.
        home.findViewById(R.id.user_profile).performClick();
        frame();
        home.findViewById(R.id.lay_my_ads).performClick();
        ActivityController<MyAdsActivity> controller = Robolectric.buildActivity(MyAdsActivity.class, started(home, MyAdsActivity.class)).setup();
        MyAdsActivity mine = controller.get();
        RecyclerView list = mine.findViewById(R.id.mrecycle_classifed);
        waitFor(() -> rows(list) == 5);
        scroll(list);
        // 6 rows, because the second page held the one remaining ad.
        waitFor(() -> rows(list) == 6);
        int dialogs = ShadowDialog.getShownDialogs().size();
        // A further scroll after the last, short page must send nothing.
        scroll(list);
        // With a condition that is always true, waitFor just idles the looper once, so any request
        // the scroll started would be under way.
        waitFor(() -> true);
        assertFalse(mine.loading);  // the scroll reached the end of the list, yet no request (no loading dialog) went out
        assertEquals(dialogs, ShadowDialog.getShownDialogs().size());
        assertEquals(6, rows(list));
        // Pausing and resuming reloads from the first page and drops back to 5 rows. Paging works
        // again after that.
        controller.pause().resume();
        waitFor(() -> rows(list) == 5);
        scroll(list);
        waitFor(() -> rows(list) == 6);

        // Deleting "Mine 6" asks first. Confirming removes it, and the list reloads from the first
        // page with 5 rows.
        rowWith(list, "Mine 6").findViewById(R.id.delete).performClick();
        assertTrue(texts(prompt().getWindow().getDecorView()).contains(mine.getString(R.string.alert_delete_ad)));
        prompt().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> "Deleted".equals(toast()) && rows(list) == 5);
        // Newest first, the reverse of the order of creation.
        assertEquals(Arrays.asList("Mine 5", "Mine 4", "Mine 3", "Mine 2", "Mine 1"), allTexts(list, R.id.text_search));
    }

    @Test
    public void searchFindsPagesAndTogglesFavourites() throws Exception {
        UserModel user = signUp();
        String word = "Zebra" + System.nanoTime();
        for (int i = 1; i <= 6; i++)
            create(user, word + " " + i, i > 3 ? 1 : 0);
        HomeActivity home = home();
        shadowOf(home).clickMenuItem(R.id.action_search);
        SearchActivity search = open(SearchActivity.class, home);
        RecyclerView list = search.findViewById(R.id.mrecycle_search);
        type(search, R.id.edit_search, word);
        search.findViewById(R.id.image_search).performClick();
        // The first page of 5 for the unique search word.
        waitFor(() -> rows(list) == 5);
        waitFor(() -> ((ImageView) row(list, 0).findViewById(R.id.image_home)).getDrawable() != null
                && ((ImageView) row(list, 1).findViewById(R.id.image_home)).getDrawable() != null);
        scroll(list);
        waitFor(() -> rows(list) == 6);
        scroll(list);
        // the rows reused for the classifieds without photos show none of the newer ones' photos
        assertNull(((ImageView) row(list, 5).findViewById(R.id.image_home)).getDrawable());

        View first = rowWith(list, word + " 6");
        first.findViewById(R.id.image_like).performClick();
        waitFor(() -> "Added to favourites".equals(toast()));
        assertEquals(R.drawable.ic_heart, drawable(first.findViewById(R.id.image_like)));
        // Searching again reloads the first page, where ad 6 now shows a like count of 1.
        search.findViewById(R.id.image_search).performClick();
        waitFor(() -> rows(list) == 5 && "1".equals(((TextView) rowWith(list, word + " 6").findViewById(R.id.text_like)).getText().toString()));
        rowWith(list, word + " 6").findViewById(R.id.image_like).performClick();
        waitFor(() -> "Removed from favourites".equals(toast()));
        assertEquals(R.drawable.ic_favorite_border, drawable(rowWith(list, word + " 6").findViewById(R.id.image_like)));
        // After the reload, paging still reaches the sixth row.
        scroll(list);
        waitFor(() -> rows(list) == 6);
    }

    @Test
    public void favouritesListPagesAndRemoves() throws Exception {
        UserModel user = signUp();
        // Seven favourites are added through api with existing classified ids, giving a first page
        // of 5 and then 2 more.
        for (int id : new int[]{1, 2, 3, 5, 7, 9, 11})
            assertTrue(api("addFavourite", new JSONObject().put("api_token", user.getApiToken()).put("classified_id", id)).getBoolean("status"));
        HomeActivity home = home();
        NavigationView drawer = home.findViewById(R.id.nav_view);
        // Selecting the drawer item directly shows the favourites screen without opening the
        // drawer.
        home.onNavigationItemSelected(drawer.getMenu().findItem(R.id.favourit));
        frame();
        RecyclerView list = home.findViewById(R.id.mrecycle_favourit);
        waitFor(() -> rows(list) == 5);
        scroll(list);
        waitFor(() -> rows(list) == 7);
        scroll(list);

        // Removing one reloads the first page, back to 5 rows. With 6 favourites left, the next
        // page then adds only one.
        rowWith(list, "Pair of lovebirds").findViewById(R.id.image_like).performClick();
        waitFor(() -> "Removed from favourites".equals(toast()) && rows(list) == 5);
        scroll(list);
        waitFor(() -> rows(list) == 6);
        List<String> left = allTexts(list, R.id.text_search);
        assertTrue(left.toString(), left.contains("Golden retriever puppies") && !left.contains("Pair of lovebirds"));
    }

    @Test
    public void favouritesAnswerAfterLeavingIsDropped() throws Exception {
        signUp();
        ActivityController<HomeActivity> controller = Robolectric.buildActivity(HomeActivity.class).setup();
        HomeActivity home = controller.get();
        home.onNavigationItemSelected(((NavigationView) home.findViewById(R.id.nav_view)).getMenu().findItem(R.id.favourit));
        frame();
        // Leaves Home, then feeds the fragment a late getFavourites answer. The test passes when
        // that answer is handled without throwing.
        answerAfterLeaving(controller, FavouritFragment.class, ActivityHelper.Tags.getFavourites);
    }

    @Test
    public void myAdsRowWithoutPhotosShowsNoPicture() throws Exception {
        // An ad without photos, so its row has no picture to load.
        create(signUp(), "Unpictured", 0);
        MyAdsActivity mine = Robolectric.buildActivity(MyAdsActivity.class).setup().get();
        RecyclerView list = mine.findViewById(R.id.mrecycle_classifed);
        waitFor(() -> rows(list) == 1);
        ((ImageView) row(list, 0).findViewById(R.id.image_home)).setImageResource(R.drawable.no_data_en);  // another ad's picture
        list.getAdapter().notifyDataSetChanged();  // the row's view is bound again, as when recycled
        // Binding again clears the picture rather than keeping the one set above.
        assertNull(((ImageView) row(list, 0).findViewById(R.id.image_home)).getDrawable());
    }
}
