/*
 * Lists the user's favourite classifieds in a paged list and lets rows add or remove favourites
 * through the backend. onRefresh loads the first page, whose response replaces the list, builds a
 * new HomeAdapter and keeps the parsed HomeModel so its next page URL drives the following
 * request. Scrolling to the end sends that URL, and its response appends rows to the same list the
 * adapter holds. Every request goes through WebRequestOkHttp3 with this fragment as receiver, and
 * onCallBackResult tells the replies apart by tag and applies them on the UI thread.
 */
package com.NorlaVo.EgyPets.fragment;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import com.NorlaVo.EgyPets.Adapter.HomeAdapter;
import com.NorlaVo.EgyPets.R;
import com.NorlaVo.EgyPets.model.HomeModel;
import com.NorlaVo.EgyPets.model.UserModel;
import com.NorlaVo.EgyPets.utilities.ActivityHelper;
import com.NorlaVo.EgyPets.utilities.BaseFragment;
import com.NorlaVo.EgyPets.utilities.ResourceUtil;
import com.NorlaVo.EgyPets.utilities.SharedPrefManager;
import com.NorlaVo.EgyPets.web.WebRequestOkHttp3;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FavouritFragment extends BaseFragment {
    View mRootView;
    RecyclerView mRecycleFavourit;
    LinearLayoutManager mLayoutManagerFavourit;
    /**
     * Backing list shared with the adapter: a first-page reply replaces it, later pages add to it
     * in place.
     */
    ArrayList<HomeModel.ClassifedModel> favouritModelArrayList;
    /**
     * Row position of the last add or delete request, stored before that request is sent.
     */
    int mPosition;
    ImageView mImageNoData;
    /**
     * Page metadata from the last list reply; only its next page URL is read here, and each page
     * reply overwrites it.
     */
    HomeModel homeModel;
    /**
     * Scroll measurements refreshed on each downward scroll and read only by the listener below.
     */
    int pastVisiblesItems, visibleItemCount, totalItemCount;
    /**
     * Gates paging. It is set false when a next-page request starts and true again when a
     * first-page or pagination response arrives. After the last page, or a null result, it stays
     * false and scrolling requests nothing more until the first page reloads.
     */
    public boolean loading = true;
    HomeAdapter homeAdapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.fragment_favourit, container, false);
        init();
        onRefresh();
        return mRootView;
    }


    private void init() {
        mRecycleFavourit = (RecyclerView) mRootView.findViewById(R.id.mrecycle_favourit);
        mImageNoData = mRootView.findViewById(R.id.image_no_data);
        mRecycleFavourit.setHasFixedSize(true);
        mLayoutManagerFavourit = new LinearLayoutManager(getContext());
        mRecycleFavourit.setLayoutManager(mLayoutManagerFavourit);

        mRecycleFavourit.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // Only downward scrolls can reach the end of the list, so upward motion never
                // triggers a load.
                if (dy > 0) //check for scroll down
                {
                    visibleItemCount = mLayoutManagerFavourit.getChildCount();
                    totalItemCount = mLayoutManagerFavourit.getItemCount();
                    pastVisiblesItems = mLayoutManagerFavourit.findFirstVisibleItemPosition();

                    if (loading) {
                        // Fires once the last item is on screen: with 10 items, 4 scrolled past
                        // and 6 visible, 4 + 6 >= 10 starts the next page.
                        if ((visibleItemCount + pastVisiblesItems) >= totalItemCount) {
                            // Cleared before the request so further scroll events during the same
                            // fetch do not send it again.
                            loading = false;
                            getFavouritPagnation();
                        }
                    }
                }
            }
        });
    }

    @Override
    public void onRefresh() {
        // Fetches page one again, which also restores paging once its reply sets loading back to
        // true.
        getFavourit();
        super.onRefresh();
    }

    private void getFavourit() {
        JSONObject jsonObject = new JSONObject();
        try {
            // The token comes from the stored user and the device id from ResourceUtil; a
            // JSONException here is only printed and the body is sent with whatever fields were
            // already added.
            jsonObject.put("api_token", SharedPrefManager.getInstance(getContext()).getUser().getApiToken());
            jsonObject.put("device_id", ResourceUtil.getDeviceId(getContext()));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"),
                jsonObject.toString());
        new WebRequestOkHttp3(this, "https://app-backend.example/api/getFavourites", body, ActivityHelper.Tags.getFavourites,
                ActivityHelper.RequestType.Post);
    }

    private void getFavouritPagnation() {
        loading = false;
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("api_token", SharedPrefManager.getInstance(getContext()).getUser().getApiToken());

            jsonObject.put("device_id", ResourceUtil.getDeviceId(getContext()));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"),
                jsonObject.toString());
        // The next page URL from the last reply is used as the whole request address, with the
        // same token and device id body as the first page.
        if (homeModel.getNext_page_url() != null) {
            new WebRequestOkHttp3(this, homeModel.getNext_page_url(), body, ActivityHelper.Tags.FavouritPaganation,
                    ActivityHelper.RequestType.Post);
        }
    }

    /**
     * Sends the classified id with the user's token and language; the reply only shows its message
     * and leaves the list as it is.
     */
    public void addToFavourit(int class_id, int position) {
        mPosition = position;
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("api_token", SharedPrefManager.getInstance(getContext()).getUser().getApiToken());
            jsonObject.put("lang", ResourceUtil.getCurrentLanguage(getContext()));
            jsonObject.put("classified_id", class_id);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"),
                jsonObject.toString());
        new WebRequestOkHttp3(this, "https://app-backend.example/api/addFavourite", body, ActivityHelper.Tags.addFavourit,
                ActivityHelper.RequestType.Post);
    }

    /**
     * Sends the id, language and token in the query string of a DELETE request with no body;
     * without a network it shows the internet alert and sends nothing.
     */
    public void callDeleteFromfavourit(int class_id, int position) {
        mPosition = position;
        if (ResourceUtil.isNetworkAvailable(getContext())) {
            UserModel user = SharedPrefManager.getInstance(getContext()).getUser();

            new WebRequestOkHttp3(this, "https://app-backend.example/api/removeFavourite" + "?classified_id=" + class_id
                    + "&lang=" + ResourceUtil.getCurrentLanguage(getContext()) + "&api_token=" + user.getApiToken(),
                    null, ActivityHelper.Tags.deleteFavourit,
                    ActivityHelper.RequestType.Delete);
        } else ResourceUtil.showInternetAlert(this);
    }

    @Override
    public void onCallBackResult(final JSONObject model, final ActivityHelper.Tags tag) {
        // An answer that arrives after the user left the screen has no activity to show it in.
        if (getActivity() == null) return;
        // View and adapter changes are posted to the UI thread; a null model then ends the
        // callback without any change or message.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    if (model == null)
                        return;
                    if (tag == ActivityHelper.Tags.getFavourites) {
                        // A missing status counts as failure, which shows the server's message, or
                        // an empty toast when it has none.
                        if (model.has("status") ? model.getBoolean("status") : false) {
                            // Reloading page one re-enables paging even if an earlier page had
                            // ended it.
                            loading = true;
                            // The outer data object holds page metadata read into homeModel, and
                            // its own data array holds the rows; missing keys fall back to empty
                            // JSON so an empty list is shown.
                            JSONObject jsonData = model.has("data") ? model.getJSONObject("data") : new JSONObject("{}");

                            JSONArray jsonArrayData = jsonData.has("data") ? jsonData.getJSONArray("data") : new JSONArray("[]");
                            favouritModelArrayList = new ArrayList<>();
                            homeModel = new Gson().fromJson(jsonData.toString(),
                                    new TypeToken<HomeModel>() {
                                    }.getType());

                            favouritModelArrayList = new Gson().fromJson(jsonArrayData.toString(),
                                    new TypeToken<ArrayList<HomeModel.ClassifedModel>>() {
                                    }.getType());
                            // An empty list shows the no-data image, and a list with rows hides it.
                            // Only English swaps in its own drawable; other languages keep the
                            // layout's image.
                            mImageNoData.setVisibility(View.GONE);
                            if (favouritModelArrayList.size() == 0) {
                                if (ResourceUtil.getCurrentLanguage(getContext()).equals("en")) {
                                    mImageNoData.setVisibility(View.VISIBLE);
                                    mImageNoData.setImageResource(R.drawable.no_data_en);
                                } else {
                                    mImageNoData.setVisibility(View.VISIBLE);
                                }
                            }
                            // A new adapter is made on every first-page load, and later pages
                            // reach it through the shared list rather than a new adapter.
                            homeAdapter = new HomeAdapter(favouritModelArrayList, getContext(), null, FavouritFragment.this, true);
                            mRecycleFavourit.setAdapter(homeAdapter);
                        } else {
                            String message = model.has("message") ? model.getString("message") : "";

                            Toast.makeText(getContext(), message, Toast.LENGTH_SHORT).show();
                        }
                    } else if (tag == ActivityHelper.Tags.FavouritPaganation) {
                        // Set before the status check, so a page reply with a false status also
                        // lets scrolling try again.
                        loading = true;

                        if (model.has("status") ? model.getBoolean("status") : false) {
                            JSONObject jsonData = model.has("data") ? model.getJSONObject("data") : new JSONObject("{}");

                            JSONArray jsonArrayData = jsonData.has("data") ? jsonData.getJSONArray("data") : new JSONArray("[]");

                            homeModel = new Gson().fromJson(jsonData.toString(),
                                    new TypeToken<HomeModel>() {
                                    }.getType());
                            ArrayList<HomeModel.ClassifedModel> classifedModels;
                            classifedModels = new Gson().fromJson(jsonArrayData.toString(),
                                    new TypeToken<ArrayList<HomeModel.ClassifedModel>>() {
                                    }.getType());

                            // Rows are appended to the list the adapter already holds, so a full
                            // data-set notify redraws it without replacing the adapter.
                            favouritModelArrayList.addAll(classifedModels);
                            homeAdapter.notifyDataSetChanged();
                        } else {
                            String message = model.has("message") ? model.getString("message") : "";

                            Toast.makeText(getContext(), message, Toast.LENGTH_SHORT).show();
                        }
                    } else if (tag == ActivityHelper.Tags.addFavourit) {
                        // Both branches show the server message; success and failure differ only
                        // in the reply text.
                        if (model.has("status") ? model.getBoolean("status") : false) {
                            String message = model.has("message") ? model.getString("message") : "";

                            Toast.makeText(getContext(), message, Toast.LENGTH_SHORT).show();
                        } else {
                            String message = model.has("message") ? model.getString("message") : "";

                            Toast.makeText(getContext(), message, Toast.LENGTH_SHORT).show();
                        }
                    } else if (tag == ActivityHelper.Tags.deleteFavourit) {
                        if (model.has("status") ? model.getBoolean("status") : false) {
                            String message = model.has("message") ? model.getString("message") : "";

                            Toast.makeText(getContext(), message, Toast.LENGTH_SHORT).show();
                            // After a successful removal the first page is fetched again, which
                            // rebuilds the list and adapter instead of dropping the single row.
                            getFavourit();
                        } else {
                            String message = model.has("message") ? model.getString("message") : "";

                            Toast.makeText(getContext(), message, Toast.LENGTH_SHORT).show();
                        }
                    }
                } catch (Exception e) {
                    // Any parse or cast error is printed and the screen keeps its previous state.
                    e.printStackTrace();
                }
            }
        });
    }


}
