package com.NorlaVo.EgyPets.utilities;

import android.support.v7.app.AppCompatActivity;

import org.json.JSONObject;

/**
 * Activity whose refresh and callback hooks do nothing; subclasses override only what they need.
 */
public class BaseActivity extends AppCompatActivity implements CallBackInterface {


    public void onRefresh() {

    }

    @Override
    public void onCallBackResult(JSONObject result, ActivityHelper.Tags tag) {

    }

    @Override
    public void onCallFailed(ActivityHelper.Tags tag) {

    }
}
