/*
 * Reads the settings JSON cached by ResourceUtil and wraps it in a SettingModel in onCreate. init
 * then shows its terms text under a toolbar titled with the policy string, and the home button
 * goes back.
 */
package com.NorlaVo.EgyPets.activity;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;

import com.NorlaVo.EgyPets.R;
import com.NorlaVo.EgyPets.model.SettingModel;
import com.NorlaVo.EgyPets.utilities.BaseActivity;
import com.NorlaVo.EgyPets.utilities.ResourceUtil;
import com.NorlaVo.EgyPets.view.MyTextView;

import org.json.JSONObject;

/**
 * Shows the terms text from the cached settings JSON.
 */
public class TermsActivity extends BaseActivity {
    SettingModel mSetting;
    MyTextView mTextToolTile;
    MyTextView mTextTerms;
    Toolbar toolbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_terms);
        try {
            // Parse failures are only logged, and the terms text then stays empty.
            mSetting = new SettingModel(new JSONObject(ResourceUtil.getSettingModel(TermsActivity.this)));
        } catch (Exception e) {
            e.printStackTrace();
        }
        // init runs after the parse so it can use mSetting to decide whether there is text to
        // show.
        init();
    }

    private void init() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        // English gets the left-pointing arrow drawable; any other language gets the other back
        // drawable.
        if (ResourceUtil.getCurrentLanguage(TermsActivity.this).equals("en")) {
            getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_keyboard_arrow_left_black);
        } else {
            getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_back_button);
        }
        setTitle("");
        mTextToolTile = (MyTextView) findViewById(R.id.toolbar_title);
        mTextToolTile.setText(R.string.policy);

        mTextTerms = (MyTextView) findViewById(R.id.terms);
        if (mSetting != null)
            mTextTerms.setText(mSetting.getTerms());
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
