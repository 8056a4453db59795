/*
 * Performs one asynchronous HTTP call with the okhttp3 client for an activity or a fragment and
 * delivers the reply, parsed as a JSONObject, back to that owner. Either constructor records the
 * URL, body, tag and method and immediately runs onRequest. onRequest schedules a loading dialog
 * on the UI thread, then dispatches to the builder for the chosen method. The callbacks arrive on
 * OkHttp's thread, close the shared dialog and call onCallFailed or onCallBackResult on whichever
 * owner was given.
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

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONObject;

/**
 * Building an instance sends its request, and the object serves as its own Callback, so each
 * request needs a new instance.
 */
public class WebRequestOkHttp3 implements Callback {

    /**
     * The constructor used decides which of these is non-null; the callbacks test mBaseActivity
     * and fall back to mBaseFragment.
     */
    private BaseActivity mBaseActivity = null;
    private BaseFragment mBaseFragment = null;
    private ActivityHelper.RequestType Type;
    private RequestBody mFormBody;
    private String mLink;
    /**
     * Echoed back with every result or failure report, letting one owner route replies from
     * several requests.
     */
    private ActivityHelper.Tags TAG;

    /**
     * A fresh client is created for each request rather than shared between instances.
     */
    private OkHttpClient okHttpClient;
    Context mContext;

    AlertDialog dialog;

    public WebRequestOkHttp3(BaseActivity mBaseActivity, String mLink, RequestBody mFormBody, ActivityHelper.Tags TAG, ActivityHelper.RequestType mType) {
        this.mBaseActivity = mBaseActivity;
        this.mLink = mLink;
        this.mFormBody = mFormBody;
        this.TAG = TAG;
        this.Type = mType;
        this.mContext = mBaseActivity;
        onRequest();
    }


    public WebRequestOkHttp3(BaseFragment mBaseFragment, String mLink, RequestBody mFormBody, ActivityHelper.Tags TAG, ActivityHelper.RequestType mType) {
        this.mBaseFragment = mBaseFragment;
        this.mLink = mLink;
        this.mFormBody = mFormBody;
        this.TAG = TAG;
        this.Type = mType;
        // Unlike the activity constructor, the context here comes from getContext(), while
        // onRequest still uses getActivity() to reach the UI thread, so the fragment must be
        // attached before construction.
        this.mContext = mBaseFragment.getContext();
        onRequest();
    }


    public void onRequest() {
        //////////////// Loading //////////////////////
        if (mBaseActivity != null) {
            // runOnUiThread executes immediately when called on the UI thread and posts otherwise;
            // when posted, the request below can be enqueued before the dialog is created.
            mBaseActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {

                    AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
                    builder.setView(mBaseActivity.getLayoutInflater().inflate(R.layout.loading_ui, null));

                    dialog = builder.create();
                    dialog.show();
                    // Outside taps cannot close the loader, and the 200 by 200 pixel transparent
                    // window shows only the loading_ui view.
                    dialog.setCanceledOnTouchOutside(false);
                    dialog.getWindow().setLayout(200, 200);
                    dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

                }
            });
        } else if (mBaseFragment != null) {
            mBaseFragment.getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {

                    AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
                    builder.setView(mBaseFragment.getLayoutInflater().inflate(R.layout.loading_ui, null));

                    dialog = builder.create();
                    dialog.show();
                    dialog.setCanceledOnTouchOutside(false);
                    dialog.getWindow().setLayout(200, 200);
                    dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                }
            });
        }

        //////////////// Check type //////////////////////
        if (Type == ActivityHelper.RequestType.Post) {

            onPost();
        } else if (Type == ActivityHelper.RequestType.Delete) {
            onDelete();

        } else if (Type == ActivityHelper.RequestType.Put) {
            onPut();
        } else {
            // Anything that is not Post, Delete or Put, null included, ends up here as a GET
            // without a body.
            onGet();
        }


    }

    private void onPut() {
        okHttpClient = new OkHttpClient();
        Request request = new Request.Builder()
                .addHeader("Content-Type", "application/json; charset=utf-8")
                .url(mLink)
                .put(mFormBody)
                .build();

        // The call is queued and this method returns at once; OkHttp later invokes onFailure or
        // onResponse on this instance from a background thread.
        okHttpClient.newCall(request).enqueue(this);
    }


    private void onDelete() {

        okHttpClient = new OkHttpClient();
        Request request = new Request.Builder()
                .addHeader("Content-Type", "application/json; charset=utf-8")
                .url(mLink)
                .delete(mFormBody)
                .build();
        okHttpClient.newCall(request).enqueue(this);
    }

    public void onPost() {

        okHttpClient = new OkHttpClient();
        Request request = new Request.Builder()
                .addHeader("Content-Type", "application/json; charset=utf-8")
                .url(mLink)
                .post(mFormBody)
                .build();

        okHttpClient.newCall(request).enqueue(this);
    }

    /**
     * No body is attached for GET, so whatever mFormBody holds goes unused.
     */
    public void onGet() {
        okHttpClient = new OkHttpClient();
        Request request = new Request.Builder()
                .addHeader("Content-Type", "application/json; charset=utf-8")
                .url(mLink)
                .get()
                .build();

        okHttpClient.newCall(request).enqueue(this);
    }


    /**
     * OkHttp calls this for network errors, timeouts and cancelled calls. It runs off the main
     * thread, so the owner's onCallFailed must not touch views directly. Exceptions thrown in
     * here, the owner's included, are printed and swallowed.
     */
    @Override
    public void onFailure(Call call, IOException e) {
        //////////////// Call Back Failed //////////////////////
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
    public void onResponse(Call call, Response response) throws IOException {

        //////////////// Call Back Response //////////////////////
        JSONObject jsonObject = null;
        try {
            dialog.dismiss();
            // string() reads the whole body into memory and closes it, so the Response needs no
            // further closing.
            String result = response.body().string();
            // Anything but a JSON object, such as [] or an empty body, throws JSONException here
            // with jsonObject still null.
            jsonObject = new JSONObject(result);

            if (mBaseActivity != null)
                mBaseActivity.onCallBackResult(jsonObject, TAG);
            else
                mBaseFragment.onCallBackResult(jsonObject, TAG);


        } catch (Exception e) {
            // The listener receives null for a failure before the body is parsed; one thrown by
            // its own callback is only printed, so it is never invoked twice. Non-2xx responses
            // are not told apart from success.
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
