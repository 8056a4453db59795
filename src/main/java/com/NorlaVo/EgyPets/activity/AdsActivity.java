/*
 * Shows a full-screen pager of the ads passed in the "image" extra, with a dot indicator and a
 * close button. A Timer fires every three seconds after a three-second delay and posts a page
 * change to the main thread through a Handler, advancing currentPage and wrapping to the first
 * page after the last. The indicator's page listener keeps currentPage one ahead of the page
 * shown, so manual swipes and the timer share the same position.
 */
package com.NorlaVo.EgyPets.activity;

import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;

import com.NorlaVo.EgyPets.Adapter.AdsAdapter;
import com.NorlaVo.EgyPets.R;
import com.NorlaVo.EgyPets.model.AdsModel;
import com.NorlaVo.EgyPets.utilities.ResourceUtil;
import com.viewpagerindicator.CirclePageIndicator;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

public class AdsActivity extends AppCompatActivity {
    ImageView mImageClose;

    ViewPager viewPagerAds;
    AdsAdapter adsAdapter;
    CirclePageIndicator circlePageIndicator;
    ArrayList<AdsModel> adsModelArrayList;
    Timer swipeTimer;

    /**
     * Static, so the value is shared by every instance of this screen and carries over between
     * openings.
     */
    private static int currentPage = 0;
    /**
     * Number of ads, set in initIndicator once the list is known.
     */
    private static int NUM_PAGES;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ads);
        init();
    }

    @Override
    protected void onDestroy() {
        // The timer's thread would otherwise keep paging this closed screen.
        swipeTimer.cancel();
        super.onDestroy();
    }

    private void init() {
        viewPagerAds = (ViewPager) findViewById(R.id.pager);
        circlePageIndicator = (CirclePageIndicator) findViewById(R.id.indicator);
        mImageClose = (ImageView) findViewById(R.id.image_cancel);
        // In Arabic the pager and indicator are mirrored, so pages run from right to left.
        if (ResourceUtil.getCurrentLanguage(AdsActivity.this).equals("ar")) {
            viewPagerAds.setRotationY(180);
            circlePageIndicator.setRotationY(180);
        }

        // The extra must be an ArrayList of AdsModel, since initIndicator reads its size.
        adsModelArrayList = (ArrayList<AdsModel>) getIntent().getSerializableExtra("image");
        adsAdapter = new AdsAdapter(AdsActivity.this, adsModelArrayList, AdsActivity.this);
        viewPagerAds.setAdapter(adsAdapter);
        initIndicator();
        mImageClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private void initIndicator() {

        circlePageIndicator.setViewPager(viewPagerAds);
        float density = getResources().getDisplayMetrics().density;
        // A radius of 4 dp converted to pixels; at density 2.0 this is 8 pixels.
        circlePageIndicator.setRadius(4 * density);
        NUM_PAGES = adsModelArrayList.size();

        // Auto start of viewpager
        final Handler handler = new Handler();
        // Wraps before use: with 3 ads, showing page 2 makes currentPage 3, so the next tick
        // resets it to 0 and goes back to the first page.
        final Runnable Update = new Runnable() {
            public void run() {
                if (currentPage == NUM_PAGES) {
                    currentPage = 0;
                }
                viewPagerAds.setCurrentItem(currentPage++, true);
            }
        };
        swipeTimer = new Timer();
        // The TimerTask runs on the Timer's own thread, so it only posts Update to the Handler,
        // which was created on the main thread in onCreate.
        swipeTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                handler.post(Update);
            }
        }, 3000, 3000);

        // Pager listener over indicator
        circlePageIndicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int position) {
                // The page after the one selected by swipe or by the timer is the next one the
                // timer shows.
                currentPage = position + 1;

            }

            @Override
            public void onPageScrolled(int pos, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

    }
}
