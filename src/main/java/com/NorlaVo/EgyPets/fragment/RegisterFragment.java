/*
 * Runs a registration screen for a service provider. It collects profile fields, photos, a profile
 * picture, service categories, working hours, visa acceptance, city, region and a map location,
 * then posts them all as one JSON body. On creation it asks for location permission, wires the
 * views, and starts requests for service categories and cities; each network reply comes back
 * through onCallBackResult, keyed by a tag, which fills the models and spinners on the UI thread.
 * Choosing a city starts a region request, and picked images and categories arrive through
 * onActivityResult by request code.
 */
package com.NorlaVo.EgyPets.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.TimePickerDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Base64;
import android.util.Patterns;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TimePicker;
import android.widget.Toast;

import com.NorlaVo.EgyPets.Adapter.ImageAdapter3;
import com.NorlaVo.EgyPets.R;
import com.NorlaVo.EgyPets.activity.RegisterCategoryActivity;
import com.NorlaVo.EgyPets.model.ImageModel;
import com.NorlaVo.EgyPets.model.ServiceCategoryModel;
import com.NorlaVo.EgyPets.model.generalModel;
import com.NorlaVo.EgyPets.utilities.ActivityHelper;
import com.NorlaVo.EgyPets.utilities.BaseFragment;
import com.NorlaVo.EgyPets.utilities.ResourceUtil;
import com.NorlaVo.EgyPets.view.MyButton;
import com.NorlaVo.EgyPets.view.MyEditText;
import com.NorlaVo.EgyPets.view.MyTextView;
import com.NorlaVo.EgyPets.web.WebRequestOkHttp3;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.tasks.OnSuccessListener;

import java.io.ByteArrayOutputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import static android.Manifest.permission.ACCESS_COARSE_LOCATION;
import static android.Manifest.permission.ACCESS_FINE_LOCATION;
import static android.content.Context.LAYOUT_INFLATER_SERVICE;

/**
 * Acts as its own click listener for every tappable view and as the map-ready callback for the
 * child map fragment, so onClick and onMapReady are the entry points for user actions and map
 * setup.
 */
public class RegisterFragment extends BaseFragment implements View.OnClickListener, OnMapReadyCallback {
    MyEditText mEditUser, mEditConfirm, mEditEmail, mEditPassword, mEditMobile, mEditDesc;
    MyButton mButtonRegister;
    View mRootView;
    MyTextView service_text, mTextAdresse, mTextFrom, mTextTo;
    RecyclerView recyclerView;
    ImageView imageUser, mImageAdd;

    ImageAdapter3 imageAdapter;
    RecyclerView.LayoutManager mLayoutManager;
    Spinner mSpinnerRegion, mSpinnerCity, mSpinnerVisa;
    LinearLayout mSpinnerService;
    /**
     * Flag used while building the category label in onActivityResult: true until the first
     * matching category is written, so later names get a " - " separator and the first does not.
     */
    boolean dash = true;
    /**
     * Base64 JPEG of the profile picture, filled only when a profile image is picked; sent only
     * while isImage is true.
     */
    String imageEncode = "";
    /**
     * Times start at "00:00", so they are sent with that value unless the user picks a time. They
     * hold 24-hour "HH:mm" strings, while the text views show a 12-hour display form.
     */
    String category, timeFrom = "00:00", timeTo = "00:00";
    /**
     * Static, so the selected category ids outlive this fragment instance and are shared by every
     * RegisterFragment. checkText requires at least one entry, and onActivityResult replaces the
     * list with the one returned for request code 10.
     */
    public static ArrayList < Integer > categoryId = new ArrayList < > ();
    Bitmap bitmapImage = null;
    /**
     * Rebuilt in callRegister on each submit, so photos from an earlier attempt are not sent
     * twice.
     */
    JSONArray jsonArray = new JSONArray();
    /**
     * Photos shown in the horizontal RecyclerView; the same list backs ImageAdapter3 and is read
     * by callRegister and shrunk by deleteImage.
     */
    ArrayList < ImageModel > bitmapArrayList = new ArrayList < > ();
    /**
     * Set once a profile picture has been chosen; it decides whether "image" and "image_extension"
     * are added to the request.
     */
    boolean isImage = false;
    ArrayList < generalModel > visaModelArrayList = new ArrayList < > ();
    ArrayList < ServiceCategoryModel > serviceModelArrayList = new ArrayList < > ();
    ArrayList < generalModel > cityModelArrayList = new ArrayList < > ();
    ArrayList < generalModel > regionModelArrayList = new ArrayList < > ();
    ArrayList < String > categoryarrarylist = new ArrayList < > ();
    /**
     * Holds the selected category ids in the JSON form sent as "categories"; it is rebuilt
     * together with categoryId whenever the category screen returns.
     */
    JSONArray jsonArrayIdCategory = new JSONArray();
    int mHour, mMinute;
    /**
     * Tells the shared time-picker callback which field to fill: true writes the "from" time,
     * false the "to" time.
     */
    boolean fromTime;
    /**
     * -1 means "not chosen yet"; checkText rejects a submit while visaId, cityId or regionId is
     * still -1. serviceId is not read anywhere here.
     */
    int visaId = -1, regionId = -1, cityId = -1, serviceId = -1;
    /**
     * Coordinates stay 0.0 until a last known location arrives or the user taps the map, and they
     * are sent as they stand.
     */
    double latitude = 00.00, longitude = 00.00;
    private FusedLocationProviderClient mFusedLocationClient;
    private GoogleMap mMap;
    /**
     * Fine location comes first, which onRequestPermissionsResult relies on when it reads
     * grantResults[0].
     */
    private String[] LOCATION_PERMISSIONS = new String[] {
        ACCESS_FINE_LOCATION,
        ACCESS_COARSE_LOCATION
    };

    /**
     * Asks for location permission before init so the prompt can appear at once; init still runs
     * right away, and getLocation inside it simply returns if permission is missing, to be retried
     * from onRequestPermissionsResult.
     */
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The view must be inflated before init, because every findViewById in init runs against
        // mRootView.
        mRootView = inflater.inflate(R.layout.fragment_register, container, false);
        if (ActivityCompat.checkSelfPermission(getContext(), ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            verifyPermissions();
        }
        init();
        // Starts the category and city requests; their replies fill the models through
        // onCallBackResult.
        onRefresh();
        return mRootView;
    }

    @Override
    public void onRefresh() {
        getServiceCategory();
        getCity();
        super.onRefresh();
    }

    /**
     * Binds every view, sets placeholder texts and gravity, builds the visa spinner and starts the
     * location lookup. Calling it twice would attach listeners and add the visa choices again, so
     * it belongs in onCreateView only.
     */
    private void init() {
        category = "";
        service_text = (MyTextView) mRootView.findViewById(R.id.service_text);
        service_text.setText(getResources().getString(R.string.choose));
        mEditUser = (MyEditText) mRootView.findViewById(R.id.edit_register_name);
        mEditConfirm = (MyEditText) mRootView.findViewById(R.id.edit_register_confirm);
        mEditEmail = (MyEditText) mRootView.findViewById(R.id.edit_register_email);
        mEditPassword = (MyEditText) mRootView.findViewById(R.id.edit_register_password);
        mEditMobile = (MyEditText) mRootView.findViewById(R.id.edit_register_mobile);
        mEditDesc = (MyEditText) mRootView.findViewById(R.id.edit_register_desc);
        mButtonRegister = (MyButton) mRootView.findViewById(R.id.btn_register);
        mImageAdd = (ImageView) mRootView.findViewById(R.id.btn_add_image);
        mImageAdd.setOnClickListener(this);
        recyclerView = (RecyclerView) mRootView.findViewById(R.id.mrecycle);
        recyclerView.setHasFixedSize(true);
        mLayoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false);
        recyclerView.setLayoutManager(mLayoutManager);
        imageUser = (ImageView) mRootView.findViewById(R.id.service_image);
        mSpinnerCity = (Spinner) mRootView.findViewById(R.id.spinner_city);
        mSpinnerRegion = (Spinner) mRootView.findViewById(R.id.spinner_region);
        mSpinnerService = (LinearLayout) mRootView.findViewById(R.id.spinner_service_type);
        mSpinnerService.setOnClickListener(this);
        mSpinnerVisa = (Spinner) mRootView.findViewById(R.id.spinner_visa);
        mTextAdresse = (MyTextView) mRootView.findViewById(R.id.text_addresse);
        mTextFrom = (MyTextView) mRootView.findViewById(R.id.text_from);
        mTextTo = (MyTextView) mRootView.findViewById(R.id.text_to);
        mTextTo.setGravity(Gravity.CENTER);
        mTextFrom.setGravity(Gravity.CENTER);
        // English text is aligned left and every other language right, so the description box
        // starts at the side where text begins.
        if (ResourceUtil.getCurrentLanguage(getContext()).equals("en")) {
            mEditDesc.setGravity(Gravity.TOP | Gravity.LEFT);
        } else {
            mEditDesc.setGravity(Gravity.TOP | Gravity.RIGHT);
        }

        // Visa choices are fixed locally, with no server call: "yes" has id 1 and "no" has id 0,
        // and that id is sent as accept_visa.
        visaModelArrayList.add(new generalModel(1, getString(R.string.yes)));
        visaModelArrayList.add(new generalModel(0, getString(R.string.no)));
        mFusedLocationClient = LocationServices.getFusedLocationProviderClient(getActivity());
        getLocation();
        ArrayList < String > visa = new ArrayList < > ();
        // Index 0 of the spinner is a "select" placeholder, so every real choice sits one position
        // after its model.
        visa.add(getString(R.string.select));
        for (int i = 0; i < visaModelArrayList.size(); i++) {
            visa.add(visaModelArrayList.get(i).getName());
        }
        ResourceUtil.setSpinnerCustomAdubter(mSpinnerVisa, visa, R.layout.custom_spinner_item, getActivity());
        mSpinnerVisa.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Position 0 is the placeholder and leaves visaId unchanged; for example, position
                // 1 maps to visaModelArrayList[0], which gives id 1 ("yes").
                if (position != 0) {
                    visaId = visaModelArrayList.get(position - 1).getId();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {}
        });

        mButtonRegister.setOnClickListener(this);
        imageUser.setOnClickListener(this);
        mTextFrom.setOnClickListener(this);
        mTextTo.setOnClickListener(this);
    }

    /**
     * Looks up the map fragment nested in this fragment's layout and asks for the map
     * asynchronously; onMapReady runs once it is ready. Nothing happens if the layout has no
     * R.id.map fragment.
     */
    private void getMap() {
        SupportMapFragment mapFragment = (SupportMapFragment) getChildFragmentManager()
            .findFragmentById(R.id.map);
        if (mapFragment != null) {
            mapFragment.getMapAsync(this);
        }
    }

    /**
     * Fetches the last known location and opens the map only if one exists. It passes the
     * permission guard when either fine or coarse location is granted. When the location is null,
     * getMap is never called, so onMapReady does not run and latitude and longitude stay 0.0.
     */
    private void getLocation() {
        if (ActivityCompat.checkSelfPermission(getActivity(), ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(getActivity(), ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        // The listener is bound to the activity, so the Play services task detaches it when the
        // activity stops.
        mFusedLocationClient.getLastLocation()
            .addOnSuccessListener(getActivity(), new OnSuccessListener < Location > () {
                @Override
                public void onSuccess(Location location) {
                    if (location != null) {
                        // Logic to handle location object
                        latitude = location.getLatitude();
                        longitude = location.getLongitude();
                        getMap();
                    }
                }
            });
    }

    @Override
    public void onClick(View v) {
        // Sends each tap by view id; every id handled here was given this fragment as its listener
        // in init.
        switch (v.getId()) {
        case R.id.btn_register:
            // The request is built and sent only after all field checks pass; checkText itself
            // shows the toast for the first failing field.
            if (checkText()) {
                callRegister();
            }
            break;
        case R.id.btn_add_image:
            showgallary();
            break;
        case R.id.service_image:
            showgallary2();
            break;
        case R.id.spinner_service_type:
            Intent intent = new Intent(getContext(), RegisterCategoryActivity.class);
            // Hands over the loaded category models; the chosen ids come back in onActivityResult
            // under request code 10. If the category request has not answered yet, an empty list
            // is passed.
            intent.putExtra("list", serviceModelArrayList);
            startActivityForResult(intent, 10);

            break;
        case R.id.text_from:
            // The dialog is shown first and the flag set right after; this still works because
            // onTimeSet runs only later, when the user confirms a time.
            openTimeFragment();
            fromTime = true;
            break;
        case R.id.text_to:
            openTimeFragment();
            fromTime = false;
            break;
        }

    }

    /**
     * Checks the fields in a fixed order and stops at the first failure, so the user sees one
     * message at a time. The order is name, email present, email format, mobile, at least one
     * category, description, visa, both times, password, confirmation, matching passwords, city
     * and region.
     */
    private boolean checkText() {
        if (mEditUser.getText().toString().isEmpty()) {
            Toast.makeText(getContext(), getString(R.string.r_name), Toast.LENGTH_SHORT).show();
            return false;
        }

        if (mEditEmail.getText().toString().isEmpty()) {
            Toast.makeText(getContext(), getString(R.string.r_email), Toast.LENGTH_SHORT).show();
            return false;
        }

        // Uses the platform email pattern, so something like "a@b" without a dot-separated domain
        // is rejected even though the field is not empty.
        if (!Patterns.EMAIL_ADDRESS.matcher(mEditEmail.getText().toString()).matches()) {
            Toast.makeText(getContext(), getString(R.string.r_email_confirm), Toast.LENGTH_SHORT).show();
            return false;
        }

        if (mEditMobile.getText().toString().isEmpty()) {
            Toast.makeText(getContext(), getString(R.string.r_mobile), Toast.LENGTH_SHORT).show();
            return false;
        }

        if (categoryId.size() < 1) {
            Toast.makeText(getContext(), getString(R.string.r_reg_service), Toast.LENGTH_SHORT).show();
            return false;
        }

        if (mEditDesc.getText().toString().isEmpty()) {
            Toast.makeText(getContext(), getString(R.string.r_reg_desc), Toast.LENGTH_SHORT).show();
            return false;
        }

        if (visaId == -1) {
            Toast.makeText(getContext(), getString(R.string.r_reg_visa), Toast.LENGTH_SHORT).show();
            return false;
        }

        // The times are checked through the visible text views rather than timeFrom and timeTo.
        // Those strings always hold a value, so the empty text is the only sign that no time was
        // picked.
        if (mTextFrom.getText().toString().isEmpty()) {
            Toast.makeText(getContext(), getString(R.string.r_reg_time), Toast.LENGTH_SHORT).show();
            return false;
        }

        if (mTextTo.getText().toString().isEmpty()) {
            Toast.makeText(getContext(), getString(R.string.r_reg_time), Toast.LENGTH_SHORT).show();
            return false;
        }

        if (mEditPassword.getText().toString().isEmpty()) {
            Toast.makeText(getContext(), getString(R.string.r_password), Toast.LENGTH_SHORT).show();
            return false;
        }

        if (mEditConfirm.getText().toString().isEmpty()) {
            Toast.makeText(getContext(), getString(R.string.r_confirm), Toast.LENGTH_SHORT).show();
            return false;
        }

        // Compares the exact strings with no trimming, so a trailing space in one field makes them
        // differ.
        if (!mEditConfirm.getText().toString().equals(mEditPassword.getText().toString())) {
            Toast.makeText(getContext(), getString(R.string.r_identical), Toast.LENGTH_SHORT).show();
            return false;
        }

        if (cityId == -1) {
            Toast.makeText(getContext(), getString(R.string.r_ads_city), Toast.LENGTH_SHORT).show();
            return false;
        }

        if (regionId == -1) {
            Toast.makeText(getContext(), getString(R.string.r_ads_region), Toast.LENGTH_SHORT).show();
            return false;
        }

        return true;
    }

    /**
     * Builds the JSON body from the current fields and shared state and posts it; the reply
     * arrives in onCallBackResult with the Register tag. With no network, only the alert is shown
     * and nothing is sent.
     */
    private void callRegister() {
        if (ResourceUtil.isNetworkAvailable(getContext())) {
            JSONObject object = new JSONObject();
            try {
                object.put("lang", ResourceUtil.getCurrentLanguage(getContext()));
                object.put("device_id", ResourceUtil.getDeviceId(getContext()));
                object.put("name", mEditUser.getText().toString());
                object.put("description", mEditDesc.getText().toString());
                object.put("longitude", longitude);
                object.put("latitude", latitude);
                object.put("address", mTextAdresse.getText().toString());
                object.put("phones", mEditMobile.getText().toString());
                object.put("email", mEditEmail.getText().toString());
                object.put("password", mEditPassword.getText().toString());
                // The "images" key is present only when at least one photo was added, and only
                // photos whose isHasImage is false are encoded into it.
                if (bitmapArrayList.size() > 0) {
                    jsonArray = new JSONArray();
                    for (int i = 0; i < bitmapArrayList.size(); i++) {
                        if (!bitmapArrayList.get(i).isHasImage()) {
                            JSONObject imageObject = new JSONObject();
                            imageObject.put("base", encodeImage(bitmapArrayList.get(i).getBitmap()));
                            // Each photo is tagged "JPEG" because encodeImage always compresses to
                            // JPEG.
                            imageObject.put("extension", "JPEG");
                            jsonArray.put(imageObject);
                        }
                    }
                    object.put("images", jsonArray);
                }
                // The profile picture was encoded when it was picked, so imageEncode is sent as it
                // is here without encoding it again.
                if (isImage) {
                    object.put("image", imageEncode);
                    object.put("image_extension", "jpeg");
                }
                object.put("time_from", timeFrom);
                object.put("time_to", timeTo);
                object.put("city_id", cityId);
                object.put("region_id", regionId);
                // Sends the JSON array built from the last category selection, not the static
                // categoryId list directly.
                object.put("categories", jsonArrayIdCategory);
                object.put("accept_visa", visaId);

            } catch (JSONException e) {
                e.printStackTrace();
            }
            // The body is the whole object serialized as UTF-8 JSON; WebRequestOkHttp3 sends it as
            // a POST and reports back with the Register tag.
            RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), object.toString());
            new WebRequestOkHttp3(this, "https://animalcare.example/api/registerServer", body, ActivityHelper.Tags
                .Register, ActivityHelper.RequestType.Post);
        } else {
            ResourceUtil.showInternetAlert(this);
        }
    }

    /**
     * Requests the city list in the current language; the City branch of onCallBackResult builds
     * the city spinner from it.
     */
    private void getCity() {
        if (ResourceUtil.isNetworkAvailable(getContext())) {
            new WebRequestOkHttp3(this, "https://animalcare.example/api/getCities?lang=" + ResourceUtil.getCurrentLanguage(getContext()),
                null, ActivityHelper.Tags.City, ActivityHelper.RequestType.Get);
        } else {
            ResourceUtil.showInternetAlert(this);
        }
    }

    /**
     * Requests the regions of one city, with the city id placed in the path. It is called from the
     * city spinner listener, so it can run with -1 while no city has been picked yet.
     */
    private void getRegion(int id) {
        if (ResourceUtil.isNetworkAvailable(getContext())) {
            new WebRequestOkHttp3(this, "https://animalcare.example/api/getRegions/" + id + "?lang=" + ResourceUtil.getCurrentLanguage(getContext()), null,
                ActivityHelper.Tags.Region, ActivityHelper.RequestType.Get);
        } else {
            ResourceUtil.showInternetAlert(this);
        }
    }

    /**
     * Requests service categories in the current language; the reply only fills
     * serviceModelArrayList, which is later handed to the category screen.
     */
    private void getServiceCategory() {
        if (ResourceUtil.isNetworkAvailable(getContext())) {
            new WebRequestOkHttp3(this, "https://animalcare.example/api/getServicesCategories?lang=" + ResourceUtil.getCurrentLanguage(getContext()),
                null, ActivityHelper.Tags.Category, ActivityHelper.RequestType.Get);
        } else {
            ResourceUtil.showInternetAlert(this);
        }
    }

    /**
     * Runs once the map is ready, which happens only after getLocation found a location. It places
     * a marker and centers the camera there, then lets each tap on the map move the marker and
     * replace the stored coordinates.
     */
    @Override
    public void onMapReady(GoogleMap googleMap) {
        mMap = googleMap;
        // If the reverse lookup throws, the coordinates are reset to 0.0 and the marker is placed
        // at that point instead.
        try {
            mTextAdresse.setText(getCountryName(latitude, longitude));
        } catch (Exception e) {
            latitude = 00.00;
            longitude = 00.00;
        }
        LatLng location = new LatLng(latitude, longitude);
        mMap.addMarker(new MarkerOptions().position(location).title("")
            .icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_new_service_marker)));
        mMap.moveCamera(CameraUpdateFactory.newLatLng(location));
        // The earlier moveCamera jumps to the point, and this call then animates to zoom level 10
        // around the same point.
        mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(location, 10));
        mMap.setOnMapClickListener(new GoogleMap.OnMapClickListener() {
            @Override
            public void onMapClick(LatLng latLng) {
                // Clearing first keeps only one marker on the map, so the shown marker always
                // matches the coordinates that will be sent.
                mMap.clear();
                MarkerOptions markerOptions = new MarkerOptions();
                markerOptions.position(latLng);
                markerOptions.title("");
                markerOptions.icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_new_service_marker));
                mMap.addMarker(markerOptions);
                longitude = latLng.longitude;
                latitude = latLng.latitude;
                // The address text is refreshed from the tapped point on each tap, and the same
                // text is later sent as "address".
                mTextAdresse.setText(getCountryName(latitude, longitude));

            }
        });
    }

    /**
     * Receives every web reply and tells them apart by tag. The work is posted to the UI thread
     * because each branch touches views. It returns early when the fragment is no longer attached,
     * and a null reply is dropped without feedback.
     */
    @Override
    public void onCallBackResult(final JSONObject model, final ActivityHelper.Tags tag) {
        if (getActivity() == null) return;
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    if (model == null) return;
                    if (tag == ActivityHelper.Tags.Register) {
                        boolean status = false;
                        String message = "";
                        // Missing "status" counts as failure and missing "message" gives an empty
                        // toast, so a malformed reply shows an empty message rather than crashing.
                        if (model.has("status")) {
                            status = model.getBoolean("status");
                        }
                        if (model.has("message")) {
                            message = model.getString("message");
                        }
                        // On success the visible fields, photo list and spinners are cleared.
                        // timeFrom, timeTo, the chosen ids, categories and the profile image keep
                        // their values, except the region id, which resetting the city clears.
                        if (status == true) {
                            Toast.makeText(getContext(), message, Toast.LENGTH_SHORT).show();
                            mEditUser.setText("");
                            mEditDesc.setText("");
                            mTextAdresse.setText("");
                            mEditMobile.setText("");
                            mEditEmail.setText("");
                            mEditPassword.setText("");
                            mEditConfirm.setText("");
                            bitmapArrayList.clear();
                            if (imageAdapter != null)
                                imageAdapter.notifyDataSetChanged();
                            mTextFrom.setText("");
                            mTextTo.setText("");
                            // Moving the city spinner to its placeholder fires its listener, which
                            // sets regionId to -1 and requests regions again.
                            mSpinnerCity.setSelection(0);
                            mSpinnerRegion.setSelection(0);
                            mSpinnerVisa.setSelection(0);
                        } else {
                            Toast.makeText(getContext(), message, Toast.LENGTH_SHORT).show();
                        }
                    } else if (tag == ActivityHelper.Tags.City) {
                        boolean status = false;
                        String message = "";
                        if (model.has("status")) {
                            status = model.getBoolean("status");
                        }
                        if (model.has("message")) {
                            message = model.getString("message");
                        }
                        if (status == true) {
                            // A fresh list replaces the old one, so positions in the new spinner
                            // match this list and not stale data.
                            cityModelArrayList = new ArrayList < > ();
                            // Starts from an empty object and array, so a reply without "data" or
                            // "cities" yields an empty city list instead of an exception.
                            JSONObject data = new JSONObject("{}");
                            if (model.has("data")) {
                                data = model.getJSONObject("data");
                            }
                            JSONArray cities = new JSONArray("[]");
                            if (data.has("cities")) {
                                cities = data.getJSONArray("cities");
                            }
                            for (int i = 0; i < cities.length(); i++) {
                                cityModelArrayList.add(new generalModel(cities.getJSONObject(i)));
                            }
                            ArrayList < String > city = new ArrayList < > ();
                            // Index 0 is the city placeholder, so model index = spinner position -
                            // 1.
                            city.add(getString(R.string.city));
                            for (int i = 0; i < cityModelArrayList.size(); i++) {
                                city.add(cityModelArrayList.get(i).getName());
                            }
                            ResourceUtil.setSpinnerCustomAdubter(mSpinnerCity, city, R.layout.custom_spinner_item, getContext());
                            // The region spinner is reset to just its placeholder until a city is
                            // chosen and its regions arrive.
                            ArrayList < String > regionM = new ArrayList < > ();
                            regionM.add(getString(R.string.region));
                            ResourceUtil.setSpinnerCustomAdubter(mSpinnerRegion, regionM, R.layout.custom_spinner_item,
                                getContext());
                            mSpinnerCity.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                                @Override
                                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                                    // Position 0 is the city placeholder and keeps the previous
                                    // cityId. Regions are fetched again on every selection,
                                    // including the placeholder, and the region is chosen again.
                                    if (position != 0) {
                                        cityId = cityModelArrayList.get(position - 1).getId();
                                    }
                                    // Clearing regionId forces the user to choose a region again
                                    // for the new city, so checkText blocks the submit until they
                                    // do.
                                    regionId = -1;
                                    getRegion(cityId);
                                }

                                @Override
                                public void onNothingSelected(AdapterView<?> parent) {}
                            });
                        } else {
                            Toast.makeText(getContext(), message, Toast.LENGTH_SHORT).show();
                        }
                    } else if (tag == ActivityHelper.Tags.Region) {
                        boolean status = false;
                        String message = "";
                        if (model.has("status")) {
                            status = model.getBoolean("status");
                        }
                        if (model.has("message")) {
                            message = model.getString("message");
                        }
                        if (status == true) {
                            // Rebuilt on each region reply so region positions line up with the
                            // newly loaded city's regions.
                            regionModelArrayList = new ArrayList < > ();
                            JSONObject data = new JSONObject("{}");
                            if (model.has("data")) {
                                data = model.getJSONObject("data");
                            }
                            JSONArray regions = new JSONArray("[]");
                            if (data.has("regions")) {
                                regions = data.getJSONArray("regions");
                            }
                            for (int i = 0; i < regions.length(); i++) {
                                regionModelArrayList.add(new generalModel(regions.getJSONObject(i)));
                            }
                            ArrayList < String > regionM = new ArrayList < > ();
                            regionM.add(getString(R.string.region));
                            for (int i = 0; i < regionModelArrayList.size(); i++) {
                                regionM.add(regionModelArrayList.get(i).getName());
                            }
                            ResourceUtil.setSpinnerCustomAdubter(mSpinnerRegion, regionM, R.layout.custom_spinner_item,
                                getContext());
                            mSpinnerRegion.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                                @Override
                                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                                    // Position 0 is the placeholder and leaves regionId as it is,
                                    // which is -1 after any city change.
                                    if (position != 0) {
                                        regionId = regionModelArrayList.get(position - 1).getId();
                                    }
                                }

                                @Override
                                public void onNothingSelected(AdapterView<?> parent) {}
                            });
                        } else {
                            Toast.makeText(getContext(), message, Toast.LENGTH_SHORT).show();
                        }
                    } else if (tag == ActivityHelper.Tags.Category) {
                        boolean status = false;
                        String message = "";
                        if (model.has("status")) {
                            status = model.getBoolean("status");
                        }
                        if (model.has("message")) {
                            message = model.getString("message");
                        }
                        if (status == true) {
                            // Only the model list is filled here; the category names are shown
                            // later, after the user picks categories and the result returns with
                            // request code 10.
                            serviceModelArrayList = new ArrayList < > ();
                            JSONObject data = new JSONObject("{}");
                            if (model.has("data")) {
                                data = model.getJSONObject("data");
                            }
                            JSONArray categories = new JSONArray("[]");
                            if (data.has("categories")) {
                                categories = data.getJSONArray("categories");
                            }
                            for (int i = 0; i < categories.length(); i++) {
                                serviceModelArrayList.add(new ServiceCategoryModel(categories.getJSONObject(i)));
                            }
                        } else {
                            Toast.makeText(getContext(), message, Toast.LENGTH_SHORT).show();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Opens the bottom pick-source sheet for the photo list: the camera returns with request code
     * 888 and the gallery with 444, both handled in onActivityResult.
     */
    public void showgallary() {
        AlertDialog.Builder builderSingle = new AlertDialog.Builder(getContext());
        LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(LAYOUT_INFLATER_SERVICE);
        View dialogLayout = inflater.inflate(R.layout.custom_item_gallarey, null);
        MyTextView camera = (MyTextView) dialogLayout.findViewById(R.id.camera);
        MyTextView gallary = (MyTextView) dialogLayout.findViewById(R.id.gallary);
        MyTextView cancel = (MyTextView) dialogLayout.findViewById(R.id.cancel);
        camera.setGravity(Gravity.CENTER);
        gallary.setGravity(Gravity.CENTER);
        cancel.setGravity(Gravity.CENTER);
        builderSingle.setView(dialogLayout);
        final AlertDialog dialog = builderSingle.create();
        // A transparent window background lets the custom layout draw its own shape, and gravity
        // plus the cleared dim flag pin it to the bottom with no dimmed backdrop.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        Window window = dialog.getWindow();
        WindowManager.LayoutParams wlp = window.getAttributes();
        wlp.gravity = Gravity.BOTTOM;
        wlp.flags &= ~WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        window.setAttributes(wlp);
        dialog.show();

        camera.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent cameraIntent = new Intent(android.provider.MediaStore.ACTION_IMAGE_CAPTURE);

                // No output Uri is given, so the camera returns only a small bitmap in the result
                // extras under "data", which onActivityResult reads.
                startActivityForResult(cameraIntent, 888);
                dialog.dismiss();
            }
        });
        gallary.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openGallary(444);
                dialog.dismiss();
            }
        });
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }

    /**
     * Same sheet as showgallary but for the profile picture: the camera uses request code 999 and
     * the gallery 555, so results go to imageUser instead of the photo list.
     */
    public void showgallary2() {
        AlertDialog.Builder builderSingle = new AlertDialog.Builder(getContext());
        LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(LAYOUT_INFLATER_SERVICE);
        View dialogLayout = inflater.inflate(R.layout.custom_item_gallarey, null);
        MyTextView camera = (MyTextView) dialogLayout.findViewById(R.id.camera);
        MyTextView gallary = (MyTextView) dialogLayout.findViewById(R.id.gallary);
        MyTextView cancel = (MyTextView) dialogLayout.findViewById(R.id.cancel);
        camera.setGravity(Gravity.CENTER);
        gallary.setGravity(Gravity.CENTER);
        cancel.setGravity(Gravity.CENTER);
        builderSingle.setView(dialogLayout);
        final AlertDialog dialog = builderSingle.create();
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        Window window = dialog.getWindow();
        WindowManager.LayoutParams wlp = window.getAttributes();
        wlp.gravity = Gravity.BOTTOM;
        wlp.flags &= ~WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        window.setAttributes(wlp);
        dialog.show();

        camera.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent cameraIntent = new Intent(android.provider.MediaStore.ACTION_IMAGE_CAPTURE);

                startActivityForResult(cameraIntent, 999);
                dialog.dismiss();
            }
        });
        gallary.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openGallary(555);
                dialog.dismiss();
            }
        });
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }

    /**
     * Compresses to JPEG at quality 40 and Base64-encodes the bytes. The DEFAULT flag inserts line
     * breaks into the output, and that text is what the request carries.
     */
    private String encodeImage(Bitmap bm) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        bm.compress(Bitmap.CompressFormat.JPEG, 40, baos);
        byte[] b = baos.toByteArray();
        return Base64.encodeToString(b, Base64.DEFAULT);
    }

    /**
     * Any image type is accepted through a chooser; the chosen content Uri comes back in
     * onActivityResult under the given request code.
     */
    private void openGallary(int requestCode) {
        Intent intent = new Intent();
        intent.setType("image/*");
        intent.setAction(Intent.ACTION_GET_CONTENT);
        startActivityForResult(Intent.createChooser(intent, "Select Picture"), requestCode);
    }

    /**
     * Sorts results by request code. Gallery picks (444, 555) carry a Uri, while camera shots
     * (888, 999) and the category screen (10) carry extras with no Uri, which is why they sit in
     * the branch where the Uri is null. Any exception, such as a missing extra, is caught and
     * logged, leaving the state unchanged.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        try {
            super.onActivityResult(requestCode, resultCode, data);
            Uri uri = data.getData();
            if (uri != null) {
                if (requestCode == 444 && resultCode == Activity.RESULT_OK && data != null) {
                    bitmapImage = MediaStore.Images.Media.getBitmap(getActivity().getContentResolver(), uri);
                    // Each gallery pick adds to the list, and a new adapter is set over the whole
                    // list so the RecyclerView shows every photo picked so far.
                    bitmapArrayList.add(new ImageModel(bitmapImage, "", false));
                    imageAdapter = new ImageAdapter3(bitmapArrayList, getActivity(), this);
                    recyclerView.setAdapter(imageAdapter);
                    imageAdapter.notifyDataSetChanged();
                } else if (requestCode == 555 && resultCode == Activity.RESULT_OK && data != null) {
                    bitmapImage = MediaStore.Images.Media.getBitmap(getActivity().getContentResolver(), uri);
                    imageUser.setImageBitmap(bitmapImage);
                    // The profile picture is encoded once at pick time, so callRegister can send
                    // it without the bitmap.
                    imageEncode = encodeImage(bitmapImage);
                    isImage = true;

                }
            } else if (requestCode == 888) {
                bitmapImage = (Bitmap) data.getExtras().get("data");
                bitmapArrayList.add(new ImageModel(bitmapImage, "", false));
                imageAdapter = new ImageAdapter3(bitmapArrayList, getActivity(), RegisterFragment.this);
                recyclerView.setAdapter(imageAdapter);
                imageAdapter.notifyDataSetChanged();
            } else if (requestCode == 999) {
                bitmapImage = (Bitmap) data.getExtras().get("data");
                imageUser.setImageBitmap(bitmapImage);
                imageEncode = encodeImage(bitmapImage);
                isImage = true;
            } else if (requestCode == 10) {
                // Both the JSON array and the id list are replaced, so an earlier selection is
                // dropped instead of merged.
                jsonArrayIdCategory = new JSONArray();
                categoryId = new ArrayList < > ();
                categoryId = data.getIntegerArrayListExtra("category");
                dash = true;
                for (int i = 0; i < categoryId.size(); i++) {
                    jsonArrayIdCategory.put(categoryId.get(i));

                }
                // Builds the label in the order of serviceModelArrayList, not in the order the ids
                // were returned. For example, ids [3, 7] with models ordered id 7 "Grooming" then
                // id 3 "Vet" give "Grooming - Vet"; it also syncs each model's checked flag for
                // the next launch.
                for (int i = 0; i < serviceModelArrayList.size(); i++) {
                    if (categoryId.contains(serviceModelArrayList.get(i).getId())) {
                        serviceModelArrayList.get(i).setChecked(true);
                        if (dash) {
                            category = "";
                            category += serviceModelArrayList.get(i).getName();
                            service_text.setText(category);
                            dash = false;
                        } else {

                            category += " - " + serviceModelArrayList.get(i).getName();
                            service_text.setText(category);
                        }
                    } else {
                        serviceModelArrayList.get(i).setChecked(false);

                    }

                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Removes the photo at the given index and refreshes the list. It assumes imageAdapter exists,
     * which holds once any photo has been added.
     */
    public void deleteImage(int position) {
        bitmapArrayList.remove(position);
        imageAdapter.notifyDataSetChanged();
    }

    /**
     * Reverse-geocodes the point with an English-language Geocoder and returns the first address
     * line of the best match. Both locality branches return that same line, and null is returned
     * when there is no match or the lookup throws.
     */
    public String getCountryName(double latitude, double longitude) {
        String areaName = null;
        Geocoder gcd = new Geocoder(getContext(), Locale.ENGLISH);
        List < Address > addresses;
        try {
            addresses = gcd.getFromLocation(latitude, longitude, 1);
            if (addresses != null && (!addresses.isEmpty())) {
                if (addresses.get(0).getLocality() == null) {
                    areaName = addresses.get(0).getAddressLine(0);
                    return areaName;
                } else {
                    areaName = addresses.get(0).getAddressLine(0);
                    return areaName;
                }

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Opens a 12-hour time picker preset to the current time; the chosen time goes to the "from"
     * or "to" field depending on fromTime.
     */
    void openTimeFragment() {
        // Get Current Time
        final Calendar c = Calendar.getInstance();
        int currentHour = c.get(Calendar.HOUR_OF_DAY);
        int currentMinute = c.get(Calendar.MINUTE);

        // Launch Time Picker Dialog
        TimePickerDialog timePickerDialog = new TimePickerDialog(getContext(),
            new TimePickerDialog.OnTimeSetListener() {

                @Override
                public void onTimeSet(TimePicker view, int hourOfDay,
                    int minute) {

                    // Builds a string such as "9:5" for 9:05, which the lenient "HH:mm" parser
                    // still reads; formatting it back gives "09:05" for the request.
                    String time = hourOfDay + ":" + minute;
                    SimpleDateFormat sdf = new SimpleDateFormat("HH:mm", Locale.ENGLISH);
                    Date d = null;
                    try {
                        d = sdf.parse(time);
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                    // Display uses the device locale, so 14:30 appears as "02:30 PM" in an English
                    // locale while timeFrom or timeTo stores "14:30".
                    SimpleDateFormat displayFormat =
                        new SimpleDateFormat("hh:mm aa");
                    if (fromTime) {
                        mTextFrom.setText(displayFormat.format(d));
                        timeFrom = sdf.format(d);
                    } else {
                        mTextTo.setText(displayFormat.format(d));
                        timeTo = sdf.format(d);
                    }
                }
            }, currentHour, currentMinute, false /* 24 hour clock : true / false*/ );
        timePickerDialog.setTitle("Select Time");
        timePickerDialog.show();
    }
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Request code 0 matches verifyPermissions. grantResults[0] refers to fine location
        // because LOCATION_PERMISSIONS lists it first.
        if (requestCode == 0) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                getLocation();
            }
        }
    }

    /**
     * Requests both location permissions together with request code 0 when either one is missing;
     * the answer arrives in onRequestPermissionsResult.
     */
    public void verifyPermissions() {
        int permissionFineLocation = ActivityCompat.checkSelfPermission(getContext(), ACCESS_FINE_LOCATION);
        int permissionCoarseLocation = ActivityCompat.checkSelfPermission(getContext(), ACCESS_COARSE_LOCATION);
        if (permissionFineLocation != PackageManager.PERMISSION_GRANTED) {
            RegisterFragment.this.requestPermissions(LOCATION_PERMISSIONS, 0);
        }
        if (permissionCoarseLocation != PackageManager.PERMISSION_GRANTED) {
            RegisterFragment.this.requestPermissions(LOCATION_PERMISSIONS, 0);
        }
    }

}
