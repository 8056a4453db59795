/*
 * Shows the privacy text from the settings stored through ResourceUtil, aligned to the start of a
 * text view. onCreateView parses the stored settings JSON into a SettingModel before init(), which
 * reads it to fill the text. It extends the plain support Fragment, not BaseFragment, so it has
 * none of that class's members.
 */
package com.NorlaVo.EgyPets.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.NorlaVo.EgyPets.R;
import com.NorlaVo.EgyPets.model.SettingModel;
import com.NorlaVo.EgyPets.utilities.ResourceUtil;
import com.NorlaVo.EgyPets.view.MyTextView;

import org.json.JSONObject;

public class PrivacyFragment extends Fragment {

    View mRootView;
    MyTextView mTextPolicy;
    SettingModel mSetting;

    public PrivacyFragment() {
        // Required empty public constructor
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        mRootView = inflater.inflate(R.layout.fragment_privacy, container, false);

        try {
            // A bad stored settings string is only logged; mSetting then stays null and init()
            // leaves the text empty.
            mSetting = new SettingModel(new JSONObject(ResourceUtil.getSettingModel(getContext())));
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        init();


        return mRootView;
    }


    private void init() {

        mTextPolicy = (MyTextView) mRootView.findViewById(R.id.privacy);
        // Gravity.START follows the layout direction, so the text lines up on the right in a
        // right-to-left locale.
        mTextPolicy.setGravity(Gravity.START);
        if (mSetting != null)
            mTextPolicy.setText(mSetting.getPrivacy());
    }
}
