/*
 * Shows a home screen of classified ads that the user can filter by animal type and by category
 * and page through by scrolling. onCreateView inflates the layout, init wires the views, the
 * banner ad and the listeners, and onRefresh sends three requests: animal types, categories and
 * the first page of classifieds. Each request carries a tag, and onCallBackResult uses that tag to
 * handle the reply on the UI thread, either rebuilding an adapter or appending to the list.
 * Selecting a filter calls getAnimalId or getCategoryId, which fetch a filtered first page. The
 * fields animalId, categoryId, loading, homeModel and homeModelArrayList carry state between these
 * calls.
 */
package com.NorlaVo.EgyPets.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.NorlaVo.EgyPets.Adapter.AnimalAdapter;
import com.NorlaVo.EgyPets.Adapter.CategoryAdapter;
import com.NorlaVo.EgyPets.Adapter.HomeAdapter;
import com.NorlaVo.EgyPets.R;
import com.NorlaVo.EgyPets.activity.AddadsActivity;
import com.NorlaVo.EgyPets.activity.AdsActivity;
import com.NorlaVo.EgyPets.activity.SearchActivity;
import com.NorlaVo.EgyPets.model.AdsModel;
import com.NorlaVo.EgyPets.model.FilterModel;
import com.NorlaVo.EgyPets.model.HomeModel;
import com.NorlaVo.EgyPets.model.UserModel;
import com.NorlaVo.EgyPets.utilities.ActivityHelper;
import com.NorlaVo.EgyPets.utilities.BaseActivity;
import com.NorlaVo.EgyPets.utilities.BaseFragment;
import com.NorlaVo.EgyPets.utilities.ResourceUtil;
import com.NorlaVo.EgyPets.utilities.SharedPrefManager;
import com.NorlaVo.EgyPets.web.WebRequestOkHttp3;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements the click listener for the floating button and the dimmed overlay. onRefresh and
 * onCallBackResult override hooks from BaseFragment, so every web request here is made with this
 * fragment, and its reply comes back through onCallBackResult under the same tag.
 */
public class HomeFragment extends BaseFragment implements View.OnClickListener {
    View mRootView;
    RecyclerView mRecycleFilterAnimal, mRecycleFilterCategory, mRecycleClassifed;
    ImageView mImageNoData;
    /**
     * Both filter lists are rebuilt on each reply. Index 0 is always a local "all" entry with id
     * 0, followed by the server's items, and each adapter holds a reference to the list it shows.
     */
    ArrayList<FilterModel> mAnimalModelArrayList = new ArrayList<>();
    ArrayList<FilterModel> mCategoryModelArrayList = new ArrayList<>();
    LinearLayoutManager mLayoutManagerFilterAnimal, mLayoutManagerFilterCategory, mLayoutManagerClassifed;
    AnimalAdapter mAnimalAdapter;
    CategoryAdapter mCategoryAdapter;
    /**
     * Rows now shown. A full load replaces the list, pagination appends to it, and
     * onActivityResult indexes into it by row position.
     */
    ArrayList<HomeModel.ClassifedModel> homeModelArrayList;
    /**
     * Paging data parsed from the "classifieds" object of the latest reply. getClassifiedPagnation
     * reads its next page URL, and a null URL means there are no more pages.
     */
    HomeModel homeModel;
    HomeAdapter homeAdapter;
    /**
     * True when scrolling may ask for the next page. It is cleared as a request goes out and set
     * again by a pagination reply or a successful full load, so only one page request is in flight
     * at a time.
     */
    public boolean loading = true;
    /**
     * Scratch values written by the scroll listener on each downward scroll.
     */
    int pastVisiblesItems, visibleItemCount, totalItemCount;
    public RelativeLayout mRelativeAlpha;
    ImageView mImageFab;
    /**
     * Names the action the next fab tap performs: true means the category panel slides up and
     * shows.
     */
    boolean isUp = true;
    /**
     * 0 stands for "all", which matches the id of the local "all" entries. The request builders
     * leave the key out for 0, so the server applies no filter on that field.
     */
    int animalId = 0, categoryId = 0;
    SwipeRefreshLayout mLoadingData;
    AdView mBannerAd;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.fragment_home, container, false);
        // init must run before onRefresh, because the reply handlers write into the recycler views
        // and the refresh layout that init looks up.
        init();
        setHasOptionsMenu(true);
        onRefresh();
        return mRootView;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Drops any items already in the menu, so that only the home menu's items show.
        menu.clear();
        inflater.inflate(R.menu.home, menu);
    }

    private void init() {
        mRecycleFilterAnimal = mRootView.findViewById(R.id.mrecycle_filter);
        mRecycleFilterCategory = mRootView.findViewById(R.id.recycle_category);
        mRecycleClassifed = mRootView.findViewById(R.id.mrecycle_classifed);
        mImageNoData = mRootView.findViewById(R.id.image_no_data);
        mImageFab = mRootView.findViewById(R.id.fab_image);
        mRelativeAlpha = mRootView.findViewById(R.id.relative);
        mLoadingData = mRootView.findViewById(R.id.loading_old_data);
        mLoadingData.setColorSchemeResources(R.color.colorPrimary);
        // Mobile Ads is initialized before the banner's first request is built and loaded.
        MobileAds.initialize(getActivity(), "ca-app-pub-0000000000000000~0000000000");
        mBannerAd = mRootView.findViewById(R.id.banner_AdView);
        AdRequest adRequest = new AdRequest.Builder().build();
        mBannerAd.loadAd(adRequest);
        // Applies the stored language again. Only "ar" is kept as is, and any other value, for
        // example "fr", is switched to "en".
        if (ResourceUtil.getCurrentLanguage(getActivity()).equals("ar")) {
            ResourceUtil.changeLang("ar", getActivity());
        } else {
            ResourceUtil.changeLang("en", getActivity());
        }
        // The classifieds list and the category panel scroll vertically, while the animal filter
        // below is a horizontal strip.
        mRecycleClassifed.setHasFixedSize(true);
        mLayoutManagerClassifed = new LinearLayoutManager(getContext());
        mRecycleClassifed.setLayoutManager(mLayoutManagerClassifed);

        mRecycleFilterCategory.setHasFixedSize(true);
        mLayoutManagerFilterCategory = new LinearLayoutManager(getContext());
        mRecycleFilterCategory.setLayoutManager(mLayoutManagerFilterCategory);

        mRecycleFilterAnimal.setHasFixedSize(true);
        mLayoutManagerFilterAnimal = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
        mRecycleFilterAnimal.setLayoutManager(mLayoutManagerFilterAnimal);

        // Infinite scroll. Once the last row is on screen during a downward scroll, the next page
        // is requested. For example, 5 visible rows with the first at position 15 out of 20 gives
        // 5 + 15 >= 20, which triggers a request. Clearing loading first stops the following
        // scroll events from sending it again.
        mRecycleClassifed.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                if (dy > 0) {
                    visibleItemCount = mLayoutManagerClassifed.getChildCount();
                    totalItemCount = mLayoutManagerClassifed.getItemCount();
                    pastVisiblesItems = mLayoutManagerClassifed.findFirstVisibleItemPosition();
                    if (loading) {
                        if ((visibleItemCount + pastVisiblesItems) >= totalItemCount) {
                            loading = false;
                            getClassifiedPagnation();
                        }
                    }
                }
            }
        });
        mLoadingData.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A swipe reloads only the classifieds, with the chosen filters. The filter lists
                // stay as they are.
                getClassifiedFilter(animalId, categoryId);
            }
        });
        // Both the fab and the overlay go through onClick, which tells them apart by view id.
        mImageFab.setOnClickListener(this);
        mRelativeAlpha.setOnClickListener(this);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Search always opens. Adding an ad needs a logged-in user.
        int id = item.getItemId();
        if (id == R.id.action_search) {
            Intent intent = new Intent(getContext(), SearchActivity.class);
            startActivity(intent);
            return true;
        } else if (id == R.id.action_add) {
            if (SharedPrefManager.getInstance(getContext()).isLoggedIn()) {
                    Intent intent = new Intent(getContext(), AddadsActivity.class);
                    // Request code 2 makes onActivityResult reload the list with the current
                    // filters once the add screen closes.
                    startActivityForResult(intent,2);

            } else {
                // Without a login only an alert is shown and no screen opens.
                ResourceUtil.showAlertLogin((BaseActivity) getContext());
            }
            return true;
        }
        // Any other item is passed to the default handling.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onRefresh() {
        // The three requests are independent and their replies can arrive in any order. Each reply
        // is handled under its own tag, so the order does not matter. This full reload sends no
        // filter values.
        getAnimalType();
        getCategory();
        getClassifieds();
        super.onRefresh();
    }

    /**
     * Shows the overlay and the panel at once, then slides the panel up from one fab height below
     * its place while fading it in.
     */
    public void slideUp(View view) {
        view.setVisibility(View.VISIBLE);
        mRelativeAlpha.setVisibility(View.VISIBLE);
        // Moves the drawing from fab-height below to its resting place over 500 ms. fillAfter
        // keeps the end position once the animation stops.
        TranslateAnimation animate = new TranslateAnimation(0, 0, mImageFab.getHeight(), 0);
        animate.setDuration(500);
        animate.setFillAfter(true);
        view.animate().alpha(1.0f);

        view.startAnimation(animate);
    }

    /**
     * Hides the overlay at once, then slides the panel down by the fab height while fading it out.
     * Only when the animation ends does the panel become GONE and disabled.
     */
    public void slideDown(final View view) {
        mRelativeAlpha.setVisibility(View.GONE);
        TranslateAnimation animate = new TranslateAnimation(0, 0, 0, mImageFab.getHeight());
        animate.setDuration(500);
        animate.setFillAfter(true);
        view.animate().alpha(0.0f);
        animate.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // The animation is cleared before hiding, so the fillAfter offset is not left on
                // the view for the next time it shows.
                view.clearAnimation();
                view.setVisibility(View.GONE);
                view.setEnabled(false);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        view.startAnimation(animate);

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.fab_image:
                // The fab toggles the panel: it shows it when isUp is true, hides it otherwise,
                // and flips the flag either way.
                if (isUp) {
                    slideUp(mRecycleFilterCategory);
                } else {
                    slideDown(mRecycleFilterCategory);
                }
                isUp = !isUp;
                break;
            case R.id.relative:
                // A tap on the dimmed overlay hides the panel, so the next fab tap shows it.
                slideDown(mRecycleFilterCategory);
                isUp = true;
                break;
        }
    }

    /**
     * Callers pass the id that was in effect before the selection changed. The scan takes the last
     * selected item's id, and if none is selected animalId keeps its value. A request goes out
     * only on a change: going from 0 to 3 fetches with animal_id 3, and tapping 3 again sends
     * nothing.
     */
    public void getAnimalId(int previousAnimalId) {
        for (FilterModel animal : mAnimalModelArrayList) {
            if (animal.isSelected()) {
                animalId = animal.getId();
            }
        }
        if (animalId != previousAnimalId)
            getClassifiedFilter(animalId, categoryId);
    }

    /**
     * Works like getAnimalId, but it also closes the category panel and resets isUp on every call,
     * even when the id did not change.
     */
    public void getCategoryId(int previousCategoryId) {
        for (FilterModel category : mCategoryModelArrayList) {
            if (category.isSelected()) {
                categoryId = category.getId();
            }
        }
        slideDown(mRecycleFilterCategory);
        isUp = true;
        if (categoryId != previousCategoryId)
            getClassifiedFilter(animalId, categoryId);
    }

    /**
     * GET request with the language as a query parameter. Without a network connection only an
     * alert is shown and nothing is sent.
     */
    private void getAnimalType() {
        if (ResourceUtil.isNetworkAvailable(getContext())) {
            new WebRequestOkHttp3(this, "https://classifieds.example/api/" + "getAnimalTypes" + "?lang=" + ResourceUtil.getCurrentLanguage(getContext()), null, ActivityHelper.Tags.Animal, ActivityHelper.RequestType.Get);
        } else {
            ResourceUtil.showInternetAlert(this);
        }
    }

    /**
     * Same pattern as getAnimalType, for the category list, tagged Category.
     */
    private void getCategory() {
        if (ResourceUtil.isNetworkAvailable(getContext())) {
            new WebRequestOkHttp3(this, "https://classifieds.example/api/" + "getClassifiedsCategories" + "?lang=" + ResourceUtil.getCurrentLanguage(getContext()), null, ActivityHelper.Tags.Category, ActivityHelper.RequestType.Get);
        } else {
            ResourceUtil.showInternetAlert(this);
        }
    }

    /**
     * First page with no filters. The body carries only the language and the device id. It shares
     * the Classifed tag with getClassifiedFilter, so both replies replace the list.
     */
    private void getClassifieds() {
        MediaType JSON = MediaType.parse("application/json; charset=utf-8");
        JSONObject jsonData = new JSONObject();
        try {
            jsonData.put("lang", ResourceUtil.getCurrentLanguage(getContext()));
            jsonData.put("device_id", ResourceUtil.getDeviceId(getContext()));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        RequestBody requestBody = RequestBody.create(JSON, jsonData.toString());
        new WebRequestOkHttp3(this, "https://classifieds.example/api/" + "getClassifieds", requestBody, ActivityHelper.Tags.Classifed, ActivityHelper.RequestType.Post);
    }

    /**
     * Sends the same filters as the current list to the server's next page URL. homeModel must
     * already be set by a successful full load.
     */
    private void getClassifiedPagnation() {
        loading = false;
        MediaType JSON = MediaType.parse("application/json; charset=utf-8");
        JSONObject jsonData = new JSONObject();
        try {
            jsonData.put("lang", ResourceUtil.getCurrentLanguage(getContext()));
            jsonData.put("device_id", ResourceUtil.getDeviceId(getContext()));
            if (animalId != 0) {
                jsonData.put("animal_id", animalId);
            }
            if (categoryId != 0) {
                jsonData.put("category_id", categoryId);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
        RequestBody requestBody = RequestBody.create(JSON, jsonData.toString());
        // On the last page the URL is null, so nothing is sent and loading stays false. Scrolling
        // then stops asking until a full load sets it again.
        if (homeModel.getNext_page_url() != null) {
            new WebRequestOkHttp3(this, homeModel.getNext_page_url(), requestBody, ActivityHelper.Tags.ClassifedPaganation, ActivityHelper.RequestType.Post);
        }
    }

    /**
     * An id of 0 is left out of the body. For example, (3, 0) sends animal_id 3 with no
     * category_id, and (0, 0) asks for the unfiltered list.
     */
    private void getClassifiedFilter(int animal_id, int category_id) {
        MediaType JSON = MediaType.parse("application/json; charset=utf-8");
        JSONObject jsonData = new JSONObject();
        try {
            jsonData.put("lang", ResourceUtil.getCurrentLanguage(getContext()));
            jsonData.put("device_id", ResourceUtil.getDeviceId(getContext()));
            if (animal_id != 0) {
                jsonData.put("animal_id", animal_id);
            }
            if (category_id != 0) {
                jsonData.put("category_id", category_id);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
        RequestBody requestBody = RequestBody.create(JSON, jsonData.toString());
        new WebRequestOkHttp3(this, "https://classifieds.example/api/" + "getClassifieds", requestBody, ActivityHelper.Tags.Classifed, ActivityHelper.RequestType.Post);
    }

    /**
     * Needs a stored user, whose API token goes in the JSON body. The reply is tagged addFavourit.
     */
    public void addToFavourit(int classified_id, int position) {
        MediaType JSON = MediaType.parse("application/json; charset=utf-8");
        JSONObject jsonData = new JSONObject();
        try {
            jsonData.put("api_token", SharedPrefManager.getInstance(getContext()).getUser().getApiToken());
            jsonData.put("lang", ResourceUtil.getCurrentLanguage(getContext()));
            jsonData.put("classified_id", classified_id);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        RequestBody requestBody = RequestBody.create(JSON, jsonData.toString());
        new WebRequestOkHttp3(this, "https://classifieds.example/api/" + "addFavourite", requestBody, ActivityHelper.Tags.addFavourit, ActivityHelper.RequestType.Post);

    }

    /**
     * Removing sends a DELETE with the classified id, the language and the token in the query
     * string, after a network check.
     */
    public void callDeleteFromfavourit(int classified_id, int position) {
        if (ResourceUtil.isNetworkAvailable(getContext())) {
            UserModel userModel = SharedPrefManager.getInstance(getContext()).getUser();
            new WebRequestOkHttp3(this, "https://classifieds.example/api/" + "removeFavourite" + "?classified_id=" + classified_id + "&lang=" + ResourceUtil.getCurrentLanguage(getContext()) + "&api_token=" + userModel.getApiToken(), null, ActivityHelper.Tags.deleteFavourit, ActivityHelper.RequestType.Delete);
        } else {
            ResourceUtil.showInternetAlert(this);
        }
    }

    @Override
    public void onCallBackResult(final JSONObject model, final ActivityHelper.Tags tag) {
        try {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        if (model == null)
                            return;
                        boolean status = false;
                        if (tag == ActivityHelper.Tags.Animal) {
                            status = model.has("status") && model.getBoolean("status");
                            if (status) {
                                // Missing keys fall back to an empty object or array, so a bare
                                // success reply yields just the "all" entry.
                                JSONObject jsonObject = model.has("data") ? model.getJSONObject("data") : new JSONObject("{}");
                                JSONArray data = jsonObject.has("animals") ? jsonObject.getJSONArray("animals") : new JSONArray("[]");
                                mAnimalModelArrayList = new ArrayList<>();
                                // The local "all" entry with id 0 is selected, and every server
                                // item starts unselected. Each reload therefore shows "all" as the
                                // active filter.
                                mAnimalModelArrayList.add(new FilterModel(0, getString(R.string.all), "#7DC855", true));
                                for (int i = 0; i < data.length(); i++) {
                                    mAnimalModelArrayList.add(new FilterModel(data.getJSONObject(i), false));
                                }

                                // A new adapter is set on each reply, and it is given this
                                // fragment so that selections can call getAnimalId.
                                mAnimalAdapter = new AnimalAdapter(mAnimalModelArrayList, getContext(), HomeFragment.this);
                                mRecycleFilterAnimal.setAdapter(mAnimalAdapter);
                            } else {
                                String message = model.has("message") ? model.getString("message") : "";
                                Toast.makeText(getContext(), message, Toast.LENGTH_SHORT).show();
                            }

                        } else if (tag == ActivityHelper.Tags.Category) {
                            status = model.has("status") && model.getBoolean("status");
                            if (status) {
                                JSONObject jsonObject = model.has("data") ? model.getJSONObject("data") : new JSONObject("{}");
                                JSONArray data = jsonObject.has("categories") ? jsonObject.getJSONArray("categories") : new JSONArray("[]");
                                mCategoryModelArrayList = new ArrayList<>();
                                mCategoryModelArrayList.add(new FilterModel(0, getString(R.string.all), "#7DC855", true));
                                for (int i = 0; i < data.length(); i++) {
                                    mCategoryModelArrayList.add(new FilterModel(data.getJSONObject(i), false));

                                }
                                // The category adapter gets this fragment so that selections reach
                                // getCategoryId.
                                mCategoryAdapter = new CategoryAdapter(mCategoryModelArrayList, getContext(), HomeFragment.this, null);
                                mRecycleFilterCategory.setAdapter(mCategoryAdapter);
                            } else {
                                String message = model.has("message") ? model.getString("message") : "";
                                Toast.makeText(getContext(), message, Toast.LENGTH_SHORT).show();
                            }
                        } else if (tag == ActivityHelper.Tags.Classifed) {
                            status = model.has("status") && model.getBoolean("status");
                            if (status) {
                                // Only a successful full load re-enables paging. Any answer
                                // stops the swipe spinner.
                                loading = true;
                                mLoadingData.setRefreshing(false);
                                JSONObject jsonObject = model.has("data") ? model.getJSONObject("data") : new JSONObject("{}");
                                JSONObject classified = jsonObject.has("classifieds") ? jsonObject.getJSONObject("classifieds") : new JSONObject("{}");
                                // Banners come from "data", alongside "classifieds", and not from
                                // inside it.
                                JSONArray data = jsonObject.has("banners") ? jsonObject.getJSONArray("banners") : new JSONArray("[]");
                                ArrayList<AdsModel> arrayList = new ArrayList<>();
                                for (int i = 0; i < data.length(); i++) {
                                    JSONObject jsonObjectBanner = data.getJSONObject(i);
                                    arrayList.add(new AdsModel(jsonObjectBanner));
                                }
                                // banners are shown once, on the first load that has any
                                if (ResourceUtil.isFirstTime1(getContext())) {
                                    if (arrayList.size() > 0) {
                                        startActivity(new Intent(getContext(), AdsActivity.class).putExtra("image", arrayList));
                                        ResourceUtil.saveFirstTime1(false, getContext());
                                    }
                                }
                                JSONArray classifieds = classified.has("data") ? classified.getJSONArray("data") : new JSONArray("[]");
                                mImageNoData.setVisibility(View.GONE);
                                homeModelArrayList = new ArrayList<>();
                                // Gson fills homeModel, including the next page URL, from the
                                // whole "classifieds" object, and then fills the row list from its
                                // "data" array.
                                homeModel = new Gson().fromJson(classified.toString(), HomeModel.class);
                                homeModelArrayList = new Gson().fromJson(classifieds.toString(), new TypeToken<ArrayList<HomeModel.ClassifedModel>>() {
                                }.getType());
                                // For an empty list the no-data image is shown. English sets its
                                // own drawable, and other languages keep the image the layout
                                // already has.
                                if (homeModelArrayList.size() == 0) {
                                    if (ResourceUtil.getCurrentLanguage(getContext()).equals("en")) {
                                        mImageNoData.setVisibility(View.VISIBLE);
                                        mImageNoData.setImageResource(R.drawable.no_data_en);
                                    } else {
                                        mImageNoData.setVisibility(View.VISIBLE);
                                    }
                                }
                                // A new adapter replaces the old one, so earlier pages are dropped
                                // and the scroll position starts at the top.
                                homeAdapter = new HomeAdapter(homeModelArrayList, getContext(), HomeFragment.this, null, false);
                                mRecycleClassifed.setAdapter(homeAdapter);
                            } else {
                                String message = model.has("message") ? model.getString("message") : "";
                                Toast.makeText(getContext(), message, Toast.LENGTH_SHORT).show();
                                mLoadingData.setRefreshing(false);
                            }
                        } else if (tag == ActivityHelper.Tags.ClassifedPaganation) {
                            // Set before checking status, so a failed page does not block later
                            // paging.
                            loading = true;
                            status = model.has("status") && model.getBoolean("status");
                            if (status) {
                                JSONObject jsonObject = model.has("data") ? model.getJSONObject("data") : new JSONObject("{}");
                                JSONObject classified = jsonObject.has("classifieds") ? jsonObject.getJSONObject("classifieds") : new JSONObject("{}");
                                JSONArray data = classified.has("data") ? classified.getJSONArray("data") : new JSONArray("[]");
                                // homeModel now holds the new page's metadata, so the next request
                                // goes to the page after this one.
                                homeModel = new Gson().fromJson(classified.toString(), HomeModel.class);
                                ArrayList<HomeModel.ClassifedModel> classifedModelArrayList = new Gson().fromJson(data.toString(), new TypeToken<ArrayList<HomeModel.ClassifedModel>>() {
                                }.getType());
                                // The new rows are appended to the list the adapter already holds,
                                // and a notify redraws it.
                                homeModelArrayList.addAll(classifedModelArrayList);
                                homeAdapter.notifyDataSetChanged();

                            } else {
                                String message = model.has("message") ? model.getString("message") : "";
                                Toast.makeText(getContext(), message, Toast.LENGTH_SHORT).show();
                            }
                        } else if (tag == ActivityHelper.Tags.addFavourit) {
                            status = model.has("status") && model.getBoolean("status");
                            if (status) {
                                String message = model.has("message") ? model.getString("message") : "";
                                Toast.makeText(getContext(), message, Toast.LENGTH_SHORT).show();
                                // The adapter marked the row's model liked at the tap, so the rows
                                // are redrawn from the models: that also holds for a row off
                                // screen and for overlapping calls.
                                homeAdapter.notifyDataSetChanged();
                            } else {
                                String message = model.has("message") ? model.getString("message") : "";
                                Toast.makeText(getContext(), message, Toast.LENGTH_SHORT).show();
                            }
                        } else if (tag == ActivityHelper.Tags.deleteFavourit) {
                            status = model.has("status") && model.getBoolean("status");
                            if (status) {
                                String message = model.has("message") ? model.getString("message") : "";
                                Toast.makeText(getContext(), message, Toast.LENGTH_SHORT).show();
                                // As with adding, the adapter already marked the model not liked.
                                homeAdapter.notifyDataSetChanged();
                            } else {
                                String message = model.has("message") ? model.getString("message") : "";
                                Toast.makeText(getContext(), message, Toast.LENGTH_SHORT).show();
                            }

                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Code 1 returns a row's updated likes, views and liked flag. The row is picked by the
        // returned "position", which is 0 when that extra is absent.
        if(requestCode == 1){
            if (resultCode == Activity.RESULT_OK) {
                boolean isLike = data.getBooleanExtra("is_liked", false);
                int position = data.getIntExtra("position", 0);
                int like = data.getIntExtra("liked", 0);
                int views = data.getIntExtra("view", 0);
                homeModelArrayList.get(position).setLikes(like);
                homeModelArrayList.get(position).setViews(views);
                homeModelArrayList.get(position).setIs_liked(isLike);
                homeAdapter.notifyDataSetChanged();
            }
        }
        else if(requestCode == 2) {
            getClassifiedFilter(animalId, categoryId);
        }
    }
}
