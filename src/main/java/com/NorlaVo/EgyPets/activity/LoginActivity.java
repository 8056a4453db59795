/*
 * Signs a user in. The login button checks the email and then the password, then posts them with
 * the language and device id. The forget link checks only the email and posts it. Both replies
 * reach onCallBackResult, which tells them apart by tag: a successful login stores the returned
 * user and finishes with RESULT_OK, while a forget reply only shows its message.
 */
package com.NorlaVo.EgyPets.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.util.Patterns;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import com.NorlaVo.EgyPets.R;
import com.NorlaVo.EgyPets.model.UserModel;
import com.NorlaVo.EgyPets.utilities.ActivityHelper;
import com.NorlaVo.EgyPets.utilities.BaseActivity;
import com.NorlaVo.EgyPets.utilities.ResourceUtil;
import com.NorlaVo.EgyPets.utilities.SharedPrefManager;
import com.NorlaVo.EgyPets.utilities.URLS;
import com.NorlaVo.EgyPets.view.MyButton;
import com.NorlaVo.EgyPets.view.MyEditText;
import com.NorlaVo.EgyPets.view.MyTextView;
import com.NorlaVo.EgyPets.web.WebRequestOkHttp3;
import com.google.gson.Gson;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sign-in screen. It signs in with email and password, can ask for a forgotten password and opens
 * the sign-up screen; a signed-in user is stored and the screen closes with RESULT_OK.
 */
public class LoginActivity extends BaseActivity implements View.OnClickListener {

    MyTextView mTextToolTile, mTextForget, mTextSignUp;
    MyEditText mEditEmail, mEditPassword;
    MyButton mButtonLogin;
    Toolbar toolbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        init();
    }

    private void init() {

        // toolbar
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        setTitle("");
        // English gets the left-pointing arrow drawable; any other language gets the other back
        // drawable.
        if (ResourceUtil.getCurrentLanguage(LoginActivity.this).equals("en")) {
            getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_keyboard_arrow_left_black);
        } else {
            getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_back_button);
        }

        mTextToolTile = (MyTextView) findViewById(R.id.toolbar_title);
        mTextToolTile.setText(R.string.login_title);

        mEditEmail = (MyEditText) findViewById(R.id.edit_login_email);
        mEditPassword = (MyEditText) findViewById(R.id.edit_login_password);
        mButtonLogin = (MyButton) findViewById(R.id.btn_login);
        mTextForget = (MyTextView) findViewById(R.id.text_forget);
        mTextSignUp = (MyTextView) findViewById(R.id.text_sign_up);

        mButtonLogin.setOnClickListener(this);
        mTextForget.setOnClickListener(this);
        mTextSignUp.setOnClickListener(this);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_login:
                // && stops at the first failing check, so a bad email shows one toast and the
                // password is never checked.
                if (checkEmail() && checkPassword()) {
                    callLogin();
                }
                break;
            case R.id.text_forget:
                // A reset request needs only the email, so the password field may be empty here.
                if (checkEmail()) {
                    callForget();
                }
                break;
            case R.id.text_sign_up:
                // Request code 1: a RESULT_OK from the sign-up screen closes this screen too.
                startActivityForResult(new Intent(LoginActivity.this, RegisterActivity.class), 1);
                break;
        }
    }

    /**
     * The same email checks and toasts as the sign-up form: empty first, then the format.
     */
    private boolean checkEmail() {
        if (mEditEmail.getText().toString().isEmpty()) {
            Toast.makeText(LoginActivity.this, getString(R.string.r_email), Toast.LENGTH_SHORT).show();
            return false;
        } else if (!Patterns.EMAIL_ADDRESS.matcher(mEditEmail.getText().toString()).matches()) {
            Toast.makeText(LoginActivity.this, getString(R.string.r_email_confirm), Toast.LENGTH_SHORT).show();
            return false;
        }
        return true;
    }

    /**
     * Only emptiness is checked; any non-empty password is sent exactly as typed.
     */
    private boolean checkPassword() {
        if (mEditPassword.getText().toString().isEmpty()) {
            Toast.makeText(LoginActivity.this, getString(R.string.r_password), Toast.LENGTH_SHORT).show();
            return false;
        }
        return true;
    }

    private void callLogin() {
        if (ResourceUtil.isNetworkAvailable(this)) {
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("lang", ResourceUtil.getCurrentLanguage(LoginActivity.this));
                jsonObject.put("email", mEditEmail.getText().toString());
                jsonObject.put("password", mEditPassword.getText().toString());
                // The device id goes along with the login, and ResourceUtil supplies its value.
                jsonObject.put("device_id", ResourceUtil.getDeviceId(LoginActivity.this));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), jsonObject.toString());
            // The Login tag sends the reply to the sign-in branch of onCallBackResult; the request
            // is a POST.
            new WebRequestOkHttp3(LoginActivity.this, URLS.Login, body, ActivityHelper.Tags.Login, ActivityHelper.RequestType.Post);
        } else {
            ResourceUtil.showInternetAlert(LoginActivity.this);
        }
    }

    private void callForget() {
        if (ResourceUtil.isNetworkAvailable(this)) {
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("lang", ResourceUtil.getCurrentLanguage(LoginActivity.this));
                jsonObject.put("email", mEditEmail.getText().toString());
            } catch (JSONException e) {
                e.printStackTrace();
            }
            RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), jsonObject.toString());
            // With the Forget tag, the reply only shows the server message and the screen stays
            // open.
            new WebRequestOkHttp3(LoginActivity.this, URLS.Forget, body, ActivityHelper.Tags.Forget, ActivityHelper.RequestType.Post);
        } else {
            ResourceUtil.showInternetAlert(LoginActivity.this);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The sign-up screen has already stored the new user.
        if (requestCode == 1 && resultCode == RESULT_OK) {
            setResult(Activity.RESULT_OK, new Intent());
            finish();
        }
    }

    /**
     * Toasts and navigation touch the UI, so the reply is handled on the UI thread. The server
     * message is shown both ways.
     */
    @Override
    public void onCallBackResult(final JSONObject result, final ActivityHelper.Tags tags) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    if (result == null)
                        return;
                    // Both values are read before the tag check so that both branches can use
                    // them: a missing status is false and a missing message is empty.
                    boolean status = result.has("status") ? result.getBoolean("status") : false;
                    String message = result.has("message") ? result.getString("message") : "";
                    if (tags == ActivityHelper.Tags.Login) {
                        Toast.makeText(LoginActivity.this, message, Toast.LENGTH_SHORT).show();
                        if (status) {
                            // If data is missing, the result is a UserModel with default fields,
                            // and that model is still stored.
                            JSONObject userJsonObject = result.has("data") ? result.getJSONObject("data") : new JSONObject("{}");
                            UserModel userModel = new Gson().fromJson(userJsonObject.toString(), UserModel.class);
                            SharedPrefManager.getInstance(LoginActivity.this).userLogin(userModel);
                            // RESULT_OK with an empty intent tells the starting screen that a user
                            // is now stored.
                            setResult(Activity.RESULT_OK, new Intent());
                            finish();
                        }
                    } else if (tags == ActivityHelper.Tags.Forget) {
                        Toast.makeText(LoginActivity.this, message, Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }
}
