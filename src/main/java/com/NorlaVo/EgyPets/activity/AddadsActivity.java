/*
 * Lets a signed-in user create a classified ad or, when started with the "Edit" extra, change the
 * existing ad named by the "id" extra. Loading is a chain of requests whose replies all arrive in
 * onCallBackResult, told apart by tag: cities, then animal types, then categories, then the ad's
 * details in edit mode. Each reply sends the next request, so the spinner lists are built before
 * any details are applied to the views. Spinner choices write the shared cityId, regionId, typeId
 * and animalId fields, and picked or stored images are kept in bitmapArrayList. On submit,
 * checkText gates callAddAds or callEdit, which build one JSON body from these fields and send it.
 */
package com.NorlaVo.EgyPets.activity;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Base64;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.Toast;

import com.NorlaVo.EgyPets.Adapter.ImageAdapter;
import com.NorlaVo.EgyPets.Adapter.ImageAdapter2;
import com.NorlaVo.EgyPets.R;
import com.NorlaVo.EgyPets.model.ClassifiedDetailModel;
import com.NorlaVo.EgyPets.model.ImageModel;
import com.NorlaVo.EgyPets.model.generalModel;
import com.NorlaVo.EgyPets.utilities.ActivityHelper;
import com.NorlaVo.EgyPets.utilities.BaseActivity;
import com.NorlaVo.EgyPets.utilities.ResourceUtil;
import com.NorlaVo.EgyPets.utilities.SharedPrefManager;
import com.NorlaVo.EgyPets.view.MyButton;
import com.NorlaVo.EgyPets.view.MyEditText;
import com.NorlaVo.EgyPets.view.MyTextView;
import com.NorlaVo.EgyPets.web.WebRequestOkHttp3;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.gson.Gson;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own click listener for the add-image and submit buttons, and is passed to each
 * ImageAdapter it creates.
 */
public class AddadsActivity extends BaseActivity implements View.OnClickListener {

    ImageView mImageAdd;
    MyButton mButtonAdd;
    MyEditText mEditAdsName, mEditDescrption,mEditMobile,mEditPrice;
    /**
     * Each id stays -1 until a real entry, not the placeholder, is chosen in its spinner.
     * checkText requires typeId and animalId, while the two submit methods treat a -1 city or
     * region differently. postId is read from the intent only in edit mode and is 0 otherwise.
     */
    int cityId = -1 , regionId = -1, typeId = -1, animalId = -1,  postId;
    Spinner mSpinnerTypeName,mSpinnerTypeAnimal , mSpinnerCity , mSpinnerRegion ;
    ImageAdapter imageAdapter;
    ImageAdapter2 imageAdapter2;
    RecyclerView mRecyclerView;
    /**
     * Holds two kinds of entry. Images picked in this session have a bitmap and hasImage false.
     * Images already stored on the ad have a null bitmap, the stored image string and hasImage
     * true. Only the first kind is uploaded, and only the second is recorded when deleted.
     */
    ArrayList<ImageModel> bitmapArrayList = new ArrayList<>();
    RecyclerView.LayoutManager mLayoutManager;
    ArrayList<generalModel> typeModelArrayList, cityModelArrayList, animalModelArrayList,regionModelArrayList;
    ArrayList<String> cityarrarylist;
    private FusedLocationProviderClient mFusedLocationClient;
     /**
      * Both stay 0.0 unless getLocation obtains a last known location, and are sent as they are
      * either way.
      */
     double latitude,longitude;
    /**
     * Rebuilt on every submit to hold the encoded new images.
     */
    JSONArray jsonArray = new JSONArray();
    /**
     * Collects the stored image values removed by deleteImage. callEdit sends them as
     * deleted_images, and the array is reset only after a successful edit.
     */
    JSONArray jsonArrayDel = new JSONArray();
    MyTextView mToolbar;
    Toolbar toolbar;
    /**
     * Null until the details reply is parsed. The Region handler uses it to select the ad's region
     * again.
     */
    ClassifiedDetailModel mClassifiedDetailModel;
    boolean isEdit = false;
    int imagePosition = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_addads);

        // Only fine location is checked here. Asking for permissions does not block, so init still
        // runs and getLocation may return early on this first pass.
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED)
        {

            ResourceUtil.verifyPermissions(this);
        }
        // Edit mode is decided once from the intent, and a missing id extra gives -1.
        isEdit = getIntent().getBooleanExtra("Edit",false);
        if (isEdit) {
            postId = getIntent().getIntExtra("id", -1);
        }
        // init must run before onRefresh, because the reply handlers fill the spinners and the
        // recycler view that init finds.
        init();
        onRefresh();
    }

    private void init() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        // English gets the left-arrow icon; every other language gets the other back drawable.
        if (ResourceUtil.getCurrentLanguage(this).equals("en")) {
            getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_keyboard_arrow_left_black);
        } else {
            getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_back_button);


        }
        // The activity title is blanked so that only the custom toolbar text shows the screen
        // name, which edit mode changes below.
        setTitle("");
        mToolbar = findViewById(R.id.toolbar_title);
        mToolbar.setText(R.string.add_ads1);
        mEditAdsName = findViewById(R.id.edit_ads_name);
        mEditDescrption = findViewById(R.id.edit_ads_desc);
        mEditMobile = findViewById(R.id.edit_ads_mobile);
        mEditPrice = findViewById(R.id.edit_ads_price);
        mSpinnerTypeName = findViewById(R.id.spinner_ads_type);
        mSpinnerTypeAnimal = findViewById(R.id.spinner_ads_animal);
        mSpinnerCity = findViewById(R.id.spinner_city);
        mSpinnerRegion = findViewById(R.id.spinner_region);
        mImageAdd = findViewById(R.id.btn_add_image);
        mButtonAdd = findViewById(R.id.btn_ads);
        mRecyclerView = findViewById(R.id.mrecycle);
        mRecyclerView.setHasFixedSize(true);
        // Images are shown in a single horizontal row.
        mLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
        mRecyclerView.setLayoutManager(mLayoutManager);
        mFusedLocationClient = LocationServices.getFusedLocationProviderClient(this);
        // Started here so that the coordinates can arrive before the form is submitted.
        getLocation();
        mImageAdd.setOnClickListener(this);
        mButtonAdd.setOnClickListener(this);
        // The description text starts at the top, on the left for English and on the right for any
        // other language.
        if (ResourceUtil.getCurrentLanguage(this).equals("en")) {
            mEditDescrption.setGravity(Gravity.TOP | Gravity.LEFT);
            }
        else {
            mEditDescrption.setGravity(Gravity.TOP | Gravity.RIGHT);
            }

        // In edit mode the title and the submit button both show the edit label. onClick uses the
        // same flag to choose the update request.
        if(isEdit){
            mToolbar.setText(R.string.edit);
            mButtonAdd.setText(R.string.edit);
        }
         }
    private void getLocation() {
        // Either fine or coarse permission is enough. With neither, the method returns and
        // latitude and longitude keep their previous values.
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
        return;
    }
        // The listener is bound to this activity and runs only on success, writing both
        // coordinates together.
        mFusedLocationClient.getLastLocation()
                .addOnSuccessListener(this, new OnSuccessListener<Location>() {
                    @Override
                    public void onSuccess(Location location) {
                        // Got last known location. In some rare situations this can be null.
                        if (location != null) {
                            latitude = location.getLatitude();
                            longitude = location.getLongitude();
                        }
                    }
                });
    }




    /**
     * Requests the ad named by postId, passing this device's id and the current language. The
     * reply comes back to onCallBackResult under the classifedDetail tag. Without a network, only
     * the internet alert is shown.
     */
    private void getDetails() {
        if (ResourceUtil.isNetworkAvailable(this)) {
            new WebRequestOkHttp3(this, "https://classifieds.example/api/getClassifiedDetails/" + postId+"?device_id="+ResourceUtil.getDeviceId(this)+"&lang="+ResourceUtil.getCurrentLanguage(this), null,
                    ActivityHelper.Tags.classifedDetail, ActivityHelper.RequestType.Get);
        } else ResourceUtil.showInternetAlert(this);
    }

    @Override
    public void onClick(View view) {
        // A submit happens only when checkText passes. Update or create is chosen by isEdit, not
        // by whether the details have loaded.
        switch (view.getId()) {
            case R.id.btn_add_image:
               showgallary();
                break;
            case R.id.btn_ads:
                if(checkText()){
                    if (isEdit){
                        callEdit();
                    }else {
                        callAddAds();
                    }
                 }
                break;
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Removes the row at position and refreshes the adapter. Only for an image already stored on
     * the ad, its stored value is remembered so the next edit can ask the server to delete it. A
     * new, unsent image simply disappears. A position outside the list throws before anything
     * changes.
     */
    public void deleteImage(int position) {
        ImageModel removed = bitmapArrayList.remove(position);
        imageAdapter.notifyDataSetChanged();
        try {
            if (removed.isHasImage() ){
             jsonArrayDel.put(removed.getImage());
                }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Starts the loading chain from the city list. Every later list and the ad details are
     * requested from the replies, so this one call rebuilds all spinners.
     */
    @Override
    public void onRefresh() {
        getCity();
        super.onRefresh();
    }

    /**
     * Checks name, category, animal, description and mobile in that order, and stops at the first
     * gap with a toast naming it. Price, city and region are optional. Category and animal count
     * as missing while their ids are -1, so a spinner never moved off its placeholder fails the
     * check.
     */
    private boolean checkText() {
        if (mEditAdsName.getText().toString().isEmpty()) {
            Toast.makeText(this, getString(R.string.r_ads_name), Toast.LENGTH_SHORT).show();
            return false;
        } else if (typeId == -1) {
            Toast.makeText(this, getString(R.string.r_ads_type), Toast.LENGTH_SHORT).show();
            return false;
        }
        else if (animalId == -1) {
            Toast.makeText(this, getString(R.string.r_ads_animal), Toast.LENGTH_SHORT).show();
            return false;
        }
        else if (mEditDescrption.getText().toString().isEmpty()) {
            Toast.makeText(this, getString(R.string.r_ads_desc), Toast.LENGTH_SHORT).show();
            return false;
        } else if (mEditMobile.getText().toString().isEmpty()) {
            Toast.makeText(this, getString(R.string.r_mobile), Toast.LENGTH_SHORT).show();
            return false;
        }
        return true;
    }

    /**
     * Builds the create request from the form and the shared fields. For example, with city id 5
     * chosen and no region, the body has city_id 5 and no region_id key, while price is sent even
     * when empty. A JSONException is only logged, and the request still goes out with the keys
     * added up to that point.
     */
    private void callAddAds() {
        if (ResourceUtil.isNetworkAvailable(this)) {
            JSONObject object = new JSONObject();
            // Reset so that a second submit does not resend the images from the first.
            jsonArray = new JSONArray();
            try {
                // The signed-in user's token from shared preferences authenticates the request.
                object.put("api_token", SharedPrefManager.getInstance(this).getUser().getApiToken());
                object.put("lang",ResourceUtil.getCurrentLanguage(this));
                object.put("name",mEditAdsName.getText().toString());
                object.put("longitude",longitude);
                object.put("latitude",latitude);
                object.put("price",mEditPrice.getText().toString());
                object.put("description",mEditDescrption.getText().toString());
                object.put("phone",mEditMobile.getText().toString());
                object.put("category_id",typeId);
                object.put("animal_id",animalId);
                if(cityId!=-1)
                    object.put("city_id",cityId);
                if(regionId!=-1)
                    object.put("region_id",regionId);
                // Only new images (hasImage false) are JPEG-encoded and sent. The images key is
                // added whenever the list is non-empty, so a list holding only stored images
                // yields an empty array.
                if (bitmapArrayList.size() > 0) {
                    for (int i = 0; i < bitmapArrayList.size(); i++) {
                        if (!bitmapArrayList.get(i).isHasImage()){
                            JSONObject jsonObject = new JSONObject();

                            String imageStr = encodeImage(bitmapArrayList.get(i).getBitmap());
                            jsonObject.put("base", imageStr);
                            jsonObject.put("extension", "JPEG");
                            jsonArray.put(jsonObject);
                        }
                      }
                    object.put("images", jsonArray);
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }

            // The body is sent as UTF-8 JSON, and the reply arrives in onCallBackResult under the
            // addAds tag.
            RequestBody body = RequestBody.create(
                    MediaType.parse("application/json; charset=utf-8"), object.toString());

            new WebRequestOkHttp3(this, "https://classifieds.example/api/createClassified", body,
                    ActivityHelper.Tags.addAds, ActivityHelper.RequestType.Post);
        } else ResourceUtil.showInternetAlert(this);
    }
    /**
     * Builds the update for postId and sends it with PUT. Unlike callAddAds, it leaves out price
     * when the field is empty and always sends city_id and region_id, so -1 goes out when no city
     * or region is chosen. Removed stored images are sent as deleted_images only when at least one
     * was deleted.
     */
    private void callEdit() {
        if (ResourceUtil.isNetworkAvailable(this)) {
            JSONObject object = new JSONObject();
            jsonArray = new JSONArray();
            try {
                object.put("api_token", SharedPrefManager.getInstance(this).getUser().getApiToken());
                object.put("classified_id", postId);
                object.put("lang",ResourceUtil.getCurrentLanguage(this));
                object.put("name",mEditAdsName.getText().toString());
                object.put("longitude",longitude);
                object.put("latitude",latitude);
                if (!mEditPrice.getText().toString().isEmpty()) {
                object.put("price",mEditPrice.getText().toString());
                 }
                object.put("description",mEditDescrption.getText().toString());
                object.put("phone",mEditMobile.getText().toString());
                object.put("category_id",typeId);
                object.put("animal_id",animalId);
                object.put("city_id",cityId);
                object.put("region_id",regionId);
                // Same rule as create: only new images are sent, so stored images the user kept
                // are not uploaded again.
                if (bitmapArrayList.size() > 0) {
                    for (int i = 0; i < bitmapArrayList.size(); i++) {
                        if (!bitmapArrayList.get(i).isHasImage()){
                            JSONObject jsonObject = new JSONObject();

                            String imageStr = encodeImage(bitmapArrayList.get(i).getBitmap());
                            jsonObject.put("base", imageStr);
                            jsonObject.put("extension", "JPEG");
                            jsonArray.put(jsonObject);
                        }
                      }
                    object.put("images", jsonArray);
                }
               if(jsonArrayDel.length()!=0){
                   object.put("deleted_images", jsonArrayDel);
               }

            } catch (JSONException e) {
                e.printStackTrace();
            }

            RequestBody body = RequestBody.create(
                    MediaType.parse("application/json; charset=utf-8"), object.toString());

            // The reply arrives in onCallBackResult under the EditPost tag.
            new WebRequestOkHttp3(this, "https://classifieds.example/api/updateClassified", body,
                    ActivityHelper.Tags.EditPost, ActivityHelper.RequestType.Put);
        } else ResourceUtil.showInternetAlert(this);
    }


    /**
     * First link of the loading chain; its reply requests the animal types.
     */
    private void getCity() {
        if (ResourceUtil.isNetworkAvailable(this)) {
            new WebRequestOkHttp3(this, "https://classifieds.example/api/getCities?lang=" + ResourceUtil.getCurrentLanguage(this), null,
                    ActivityHelper.Tags.City, ActivityHelper.RequestType.Get);
        } else ResourceUtil.showInternetAlert(this);
    }

    /**
     * Asks for the regions of one city, sending the id as given, including -1.
     */
    private void getRegion(int id) {
        if (ResourceUtil.isNetworkAvailable(this)) {
            new WebRequestOkHttp3(this, "https://classifieds.example/api/getRegions/" + id + "?lang=" + ResourceUtil.getCurrentLanguage(this), null,
                    ActivityHelper.Tags.Region, ActivityHelper.RequestType.Get);
        } else ResourceUtil.showInternetAlert(this);
    }

    /**
     * Second link of the chain; its reply requests the categories.
     */
    private void getAnimalType() {
        if (ResourceUtil.isNetworkAvailable(this)) {
            new WebRequestOkHttp3(this, "https://classifieds.example/api/getAnimalTypes?lang=" + ResourceUtil.getCurrentLanguage(this), null,
                    ActivityHelper.Tags.Animal, ActivityHelper.RequestType.Get);
        } else ResourceUtil.showInternetAlert(this);
    }
    /**
     * Third link of the chain; in edit mode its reply requests the ad's details.
     */
    private void getCategory() {
        if (ResourceUtil.isNetworkAvailable(this)) {
            new WebRequestOkHttp3(this, "https://classifieds.example/api/getClassifiedsCategories?lang=" + ResourceUtil.getCurrentLanguage(this), null,
                    ActivityHelper.Tags.Category, ActivityHelper.RequestType.Get);
        } else ResourceUtil.showInternetAlert(this);
    }
    /**
     * Handles every reply of this screen on the UI thread, branching on tag. A null model is
     * ignored. Any exception while reading a reply is only logged and leaves the screen as it was.
     * Each branch treats a missing status as failure and then shows the server message, which is
     * empty when absent.
     */
    @Override
    public void onCallBackResult(final JSONObject model, final ActivityHelper.Tags tag) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    if (model == null) return;

                    boolean status;
                    JSONObject jsonObject;
                    String message;
                    if (tag == ActivityHelper.Tags.addAds) {
                        // On success, RESULT_OK with an empty intent is set before the screen
                        // closes, so the starting activity receives that result. On failure the
                        // screen stays open with the user's input.
                        status = model.has("status") && model.getBoolean("status");
                        if (status) {
                            message = model.has("message") ? model.getString("message") : "";
                            Intent intent = new Intent();
                            setResult(RESULT_OK, intent);
                             onBackPressed();

                        } else {
                            message = model.has("message") ? model.getString("message") : "";
                             Toast.makeText(AddadsActivity.this, message, Toast.LENGTH_SHORT).show();

                        }

                    } else if (tag == ActivityHelper.Tags.City) {
                        status = model.has("status") && model.getBoolean("status");
                        if (status) {
                            // The next list is requested before this one is parsed. The order
                            // matters in edit mode, where the details need every list.
                            getAnimalType();
                             cityModelArrayList = new ArrayList<>();

                             // Missing data or cities keys give an empty list rather than an
                             // error, leaving only the placeholder entry.
                             jsonObject = model.has("data") ? model.getJSONObject("data") : new JSONObject("{}");
                             JSONArray mJsonArray = jsonObject.has("cities") ? jsonObject.getJSONArray("cities") : new JSONArray("[]");
                            for (int i = 0; i < mJsonArray.length(); i++) {
                                cityModelArrayList.add(new generalModel(mJsonArray.getJSONObject(i)));
                              }
                            cityarrarylist = new ArrayList<>();
                            // The placeholder takes position 0, so in every spinner here position
                            // p maps to list index p - 1.
                            cityarrarylist.add(getString(R.string.city));
                            for (int i = 0; i < cityModelArrayList.size(); i++)
                                {
                                cityarrarylist.add(cityModelArrayList.get(i).getName());
                                }
                            ResourceUtil.setSpinnerCustomAdubter(mSpinnerCity,cityarrarylist,R.layout.custom_spinner_item,AddadsActivity.this);
                            // The region spinner holds only its placeholder until a city's regions
                            // arrive.
                            ArrayList<String> mData = new ArrayList<>();
                            mData.add(getString(R.string.region));
                            ResourceUtil.setSpinnerCustomAdubter(mSpinnerRegion,mData,R.layout.custom_spinner_item,AddadsActivity.this);
                            mSpinnerCity.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                                @Override
                                public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                                     // Position 0 is the placeholder and leaves cityId unchanged,
                                     // which is -1 if nothing was chosen yet. The region request
                                     // still runs with whatever cityId holds. Any other position i
                                     // maps to cityModelArrayList index i - 1. The region is
                                     // chosen again from the new city's list.
                                     if(i!=0){
                                     cityId = cityModelArrayList.get(i -1).getId();}
                                     regionId = -1;
                                     getRegion(cityId);
                                }
                                @Override
                                public void onNothingSelected(AdapterView<?> adapterView) {
                                }
                            });



                        } else {
                             message = model.has("message") ? model.getString("message") : "";
                             Toast.makeText(AddadsActivity.this, message, Toast.LENGTH_SHORT).show();

                        }

                    }else if (tag == ActivityHelper.Tags.Region) {
                        status = model.has("status") && model.getBoolean("status");
                        if (status) {
                            regionModelArrayList = new ArrayList<>();

                            // Parsed like the city list; an empty reply leaves only the
                            // placeholder.
                            jsonObject = model.has("data") ? model.getJSONObject("data") : new JSONObject("{}");
                            JSONArray mJsonArray = jsonObject.has("regions") ? jsonObject.getJSONArray("regions") : new JSONArray("[]");
                            for (int i = 0; i < mJsonArray.length(); i++) {
                                regionModelArrayList.add(new generalModel(mJsonArray.getJSONObject(i)));

                            }

                            ArrayList<String> mData = new ArrayList<>();
                            mData.add(getString(R.string.region));
                            for (int i = 0; i < regionModelArrayList.size(); i++) {
                                mData.add(regionModelArrayList.get(i).getName());
                                }
                            // Replacing the adapter shows the new city's regions. regionId was
                            // already reset to -1 by the city listener.
                            ResourceUtil.setSpinnerCustomAdubter(mSpinnerRegion, mData, R.layout.custom_spinner_item, AddadsActivity.this);
                            mSpinnerRegion.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                                @Override
                                public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                                    if (i != 0) {
                                        regionId = regionModelArrayList.get(i - 1).getId();
                                     }
                                 }

                                @Override
                                public void onNothingSelected(AdapterView<?> adapterView) {
                                }
                            });
                            // When editing, the ad's own region is chosen again once the regions
                            // of its city are here; an ad without a region keeps the placeholder.
                            if (mClassifiedDetailModel != null && mClassifiedDetailModel.getData().getRegion() != null) {
                                for (int i = 0; i < regionModelArrayList.size(); i++) {
                                    // Example: if the ad's region matches list index 2, position 3
                                    // is selected. That fires the listener, which sets regionId
                                    // from index 2.
                                    if (mClassifiedDetailModel.getData().getRegion().getId() == regionModelArrayList.get(i).getId()) {
                                        mSpinnerRegion.setSelection(i + 1);
                                    }
                                }
                            }

                        } else {
                            message = model.has("message") ? model.getString("message") : "";
                             Toast.makeText(AddadsActivity.this, message, Toast.LENGTH_SHORT).show();

                        }

                    }else if (tag == ActivityHelper.Tags.Category) {
                        status = model.has("status") ? model.getBoolean("status") : false;
                        if (status) {
                           // The details request goes out before the category list below is built.
                           // butDataToViews reads that list when the details reply is handled.
                           if (isEdit){
                            getDetails();
                            }
                                typeModelArrayList = new ArrayList<>();

                                jsonObject = model.has("data") ? model.getJSONObject("data") : new JSONObject("{}");
                                JSONArray mJsonArray = jsonObject.has("categories") ? jsonObject.getJSONArray("categories") : new JSONArray("[]");
                                for (int i = 0; i < mJsonArray.length(); i++) {
                                    typeModelArrayList.add(new generalModel(mJsonArray.getJSONObject(i)));

                                }


                                ArrayList<String> mData = new ArrayList<>();
                                mData.add(getString(R.string.select));
                                for (int i = 0; i < typeModelArrayList.size(); i++) {
                                    mData.add(typeModelArrayList.get(i).getName());
                                    }
                                ResourceUtil.setSpinnerCustomAdubter(mSpinnerTypeName, mData, R.layout.custom_spinner_item, AddadsActivity.this);
                                mSpinnerTypeName.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                                    @Override
                                    public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                                       // Going back to the placeholder keeps the earlier typeId,
                                       // so a category chosen once stays set; the animal spinner
                                       // behaves the same way.
                                       if (i != 0) {
                                            typeId = typeModelArrayList.get(i - 1).getId();
                                           }
                                     }

                                    @Override
                                    public void onNothingSelected(AdapterView<?> adapterView) {

                                    }
                                });
                       } else {
                            message = model.has("message") ? model.getString("message") : "";
                            Toast.makeText(AddadsActivity.this, message, Toast.LENGTH_SHORT).show();
                            }
                     } else     if (tag == ActivityHelper.Tags.Animal) {
                        status = model.has("status") ? model.getBoolean("status") : false;
                        if (status) {
                            // Categories are requested next, and in edit mode the details follow
                            // from that reply.
                            getCategory();
                            animalModelArrayList = new ArrayList<>();
                            jsonObject = model.has("data") ? model.getJSONObject("data") : new JSONObject("{}");
                            JSONArray mJsonArray = jsonObject.has("animals") ? jsonObject.getJSONArray("animals") : new JSONArray("[]");
                            for (int i = 0; i < mJsonArray.length(); i++) {
                                animalModelArrayList.add(new generalModel(mJsonArray.getJSONObject(i)));
                            }

                            ArrayList<String> mData = new ArrayList<>();
                            mData.add(getString(R.string.select));
                            for (int i = 0; i < animalModelArrayList.size(); i++) {
                                mData.add(animalModelArrayList.get(i).getName());
                            }
                            ResourceUtil.setSpinnerCustomAdubter(mSpinnerTypeAnimal, mData, R.layout.custom_spinner_item, AddadsActivity.this);
                            mSpinnerTypeAnimal.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                                @Override
                                public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                                    if (i != 0) {
                                        animalId= animalModelArrayList.get(i - 1).getId();
                                    }
                                }

                                @Override
                                public void onNothingSelected(AdapterView<?> adapterView) {

                                }
                            });
                        } else {
                            message = model.has("message") ? model.getString("message") : "";
                            Toast.makeText(AddadsActivity.this, message, Toast.LENGTH_SHORT).show();
                        }
                    }else if (tag == ActivityHelper.Tags.EditPost) {
                        status = model.has("status") && model.getBoolean("status");
                        // A successful edit shows the server message. The screen stays open and
                        // sets no result; the ad is loaded again, so the images just uploaded come
                        // back as stored ones and a later save neither sends them nor the
                        // deletions again.
                        if (status) {
                            message = model.has("message") ? model.getString("message") : "";
                            Toast.makeText(AddadsActivity.this, message, Toast.LENGTH_SHORT).show();
                            bitmapArrayList.clear();
                            // imageAdapter is still null if no image has been shown yet.
                            if (imageAdapter != null)
                                imageAdapter.notifyDataSetChanged();
                            jsonArrayDel = new JSONArray();
                            getDetails();


                        } else {
                            message = model.has("message") ? model.getString("message") : "";
                             Toast.makeText(AddadsActivity.this, message, Toast.LENGTH_SHORT).show();

                        }

                    }else if (tag == ActivityHelper.Tags.classifedDetail) {
                        status = model.has("status") && model.getBoolean("status");
                        if (status) {
                            // The whole reply is mapped with Gson onto ClassifiedDetailModel
                            // before the views are filled.
                            mClassifiedDetailModel = new Gson().fromJson(model.toString(), ClassifiedDetailModel.class);
                            butDataToViews();
                        } else {
                            message = model.has("message") ? model.getString("message") : "";
                            Toast.makeText(AddadsActivity.this, message, Toast.LENGTH_SHORT).show();

                        }

                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

             }
        });
    }

    /**
     * Copies the loaded ad into the form and expects the city, category and animal lists to be
     * filled already. Each spinner match selects position i + 1 to skip the placeholder; for
     * example, a city at list index 0 becomes position 1. Selecting the city fires its listener,
     * which sets cityId and requests regions. The category and animal selections likewise set
     * typeId and animalId through their listeners.
     */
    private void butDataToViews() {
        mEditAdsName.setText(mClassifiedDetailModel.getData().getName());
        mEditDescrption.setText(mClassifiedDetailModel.getData().getDescription());
        mEditMobile.setText(""+mClassifiedDetailModel.getData().getPhone());
        mEditPrice.setText(""+mClassifiedDetailModel.getData().getPrice());
        for (int i=0; i<cityModelArrayList.size();i++){
        if (mClassifiedDetailModel.getData().getCity().getId() == cityModelArrayList.get(i).getId()){
        mSpinnerCity.setSelection(i+1);
        }
    }
        // Regions come from a separate request keyed by city: selecting the city above asks for
        // them, and the Region response then selects the ad's region.
        for (int i=0; i<typeModelArrayList.size();i++){
            if (mClassifiedDetailModel.getData().getCategory().getId() == typeModelArrayList.get(i).getId()){
                mSpinnerTypeName.setSelection(i+1);
            }
        }
        // The animal spinner is matched by id in the same way as the city and category spinners.
        for (int i=0; i<animalModelArrayList.size();i++){
            if (mClassifiedDetailModel.getData().getAnimal().getId() == animalModelArrayList.get(i).getId()){
                mSpinnerTypeAnimal.setSelection(i+1);
            }
        }
        // Stored images are appended as hasImage true with no bitmap. The adapter is rebuilt and
        // attached for each one, so after the loop it shows the whole list. With no stored images,
        // the recycler view keeps whatever adapter it had before.
        for (int i=0 ; i<mClassifiedDetailModel.getData().getImages().size();i++){
            bitmapArrayList.add(new ImageModel(null,mClassifiedDetailModel.getData().getImages().get(i),true));
            imageAdapter = new ImageAdapter(bitmapArrayList, this, this);
            mRecyclerView.setAdapter(imageAdapter);
            imageAdapter.notifyDataSetChanged();
        }
    }

     /**
      * Shows a chooser anchored to the bottom, with camera, gallery and cancel entries on a
      * transparent background. Camera starts the capture intent with request code 888, and gallery
      * uses 444; onActivityResult tells the results apart by these codes. Each choice dismisses
      * the dialog.
      */
     public void showgallary() {

        final AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(AddadsActivity.this);

        LayoutInflater inflater = (LayoutInflater) getSystemService(Activity.LAYOUT_INFLATER_SERVICE);

        View dialogView = inflater.inflate(R.layout.custom_item_gallarey, null);

        MyTextView  ca = (MyTextView)dialogView.findViewById(R.id.camera);
        MyTextView  gal = (MyTextView)dialogView.findViewById(R.id.gallary);
        MyTextView  cancel = (MyTextView)dialogView.findViewById(R.id.cancel);

        ca.setGravity(Gravity.CENTER);
        gal.setGravity(Gravity.CENTER);
        cancel.setGravity(Gravity.CENTER);

        alertDialogBuilder.setView(dialogView);
        final AlertDialog alertDialog = alertDialogBuilder.create();

        alertDialog.getWindow().setBackgroundDrawable( new ColorDrawable( Color.TRANSPARENT ) );
        Window window = alertDialog.getWindow();
        WindowManager.LayoutParams wlp = window.getAttributes();
        wlp.gravity = Gravity.BOTTOM;
        // Clearing the dim flag keeps the form behind the dialog fully visible.
        wlp.flags &= ~WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        window.setAttributes(wlp);
        alertDialog.show();

        ca.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                startActivityForResult(cameraIntent, 888);
                alertDialog.dismiss();
            }
        });

        gal.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openGallary(444);
                alertDialog.dismiss();
            }
        });
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
            }
        });
    }
    /**
     * Compresses the bitmap at JPEG quality 40 and returns Base64 text, which matches the "JPEG"
     * extension sent beside it. The DEFAULT flag wraps the output with line breaks, and the JSON
     * body carries those as they are.
     */
    private String encodeImage(Bitmap bm) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        bm.compress(Bitmap.CompressFormat.JPEG, 40, baos);
        byte[] b = baos.toByteArray();
        return Base64.encodeToString(b, Base64.DEFAULT);
    }

    /**
     * Any image type may be picked, and the chooser lets the user pick which app provides it.
     */
    private void openGallary(int request_code) {
        Intent intent = new Intent();
        intent.setType("image/*");
        intent.setAction(Intent.ACTION_GET_CONTENT);
        startActivityForResult(Intent.createChooser(intent, "Select Picture"), request_code);

    }

    /**
     * Adds one picked or captured image as a new entry that is not yet uploaded. A gallery result
     * counts only with request code 444, RESULT_OK and a uri. A result without a uri is treated as
     * a camera capture when its code is 888. Any failure while reading the image, including a
     * missing data intent, is only logged and adds nothing.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        try {
            super.onActivityResult(requestCode, resultCode, data);

            Uri uri = data.getData();
            if (uri != null) {
                if (requestCode == 444 && resultCode == RESULT_OK && data != null) {
                    // Loads the image at full size through the content resolver.
                    Bitmap bitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), uri);
                    bitmapArrayList.add(new ImageModel(bitmap,"",false));
                    // A new adapter is attached after each addition, so the row always shows the
                    // current list.
                    imageAdapter = new ImageAdapter(bitmapArrayList, this, this);
                    mRecyclerView.setAdapter(imageAdapter);
                    imageAdapter.notifyDataSetChanged();
                }
            }else
                {
                // camera results carry the thumbnail in the extras instead of a uri
                if (requestCode == 888) {
                    Bitmap bitmap = (Bitmap) data.getExtras().get("data");
                    bitmapArrayList.add(new ImageModel(bitmap,"",false));
                    imageAdapter = new ImageAdapter(bitmapArrayList, this, this);
                    mRecyclerView.setAdapter(imageAdapter);
                    imageAdapter.notifyDataSetChanged();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * When the request with code 0 reports its first permission granted, getLocation runs again so
     * the coordinates can be obtained now that access exists.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        if (requestCode == 0) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                getLocation();
            }
        }
    }

}
