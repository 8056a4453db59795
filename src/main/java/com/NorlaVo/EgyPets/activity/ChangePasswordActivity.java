/*
 * Lets the signed-in user set a new password. The user loaded from shared preferences decides
 * whether the old-password field is shown and whether it is required. A tap on save runs checkText
 * and, only if that passes and the network is available, posts the fields as JSON. The server's
 * reply comes back through onCallBackResult. On success a toast is shown and the screen closes; on
 * failure only the toast is shown.
 */
package com.NorlaVo.EgyPets.activity;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import com.NorlaVo.EgyPets.R;
import com.NorlaVo.EgyPets.model.UserModel;
import com.NorlaVo.EgyPets.utilities.ActivityHelper;
import com.NorlaVo.EgyPets.utilities.BaseActivity;
import com.NorlaVo.EgyPets.utilities.ResourceUtil;
import com.NorlaVo.EgyPets.utilities.SharedPrefManager;
import com.NorlaVo.EgyPets.view.MyButton;
import com.NorlaVo.EgyPets.view.MyEditText;
import com.NorlaVo.EgyPets.view.MyTextView;
import com.NorlaVo.EgyPets.web.WebRequestOkHttp3;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Handles its own save-button clicks, and receives the network reply through the base class
 * callback under the changePassword tag.
 */
public class ChangePasswordActivity extends BaseActivity implements View.OnClickListener {
    //toolbar title
    MyTextView mTextToolTile;
    MyEditText mEditOld;
    MyEditText mEditNew;
    MyEditText mEditConf;

    MyButton mButtonSave;
    MyTextView mTextOld;
    /**
     * Read once in init. Its has-password flag controls the old-password field's visibility and
     * checkText's first test, and its api token authenticates the request.
     */
    UserModel user;

    Toolbar toolbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_password);
        init();
    }

    private void init() {
        // Must run before the visibility check below and before any click, since both read user.
        user = SharedPrefManager.getInstance(this).getUser();

        //toolbar
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        // Only "en" gets the left-arrow icon; every other language gets the back-button drawable.
        if (ResourceUtil.getCurrentLanguage(this).equals("en"))
            getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_keyboard_arrow_left_black);
        else
            getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_back_button);
        // Clears the action bar title so only the custom toolbar_title text shows.
        setTitle("");
        //toolbar title
        mTextToolTile = (MyTextView) findViewById(R.id.toolbar_title);
        mTextToolTile.setText(R.string.change_password);


        //views
        mEditOld = (MyEditText) findViewById(R.id.edit_old_password);
        mTextOld = (MyTextView) findViewById(R.id.text_old);
        mEditNew = (MyEditText) findViewById(R.id.edit_new_password);
        mEditConf = (MyEditText) findViewById(R.id.edit_conf_password);
        mButtonSave = (MyButton) findViewById(R.id.btn_save);

        // A user without a password has nothing to confirm, so the old-password field and its
        // label are hidden, matching checkText skipping that field.
        if (!user.isHas_password()) {
            mEditOld.setVisibility(View.GONE);
            mTextOld.setVisibility(View.GONE);
        }

        //on click
        mButtonSave.setOnClickListener(this);
    }

    /**
     * Shows a toast and returns false at the first empty field, checked in this order: old (only
     * when the user has a password), new, confirm; then when the confirmation differs from the new
     * password.
     */
    private boolean checkText() {
        if (user.isHas_password()) {
            if (mEditOld.getText().toString().isEmpty()) {
                Toast.makeText(this, getString(R.string.r_password), Toast.LENGTH_SHORT).show();
                return false;
            }
        }

        if (mEditNew.getText().toString().isEmpty()) {
            Toast.makeText(this, getString(R.string.r_password), Toast.LENGTH_SHORT).show();
            return false;
        }

        if (mEditConf.getText().toString().isEmpty()) {
            Toast.makeText(this, getString(R.string.r_password), Toast.LENGTH_SHORT).show();
            return false;
        }

        if (!mEditConf.getText().toString().equals(mEditNew.getText().toString())) {
            Toast.makeText(this, getString(R.string.r_identical), Toast.LENGTH_SHORT).show();
            return false;
        }

        return true;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_save:
                // A failing check has already shown its toast, so nothing more is done here.
                if (checkText())
                    callEdit();
                break;
        }
    }

    @Override
    public boolean onOptionsItemSelected (MenuItem item){
        switch (item.getItemId()) {
            case android.R.id.home:
                // The toolbar's home arrow behaves like the back button.
                onBackPressed();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void callEdit() {
        // When offline only the alert is shown; nothing is queued or retried.
        if (ResourceUtil.isNetworkAvailable(this)) {


            JSONObject object = new JSONObject();
            try {
                object.put("lang", ResourceUtil.getCurrentLanguage(this));
                object.put("api_token", user.getApiToken());
                object.put("new_password", mEditNew.getText().toString());
                // The "password" key carries the old password and is always added, even when its
                // field is hidden, holding whatever text that field has.
                object.put("password", mEditOld.getText().toString());

            } catch (JSONException e) {
                // A failed put is only logged, and the body is built from whatever keys were
                // already added.
                e.printStackTrace();
            }
            RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"),
                    object.toString());

            // The reply is expected in onCallBackResult under the changePassword tag.
            new WebRequestOkHttp3(this, "https://classifieds.example/api/changePassword", body, ActivityHelper.Tags.changePassword, ActivityHelper.RequestType.Post);
        } else {
            ResourceUtil.showInternetAlert(this);
        }
    }


    @Override
    public void onCallBackResult(final JSONObject model, final ActivityHelper.Tags tag) {
        // Wrapped in runOnUiThread so the toasts and onBackPressed run on the main thread,
        // whichever thread delivers the result.
        runOnUiThread(new Runnable() {
            public void run() {
                try {
                    // A null reply is ignored silently, and the form stays as it is.
                    if (model == null)
                        return;
                    if (tag == ActivityHelper.Tags.changePassword) {
                        // A reply without "status" counts as failure. A missing "message" gives an
                        // empty toast in either branch.
                        boolean status = model.has("status") ? model.getBoolean("status") : false;
                        if (status) {

                            String message = model.has("message") ? model.getString("message") : "";
                            Toast.makeText(ChangePasswordActivity.this, message, Toast.LENGTH_SHORT).show();
                            // Success closes the screen; failure leaves the fields filled so the
                            // user can retry.
                            onBackPressed();

                        } else {
                            String message = model.has("message") ? model.getString("message") : "";
                            Toast.makeText(ChangePasswordActivity.this, message, Toast.LENGTH_SHORT).show();
                        }
                    }
                } catch (Exception e) {
                    // Any JSON error while reading the reply is only logged, and the screen stays
                    // open.
                    e.printStackTrace();
                }
            }
        });
    }
}
