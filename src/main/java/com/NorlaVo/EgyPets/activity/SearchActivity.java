/*
 * Runs a search screen that sends typed text to a classifieds or a services search endpoint, shows
 * the rows in one RecyclerView, loads later pages while scrolling down, and adds or removes
 * classified favourites. The "from_service" intent extra, read once in init, picks the mode; every
 * search, page request and adapter follows that choice. Each request is a JSON body handed to
 * WebRequestOkHttp3 with a Tags value, and onCallBackResult branches on that tag on the UI thread.
 * A new search rebuilds the list and adapter, and a page reply appends to them. The loading flag
 * and the page model kept from each reply (homeModel or serviceModel) link the reply handler back
 * to the scroll listener, so paging needs an earlier successful search.
 */
package com.NorlaVo.EgyPets.activity;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.NorlaVo.EgyPets.Adapter.SearchAdapter;
import com.NorlaVo.EgyPets.Adapter.ServiceAdapter;
import com.NorlaVo.EgyPets.R;
import com.NorlaVo.EgyPets.model.HomeModel;
import com.NorlaVo.EgyPets.model.ServiceModel;
import com.NorlaVo.EgyPets.model.UserModel;
import com.NorlaVo.EgyPets.utilities.ActivityHelper.RequestType;
import com.NorlaVo.EgyPets.utilities.ActivityHelper.Tags;
import com.NorlaVo.EgyPets.utilities.BaseActivity;
import com.NorlaVo.EgyPets.utilities.ResourceUtil;
import com.NorlaVo.EgyPets.utilities.SharedPrefManager;
import com.NorlaVo.EgyPets.view.MyEditText;
import com.NorlaVo.EgyPets.web.WebRequestOkHttp3;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own click listener, so taps on the search icon reach onClick, and overrides the
 * BaseActivity hook onCallBackResult to handle web replies.
 */
public class SearchActivity extends BaseActivity implements View.OnClickListener {
    Toolbar toolbar;
    SearchAdapter searchAdapter;
    /**
     * Rows of the current classifieds search. Each new search reply replaces the list, page
     * replies append to it, and the favourite replies read it by index.
     */
    ArrayList<HomeModel.ClassifedModel> searchModelArrayList;
    LinearLayoutManager mLayoutManagerSearch;
    MyEditText mEditSearchBar;
    /**
     * Scratch values that the scroll listener fills on each downward scroll to test whether the
     * last row is on screen.
     */
    int pastVisiblesItems, visibleItemCount, totalItemCount;
    /**
     * Gate for paging: true allows one page request. The scroll listener clears it, and a
     * search or page reply sets it back, so one request is in flight at a time.
     */
    public boolean loading = true;
    /**
     * Paging state parsed from the data object of the last classifieds reply; its next page URL is
     * where the next page request is posted.
     */
    HomeModel homeModel;
    /**
     * Paging state from the last services reply; its next page URL drives
     * getSearchServicePagnation.
     */
    ServiceModel.DataBeanX.ServicesBean serviceModel;
    /**
     * Read from the intent extra "from_service", false when absent. True sends every search and
     * page request to the service endpoints and ServiceAdapter; false sends them to classifieds
     * and SearchAdapter.
     */
    boolean fromService;

    RecyclerView mRecyclerView;
    ImageView mImageNoData;
    /**
     * Row index of the latest favourite add or remove call. The reply handler uses it to update
     * that row's model and heart icon, so it always refers to whichever call ran last.
     */
    int mPosition;

    /**
     * Rows of the current service search, with the same replace-then-append life cycle as the
     * classifieds list.
     */
    ArrayList<ServiceModel.DataBeanX.ServicesBean.DataBean> mServiceModelArrayList;
    ServiceAdapter serviceAdapter;

    ImageView imageViewSearch;
    /**
     * Text sent with the latest page request.
     */
    String searchPaganation;
    /**
     * True when the last search came from the keyboard action and false after a tap on the search
     * icon; it decides which text paging sends.
     */
    boolean doneTex = false;
    /**
     * Text captured at the keyboard action, so paging keeps sending the searched words even if the
     * field is edited afterwards.
     */
    String doneText;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);
        // init runs first because it binds the views and listeners; onRefresh is inherited, since
        // this class does not define it.
        init();
        onRefresh();
    }

    private void init() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);

        // Only the "en" language gets the left-arrow icon; every other language value gets the
        // back-button drawable.
        if (ResourceUtil.getCurrentLanguage(this).equals("en"))
            getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_keyboard_arrow_left_black);
        else
            getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_back_button);

        // Empty title, so no label is drawn in the toolbar beside the up arrow.
        setTitle("");

        mRecyclerView=(RecyclerView)findViewById(R.id.mrecycle_search);
        mImageNoData=(ImageView)findViewById(R.id.image_no_data);
        mEditSearchBar = findViewById(R.id.edit_search);
        imageViewSearch=findViewById(R.id.image_search);
        fromService=getIntent().getBooleanExtra("from_service",false);
        // The RecyclerView's own size does not depend on its rows, which lets it skip resizing
        // itself when items change.
        mRecyclerView.setHasFixedSize(true);
        mLayoutManagerSearch=new LinearLayoutManager(SearchActivity.this);
        mRecyclerView.setLayoutManager(mLayoutManagerSearch);
        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {


                // Only downward scrolls (dy > 0) can ask for a page. Upward scrolls and the
                // zero-delta calls RecyclerView makes after layout are ignored.
                if(dy>0){

                    visibleItemCount = mLayoutManagerSearch.getChildCount();
                    totalItemCount = mLayoutManagerSearch.getItemCount();
                    pastVisiblesItems = mLayoutManagerSearch.findFirstVisibleItemPosition();

                    if (loading)
                    {
                        // Asks for the next page once the last row is on screen. With 20 rows
                        // loaded, first visible at 16 and 4 on screen, 16 + 4 = 20 >= 20, so a
                        // request fires; with first visible at 15 the sum is 19 and it waits.
                        if ( (visibleItemCount + pastVisiblesItems) >= totalItemCount)
                        {
                            // Closing the gate here stops later scroll events from sending a
                            // second request before a reply sets it back to true.
                            loading=false;
                            // Keyboard searches page with the text captured at that moment; icon
                            // searches page with whatever the field holds now.
                            if (doneTex){
                                searchPaganation=doneText;
                            } else {
                                searchPaganation=mEditSearchBar.getText().toString();
                            }
                            if (fromService){
                                getSearchServicePagnation(searchPaganation);
                            }else {
                                getSearchPagnation(searchPaganation);
                            }

                        }
                    }
                }
            }
        });

        mEditSearchBar.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Accepts the soft keyboard's search or done action, or an Enter key-down from a
                // hardware keyboard. The event is null for soft-keyboard actions, so it is
                // null-checked before use. Returning true consumes the action.
                if (actionId == EditorInfo.IME_ACTION_SEARCH ||
                        actionId == EditorInfo.IME_ACTION_DONE ||
                        event != null &&
                                event.getAction() == KeyEvent.ACTION_DOWN &&
                                event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
                    // Records that this search came from the keyboard and keeps its text for later
                    // page requests.
                    doneTex=true;
                    doneText=v.getText().toString();
                    if (fromService){
                        searchService(v.getText().toString());
                    } else {
                        searchClassifieds(v.getText().toString());
                    }
                    return true;
                }
                return false;
            }
        });
        imageViewSearch.setOnClickListener(this);
    }
    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.image_search:
                // A tap on the icon clears the keyboard flag, so paging reads the live field text
                // instead of doneText.
                doneTex=false;
                if (fromService){
                    searchService(mEditSearchBar.getText().toString());
                } else {
                    searchClassifieds(mEditSearchBar.getText().toString());
                }
                break;
        }

    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            // The toolbar's up arrow behaves like the back button.
            case android.R.id.home:
                onBackPressed();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }
//webRequest
    private void searchClassifieds(String textSearch) {
        // Builds the body {text_search, device_id, lang}. A JSONException on put is only logged,
        // and the body goes out with whatever keys were added.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("text_search", textSearch);
            jsonObject.put("device_id", ResourceUtil.getDeviceId(this));
            jsonObject.put("lang", ResourceUtil.getCurrentLanguage(this));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), jsonObject.toString());
        // onCallBackResult branches on the Tags value passed here and treats the reply as a fresh
        // classifieds search.
        new WebRequestOkHttp3(this, "https://api-host.example/api/searchClassifieds", body, Tags.searchClassifieds, RequestType.Post);

    }

    private void searchService(String textSearch) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("text_search", textSearch);
            jsonObject.put("device_id", ResourceUtil.getDeviceId(this));
            jsonObject.put("lang", ResourceUtil.getCurrentLanguage(this));

        } catch (JSONException e) {
            e.printStackTrace();
        }

        RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), jsonObject.toString());
        // Tagged searchService, so the reply rebuilds the service list and its adapter.
        new WebRequestOkHttp3(this, "https://api-host.example/api/searchServices",body, Tags.searchService, RequestType.Post);
    }


    private void getSearchPagnation(String textSearch) {
        // Closes the gate again, so it stays closed even when this is called from outside the
        // scroll listener.
        loading = false;
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("text_search", textSearch);
            jsonObject.put("device_id", ResourceUtil.getDeviceId(this));
            jsonObject.put("lang", ResourceUtil.getCurrentLanguage(this));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), jsonObject.toString());

        // When the last reply had no next page URL, nothing is sent. Only a reply reopens the
        // gate, so paging stays off until a new search succeeds.
        if (homeModel.getNext_page_url()!=null){
            // Posts the same search body to the next page URL supplied by the server, so the query
            // is resent with every page.
            new WebRequestOkHttp3(this, homeModel.getNext_page_url(), body, Tags.searchClassifiedsPaganation, RequestType.Post);
        }
    }

    private void getSearchServicePagnation(String textSearch) {
        loading = false;
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("text_search", textSearch);
            jsonObject.put("device_id", ResourceUtil.getDeviceId(this));
            jsonObject.put("lang", ResourceUtil.getCurrentLanguage(this));

        } catch (JSONException e) {
            e.printStackTrace();
        }

        RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), jsonObject.toString());
        // Same next-page rule as classifieds, using the URL kept in serviceModel.
        if (serviceModel.getNext_page_url()!=null){
            new WebRequestOkHttp3(this, serviceModel.getNext_page_url(), body, Tags.servicePaganation, RequestType.Post);
        }
    }

    public void addToFavourit(int class_id, int position) {

        // Saved before sending because the reply carries no row index; the addFavourit branch
        // reads it back.
        mPosition = position;
        JSONObject jsonObject = new JSONObject();
        try {
            // The api_token comes from the user stored in SharedPrefManager, so this needs a
            // logged-in user.
            jsonObject.put("api_token", SharedPrefManager.getInstance(this).getUser().getApiToken());
            jsonObject.put("lang", ResourceUtil.getCurrentLanguage(this));
            jsonObject.put("classified_id", class_id);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), jsonObject.toString());
        new WebRequestOkHttp3(this, "https://api-host.example/api/addFavourite", body, Tags.addFavourit, RequestType.Post);
    }

    public void callDeleteFromfavourit(int class_id, int position){
        mPosition = position;
        // Removal checks connectivity first; without a network it shows the internet alert and
        // sends nothing.
        if(ResourceUtil.isNetworkAvailable(this)) {
            UserModel userModel = SharedPrefManager.getInstance(this).getUser();
            // Sends a DELETE with no body; the classified id, language and token go in the query
            // string.
            new WebRequestOkHttp3(this, "https://api-host.example/api/removeFavourite" +
                    "?classified_id=" + class_id + "&lang=" +
                    ResourceUtil.getCurrentLanguage(this) + "&api_token="+ userModel.getApiToken(),
                    null, Tags.deleteFavourit, RequestType.Delete);
        } else {
            ResourceUtil.showInternetAlert(SearchActivity.this);
        }
    }


    @Override
    public void onCallBackResult( final JSONObject json, final Tags tag) {
        // Replies are handled on the UI thread because every branch touches views or adapters.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    // A null reply is dropped without changing any state, so the loading gate
                    // stays as it was.
                    if (json == null) return;

                    if (tag == Tags.searchClassifieds) {
                        // Each branch treats a missing status field as failure.
                        boolean status = false;
                        if (json.has("status"))
                            status = json.getBoolean("status");

                        if (status){
                            // A successful search reopens the paging gate; a failed one leaves the
                            // gate as it was.
                            loading = true;
                            JSONObject dataObject;

                            // A missing data object or array falls back to an empty one, so
                            // parsing carries on and the list ends up empty.
                            if (json.has("data"))
                                dataObject = json.getJSONObject("data");
                            else
                                dataObject = new JSONObject("{}");

                            JSONArray dataArray;
                            if (dataObject.has("data"))
                                dataArray = dataObject.getJSONArray("data");
                            else
                                dataArray = new JSONArray("[]");


                            mImageNoData.setVisibility(View.GONE);
                            searchModelArrayList=new ArrayList<>();
                            // The whole data object is kept as homeModel for its next page URL,
                            // while its inner data array becomes the rows.
                            homeModel=new Gson().fromJson(dataObject.toString(),HomeModel.class);
                            Type type = new TypeToken<ArrayList<HomeModel.ClassifedModel>>() {
                            }.getType();

                             searchModelArrayList = new Gson().fromJson(dataArray.toString(), type);

                            // For an empty result the no-data image is shown. Only the "en"
                            // language swaps in the English drawable; other languages keep the
                            // image already set on the view.
                            if (searchModelArrayList.size() == 0 ){
                                if (ResourceUtil.getCurrentLanguage(SearchActivity.this).equals("en")){
                                mImageNoData.setVisibility(View.VISIBLE);
                                mImageNoData.setImageResource(R.drawable.no_data_en);
                                } else {
                                    mImageNoData.setVisibility(View.VISIBLE);
                                }
                            }
                            // A new adapter replaces the old one, so earlier results and the
                            // scroll position are dropped.
                            searchAdapter=new SearchAdapter(searchModelArrayList,SearchActivity.this,SearchActivity.this);
                            mRecyclerView.setAdapter(searchAdapter);

                        } else {
                            String message = "";
                            if (json.has("message"))
                                message = json.getString("message");

                             // On failure the list is cleared through an empty adapter and the
                             // no-data image is shown.
                             searchModelArrayList = new ArrayList<>();
                                searchAdapter = new SearchAdapter(searchModelArrayList, SearchActivity.this, SearchActivity.this);
                                mRecyclerView.setAdapter(searchAdapter);
                                mImageNoData.setVisibility(View.VISIBLE);

                        }
                    } else if (tag == Tags.searchClassifiedsPaganation) {

                        // Page replies reopen the gate whatever their status, so a failed page can
                        // be asked for again by scrolling.
                        loading = true;
                        boolean status = false;
                        if (json.has("status"))
                            status = json.getBoolean("status");

                        if (status){
                            JSONObject dataObject;

                            if (json.has("data"))
                                dataObject = json.getJSONObject("data");
                            else
                                dataObject = new JSONObject("{}");

                            JSONArray dataArray = null;
                            if (dataObject.has("data"))
                                dataArray = dataObject.getJSONArray("data");
                            else
                                dataArray = new JSONArray("[]");


                            // Replacing homeModel moves the next page URL forward; when the server
                            // returns none, the next scroll sends nothing.
                            homeModel=new Gson().fromJson(dataObject.toString(),HomeModel.class);

                            Type type = new TypeToken<ArrayList<HomeModel.ClassifedModel>>() {
                            }.getType();
                            ArrayList<HomeModel.ClassifedModel>mLoadMoreArrayList = new Gson().fromJson(dataArray.toString(), type);

                            // Appends to the list the adapter already holds and notifies it, which
                            // keeps earlier pages and the scroll position.
                            searchModelArrayList.addAll(mLoadMoreArrayList);
                            searchAdapter.notifyDataSetChanged();
                        } else {
                            String message = "";
                            if (json.has("message"))
                                message = json.getString("message");

                            // A failed page leaves the rows as they are and only shows the server
                            // message.
                            Toast.makeText(SearchActivity.this, message, Toast.LENGTH_SHORT).show();

                        }
                    } else if (tag == Tags.searchService) {

                        boolean status = false;
                        if (json.has("status"))
                            status = json.getBoolean("status");

                        if (status){
                            // Mirrors the classifieds search branch, using ServiceModel types and
                            // ServiceAdapter.
                            loading = true;
                            JSONObject dataObject;

                            if (json.has("data"))
                                dataObject = json.getJSONObject("data");
                            else
                                dataObject = new JSONObject("{}");

                            JSONArray dataArray;
                            if (dataObject.has("data"))
                                dataArray = dataObject.getJSONArray("data");
                            else
                                dataArray = new JSONArray("[]");

                            mImageNoData.setVisibility(View.GONE);
                            mServiceModelArrayList = new ArrayList<>();
                            // serviceModel keeps the next page URL that getSearchServicePagnation
                            // reads.
                            serviceModel = new Gson().fromJson(dataObject.toString(), ServiceModel.DataBeanX.ServicesBean.class);

                            Type type = new TypeToken<ArrayList<ServiceModel.DataBeanX.ServicesBean.DataBean>>() {
                            }.getType();

                            mServiceModelArrayList = new Gson().fromJson(dataArray.toString(), type);

                            if (mServiceModelArrayList.size() == 0 ){
                                if (ResourceUtil.getCurrentLanguage(SearchActivity.this).equals("en")){
                                    mImageNoData.setVisibility(View.VISIBLE);
                                    mImageNoData.setImageResource(R.drawable.no_data_en);
                                } else {
                                    mImageNoData.setVisibility(View.VISIBLE);
                                }
                            }

                            // A new ServiceAdapter replaces the old one, dropping earlier results.
                            serviceAdapter=new ServiceAdapter(mServiceModelArrayList,SearchActivity.this);
                            mRecyclerView.setAdapter(serviceAdapter);

                        } else {
                            String message = "";
                            if (json.has("message"))
                                message = json.getString("message");

                            // On failure the service list is cleared through an empty adapter and
                            // the no-data image is shown.
                            mServiceModelArrayList = new ArrayList<>();
                            serviceAdapter = new ServiceAdapter(mServiceModelArrayList, SearchActivity.this);
                            mRecyclerView.setAdapter(serviceAdapter);
                            mImageNoData.setVisibility(View.VISIBLE);

                        }
                    } else if (tag == Tags.servicePaganation) {

                        // Same gate rule as classifieds paging: any page reply reopens it.
                        loading = true;
                        boolean status = false;
                        if (json.has("status"))
                            status = json.getBoolean("status");

                        if (status){
                            JSONObject dataObject;

                            if (json.has("data"))
                                dataObject = json.getJSONObject("data");
                            else
                                dataObject = new JSONObject("{}");

                            JSONArray dataArray;
                            if (dataObject.has("data"))
                                dataArray = dataObject.getJSONArray("data");
                            else
                                dataArray = new JSONArray("[]");

                            // Replacing serviceModel moves the next page URL forward for the next
                            // scroll.
                            serviceModel = new Gson().fromJson(dataObject.toString(), ServiceModel.DataBeanX.ServicesBean.class);

                            Type type = new TypeToken<ArrayList<ServiceModel.DataBeanX.ServicesBean.DataBean>>() {
                            }.getType();
                            ArrayList<ServiceModel.DataBeanX.ServicesBean.DataBean> loadMoreArrayList = new Gson().fromJson(dataArray.toString(), type);
                            // Appends in place, so ServiceAdapter keeps earlier pages.
                            mServiceModelArrayList.addAll(loadMoreArrayList);
                            serviceAdapter.notifyDataSetChanged();

                        } else {
                            String message = "";
                            if (json.has("message"))
                                message = json.getString("message");

                            Toast.makeText(SearchActivity.this, message, Toast.LENGTH_SHORT).show();

                        }
                    } else if (tag == Tags.addFavourit){
                        boolean status = false;
                        if (json.has("status"))
                            status = json.getBoolean("status");

                        if (status){

                            String mMessage = "";
                            if (json.has("message"))
                                mMessage = json.getString("message");

                            Toast.makeText(SearchActivity.this, mMessage, Toast.LENGTH_SHORT).show();
                            // Marks the saved row as liked in the model, then sets the filled
                            // heart on that row's on-screen view.
                            searchModelArrayList.get(mPosition).setIs_liked(true);

                            View view = mRecyclerView.findViewHolderForAdapterPosition(mPosition).itemView;
                            ImageView imgLike = (ImageView) view.findViewById(R.id.image_like);
                            imgLike.setImageResource(R.drawable.ic_heart);
                        }
                        else{
                            String mMessage = "";
                            if (json.has("message"))
                                mMessage = json.getString("message");
                            Toast.makeText(SearchActivity.this, mMessage, Toast.LENGTH_SHORT).show();
                        }
                    }else if (tag == Tags.deleteFavourit){
                        boolean status = false;
                        if (json.has("status"))
                            status = json.getBoolean("status");

                        if (status){
                            String mSucessData = "";
                            if (json.has("message"))
                                mSucessData = json.getString("message");

                            Toast.makeText(SearchActivity.this, mSucessData, Toast.LENGTH_SHORT).show();
                            // Reverse of the add branch: clears the liked flag at the saved row
                            // and restores the outline heart.
                            searchModelArrayList.get(mPosition).setIs_liked(false);

                            View view = mRecyclerView.findViewHolderForAdapterPosition(mPosition).itemView;
                            ImageView imgLike = (ImageView) view.findViewById(R.id.image_like);
                            imgLike.setImageResource(R.drawable.ic_favorite_border);

                        }
                        else{
                            String message = "";
                            if (json.has("message"))
                                message = json.getString("message");

                            Toast.makeText(SearchActivity.this, message, Toast.LENGTH_SHORT).show();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

}
