/*
 * Lists service records in a RecyclerView, fetching them as JSON pages from a services endpoint,
 * and loads a banner ad. init sets the UI language, toolbar and list, then requests the first
 * page, either for all services or for the category id passed in the intent. Responses arrive in
 * onCallBackResult keyed by tag. A Service result replaces the list and adapter, while a
 * servicePaganation result appends to the same list; the loading flag and the last parsed
 * serviceModel link scrolling to the next request. While the first-time flag is set, a highlighted
 * special service from the response is shown in a dialog two seconds later.
 */
package com.NorlaVo.EgyPets.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.ColorRes;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.NorlaVo.EgyPets.Adapter.ServiceAdapter;
import com.NorlaVo.EgyPets.R;
import com.NorlaVo.EgyPets.model.ServiceModel;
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
import com.squareup.picasso.Picasso;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ServiceActivity extends BaseActivity implements View.OnClickListener {
    ImageView about_image;
    Toolbar toolbar;
    LinearLayoutManager mLayoutManagerService;
    RecyclerView mRecycleServicce;
    View mRootView;
    /**
     * Backing list handed to ServiceAdapter. A Service response replaces it with a new list and
     * adapter, while a pagination response adds to it in place and notifies the adapter.
     */
    ArrayList<ServiceModel.DataBeanX.ServicesBean.DataBean> mServiceModelArrayList;
    RelativeLayout mRelativeAlpha;
    ImageView mImageNoData;
    SwipeRefreshLayout mLoadingData;
    /**
     * Gate for infinite scroll: true means a next page may be requested. The scroll listener
     * clears it before fetching. A pagination response always sets it back to true, but a Service
     * response does so only when its status is true.
     */
    public boolean loading = true;
    /**
     * Scroll snapshot from the layout manager, refreshed on each downward scroll to decide whether
     * the last item is on screen.
     */
    int visibleItemCount;
    int totalItemCount;
    int pastVisiblesItems;
    boolean isUp = true;
    MyTextView mTextToolTile;
    /**
     * Last full response parsed by Gson. getServicePagnation reads next_page_url from it, so a
     * Service response must have been parsed before any page request.
     */
    ServiceModel serviceModel;
    ServiceAdapter serviceAdapter;
    /**
     * Category from the intent extra. 0, which is also the default when the extra is absent, means
     * no filter, and category_id is then left out of every request body.
     */
    int categoryId = 0;
    AdView mBannerAd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_service);
        init();
    }

    private void init() {
        // Initialises the mobile ads SDK with the app id before the banner below sends its
        // request.
        MobileAds.initialize(this, "ca-app-pub-0000000000000000/0000000000");
        mBannerAd = findViewById(R.id.banner_AdView);

        AdRequest adRequest = new AdRequest.Builder()
                .build();

        // Start loading the ad in the background.
        mBannerAd.loadAd(adRequest);

        // Reapplies the stored language: "ar" stays Arabic, and any other value is applied as
        // English.
        if (ResourceUtil.getCurrentLanguage(ServiceActivity.this).equals("ar")) {
            ResourceUtil.changeLang("ar", ServiceActivity.this);
        } else {
            ResourceUtil.changeLang("en", ServiceActivity.this);
        }

        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        // Only "en" gets the left-arrow icon; every other language value gets ic_back_button.
        if (ResourceUtil.getCurrentLanguage(ServiceActivity.this).equals("en")) {
            getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_keyboard_arrow_left_black);
        } else {
            getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_back_button);
        }
        // Clears the action-bar title so that only the custom toolbar_title view shows text.
        setTitle("");
        mTextToolTile = findViewById(R.id.toolbar_title);
        mTextToolTile.setText(R.string.services);

        categoryId = getIntent().getIntExtra("categoryId", 0);
        mRecycleServicce = findViewById(R.id.mrecycle_service);
        mImageNoData = findViewById(R.id.image_no_data);
        mRelativeAlpha = findViewById(R.id.relative);
        mLoadingData = findViewById(R.id.loading_old_data);
        mLoadingData.setColorSchemeResources(R.color.colorPrimary);

        mRecycleServicce.setHasFixedSize(true);
        mLayoutManagerService = new LinearLayoutManager(this);
        mRecycleServicce.setLayoutManager(mLayoutManagerService);
        mRecycleServicce.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // Only downward scrolls (positive dy) can trigger a page fetch.
                if (dy > 0) {
                    visibleItemCount = mLayoutManagerService.getChildCount();
                    totalItemCount = mLayoutManagerService.getItemCount();
                    pastVisiblesItems = mLayoutManagerService.findFirstVisibleItemPosition();
                    if (loading) {
                        // Fires once the last item is on screen. For example, with 10 items, first
                        // visible position 4 and 6 children shown, 4 + 6 = 10 ≥ 10. loading is
                        // cleared first so that later scroll events before the response send no
                        // duplicate request.
                        if ((visibleItemCount + pastVisiblesItems) >= totalItemCount) {
                            loading = false;
                            getServicePagnation();
                        }
                    }
                }
            }
        });


        mLoadingData.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                ServiceActivity.this.onRefresh();
            }
        });

        mRelativeAlpha.setOnClickListener(this);
        // With 0, getService sends only the language; otherwise getCategoryFilter adds
        // category_id. Both post to the same endpoint with the Service tag.
        if (categoryId == 0) {
            getService();
        } else {
            getCategoryFilter(categoryId);

        }

    }

    /**
     * Wraps the item's icon so DrawableCompat can tint it with the resolved colour resource, then
     * puts the wrapped drawable back on the item.
     */
    public static void tintMenuIcon(Context context, MenuItem item, @ColorRes int color) {
        Drawable normalDrawable = item.getIcon();
        Drawable wrapDrawable = DrawableCompat.wrap(normalDrawable);
        DrawableCompat.setTint(wrapDrawable, context.getResources().getColor(color));

        item.setIcon(wrapDrawable);
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Clearing first keeps repeated calls from stacking duplicate menu items.
        menu.clear();
        getMenuInflater().inflate(R.menu.service, menu);
        return true;
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            onBackPressed();
            return true;
        }
        if (id == R.id.action_about) {
            startActivity(new Intent(ServiceActivity.this, NearActivity.class));

            return true;
        }
        if (id == R.id.action_search) {
            startActivity(new Intent(ServiceActivity.this, SearchActivity.class).putExtra("from_service", true));
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Makes both the view and the overlay mRelativeAlpha visible and fades the view to full
     * opacity through its property animator. The 500 ms TranslateAnimation has all-zero offsets,
     * so it moves nothing.
     */
    public void slideUp(View view) {
        view.setVisibility(View.VISIBLE);
        mRelativeAlpha.setVisibility(View.VISIBLE);

        TranslateAnimation animate = new TranslateAnimation(0, 0, 0, 0);
        animate.setDuration(500);
        animate.setFillAfter(true);
        view.animate().alpha(1.0f);

        view.startAnimation(animate);

    }

    //fade the view out, then hide and disable it
    public void slideDown(final View view) {

        TranslateAnimation animate = new TranslateAnimation(0, 0, 0, 0);
        animate.setDuration(500);
        animate.setFillAfter(true);
        view.animate().alpha(0.0f);

        // The end callback of the zero-offset animation does the hiding; the fade to 0 runs
        // separately on the property animator.
        animate.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                view.clearAnimation();
                view.setVisibility(View.GONE);
                view.setEnabled(false);
            }
        });

        view.startAnimation(animate);
    }

    @Override
    public void onRefresh() {
        // Refresh reloads the first page of the same category (all services for 0); the spinner
        // is stopped when a successful Service response arrives.
        getCategoryFilter(categoryId);
        super.onRefresh();
    }

    @Override
    public void onClick(View v) {
        // Only the about_image id opens AboutActivity; any other clicked view does nothing here.
        int id = v.getId();
        if (id == R.id.about_image) {
            startActivity(new Intent(ServiceActivity.this, AboutActivity.class));

        }
    }


    /**
     * Requests the first page of all services with only the current language in the JSON body.
     * onCallBackResult handles the result under the Service tag.
     */
    private void getService() {
        JSONObject postDataParams = new JSONObject();

        try {

            postDataParams.put("lang", ResourceUtil.getCurrentLanguage(ServiceActivity.this));


        } catch (JSONException e) {
            e.printStackTrace();
        }

        RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), postDataParams.toString());

        new WebRequestOkHttp3(ServiceActivity.this, "https://pets-api.example/api/getServices", body, ActivityHelper.Tags.Service, ActivityHelper.RequestType.Post);
    }

    /**
     * Posts to next_page_url from the last response, with the same language and category fields as
     * the first request. If that URL is null, nothing is sent and loading stays false, so
     * scrolling requests nothing more until a Service response reopens it.
     */
    private void getServicePagnation() {
        // Repeats the clear done by the scroll listener, so the gate is closed however this method
        // is reached.
        loading = false;

        JSONObject postDataParams = new JSONObject();

        try {

            postDataParams.put("lang", ResourceUtil.getCurrentLanguage(ServiceActivity.this));

            if (categoryId != 0) {
                postDataParams.put("category_id", categoryId);
            }


        } catch (JSONException e) {
            e.printStackTrace();
        }

        RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), postDataParams.toString());


        if (serviceModel.getData().getServices().getNext_page_url() != null)
            new WebRequestOkHttp3(ServiceActivity.this, serviceModel.getData().getServices().getNext_page_url(), body, ActivityHelper.Tags.servicePaganation, ActivityHelper.RequestType.Post);
    }

    /**
     * Same request as getService plus category_id when the id is non-zero. Pull-to-refresh also
     * uses it, so a refresh reloads page one and replaces the list.
     */
    private void getCategoryFilter(int category_id) {
        JSONObject postDataParams = new JSONObject();


        try {

            postDataParams.put("lang", ResourceUtil.getCurrentLanguage(this));
            if (category_id != 0) {
                postDataParams.put("category_id", category_id);
            }


        } catch (JSONException e) {
            e.printStackTrace();
        }

        RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), postDataParams.toString());

        new WebRequestOkHttp3(this, "https://pets-api.example/api/getServices", body, ActivityHelper.Tags.Service, ActivityHelper.RequestType.Post);

    }


    @Override
    public void onCallBackResult(final JSONObject model, final ActivityHelper.Tags tag) {

        // The views and adapter are updated inside runOnUiThread. Any exception inside, such as a
        // JSON or Gson error, is caught and printed, and the rest of the update is skipped.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    // A null result changes nothing and leaves loading and the refresh spinner as
                    // they were.
                    if (model == null) {
                        return;
                    }
                    if (tag == ActivityHelper.Tags.Service) {

                        // A missing status counts as failure and leads to the toast branch.
                        boolean status = model.has("status") ? model.getBoolean("status") : false;

                        if (status) {
                            loading = true;


                            mLoadingData.setRefreshing(false);


                            // Missing data, services or data keys fall back to an empty object or
                            // array, so a partial response yields an empty list instead of an
                            // exception.
                            JSONObject data = model.has("data") ? model.getJSONObject("data") : new JSONObject("{}");
                            JSONObject services = data.has("services") ? data.getJSONObject("services") : new JSONObject("{}");
                            JSONArray dataServices = services.has("data") ? services.getJSONArray("data") : new JSONArray("[]");

                            mImageNoData.setVisibility(View.GONE);
                            mServiceModelArrayList = new ArrayList<>();
                            // The whole response is also parsed into serviceModel, which later
                            // supplies next_page_url and the special service.
                            serviceModel = new Gson().fromJson(model.toString(), ServiceModel.class);
                            Type servicesListType = new TypeToken<ArrayList<ServiceModel.DataBeanX.ServicesBean.DataBean>>() {
                            }.getType();
                            mServiceModelArrayList = new Gson().fromJson(dataServices.toString(), servicesListType);
                            // An empty page shows the no-data image. For "en" it also switches to
                            // the English drawable; other languages keep the image set by the
                            // layout.
                            if (mServiceModelArrayList.size() == 0) {
                                if (ResourceUtil.getCurrentLanguage(ServiceActivity.this).equals("en")) {
                                    mImageNoData.setVisibility(View.VISIBLE);
                                    mImageNoData.setImageResource(R.drawable.no_data_en);
                                } else {
                                    mImageNoData.setVisibility(View.VISIBLE);
                                }
                            }
                            // Order within the page is randomised on every load, so a refresh
                            // shows the same page in a different order.
                            Collections.shuffle(mServiceModelArrayList);
                            // A new adapter wraps the new list, so the pagination branch must add
                            // to this same list for notifyDataSetChanged to show the new rows.
                            serviceAdapter = new ServiceAdapter(mServiceModelArrayList, ServiceActivity.this);
                            mRecycleServicce.setAdapter(serviceAdapter);

                            // The special dialog appears after 2000 ms. The flag is cleared only
                            // once showCustomInfo returns, so a response with no special entry, or
                            // a dialog setup that throws, leaves it set for the next response.
                            if (ResourceUtil.isFirstTime(ServiceActivity.this)) {
                                final ServiceModel.DataBeanX.SpecialBean specialBean = serviceModel.getData().getSpecial();
                                new Handler().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        try {
                                            if (specialBean != null) {
                                                showCustomInfo(specialBean);
                                                ResourceUtil.saveFirstTime(false, ServiceActivity.this);
                                            }
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }
                                }, 2000);
                            }
                        } else {
                            // A failure toasts the server's message, or an empty string if there
                            // is none, and leaves the list and loading unchanged.
                            String message = model.has("message") ? model.getString("message") : "";
                            Toast.makeText(ServiceActivity.this, message, Toast.LENGTH_SHORT).show();
                        }

                    } else if (tag == ActivityHelper.Tags.servicePaganation) {
                        // loading is reopened before the status check, so even a failed page lets
                        // the next scroll try again.
                        loading = true;
                        boolean status = model.has("status") ? model.getBoolean("status") : false;

                        if (status) {

                            JSONObject data = model.has("data") ? model.getJSONObject("data") : new JSONObject("{}");
                            JSONObject services = data.has("services") ? data.getJSONObject("services") : new JSONObject("{}");
                            JSONArray dataServices = services.has("data") ? services.getJSONArray("data") : new JSONArray("[]");


                            // Replacing serviceModel makes the next scroll follow this page's
                            // next_page_url.
                            serviceModel = new Gson().fromJson(model.toString(), ServiceModel.class);
                            Type servicesListType = new TypeToken<ArrayList<ServiceModel.DataBeanX.ServicesBean.DataBean>>() {
                            }.getType();
                            ArrayList<ServiceModel.DataBeanX.ServicesBean.DataBean> mServiceModelArrayListPaganation = new Gson().fromJson(dataServices.toString(), servicesListType);
                            // Each page is shuffled on its own and appended after the existing
                            // rows, so earlier rows keep their positions.
                            Collections.shuffle(mServiceModelArrayListPaganation);
                            mServiceModelArrayList.addAll(mServiceModelArrayListPaganation);
                            serviceAdapter.notifyDataSetChanged();
                            // Same delayed first-time dialog as in the Service branch, using this
                            // page's special entry.
                            if (ResourceUtil.isFirstTime(ServiceActivity.this)) {
                                final ServiceModel.DataBeanX.SpecialBean specialBean = serviceModel.getData().getSpecial();
                                new Handler().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        try {
                                            if (specialBean != null) {
                                                showCustomInfo(specialBean);
                                                ResourceUtil.saveFirstTime(false, ServiceActivity.this);
                                            }
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }
                                }, 2000);
                            }

                        } else {
                            String message = model.has("message") ? model.getString("message") : "";
                            Toast.makeText(ServiceActivity.this, message, Toast.LENGTH_SHORT).show();
                        }

                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Builds and shows the dialog first, then fills its views. Tapping the category row opens
     * ServiceDetailActivity for this service and dismisses the dialog.
     */
    public void showCustomInfo(final ServiceModel.DataBeanX.SpecialBean specialBean) {
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
        LayoutInflater inflater = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View dialogView = inflater.inflate(R.layout.custom_special_service_item, null);
        ImageView imageService = (ImageView) dialogView.findViewById(R.id.image_service);
        MyTextView mTextName, mTextCategoryName, mTextLocation, mTextTime;
        final MyTextView mTextStatus;
        mTextName = (MyTextView) dialogView.findViewById(R.id.text_name);
        mTextCategoryName = (MyTextView) dialogView.findViewById(R.id.text_category);
        mTextLocation = (MyTextView) dialogView.findViewById(R.id.text_location);
        mTextTime = (MyTextView) dialogView.findViewById(R.id.text_time);
        mTextStatus = (MyTextView) dialogView.findViewById(R.id.text_status);
        LinearLayout linearCategory = dialogView.findViewById(R.id.linear_category);


        dialogBuilder.setView(dialogView);

        final AlertDialog b = dialogBuilder.create();
        // A transparent window background lets the custom layout's own background show instead of
        // the default dialog frame.
        b.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        b.show();
        if (specialBean.isOpen() == true) {
            mTextStatus.setText(getString(R.string.online));
            mTextStatus.setTextColor(getResources().getColor(R.color.colorPrimary));
        } else {
            mTextStatus.setText(getString(R.string.ofline));
            mTextStatus.setTextColor(getResources().getColor(R.color.red));
        }
        // The separator is a single space, stored on the time view's tag and read back from it.
        String separator = " ";
        mTextTime.setTag(separator);
        separator = (String) mTextTime.getTag();
        // With a non-empty time_from, Arabic puts time_to first. For example, from "09:00" and to
        // "17:00" show as "17:00 - 09:00" in Arabic and "09:00 - 17:00" otherwise. A null or empty
        // time_from hides the row.
        if (specialBean.getTime_from() != null && !specialBean.getTime_from().isEmpty()) {
            if (ResourceUtil.getCurrentLanguage(this).equals("ar"))
                mTextTime.setText(specialBean.getTime_to() + separator + "-" + separator + specialBean.getTime_from());
            else
                mTextTime.setText(specialBean.getTime_from() + separator + "-" + separator + specialBean.getTime_to());

        } else {
            mTextTime.setVisibility(View.GONE);
        }
        mTextName.setText(specialBean.getName());
        mTextCategoryName.setText(specialBean.getCategory().getName());
        // The colour is applied only when non-empty. Color.parseColor throws on a malformed value,
        // which skips the remaining setup and reaches the caller's catch.
        if (!TextUtils.isEmpty(specialBean.getCategory().getColor()))
            mTextCategoryName.setTextColor(Color.parseColor(specialBean.getCategory().getColor()));
        // The image loads only for a non-null URL and is scaled to fit inside the view.
        if (specialBean.getImage() != null) {
            Picasso.with(this).load(specialBean.getImage()).fit().centerInside().into(imageService);
        }
        // The location reads as "city - region".
        mTextLocation.setText(specialBean.getCity().getName() + " - " + specialBean.getRegion().getName());
        linearCategory.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes the id, the name and the status text already shown in the dialog, which
                // is the online or offline string.
                startActivity(new Intent(ServiceActivity.this, ServiceDetailActivity.class)
                        .putExtra("service_id", specialBean.getId())
                        .putExtra("name", specialBean.getName())
                        .putExtra("status", mTextStatus.getText().toString()));
                b.dismiss();
            }
        });
    }

}
