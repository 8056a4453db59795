/*
 * Displays the about screen: onCreate parses the stored settings JSON into mSetting, then init
 * finds the views, sets their alignment, fills the about text and registers the banner tap. The
 * parse must come first because init reads mSetting, which stays null when parsing fails.
 */
package com.NorlaVo.EgyPets.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

import com.NorlaVo.EgyPets.R;
import com.NorlaVo.EgyPets.model.SettingModel;
import com.NorlaVo.EgyPets.utilities.BaseActivity;
import com.NorlaVo.EgyPets.utilities.ResourceUtil;
import com.NorlaVo.EgyPets.view.MyTextView;

import org.json.JSONObject;

public class AboutActivity extends BaseActivity implements View.OnClickListener {
    SettingModel mSetting;
    MyTextView mTextAbout;
    MyTextView mTextTitle;
    MyTextView mTextRights;
    MyTextView mTextDisenged;

    LinearLayout mLinearValux;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);
        try {
            // The settings string is parsed into a SettingModel here. Parse failures are only
            // logged, and the about text then stays empty.
            mSetting = new SettingModel(new JSONObject(ResourceUtil.getSettingModel(AboutActivity.this)));

        } catch (Exception e) {
            e.printStackTrace();
        }
        init();
    }

    private void init() {
        mTextAbout = (MyTextView) findViewById(R.id.about);
        mTextTitle = (MyTextView) findViewById(R.id.title);
        mTextRights = (MyTextView) findViewById(R.id.text_rights);
        mTextDisenged = (MyTextView) findViewById(R.id.text_designed);
        mLinearValux = (LinearLayout) findViewById(R.id.linear_valux);

        mTextAbout.setGravity(Gravity.CENTER);
        mTextTitle.setGravity(Gravity.CENTER);
        // In Arabic the rights and designer lines are aligned to the end edge; other languages
        // keep the alignment from the layout.
        if (ResourceUtil.getCurrentLanguage(AboutActivity.this).equals("ar")) {
            mTextRights.setGravity(Gravity.END);
            mTextDisenged.setGravity(Gravity.END);
        }
        if (mSetting != null)
            mTextAbout.setText(mSetting.getAbout());

        mLinearValux.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // The tap sends an ACTION_VIEW intent, so the system picks an app such as a browser to
        // open the page.
        if (v.getId() == R.id.linear_valux) {
            startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("http://link.example/about")));
        }
    }
}
