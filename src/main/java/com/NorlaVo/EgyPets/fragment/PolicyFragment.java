/*
 * Shows the terms text from the settings stored through ResourceUtil, centred in a text view.
 * onCreateView parses the stored settings JSON into a SettingModel before init(), because init()
 * reads it to fill the text.
 */
package com.NorlaVo.EgyPets.fragment;

import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.NorlaVo.EgyPets.R;
import com.NorlaVo.EgyPets.model.SettingModel;
import com.NorlaVo.EgyPets.utilities.BaseFragment;
import com.NorlaVo.EgyPets.utilities.ResourceUtil;
import com.NorlaVo.EgyPets.view.MyTextView;

import org.json.JSONObject;

public class PolicyFragment extends BaseFragment {

    View mRootView;
    MyTextView mTextPolicy;
    SettingModel mSetting;
    MyTextView mTextTitle;

    public PolicyFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        mRootView = inflater.inflate(R.layout.fragment_policy, container, false);

        // A bad stored settings string is only logged; mSetting then stays null and init() leaves
        // the text empty.
        try {
            mSetting = new SettingModel(new JSONObject(ResourceUtil.getSettingModel(getContext())));
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        init();


        return mRootView;
    }

    private void init() {

        mTextPolicy = (MyTextView) mRootView.findViewById(R.id.policy);
        // The title view is looked up but given no text here, so it keeps what the layout sets.
        mTextTitle = (MyTextView) mRootView.findViewById(R.id.title);
        // The terms are centred, unlike the privacy screen, which aligns to the start.
        mTextPolicy.setGravity(Gravity.CENTER);

        if (mSetting != null)
            mTextPolicy.setText(mSetting.getTerms());

    }

}
