/*
 * Sends one HTTP request through the com.squareup.okhttp client for either an activity or a
 * fragment and returns the parsed JSON reply to that owner. A constructor stores the target, body,
 * tag and method and at once calls onRequest. onRequest queues a loading dialog on the UI thread,
 * then builds and enqueues the request for that method. OkHttp then calls onFailure or onResponse
 * on its own worker thread; both dismiss the shared dialog and report to the owner through
 * onCallFailed or onCallBackResult, along with the tag.
 */
package com.NorlaVo.EgyPets.web;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;

import com.NorlaVo.EgyPets.R;
import com.NorlaVo.EgyPets.utilities.ActivityHelper;
import com.NorlaVo.EgyPets.utilities.BaseActivity;
import com.NorlaVo.EgyPets.utilities.BaseFragment;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;

import java.io.IOException;

import org.json.JSONObject;

/**
 * A new instance is needed per request: constructing one is what sends it, and the instance itself
 * is handed to enqueue as the Callback.
 */
public class WebRequestOkHttp implements Callback
{


    /**
     * Only one of these two is set, by whichever constructor runs; every callback checks
     * mBaseActivity first and otherwise uses mBaseFragment.
     */
    private BaseActivity mBaseActivity = null;
    private BaseFragment mBaseFragment = null;

    private String mLink ;
    private  RequestBody mFormBody;
    /**
     * Returned unchanged with each result or failure so the owner can tell which of its requests
     * answered.
     */
    private ActivityHelper.Tags TAG;
    private ActivityHelper.RequestType Type;

    private OkHttpClient  okHttpClient ;
    Context mContext ;

    AlertDialog dialog ;

    public WebRequestOkHttp(BaseActivity mBaseActivity, String mLink, RequestBody mFormBody, ActivityHelper.Tags TAG,ActivityHelper.RequestType mtype)
    {
        this.mBaseActivity = mBaseActivity;
        this.mLink = mLink;
        this.mFormBody = mFormBody;
        this.TAG = TAG;
        this.Type = mtype;
        this.mContext = mBaseActivity ;

        onRequest();
    }

    public WebRequestOkHttp(BaseFragment mBaseFragment, String mLink, RequestBody mFormBody, ActivityHelper.Tags TAG,ActivityHelper.RequestType mtype)
    {
        this.mBaseFragment = mBaseFragment;
        this.mLink = mLink;
        this.mFormBody = mFormBody;
        this.TAG = TAG;
        this.Type = mtype;
        // The fragment has to be attached here, because getActivity() supplies both this context
        // and, in onRequest, the activity whose UI thread shows the dialog.
        this.mContext = mBaseFragment.getActivity() ;
        onRequest();
    }


    public void onRequest()
    {


        // runOnUiThread runs the block at once on the UI thread and otherwise posts it, so the
        // dialog can appear after the request is enqueued.
        if(mBaseActivity != null){
            mBaseActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {

                    AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
                    builder.setView(mBaseActivity.getLayoutInflater().inflate(R.layout.loading_ui, null));

                    dialog = builder.create();
                    dialog.show();
                    dialog.setCanceledOnTouchOutside(false);
                    // A fixed 200 by 200 pixel window with a transparent background leaves only
                    // the loading_ui layout visible.
                    dialog.getWindow().setLayout(200, 200);
                    dialog.getWindow().setBackgroundDrawable( new ColorDrawable(Color.TRANSPARENT));

                }
            });
        }else if(mBaseFragment != null){
            mBaseFragment.getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {

                    AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
                    builder.setView(mBaseFragment.getLayoutInflater().inflate(R.layout.loading_ui, null));

                    dialog = builder.create();
                    dialog.show();
                    dialog.setCanceledOnTouchOutside(false);
                    dialog.getWindow().setLayout(200, 200);
                    dialog.getWindow().setBackgroundDrawable( new ColorDrawable(Color.TRANSPARENT));
                }
            });
        }




        // Any other value, including null, falls through to GET, which sends no body.
        if (Type == ActivityHelper.RequestType.Post) {

            onPost();
        } else if (Type == ActivityHelper.RequestType.Delete) {
            onDelete();

        } else if (Type == ActivityHelper.RequestType.Put) {
            onPut();
        } else {
            onGet();
        }


    }

    private void onPut() {
        okHttpClient = new OkHttpClient ();
        Request request = new Request.Builder()
                .addHeader("Content-Type" ,"application/json; charset=utf-8")
                .url(mLink)
                .put(mFormBody)
                .build();

        // enqueue returns immediately; the call runs on OkHttp's dispatcher and ends in onFailure
        // or onResponse of this object.
        okHttpClient .newCall(request).enqueue(this);
    }


    private void onDelete() {

        okHttpClient = new OkHttpClient ();
        Request request = new Request.Builder()
                .addHeader("Content-Type" ,"application/json; charset=utf-8")
                .url(mLink)
                .delete(mFormBody)
                .build();
        okHttpClient.newCall(request).enqueue(this);
    }

    public void onPost()
    {

        okHttpClient = new OkHttpClient ();
        Request request = new Request.Builder()
                .addHeader("Content-Type" ,"application/json; charset=utf-8")
                .url(mLink)
                .post(mFormBody)
                .build();

        okHttpClient .newCall(request).enqueue(this);
    }

    /**
     * mFormBody is ignored here, so a GET carries only the URL and the header.
     */
    public void onGet()
    {
        okHttpClient = new OkHttpClient ();
        Request request = new Request.Builder()
                .addHeader("Content-Type" ,"application/json; charset=utf-8")
                .url(mLink)
                .get()
                .build();

        okHttpClient .newCall(request).enqueue(this);
    }


    /**
     * Reached when the call cannot complete, such as on a connection or timeout error. It runs off
     * the UI thread, so owners must switch threads before touching views. Any exception here, the
     * owner's included, is only printed.
     */
    @Override
    public void onFailure(Request request, IOException e)
    {

        try {
            dialog.dismiss();
            if (mBaseActivity != null)
            mBaseActivity.onCallFailed(TAG);
        else
            mBaseFragment.onCallFailed(TAG);

        } catch (Exception e1) {
            e1.printStackTrace();
        }

    }

    @Override
    public void onResponse(Response response) throws IOException
    {
        JSONObject jsonObject = null;
        try
        {
            dialog.dismiss();
            String result = response.body().string();
            // A body that is not a JSON object, for example [] or an empty string, throws here and
            // leaves jsonObject null.
            jsonObject = new JSONObject(result);

            if (mBaseActivity != null)
                mBaseActivity.onCallBackResult(jsonObject, TAG);
            else
                mBaseFragment.onCallBackResult(jsonObject, TAG);


        }
        catch (Exception e)
        {
            // The listener gets null for a failure before the body is parsed; an exception thrown
            // by its own onCallBackResult is only printed, so it is never called twice. HTTP
            // status is never checked, so a JSON error body arrives here like a success.
            e.printStackTrace();

            if (jsonObject != null)
                return;
            if (mBaseActivity != null)
                mBaseActivity.onCallBackResult(null, TAG);
            else
                mBaseFragment.onCallBackResult(null, TAG);
        }

    }


}
