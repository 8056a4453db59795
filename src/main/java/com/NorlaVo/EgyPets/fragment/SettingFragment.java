/*
 * Settings screen with two spinners, one for language (Arabic or English) and one for
 * notifications (yes or no). init fills both, preselects them from stored values and only then
 * attaches listeners. Choosing a language calls changeLang, which applies and saves the locale and
 * restarts the home screen when it differs from the language read at init. Choosing a notification
 * option subscribes to or unsubscribes from a Firebase Messaging topic and saves the flag. Tapping
 * the slogan opens a web link.
 */
package com.NorlaVo.EgyPets.fragment;

import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Spinner;

import com.NorlaVo.EgyPets.HomeActivity;
import com.NorlaVo.EgyPets.R;
import com.NorlaVo.EgyPets.utilities.BaseFragment;
import com.NorlaVo.EgyPets.utilities.ResourceUtil;
import com.NorlaVo.EgyPets.view.MyTextView;
import com.google.firebase.messaging.FirebaseMessaging;

import java.util.ArrayList;
import java.util.Locale;

public class SettingFragment extends BaseFragment implements View.OnClickListener {


    View mRootView;
    Spinner mSpinnerLanguage, mSpinnerNotifcation;
    ArrayList<String> mArrayLanguage = new ArrayList<>();
    ArrayList<String> mArrayNotification = new ArrayList<>();
    MyTextView mTextSlogan;
    /**
     * Language read in init; changeLang compares against it to decide whether to restart.
     */
    String mold;

    public SettingFragment() {
        // Required empty public constructor
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        mRootView = inflater.inflate(R.layout.fragment_setting, container, false);
        init();

        return mRootView;
    }

    private void init() {

        mSpinnerLanguage = mRootView.findViewById(R.id.spinner_language);
        mSpinnerNotifcation = mRootView.findViewById(R.id.spinner_notification);

        mTextSlogan=mRootView.findViewById(R.id.solgan);
        mTextSlogan.setOnClickListener(this);

        // The order is fixed: index 0 is Arabic and 1 is English, which matches both the
        // preselection and the listener mapping.
        mArrayLanguage.add(getString(R.string.arabic));
        mArrayLanguage.add(getString(R.string.english));

        ResourceUtil.setSpinnerCustomAdubter(mSpinnerLanguage, mArrayLanguage, R.layout.custom_spinner_item, getActivity());

        mArrayNotification.add(getString(R.string.yes));
        mArrayNotification.add(getString(R.string.no));

        ResourceUtil.setSpinnerCustomAdubter(mSpinnerNotifcation, mArrayNotification, R.layout.custom_spinner_item, getActivity());


        mold=ResourceUtil.getCurrentLanguage(getContext());

        // A stored value other than "ar" or "en" leaves the spinner on its default position 0.
        if (mold.equals("ar"))
            mSpinnerLanguage.setSelection(0);
        else if (mold.equals("en"))
            mSpinnerLanguage.setSelection(1);


        if (ResourceUtil.getNotification(getContext()))
            mSpinnerNotifcation.setSelection(0);
        else
            mSpinnerNotifcation.setSelection(1);



        mSpinnerLanguage.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int pos, long l) {

                // If the spinner reports its initial selection, changeLang gets the current
                // language; it matches mold, so no restart happens.
                if (pos == 0) {
                    changeLang("ar");
                } else if (pos == 1) {
                    changeLang("en");
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });


        mSpinnerNotifcation.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int pos, long l) {

                // Each reported selection repeats the subscribe or unsubscribe call and saves the
                // flag again.
                if (pos == 0) {
                    FirebaseMessaging.getInstance().subscribeToTopic("egypets");
                    ResourceUtil.saveNotification(true, getContext());
                } else if (pos == 1) {
                    FirebaseMessaging.getInstance().unsubscribeFromTopic("egypets");
                    ResourceUtil.saveNotification(false, getContext());
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });


    }

    // applies and saves the locale; restarts the home screen when the language changed
    public void changeLang(String lang) {
        if (lang.equalsIgnoreCase(""))
            return;
        // Sets the default locale and updates the resource configuration, so later string lookups
        // use the new language.
        Locale myLocale = new Locale(lang);
        Locale.setDefault(myLocale);
        Configuration config = new Configuration();
        config.locale = myLocale;
        getResources().updateConfiguration(config, getResources().getDisplayMetrics());

        ResourceUtil.saveLocale(lang, getContext());

        // finishAffinity closes the task's activities, so the freshly started HomeActivity is
        // rebuilt with the new resources.
        if(!mold.equals(lang)) {
            startActivity(new Intent(getContext(), HomeActivity.class));
            getActivity().finishAffinity();
        }
    }


    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.solgan:
                // ACTION_VIEW hands the link to whichever app handles web URLs.
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://bit.ly/2OR4kzV")));
                break;
        }
    }
}
