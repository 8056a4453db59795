/*
 * Shows the app's about text, taken from the settings JSON stored through ResourceUtil, and opens
 * an external page when the linear_valux row is tapped. onCreateView parses the settings before
 * calling init so that init can fill in the text. onClick handles taps on that row.
 */
package com.NorlaVo.EgyPets.fragment;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.NorlaVo.EgyPets.R;
import com.NorlaVo.EgyPets.model.SettingModel;
import com.NorlaVo.EgyPets.utilities.BaseFragment;
import com.NorlaVo.EgyPets.utilities.ResourceUtil;
import com.NorlaVo.EgyPets.view.MyTextView;

import org.json.JSONObject;

public class AboutFragment extends BaseFragment implements View.OnClickListener{
   MyTextView mTextAbout, mTextTitle ,mTextRights;
   MyTextView mTextDisenged;
    SettingModel mSetting;
    LinearLayout mLinearValux;

    View mRootView ;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.fragment_about, container, false);

        try {
            // Settings are a JSON string saved through ResourceUtil. A parse failure is only
            // logged, and the about text then stays empty.
            mSetting = new SettingModel(new JSONObject(ResourceUtil.getSettingModel(getContext())));
        } catch (Exception e) {
            e.printStackTrace();
        }

        init();
        return mRootView ;
    }

    private void init() {

        mTextAbout      = (MyTextView)mRootView.findViewById(R.id.about);
        mTextTitle      = (MyTextView)mRootView.findViewById(R.id.title);
        mTextRights     = (MyTextView)mRootView.findViewById(R.id.text_rights);
        mTextDisenged   = (MyTextView)mRootView.findViewById(R.id.text_designed);
        mLinearValux    = (LinearLayout)mRootView.findViewById(R.id.linear_valux);

        // About and title are centred. In Arabic, the rights and designed-by lines are aligned to
        // END.
        mTextAbout.setGravity(Gravity.CENTER);
        mTextTitle.setGravity(Gravity.CENTER);

        if (ResourceUtil.getCurrentLanguage(getContext()).equals("ar")){
            mTextRights.setGravity(Gravity.END);
            mTextDisenged.setGravity(Gravity.END);
        }

        // mSetting is null when parsing failed, and the about view then keeps its layout text.
        if (mSetting != null)
            mTextAbout.setText(mSetting.getAbout());
        mLinearValux.setOnClickListener(this);

    }

    @Override
    public void onClick(View view) {

        switch (view.getId()){

            case R.id.linear_valux :
                // ACTION_VIEW hands the link to whatever app handles web URLs, usually a browser.
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://link.example/about")));
                break;
        }
    }
}
