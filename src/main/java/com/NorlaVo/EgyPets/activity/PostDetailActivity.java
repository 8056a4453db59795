/*
 * Shows one post and its comments, and lets the user add a comment. The post id from the launching
 * intent drives a details request. Every server reply comes back through onCallBackResult, which
 * switches on the request tag on the UI thread: the details reply fills the views and builds the
 * comment list, and each later page reply appends to that list. Reaching the bottom of the scroll
 * view requests the next page from the latest model's next_page_url. On back, the launcher gets
 * its position extra and the running comment count.
 */
package com.NorlaVo.EgyPets.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.text.util.Linkify;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.Toast;

import com.NorlaVo.EgyPets.Adapter.CommentAdapter;
import com.NorlaVo.EgyPets.R;
import com.NorlaVo.EgyPets.model.PostDetailModel;
import com.NorlaVo.EgyPets.utilities.ActivityHelper;
import com.NorlaVo.EgyPets.utilities.BaseActivity;
import com.NorlaVo.EgyPets.utilities.ResourceUtil;
import com.NorlaVo.EgyPets.utilities.SharedPrefManager;
import com.NorlaVo.EgyPets.view.MyEditText;
import com.NorlaVo.EgyPets.view.MyTextView;
import com.NorlaVo.EgyPets.web.WebRequestOkHttp3;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Also acts as the click listener for the send-comment icon, so all button handling goes through
 * onClick below.
 */
public class PostDetailActivity extends BaseActivity implements View.OnClickListener {


    MyTextView mTextToolTile;
    private MyTextView mTextUserName, mTextTime, mTextDescrption, mTextPostCount;
    Toolbar toolbar;
    ImageView mImagePost, mImageUser, mImageSendComment;
    NestedScrollView mNestedScrollView;
    RecyclerView mRececleComment;
    /**
     * Replaced by every details reply and every page reply, so the next_page_url read by
     * getDetailsPaganation always comes from the most recent page; null until the first details
     * reply arrives.
     */
    PostDetailModel postDetailModel;
    /**
     * count starts at the server's comments_no for the post, goes up by one per successful comment
     * and is returned as "com_num" when leaving.
     */
    int postId, count;
    LinearLayoutManager mLayoutManager;
    /**
     * True while a comment page request is outstanding; the scroll listener asks for no page while
     * it is set.
     */
    boolean isLoading = false;
    /**
     * Backing list handed to the adapter: created fresh by each details reply, then grown by page
     * replies and by locally added comments; null before the first details reply.
     */
    ArrayList<PostDetailModel.DataBeanX.CommentsBean.DataBean> commentModelArrayList;
    CommentAdapter commentAdapter;
    MyEditText mEditComment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_post_detail);
        ResourceUtil.changeLang(ResourceUtil.getCurrentLanguage(this), this);
        // init must run first because getDetails builds its URL from postId, which init parses
        // from the intent.
        init();
        onRefresh();

    }


    @Override
    public void onBackPressed() {

        // The result echoes the caller's "pos" extra (0 if absent) together with the current
        // comment count, and is set before super.onBackPressed finishes the screen.
        Intent intent =new Intent();
        intent.putExtra("pos",getIntent().getIntExtra("pos",0));
        intent.putExtra("com_num",count);
        setResult(RESULT_OK,intent);

        super.onBackPressed();
    }

    private void init() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        // Only "en" gets the left arrow; any other language code gets the other back icon.
        if (ResourceUtil.getCurrentLanguage(this).equals("en")) {
            getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_keyboard_arrow_left_black);
        } else {
            getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_back_button);

        }
        // Clears the default action bar title so only the custom toolbar_title text is visible.
        setTitle("");
        mTextToolTile = (MyTextView) findViewById(R.id.toolbar_title);
        mTextToolTile.setText(R.string.post_details);

        // The extra must be a numeric string; a missing or non-numeric value makes parseInt throw
        // NumberFormatException here.
        postId = Integer.parseInt(getIntent().getStringExtra("post_id"));

        mImagePost = (ImageView) findViewById(R.id.image_post);
        mImageUser = (ImageView) findViewById(R.id.image_user);
        mTextUserName = (MyTextView) findViewById(R.id.text_name);
        mTextTime = (MyTextView) findViewById(R.id.text_date);
        mNestedScrollView = (NestedScrollView) findViewById(R.id.nested);
        mImageSendComment = (ImageView) findViewById(R.id.image_send_comment);
        mEditComment = (MyEditText) findViewById(R.id.edit_text_comment);
        mTextDescrption = (MyTextView) findViewById(R.id.post_descption);
        mTextPostCount = (MyTextView) findViewById(R.id.post_count);
        mRececleComment = (RecyclerView) findViewById(R.id.recycle_comment);
        mRececleComment.setHasFixedSize(true);
        // With nested scrolling off the list scrolls as part of the NestedScrollView, which is why
        // paging listens to the scroll view and not to the RecyclerView.
        mRececleComment.setNestedScrollingEnabled(false);
        mLayoutManager = new LinearLayoutManager(this);
        mRececleComment.setLayoutManager(mLayoutManager);


        mImageSendComment.setOnClickListener(this);
        // Image height becomes two thirds of the screen width, e.g. 1080 px wide gives 1080 / 1.5
        // = 720 px; the params object is changed in place.
        int width = getWindowManager().getDefaultDisplay().getWidth();
        ViewGroup.LayoutParams mParams = mImagePost.getLayoutParams();
        mParams.height = (int) (width / 1.5);

        // Load the next page of comments once the scroll view reaches its bottom
        mNestedScrollView.getViewTreeObserver().addOnScrollChangedListener(new ViewTreeObserver.OnScrollChangedListener() {
            @Override
            public void onScrollChanged() {
                // The last child is the scroll content; diff is its bottom minus the viewport
                // bottom, e.g. content bottom 3000, height 1800, scrollY 1200 gives 3000 - 3000 =
                // 0, which triggers a page load.
                View view = mNestedScrollView.getChildAt(mNestedScrollView.getChildCount() - 1);

                int diff = (view.getBottom() - (mNestedScrollView.getHeight() + mNestedScrollView.getScrollY()));

                // A difference of 0 means the bottom of the scroll content lines up with the
                // bottom of the viewport. The isLoading check keeps repeated scroll events from
                // asking for the same page again while a request is still outstanding, and no page
                // is asked for before the details (with the first page's next_page_url) are here.
                if (diff == 0 && !isLoading && postDetailModel != null) {
                    getDetailsPaganation();
                }
            }

        });

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's home arrow goes through onBackPressed so the result intent is set the same
        // way as with the hardware back key.
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onRefresh() {
        getDetails();
        super.onRefresh();
    }

    private void getDetails() {
        // A GET with no body to the post-details URL with postId and the current language; the
        // reply is delivered to onCallBackResult tagged postDetail.
        if (ResourceUtil.isNetworkAvailable(this)) {
            new WebRequestOkHttp3(PostDetailActivity.this,
                    "https://service.example/api/getPostDetails/" + postId + "?lang=" + ResourceUtil.getCurrentLanguage(this), null,
                    ActivityHelper.Tags.postDetail, ActivityHelper.RequestType.Get);

        } else {
            ResourceUtil.showInternetAlert(this);
        }

    }

    private void getDetailsPaganation() {
        // The flag is set before the network and last-page checks. It goes back to false when
        // offline (nothing is sent) and when a postDetailPaganation reply, or a failed one,
        // arrives; after the last page it stays true.
        isLoading = true;
        if (ResourceUtil.isNetworkAvailable(this)) {
            // On the last page next_page_url is null, so no request is sent and isLoading is not
            // reset.
            if (postDetailModel.getData().getComments().getNext_page_url() != null) {
                new WebRequestOkHttp3(PostDetailActivity.this,
                        postDetailModel.getData().getComments().getNext_page_url(), null,
                        ActivityHelper.Tags.postDetailPaganation, ActivityHelper.RequestType.Get);
            }
        } else {
            isLoading = false;
            ResourceUtil.showInternetAlert(this);
        }

    }

    /**
     * Sends a JSON body with the stored user's api_token, the language and the given post id;
     * whatever the outcome, the reply's message is shown as a toast.
     */
    public void reportPost(int post_id) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("api_token", SharedPrefManager.getInstance(this).getUser().getApiToken());
            jsonObject.put("lang", ResourceUtil.getCurrentLanguage(this));
            jsonObject.put("post_id", post_id);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), jsonObject.toString());
        new WebRequestOkHttp3(PostDetailActivity.this,
                "https://service.example/api/reportPost", body,
                ActivityHelper.Tags.reportPost, ActivityHelper.RequestType.Post);
    }

    /**
     * The field is not cleared here; it keeps its text until a success reply, when the handler
     * reads it again for the local copy of the comment and then empties it.
     */
    public void postComment() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("api_token", SharedPrefManager.getInstance(this).getUser().getApiToken());
            jsonObject.put("text", mEditComment.getText().toString());
            // The id this screen was opened with, so sending does not wait for the details.
            jsonObject.put("post_id", postId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), jsonObject.toString());
        new WebRequestOkHttp3(PostDetailActivity.this,
                "https://service.example/api/postComment", body,
                ActivityHelper.Tags.postComment, ActivityHelper.RequestType.Post);
    }


    /**
     * Only a zero-length text is refused with a toast; text made only of spaces passes.
     */
    private boolean checkText() {
        if (mEditComment.getText().toString().isEmpty()) {
            Toast.makeText(this, getString(R.string.r_comment), Toast.LENGTH_SHORT).show();
            return false;
        }
        return true;
    }


    @Override
    public void onCallBackResult(final JSONObject model, final ActivityHelper.Tags tag) {
        // All handling runs inside runOnUiThread, so view and list changes below happen on the
        // main thread whatever thread delivers the reply.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {

                    // A null response is ignored without any message; a failed comment page lets a
                    // later scroll ask for it again.
                    if (model == null) {
                        if (tag == ActivityHelper.Tags.postDetailPaganation) {
                            isLoading = false;
                        }
                        return;
                    }
                    // A missing status counts as failure. Missing data, comments or rows fall back
                    // to an empty object or array, so a post with no comments yields an empty list
                    // instead of an exception.
                    if (tag == ActivityHelper.Tags.postDetail) {
                        boolean status;
                        if (model.has("status")) {
                            status = model.getBoolean("status");
                        } else {
                            status = false;
                        }
                        if (status) {
                            JSONObject data;
                            if (model.has("data")) {
                                data = model.getJSONObject("data");
                            } else {
                                data = new JSONObject("{}");
                            }

                            JSONObject comments;
                            if (data.has("comments")) {
                                comments = data.getJSONObject("comments");
                            } else {
                                comments = new JSONObject("{}");
                            }
                            JSONArray commentRows;
                            if (comments.has("data")) {
                                commentRows = comments.getJSONArray("data");
                            } else {
                                commentRows = new JSONArray("[]");
                            }
                            // The whole reply is parsed into the model for the post fields and
                            // next_page_url, while the rows are parsed separately into the list
                            // the adapter will hold.
                            postDetailModel = new Gson().fromJson(model.toString(), PostDetailModel.class);
                            commentModelArrayList = new ArrayList<>();
                            commentModelArrayList = new Gson().fromJson(commentRows.toString(),
                                    new TypeToken<ArrayList<PostDetailModel.DataBeanX.CommentsBean.DataBean>>() {
                                    }.getType());
                            // A new adapter on every details reply means a refresh drops any pages
                            // loaded before and starts again from the first page.
                            commentAdapter = new CommentAdapter(commentModelArrayList, PostDetailActivity.this, PostDetailActivity.this);
                            mRececleComment.setAdapter(commentAdapter);
                            // Must follow the model assignment above, since butDataToViews reads
                            // only postDetailModel.
                            butDataToViews();


                        } else {
                            String message = "";
                            if (model.has("message")) {
                                message = model.getString("message");
                            }
                            Toast.makeText(PostDetailActivity.this, message, Toast.LENGTH_SHORT).show();
                        }
                    } else if (tag == ActivityHelper.Tags.postDetailPaganation) {
                        // Reset before any parsing, so a failed status or a parse exception below
                        // still lets a later scroll retry.
                        isLoading = false;
                        boolean status;
                        if (model.has("status")) {
                            status = model.getBoolean("status");
                        } else {
                            status = false;
                        }
                        if (status) {
                            JSONObject data;
                            if (model.has("data")) {
                                data = model.getJSONObject("data");
                            } else {
                                data = new JSONObject("{}");
                            }

                            JSONObject comments;
                            if (data.has("comments")) {
                                comments = data.getJSONObject("comments");
                            } else {
                                comments = new JSONObject("{}");
                            }
                            JSONArray commentRows;
                            if (comments.has("data")) {
                                commentRows = comments.getJSONArray("data");
                            } else {
                                commentRows = new JSONArray("[]");
                            }
                            // The page reply carries the next page's URL, so replacing the model
                            // moves paging forward; e.g. the page 2 reply supplies the page 3 URL.
                            postDetailModel = new Gson().fromJson(model.toString(), PostDetailModel.class);
                            ArrayList<PostDetailModel.DataBeanX.CommentsBean.DataBean> nextPageComments;
                            nextPageComments = new Gson().fromJson(commentRows.toString(),
                                    new TypeToken<ArrayList<PostDetailModel.DataBeanX.CommentsBean.DataBean>>() {
                                    }.getType());

                            // Appends to the same list the adapter already holds, so one
                            // notifyDataSetChanged is enough to show the new rows.
                            commentModelArrayList.addAll(nextPageComments);
                            commentAdapter.notifyDataSetChanged();

                        } else {
                            String message = "";
                            if (model.has("message")) {
                                message = model.getString("message");
                            }
                            Toast.makeText(PostDetailActivity.this, message, Toast.LENGTH_SHORT).show();
                        }
                    } else if (tag == ActivityHelper.Tags.reportPost) {
                        boolean status;
                        if (model.has("status")) {
                            status = model.getBoolean("status");
                        } else {
                            status = false;
                        }
                        // Success and failure both show the server's message, or an empty toast
                        // when the reply has none.
                        if (status) {

                            String message = "";
                            if (model.has("message")) {
                                message = model.getString("message");
                            }
                            Toast.makeText(PostDetailActivity.this, message, Toast.LENGTH_SHORT).show();
                        } else {
                            String message = "";
                            if (model.has("message")) {
                                message = model.getString("message");
                            }
                            Toast.makeText(PostDetailActivity.this, message, Toast.LENGTH_SHORT).show();
                        }
                    } else if (tag == ActivityHelper.Tags.postComment) {
                        boolean status;
                        if (model.has("status")) {
                            status = model.getBoolean("status");
                        } else {
                            status = false;
                        }
                        if (status) {
                            // On success the comment is added locally, using the logged-in user's
                            // name and image, and appended to the end of the list. The details are
                            // not reloaded. Before the details have arrived there is no list yet
                            // to add it to.
                            PostDetailModel.DataBeanX.CommentsBean.DataBean.UserBeanX user
                                    = new PostDetailModel.DataBeanX.CommentsBean.DataBean.UserBeanX(0, SharedPrefManager.getInstance(PostDetailActivity.this).getUser().getName(), SharedPrefManager.getInstance(PostDetailActivity.this).getUser().getImage());
                            PostDetailModel.DataBeanX.CommentsBean.DataBean dataBean
                                    = new PostDetailModel.DataBeanX.CommentsBean.DataBean(5, mEditComment.getText().toString(),
                                    "", 0, 0, user);
                            if (commentModelArrayList != null) {
                                commentModelArrayList.add(dataBean);
                                commentAdapter.notifyDataSetChanged();
                                commentAdapter.notifyItemInserted(commentModelArrayList.size() - 1);
                                mRececleComment.scrollToPosition(commentAdapter.getItemCount() - 1);
                            }
                            // The field is emptied only on success, and count rises even when
                            // there is no list yet to show the comment in.
                            mEditComment.setText("");
                            count++;

                        } else {
                            // On failure the typed text stays in the field so the user can send it
                            // again.
                            String message = "";
                            if (model.has("message")) {
                                message = model.getString("message");
                            }
                            Toast.makeText(PostDetailActivity.this, message, Toast.LENGTH_SHORT).show();
                        }
                    }
                } catch (
                        Exception e
                        )

                {
                    // Any JSON or other exception while handling a reply is only printed; the user
                    // sees no message, and for a page reply isLoading has already been reset.
                    e.printStackTrace();
                }

            }
        });
    }

    /**
     * Fills the header views from postDetailModel, which must already hold a post with its user.
     */
    private void butDataToViews() {
        // Without an image URL (null or empty) the image view is hidden rather than left empty.
        if (!TextUtils.isEmpty(postDetailModel.getData().getPost().getImage())) {
            Picasso.with(this).load(postDetailModel.getData().getPost().getImage()).fit().centerInside().into(mImagePost);
        } else {
            mImagePost.setVisibility(View.GONE);
        }
        mTextDescrption.setText(postDetailModel.getData().getPost().getText());
        mTextUserName.setText(postDetailModel.getData().getPost().getUser().getName());
        if (!TextUtils.isEmpty(postDetailModel.getData().getPost().getUser().getImage())) {
            Picasso.with(this).load(postDetailModel.getData().getPost().getUser().getImage()).fit().centerInside().into(mImageUser);
        }
        // created_at is in seconds and is scaled to milliseconds, e.g. 1,000 s becomes 1,000,000
        // ms.
        long createdAtMillis = postDetailModel.getData().getPost().getCreated_at() * 1000L;
        ResourceUtil.countDownStart(ResourceUtil.getCompleteDate(createdAtMillis), mTextTime, this, createdAtMillis);
        // Link detection runs only when the text contains one of these substrings; a match on
        // "com" anywhere, such as in "comment", is enough, and Linkify then marks only what it
        // recognises as web URLs.
        if (postDetailModel.getData().getPost().getText().contains("http") || postDetailModel.getData().getPost().getText().contains("www")
                || postDetailModel.getData().getPost().getText().contains("com") || postDetailModel.getData().getPost().getText().contains(".com")) {
            Linkify.addLinks(mTextDescrption, Linkify.WEB_URLS);
            mTextDescrption.setLinkTextColor(Color.BLUE);
        }
        // The count is joined directly to the "comment" string resource with no separator added,
        // e.g. 12 followed by the resource text.
        mTextPostCount.setText(postDetailModel.getData().getPost().getComments_no() + getString(R.string.comment));
        // Resets count to the server value on every details reply, so comments added before a
        // refresh are counted again only through the new comments_no.
        count = postDetailModel.getData().getPost().getComments_no();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.image_send_comment:
                // A logged-out user gets the login alert and nothing is sent; a logged-in user
                // must also pass checkText first.
                if (SharedPrefManager.getInstance(this).isLoggedIn()) {
                    if (checkText()) {
                        postComment();
                    }
                } else {
                    ResourceUtil.showAlertLogin(this);
                }
                break;
        }
    }


}
