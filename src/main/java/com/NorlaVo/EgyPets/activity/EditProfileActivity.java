/*
 * Lets the signed-in user change their name, email, phone and photo. init fills the form from the
 * user held by SharedPrefManager. Tapping the photo opens a picker; the picked image is shown,
 * compressed and kept as Base64 until save. Save validates the form and sends a PUT carrying the
 * stored api_token, and onCallBackResult stores the returned user and leaves the screen.
 */
package com.NorlaVo.EgyPets.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Patterns;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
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
import com.squareup.picasso.Picasso;

import java.io.ByteArrayOutputStream;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Edits the signed-in user's name, email, phone and photo, and opens the change-password screen.
 * The updated user replaces the stored one.
 */
public class EditProfileActivity extends BaseActivity implements View.OnClickListener {

    MyTextView mTextToolTile, mTextChangePassword;
    MyEditText mEditName, mEditEmail, mEditMobile;
    ImageView mImageUser;
    MyButton mButtonSave;
    Toolbar toolbar;
    /**
     * Read once in init; it gives the form's starting values and the api_token sent with each
     * save.
     */
    UserModel user;
    /**
     * Base64 of the last picked photo; it is sent only when isImage is true.
     */
    String imageEncode = "";
    Bitmap bitmapImage = null;
    /**
     * Set only after a picked image has been decoded and encoded, so a failed pick leaves the save
     * without an image.
     */
    boolean isImage = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_profile);
        init();
    }

    private void init() {
        user = SharedPrefManager.getInstance(this).getUser();

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        // English gets the left-pointing arrow drawable; any other language gets the other back
        // drawable.
        if (ResourceUtil.getCurrentLanguage(this).equals("en")) {
            getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_keyboard_arrow_left_black);
        } else {
            getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_back_button);
        }
        setTitle("");
        mTextToolTile = (MyTextView) findViewById(R.id.toolbar_title);
        mTextToolTile.setText(R.string.profile_edit);

        mImageUser = (ImageView) findViewById(R.id.user_image);
        mEditName = (MyEditText) findViewById(R.id.edit_profile_name);
        mEditEmail = (MyEditText) findViewById(R.id.edit_profile_email);
        mEditMobile = (MyEditText) findViewById(R.id.edit_profile_mobile);
        mButtonSave = (MyButton) findViewById(R.id.btn_save);
        mTextChangePassword = (MyTextView) findViewById(R.id.text_change_password);

        mEditName.setText(user.getName());
        mEditEmail.setText(user.getEmail());
        mEditMobile.setText(user.getPhone());
        // TextUtils.isEmpty covers both null and an empty URL, and in those cases the layout's
        // default picture stays.
        if (!TextUtils.isEmpty(user.getImage()))
            Picasso.with(this).load(user.getImage()).fit().centerInside().into(mImageUser);

        mImageUser.setOnClickListener(this);
        mButtonSave.setOnClickListener(this);
        mTextChangePassword.setOnClickListener(this);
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
            case R.id.user_image:
                // 444 is the request code that onActivityResult checks to recognise the picker's
                // reply.
                openGallary(444);
                break;
            case R.id.btn_save:
                // callEdit runs only when every field check passes; otherwise checkText has
                // already shown the reason.
                if (checkText())
                    callEdit();
                break;
            case R.id.text_change_password:
                startActivity(new Intent(this, ChangePasswordActivity.class));
                break;
        }
    }

    /**
     * The sign-up form's checks and toasts, in its order; the first failure stops.
     */
    private boolean checkText() {
        if (mEditName.getText().toString().isEmpty()) {
            Toast.makeText(this, getString(R.string.r_name), Toast.LENGTH_SHORT).show();
            return false;
        } else if (mEditEmail.getText().toString().isEmpty()) {
            Toast.makeText(this, getString(R.string.r_email), Toast.LENGTH_SHORT).show();
            return false;
        } else if (!Patterns.EMAIL_ADDRESS.matcher(mEditEmail.getText().toString()).matches()) {
            Toast.makeText(this, getString(R.string.r_email_confirm), Toast.LENGTH_SHORT).show();
            return false;
        } else if (mEditMobile.getText().toString().isEmpty()) {
            Toast.makeText(this, getString(R.string.r_mobile), Toast.LENGTH_SHORT).show();
            return false;
        }
        return true;
    }

    private void callEdit() {
        if (ResourceUtil.isNetworkAvailable(this)) {
            JSONObject object = new JSONObject();
            try {
                object.put("lang", ResourceUtil.getCurrentLanguage(this));
                object.put("api_token", user.getApiToken());
                object.put("name", mEditName.getText().toString());
                object.put("email", mEditEmail.getText().toString());
                object.put("phone", mEditMobile.getText().toString());
                // The photo keys are sent only after a successful pick; otherwise the server gets
                // the text fields alone. The extension names the same JPEG format that encodeImage
                // compresses to.
                if (isImage) {
                    object.put("image", imageEncode);
                    object.put("image_extension", "JPEG");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), object.toString());
            // The reply comes back to onCallBackResult with the Edit tag, which is how this screen
            // recognises it.
            new WebRequestOkHttp3(this, URLS.updateProfile, body, ActivityHelper.Tags.Edit, ActivityHelper.RequestType.Put);
        } else {
            ResourceUtil.showInternetAlert(this);
        }
    }

    private String encodeImage(Bitmap bm) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // Quality is 40 on a 0 to 100 scale, which lowers detail and payload size. Base64.DEFAULT
        // also wraps the encoded text with line breaks.
        bm.compress(Bitmap.CompressFormat.JPEG, 40, baos);
        byte[] b = baos.toByteArray();
        return Base64.encodeToString(b, Base64.DEFAULT);
    }

    private void openGallary(int request_code) {
        Intent photoPickerIntent = new Intent();
        photoPickerIntent.setType("image/*");
        photoPickerIntent.setAction(Intent.ACTION_GET_CONTENT);
        startActivityForResult(Intent.createChooser(photoPickerIntent, "Select Picture"), request_code);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        try {
            super.onActivityResult(requestCode, resultCode, data);
            // A cancelled pick returns a code other than RESULT_OK, and data may be null, so
            // nothing changes in either case.
            if (requestCode == 444 && resultCode == RESULT_OK && null != data) {
                Uri selectedImageUri = data.getData();
                bitmapImage = MediaStore.Images.Media.getBitmap(getContentResolver(), selectedImageUri);
                mImageUser.setImageBitmap(bitmapImage);
                // isImage is set only after both decoding and encoding succeed; if either throws,
                // the catch leaves the previous flag and Base64 as they were.
                imageEncode = encodeImage(bitmapImage);
                isImage = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onCallBackResult(final JSONObject model, final ActivityHelper.Tags tag) {
        // This work is posted to the UI thread because it shows a toast and may close the screen.
        runOnUiThread(new Runnable() {
            public void run() {
                try {
                    if (model == null)
                        return;
                    if (tag == ActivityHelper.Tags.Edit) {
                        // A missing status counts as failure and a missing message gives an empty
                        // toast. The message is shown either way.
                        boolean status = model.has("status") ? model.getBoolean("status") : false;
                        String message = model.has("message") ? model.getString("message") : "";
                        Toast.makeText(EditProfileActivity.this, message, Toast.LENGTH_SHORT).show();
                        if (status) {
                            // If data is missing, the empty object parses to a UserModel with
                            // every field unset, and that model still replaces the stored user.
                            JSONObject userJsonObject = model.has("data") ? model.getJSONObject("data") : new JSONObject("{}");
                            UserModel userModel = new Gson().fromJson(userJsonObject.toString(), UserModel.class);
                            // userLogin overwrites the stored user with the server's copy, and the
                            // screen then goes back.
                            SharedPrefManager.getInstance(EditProfileActivity.this).userLogin(userModel);
                            onBackPressed();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }
}
