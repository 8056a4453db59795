/*
 * Shows a news list that loads its first page on creation or on pull to refresh, and adds more
 * pages as the user scrolls to the end. getNews and getNewsPagnation send GET requests through
 * WebRequestOkHttp3 with this fragment as receiver. The replies come back in onCallBackResult
 * tagged News or NewsPaganation. A News reply replaces the list and the adapter, while a
 * NewsPaganation reply appends to the same list and notifies the adapter. newsModel keeps the
 * paging data of the last successful reply, and its next page URL decides what the next page
 * request asks for.
 */
package com.NorlaVo.EgyPets.fragment;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import com.NorlaVo.EgyPets.Adapter.NewsAdapter;
import com.NorlaVo.EgyPets.R;
import com.NorlaVo.EgyPets.model.NewsModel;
import com.NorlaVo.EgyPets.utilities.ActivityHelper;
import com.NorlaVo.EgyPets.utilities.BaseFragment;
import com.NorlaVo.EgyPets.utilities.ResourceUtil;
import com.NorlaVo.EgyPets.web.WebRequestOkHttp3;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class NewsFragment extends BaseFragment {

    View mRootView;
    RecyclerView recyclerView;
    NewsAdapter newsAdapter;
    /**
     * The list the adapter shows. A first-page reply swaps in a new list and a new adapter. Page
     * replies add to this same list object, so the adapter built on it sees the new rows after
     * notifyDataSetChanged.
     */
    ArrayList<NewsModel.DataBean> newsArrayList = new ArrayList<>();
    /**
     * Paging data from the last reply whose status was true; getNewsPagnation reads its next page
     * URL from here.
     */
    NewsModel newsModel;
    ImageView mImageNoData;

    LinearLayoutManager linearLayoutManager;
    /**
     * Scroll snapshot, refreshed by the scroll listener on each downward move and used only for
     * the end-of-list test.
     */
    int visibleItemCount,
            totalItemCount,
            pastVisiblesItems;
    /**
     * Paging gate. It is cleared when a request starts and set again when a News or NewsPaganation
     * reply (or a failed one) arrives, or when a page request could not be sent for lack of
     * network, so reaching the end triggers at most one page load at a time.
     */
    public boolean loading = true;
    SwipeRefreshLayout mLoadingData;
    AdView mBannerAd;


    public NewsFragment() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        mRootView = inflater.inflate(R.layout.fragment_news, container, false);

        init();

        return mRootView;
    }

    private void init() {

        //Init Loading
        mLoadingData = (SwipeRefreshLayout) mRootView.findViewById(R.id.loading_old_data);
        mLoadingData.setColorSchemeResources(R.color.colorPrimary);


        recyclerView = (RecyclerView) mRootView.findViewById(R.id.recycle_articails);
        mImageNoData = (ImageView) mRootView.findViewById(R.id.image_no_data);
        // The RecyclerView's own size does not depend on its items, so adapter changes need not
        // re-measure it.
        recyclerView.setHasFixedSize(true);
        linearLayoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(linearLayoutManager);


        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {

                // Only a downward scroll can reach the end, so upward moves skip the test.
                if (dy > 0) //check for scroll down
                {
                    visibleItemCount = linearLayoutManager.getChildCount();
                    totalItemCount = linearLayoutManager.getItemCount();
                    pastVisiblesItems = linearLayoutManager.findFirstVisibleItemPosition();

                    if (loading) {
                        // The end is reached when the first visible position plus the rows on
                        // screen covers the item count. For example, with 10 items, first visible
                        // 6 and 4 rows shown, 6 + 4 >= 10 asks for the next page.
                        if ((visibleItemCount + pastVisiblesItems) >= totalItemCount) {
                            loading = false;
                            getNewsPagnation();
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
                getNews();
            }
        });


        //Init Banner Ad
        MobileAds.initialize(getActivity(), "YOUR_ADMOB_APP_ID");
        // The banner ad loads with a default request and plays no part in the news list.
        mBannerAd = (AdView) mRootView.findViewById(R.id.banner_AdView);
        AdRequest adRequest = new AdRequest.Builder().build();
        mBannerAd.loadAd(adRequest);

        //Apply the current language
        if (ResourceUtil.getCurrentLanguage(getActivity()).equals("ar")){

            // Any stored language other than "ar" is applied as "en".
            ResourceUtil.changeLang("ar",getActivity());
        }else {

            ResourceUtil.changeLang("en",getActivity());
        }

        // The first page is requested last, after the views and listeners exist, because the reply
        // writes into them.
        getNews();
    }

    /**
     * Asks for the page after the one held in newsModel. With no next page URL nothing is sent and
     * loading stays false, so scrolling asks for nothing more until a News reply sets it again.
     */
    private void getNewsPagnation() {

        if (ResourceUtil.isNetworkAvailable(getContext())) {
            loading = false;
            if (newsModel.getNext_page_url() != null) {
                new WebRequestOkHttp3(this, newsModel.getNext_page_url(), null, ActivityHelper
                        .Tags.NewsPaganation, ActivityHelper.RequestType.Get);
            }
        } else {
            // Without network the gate is opened again so a later scroll can retry.
            loading = true;
            ResourceUtil.showInternetAlert(this);
        }
    }

    /**
     * Requests the first page; its reply replaces the whole list and adapter.
     */
    public void getNews() {

        if (ResourceUtil.isNetworkAvailable(getContext())) {
            loading = false;
            new WebRequestOkHttp3(this, "https://api.animalhub.example/api/news", null, ActivityHelper
                    .Tags.News, ActivityHelper.RequestType.Get);

        } else {
            // The spinner is stopped here because no reply will come to stop it.
            mLoadingData.setRefreshing(false);
            ResourceUtil.showInternetAlert(this);

        }
    }

    @Override
    public void onCallBackResult(final JSONObject model, final ActivityHelper.Tags tag) {

        // Views are touched only inside runOnUiThread. A reply that comes after the user left
        // (no activity) is dropped. A null model only sets loading again and stops the refresh
        // spinner.
        if (getActivity() == null) return;
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    if (model == null) {
                        loading = true;
                        mLoadingData.setRefreshing(false);
                        return;
                    }


                    if (tag == ActivityHelper.Tags.News) {

                        // A first-page reply reopens the gate whatever its status.
                        loading = true;
                        // A missing status counts as failure, and a missing message gives an empty
                        // toast.
                        boolean status = model.has("status") ? model.getBoolean("status") : false;
                        String message = model.has("message") ? model.getString("message") : "";
                        if (status) {

                            mLoadingData.setRefreshing(false);

                            // A missing data object or array becomes an empty one, so a reply
                            // without items yields an empty list and not an exception.
                            JSONObject data = model.has("data") ? model.getJSONObject("data") : new JSONObject("{}");
                            JSONArray jsonArray = data.has("data") ? data.getJSONArray("data") : new JSONArray();
                            // The whole data object goes into newsModel for its paging fields,
                            // while the inner array is parsed on its own into the list.
                            newsModel = new Gson().fromJson(data.toString(), NewsModel.class);
                            newsArrayList = new Gson().fromJson(jsonArray.toString(), new TypeToken<ArrayList<NewsModel.DataBean>>() {
                            }.getType());


                            // A new adapter is needed because newsArrayList now refers to a
                            // different object from the one the old adapter holds.
                            newsAdapter = new NewsAdapter(newsArrayList, getContext(), NewsFragment.this);
                            recyclerView.setAdapter(newsAdapter);


                        } else {
                            mLoadingData.setRefreshing(false);
                            Toast.makeText(getContext(), message, Toast.LENGTH_SHORT).show();
                        }


                    } else if (tag == ActivityHelper.Tags.NewsPaganation) {

                        // Page replies reopen the gate before the status is checked, so a failed
                        // page can be retried by scrolling.
                        loading = true;

                        boolean status = model.has("status") ? model.getBoolean("status") : false;
                        String message = model.has("message") ? model.getString("message") : "";


                        if (status) {


                            JSONObject data = model.has("data") ? model.getJSONObject("data") : new JSONObject("{}");
                            JSONArray jsonArray = data.has("data") ? data.getJSONArray("data") : new JSONArray();
                            // Replacing newsModel with this page's data moves the next page URL
                            // forward by one page.
                            newsModel = new Gson().fromJson(data.toString(), NewsModel.class);
                            ArrayList<NewsModel.DataBean> newsList = new Gson().fromJson(jsonArray.toString(),
                                    new TypeToken<ArrayList<NewsModel.DataBean>>() {
                                    }.getType());


                            // Appends to the list the current adapter was built on, so
                            // notifyDataSetChanged shows the new rows.
                            newsArrayList.addAll(newsList);

                            newsAdapter.notifyDataSetChanged();


                        } else {
                            Toast.makeText(getContext(), message, Toast.LENGTH_SHORT).show();
                        }


                    }

                } catch (Exception e) {
                    // Parse errors are only logged. By this point a News or NewsPaganation reply
                    // has already reopened the gate.
                    e.printStackTrace();
                }


            }
        });

    }
}
