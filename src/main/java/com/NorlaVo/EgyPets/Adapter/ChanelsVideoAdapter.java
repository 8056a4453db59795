/*
 * Shows a channel's videos as cards, each with a title, a date and a Picasso-loaded image, and
 * hands the tapped video's link to the system. A tap builds an ACTION_VIEW intent from the entry's
 * link, so the tapped link is handed to whatever app the system picks for that URI.
 */
package com.NorlaVo.EgyPets.Adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.NorlaVo.EgyPets.R;
import com.NorlaVo.EgyPets.activity.VideoActivity;
import com.NorlaVo.EgyPets.model.ChanelsVideoModel;
import com.NorlaVo.EgyPets.view.MyTextView;
import com.squareup.picasso.Picasso;

import java.util.List;

public class ChanelsVideoAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private List<ChanelsVideoModel.DataBean> List_Item;
    private Context context;
    VideoActivity videoActivity;


    public ChanelsVideoAdapter(List<ChanelsVideoModel.DataBean> list_Item, Context context, VideoActivity videoActivity) {
        this.List_Item = list_Item;
        this.context = context;
        this.videoActivity = videoActivity;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {

        LayoutInflater layoutInflater = LayoutInflater.from(viewGroup.getContext());
        @SuppressLint("InflateParams") View customView = layoutInflater.inflate(R.layout.custmer_video_items, viewGroup, false);
        return new MenuItemViewHolder(customView);

    }


    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, final int position) {
        final MenuItemViewHolder menuItemHolder = (MenuItemViewHolder) viewHolder;
        // The title and the date are both centered on every bind, so the layout's own gravity does
        // not matter for these views.
        menuItemHolder.name.setText(List_Item.get(position).getTitle());
        menuItemHolder.name.setGravity(Gravity.CENTER);
        menuItemHolder.date.setText(List_Item.get(position).getDate());
        menuItemHolder.date.setGravity(Gravity.CENTER);
        // fit() defers loading until the ImageView has a size and scales the image to it.
        // centerInside() keeps the whole image visible without cropping.
        Picasso.with(context).load(List_Item.get(position).getImage()).fit().centerInside().into(menuItemHolder.image);

        menuItemHolder.mCardView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // If no installed app can handle the parsed URI, startActivity throws
                // ActivityNotFoundException.
                context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(List_Item.get(position).getLink())));
            }
        });


    }

    @Override
    public int getItemCount() {
        // A null list counts as empty instead of throwing.
        return (null != List_Item ? List_Item.size() : 0);
    }

    protected class MenuItemViewHolder extends RecyclerView.ViewHolder {
        private MyTextView name;
        private MyTextView date;
        private ImageView image;
        private CardView mCardView;

        /**
         * Looks up the four row views once per holder, so binding does not repeat findViewById for
         * each row.
         */
        public MenuItemViewHolder(View view) {
            super(view);
            name = view.findViewById(R.id.name);
            date = view.findViewById(R.id.date);
            image = view.findViewById(R.id.image);
            mCardView = view.findViewById(R.id.cardview);
        }
    }

}
