/*
 * Shows services near the device. onCreateView sets up the list, then either asks for fine
 * location access or reads the location at once. getLocation takes the fused provider's last known
 * fix and posts its coordinates with the language. onCallBackResult turns the data.data array into
 * rows, sets a new ServiceAdapter and shows the no-data image when the list is empty. A refused
 * permission or a missing location ends in a toast and no request.
 */
package com.NorlaVo.EgyPets.fragment;

import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import com.NorlaVo.EgyPets.Adapter.ServiceAdapter;
import com.NorlaVo.EgyPets.R;
import com.NorlaVo.EgyPets.model.ServiceModel;
import com.NorlaVo.EgyPets.utilities.ActivityHelper;
import com.NorlaVo.EgyPets.utilities.BaseFragment;
import com.NorlaVo.EgyPets.utilities.ResourceUtil;
import com.NorlaVo.EgyPets.utilities.URLS;
import com.NorlaVo.EgyPets.web.WebRequestOkHttp3;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import static android.Manifest.permission.ACCESS_FINE_LOCATION;

/**
 * Lists the services close to the device's last known location. Without the location permission
 * it asks for it first and reads the location once it is granted.
 */
public class NearFragment extends BaseFragment {

    View mRootView;
    RecyclerView mRecycleService;
    ImageView mImageNoData;
    /**
     * Replaced on each successful reply; the adapter is built on this list.
     */
    ArrayList<ServiceModel.DataBeanX.ServicesBean.DataBean> mServiceModelArrayList;
    ServiceAdapter serviceAdapter;

    public NearFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.fragment_near, container, false);
        mRecycleService = mRootView.findViewById(R.id.mrecycle_service);
        mImageNoData = mRootView.findViewById(R.id.image_no_data);
        // This tells the RecyclerView that adapter contents never change its own size.
        mRecycleService.setHasFixedSize(true);
        mRecycleService.setLayoutManager(new LinearLayoutManager(getContext()));

        // The request is asynchronous; onRequestPermissionsResult reads the location once access
        // is granted.
        if (ActivityCompat.checkSelfPermission(getContext(), ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            // The fragment's own requestPermissions sends the answer to this fragment's
            // onRequestPermissionsResult, where request code 0 is checked.
            requestPermissions(new String[]{ACCESS_FINE_LOCATION}, 0);
        } else {
            getLocation();
        }
        return mRootView;
    }

    private void getLocation() {
        LocationServices.getFusedLocationProviderClient(getActivity()).getLastLocation()
                .addOnSuccessListener(getActivity(), new OnSuccessListener<Location>() {
                    @Override
                    public void onSuccess(Location location) {
                        // getLastLocation reports null when there is no recent fix.
                        if (location != null) {
                            getCloseServices(location.getLatitude(), location.getLongitude());
                        } else {
                            Toast.makeText(getContext(), getString(R.string.near_no_location), Toast.LENGTH_SHORT).show();
                        }
                    }
                });
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == 0) {
            // An empty grantResults, which happens when the request is interrupted, counts as a
            // denial just like an explicit refusal.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                getLocation();
            } else {
                Toast.makeText(getContext(), getString(R.string.near_no_location), Toast.LENGTH_SHORT).show();
            }
        }
    }

    private void getCloseServices(double latitude, double longitude) {
        if (ResourceUtil.isNetworkAvailable(getContext())) {
            JSONObject object = new JSONObject();
            try {
                object.put("lang", ResourceUtil.getCurrentLanguage(getContext()));
                // Coordinates go in as JSON numbers; for example, latitude 30.5 and longitude
                // 31.25 give "latitude":30.5,"longitude":31.25.
                object.put("latitude", latitude);
                object.put("longitude", longitude);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), object.toString());
            // The fragment itself receives the reply in onCallBackResult under the
            // getCloseServices tag; the request is a POST.
            new WebRequestOkHttp3(this, URLS.getCloseServices, body, ActivityHelper.Tags.getCloseServices, ActivityHelper.RequestType.Post);
        } else {
            ResourceUtil.showInternetAlert(this);
        }
    }

    @Override
    public void onCallBackResult(final JSONObject model, final ActivityHelper.Tags tag) {
        // A detached fragment has no activity to run on, so the reply is dropped.
        if (getActivity() == null) return;
        // The answer touches views, so it is applied on the UI thread.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    if (model == null)
                        return;
                    if (tag == ActivityHelper.Tags.getCloseServices) {
                        // A missing status counts as failure and takes the toast branch, which
                        // keeps the current list.
                        boolean status = model.has("status") ? model.getBoolean("status") : false;
                        if (status) {
                            // The rows sit at data.data, as in the service search reply.
                            JSONObject data = model.has("data") ? model.getJSONObject("data") : new JSONObject("{}");
                            JSONArray dataArray = data.has("data") ? data.getJSONArray("data") : new JSONArray("[]");

                            // The image is hidden first so that an earlier empty result does not
                            // stay on screen above new rows.
                            mImageNoData.setVisibility(View.GONE);
                            Type type = new TypeToken<ArrayList<ServiceModel.DataBeanX.ServicesBean.DataBean>>() {
                            }.getType();
                            // Gson maps each array element to a DataBean, and an empty array gives
                            // an empty list rather than null.
                            mServiceModelArrayList = new Gson().fromJson(dataArray.toString(), type);
                            if (mServiceModelArrayList.size() == 0) {
                                // Only English sets the no-data image; otherwise the layout's
                                // image is shown.
                                if (ResourceUtil.getCurrentLanguage(getContext()).equals("en"))
                                    mImageNoData.setImageResource(R.drawable.no_data_en);
                                mImageNoData.setVisibility(View.VISIBLE);
                            }
                            // A new adapter is set on every successful reply, including an empty
                            // one, so rows from an earlier reply are cleared.
                            serviceAdapter = new ServiceAdapter(mServiceModelArrayList, getActivity());
                            mRecycleService.setAdapter(serviceAdapter);
                        } else {
                            // A missing message gives an empty toast.
                            String message = model.has("message") ? model.getString("message") : "";
                            Toast.makeText(getContext(), message, Toast.LENGTH_SHORT).show();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }
}
