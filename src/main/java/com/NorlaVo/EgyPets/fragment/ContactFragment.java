/*
 * A contact form: the user fills in name, mobile and message, and taps the button. checkText
 * validates the fields, callAddContactUs posts them as JSON, and onCallBackResult shows the
 * server's message. The fields are cleared only when the server reports success, so a failed send
 * keeps the user's text.
 */
package com.NorlaVo.EgyPets.fragment;

import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.NorlaVo.EgyPets.R;
import com.NorlaVo.EgyPets.utilities.ActivityHelper;
import com.NorlaVo.EgyPets.utilities.BaseFragment;
import com.NorlaVo.EgyPets.utilities.ResourceUtil;
import com.NorlaVo.EgyPets.view.MyButton;
import com.NorlaVo.EgyPets.view.MyEditText;
import com.NorlaVo.EgyPets.web.WebRequestOkHttp3;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.json.JSONException;
import org.json.JSONObject;

public class ContactFragment extends BaseFragment implements View.OnClickListener {

    MyEditText mEditName, mEditMobile, mEditMessage ;
    MyButton mButtonContact ;
    View root_view ;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        root_view = inflater.inflate(R.layout.fragment_contact, container, false);
        init();
        return root_view ;
    }

    private void init() {
        mEditName       =   (MyEditText)root_view.findViewById(R.id.edit_contact_name);
        mEditMobile     =   (MyEditText)root_view.findViewById(R.id.edit_contact_mobile);
        mEditMessage    =   (MyEditText)root_view.findViewById(R.id.edit_contact_message);
        mButtonContact  =   (MyButton)root_view.findViewById(R.id.btn_contact);

        // The message box is multi-line, so its text starts at the top instead of the vertical
        // centre.
        mEditMessage.setGravity(Gravity.TOP);
        mButtonContact.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.btn_contact :
                if (checkText()){
                    callAddContactUs();
                }
                break;
        }
    }

    /**
     * Checks name, mobile and message in that order, and stops at the first empty one with a toast
     * for that field. Only emptiness is checked, so a single space passes.
     */
    private boolean checkText(){
        if (mEditName.getText().toString().isEmpty()){
            Toast.makeText(getContext(),getString(R.string.r_name), Toast.LENGTH_SHORT).show();
            return false;
        }else if (mEditMobile.getText().toString().isEmpty()){
            Toast.makeText(getContext(),getString(R.string.r_mobile), Toast.LENGTH_SHORT).show();
            return false;
        }else if (mEditMessage.getText().toString().isEmpty()){
            Toast.makeText(getContext(),getString(R.string.r_message), Toast.LENGTH_SHORT).show();
            return false;

        }
        return true;
    }


    public void callAddContactUs(){
        // Body sent: {"name", "phone", "message", "lang"}. The mobile field goes out under the key
        // "phone", and "lang" carries the current app language.
        JSONObject js = new JSONObject();
        try {
            js.put("name", mEditName.getText().toString());
            js.put("phone", mEditMobile.getText().toString());
            js.put("message", mEditMessage.getText().toString());
            js.put("lang", ResourceUtil.getCurrentLanguage(getContext()));
        } catch (JSONException e) {
            // A failed put is only logged, and the request is still sent with the fields added
            // before it.
            e.printStackTrace();
        }
        // The JSON text is sent as UTF-8 with an application/json content type.
        RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), js.toString());
        new WebRequestOkHttp3(this, "https://service.example/api/contact",
                body, ActivityHelper.Tags.contactUs, ActivityHelper.RequestType.Post);

    }

    @Override
    public void onCallBackResult(final JSONObject model, final ActivityHelper.Tags tag) {
        // A reply that arrives after the fragment left its activity is dropped.
        if (getActivity() == null) return;
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {

                    if (model == null) {
                        // A null model means there is no reply to show. Nothing happens and the
                        // form keeps its text.
                        return;
                    }
                    if (tag == ActivityHelper.Tags.contactUs) {
                        boolean status = false;
                        if (model.has("status")) {
                            status = model.getBoolean("status");
                        }
                        // On success the server's message is shown and all three fields are
                        // cleared for a new message.
                        if (status) {
                            String ok_message = "";
                            if (model.has("message")) {
                                ok_message = model.getString("message");
                            }
                            Toast.makeText(getContext(), ok_message, Toast.LENGTH_SHORT).show();

                            mEditName.setText("");
                            mEditMobile.setText("");
                            mEditMessage.setText("");
                        } else {
                            // On failure the server's message, or an empty toast, is shown and the
                            // fields are left for the user to resend.
                            String error_message = "";
                            if (model.has("message")) {
                                error_message = model.getString("message");
                            }
                            Toast.makeText(getContext(), error_message, Toast.LENGTH_SHORT).show();
                        }
                    }
                } catch (Exception e) {
                    // A reply with a malformed "status" or "message" is only logged, and the form
                    // is not cleared.
                    e.printStackTrace();
                }
            }
        });
    }


}
