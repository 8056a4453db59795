/*
 * Shows channel entries as cards, each with a centered name and an image loaded by Picasso, and
 * opens VideoActivity for the tapped channel. The click handler passes that entry's id as
 * "channelId" and its name as "name". Both are read from the list at the position captured when
 * the row was bound.
 */
package com.NorlaVo.EgyPets.Adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.NorlaVo.EgyPets.R;
import com.NorlaVo.EgyPets.activity.VideoActivity;
import com.NorlaVo.EgyPets.fragment.ChanelsFragment;
import com.NorlaVo.EgyPets.model.ChanelsModel;
import com.NorlaVo.EgyPets.view.MyTextView;
import com.squareup.picasso.Picasso;

import java.util.List;

public class ChanelsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private List<ChanelsModel.DataBean> List_Item;
    private Context context;
    ChanelsFragment chanelsFragment;


    /**
     * The context loads images and starts VideoActivity. The intent sets no
     * FLAG_ACTIVITY_NEW_TASK, so it must be an Activity context.
     */
    public ChanelsAdapter(List<ChanelsModel.DataBean> list_Item, Context context, ChanelsFragment chanelsFragment) {
        this.List_Item = list_Item;
        this.context = context;
        this.chanelsFragment = chanelsFragment;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {

        LayoutInflater layoutInflater = LayoutInflater.from(viewGroup.getContext());
        @SuppressLint("InflateParams") View customView = layoutInflater.inflate(R.layout.custmer_chanel_item, viewGroup, false);
        return new MenuItemViewHolder(customView);

    }


    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, final int position) {
        final MenuItemViewHolder menuItemHolder = (MenuItemViewHolder) viewHolder;
        menuItemHolder.name.setText(List_Item.get(position).getName());
        menuItemHolder.name.setGravity(Gravity.CENTER);
        // fit() waits until the ImageView has been measured and resizes the image to its bounds.
        // centerInside() then scales the image so all of it shows, without cropping.
        Picasso.with(context).load(List_Item.get(position).getImage()).fit().centerInside().into(menuItemHolder.image);


        menuItemHolder.mCardView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both extras come from the entry at the bound position, so the name shown on the
                // card and the name passed on always match.
                context.startActivity(new Intent(context, VideoActivity.class)
                        .putExtra("channelId", List_Item.get(position).getId())
                        .putExtra("name", List_Item.get(position).getName()));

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
         * Looks up the row's views once per holder, so binding does not repeat findViewById for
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
