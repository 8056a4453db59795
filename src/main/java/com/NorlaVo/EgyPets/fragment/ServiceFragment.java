/*
 * Loads service categories from the server and shows them as a vertical list, with a banner ad and
 * an options menu. The flow is onCreateView, then init (ads, language and list setup), then
 * onRefresh. onRefresh calls getCategory, which sends a GET request through WebRequestOkHttp3 with
 * this fragment as the callback target. onCallBackResult then parses the reply on the UI thread
 * into FilterModel entries and binds them through a CategoryServiceAdapter that also holds this
 * fragment. getCategoryId sends a filtered POST for the selected entry, and showCustomInfo shows
 * one special service in a dialog that leads to its detail screen.
 */
package com.NorlaVo.EgyPets.fragment;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.NorlaVo.EgyPets.Adapter.CategoryServiceAdapter;
import com.NorlaVo.EgyPets.R;
import com.NorlaVo.EgyPets.activity.AboutActivity;
import com.NorlaVo.EgyPets.activity.NearActivity;
import com.NorlaVo.EgyPets.activity.SearchActivity;
import com.NorlaVo.EgyPets.activity.ServiceDetailActivity;
import com.NorlaVo.EgyPets.model.FilterModel;
import com.NorlaVo.EgyPets.model.ServiceModel;
import com.NorlaVo.EgyPets.utilities.ActivityHelper;
import com.NorlaVo.EgyPets.utilities.BaseFragment;
import com.NorlaVo.EgyPets.utilities.ResourceUtil;
import com.NorlaVo.EgyPets.view.MyTextView;
import com.NorlaVo.EgyPets.web.WebRequestOkHttp3;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ServiceFragment extends BaseFragment implements View.OnClickListener {


    View mRootView;
    RecyclerView mRecycleFilterCategory;
    /**
     * Replaced by a new list on each successful category reply rather than cleared, and a new
     * adapter is built around it each time.
     */
    ArrayList<FilterModel> mCategoryModelArrayList = new ArrayList<>();
    CategoryServiceAdapter mCategoryAdapter;
    LinearLayoutManager mLayoutManagerFilterCategory;
    RelativeLayout mRelativeAlpha;
    boolean isUp = true;
    /**
     * Id of the last selected category found by getCategoryId; 0 means no category filter, and the
     * value carries over between calls.
     */
    int categoryId = 0;
    public boolean loading = true;
    ImageView mImageNoData, about_image;
    AdView mBannerAd;

    public ServiceFragment() {
        // Required empty public constructor
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        mRootView = inflater.inflate(R.layout.fragment_service, container, false);
        // init must run before onRefresh so that mRecycleFilterCategory is already bound when the
        // category reply sets its adapter.
        init();
        // Without this flag the host does not call onCreateOptionsMenu or onOptionsItemSelected
        // for this fragment.
        setHasOptionsMenu(true);
        onRefresh();
        return mRootView;
    }

    private void init() {
        // init ads
        MobileAds.initialize(getActivity(), "YOUR_ADMOB_APP_ID");
        mBannerAd = (AdView) mRootView.findViewById(R.id.banner_AdView);

        AdRequest adRequest = new AdRequest.Builder().build();
        mBannerAd.loadAd(adRequest);

        // Re-applies the stored language: "ar" stays Arabic and any other value, for example "fr",
        // is forced to "en".
        if (ResourceUtil.getCurrentLanguage(getActivity()).equals("ar")) {
            ResourceUtil.changeLang("ar", getActivity());
        } else {
            ResourceUtil.changeLang("en", getActivity());
        }


        // init all views
        mRecycleFilterCategory = mRootView.findViewById(R.id.recycle_category);
        mImageNoData = mRootView.findViewById(R.id.image_no_data);
        mRelativeAlpha = mRootView.findViewById(R.id.relative);
        // Fixed size lets RecyclerView skip re-measuring itself when the adapter content changes.
        mRecycleFilterCategory.setHasFixedSize(true);

        mLayoutManagerFilterCategory = new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);
        mRecycleFilterCategory.setLayoutManager(mLayoutManagerFilterCategory);

        // Tapping the overlay reaches onClick, which hides the category list through slideDown.
        mRelativeAlpha.setOnClickListener(this);

    }


    /**
     * The icon is wrapped so that DrawableCompat tinting also works on older platform versions;
     * color is a color resource id resolved through the context, not an ARGB value.
     */
    public static void tintMenuIcon(Context context, MenuItem item, int color) {
        Drawable normalDrawable = item.getIcon();
        Drawable wrapDrawable = DrawableCompat.wrap(normalDrawable);
        DrawableCompat.setTint(wrapDrawable, context.getResources().getColor(color));

        item.setIcon(wrapDrawable);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Clearing first stops items from the host or from an earlier inflation from showing
        // twice.
        menu.clear();
        inflater.inflate(R.menu.service, menu);
        MenuItem item = menu.findItem(R.id.action_about);
        // findItem returns null when the inflated menu has no item with that id.
        if (item != null)
            tintMenuIcon(getActivity(), item, android.R.color.white);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_about) {
            startActivity(new Intent(getContext(), NearActivity.class));
            return true;
        }
        if (item.getItemId() == R.id.action_search) {
            startActivity(new Intent(getContext(), SearchActivity.class).putExtra("from_service", true));
            return true;
        }
        return super.onOptionsItemSelected(item);
    }


    /**
     * All four deltas of the TranslateAnimation are zero, so nothing moves; the visible effect is
     * the alpha going to 1, and fillAfter keeps the end state.
     */
    public void slideUp(View view) {
        view.setVisibility(View.VISIBLE);
        mRelativeAlpha.setVisibility(View.VISIBLE);
        TranslateAnimation animate = new TranslateAnimation(0, 0, 0, 0);
        animate.setDuration(500);
        animate.setFillAfter(true);
        view.animate().alpha(1);
        view.startAnimation(animate);
    }

    /**
     * Fades the view to alpha 0, and only when the animation ends removes it from layout and
     * disables it.
     */
    public void slideDown(final View view) {
        TranslateAnimation animate = new TranslateAnimation(0, 0, 0, 0);
        animate.setDuration(500);
        animate.setFillAfter(true);
        view.animate().alpha(0);
        animate.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // The filled-after animation is cleared before the view is set to GONE.
                view.clearAnimation();
                view.setVisibility(View.GONE);
                view.setEnabled(false);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        view.startAnimation(animate);
    }


    @Override
    public void onRefresh() {
        // The category request is sent before the base refresh logic runs.
        getCategory();
        super.onRefresh();
    }


    @Override
    public void onClick(View view) {
        switch (view.getId()) {

            case R.id.about_image:
                startActivity(new Intent(getActivity(), AboutActivity.class));
                break;

            // The overlay set up in init: hides the category list.
            case R.id.relative:
                slideDown(mRecycleFilterCategory);
                break;
        }
    }


    /**
     * Scans every entry, so the last selected one wins, and categoryId keeps its old value if none
     * is selected; a request goes out only when the result differs from id. Example: if entries
     * with ids 0, 0 and 5 are selected, categoryId becomes 5, so id 5 sends nothing and id 3 posts
     * a filter for 5.
     */
    public void getCategoryId(int id) {
        for (FilterModel model : mCategoryModelArrayList) {
            if (model.isSelected())
                categoryId = model.getId();
        }
        if (categoryId != id) {
            getCategoryFilter(categoryId);
        }
    }

    /**
     * Sends a GET with the current language as a query parameter; without a network only an alert
     * is shown and no request is made.
     */
    public void getCategory() {
        if (ResourceUtil.isNetworkAvailable(getContext()))
            new WebRequestOkHttp3(this, "https://api.example/api/getServicesCategories?lang=" + ResourceUtil.getCurrentLanguage(getContext()), null,
                    ActivityHelper.Tags.Category, ActivityHelper.RequestType.Get);
        else
            ResourceUtil.showInternetAlert(this);
    }

    /**
     * Builds a body like {"lang":"en","category_id":5}; category_id is left out when it is 0, so
     * id 0 with English gives just {"lang":"en"}. The request is tagged Service to keep it apart
     * from the category request.
     */
    private void getCategoryFilter(int category_id) {
        final JSONObject object = new JSONObject();
        try {
            object.put("lang", ResourceUtil.getCurrentLanguage(getContext()));
            if (category_id != 0)
                object.put("category_id", category_id);
        } catch (JSONException e) {
            // A JSON error is only logged, and the body is still sent with whatever fields were
            // put.
            e.printStackTrace();
        }
        RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), object.toString());

        new WebRequestOkHttp3(this, "https://api.example/api/getServices", body,
                ActivityHelper.Tags.Service, ActivityHelper.RequestType.Post);

    }


    @Override
    public void onCallBackResult(final JSONObject model, final ActivityHelper.Tags tag) {
        // A reply that arrives after the fragment is detached is dropped; otherwise work moves to
        // the UI thread because it touches views.
        if (getActivity() == null) return;

        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {


                try {
                    boolean status;
                    // A null reply is ignored without any message.
                    if (model == null)
                        return;

                    if (tag == ActivityHelper.Tags.Category) {

                        // A missing status is treated as failure.
                        status = model.has("status") ? model.getBoolean("status") : false;
                        if (status) {
                            JSONObject objectData;
                            // A missing data or categories key falls back to empty, so the list
                            // still shows the two fixed entries.
                            if (model.has("data")) {
                                objectData = model.getJSONObject("data");
                            } else {
                                objectData = new JSONObject("{}");
                            }
                            JSONArray jsonArray;
                            if (objectData.has("categories")) {
                                jsonArray = objectData.getJSONArray("categories");
                            } else {
                                jsonArray = new JSONArray("[]");
                            }

                            // Two fixed leading entries come first, both with id 0 and selected
                            // true; the server categories that follow are unselected.
                            mCategoryModelArrayList = new ArrayList<>();
                            mCategoryModelArrayList.add(new FilterModel(0, getString(R.string.round), "#7DC855", true));
                            mCategoryModelArrayList.add(new FilterModel(0, getString(R.string.all), "#86939E", true));


                            for (int i = 0; i < jsonArray.length(); i++) {
                                FilterModel categoryModel = new FilterModel(jsonArray.getJSONObject(i), false);
                                mCategoryModelArrayList.add(categoryModel);
                            }


                            // The fragment itself is handed to the adapter along with the new
                            // list.
                            mCategoryAdapter = new CategoryServiceAdapter(mCategoryModelArrayList, getContext(), null, ServiceFragment.this);
                            mRecycleFilterCategory.setAdapter(mCategoryAdapter);

                        } else {
                            // On failure the server message is shown in a toast, or an empty toast
                            // if the reply has no message.
                            String message = "";
                            if (model.has("message"))
                                message = model.getString("message");

                            Toast.makeText(getContext(), message, Toast.LENGTH_SHORT).show();
                        }

                    }


                } catch (Exception e) {
                    // Any parse or view error is only logged, and the list already shown stays as
                    // it was.
                    e.printStackTrace();
                }

            }
        });

    }


    /**
     * Fills the dialog views after show(); this still works because they are the same view objects
     * set on the dialog.
     */
    public void showCustomInfo(final ServiceModel.DataBeanX.SpecialBean specialBean) {

        AlertDialog.Builder alertDialog = new AlertDialog.Builder(getContext());
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final View layoutGroup = inflater.inflate(R.layout.custom_special_service_item, null);

        final ImageView mImageService = (ImageView) layoutGroup.findViewById(R.id.image_service);
        final MyTextView mTextName = (MyTextView) layoutGroup.findViewById(R.id.text_name);
        final MyTextView mTextCategory = (MyTextView) layoutGroup.findViewById(R.id.text_category);
        final MyTextView mTextLocation = (MyTextView) layoutGroup.findViewById(R.id.text_location);
        final MyTextView mTextTime = (MyTextView) layoutGroup.findViewById(R.id.text_time);
        final MyTextView mTextStatus = (MyTextView) layoutGroup.findViewById(R.id.text_status);
        final LinearLayout mLinearCategory = (LinearLayout) layoutGroup.findViewById(R.id.linear_category);

        alertDialog.setView(layoutGroup);
        final AlertDialog dialog = alertDialog.create();
        // A transparent window lets the layout's own background shape show instead of the default
        // dialog frame.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.show();


        if (specialBean.isOpen()) {
            mTextStatus.setText(getString(R.string.online));
            mTextStatus.setTextColor(getResources().getColor(R.color.colorPrimary));
        } else {
            mTextStatus.setText(getString(R.string.ofline));
            mTextStatus.setTextColor(getResources().getColor(R.color.red));
        }

        // The space separator is stored in the view's tag and read back for building the time
        // text.
        mTextTime.setTag(" ");
        String space_lang = (String) mTextTime.getTag();

        // Example with from "9:00" and to "17:00": English gives "9:00 - 17:00" and Arabic gives
        // "17:00 - 9:00". An empty or null start time hides the time line.
        if (specialBean.getTime_from() != null && !specialBean.getTime_from().isEmpty()) {
            if (ResourceUtil.getCurrentLanguage(getContext()).equals("ar"))
                mTextTime.setText(specialBean.getTime_to() + space_lang + "-" + space_lang + specialBean.getTime_from());
            else
                mTextTime.setText(specialBean.getTime_from() + space_lang + "-" + space_lang + specialBean.getTime_to());
        } else
            mTextTime.setVisibility(View.GONE);


        mTextName.setText(specialBean.getName());
        mTextCategory.setText(specialBean.getCategory().getName());
        // The category colour is parsed only when it is non-empty.
        if (!TextUtils.isEmpty(specialBean.getCategory().getColor()))
            mTextCategory.setTextColor(Color.parseColor(specialBean.getCategory().getColor()));


        // The image loads only when a path exists; fit with centerInside scales it to the
        // ImageView bounds.
        if (specialBean.getImage() != null) {
            Picasso.with(getContext())
                    .load(specialBean.getImage())
                    .fit()
                    .centerInside()
                    .into(mImageService);

        }
        // Location is shown as "city - region".
        mTextLocation.setText(specialBean.getCity().getName() + " - " + specialBean.getRegion().getName());


        mLinearCategory.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The status extra is the displayed, localized online or offline text, not a
                // boolean; the dialog is dismissed after the detail screen starts.
                startActivity(new Intent(getContext(), ServiceDetailActivity.class)
                        .putExtra("service_id", specialBean.getId())
                        .putExtra("name", specialBean.getName())
                        .putExtra("status", mTextStatus.getText().toString()));
                dialog.dismiss();

            }
        });


    }


}
