/*
 * TextView that calls ResourceUtil.setFont once the superclass constructor has run, in each of its
 * three constructors, so the app font is set for views made in code and for views inflated from
 * layouts.
 */
package com.NorlaVo.EgyPets.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.NorlaVo.EgyPets.utilities.ResourceUtil;

/**
 * TextView drawn in the app font.
 */
public class MyTextView extends TextView {

    public MyTextView(Context context) {
        super(context);
        ResourceUtil.setFont(this);
    }

    public MyTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        ResourceUtil.setFont(this);
    }

    public MyTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        ResourceUtil.setFont(this);
    }
}
