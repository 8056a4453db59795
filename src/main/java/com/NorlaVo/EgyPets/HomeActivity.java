/*
 * Hosts the app's main screen: a toolbar, a side drawer and a bottom navigation bar that switch
 * between fifteen fragment screens kept in one array and shown or hidden in a shared container.
 * Both navigation listeners and the profile-header click handler call switchFragment with an array
 * index, then adjust the toolbar image, title and bottom-bar visibility for that screen. The
 * shared currentPosition field records which index is showing, so a repeat selection does nothing
 * and the next switch knows which fragment to hide. At creation the activity applies the saved
 * language and builds the views, then requests app settings from the backend. The reply is parsed
 * in onCallBackResult and saved through ResourceUtil.
 */
package com.NorlaVo.EgyPets;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.BottomNavigationView;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.res.ResourcesCompat;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.NorlaVo.EgyPets.activity.LoginActivity;
import com.NorlaVo.EgyPets.fragment.AboutFragment;
import com.NorlaVo.EgyPets.fragment.ChanelsFragment;
import com.NorlaVo.EgyPets.fragment.ContactFragment;
import com.NorlaVo.EgyPets.fragment.ContactUsFragment;
import com.NorlaVo.EgyPets.fragment.FavouritFragment;
import com.NorlaVo.EgyPets.fragment.HomeFragment;
import com.NorlaVo.EgyPets.fragment.NearFragment;
import com.NorlaVo.EgyPets.fragment.NewsFragment;
import com.NorlaVo.EgyPets.fragment.PolicyFragment;
import com.NorlaVo.EgyPets.fragment.PostFragment;
import com.NorlaVo.EgyPets.fragment.PrivacyFragment;
import com.NorlaVo.EgyPets.fragment.ProfileFragment;
import com.NorlaVo.EgyPets.fragment.RegisterFragment;
import com.NorlaVo.EgyPets.fragment.ServiceFragment;
import com.NorlaVo.EgyPets.fragment.SettingFragment;
import com.NorlaVo.EgyPets.model.UserModel;
import com.NorlaVo.EgyPets.utilities.ActivityHelper;
import com.NorlaVo.EgyPets.utilities.BaseActivity;
import com.NorlaVo.EgyPets.utilities.BaseFragment;
import com.NorlaVo.EgyPets.utilities.BottomNavigationViewHelper;
import com.NorlaVo.EgyPets.utilities.ResourceUtil;
import com.NorlaVo.EgyPets.utilities.SharedPrefManager;
import com.NorlaVo.EgyPets.view.MyTextView;
import com.NorlaVo.EgyPets.web.WebRequestOkHttp3;
import com.squareup.picasso.Picasso;

import org.json.JSONObject;

public class HomeActivity extends BaseActivity implements NavigationView.OnNavigationItemSelectedListener, View.OnClickListener {


    /**
     * Holds the fragment built by changeFragment from mFragmentClass; switchFragment does not use
     * it.
     */
    Fragment fragment;
    Class mFragmentClass = null;


    private static final String TAG = HomeActivity.class.getName();

    ImageView mImageUser;
    MyTextView mTextUser;
    LinearLayout mUserProfile;
    Toolbar toolbar;
    NavigationView navigationView;
    BottomNavigationView bottomNavigationView;
    DrawerLayout drawer;
    ActionBarDrawerToggle toggle;
    MyTextView mToolbarTitle;
    ImageView mImageView;
    /**
     * FromRound comes from the launching intent's "FromRound" extra and picks NearFragment (index
     * 3) as the first screen instead of HomeFragment.
     */
    Boolean FromRound, fromVideo;
    /**
     * Index into fragments of the screen now shown; it starts at 0 to match the HomeFragment that
     * init shows by default.
     */
    private int currentPosition = 0;

    /**
     * Handles bottom-bar taps: home, service, society, articles and chaneles map to fragment
     * indices 0, 1, 2, 12 and 13. Every bottom-bar screen shows the toolbar logo, hides the text
     * title and keeps the bar visible. Returning true marks the tapped item as selected.
     */
    private BottomNavigationView.OnNavigationItemSelectedListener mOnNavigationItemSelectedListener
            = new BottomNavigationView.OnNavigationItemSelectedListener() {

        @Override
        public boolean onNavigationItemSelected(@NonNull MenuItem item) {
            switch (item.getItemId()) {
                case R.id.home:
                    // The index check stops a re-tap from re-running the hide/show transaction on
                    // the fragment already showing.
                    if (currentPosition != 0) {
                        switchFragment(0);
                    }

                    mImageView.setVisibility(View.VISIBLE);
                    mToolbarTitle.setVisibility(View.GONE);
                    bottomNavigationView.setVisibility(View.VISIBLE);
                    return true;


                case R.id.service:
                    if (currentPosition != 1) {
                        switchFragment(1);
                    }
                    mImageView.setVisibility(View.VISIBLE);
                    mToolbarTitle.setVisibility(View.GONE);
                    bottomNavigationView.setVisibility(View.VISIBLE);
                    return true;
                case R.id.society:
                    if (currentPosition != 2) {
                        switchFragment(2);
                    }
                    mImageView.setVisibility(View.VISIBLE);
                    mToolbarTitle.setVisibility(View.GONE);
                    bottomNavigationView.setVisibility(View.VISIBLE);
                    return true;
                case R.id.articles:
                    if (currentPosition != 12) {
                        switchFragment(12);
                    }
                    mImageView.setVisibility(View.VISIBLE);
                    mToolbarTitle.setVisibility(View.GONE);
                    bottomNavigationView.setVisibility(View.VISIBLE);
                    return true;
                case R.id.chaneles:
                    if (currentPosition != 13) {
                        switchFragment(13);
                    }
                    mImageView.setVisibility(View.VISIBLE);
                    mToolbarTitle.setVisibility(View.GONE);
                    bottomNavigationView.setVisibility(View.VISIBLE);
                    return true;


            }
            // Any other item id returns false, so the bar does not highlight it.
            return false;
        }
    };

    FragmentManager fr = getSupportFragmentManager();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);

        init();
        onRefresh();
        setUpToggle();
        navigationView.setNavigationItemSelectedListener(this);

    }

    private void init() {

        // Only "ar" is kept as is; any other current language is re-applied as "en" before the
        // layout's text is read.
        if (ResourceUtil.getCurrentLanguage(this).equals("ar")) {

            ResourceUtil.changeLang("ar", this);
        } else {

            ResourceUtil.changeLang("en", this);
        }

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        navigationView = (NavigationView) findViewById(R.id.nav_view);
        bottomNavigationView = (BottomNavigationView) findViewById(R.id.navigation);
        drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        setSupportActionBar(toolbar);
        setTitle("");

        mToolbarTitle = (MyTextView) findViewById(R.id.toolbar_title);
        mImageView = (ImageView) findViewById(R.id.toolbar_image);


        // Applies the app font to the drawer menu items and then to the bottom bar labels, before
        // any screen is shown.
        ResourceUtil.changeMenuFont(navigationView, this);

        FromRound = getIntent().getBooleanExtra("FromRound", false);


        View headerView = navigationView.getHeaderView(0);
        mImageUser = (ImageView) headerView.findViewById(R.id.user_image);
        mTextUser = (MyTextView) headerView.findViewById(R.id.username);
        mUserProfile = (LinearLayout) headerView.findViewById(R.id.user_profile);


        ResourceUtil.changebottomnavagationFont(bottomNavigationView,this);


        bottomNavigationView.setOnNavigationItemSelectedListener(mOnNavigationItemSelectedListener);
        // Disables the bottom bar's shift mode so all items keep their labels and equal width.
        BottomNavigationViewHelper.disableShiftMode(bottomNavigationView);


        if (FromRound) {
            switchFragment(3);
        } else

            switchFragment(0);


        mUserProfile.setOnClickListener(this);


        // A "video_url" extra on the launching intent is opened at once with an ACTION_VIEW
        // intent, so the link is passed to whatever app can view it.
        String vedio_url = getIntent().getStringExtra("video_url");
        if (vedio_url != null) {

            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(vedio_url));
            startActivity(intent);
        }
    }

    /**
     * Builds the drawer toggle with its built-in hamburger indicator turned off and the ic_menu
     * drawable used as the toolbar's up icon. With the indicator disabled, toolbar navigation
     * clicks go to the custom listener, which opens the start drawer or closes it if it is
     * visible.
     */
    public void setUpToggle() {
        toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close) {
            @Override
            public void onDrawerClosed(View drawerView) {
                super.onDrawerClosed(drawerView);
                // Re-creates the options menu each time the drawer finishes closing or opening.
                invalidateOptionsMenu();
            }

            @Override
            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);
                invalidateOptionsMenu();

            }
        };
        toggle.setDrawerIndicatorEnabled(false);
        Drawable drawable = ResourcesCompat.getDrawable(getResources(), R.drawable.ic_menu, getTheme());
        toggle.setHomeAsUpIndicator(drawable);

        drawer.addDrawerListener(toggle);
        toggle.setToolbarNavigationClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (drawer.isDrawerVisible(Gravity.START)) {
                    drawer.closeDrawer(Gravity.START);
                } else {
                    drawer.openDrawer(Gravity.START);
                }
            }
        });
        // Syncs the toggle icon with the drawer's current open or closed state after setup.
        toggle.syncState();

    }

    @Override
    public void onBackPressed() {
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            AlertDialog.Builder builder = new AlertDialog.Builder(HomeActivity.this);
            builder.setMessage(getString(R.string.pop_exit_message));
            builder.setTitle(getString(R.string.pop_Exit));
            builder.setPositiveButton(getString(R.string.pop_Exit), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    finish();

                }
            });
            builder.setNegativeButton(getString(R.string.pop_cancel), null);
            builder.setCancelable(true);
            AlertDialog alertDialog = builder.create();
            alertDialog.show();
        }
    }

    @Override
    public void onRefresh() {

        getAppInfo();
        super.onRefresh();

    }

    @Override
    protected void onResume() {

        if (SharedPrefManager.getInstance(this).isLoggedIn()) {

            UserModel user = SharedPrefManager.getInstance(this).getUser();


            mTextUser.setText(user.getName());
            if (!TextUtils.isEmpty(user.getImage()))
                Picasso.with(this)
                        .load(user.getImage())
                        .fit()
                        .centerInside()
                        .into(mImageUser);
        }
        super.onResume();

    }

    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == R.id.home_nav) {
            if (currentPosition != 0) {
                switchFragment(0);
            }
            mImageView.setVisibility(View.VISIBLE);
            mToolbarTitle.setVisibility(View.GONE);
            bottomNavigationView.setVisibility(View.VISIBLE);

            // Selecting the bottom bar's home item keeps its highlight in line with the screen
            // shown from the drawer.
            bottomNavigationView.setSelectedItemId(R.id.home);

        } else if (id == R.id.contact) {
            if (currentPosition != 7) {
                switchFragment(7);
            }
            mImageView.setVisibility(View.GONE);
            mToolbarTitle.setVisibility(View.VISIBLE);
            mToolbarTitle.setText(R.string.complains);
            bottomNavigationView.setVisibility(View.GONE);

        } else if (id == R.id.contact_us) {
            if (currentPosition != 8) {
                switchFragment(8);
            }
            mImageView.setVisibility(View.GONE);
            mToolbarTitle.setVisibility(View.VISIBLE);
            mToolbarTitle.setText(R.string.contact);
            bottomNavigationView.setVisibility(View.GONE);
        } else if (id == R.id.favourit) {
            // Favourites are shown only to a logged-in user; otherwise a login prompt appears and
            // the current screen stays.
            if (SharedPrefManager.getInstance(this).isLoggedIn()) {
                if (currentPosition != 5) {
                    switchFragment(5);
                }
                mImageView.setVisibility(View.GONE);
                mToolbarTitle.setVisibility(View.VISIBLE);
                mToolbarTitle.setText(R.string.favourit);
                bottomNavigationView.setVisibility(View.GONE);
            } else {

                ResourceUtil.showAlertLogin(this);
            }

        } else if (id == R.id.privacy) {
            if (currentPosition != 14) {
                switchFragment(14);
            }
            mImageView.setVisibility(View.GONE);
            mToolbarTitle.setVisibility(View.VISIBLE);
            mToolbarTitle.setText(R.string.privacy);
            bottomNavigationView.setVisibility(View.GONE);

        } else if (id == R.id.about) {
            if (currentPosition != 9) {
                switchFragment(9);
            }
            mImageView.setVisibility(View.GONE);
            mToolbarTitle.setVisibility(View.VISIBLE);
            mToolbarTitle.setText(R.string.about);
            bottomNavigationView.setVisibility(View.GONE);

        } else if (id == R.id.setting) {
            if (currentPosition != 6) {
                switchFragment(6);
            }
            mImageView.setVisibility(View.GONE);
            mToolbarTitle.setVisibility(View.VISIBLE);
            mToolbarTitle.setText(R.string.setting);
            bottomNavigationView.setVisibility(View.GONE);

        } else if (id == R.id.policy) {
            if (currentPosition != 10) {
                switchFragment(10);
            }
            mImageView.setVisibility(View.GONE);
            mToolbarTitle.setVisibility(View.VISIBLE);
            mToolbarTitle.setText(R.string.policy);
            bottomNavigationView.setVisibility(View.GONE);

        } else if (id == R.id.service) {
            if (currentPosition != 4) {
                switchFragment(4);
            }
            mImageView.setVisibility(View.GONE);
            mToolbarTitle.setVisibility(View.VISIBLE);
            mToolbarTitle.setText(R.string.service);
            bottomNavigationView.setVisibility(View.GONE);
        }

        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);
        // Returning false keeps the drawer item from being displayed as selected.
        return false;
    }

    /**
     * Creates a new instance of mFragmentClass by reflection and replaces the container's content
     * with it, discarding the hide/show state that switchFragment builds. Any exception from
     * instantiation or the cast is printed, and the replace then uses whatever fragment already
     * holds.
     */
    private void changeFragment() {

        try {
            fragment = (BaseFragment) mFragmentClass.newInstance();
        } catch (Exception e) {
            e.printStackTrace();
        }
        fr.beginTransaction().replace(R.id.frame_container, fragment).commit();
    }

    /**
     * One instance per screen, created with the activity and reused for its lifetime; the array
     * index is the position passed to switchFragment.
     */
    private Fragment[] fragments = {
            new HomeFragment(),
            new ServiceFragment(),
            new PostFragment(),
            new NearFragment(),
            new RegisterFragment(),
            new FavouritFragment(),
            new SettingFragment(),
            new ContactFragment(),
            new ContactUsFragment(),
            new AboutFragment(),
            new PolicyFragment(),
            new ProfileFragment(),
            new NewsFragment(),
            new ChanelsFragment(),
            new PrivacyFragment()


    };


    /**
     * Adds the target fragment to the container only if no fragment with its class name as tag is
     * found, then hides the current one and shows the target in one transaction. Example: going
     * from 0 to 12 adds NewsFragment under its class name the first time, hides HomeFragment and
     * sets currentPosition to 12; a later switch back to 12 only hides and shows.
     */
    private void switchFragment(int position) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        String fragmentName = fragments[position].getClass().getName();

        if (getSupportFragmentManager().findFragmentByTag(fragmentName) == null) {
            transaction.add(R.id.frame_container, fragments[position], fragmentName);
        }
        transaction.hide(fragments[currentPosition]);
        transaction.show(fragments[position]);
        transaction.commit();
        // Updated right after commit so the next call hides this fragment; commit itself runs the
        // transaction asynchronously.
        currentPosition = position;

    }


    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.user_profile:
                if (SharedPrefManager.getInstance(this).isLoggedIn()) {
                    if (currentPosition != 11) {
                        switchFragment(11);
                    }
                    mImageView.setVisibility(View.GONE);
                    mToolbarTitle.setVisibility(View.VISIBLE);
                    mToolbarTitle.setText(R.string.profile_title);
                    bottomNavigationView.setVisibility(View.GONE);
                    drawer.closeDrawer(Gravity.START);
                } else {
                    Intent login = new Intent(this, LoginActivity.class);
                    startActivityForResult(login, 1);

                    drawer.closeDrawer(Gravity.START);

                }
                break;
        }


    }

    /**
     * With no network, an internet alert is shown and no request is sent. Otherwise a GET request
     * for the app info is sent with the current language code in the query. The request has no
     * body and is tagged AppInfo so that onCallBackResult can recognise its reply.
     */
    private void getAppInfo() {

        if (ResourceUtil.isNetworkAvailable(this)) {

            new WebRequestOkHttp3(this, "https://app-backend.example/api/getInfo?lang=" + ResourceUtil.getCurrentLanguage(HomeActivity.this),
                    null, ActivityHelper.Tags.AppInfo, ActivityHelper.RequestType.Get);
        } else {

            ResourceUtil.showInternetAlert(this);

        }
    }

    @Override
    public void onCallBackResult(final JSONObject model, final ActivityHelper.Tags tag) {
        // The reply is handled on the UI thread, because it shows a Toast and changes app state,
        // whatever thread delivers the callback.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {

                    if (tag == ActivityHelper.Tags.AppInfo) {
                        boolean status = false;
                        // A missing "status" counts as false, so the reply is treated as an error.
                        if (model.has("status")) {
                            status = model.getBoolean("status");
                        }
                        if (status == true) {

                            // On success, a missing "data" object is saved as an empty object, so
                            // saveSettingData always receives a JSONObject.
                            JSONObject data = model.has("data") ? model.getJSONObject("data") : new JSONObject("{}");
                            ResourceUtil.saveSettingData(HomeActivity.this, data);
                        } else {

                            // On failure, a missing "message" gives an empty Toast.
                            String message = model.has("message") ? model.getString("message") : "";
                            Toast.makeText(HomeActivity.this, message, Toast.LENGTH_SHORT).show();
                        }

                    }


                } catch (Exception e) {
                    // Parse errors are only printed, so a malformed reply leaves the saved
                    // settings unchanged.
                    e.printStackTrace();
                }
            }

        });
    }


}
