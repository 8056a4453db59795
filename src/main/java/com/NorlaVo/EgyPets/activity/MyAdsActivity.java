/*
 * Lists the signed-in user's classified ads in a RecyclerView, loading the first page on every
 * resume and appending later pages as the user scrolls to the end. Each request sends a JSON body
 * with the user's api_token through WebRequestOkHttp3 with a tag, and onCallBackResult switches on
 * that tag to handle the reply. The scroll listener, the request methods and that callback share
 * the loading flag, homeModel (paging fields of the last page) and homeModelArrayList (the rows
 * shown). Paging needs a first page to have loaded, because the pagination request reads
 * homeModel.
 */
package com.NorlaVo.EgyPets.activity;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.NorlaVo.EgyPets.Adapter.MyHomeAdapter;
import com.NorlaVo.EgyPets.R;
import com.NorlaVo.EgyPets.model.HomeModel;
import com.NorlaVo.EgyPets.model.UserModel;
import com.NorlaVo.EgyPets.utilities.ActivityHelper;
import com.NorlaVo.EgyPets.utilities.BaseActivity;
import com.NorlaVo.EgyPets.utilities.ResourceUtil;
import com.NorlaVo.EgyPets.utilities.SharedPrefManager;
import com.NorlaVo.EgyPets.view.MyTextView;
import com.NorlaVo.EgyPets.web.WebRequestOkHttp3;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyAdsActivity extends BaseActivity {
    Toolbar toolbar;

    RecyclerView mRecycleClassifed;

    MyHomeAdapter homeAdapter;

    HomeModel homeModel;

    UserModel user;

    LinearLayoutManager mLayoutManagerClassifed;

    ImageView mImageNoData;

    /**
     * Rows shown by homeAdapter. A first-page reply replaces this list and builds a new adapter
     * over it, while a page reply appends to it in place, so the adapter and this field must keep
     * pointing at the same list.
     */
    ArrayList<HomeModel.ClassifedModel> homeModelArrayList;

    /**
     * Written on each downward scroll from the layout manager: rows laid out now, rows in the
     * adapter and the first visible position.
     */
    int visibleItemCount, totalItemCount, pastVisiblesItems;

    /**
     * True means a next-page request may start. The scroll listener clears it before requesting.
     * The first-page, pagination and delete responses set it back to true.
     */
    public boolean loading = true;

    MyTextView mTextToolTile;

    @Override
    protected void onCreate (Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_ads);
        init();
    }

    /**
     * Each return to the screen fetches the list again from page one, through onRefresh.
     */
    @Override
    protected void onResume () {
        super.onResume();
        onRefresh();
    }

    private void init () {

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        // Only the English locale gets the left-arrow icon; every other language uses
        // ic_back_button.
        if (ResourceUtil.getCurrentLanguage(MyAdsActivity.this).equals("en")) {
            getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_keyboard_arrow_left_black);
        } else {
            getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_back_button);

        }

        setTitle("");
        mTextToolTile = findViewById(R.id.toolbar_title);
        mTextToolTile.setText(R.string.profile_ads);

        // Read once when the activity is created; every request here takes its api_token from this
        // user.
        user = SharedPrefManager.getInstance(MyAdsActivity.this).getUser();
        mRecycleClassifed = findViewById(R.id.mrecycle_classifed);
        mImageNoData = findViewById(R.id.image_no_data);
        mRecycleClassifed.setHasFixedSize(true);
        mLayoutManagerClassifed = new LinearLayoutManager(this);

        mRecycleClassifed.setLayoutManager(mLayoutManagerClassifed);

        mRecycleClassifed.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // Upward scrolls (dy <= 0) and purely horizontal ones never start paging.
                if (dy > 0) //check for scroll down
                {
                    visibleItemCount = mLayoutManagerClassifed.getChildCount();
                    totalItemCount = mLayoutManagerClassifed.getItemCount();
                    pastVisiblesItems = mLayoutManagerClassifed.findFirstVisibleItemPosition();

                    if (loading) {
                        // True once the last row is on screen: 5 rows laid out from position 10 of
                        // 15 gives 5 + 10 = 15 >= 15, so the next page is requested. Clearing
                        // loading first stops later scroll events from sending the same page
                        // request again before its reply arrives.
                        if ((visibleItemCount + pastVisiblesItems) >= totalItemCount) {
                            loading = false;
                            getClassifiedPagnation();
                        }
                    }
                }
            }
        });
    }

    /**
     * Reloads page one; the first-page reply replaces the list and adapter, so pages appended
     * earlier are dropped.
     */
    @Override
    public void onRefresh () {
        getClassifieds();
        super.onRefresh();
    }

    @Override
    public boolean onOptionsItemSelected (MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    private void getClassifieds () {
        JSONObject object = new JSONObject();
        try {
            object.put("api_token", user.getApiToken());
            object.put("lang", ResourceUtil.getCurrentLanguage(this));
            object.put("device_id", ResourceUtil.getDeviceId(this));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), (object.toString()));

        // The reply is handled in onCallBackResult under the Classifed tag; the body carries lang
        // and device_id as well as the token.
        new WebRequestOkHttp3(this, "https://backend.example/api/getMyClassifieds", body, ActivityHelper.Tags.Classifed,
                ActivityHelper.RequestType.Post);
    }

    /**
     * Asks the server to remove one classified by its id; it is public, and this activity is
     * handed to MyHomeAdapter. A successful reply reloads page one rather than removing the row
     * locally.
     */
    public void delClassifieds (int id) {

        JSONObject object = new JSONObject();
        try {
            object.put("api_token", user.getApiToken());
            object.put("classified_id", id);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), (object.toString()));

        new WebRequestOkHttp3(this, "https://backend.example/api/removeClassified", body, ActivityHelper.Tags.DelPost,
                ActivityHelper.RequestType.Delete);

    }

    private void getClassifiedPagnation () {
        // Repeats what the scroll listener already did, so paging stays blocked whichever caller
        // starts it.
        loading = false;
        JSONObject object = new JSONObject();

        try {
            object.put("api_token", user.getApiToken());
            object.put("lang", ResourceUtil.getCurrentLanguage(this));
            object.put("device_id", ResourceUtil.getDeviceId(this));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), (object.toString()));
        // The next page URL comes from the last page received. When it is null nothing is sent,
        // loading stays false, and scrolling requests no pages until a first-page or delete reply
        // sets it back.
        if (homeModel.getNext_page_url() != null) {

            new WebRequestOkHttp3(this, homeModel.getNext_page_url(), body, ActivityHelper.Tags.ClassifedPaganation,
                    ActivityHelper.RequestType.Post);
        }
    }

    /**
     * Runs the handling on the UI thread because it changes views and the adapter. A null reply
     * returns at once and leaves loading as it was; any exception while reading the JSON is
     * printed and the rest of that reply is skipped.
     */
    @Override
    public void onCallBackResult (final JSONObject model, final ActivityHelper.Tags tag) {

        try {
            runOnUiThread(new Runnable() {
                @Override
                public void run () {
                    try {

                        if (model == null) {
                            return;
                        }
                        if (tag == ActivityHelper.Tags.Classifed) {
                            // A reply without status counts as a failure, which only toasts its
                            // message, or an empty one if there is none.
                            boolean status = model.has("status") ? model.getBoolean("status") : false;
                            if (status) {
                                loading = true;
                                JSONObject object;
                                // Missing data levels fall back to an empty object and an empty
                                // array, so the screen ends up showing the no-data image instead
                                // of failing.
                                if (model.has("data")) {
                                    object = model.getJSONObject("data");
                                } else {
                                    object = new JSONObject("{}");
                                }

                                JSONArray data;
                                if (object.has("data")) {
                                    data = object.getJSONArray("data");
                                } else {
                                    data = new JSONArray("[]");
                                }
                                // Hidden first, then shown again only when this page has no rows.
                                mImageNoData.setVisibility(View.GONE);

                                homeModelArrayList = new ArrayList<>();

                                // Parsed from the inner data object, which holds the paging fields
                                // that getClassifiedPagnation reads.
                                homeModel = new Gson().fromJson(object.toString(), HomeModel.class);

                                homeModelArrayList = new Gson().fromJson(data.toString(), new TypeToken<ArrayList<HomeModel.ClassifedModel>>() {
                                }.getType());

                                // Only English swaps in no_data_en; other languages keep whatever
                                // image the view already has.
                                if (homeModelArrayList.size() == 0) {
                                    if (ResourceUtil.getCurrentLanguage(MyAdsActivity.this).equals("en")) {
                                        mImageNoData.setVisibility(View.VISIBLE);
                                        mImageNoData.setImageResource(R.drawable.no_data_en);
                                    } else {
                                        mImageNoData.setVisibility(View.VISIBLE);
                                    }
                                }
                                homeAdapter = new MyHomeAdapter(homeModelArrayList, MyAdsActivity.this, MyAdsActivity.this);
                                mRecycleClassifed.setAdapter(homeAdapter);

                            } else {
                                String message = model.has("message") ? model.getString("message") : "";
                                Toast.makeText(MyAdsActivity.this, message, Toast.LENGTH_SHORT).show();
                            }
                        } else if (tag == ActivityHelper.Tags.ClassifedPaganation) {
                            // Paging is re-enabled before the status check, so a page that comes
                            // back with status false can be asked for again by the next scroll.
                            loading = true;
                            boolean status = model.has("status") ? model.getBoolean("status") : false;
                            if (status) {

                                JSONObject object;
                                if (model.has("data")) {
                                    object = model.getJSONObject("data");
                                } else {
                                    object = new JSONObject("{}");
                                }

                                JSONArray data;
                                if (object.has("data")) {
                                    data = object.getJSONArray("data");
                                } else {
                                    data = new JSONArray("[]");
                                }

                                // the paging fields sit in the "data" object, as on the first page
                                homeModel = new Gson().fromJson(object.toString(), HomeModel.class);

                                ArrayList<HomeModel.ClassifedModel> homeModels = new Gson().fromJson(data.toString(), new TypeToken<ArrayList<HomeModel.ClassifedModel>>() {
                                }.getType());
                                // Appending to the list the adapter already holds and notifying it
                                // shows the new rows below the old ones.
                                homeModelArrayList.addAll(homeModels);
                                homeAdapter.notifyDataSetChanged();

                            } else {
                                String message = model.has("message") ? model.getString("message") : "";
                                Toast.makeText(MyAdsActivity.this, message, Toast.LENGTH_SHORT).show();

                            }
                        } else if (tag == ActivityHelper.Tags.DelPost) {
                            // Reset here too, which also lifts the block left by a page request
                            // that was never sent.
                            loading = true;
                            boolean status = model.has("status") ? model.getBoolean("status") : false;
                            if (status) {
                                String message = model.has("message") ? model.getString("message") : "";
                                Toast.makeText(MyAdsActivity.this, message, Toast.LENGTH_SHORT).show();
                                // After a successful delete the first page is fetched again,
                                // rebuilding the list and the adapter.
                                getClassifieds();
                            } else {
                                String message = model.has("message") ? model.getString("message") : "";
                                Toast.makeText(MyAdsActivity.this, message, Toast.LENGTH_SHORT).show();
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
}
