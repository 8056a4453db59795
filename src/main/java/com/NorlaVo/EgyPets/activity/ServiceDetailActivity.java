/*
 * Shows the details of one service whose id, name and status come from the launching Intent.
 * onCreate binds the views, and onRefresh then requests the details over the network. The JSON
 * reply reaches onCallBackResult, is parsed with Gson into serviceDetialModel, and butDataToViews
 * fills the text fields, photo slider, phone list and social links from it. Only after that does
 * it ask for the map, so onMapReady can rely on the model being set. The photo slider
 * auto-advances on a Timer, which onDestroy cancels.
 */
package com.NorlaVo.EgyPets.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.text.util.Linkify;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.NorlaVo.EgyPets.Adapter.BannerAdapter;
import com.NorlaVo.EgyPets.Adapter.MobileAdapter;
import com.NorlaVo.EgyPets.R;
import com.NorlaVo.EgyPets.model.ServiceDetialModel;
import com.NorlaVo.EgyPets.utilities.ActivityHelper;
import com.NorlaVo.EgyPets.utilities.BaseActivity;
import com.NorlaVo.EgyPets.utilities.ResourceUtil;
import com.NorlaVo.EgyPets.view.MyTextView;
import com.NorlaVo.EgyPets.web.WebRequestOkHttp3;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.gson.Gson;
import com.makeramen.roundedimageview.RoundedImageView;
import com.squareup.picasso.Picasso;
import com.viewpagerindicator.CirclePageIndicator;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

public class ServiceDetailActivity extends BaseActivity implements View.OnClickListener, OnMapReadyCallback {


    /**
     * Null until the first successful details response. onClick checks it only for the map and
     * location taps.
     */
    ServiceDetialModel serviceDetialModel;
    /**
     * Set in onMapReady and used later by the Glide callback to add the marker.
     */
    private GoogleMap mMap;
    MyTextView mTextToolTile;
    Toolbar toolbar;
    private ImageView mImageService, mImageMap;
    private MyTextView mTextServiceName, mTextDescrption, mTextStatus, mTextTime, mTextLocation, mTextCategory, mTextView, mTextVisa;
    String status;
    private MyTextView mTextWhats, mTextFace;
    LinearLayout mLayFacebook, mLayWhats;
    /**
     * Taken from the "service_id" extra. It defaults to 0 when the extra is missing.
     */
    int serviceId;
    ArrayList<String> mSliderModelArrayList = new ArrayList<>();
    /**
     * These are static, so their values are shared by every instance of this activity and survive
     * from one instance to the next.
     */
    private static int currentPage = 0;
    private static int NUM_PAGES = 0;
    ViewPager mPager;
    LinearLayout mLinearLocation;
    CirclePageIndicator mCirclePageIndicator;
    BannerAdapter mBannerAdapter;
    RecyclerView mRececleMobile;
    LinearLayoutManager mLayoutManager;
    String[] mMobileString;
    MobileAdapter mobileAdapter;
    /**
     * Held so that a later load or onDestroy can cancel the running auto-swipe schedule.
     */
    Timer swipeTimer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_service_detail);
        // init must run first, because getDetails reads serviceId, which init fills from the
        // Intent.
        init();
        onRefresh();

    }

    @Override
    public void onRefresh() {
        // Each refresh sends a new request, and the reply rebuilds all bound views in
        // butDataToViews.
        getDetails();
        super.onRefresh();
    }

    private void init() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        // The back arrow icon depends on the UI language: English gets the left-pointing arrow and
        // every other language gets the other icon.
        if (ResourceUtil.getCurrentLanguage(this).equals("en")) {
            getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_keyboard_arrow_left_black);
        } else {
            getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_back_button);
        }
        setTitle("");
        mTextToolTile = (MyTextView) findViewById(R.id.toolbar_title);
        mTextToolTile.setText(getIntent().getStringExtra("name"));
        mImageService = (ImageView) findViewById(R.id.image_service);
        mPager = (ViewPager) findViewById(R.id.pager);
        mCirclePageIndicator = (CirclePageIndicator) findViewById(R.id.indicator);
        mTextServiceName = (MyTextView) findViewById(R.id.text_name);
        mTextCategory = (MyTextView) findViewById(R.id.text_category);
        mTextLocation = (MyTextView) findViewById(R.id.text_location);
        mTextTime = (MyTextView) findViewById(R.id.text_time);
        mTextStatus = (MyTextView) findViewById(R.id.text_status);
        mTextDescrption = (MyTextView) findViewById(R.id.text_descrption);
        mLinearLocation = (LinearLayout) findViewById(R.id.linear_location);
        mTextView = (MyTextView) findViewById(R.id.text_view);
        mRececleMobile = (RecyclerView) findViewById(R.id.recycle_mobile);
        mImageMap = (ImageView) findViewById(R.id.image_map);
        mLayFacebook = (LinearLayout) findViewById(R.id.lay_face);
        mLayWhats = (LinearLayout) findViewById(R.id.lay_whats);
        mTextFace = (MyTextView) findViewById(R.id.text_face);
        mTextWhats = (MyTextView) findViewById(R.id.text_whats);
        mTextVisa = (MyTextView) findViewById(R.id.text_visa);
        mLayWhats.setOnClickListener(this);
        mLayFacebook.setOnClickListener(this);
        mRececleMobile.setHasFixedSize(true);
        mRececleMobile.setNestedScrollingEnabled(false);
        mLayoutManager = new LinearLayoutManager(this);
        mRececleMobile.setLayoutManager(mLayoutManager);

        serviceId = getIntent().getIntExtra("service_id", 0);
        status = getIntent().getStringExtra("status");
        mImageMap.setOnClickListener(this);
        mLinearLocation.setOnClickListener(this);
        // In Arabic the pager and its indicator are mirrored horizontally, so the slides run
        // right-to-left.
        if (ResourceUtil.getCurrentLanguage(this).equals("ar")) {
            mPager.setRotationY(180);
            mCirclePageIndicator.setRotationY(180);
        }
        int width = getWindowManager().getDefaultDisplay().getWidth();
        // The slider height follows the screen width. For example, a width of 1080 px gives
        // (int)(1080 / 1.3) = 830 px.
        mPager.getLayoutParams().height = (int) (width / 1.3);

    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        mMap = googleMap;
        // Add a marker at the service location and move the camera
        double latitude = 0.0, longitude = 0.0;
        try {
            // Latitude goes into a temporary first. If the longitude then fails to parse, both
            // values stay at 0,0. For example, "30.0" and "abc" still give 0,0 rather than 30,0.
            double parsedLatitude = Double.parseDouble(serviceDetialModel.getData().getLatitude());
            longitude = Double.parseDouble(serviceDetialModel.getData().getLongitude());
            latitude = parsedLatitude;
        } catch (Exception e) {
            // Missing or malformed coordinates fall back to 0,0
        }


        final LatLng serviceLocation = new LatLng(latitude, longitude);

        // The marker is added only once Glide has loaded the service image as a Bitmap. That image
        // is drawn into the marker icon, and the camera then zooms to level 15 on the location.
        Glide.with(this)
                .asBitmap().load(serviceDetialModel.getData().getImage()).into(new SimpleTarget<Bitmap>() {
            @Override
            public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                mMap.addMarker(new MarkerOptions().position(serviceLocation).icon(BitmapDescriptorFactory
                        .fromBitmap(getMarkerBitmapFromView(resource))));
                mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(serviceLocation, 15));
            }
        });
    }

    private void initIndicator() {
        mCirclePageIndicator.setViewPager(mPager);
        final float density = getResources().getDisplayMetrics().density;
        //Set circle indicator radius
        mCirclePageIndicator.setRadius(4 * density);
        // Taken from the current slider list, so the wrap-around below matches the number of
        // photos just bound.
        NUM_PAGES = mSliderModelArrayList.size();

        // Auto start of viewpager
        final Handler handler = new Handler();
        final Runnable Update = new Runnable() {
            public void run() {
                // Wraps the index after the last page. With 3 photos, the ticks show pages 0, 1,
                // 2, then currentPage reaches 3 and the next tick shows page 0 again.
                if (currentPage == NUM_PAGES) {
                    currentPage = 0;
                }
                mPager.setCurrentItem(currentPage++, true);
            }
        };
        // The Timer fires on a background thread, so it only posts Update to the main-thread
        // handler, where the ViewPager can be changed. The first swipe comes after 3 s, then one
        // every 3 s. A timer from an earlier load is cancelled first; onDestroy cancels this one.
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
            public void onPageSelected(int position) {
                // The next tick shows the page after the one selected, whether the timer or a
                // manual swipe selected it.
                currentPage = position + 1;

            }

            @Override
            public void onPageScrolled(int pos, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up button acts like the system back button. All other items go to the
        // superclass.
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }


    private void getDetails() {
        // Without a connection, no request is made and only the alert is shown.
        if (ResourceUtil.isNetworkAvailable(this)) {
            // The request carries the service id, the device id and the current language. It is
            // tagged serviceDetail so that onCallBackResult can recognise the reply.
            new WebRequestOkHttp3(this, "https://animalcare.example/api/getServiceDetails/" + serviceId + "?device_id=" +
                    ResourceUtil.getDeviceId(this) + "&lang=" + ResourceUtil.getCurrentLanguage(this),
                    null, ActivityHelper.Tags.serviceDetail, ActivityHelper.RequestType.Get);

        } else {
            ResourceUtil.showInternetAlert(this);
        }
    }

    @Override
    public void onCallBackResult(final JSONObject model, final ActivityHelper.Tags tag) {
        // All work is moved onto the UI thread, because the reply updates views.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    if (model == null) {
                        return;
                    }

                    if (tag == ActivityHelper.Tags.serviceDetail) {
                        // A missing "status" field counts as failure. The failure toast then shows
                        // the "message" field, or an empty string if there is none.
                        boolean flag = model.has("status") ? model.getBoolean("status") : false;
                        if (flag) {
                            serviceDetialModel = new Gson().fromJson(model.toString(), ServiceDetialModel.class);
                            butDataToViews();
                        } else {
                            String message = model.has("message") ? model.getString("message") : "";
                            Toast.makeText(ServiceDetailActivity.this, message, Toast.LENGTH_SHORT).show();
                        }
                    }

                } catch (Exception e) {
                    // Any exception here, including one thrown while binding in butDataToViews,
                    // stops the remaining work and is only printed.
                    e.printStackTrace();
                }
            }
        });
    }

    private void butDataToViews() {
        if (serviceDetialModel.getData().getImage() != null)
            Picasso.with(this).load(serviceDetialModel.getData().getImage()).fit().centerInside().into(mImageService);
        mTextServiceName.setText(serviceDetialModel.getData().getName());
        // The category name is always shown. The category text colour changes only when the colour
        // string is non-empty, and Color.parseColor throws on a string it cannot parse.
        mTextCategory.setText(serviceDetialModel.getData().getCategory().getName());
        if (!TextUtils.isEmpty(serviceDetialModel.getData().getCategory().getColor())) {
            int color = Color.parseColor(serviceDetialModel.getData().getCategory().getColor());
            mTextCategory.setTextColor(color);
        }

        // The location line is written only when both city and region are present, formatted as
        // "City - Region".
        if (serviceDetialModel.getData().getRegion() != null && serviceDetialModel.getData().getCity() != null) {
            mTextLocation.setText(serviceDetialModel.getData().getCity().getName() + " - " + serviceDetialModel.getData().getRegion().getName());
        }

        // The view's tag holds the separator, which is read back just below.
        mTextTime.setTag(" ");

        // Separator around the dash; Arabic shows the range reversed
        String separator = (String) mTextTime.getTag();

        // For example, from "9:00" to "17:00" shows "9:00 - 17:00", or "17:00 - 9:00" in Arabic.
        // Nothing is written when time_from is null.
        if (serviceDetialModel.getData().getTime_from() != null) {
            if (ResourceUtil.getCurrentLanguage(this).equals("ar"))
                mTextTime.setText(serviceDetialModel.getData().getTime_to() + separator + "-" + separator + serviceDetialModel.getData().getTime_from());
            else {
                mTextTime.setText(serviceDetialModel.getData().getTime_from() + separator + "-" + separator + serviceDetialModel.getData().getTime_to());
            }
        }

        if (serviceDetialModel.getData().isAccept_visa()) {
            mTextVisa.setText(R.string.visa);
        } else {
            mTextVisa.setText(R.string.un_visa);
        }

        // Each social row is hidden when its value is null and shown otherwise, so a reload can
        // switch a row back on.
        if (serviceDetialModel.getData().getFacebook() == null) {
            mLayFacebook.setVisibility(View.GONE);
        } else {
            mLayFacebook.setVisibility(View.VISIBLE);
            mTextFace.setText(serviceDetialModel.getData().getFacebook());
        }

        if (serviceDetialModel.getData().getWhatsapp() == null) {
            mLayWhats.setVisibility(View.GONE);
        } else {
            mLayWhats.setVisibility(View.VISIBLE);
            mTextWhats.setText(serviceDetialModel.getData().getWhatsapp());
        }

        // Status comes from the Intent, not from the reply. Only the localized "online" value gets
        // the primary colour.
        if (status.equals(getString(R.string.online))) {
            mTextStatus.setTextColor(getResources().getColor(R.color.colorPrimary));
        }

        mTextStatus.setText(status);

        mTextDescrption.setText(serviceDetialModel.getData().getDescription());
        // Web links are turned into tappable links only when the description contains one of these
        // substrings.
        if (serviceDetialModel.getData().getDescription().contains("http") ||
                serviceDetialModel.getData().getDescription().contains("www") ||
                serviceDetialModel.getData().getDescription().contains("com") ||
                serviceDetialModel.getData().getDescription().contains(".com")) {
            Linkify.addLinks(mTextDescrption, Linkify.WEB_URLS);
            mTextDescrption.setLinkTextColor(Color.BLUE);
        }

        // The view count is joined directly to the string resource, with no separator added here.
        mTextView.setText(serviceDetialModel.getData().getViews() + getString(R.string.view));

        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager()
                .findFragmentById(R.id.map);
        // The map is requested only after the model is set, because onMapReady reads coordinates
        // and the image from it.
        if (mapFragment != null) {
            mapFragment.getMapAsync(this);
        }

        // The field now points to the model's list, so the banner adapter and NUM_PAGES both see
        // the list from the latest reply.
        mSliderModelArrayList = serviceDetialModel.getData().getImages();

        // With no photos, the pager and indicator are hidden and no auto-swipe timer is started.
        if (mSliderModelArrayList.size() == 0) {
            mPager.setVisibility(View.GONE);
            mCirclePageIndicator.setVisibility(View.GONE);
        } else {
            mBannerAdapter = new BannerAdapter(this, mSliderModelArrayList);
            mPager.setAdapter(mBannerAdapter);
            initIndicator();
        }

        // Phones arrive as one comma-separated string, and each piece becomes one row. For
        // example, "0100,0111" gives two rows. No trimming is done, so spaces after commas stay in
        // the numbers.
        mMobileString = serviceDetialModel.getData().getPhones().split(",");

        mobileAdapter = new MobileAdapter(Arrays.asList(mMobileString), this, this);
        mRececleMobile.setAdapter(mobileAdapter);


    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.image_map:
            case R.id.linear_location:
                // Nothing to show before the details have arrived.
                if (serviceDetialModel == null)
                    break;
                // Opens a map search for the query "latitude,longitude", using the raw strings
                // from the model.
                Intent intent = new Intent(android.content.Intent.ACTION_VIEW,
                        Uri.parse("https://www.google.com/maps/search/?api=1&query=" + serviceDetialModel.getData().getLatitude() + "," + serviceDetialModel.getData().getLongitude()));
                startActivity(intent);
                break;

            case R.id.lay_face:
                try {
                    // The Facebook value is used as the URI as it stands. Exceptions, such as no
                    // app to handle it, are printed and the tap does nothing.
                    Intent faceIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(serviceDetialModel.getData().getFacebook()));
                    startActivity(faceIntent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;


            case R.id.lay_whats:
                try {
                    // The WhatsApp value is appended as the phone query parameter of the send
                    // link, without further formatting.
                    Intent whatsappIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://api.whatsapp.com/send?phone=" + serviceDetialModel.getData().getWhatsapp()));
                    startActivity(whatsappIntent);
                } catch (Exception e) {

                    e.printStackTrace();
                }
                break;
        }
    }

    @Override
    protected void onDestroy() {
        // Stops the timer so it no longer posts page changes after the activity is gone.
        if (swipeTimer != null)
            swipeTimer.cancel();
        super.onDestroy();
    }

    private Bitmap getMarkerBitmapFromView(Bitmap image) {

        // The marker icon is built by inflating a layout and drawing it off-screen into a Bitmap.
        // Here the inflated layout's RoundedImageView holds the service image.
        View customMarkerView = ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.custom_marker_item, null);
        RoundedImageView markerImageView = (RoundedImageView) customMarkerView.findViewById(R.id.image_user);
        markerImageView.setImageBitmap(image);
        // UNSPECIFIED lets the layout take its natural size, and the bitmap below is created at
        // exactly that measured width and height.
        customMarkerView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        customMarkerView.layout(0, 0, customMarkerView.getMeasuredWidth(), customMarkerView.getMeasuredHeight());
        customMarkerView.buildDrawingCache();
        Bitmap returnedBitmap = Bitmap.createBitmap(customMarkerView.getMeasuredWidth(), customMarkerView.getMeasuredHeight(),
                Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(returnedBitmap);
        canvas.drawColor(Color.WHITE, PorterDuff.Mode.SRC_IN);
        // The background drawable, when there is one, is drawn first, and the view is then drawn
        // over it on the same canvas.
        Drawable drawable = customMarkerView.getBackground();
        if (drawable != null)
            drawable.draw(canvas);
        customMarkerView.draw(canvas);
        return returnedBitmap;
    }
}
