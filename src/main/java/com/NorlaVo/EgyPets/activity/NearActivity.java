/*
 * Hosts NearFragment in frame_container beneath a toolbar titled with the round string, and treats
 * the toolbar's home button as back.
 */
package com.NorlaVo.EgyPets.activity;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;

import com.NorlaVo.EgyPets.R;
import com.NorlaVo.EgyPets.fragment.NearFragment;
import com.NorlaVo.EgyPets.utilities.BaseActivity;
import com.NorlaVo.EgyPets.utilities.ResourceUtil;
import com.NorlaVo.EgyPets.view.MyTextView;

/**
 * Shows NearFragment, the services close to the device, under a toolbar.
 */
public class NearActivity extends BaseActivity {
    Toolbar toolbar;
    MyTextView mTextToolTile;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_near);

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        // English gets the left-pointing arrow drawable; any other language gets the other back
        // drawable.
        if (ResourceUtil.getCurrentLanguage(NearActivity.this).equals("en")) {
            getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_keyboard_arrow_left_black);
        } else {
            getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_back_button);
        }
        setTitle("");
        mTextToolTile = (MyTextView) findViewById(R.id.toolbar_title);
        mTextToolTile.setText(R.string.round);

        // A recreated activity gets its fragment back from the FragmentManager.
        if (savedInstanceState == null) {
            // commit() is asynchronous, so the fragment's views are attached after onCreate
            // returns, not during it.
            getSupportFragmentManager().beginTransaction().add(R.id.frame_container, new NearFragment()).commit();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // Home acts exactly like the system back key, so the screen closes the same way
                // from either one.
                onBackPressed();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
