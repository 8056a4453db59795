/*
 * Shows a feed of posts. It loads the first page on creation, on pull to refresh, through
 * onRefresh and after a post is added, and appends pages as the user scrolls to the end. getPosts
 * and getPostsPaganation send GET requests through WebRequestOkHttp3, and the replies reach
 * onCallBackResult tagged getPosts or getPostsPaganation. A first page replaces the list and the
 * adapter, while later pages append to the same list. The add button opens AddPostActivity for
 * logged-in users, and onActivityResult either reloads the feed or updates one post's comment
 * count.
 */
package com.NorlaVo.EgyPets.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import com.NorlaVo.EgyPets.Adapter.PostAdapter;
import com.NorlaVo.EgyPets.R;
import com.NorlaVo.EgyPets.activity.AddPostActivity;
import com.NorlaVo.EgyPets.model.PostModel;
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

import org.json.JSONArray;
import org.json.JSONObject;

public class PostFragment extends BaseFragment implements View.OnClickListener {


    View mRootView;
    RecyclerView mRecyclePosts;
    LinearLayoutManager mLayoutManagerPosts;
    ImageView mImageFab;
    PostAdapter postAdapter;

    /**
     * Backing list of the current adapter. A first page replaces it together with a new adapter;
     * later pages and comment-count updates change it in place.
     */
    ArrayList<PostModel.DataBeanX.Post> postModelArrayList = new ArrayList<>();
    /**
     * The whole parsed reply of the last successful request; its data part carries the next page
     * URL read by getPostsPaganation.
     */
    PostModel postModel;

    ImageView mImageNoData;

    int visibleItemCount,
            totalItemCount,
            pastVisiblesItems;
    /**
     * Paging gate. It is cleared when a page request starts and set again when a
     * getPosts or getPostsPaganation reply (or a failed page reply) arrives.
     */
    public boolean loading = true;
    SwipeRefreshLayout mLoadingData;

    //Banner Ad
    AdView mBannerAd;


    public PostFragment() {
        // Required empty public constructor
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        mRootView = inflater.inflate(R.layout.fragment_post, container, false);


        init();

        // The first page is asked for after init(), because the reply writes into the views init()
        // looks up.
        getPosts();

        return mRootView;
    }

    private void init() {


        //Init Banner Ad
        MobileAds.initialize(getActivity(), "YOUR_ADMOB_APP_ID");
        mBannerAd = (AdView) mRootView.findViewById(R.id.banner_AdView);
        AdRequest adRequest = new AdRequest.Builder().build();
        mBannerAd.loadAd(adRequest);

        //Apply the current language
        if (ResourceUtil.getCurrentLanguage(getActivity()).equals("ar")) {

            // Any stored language other than "ar" is applied as "en".
            ResourceUtil.changeLang("ar", getActivity());
        } else {

            ResourceUtil.changeLang("en", getActivity());
        }


        mRecyclePosts = (RecyclerView) mRootView.findViewById(R.id.mrecycle_posts);
        mImageNoData = (ImageView) mRootView.findViewById(R.id.image_no_data);
        mImageFab = (ImageView) mRootView.findViewById(R.id.fab_image);
        mLoadingData = (SwipeRefreshLayout) mRootView.findViewById(R.id.loading_old_data);
        mLoadingData.setColorSchemeResources(R.color.colorPrimary);
        mRecyclePosts.setHasFixedSize(true);
        // The default LinearLayoutManager lays rows out vertically, which the end-of-list test
        // below relies on.
        mLayoutManagerPosts = new LinearLayoutManager(getContext());
        mRecyclePosts.setLayoutManager(mLayoutManagerPosts);


        mRecyclePosts.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {

                // Only a downward scroll can reach the end, so upward moves skip the test.
                if (dy > 0) //check for scroll down
                {
                    visibleItemCount = mLayoutManagerPosts.getChildCount();
                    totalItemCount = mLayoutManagerPosts.getItemCount();
                    pastVisiblesItems = mLayoutManagerPosts.findFirstVisibleItemPosition();

                    if (loading) {
                        // For example, with 20 posts, first visible position 15 and 5 rows on
                        // screen, 15 + 5 >= 20 triggers the next page.
                        if ((visibleItemCount + pastVisiblesItems) >= totalItemCount) {
                            loading = false;
                            getPostsPaganation();
                        }
                    }
                }
            }
        });


        mLoadingData.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Pull to refresh reloads only the first page. The spinner is stopped by the
                // reply, or right away when there is no network.
                getPosts();
            }
        });


        mImageFab.setOnClickListener(this);

    }


    /**
     * Overrides the base fragment's onRefresh: it reloads the first page and then runs the base
     * behaviour.
     */
    @Override
    public void onRefresh() {

        getPosts();
        super.onRefresh();
    }

    /**
     * Asks for the first page in the current language, passed as the lang query value. The reply
     * replaces the list.
     */
    private void getPosts() {

        if (ResourceUtil.isNetworkAvailable(getContext())) {

            new WebRequestOkHttp3(this, "https://api.animalhub.example/api/getPosts" +
                    "?lang=" + ResourceUtil.getCurrentLanguage(getContext()), null, ActivityHelper
                    .Tags.getPosts, ActivityHelper.RequestType.Get);
        } else {
            // The spinner is stopped here because no reply will come to stop it.
            mLoadingData.setRefreshing(false);
            ResourceUtil.showInternetAlert(this);
        }
    }

    /**
     * Asks for the page after the one in postModel. When there is no next page URL nothing is sent
     * and loading stays false, so scrolling asks for nothing more until a successful first page
     * sets it again.
     */
    private void getPostsPaganation() {

        loading = false;
        if (postModel.getData().getNext_page_url() != null) {
            new WebRequestOkHttp3(this, postModel.getData().getNext_page_url(),
                    null, ActivityHelper
                    .Tags.getPostsPaganation, ActivityHelper.RequestType.Get);
        }
    }

    @Override
    public void onClick(View view) {

        switch (view.getId()) {

            case R.id.fab_image:

                //add post
                if (SharedPrefManager.getInstance(getContext()).isLoggedIn()) {
                    // Request code 2 marks the add-post screen; onActivityResult reloads the feed
                    // when that screen returns RESULT_OK. Users who are not logged in get the
                    // login alert, which needs the host to be a BaseActivity.
                    startActivityForResult(new Intent(getContext(), AddPostActivity.class), 2);
                } else ResourceUtil.showAlertLogin((BaseActivity) getActivity());
                break;

        }
    }


    @Override
    public void onCallBackResult(final JSONObject model, final ActivityHelper.Tags tag) {
        try {

            // Views are touched only inside runOnUiThread. A null model only stops the refresh
            // spinner and, for a page, lets a later scroll ask for it again.
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        if (model == null) {
                            mLoadingData.setRefreshing(false);
                            if (tag == ActivityHelper.Tags.getPostsPaganation) {
                                loading = true;
                            }
                            return;
                        }


                        if (tag == ActivityHelper.Tags.getPosts) {

                            // A missing status counts as failure, and a missing message gives an
                            // empty toast.
                            boolean status = model.has("status") ? model.getBoolean("status") : false;
                            String message = model.has("message") ? model.getString("message") : "";

                            if (status) {

                                // Only a successful first page reopens the paging gate; a failed
                                // one leaves it as it was.
                                loading = true;
                                mLoadingData.setRefreshing(false);
                                JSONObject jsonObjectData = model.has("data") ? model.getJSONObject("data") : new JSONObject("{}");
                                // A missing data object or array becomes an empty one, so the list
                                // comes out empty and the no-data image shows.
                                JSONArray jsonArray = jsonObjectData.has("data") ? jsonObjectData.getJSONArray("data") : new JSONArray("[]");

                                postModelArrayList = new ArrayList<>();


                                // The whole reply is parsed into postModel, so its paging fields
                                // sit under getData(), one level deeper than the posts array read
                                // above.
                                postModel = new Gson().fromJson(model.toString(), PostModel.class);

                                postModelArrayList = new Gson().fromJson(jsonArray.toString(), new TypeToken<ArrayList<PostModel.DataBeanX.Post>>() {
                                }.getType());


                                // An empty first page shows the no-data image, and a page with
                                // posts hides it. The English drawable is set only for "en";
                                // otherwise the layout's own image stays.
                                if (postModelArrayList.size() == 0) {

                                    if (ResourceUtil.getCurrentLanguage(getContext()).equals("en")) {

                                        mImageNoData.setVisibility(View.VISIBLE);
                                        mImageNoData.setImageResource(R.drawable.no_data_en);
                                    } else {

                                        mImageNoData.setVisibility(View.VISIBLE);
                                    }
                                } else {
                                    mImageNoData.setVisibility(View.GONE);
                                }


                                // A new adapter is built because postModelArrayList now refers to
                                // a different object from the one the old adapter holds.
                                postAdapter = new PostAdapter(postModelArrayList, getContext(), PostFragment.this);
                                mRecyclePosts.setAdapter(postAdapter);


                            } else {

                                mLoadingData.setRefreshing(false);
                                Toast.makeText(getContext(), message, Toast.LENGTH_SHORT).show();
                            }


                        } else if (tag == ActivityHelper.Tags.getPostsPaganation) {

                            // Page replies reopen the gate whatever their status, so a failed page
                            // can be retried by scrolling.
                            loading = true;

                            boolean status = model.has("status") ? model.getBoolean("status") : false;
                            String message = model.has("message") ? model.getString("message") : "";

                            if (status) {

                                JSONObject data = model.has("data") ? model.getJSONObject("data") : new JSONObject("{}");
                                JSONArray jsonArray = data.has("data") ? data.getJSONArray("data") : new JSONArray("[]");

                                // Replacing postModel with this page's reply moves the next page
                                // URL forward by one page.
                                postModel = new Gson().fromJson(model.toString(), PostModel.class);
                                ArrayList<PostModel.DataBeanX.Post> pagePosts = new Gson().fromJson(jsonArray.toString(), new TypeToken<ArrayList<PostModel.DataBeanX.Post>>() {
                                }.getType());
                                // Appends to the list the current adapter was built on, so
                                // notifyDataSetChanged shows the new rows.
                                postModelArrayList.addAll(pagePosts);

                                postAdapter.notifyDataSetChanged();


                            } else {
                                Toast.makeText(getContext(), message, Toast.LENGTH_SHORT).show();
                            }


                        }

                    } catch (Exception e) {
                        // Parse errors are only logged; the list keeps what it already had.
                        e.printStackTrace();
                    }

                }
            });

        } catch (Exception ex) {
            // Errors raised while scheduling the work on the UI thread are only logged.
            ex.printStackTrace();
        }


    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);


        // Request code 2 is the add-post screen: a successful return reloads the first page so the
        // new post appears.
        if (requestCode == 2) {

            if (resultCode == Activity.RESULT_OK) {
                getPosts();
            }
        } else if (requestCode == 1) {

            if (resultCode == Activity.RESULT_OK) {

                // Request code 1 comes back with a post position and its new comment count in the
                // "pos" and "com_num" extras; both default to 0.
                int pos = data.getIntExtra("pos", 0);
                int comNum = data.getIntExtra("com_num", 0);

                // Only that one post's count changes in place, and the feed is not reloaded. For
                // example, pos 3 with com_num 7 sets the fourth post's count to 7.
                postModelArrayList.get(pos).setComments_no(comNum);
                postAdapter.notifyDataSetChanged();
            }
        }
    }
}
