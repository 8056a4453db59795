/*
 * Shows one channel's videos in a vertical list and loads more pages as the user scrolls to the
 * end. init builds the toolbar and list, then getVideo requests the first page for the channel id
 * given in the intent. Replies are handled in onCallBackResult, which branches on the tag each
 * request was sent with: a first page replaces the list and adapter, and a later page is appended.
 * Each reply also replaces chanelsVideoModel, whose next page URL getVideosPagination requests
 * when the scroll listener fires. The shared loading flag keeps the listener from starting a page
 * request while one is pending.
 */
package com.NorlaVo.EgyPets.activity;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.widget.ImageView;
import android.widget.Toast;

import com.NorlaVo.EgyPets.Adapter.ChanelsVideoAdapter;
import com.NorlaVo.EgyPets.R;
import com.NorlaVo.EgyPets.model.ChanelsVideoModel;
import com.NorlaVo.EgyPets.utilities.ActivityHelper;
import com.NorlaVo.EgyPets.utilities.BaseActivity;
import com.NorlaVo.EgyPets.utilities.ResourceUtil;
import com.NorlaVo.EgyPets.view.MyTextView;
import com.NorlaVo.EgyPets.web.WebRequestOkHttp3;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class VideoActivity extends BaseActivity{
    Toolbar toolbar ;
    MyTextView mTextToolTile ;
    RecyclerView recyclerView ;
    LinearLayoutManager linearLayoutManager;
    ChanelsVideoAdapter chanelsVideoAdapter;
    /**
     * Page model of the latest reply, first or later. getVideosPagination reads its next page URL,
     * so after each reply that URL points past the last page loaded.
     */
    ChanelsVideoModel chanelsVideoModel;
    ImageView mImageNoData;
    /**
     * Channel whose videos are listed, read from the "channelId" extra. It is 0 when the extra is
     * missing, and it is appended to the first page URL.
     */
    int channelId ;
    /**
     * Rows the adapter shows. A first-page reply swaps in a new list, and later pages are appended
     * to whichever list the current adapter was built with.
     */
    ArrayList<ChanelsVideoModel.DataBean> VideoArrayList = new ArrayList<>();

    /**
     * Scratch values for the scroll listener, refreshed on every downward scroll.
     */
    int visibleItemCount;
    int totalItemCount;
    int pastVisiblesItems;
    /**
     * Gate for the scroll listener. It is false while a request is in flight and reset to true
     * when any video response (or a failed one) arrives, or when a page request could not be sent
     * for lack of network, so at most one page request starts per response.
     */
    public boolean loading = true;

    AdView mBannerAd;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // The layout must be set before init looks up its views.
        setContentView(R.layout.activity_video);
        init();
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item){
        int id = item.getItemId();
        // The toolbar's up arrow behaves like the back key.
        if(id == android.R.id.home){
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void init() {

        // initialize Ads
        MobileAds.initialize(this, "YOUR_ADMOB_APP_ID");
        mBannerAd = findViewById(R.id.banner_AdView);
        AdRequest adRequest = new AdRequest.Builder()
                .build();
        mBannerAd.loadAd(adRequest);

        // Passes the stored language back to changeLang, mapping every value other than "ar" to
        // "en".
        if (ResourceUtil.getCurrentLanguage(this).equals("ar"))
            ResourceUtil.changeLang("ar",this);
        else
            ResourceUtil.changeLang("en" , this);

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        // English gets a left-arrow drawable for up; every other language gets ic_back_button. The
        // empty title leaves only mTextToolTile's text in the toolbar.
        if(ResourceUtil.getCurrentLanguage(this).equals("en")){
            getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_keyboard_arrow_left_black);
        } else{
            getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_back_button);
        }        setTitle("");
        mTextToolTile         = (MyTextView) findViewById(R.id.toolbar_title);
        // The toolbar text is the "name" extra from the launching intent.
        mTextToolTile.setText(getIntent().getStringExtra("name"));
         mImageNoData         = (ImageView)findViewById(R.id.image_no_data);

        recyclerView = (RecyclerView) findViewById(R.id.recycle_videos) ;
        // Item changes do not resize the RecyclerView, so it can skip a full layout pass when rows
        // change.
        recyclerView.setHasFixedSize(true);
        linearLayoutManager = new LinearLayoutManager(this , LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(linearLayoutManager);

        channelId = getIntent().getIntExtra("channelId" , 0) ;

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {

                // Only a downward scroll can reach the end of the list, so other scroll events are
                // ignored.
                if (dy >0){

                    visibleItemCount = linearLayoutManager.getChildCount();
                    totalItemCount = linearLayoutManager.getItemCount();
                    pastVisiblesItems = linearLayoutManager.findFirstVisibleItemPosition();
                    if (loading){
                        // Example: 5 rows on screen starting at position 15 of 20 gives 5 + 15 =
                        // 20 >= 20, so the last row is visible and the next page is requested.
                        // Clearing loading first stops the following scroll events from sending
                        // the same request again.
                        if ((visibleItemCount + pastVisiblesItems) >= totalItemCount ){
                            loading = false ;
                            getVideosPagination();
                        }

                    }

                }
            }
        });

        //call api
        getVideo();

    }


    public void getVideo(){

        // With network, loading is cleared until the first page arrives. Without it, only the
        // alert is shown and loading keeps its value.
        if (ResourceUtil.isNetworkAvailable(this)){
            loading = false;
            new WebRequestOkHttp3(this ,
                    "https://service.example/api/channels/"+channelId , null ,
                    ActivityHelper.Tags.Vidoes , ActivityHelper.RequestType.Get) ;

        }else {
            ResourceUtil.showInternetAlert(this);
        }
    }


     private void getVideosPagination(){


         if (ResourceUtil.isNetworkAvailable(this)){
             loading = false ;

             // A null next page URL means there are no more pages, and no request is sent.
             if (chanelsVideoModel.getNext_page_url() != null){
                 new WebRequestOkHttp3(this , chanelsVideoModel.getNext_page_url() ,
                         null , ActivityHelper.Tags.VideosPagination , ActivityHelper.RequestType.Get) ;

             }
         }else {
             // No request went out, so the gate is reopened and a later scroll can try again.
             loading = true ;
             ResourceUtil.showInternetAlert(this);
         }
     }

    @Override
    public void onCallBackResult(final JSONObject model, final ActivityHelper.Tags tag) {
        // Views and the adapter are changed only on the UI thread, so all handling of the reply is
        // posted there.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    // A null model stands for a failed request. The gate is reopened so scrolling
                    // can try again.
                    if (model == null) {
                        loading = true ;
                        return;
                    }if (tag == ActivityHelper.Tags.Vidoes){
                        loading = true ;
                        // A reply with no "status" counts as a failure.
                        boolean status =false ;
                        if (model.has("status")) {
                            status = model.getBoolean("status");

                        }
                        if (status) {

                            JSONObject jsonObject ;

                            // Expected shape: the outer "data" object is the page, parsed whole
                            // into chanelsVideoModel, and its own "data" array holds the rows. A
                            // missing object or array parses as empty, so the list is cleared
                            // instead of an exception being thrown.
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

                            chanelsVideoModel = new Gson().fromJson(jsonObject.toString(), ChanelsVideoModel.class);

                             // A new list and a new adapter replace the old ones, so a repeated
                             // first-page load shows only the new rows.
                             VideoArrayList = new Gson().fromJson(data.toString(), new TypeToken<ArrayList<ChanelsVideoModel.DataBean>>() {
                                    }.getType());

                            chanelsVideoAdapter = new ChanelsVideoAdapter(VideoArrayList ,
                                    VideoActivity.this , VideoActivity.this);
                            recyclerView.setAdapter(chanelsVideoAdapter);



                        } else {

                            // A failed reply shows the server's "message", or an empty toast when
                            // there is none.
                            String error_message ="";
                            if (model.has("message")){
                                error_message = model.getString("message");
                            }
                            Toast.makeText(VideoActivity.this,error_message, Toast.LENGTH_SHORT).show();
                        }

                    }else if (tag == ActivityHelper.Tags.VideosPagination){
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

                            chanelsVideoModel = new Gson().fromJson(jsonObject.toString(), ChanelsVideoModel.class);

                            ArrayList<ChanelsVideoModel.DataBean> dataBeanArrayList = new Gson().fromJson(data.toString(),
                                    new TypeToken<ArrayList<ChanelsVideoModel.DataBean>>() {
                                    }.getType());

                            // The new page goes at the end of the list the adapter already holds,
                            // and notifyDataSetChanged makes the list redraw with the extra rows.
                            VideoArrayList.addAll(dataBeanArrayList);
                            chanelsVideoAdapter.notifyDataSetChanged();


                        } else {

                            String error_message ="";
                            if (model.has("message")){
                                error_message = model.getString("message");
                            }
                            Toast.makeText(VideoActivity.this,error_message, Toast.LENGTH_SHORT).show();
                        }
                    }

                } catch (Exception e) {
                    // Any JSON or Gson error is only logged. Each tag branch resets loading before
                    // parsing, so a malformed reply still reopens the scroll gate.
                    e.printStackTrace();
                }

            }
        });
    }
}
