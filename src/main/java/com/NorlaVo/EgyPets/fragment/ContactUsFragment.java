/*
 * Builds a contact screen whose five rows each open a different way of reaching the app's owners,
 * using addresses from a settings model parsed from JSON that ResourceUtil keeps. onCreateView
 * parses the settings before init wires the rows, so every click reads the mSetting made when the
 * view was created. The link rows hand a URI to whatever activity handles ACTION_VIEW, while the
 * phone row asks for permission and shows a call dialog instead.
 */
package com.NorlaVo.EgyPets.fragment;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.NorlaVo.EgyPets.R;
import com.NorlaVo.EgyPets.model.SettingModel;
import com.NorlaVo.EgyPets.utilities.BaseFragment;
import com.NorlaVo.EgyPets.utilities.ResourceUtil;

import org.json.JSONObject;

public class ContactUsFragment extends BaseFragment implements View.OnClickListener {
    View rootView;
    LinearLayout layFacebook,layInsta,layWhats,layMobile,layEmail;
    SettingModel mSetting;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_contact_us, container, false);

        try {
            // If the stored JSON is missing or fails to parse, mSetting stays null; the link cases
            // then fail inside their own try blocks and only print the trace, while the phone case
            // checks for null.
            mSetting = new SettingModel(new JSONObject(ResourceUtil.getSettingModel(getContext())));
        } catch (Exception e) {
            e.printStackTrace();
        }
        init();
        return rootView;
    }

    private void init() {
        layFacebook = rootView.findViewById(R.id.lay_facebook);
        layInsta = rootView.findViewById(R.id.lay_instagrame);
        layWhats = rootView.findViewById(R.id.lay_whats);
        layMobile = rootView.findViewById(R.id.lay_mobile);
        layEmail = rootView.findViewById(R.id.lay_email);
        layFacebook.setOnClickListener(this);
        layInsta.setOnClickListener(this);
        layWhats.setOnClickListener(this);
        layMobile.setOnClickListener(this);
        layEmail.setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {
        // Every row registers this same fragment as its listener, so the view id alone picks the
        // action.
        switch (v.getId()){
            case R.id.lay_facebook:
                    try {
                        startActivity(new  Intent(Intent.ACTION_VIEW , Uri.parse(mSetting.getFacebook())));

                    }catch (Exception e){e.printStackTrace();}


                break;
            case R.id.lay_whats:
                try {
                    // The stored number is appended as the phone query parameter of the messaging
                    // link, so it goes into the URI exactly as kept in settings.
                    startActivity(new  Intent(Intent.ACTION_VIEW , Uri.parse("https://api.whatsapp.com/send?phone="+mSetting.getWhats())));                } catch (Exception e) {
                            e.printStackTrace();
                        }


                break;
            case R.id.lay_instagrame:
                try {
                    startActivity(new  Intent(Intent.ACTION_VIEW , Uri.parse(mSetting.getInstgram())));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case  R.id.lay_mobile:
                // The permission check runs before the null check, so it happens even when no
                // settings were loaded.
                ResourceUtil.verifyPermissions1(getActivity());
                if (mSetting != null)
                    ResourceUtil.showAlertCall(getContext(),mSetting.getContactUs());
                break;
            case R.id.lay_email:
                try {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    // Builds a mailto URI with the subject and body parameters left empty, so only
                    // the recipient carries a value.
                    intent.setData(Uri.parse("mailto:"+ mSetting.getEmail()+"?subject=" + "" + "&body=" + ""));
                    startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;

        }
    }
}
