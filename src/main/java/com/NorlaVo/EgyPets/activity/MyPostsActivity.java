/*
 * Lists the signed-in user's posts in a RecyclerView, fetching page one on every resume and
 * appending the next page when the user scrolls to the last row. Requests carry lang and the
 * user's api_token as a JSON body and go out through WebRequestOkHttp3 with a tag;
 * onCallBackResult switches on that tag to rebuild, extend or reload the list. Both fetches check
 * the network first and show an alert when it is unavailable. The scroll listener, the request
 * methods and the callback share the loading flag, postModel and postModelArrayList, and paging
 * needs a first page to have set postModel.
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

import com.NorlaVo.EgyPets.Adapter.MyPostAdapter;
import com.NorlaVo.EgyPets.R;
import com.NorlaVo.EgyPets.model.PostModel;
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

public class MyPostsActivity extends BaseActivity {
    Toolbar toolbar;

    RecyclerView mRecyclePosts;

    MyPostAdapter postAdapter;

    /**
     * Starts empty. The first-page reply swaps in a newly parsed list and gives it to a new
     * adapter, and page replies append to that same list so notifyDataSetChanged can show them.
     */
    ArrayList<PostModel.DataBeanX.Post> postModelArrayList = new ArrayList<>();

    /**
     * The whole last reply parsed as PostModel; getPostsPaganation reads the next page URL from
     * its data part.
     */
    PostModel postModel;

    LinearLayoutManager mLayoutManagerPosts;

    ImageView mImageNoData;

    UserModel user;
    MyTextView mTextToolTile;

    /**
     * Filled on each downward scroll from the layout manager: rows laid out, rows in the adapter
     * and the first visible position.
     */
    int visibleItemCount, totalItemCount, pastVisiblesItems;

    /**
     * True means a next-page request may start. The scroll listener clears it before calling
     * getPostsPaganation. The first-page, pagination and delete responses set it back to true, and
     * so do a page request that could not be sent (offline) and a failed one.
     */
    public boolean loading = true;

    @Override
    protected void onCreate (Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_posts);
        init();
    }


    @Override
    protected void onResume () {
        // Each return to the screen reloads page one directly, without going through onRefresh.
        super.onResume();
        getPosts();
    }

    private void init () {

        // Read before any view setup; every request below takes its api_token from this user.
        user = SharedPrefManager.getInstance(this).getUser();

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        // Only the English locale gets the left-arrow icon; every other language uses
        // ic_back_button.
        if (ResourceUtil.getCurrentLanguage(MyPostsActivity.this).equals("en")) {
            getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_keyboard_arrow_left_black);
        } else {
            getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_back_button);

        }

        setTitle("");
        mTextToolTile = findViewById(R.id.toolbar_title);
        mTextToolTile.setText(R.string.profile_posts);


        mRecyclePosts = findViewById(R.id.mrecycle_posts);
        mImageNoData = findViewById(R.id.image_no_data);
        mRecyclePosts.setHasFixedSize(true);
        mLayoutManagerPosts = new LinearLayoutManager(this);

        mRecyclePosts.setLayoutManager(mLayoutManagerPosts);

        mRecyclePosts.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // Only downward scrolls can start paging.
                if (dy > 0) //check for scroll down
                {
                    visibleItemCount = mLayoutManagerPosts.getChildCount();
                    totalItemCount = mLayoutManagerPosts.getItemCount();
                    pastVisiblesItems = mLayoutManagerPosts.findFirstVisibleItemPosition();

                    if (loading) {
                        // The end is reached when the visible rows reach the total: 4 rows laid
                        // out from position 16 of 20 gives 4 + 16 = 20 >= 20, so a page is
                        // requested. Clearing loading first keeps later scroll events from sending
                        // the same page twice.
                        if ((visibleItemCount + pastVisiblesItems) >= totalItemCount) {
                            loading = false;
                            getPostsPaganation();
                        }
                    }
                }
            }
        });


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

    /**
     * Refreshes from page one; the first-page reply replaces the list and adapter, dropping pages
     * added before.
     */
    @Override
    public void onRefresh () {
        getPosts();
        super.onRefresh();
    }

    /**
     * Asks the server to delete one post by its id under the DelPost tag; this activity is handed
     * to MyPostAdapter. A successful reply reloads page one instead of removing the row locally.
     */
    public void delPost (int id) {

        JSONObject object = new JSONObject();
        try {
            object.put("api_token", user.getApiToken());
            object.put("post_id", id);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), (object.toString()));

        new WebRequestOkHttp3(this, "https://backend.example/api/removePost", body, ActivityHelper.Tags.DelPost,
                ActivityHelper.RequestType.Delete);

    }

    private void getPosts () {

        // When offline nothing is sent and only the alert shows; loading is not touched.
        if (ResourceUtil.isNetworkAvailable(this)) {
            JSONObject object = new JSONObject();
            try {
                object.put("lang", ResourceUtil.getCurrentLanguage(MyPostsActivity.this));
                object.put("api_token", user.getApiToken());

            } catch (JSONException e) {
                e.printStackTrace();
            }

            RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), (object.toString()));

            // The reply is handled in onCallBackResult under the getPosts tag.
            new WebRequestOkHttp3(this, "https://backend.example/api/getMyPosts", body, ActivityHelper.Tags.getPosts,
                    ActivityHelper.RequestType.Post);
        } else {
            ResourceUtil.showInternetAlert(this);
        }
    }

    /**
     * Does not clear loading itself. When offline it sets loading back, so a later scroll tries
     * again; when there is no next page no response arrives, so paging stays off until the next
     * first-page load.
     */
    private void getPostsPaganation () {

        if (ResourceUtil.isNetworkAvailable(this)) {
            JSONObject object = new JSONObject();
            try {
                object.put("lang", ResourceUtil.getCurrentLanguage(MyPostsActivity.this));
                object.put("api_token", user.getApiToken());

            } catch (JSONException e) {
                e.printStackTrace();
            }
            RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), (object.toString()));
            // postModel comes from the latest first-page or page reply, so this reads the URL of
            // the page after the last one received.
            if (postModel.getData().getNext_page_url() != null) {

                new WebRequestOkHttp3(this, postModel.getData().getNext_page_url(), body,
                        ActivityHelper.Tags.getPostsPaganation, ActivityHelper.RequestType.Post);
            }
        } else {
            loading = true;
            ResourceUtil.showInternetAlert(this);
        }
    }

    /**
     * Moves the handling onto the UI thread because it changes views and the adapter. Any
     * exception while reading the reply is printed and the rest of that reply is dropped.
     */
    @Override
    public void onCallBackResult (final JSONObject model, final ActivityHelper.Tags tag) {

        try {
            runOnUiThread(new Runnable() {
                @Override
                public void run () {
                    try {

                        if (model == null) {
                            // A failed page lets a later scroll ask for it again.
                            if (tag == ActivityHelper.Tags.getPostsPaganation) {
                                loading = true;
                            }
                            return;
                        }
                        if (tag == ActivityHelper.Tags.getPosts) {
                            // A reply without status counts as failed, and only its message is
                            // toasted, empty if absent.
                            boolean status = model.has("status") ? model.getBoolean("status") : false;
                            if (status) {
                                loading = true;

                                JSONObject object;
                                // Missing data levels fall back to an empty object and array, so
                                // the list is rebuilt empty and the no-data image shows.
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
                                postModelArrayList = new ArrayList<>();
                                // Parsed from the whole reply, unlike the rows, which come from
                                // data.data; the paging URL is then read through getData().
                                postModel = new Gson().fromJson(model.toString(), PostModel.class);
                                postModelArrayList = new Gson().fromJson(data.toString(),
                                        new TypeToken<ArrayList<PostModel.DataBeanX.Post>>() {
                                        }.getType());

                                // For English the image is swapped to no_data_en. Other languages
                                // keep the layout's image. A page with posts hides it again.
                                if (postModelArrayList.size() == 0) {
                                    if (ResourceUtil.getCurrentLanguage(MyPostsActivity.this).equals("en")) {
                                        mImageNoData.setVisibility(View.VISIBLE);
                                        mImageNoData.setImageResource(R.drawable.no_data_en);
                                    } else {
                                        mImageNoData.setVisibility(View.VISIBLE);

                                    }
                                } else {
                                    mImageNoData.setVisibility(View.GONE);
                                }
                                // A new adapter over the new list replaces any earlier one.
                                postAdapter = new MyPostAdapter(postModelArrayList, MyPostsActivity.this, MyPostsActivity.this);
                                mRecyclePosts.setAdapter(postAdapter);

                            } else {
                                String message = model.has("message") ? model.getString("message") : "";
                                Toast.makeText(MyPostsActivity.this, message, Toast.LENGTH_SHORT).show();
                            }
                        } else if (tag == ActivityHelper.Tags.getPostsPaganation) {
                            // Set before the status check, so even a page the server refuses lets
                            // the next scroll ask again.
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
                                // Replacing postModel moves the next page URL forward, so the next
                                // scroll asks for the page after this one.
                                postModel = new Gson().fromJson(model.toString(), PostModel.class);
                                ArrayList<PostModel.DataBeanX.Post> paganationPostModels = new Gson().fromJson(data.toString(), new TypeToken<ArrayList<PostModel.DataBeanX.Post>>() {
                                }.getType());

                                // The new rows are appended to the list the adapter holds and
                                // shown after the existing ones.
                                postModelArrayList.addAll(paganationPostModels);
                                postAdapter.notifyDataSetChanged();

                            } else {
                                String message = model.has("message") ? model.getString("message") : "";
                                Toast.makeText(MyPostsActivity.this, message, Toast.LENGTH_SHORT).show();
                            }
                        } else if (tag == ActivityHelper.Tags.DelPost) {
                            // Any delete reply, success or not, re-enables paging.
                            loading = true;
                            boolean status = model.has("status") ? model.getBoolean("status") : false;
                            if (status) {
                                String message = model.has("message") ? model.getString("message") : "";
                                Toast.makeText(MyPostsActivity.this, message, Toast.LENGTH_SHORT).show();
                                // A successful delete fetches page one again, rebuilding the list
                                // and the adapter; when offline it only shows the alert.
                                getPosts();
                            } else {
                                String message = model.has("message") ? model.getString("message") : "";
                                Toast.makeText(MyPostsActivity.this, message, Toast.LENGTH_SHORT).show();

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
