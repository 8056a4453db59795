/*
 * Feeds a pager one page per URL. Each page is a new ImageView that Picasso fills from the URL at
 * that position. The view is added to the container and returned as the page's key, which
 * isViewFromObject compares by identity, and destroyItem removes that same view.
 */
package com.NorlaVo.EgyPets.Adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;

/**
 * Pages through images, one image URL per page.
 */
public class BannerAdapter extends PagerAdapter {

    Context context;
    ArrayList<String> images;

    public BannerAdapter(Context context, ArrayList<String> images) {
        this.context = context;
        this.images = images;
    }

    @Override
    public int getCount() {
        return images.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        ImageView imageView = new ImageView(context);
        // fit() waits until the view is measured, then scales the image to fit inside it without
        // cropping.
        Picasso.with(context).load(images.get(position)).fit().centerInside().into(imageView);
        container.addView(imageView);
        return imageView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }
}
