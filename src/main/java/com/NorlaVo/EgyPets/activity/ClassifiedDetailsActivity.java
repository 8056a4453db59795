/*
 * Shows one classified ad. It reads the ad id from the launching intent, fetches the details with
 * a GET, and fills the views from the Gson-parsed model. When there are images, it runs an
 * auto-advancing image slider. Every server reply arrives in onCallBackResult and is sent on by
 * tag, whether it is the detail load, an add to favourites (POST) or a removal (DELETE).
 * mClassifiedDetailModel stays null until the first successful load. Every action that needs the
 * ad checks it, and onBackPressed hands the like state, like count, view count and list position
 * back to the caller.
 */
package com.NorlaVo.EgyPets.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.text.util.Linkify;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.NorlaVo.EgyPets.Adapter.BannerAdapter;
import com.NorlaVo.EgyPets.R;
import com.NorlaVo.EgyPets.model.ClassifiedDetailModel;
import com.NorlaVo.EgyPets.model.UserModel;
import com.NorlaVo.EgyPets.utilities.ActivityHelper;
import com.NorlaVo.EgyPets.utilities.BaseActivity;
import com.NorlaVo.EgyPets.utilities.ResourceUtil;
import com.NorlaVo.EgyPets.utilities.SharedPrefManager;
import com.NorlaVo.EgyPets.view.MyTextView;
import com.NorlaVo.EgyPets.web.WebRequestOkHttp3;
import com.google.gson.Gson;
import com.squareup.picasso.Picasso;
import com.viewpagerindicator.CirclePageIndicator;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.json.JSONException;
import org.json.JSONObject;

public class ClassifiedDetailsActivity extends BaseActivity implements View.OnClickListener {


    MyTextView mTextToolTile;

    private ImageView mImageUser;
    ViewPager mPager;
    CirclePageIndicator mCirclePageIndicator;
    private ImageView mImageLike;
    private MyTextView mTextUserName;
    private MyTextView mTextType;
    private MyTextView mTextSearch;
    private MyTextView mTextView;
    private MyTextView mTextPrice;
    private MyTextView mTextLike;
    private MyTextView mTextDescrption;
    private MyTextView mTextTime;
    private MyTextView mTextLocation;
    private MyTextView mTextcall;

    LinearLayout mLinearCall;

    BannerAdapter mBannerAdapter;
    /**
     * Replaced by the model's image list in butDataToViews; the empty list only stands until then.
     */
    ArrayList<String> mSliderModelArrayList = new ArrayList<>();
    Toolbar toolbar;
    /**
     * Goes into the detail request path; it is 0 when the intent has no "class_id" extra.
     */
    int classId;
    /**
     * Null until the first successful detail reply. onBackPressed, the like tap and the call tap
     * all check it before use.
     */
    ClassifiedDetailModel mClassifiedDetailModel;
    /**
     * Static, so every instance of this activity shares this counter and NUM_PAGES. It holds the
     * index the next timer tick will show.
     */
    private static int currentPage = 0;
    private static int NUM_PAGES = 0;
    int mPosition;
    /** The slider's auto-advance, cancelled when the details load again and at destroy. */
    Timer swipeTimer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_classified_details);
        classId = getIntent().getIntExtra("class_id", 0);
        init();

        // onRefresh is overridden to call getDetails, so this starts the first load after init has
        // found the views.
        onRefresh();
    }

    @Override
    public void onBackPressed() {
        // The result is set only once the details have loaded; otherwise the caller gets the
        // default cancelled result.
        if (mClassifiedDetailModel != null) {
            Intent intent = new Intent();
            intent.putExtra("is_liked", mClassifiedDetailModel.getData().isIs_liked());
            intent.putExtra("liked", mClassifiedDetailModel.getData().getLikes());
            intent.putExtra("view", mClassifiedDetailModel.getData().getViews());
            // Echoes the caller's "pos" extra (0 if absent) so the caller can tell which row to
            // update with these values.
            intent.putExtra("position",getIntent().getIntExtra("pos",0));
            setResult(RESULT_OK, intent);
        }
        super.onBackPressed();
    }

    @Override
    public void onRefresh() {
        getDetails();
        super.onRefresh();
    }

    @Override
    protected void onDestroy() {
        // The timer exists only after a load with at least one image, so it can be null here.
        if (swipeTimer != null)
            swipeTimer.cancel();
        super.onDestroy();
    }

    private void init() {


        //toolbar
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        // Only "en" gets the left-arrow icon; any other language gets the back-button drawable.
        if (ResourceUtil.getCurrentLanguage(this).equals("en"))
            getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_keyboard_arrow_left_black);
        else
            getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_back_button);
        setTitle("");
        //toolbar title
        mTextToolTile = (MyTextView) findViewById(R.id.toolbar_title);
        // The title comes from the launching intent's "name" extra, not from the loaded details.
        mTextToolTile.setText(getIntent().getStringExtra("name"));



        //views
        mImageUser = (ImageView) findViewById(R.id.image_user);
        mPager = (ViewPager) findViewById(R.id.pager);
        mCirclePageIndicator = (CirclePageIndicator) findViewById(R.id.indicator);
        mImageLike = (ImageView) findViewById(R.id.image_like);
        mTextUserName = (MyTextView) findViewById(R.id.text_name);
        mTextType = (MyTextView) findViewById(R.id.text_type);
        mTextSearch = (MyTextView) findViewById(R.id.text_search);
        mTextView = (MyTextView) findViewById(R.id.text_view);
        mTextPrice = (MyTextView) findViewById(R.id.text_price);
        mTextLike = (MyTextView) findViewById(R.id.text_like);
        mTextDescrption = (MyTextView) findViewById(R.id.text_descrption);
        mTextTime = (MyTextView) findViewById(R.id.text_date);
        mTextLocation = (MyTextView) findViewById(R.id.text_location);
        mTextcall=(MyTextView) findViewById(R.id.text_mobile);
        mLinearCall=(LinearLayout)findViewById(R.id.linear_mobile);

        //on click
        mImageLike.setOnClickListener(this);
        mLinearCall.setOnClickListener(this);

        // For Arabic the pager and indicator are mirrored around the vertical axis, so pages
        // advance right to left.
        if (ResourceUtil.getCurrentLanguage(this).equals("ar")){
            mPager.setRotationY(180);
            mCirclePageIndicator.setRotationY(180);

        }



        //to change height of image with screen resolution
        int width = this.getWindowManager().getDefaultDisplay().getWidth();
        ViewGroup.LayoutParams layoutParams = mPager.getLayoutParams();
        layoutParams.height = (int) (width / 1.3);

    }

    @Override
    public boolean onOptionsItemSelected (MenuItem item){
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }


    /**
     * Called only from butDataToViews, after the adapter is set and only when there is at least
     * one image, so the indicator binds to a pager that has pages.
     */
    private void initIndicator() {
        mCirclePageIndicator.setViewPager(mPager);
        final float density = getResources().getDisplayMetrics().density;

        //Set circle indicator radius
        mCirclePageIndicator.setRadius(4 * density);
        NUM_PAGES = mSliderModelArrayList.size();

        // swipe slider
        final Handler handler = new Handler();
        final Runnable Update = new Runnable() {
            public void run() {
                // Wraps the counter. With 3 images, ticks show pages 0, 1 and 2; then the counter
                // reaches 3, is reset, and page 0 shows again.
                if (currentPage == NUM_PAGES) {
                    currentPage = 0;
                }
                mPager.setCurrentItem(currentPage++, true);
            }
        };
        // The Timer runs on its own thread. Posting to the handler, created on the UI thread,
        // keeps setCurrentItem on the main thread. A timer of an earlier load is cancelled first.
        if (swipeTimer != null)
            swipeTimer.cancel();
        swipeTimer = new Timer();
        swipeTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                handler.post(Update);
            }
        }, 3000, 3000);

        // Pager listener over indicator
        mCirclePageIndicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int pos) {
                // Keeps the auto-advance counter on the page after the one shown, including
                // manual swipes.
                currentPage = pos + 1;

            }

            @Override
            public void onPageScrolled(int pos, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    /**
     * A GET with the ad id in the path and the device id and language as query parameters, with no
     * body. The reply arrives tagged classifedDetail.
     */
    private void getDetails() {
        if (ResourceUtil.isNetworkAvailable(this)) {
            new WebRequestOkHttp3(this, "https://classifieds.example/api/getClassifiedDetails/" + classId + "?device_id=" + ResourceUtil.getDeviceId(this) +
                    "&lang=" + ResourceUtil.getCurrentLanguage(this), null,
                    ActivityHelper.Tags.classifedDetail, ActivityHelper.RequestType.Get);

        } else {
            ResourceUtil.showInternetAlert(this);
        }


    }


    /**
     * Posts the stored user's api token, the language and the loaded ad's id. It reads
     * mClassifiedDetailModel, so it may run only after the details load, which onClick ensures.
     */
    public void addToFavourit() {


        JSONObject object = new JSONObject();
        try {

            object.put("api_token", SharedPrefManager.getInstance(this).getUser().getApiToken());
            object.put("lang", ResourceUtil.getCurrentLanguage(this));
            object.put("classified_id", mClassifiedDetailModel.getData().getId());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"),
                object.toString());
        new WebRequestOkHttp3(this, "https://classifieds.example/api/addFavourite", body, ActivityHelper.Tags.addFavourit, ActivityHelper.RequestType.Post);
    }

    /**
     * Sends a DELETE that carries the ad id, language and api token in the query string rather
     * than a body. The reply arrives tagged deleteFavourit.
     */
    public void callDeleteFromfavourit() {

        if (ResourceUtil.isNetworkAvailable(this)) {
            UserModel user = SharedPrefManager.getInstance(this).getUser();
            new WebRequestOkHttp3(this, "https://classifieds.example/api/removeFavourite?classified_id=" + mClassifiedDetailModel.getData().getId()
                    + "&lang=" + ResourceUtil.getCurrentLanguage(this) + "&api_token=" + user.getApiToken(), null,
                    ActivityHelper.Tags.deleteFavourit, ActivityHelper.RequestType.Delete);

        } else {
            ResourceUtil.showInternetAlert(this);
        }


    }


    @Override
    public void onCallBackResult(final JSONObject model, final ActivityHelper.Tags tag) {
        // Runs on the main thread so view updates and toasts are allowed, whichever thread
        // delivers the result.
        runOnUiThread(new Runnable() {
            public void run() {
                try {
                    if (model == null)
                        return;

                    if (tag == ActivityHelper.Tags.classifedDetail) {
                        // A missing "status" counts as failure in all three branches, and a
                        // missing "message" shows an empty toast.
                        boolean status = model.has("status") ? model.getBoolean("status") : false;
                        if (status) {

                            // Each successful load replaces the whole model, and the views are
                            // filled again from it.
                            mClassifiedDetailModel = new Gson().fromJson(model.toString(), ClassifiedDetailModel.class);
                            //set Data
                            butDataToViews();

                        } else {
                            String message = model.has("message") ? model.getString("message") : "";
                            Toast.makeText(ClassifiedDetailsActivity.this, message, Toast.LENGTH_SHORT).show();
                        }
                    }else if (tag == ActivityHelper.Tags.addFavourit) {
                        boolean status = model.has("status") ? model.getBoolean("status") : false;
                        if (status) {

                            String message = model.has("message") ? model.getString("message") : "";
                            Toast.makeText(ClassifiedDetailsActivity.this, message, Toast.LENGTH_SHORT).show();
                            // The icon and the model flag change only after the server confirms.
                            mImageLike.setImageResource(R.drawable.ic_heart);
                            mClassifiedDetailModel.getData().setIs_liked(true);

                        } else {
                            String message = model.has("message") ? model.getString("message") : "";
                            Toast.makeText(ClassifiedDetailsActivity.this, message, Toast.LENGTH_SHORT).show();
                        }
                    } else if (tag == ActivityHelper.Tags.deleteFavourit) {
                        boolean status = model.has("status") ? model.getBoolean("status") : false;
                        if (status) {

                            String message = model.has("message") ? model.getString("message") : "";
                            Toast.makeText(ClassifiedDetailsActivity.this, message, Toast.LENGTH_SHORT).show();
                            mImageLike.setImageResource(R.drawable.ic_favorite_border);
                            mClassifiedDetailModel.getData().setIs_liked(false);

                        } else {
                            String message = model.has("message") ? model.getString("message") : "";
                            Toast.makeText(ClassifiedDetailsActivity.this, message, Toast.LENGTH_SHORT).show();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Reads the user, category, city, description and image list without null checks, so a reply
     * lacking them throws. The exception is caught in onCallBackResult, and the views not yet
     * filled stay unfilled. Only the user image and the region are checked for null.
     */
    private void butDataToViews() {
        mTextUserName.setText(mClassifiedDetailModel.getData().getUser().getName());
        if (mClassifiedDetailModel.getData().getUser().getImage()!=null)
        Picasso.with(this).load(mClassifiedDetailModel.getData().getUser().getImage()).fit().centerInside().into(mImageUser);
        mTextType.setText(mClassifiedDetailModel.getData().getCategory().getName());
        mTextType.setGravity(Gravity.CENTER);
        // Color.parseColor accepts forms such as "#FF0000". An unknown value throws, which ends
        // the filling of views at this step.
        if (!TextUtils.isEmpty(mClassifiedDetailModel.getData().getCategory().getColor())) {

            int color = Color.parseColor((mClassifiedDetailModel.getData().getCategory().getColor()));
            mTextType.setBackgroundColor(color);
        }
        mTextSearch.setText(mClassifiedDetailModel.getData().getName());
        mTextDescrption.setText(mClassifiedDetailModel.getData().getDescription());




        // Web links are marked only when the description contains one of these substrings; any
        // other description stays plain text.
        if (mClassifiedDetailModel.getData().getDescription().contains("http") || mClassifiedDetailModel.getData().getDescription().contains("www") ||
                mClassifiedDetailModel.getData().getDescription().contains("com") || mClassifiedDetailModel.getData().getDescription().contains(".com")){


            Linkify.addLinks(mTextDescrption,Linkify.WEB_URLS);
            mTextDescrption.setLinkTextColor(Color.BLUE);

        }
        // Concatenating with an empty string turns the value into text; an int passed directly
        // would be read by setText as a resource id.
        mTextcall.setText(mClassifiedDetailModel.getData().getPhone() + "" );
        mTextLike.setText(mClassifiedDetailModel.getData().getLikes() + "");
        mTextView.setText(mClassifiedDetailModel.getData().getViews() + getString(R.string.view));
        // A price of 0 hides the price view; e.g. 250 shows "250" followed by the price string.
        if (mClassifiedDetailModel.getData().getPrice() != 0)
            mTextPrice.setText(mClassifiedDetailModel.getData().getPrice() + getString(R.string.price));
        else
            mTextPrice.setVisibility(View.GONE);
        // With a region the text reads "City - Region"; without one, just the city.
        if (mClassifiedDetailModel.getData().getRegion() != null)
            mTextLocation.setText(mClassifiedDetailModel.getData().getCity().getName() + " - " + mClassifiedDetailModel.getData().getRegion().getName());
        else
            mTextLocation.setText(mClassifiedDetailModel.getData().getCity().getName());

        if (mClassifiedDetailModel.getData().isIs_liked())
            mImageLike.setImageResource(R.drawable.ic_heart);
        else
            mImageLike.setImageResource(R.drawable.ic_favorite_border);
        // created_at is in seconds and is converted to milliseconds, e.g. 90 becomes 90000.
        long Unix_seconds = mClassifiedDetailModel.getData().getCreated_at();//here your unix time in seconds
        long Unix = Unix_seconds * 1000L;
        String compleDate = ResourceUtil.getCompleteDate(Unix);
        ResourceUtil.countDownStart(compleDate, mTextTime, this,Unix);


        // With no images the slider and indicator are hidden and no new timer is started.
        mSliderModelArrayList = mClassifiedDetailModel.getData().getImages();

        if (mSliderModelArrayList.size() == 0) {
            mPager.setVisibility(View.GONE);
            mCirclePageIndicator.setVisibility(View.GONE);
        } else {
            // A new adapter is built on each load, so a refresh shows the newly loaded images.
            mBannerAdapter = new BannerAdapter(this, mSliderModelArrayList);
            mPager.setAdapter(mBannerAdapter);
            initIndicator();
        }
    }


    @Override
    public void onClick(View view) {

        switch (view.getId()) {
            case R.id.image_like:
                // Only logged-in users can change favourites; others get the login alert, and
                // nothing is sent.
                if (SharedPrefManager.getInstance(this).isLoggedIn()) {
                    // Nothing is sent before the details have loaded.
                    if (mClassifiedDetailModel == null)
                        break;
                    // The local flag flips when the server confirms (see onCallBackResult). The
                    // next tap sends the opposite request, and onBackPressed reports this flag.
                    if (mClassifiedDetailModel.getData().isIs_liked()) {
                        callDeleteFromfavourit();
                    }

                    else {
                        addToFavourit();
                    }
                }else {
                    ResourceUtil.showAlertLogin(this);
                }
                break;
            case R.id.linear_mobile:
                // The number is known only once the details have loaded.
                if (mClassifiedDetailModel == null)
                    break;
                // The permission step runs before the call dialog is shown with the ad's phone
                // number.
                ResourceUtil.verifyPermissions1(this);
                ResourceUtil.showAlertCall(this,mClassifiedDetailModel.getData().getPhone());
                break;

        }

    }
}
