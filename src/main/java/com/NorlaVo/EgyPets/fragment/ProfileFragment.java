/*
 * Shows a profile menu with four rows: edit profile, my ads, my posts and log out. onCreateView
 * re-applies the stored language through ResourceUtil.changeLang before init(), which then sets
 * each row's label with getString. Each row's click goes through onClick by view id, which either
 * opens the matching activity or, for logout, shows the logout alert from ResourceUtil.
 */
package com.NorlaVo.EgyPets.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.NorlaVo.EgyPets.R;
import com.NorlaVo.EgyPets.activity.EditProfileActivity;
import com.NorlaVo.EgyPets.activity.MyAdsActivity;
import com.NorlaVo.EgyPets.activity.MyPostsActivity;
import com.NorlaVo.EgyPets.utilities.BaseActivity;
import com.NorlaVo.EgyPets.utilities.BaseFragment;
import com.NorlaVo.EgyPets.utilities.ResourceUtil;
import com.NorlaVo.EgyPets.view.MyTextView;

public class ProfileFragment extends BaseFragment implements View.OnClickListener {


    View rootView;
    LinearLayout layEdit, layAds, layPosts, layLogout;
    MyTextView mEdit, mAds, mPost, mLogout;

    public ProfileFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.fragment_profile, container, false);

        // Runs before init(), so the getString calls there happen after the language change.
        ResourceUtil.changeLang(ResourceUtil.getCurrentLanguage(getContext()), getContext());
        init();


        return rootView;
    }


    private void init() {

        layEdit = (LinearLayout) rootView.findViewById(R.id.lay_edit);
        layAds = (LinearLayout) rootView.findViewById(R.id.lay_my_ads);
        layPosts = (LinearLayout) rootView.findViewById(R.id.lay_my_post);
        layLogout = (LinearLayout) rootView.findViewById(R.id.lay_logout);

        mEdit = (MyTextView) rootView.findViewById(R.id.edit);
        mAds = (MyTextView) rootView.findViewById(R.id.ads);
        mPost = (MyTextView) rootView.findViewById(R.id.post);
        mLogout = (MyTextView) rootView.findViewById(R.id.logout);


        // The labels are set in code from string resources, so they are read after the language
        // has been applied.
        mEdit.setText(getString(R.string.profile_edit));
        mAds.setText(getString(R.string.profile_ads));
        mPost.setText(getString(R.string.profile_posts));
        mLogout.setText(getString(R.string.profile_logout));


        // All four rows share this fragment as their listener, and onClick tells them apart by id.
        layEdit.setOnClickListener(this);
        layAds.setOnClickListener(this);
        layLogout.setOnClickListener(this);
        layPosts.setOnClickListener(this);

    }


    @Override
    public void onClick(View view) {

        // An id with no matching case does nothing.
        switch (view.getId()) {

            case R.id.lay_edit:
                startActivity(new Intent(getContext(), EditProfileActivity.class));
                break;
            case R.id.lay_my_ads:
                startActivity(new Intent(getContext(), MyAdsActivity.class));
                break;
            case R.id.lay_my_post:
                startActivity(new Intent(getContext(), MyPostsActivity.class));
                break;
            case R.id.lay_logout:
                // The logout alert takes a BaseActivity, so the host activity must be one or the
                // cast fails.
                ResourceUtil.showAlertLogout((BaseActivity) getActivity());
                break;

        }
    }


}
