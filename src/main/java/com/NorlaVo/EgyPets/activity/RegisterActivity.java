/*
 * Collects a new account's details, checks them on the device, and posts them as JSON to the
 * server, optionally with a profile photo. Tapping the photo opens a dialog at the bottom of the
 * screen that offers the camera (request 888) or the gallery (request 444). onActivityResult turns
 * the returned image into a bitmap, shows it, and stores it as a Base64 JPEG in imageEncode, then
 * sets isImage; callRegister reads that state later. The register button runs checkText and, only
 * when every check passes, callRegister, whose reply comes back through onCallBackResult with the
 * Register tag. On a true status the returned user is saved as logged in, RESULT_OK is set and the
 * screen closes; otherwise the server's message is shown.
 */
package com.NorlaVo.EgyPets.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v7.widget.Toolbar;
import android.util.Base64;
import android.util.Patterns;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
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
import com.google.gson.Gson;

import java.io.ByteArrayOutputStream;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.json.JSONException;
import org.json.JSONObject;

public class RegisterActivity extends BaseActivity implements View.OnClickListener {


    MyTextView mTextToolTile, mTextTerms;
    MyEditText mEditUser, mEditConfirm, mEditEmail, mEditPassword, mEditMobile;
    LinearLayout mLinearTerms;
    ImageView mImageUser;
    Toolbar toolbar;
    CheckBox mCheckBoxTerms;
    MyButton mButtonRegister;
    /**
     * Base64 JPEG of the chosen photo; callRegister sends it only when isImage is true, so the
     * empty default is never posted as an image.
     */
    String imageEncode = "";
    Bitmap bitmapImage = null;
    boolean isImage = false;

    /**
     * FCM token read in init from the "FCM_TOKEN" preferences file under the key of the same name;
     * it is an empty string when nothing was saved and is sent as is.
     */
    String device_token;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);
        init();
    }


    private void init() {

        // toolbar
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        setTitle("");
        // English gets the left-arrow icon; any other language code gets the alternative back
        // icon.
        if (ResourceUtil.getCurrentLanguage(RegisterActivity.this).equals("en")) {
            getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_arrow_left);
        } else {
            getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_back_button);
        }

        //Text view
        mTextToolTile = (MyTextView) findViewById(R.id.toolbar_title);
        mTextToolTile.setText(R.string.title_register);

        //Edit text
        mEditUser = (MyEditText) findViewById(R.id.edit_register_name);
        mEditConfirm = (MyEditText) findViewById(R.id.edit_register_confirm);
        mEditEmail = (MyEditText) findViewById(R.id.edit_register_email);
        mEditPassword = (MyEditText) findViewById(R.id.edit_register_password);
        mEditMobile = (MyEditText) findViewById(R.id.edit_register_mobile);

        //LinearLayout Terms
        mLinearTerms = (LinearLayout) findViewById(R.id.linear_terms);

        //Button
        mButtonRegister = (MyButton) findViewById(R.id.btn_register);

        //CheckBox
        mCheckBoxTerms = (CheckBox) findViewById(R.id.checkbox_terms);

        //TextView Terms
        mTextTerms = (MyTextView) findViewById(R.id.text_terms);

        //Image
        mImageUser = (ImageView) findViewById(R.id.user_image);

        // OR-ing in the underline flag keeps whatever paint flags the view already had.
        mTextTerms.setPaintFlags(mTextTerms.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);

        SharedPreferences sharedPreferences = getSharedPreferences("FCM_TOKEN", Context.MODE_PRIVATE);
        device_token = sharedPreferences.getString("FCM_TOKEN", "");

        // Set listener
        mButtonRegister.setOnClickListener(this);
        mLinearTerms.setOnClickListener(this);
        mImageUser.setOnClickListener(this);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();

        switch (id) {
            case android.R.id.home:
                onBackPressed();
                return true;
            default:
                return super.onOptionsItemSelected(item);

        }

    }

    @Override
    public void onClick(View v) {


        switch (v.getId()) {

            case R.id.linear_terms:
                startActivity(new Intent(RegisterActivity.this, TermsActivity.class));
                break;

            case R.id.btn_register:
                // The request is made only after every field passes; a failed check has already
                // shown its own toast.
                if (checkText()) {
                    callRegister();
                }
                break;
            case R.id.user_image:
                showgallary();

                break;
        }

    }

    /**
     * Checks stop at the first failure and show exactly one toast, in this order: name, email
     * present, email format, mobile, password, confirmation, match, terms. For example, an empty
     * name and a malformed email show only the name message. Text is not trimmed, so a field
     * holding only spaces counts as filled.
     */
    private boolean checkText() {

        if (mEditUser.getText().toString().isEmpty()) {
            Toast.makeText(RegisterActivity.this, getString(R.string.r_name), Toast.LENGTH_SHORT).show();
            return false;
        } else if (mEditEmail.getText().toString().isEmpty()) {
            Toast.makeText(RegisterActivity.this, getString(R.string.r_email), Toast.LENGTH_SHORT).show();
            return false;

        } else if (!Patterns.EMAIL_ADDRESS.matcher(mEditEmail.getText().toString()).matches()) {
            Toast.makeText(RegisterActivity.this, getString(R.string.r_email_confirm), Toast.LENGTH_SHORT).show();
            return false;
        } else if (mEditMobile.getText().toString().isEmpty()) {
            Toast.makeText(RegisterActivity.this, getString(R.string.r_mobile), Toast.LENGTH_SHORT).show();
            return false;
        } else if (mEditPassword.getText().toString().isEmpty()) {
            Toast.makeText(RegisterActivity.this, getString(R.string.r_password), Toast.LENGTH_SHORT).show();
            return false;
        } else if (mEditConfirm.getText().toString().isEmpty()) {
            Toast.makeText(RegisterActivity.this, getString(R.string.r_confirm), Toast.LENGTH_SHORT).show();
            return false;
        } else if (!mEditConfirm.getText().toString().equals(mEditPassword.getText().toString())) {
            Toast.makeText(RegisterActivity.this, getString(R.string.r_identical), Toast.LENGTH_SHORT).show();
            return false;

        } else if (!mCheckBoxTerms.isChecked()) {
            Toast.makeText(RegisterActivity.this, getString(R.string.r_terms), Toast.LENGTH_SHORT).show();
            return false;

        } else {
            return true;
        }

    }

    /**
     * Builds and sends the request only when a network is available; otherwise it shows the
     * internet alert and nothing is sent.
     */
    private void callRegister() {

        if (ResourceUtil.isNetworkAvailable(this)) {

            JSONObject jsonObject = new JSONObject();

            try {
                jsonObject.put("lang", ResourceUtil.getCurrentLanguage(RegisterActivity.this));
                jsonObject.put("name", mEditUser.getText().toString());
                jsonObject.put("password", mEditPassword.getText().toString());
                jsonObject.put("email", mEditEmail.getText().toString());
                jsonObject.put("phone", mEditMobile.getText().toString());
                jsonObject.put("device_id", ResourceUtil.getDeviceId(RegisterActivity.this));
                jsonObject.put("device_token", device_token);

                // The image fields are added only after a photo was picked; "JPEG" matches the
                // format that encodeImage compresses to.
                if (isImage) {

                    jsonObject.put("image", imageEncode);
                    jsonObject.put("image_extension", "JPEG");

                }

            } catch (JSONException e) {
                e.printStackTrace();
            }

            // The JSON text goes out as a UTF-8 JSON body.
            RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), jsonObject.toString());
            // The request is sent by the constructor; the result arrives in onCallBackResult
            new WebRequestOkHttp3(RegisterActivity.this, "https://app.example/api/registerUser", body, ActivityHelper.Tags.Register, ActivityHelper.RequestType.Post);

        } else {

            ResourceUtil.showInternetAlert(RegisterActivity.this);
        }

    }

    /**
     * The handling is wrapped in runOnUiThread so that toasts and closing the screen happen on the
     * UI thread, whatever thread delivers the result.
     */
    @Override
    public void onCallBackResult(final JSONObject result, final ActivityHelper.Tags tags) {

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    // A null result is ignored silently: no toast, and the screen stays open.
                    if (result == null) {
                        return;
                    } else {

                        if (tags == ActivityHelper.Tags.Register) {

                            // A missing "status" counts as failure, which leads to the message
                            // branch.
                            boolean status = result.has("status") ? result.getBoolean("status") : false;
                            if (status) {

                                String message = result.has("message") ? result.getString("message") : "";

                                Toast.makeText(RegisterActivity.this, message, Toast.LENGTH_SHORT).show();
                                // A missing "data" falls back to an empty object, so Gson builds a
                                // UserModel with default fields instead of returning null.
                                JSONObject userJsonObject = result.has("data") ? result.getJSONObject("data") : new JSONObject("{}");


                                UserModel userModel;

                                userModel = new Gson().fromJson(userJsonObject.toString(), UserModel.class);
                                // This flow always sends a password, so the stored user is marked
                                // as having one.
                                userModel.setHas_password(true);
                                SharedPrefManager.getInstance(getApplicationContext()).userLogin(userModel);

                                // The result is set before leaving so that the calling screen
                                // receives RESULT_OK.
                                setResult(Activity.RESULT_OK, new Intent());
                                onBackPressed();

                            } else {

                                String message = result.has("message") ? result.getString("message") : "";
                                Toast.makeText(RegisterActivity.this, message, Toast.LENGTH_SHORT).show();

                            }

                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

    }

    /**
     * Inflates the three-option layout into an AlertDialog with a transparent background that sits
     * at the bottom without dimming the screen. Camera starts an image capture with request 888,
     * gallery calls openGallary with 444, and each of the three options dismisses the dialog.
     */
    public void showgallary() {
        final AlertDialog.Builder alert = new AlertDialog.Builder(this);

        LayoutInflater inflater = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final View dialoglayout = inflater.inflate(R.layout.custom_item_gallarey, null);
        final MyTextView camera = (MyTextView) dialoglayout.findViewById(R.id.camera);
        final MyTextView gallary = (MyTextView) dialoglayout.findViewById(R.id.gallary);
        final MyTextView cancel = (MyTextView) dialoglayout.findViewById(R.id.cancel);

        camera.setGravity(Gravity.CENTER);
        gallary.setGravity(Gravity.CENTER);
        cancel.setGravity(Gravity.CENTER);

        alert.setView(dialoglayout);

        final AlertDialog dialog = alert.create();
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        Window window = dialog.getWindow();
        WindowManager.LayoutParams wlp = window.getAttributes();

        wlp.gravity = Gravity.BOTTOM;
        // Clearing only the dim flag keeps the window's other flags as they were.
        wlp.flags &= ~WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        window.setAttributes(wlp);
        // The listeners are attached right after show on the same UI thread, so they are in place
        // before any tap can be processed.
        dialog.show();
        camera.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                startActivityForResult(i, 888);
                dialog.dismiss();
            }
        });
        gallary.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openGallary(444);
                dialog.dismiss();

            }
        });

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }

    /**
     * Compresses at JPEG quality 40 out of 100 to keep the request small; Base64.DEFAULT wraps the
     * output with line breaks.
     */
    private String encodeImage(Bitmap bm) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        bm.compress(Bitmap.CompressFormat.JPEG, 40, baos);
        byte[] b = baos.toByteArray();
        return Base64.encodeToString(b, Base64.DEFAULT);
    }

    private void openGallary(int REQUEST_CODE) {
        Intent photoPickerIntent = new Intent();
        photoPickerIntent.setType("image/*");
        photoPickerIntent.setAction(Intent.ACTION_GET_CONTENT);
        startActivityForResult(Intent.createChooser(photoPickerIntent, "Select Picture"), REQUEST_CODE);
    }




    /**
     * Branches on whether the returned intent carries a Uri: a gallery pick does, while the
     * camera's thumbnail result does not and is read from the extras instead. Only the gallery
     * branch also requires RESULT_OK.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        try {
            super.onActivityResult(requestCode, resultCode, data);


            Uri selectedImage = data.getData();
            if (selectedImage != null) {
                if (requestCode == 444 && resultCode == RESULT_OK && null != data) {
                    // Loads the full-size picture through the content resolver; if this throws,
                    // the previous bitmap and encoding stay unchanged.
                    bitmapImage = MediaStore.Images.Media.getBitmap(getContentResolver(), selectedImage);

                    mImageUser.setImageBitmap(bitmapImage);


                    imageEncode = encodeImage(bitmapImage);
                    // isImage is set only after encoding succeeds.
                    isImage = true;

                }
            } else {
                if (requestCode == 888) {
                    // The camera returns a thumbnail in the "data" extra
                    bitmapImage = (Bitmap) data.getExtras().get("data");
                    mImageUser.setImageBitmap(bitmapImage);
                    imageEncode = encodeImage(bitmapImage);
                    isImage = true;

                }
            }


        } catch (Exception e) {
            e.printStackTrace();

        }
    }
}
