/*
 * Shows one page per banner by reusing BannerAdapter's image paging and adding a click action. The
 * constructor copies each banner's image URL into the inherited image list, so page positions line
 * up with banner positions. instantiateItem lets the parent build the image view, then attaches a
 * listener that opens the banner's link with a view intent.
 */
package com.NorlaVo.EgyPets.Adapter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;

import com.NorlaVo.EgyPets.activity.AdsActivity;
import com.NorlaVo.EgyPets.model.AdsModel;

import java.util.ArrayList;

/**
 * Pages through the banners; tapping a banner that has a link opens the link.
 */
public class AdsAdapter extends BannerAdapter {

    ArrayList<AdsModel> adsModelArrayList;
    AdsActivity adsActivity;

    public AdsAdapter(Context context, ArrayList<AdsModel> adsModelArrayList, AdsActivity adsActivity) {
        super(context, new ArrayList<String>());
        this.adsModelArrayList = adsModelArrayList;
        this.adsActivity = adsActivity;
        // This runs after super(), so the list the parent counts and loads from holds exactly one
        // URL per banner, in banner order.
        for (AdsModel adsModel : adsModelArrayList) {
            images.add(adsModel.getImage());
        }
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View view = (View) super.instantiateItem(container, position);
        final String link = adsModelArrayList.get(position).getLink();
        // AdsModel stores null when the JSON link is null, so such a banner gets no click listener
        // and does nothing when tapped.
        if (link != null) {
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    adsActivity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(link)));
                }
            });
        }
        return view;
    }
}
