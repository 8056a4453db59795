/*
 * Shows one news item whose id comes from the launching intent. It fetches the item's details from
 * the server, then fills the title, date and description, an auto-advancing image slider with a
 * dot indicator, and a comment list. It also lets a logged-in user post a comment. Control runs
 * from onCreate through init to getDetails. Both server replies come back to onCallBackResult,
 * which tells them apart by tag. The comment list is created by the news reply and appended to by
 * a successful post reply, while the static page counters are shared between the slider timer and
 * the page listener.
 */
package com.NorlaVo.EgyPets.activity;

import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.NorlaVo.EgyPets.Adapter.BannerAdapter;
import com.NorlaVo.EgyPets.Adapter.CommentNewsAdapter;
import com.NorlaVo.EgyPets.R;
import com.NorlaVo.EgyPets.model.NewsDetailesModel;
import com.NorlaVo.EgyPets.model.UserModel;
import com.NorlaVo.EgyPets.utilities.ActivityHelper;
import com.NorlaVo.EgyPets.utilities.BaseActivity;
import com.NorlaVo.EgyPets.utilities.ResourceUtil;
import com.NorlaVo.EgyPets.utilities.SharedPrefManager;
import com.NorlaVo.EgyPets.view.MyEditText;
import com.NorlaVo.EgyPets.view.MyTextView;
import com.NorlaVo.EgyPets.web.WebRequestOkHttp3;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.viewpagerindicator.CirclePageIndicator;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NewsActivity extends BaseActivity{
    ViewPager mPager;
    /**
     * Index of the page the next timer tick moves to; static, so it is shared by every instance of
     * this screen.
     */
    private static int currentPage = 0;
    CirclePageIndicator mCirclePageIndicator;
    /**
     * Number of slider images, set in initIndicator and used by the timer to wrap back to the
     * first page.
     */
    private static int NUM_PAGES =0;
    Toolbar toolbar;
    MyTextView mToolbar, date, title, details;
    AdView mBannerAd;
    MyEditText mEditComment;
    LinearLayoutManager linearLayoutManager;

    RecyclerView recycle_comment;
    ImageView sendImg,mainImage;

    UserModel user;
    BannerAdapter mBannerAdapter;
    /**
     * Image URLs or paths for the slider, replaced by a fresh list on each news reply.
     */
    ArrayList<String> mSliderModelArrayList = new ArrayList<>();
    CommentNewsAdapter commentAdapter;
    int newsId = 0;

    String notification_id;
    NewsDetailesModel newsDetailesModel;
    /**
     * Stays null until the news reply arrives; afterwards the same object backs the comment
     * adapter and receives locally appended comments.
     */
    ArrayList<NewsDetailesModel.CommentsBean> commentModelArrayList;
    Timer swipeTimer;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_news);

        init();
    }

    @Override
    protected void onDestroy() {
        // Stops the slider's timer thread, which would otherwise outlive the screen.
        if (swipeTimer != null) {
            swipeTimer.cancel();
        }
        super.onDestroy();
    }

    private void init() {

        MobileAds.initialize(this, "YOUR_ADMOB_APP_ID");
        mBannerAd =  findViewById(R.id.banner_AdView);
        AdRequest adRequestBanner = new AdRequest.Builder().build();
        mBannerAd.loadAd(adRequestBanner);

        // Re-applies the current language: "ar" stays Arabic and any other value, for example
        // "fr", is forced to English.
        if (ResourceUtil.getCurrentLanguage(NewsActivity.this).equals("ar")) {
            ResourceUtil.changeLang("ar", NewsActivity.this);

        } else {
            ResourceUtil.changeLang("en", NewsActivity.this);


        }

        /*** declare   Our  Toolbar  ***/
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        // Only "en" gets the left-arrow icon; every other language gets the back-button drawable.
        if (ResourceUtil.getCurrentLanguage(NewsActivity.this).equals("en")) {
            getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_keyboard_arrow_left_black);
        } else {
            getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_back_button);
        }

        // Clears the default action-bar title because the toolbar_title view shows the news title
        // once it loads.
        setTitle("");


        mToolbar        = findViewById(R.id.toolbar_title);
        mEditComment    =  findViewById(R.id.mEditComment);
        mPager          = (ViewPager) findViewById(R.id.pager);
        mCirclePageIndicator = (CirclePageIndicator) findViewById(R.id.indicator);
        date              = findViewById(R.id.date);
        title             = findViewById(R.id.title);
        details           = findViewById(R.id.details);
        sendImg           = findViewById(R.id.image_send_comment);
        recycle_comment   = findViewById(R.id.recycle_comment);
        // Nested scrolling is turned off so the comment list does not handle scrolling on its own.
        recycle_comment.setHasFixedSize(true);
        recycle_comment.setNestedScrollingEnabled(false);
        linearLayoutManager = new LinearLayoutManager(NewsActivity.this);
        recycle_comment.setLayoutManager(linearLayoutManager);
        // The "news_id" extra must be a decimal integer string; a missing or non-numeric value
        // makes parseInt throw NumberFormatException, and the screen fails to open.
        newsId = Integer.parseInt(getIntent().getStringExtra("news_id"));



        if (ResourceUtil.getCurrentLanguage(this).equals("ar")) {
            ResourceUtil.changeLang("ar", this);
        } else {
            ResourceUtil.changeLang("en", this);

        }
        ResourceUtil.hideKeyboard(this);

        // Loaded once here; checkText relies on its api token to decide whether the user is logged
        // in.
        user = SharedPrefManager.getInstance(this).getUser();

        // Runs only after newsId is parsed, because the request URL is built from it.
        getDetails();

       sendImg.setOnClickListener(new View.OnClickListener() {
           @Override
           public void onClick(View view) {
                   // Nothing is sent unless checkText passes.
                   if (checkText()){
                       postComment();
                   }
           }
       });
    }

    /**
     * Sends a GET for this news id in the current language; the reply arrives in onCallBackResult
     * with the News tag. When offline, it only shows an alert and the screen stays empty.
     */
    private void getDetails() {

        if (ResourceUtil.isNetworkAvailable(this)) {
            new WebRequestOkHttp3(this, "https://egypets.example/api/news/" + newsId  +
                            "?lang=" + ResourceUtil.getCurrentLanguage(this), null, ActivityHelper.Tags.News, ActivityHelper.RequestType.Get);
        } else {
            ResourceUtil.showInternetAlert(this);
        }
    }

    /**
     * Builds a JSON body from the token, the comment text, the news id and the language, then
     * POSTs it. The reply comes back tagged postComment. If put throws, the body holds only the
     * fields added before the failure.
     */
    public void postComment() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("api_token", user.getApiToken());

            jsonObject.put("comment", mEditComment.getText().toString());

            jsonObject.put("news_id", newsId);

            jsonObject.put("lang",ResourceUtil.getCurrentLanguage(this));

        } catch (JSONException e) {
            e.printStackTrace();
        }

        RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), jsonObject.toString());

        new WebRequestOkHttp3(this, "https://egypets.example/api/news",
                body, ActivityHelper.Tags.postComment, ActivityHelper.RequestType.Post);
    }


    /**
     * Checks run in order: empty text first, then a missing token. Text made only of spaces is not
     * empty, so it passes.
     */
    private boolean checkText() {
        if (mEditComment.getText().toString().isEmpty()) {
            Toast.makeText(this, getString(R.string.r_comment), Toast.LENGTH_SHORT).show();
            return false;
        }
        else if (user.getApiToken() == null) {
            ResourceUtil.showAlertLogin(this);
            return false;
        }
        return true;
    }

    /**
     * The web layer may call this off the main thread, so all view work is posted to the UI
     * thread. Any parsing exception is caught and printed, and the views are left unchanged.
     */
    @Override
    public void onCallBackResult(final JSONObject model, final ActivityHelper.Tags tag) {
        NewsActivity.this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    // A null reply, for example from a failed request, is ignored silently.
                    if (model == null) {
                        return;
                    }
                    if (tag == ActivityHelper.Tags.postComment) {
                        // A missing "status" counts as failure, which shows the server's "message"
                        // or an empty toast.
                        boolean status = model.has("status") ? model.getBoolean("status") : false;
                        if (status) {

                            // The user is re-read from preferences so the local comment shows the
                            // current name and image.
                            user = SharedPrefManager.getInstance(NewsActivity.this).getUser();

                            String userName = user.getName();
                            String userImage=user.getImage();
                            NewsDetailesModel.CommentsBean.UserBean userBean=new NewsDetailesModel.CommentsBean.UserBean(0,userName,userImage);

                            // The field still holds the sent text here because it is cleared only
                            // after a successful post.
                            String coment = mEditComment.getText().toString();
                            String userImg= user.getImage();

                            // The comment is appended to the list already shown instead of
                            // reloading the news, and the list then scrolls to the last row.
                            // Before the news details have arrived there is no list yet to add it
                            // to.
                            if (commentModelArrayList != null) {
                                commentModelArrayList.add(new NewsDetailesModel.CommentsBean(5,coment,userImg,userBean));
                                commentAdapter.notifyDataSetChanged();
                                commentAdapter.notifyItemInserted(commentModelArrayList.size() - 1);
                                recycle_comment.scrollToPosition(commentAdapter.getItemCount() - 1);
                            }


                            // Cleared only on success; on failure the text stays so the user can
                            // resend it.
                            mEditComment.setText("");
                        }
                        else {
                            String msg = model.has("message") ? model.getString("message") : "";
                            Toast.makeText(NewsActivity.this, msg, Toast.LENGTH_SHORT).show();
                        }

                    } else if (tag == ActivityHelper.Tags.News) {
                        boolean status = model.has("status") ? model.getBoolean("status") : false;
                        if (status) {

                            JSONObject data;
                            // Missing "data", "comments" or "images" keys fall back to an empty
                            // object or array, so one absent part does not stop the rest from
                            // rendering. For example, no "images" gives an empty slider with
                            // NUM_PAGES 0.
                            if (model.has("data")) {
                                data = model.getJSONObject("data");
                            }else {
                                data=new JSONObject("{}");
                            }


                            JSONArray jsonArray;
                            if (data.has("comments")) {
                               jsonArray = data.getJSONArray("comments");
                            }else {
                                jsonArray=new JSONArray("[]");
                            }

                            JSONArray jsonArray_image;
                            if (data.has("images")) {
                                jsonArray_image = data.getJSONArray("images");
                            }else {
                                jsonArray_image=new JSONArray("[]");
                            }



                            // Gson maps the whole data object for the title and description, while
                            // the date is read straight from the JSON and becomes "" when missing.
                            newsDetailesModel = new Gson().fromJson(data.toString(),NewsDetailesModel.class);

                            String date           = data.has("date") ? data.getString("date") : "";



                            mSliderModelArrayList = new ArrayList<>();
                            mSliderModelArrayList = new Gson().fromJson(jsonArray_image.toString(),
                                    new TypeToken<ArrayList<String>>(){}.getType());

                            // A new adapter is created because the parsed list is a new object,
                            // not the one any earlier adapter held.
                            mBannerAdapter = new BannerAdapter(NewsActivity.this, mSliderModelArrayList);
                            mPager.setAdapter(mBannerAdapter);
                            // Runs after the slider list and pager adapter are set, because it
                            // counts pages from that list.
                            initIndicator();

                            commentModelArrayList = new ArrayList<>();
                            commentModelArrayList = new Gson().fromJson(jsonArray.toString(),
                                    new TypeToken<ArrayList<NewsDetailesModel.CommentsBean>>(){}.getType());

                            // The adapter gets the same list that the postComment branch later
                            // appends to.
                            commentAdapter = new CommentNewsAdapter(commentModelArrayList, NewsActivity.this, NewsActivity.this);
                            recycle_comment.setAdapter(commentAdapter);

                            mToolbar.setText(newsDetailesModel.getTitle());
                            title.setText(newsDetailesModel.getTitle());
                            // The qualified field is needed here because the local variable date
                            // shadows the text view.
                            NewsActivity.this.date.setText(date);
                            details.setText(newsDetailesModel.getDescription());

                        }

                    }

                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        });
    }

    /**
     * Attaches the indicator to the pager, sizes its dots, records the page count, starts the
     * auto-advance timer and keeps the counter in step with manual swipes.
     */
    private void initIndicator() {
        mCirclePageIndicator.setViewPager(mPager);
        final float density = getResources().getDisplayMetrics().density;
        // The radius is 4 dp converted to pixels; on a screen with density 2.0 that is 8 px.
        mCirclePageIndicator.setRadius(4 * density);
        NUM_PAGES =mSliderModelArrayList.size();

        final Handler handler = new Handler();
        final Runnable Update = new Runnable() {

            public void run() {
                // Wraps after the last page. With 3 pages, ticks show pages 0, 1 and 2 while
                // currentPage climbs to 3, and the next tick resets it to 0.
                if (currentPage == NUM_PAGES) {
                    currentPage = 0;
                }

                // Post-increment shows the page at currentPage, then advances the counter for the
                // next tick.
                mPager.setCurrentItem(currentPage++, true);
            }
        };
        // Timer runs its task on a background thread, so each tick is posted to the main-thread
        // Handler before touching the ViewPager. The first tick comes 3000 ms after setup, then
        // one every 3000 ms. onDestroy cancels it.
        swipeTimer = new Timer();
        swipeTimer.schedule(new TimerTask() {
            @Override
            public void run() {

                handler.post(Update);

            }
        }, 3000, 3000);

        mCirclePageIndicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int pos, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int pos) {
                // Points the shared counter at the page after the one now selected, including
                // pages the user swipes to by hand, so the next tick moves on.
                currentPage =pos + 1;

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

    }
    // Listener of the Menu item
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow reports android.R.id.home and is handled as a back press; other
        // items go to the superclass.
        int id = item.getItemId();

        if (id == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

}
