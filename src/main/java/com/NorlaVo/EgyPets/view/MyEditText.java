/*
 * EditText whose three constructors each run the superclass setup first and then
 * ResourceUtil.setFont, so the app font is applied however the field is created, in code or from a
 * layout.
 */
package com.NorlaVo.EgyPets.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

import com.NorlaVo.EgyPets.utilities.ResourceUtil;

/**
 * EditText drawn in the app font.
 */
public class MyEditText extends EditText {

    public MyEditText(Context context) {
        super(context);
        ResourceUtil.setFont(this);
    }

    public MyEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        ResourceUtil.setFont(this);
    }

    public MyEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        ResourceUtil.setFont(this);
    }
}
