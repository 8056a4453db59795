/*
 * Shows the channel list in a two-column grid with a banner ad, pull-to-refresh and paging on
 * scroll. init sets up views and listeners and calls getChanels for the first page. A swipe
 * refresh calls getChanels again, and the scroll listener calls getChanelsPagnation for the next
 * page URL held by chanelsModel. onCallBackResult handles replies by tag: a first page replaces
 * the list and adapter, and a later page is appended. It also resets the loading flag, and on
 * first-page replies the refresh spinner, so the next scroll or refresh can send a request.
 */
package com.NorlaVo.EgyPets.fragment;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import com.NorlaVo.EgyPets.Adapter.ChanelsAdapter;
import com.NorlaVo.EgyPets.R;
import com.NorlaVo.EgyPets.model.ChanelsModel;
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

public class ChanelsFragment extends BaseFragment {

    View mRootView ;
    SwipeRefreshLayout mLoadingData;
    ImageView mImageNoData;
    RecyclerView recyclerView;
    GridLayoutManager gridLayoutManager;
    /**
     * Cells the grid shows. Each first-page reply replaces it, and later pages are appended to it.
     */
    ArrayList<ChanelsModel.DataBean> chanelArrayList = new ArrayList<>();
    ChanelsAdapter chanelsAdapter;
    /**
     * Page model of the latest reply. Its next page URL is what the next scroll request fetches.
     */
    ChanelsModel chanelsModel;

    int visibleItemCount;
    int totalItemCount;
    int pastVisiblesItems;
    /**
     * Same gate as in the video list. It is false while a request is in flight and true once any
     * channel response (or a failed one) arrives, or when a page request could not be sent for lack
     * of network.
     */
    public boolean loading = true;
    AdView mBannerAd;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.fragment_chanels, container, false);
        init();
        return mRootView;
    }

    private void init() {
        // initialize Ads
        MobileAds.initialize(getActivity(), "YOUR_ADMOB_APP_ID");
        mBannerAd = mRootView.findViewById(R.id.banner_AdView);
        AdRequest adRequest = new AdRequest.Builder()
                .build();
        mBannerAd.loadAd(adRequest);

        // Passes the stored language back to changeLang, mapping every value other than "ar" to
        // "en".
        if (ResourceUtil.getCurrentLanguage(getActivity()).equals("ar"))
            ResourceUtil.changeLang("ar",getActivity());
        else
            ResourceUtil.changeLang("en" ,getActivity());

        mLoadingData             =  (SwipeRefreshLayout) mRootView.findViewById(R.id.loading_old_data);
        mLoadingData.setColorSchemeResources(R.color.colorPrimary);
        recyclerView            = (RecyclerView) mRootView.findViewById(R.id.recycle_channels) ;
        mImageNoData            = (ImageView) mRootView.findViewById(R.id.image_no_data);
        recyclerView.setHasFixedSize(true);
        // Two channels per row.
        gridLayoutManager = new GridLayoutManager(getContext(), 2);
        recyclerView.setLayoutManager(gridLayoutManager);

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {

                if (dy >0){

                    // In a grid, getChildCount counts cells, not rows. Example: 6 cells visible
                    // from position 14 of 20 gives 6 + 14 = 20 >= 20, so the next page is
                    // requested. Clearing loading first stops later scroll events from sending it
                    // again.
                    visibleItemCount = gridLayoutManager.getChildCount();
                    totalItemCount = gridLayoutManager.getItemCount();
                    pastVisiblesItems = gridLayoutManager.findFirstVisibleItemPosition();
                    if (loading){
                        if ((visibleItemCount + pastVisiblesItems) >= totalItemCount ){
                            loading = false ;
                            getChanelsPagnation();
                        }

                    }

                }
            }
        });

        // Pull-to-refresh reloads from page one. The reply replaces the whole list, so rows added
        // by paging are dropped.
        mLoadingData.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                getChanels();
            }
        });

        getChanels();


    }

     private void getChanelsPagnation(){


         if (ResourceUtil.isNetworkAvailable(getContext())){
             loading = false ;

             // A null next page URL means the last page is already shown, and no request is sent.
             if (chanelsModel.getNext_page_url() != null){
                 new WebRequestOkHttp3(this , chanelsModel.getNext_page_url() ,
                         null , ActivityHelper.Tags.ChanelsPaganation , ActivityHelper.RequestType.Get) ;

             }
         }else {
             // No request went out, so the gate is reopened and a later scroll can try again. The
             // alert receives this fragment.
             loading = true ;
             ResourceUtil.showInternetAlert(this);
         }
     }

    public void getChanels(){

        if (ResourceUtil.isNetworkAvailable(getContext())){
            loading = false;
            new WebRequestOkHttp3(this ,
                    "https://service.example/api/channels" , null ,
                    ActivityHelper.Tags.Chanels , ActivityHelper.RequestType.Get) ;

        }else {
            // Without network no reply will come to stop the refresh spinner, so it is stopped
            // here. loading keeps its value.
            mLoadingData.setRefreshing(false);
            ResourceUtil.showInternetAlert(this);
        }
    }

    @Override
    public void onCallBackResult(final JSONObject model, final ActivityHelper.Tags tag) {
        // getActivity() is used to reach the main thread, where views and the adapter must be
        // updated. A reply that comes after the user left (no activity) is dropped.
        if (getActivity() == null) return;
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    if (model == null) {
                         // A null model stands for a failed request. The gate is reopened and the
                         // spinner stopped so the user can refresh again.
                         loading = true ;
                         mLoadingData.setRefreshing(false);
                         return;
                     }if (tag == ActivityHelper.Tags.Chanels){
                        loading = true ;
                        // A reply with no "status" counts as a failure.
                        boolean status =false ;
                        if (model.has("status")) {
                            status = model.getBoolean("status");

                        }
                        if (status) {



                            // The spinner is stopped before parsing, so a parse error further down
                            // cannot leave it running.
                            mLoadingData.setRefreshing(false);

                            JSONObject jsonObject ;

                            // Expected shape: the outer "data" object is the page, parsed whole
                            // into chanelsModel, and its inner "data" array holds the channels. A
                            // missing object or array parses as empty, so an empty grid is shown.
                            if (model.has("data")){
                                jsonObject = model.getJSONObject("data");
                            }else {
                                jsonObject = new JSONObject("{}");
                            }

                            JSONArray data;
                            if (jsonObject.has("data")){
                                data = jsonObject.getJSONArray("data");
                            }else {
                                data = new JSONArray();

                            }

                            chanelsModel = new Gson().fromJson(jsonObject.toString(), ChanelsModel.class);

                            chanelArrayList = new Gson().fromJson(data.toString(), new TypeToken<ArrayList<ChanelsModel.DataBean>>() {
                                    }.getType());

                             // A new adapter over the new list replaces the old one, and this
                             // fragment is passed in next to the context.
                             chanelsAdapter = new ChanelsAdapter(chanelArrayList ,
                                     getContext() , ChanelsFragment.this);
                            recyclerView.setAdapter(chanelsAdapter);



                        } else {

                            // On failure the spinner stops and the server's "message" is shown, or
                            // an empty toast when there is none.
                            mLoadingData.setRefreshing(false);
                            String error_message ="";
                            if (model.has("message")){
                                error_message = model.getString("message");
                            }
                            Toast.makeText(getContext(),error_message, Toast.LENGTH_SHORT).show();
                        }

                    }else if (tag == ActivityHelper.Tags.ChanelsPaganation){
                        loading = true ;
                        boolean status =false ;
                        if (model.has("status")) {
                            status = model.getBoolean("status");

                        }
                        if (status) {

                            JSONObject jsonObject ;

                            if (model.has("data")){
                                jsonObject = model.getJSONObject("data");
                            }else {
                                jsonObject = new JSONObject("{}");
                            }

                            JSONArray data;
                            if (jsonObject.has("data")){
                                data = jsonObject.getJSONArray("data");
                            }else {
                                data = new JSONArray();

                            }

                            chanelsModel = new Gson().fromJson(jsonObject.toString(), ChanelsModel.class);

                            ArrayList<ChanelsModel.DataBean> dataBeanArrayList = new Gson().fromJson(data.toString(), new TypeToken<ArrayList<ChanelsModel.DataBean>>() {
                                    }.getType());

                            // The page is appended to the list the adapter already holds, and
                            // notifyDataSetChanged makes the grid draw the new cells.
                            chanelArrayList.addAll(dataBeanArrayList);
                            chanelsAdapter.notifyDataSetChanged();


                        } else {

                            String error_message ="";
                            if (model.has("message")){
                                error_message = model.getString("message");
                            }
                            Toast.makeText(getContext(),error_message, Toast.LENGTH_SHORT).show();
                        }

                     }

                } catch (Exception e) {
                    // Parse errors are only logged. loading was already reset at the top of each
                    // tag branch.
                    e.printStackTrace();
                }

            }
        });
    }
}
