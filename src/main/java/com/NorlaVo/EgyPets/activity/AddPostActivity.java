/*
 * Lets a logged-in user write a new post or edit an existing one, with an optional photo from the
 * camera or gallery. When started with the "Edit" extra, onCreate reads the post's text, image
 * address and id, and init fills the form from them. A picked photo is shown, compressed to JPEG
 * and kept as a Base64 string; the send button then builds a JSON body and sends it through
 * WebRequestOkHttp3 as a create POST or an update PUT. The reply arrives in onCallBackResult,
 * which shows the server's message and closes the screen after a successful create.
 */
package com.NorlaVo.EgyPets.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v7.widget.Toolbar;
import android.util.Base64;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.Toast;

import com.NorlaVo.EgyPets.R;
import com.NorlaVo.EgyPets.utilities.ActivityHelper;
import com.NorlaVo.EgyPets.utilities.BaseActivity;
import com.NorlaVo.EgyPets.utilities.ResourceUtil;
import com.NorlaVo.EgyPets.utilities.SharedPrefManager;
import com.NorlaVo.EgyPets.view.MyEditText;
import com.NorlaVo.EgyPets.view.MyTextView;
import com.NorlaVo.EgyPets.web.WebRequestOkHttp3;
import com.squareup.picasso.Picasso;

import java.io.ByteArrayOutputStream;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.json.JSONException;
import org.json.JSONObject;

public class AddPostActivity extends BaseActivity implements View.OnClickListener {
    private ImageView mImagePost, mImageSend, mImageDel, mImageAttatch;
    private MyEditText mEditMessage;
    /**
     * Base64 JPEG of the last picked photo; it is sent only while isImage is true.
     */
    String imageEncode = "";
    Bitmap bitmapImage = null;
    /**
     * isImage is set when a new photo is picked and cleared by delete; isEdit marks edit mode;
     * isDel records that the existing photo was removed while editing.
     */
    boolean isImage = false, isEdit = false, isDel = false;
    Toolbar toolbar;
    MyTextView mTextToolTile;

    /**
     * Original post text and image address, filled only in edit mode.
     */
    String text, image;
    int postId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_post);
        isEdit = getIntent().getBooleanExtra("Edit", false);
        if (isEdit) {
            text = getIntent().getStringExtra("Text");
            image = getIntent().getStringExtra("Image");
            // postId is -1 when the extra is missing.
            postId = getIntent().getIntExtra("post_id", -1);
        }
        init();
    }

    private void init() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        // English uses a left-pointing arrow as the back icon and every other language a different
        // back icon.
        if (ResourceUtil.getCurrentLanguage(AddPostActivity.this).equals("en")) {
            getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_keyboard_arrow_left_black);
        } else {
            getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_back_button);
        }
        // The built-in title is cleared so only the custom toolbar title is shown.
        setTitle("");
        mTextToolTile = (MyTextView) findViewById(R.id.toolbar_title);
        mTextToolTile.setText(R.string.add_post);
        mImagePost = (ImageView) findViewById(R.id.image_post);
        mImageSend = (ImageView) findViewById(R.id.image_send_comment);
        mImageDel = (ImageView) findViewById(R.id.image_del);
        mImageAttatch = (ImageView) findViewById(R.id.attatch_image);
        mEditMessage = (MyEditText) findViewById(R.id.edit_text_comment);
        mImageAttatch.setOnClickListener(this);
        mImageSend.setOnClickListener(this);
        mImageDel.setOnClickListener(this);
        if (isEdit) {
            mTextToolTile.setText(R.string.edit);
            mEditMessage.setText(text);
            // An existing image shows the delete button and is loaded from its address, while
            // isImage stays false, so it is not sent again unless replaced.
            if(image!=null) {
                Picasso.with(this).load(image).fit().centerInside().into(mImagePost);
                mImageDel.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * An empty message is rejected with a toast; text made only of spaces still passes.
     */
    private boolean checkText() {
        if (mEditMessage.getText().toString().isEmpty()) {
            Toast.makeText(this, getString(R.string.r_post), Toast.LENGTH_SHORT).show();
            return false;
        }
        return true;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.attatch_image:
                showgallary();

                break;
            case R.id.image_del:
                // Removing the photo in edit mode sets isDel so that updatePost asks the server to
                // delete the original; in create mode it only drops the picked photo.
                if(isEdit){
                    isDel=true;
                }
                isImage = false;
                mImageDel.setVisibility(View.GONE);
                mImagePost.setImageResource(android.R.color.transparent);
                break;
            case R.id.image_send_comment:
                // A user who is not logged in gets the login prompt and no request; otherwise
                // empty text stops the send, and edit mode chooses update over create.
                if (SharedPrefManager.getInstance(AddPostActivity.this).isLoggedIn()) {
                    if (checkText()) {
                        if (isEdit) {
                            updatePost();
                        } else {
                            createPost();
                        }
                    }
                } else {
                    ResourceUtil.showAlertLogin(AddPostActivity.this);
                }

                break;
            default:
                break;
        }
    }

    /**
     * Builds the update body from the token, language, text and post id. A newly picked photo is
     * sent as image with its extension and takes priority; only without one does a delete send the
     * original image address as deleted_image. The reply comes back tagged EditPost.
     */
    public void updatePost() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("api_token", SharedPrefManager.getInstance(AddPostActivity.this).getUser().getApiToken());
            jsonObject.put("lang", ResourceUtil.getCurrentLanguage(AddPostActivity.this));
            jsonObject.put("text", mEditMessage.getText().toString());
            jsonObject.put("post_id", postId);
            if (isImage) {
                jsonObject.put("image", imageEncode);
                jsonObject.put("image_extension", "JPEG");
            } else {
                if (isDel) {
                    jsonObject.put("deleted_image", image);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        RequestBody requestBody = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), jsonObject.toString());
        new WebRequestOkHttp3(AddPostActivity.this, "https://api.example/api/updatePost", requestBody, ActivityHelper.Tags.EditPost, ActivityHelper.RequestType.Put);

    }

    /**
     * Builds the same body as updatePost without post_id or deletion, sends it as a POST, and the
     * reply comes back tagged createPost.
     */
    public void createPost() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("api_token", SharedPrefManager.getInstance(AddPostActivity.this).getUser().getApiToken());
            jsonObject.put("lang", ResourceUtil.getCurrentLanguage(AddPostActivity.this));
            jsonObject.put("text", mEditMessage.getText().toString());
            if (isImage) {
                jsonObject.put("image", imageEncode);
                jsonObject.put("image_extension", "JPEG");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        RequestBody requestBody = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), jsonObject.toString());
        new WebRequestOkHttp3(AddPostActivity.this, "https://api.example/api/createPost", requestBody, ActivityHelper.Tags.createPost, ActivityHelper.RequestType.Post);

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

    /**
     * Shows a dialog anchored to the bottom, with a transparent background and no dimming,
     * offering camera, gallery or cancel. Camera results return under request code 888 and gallery
     * results under 444, and each choice dismisses the dialog.
     */
    public void showgallary() {
        android.app.AlertDialog.Builder dialogBuilder = new android.app.AlertDialog.Builder(AddPostActivity.this);
        LayoutInflater inflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View dialogView = inflater.inflate(R.layout.custom_item_gallarey, null);
        final MyTextView camera = (MyTextView) dialogView.findViewById(R.id.camera);
        final MyTextView gallary = (MyTextView) dialogView.findViewById(R.id.gallary);
        final MyTextView cancel = (MyTextView) dialogView.findViewById(R.id.cancel);
        camera.setGravity(Gravity.CENTER);
        gallary.setGravity(Gravity.CENTER);
        cancel.setGravity(Gravity.CENTER);
        dialogBuilder.setView(dialogView);
        final AlertDialog dialog = dialogBuilder.create();
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        Window window = dialog.getWindow();
        WindowManager.LayoutParams wlp = window.getAttributes();
        wlp.gravity = Gravity.BOTTOM;
        wlp.flags &= ~WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        window.setAttributes(wlp);
        dialog.show();
        camera.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                startActivityForResult(cameraIntent, 888);
                dialog.dismiss();
            }
        });
        gallary.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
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
     * Compresses at JPEG quality 40 before Base64 encoding to keep the request body smaller;
     * Base64.DEFAULT inserts line breaks into the encoded text.
     */
    private String encodeImage(Bitmap bm) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        bm.compress(Bitmap.CompressFormat.JPEG, 40, baos);
        byte[] b = baos.toByteArray();
        return Base64.encodeToString(b, Base64.DEFAULT);
    }

    /**
     * Opens a chooser for any image type through ACTION_GET_CONTENT; the request code given here
     * comes back in onActivityResult.
     */
    private void openGallary(int request_code) {
        Intent photoPickerIntent = new Intent();
        photoPickerIntent.setType("image/*");
        photoPickerIntent.setAction(Intent.ACTION_GET_CONTENT);
        startActivityForResult(Intent.createChooser(photoPickerIntent, "Select Picture"),
                request_code);
    }

    /**
     * A gallery result carries a content URI, which is loaded as a full bitmap; a camera result
     * has no URI, only the small thumbnail bitmap in the "data" extra. Either way the photo is
     * shown, encoded and marked for sending, and any exception here is only printed.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        try {
            super.onActivityResult(requestCode, resultCode, data);
            Uri selectedImageUri = data.getData();
            if (selectedImageUri != null) {
                if (requestCode == 444 && resultCode == RESULT_OK
                        && null != data) {
                    bitmapImage = MediaStore.Images.Media.getBitmap(getContentResolver(), selectedImageUri);
                    mImagePost.setImageBitmap(bitmapImage);
                    imageEncode = encodeImage(bitmapImage);
                    mImageDel.setVisibility(View.VISIBLE);
                    isImage = true;
                }
            } else {
                if (requestCode == 888) {
                    bitmapImage = (Bitmap) data.getExtras().get("data");
                    mImagePost.setImageBitmap(bitmapImage);
                    imageEncode = encodeImage(bitmapImage);
                    mImageDel.setVisibility(View.VISIBLE);
                    isImage = true;
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The work is posted to the UI thread because it shows toasts and finishes the screen. A null
     * reply is ignored; a successful create sets RESULT_OK for the caller and leaves, while an
     * edit only shows the server's message, whether it succeeded or not.
     */
    @Override
    public void onCallBackResult(final JSONObject model, final ActivityHelper.Tags tag) {
        AddPostActivity.this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    if (model == null) {
                        return;
                    }

                    if (tag == ActivityHelper.Tags.createPost) {
                        // A missing status counts as failure, and a missing message gives an empty
                        // toast.
                        boolean isSuccess = model.has("status") ? model.getBoolean("status") : false;
                        if (isSuccess) {
                            String message = model.has("message") ? model.getString("message") : "";
                            Toast.makeText(AddPostActivity.this, message, Toast.LENGTH_SHORT).show();
                            Intent returnIntent = new Intent();
                            setResult(RESULT_OK, returnIntent);
                            onBackPressed();
                        } else {
                            String message = model.has("message") ? model.getString("message") : "";
                            Toast.makeText(AddPostActivity.this, message, Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        if (tag == ActivityHelper.Tags.EditPost) {
                            boolean isSuccess = model.has("status") ? model.getBoolean("status") : false;
                            if (isSuccess) {
                                String message = model.has("message") ? model.getString("message") : "";
                                Toast.makeText(AddPostActivity.this, message, Toast.LENGTH_SHORT).show();
                            } else {
                                String message = model.has("message") ? model.getString("message") : "";
                                Toast.makeText(AddPostActivity.this, message, Toast.LENGTH_SHORT).show();
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }
}
