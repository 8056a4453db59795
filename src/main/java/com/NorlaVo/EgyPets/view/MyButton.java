/*
 * Button that applies the app font through ResourceUtil.setFont after the superclass setup in each
 * of its three constructors, so the font is set whether the button is made in code or inflated
 * from a layout.
 */
package com.NorlaVo.EgyPets.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

import com.NorlaVo.EgyPets.utilities.ResourceUtil;

/**
 * Button drawn in the app font.
 */
public class MyButton extends Button {

    public MyButton(Context context) {
        super(context);
        ResourceUtil.setFont(this);
    }

    public MyButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        ResourceUtil.setFont(this);
    }

    public MyButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        ResourceUtil.setFont(this);
    }
}
