/*
 * Gives fragments empty default request callbacks and an empty refresh hook, so a subclass
 * overrides only what it needs.
 */
package com.NorlaVo.EgyPets.utilities;

import android.support.v4.app.Fragment;

import org.json.JSONObject;

public class BaseFragment extends Fragment implements CallBackInterface {


    public void onRefresh() {

    }

    @Override
    public void onCallBackResult(JSONObject result, ActivityHelper.Tags tag) {

    }

    @Override
    public void onCallFailed(ActivityHelper.Tags tag) {

    }
}
