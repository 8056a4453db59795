/*
 * Shows a list of image strings for AddadsActivity, each loaded by Picasso and scaled down to fit
 * its row without cropping. A tap on an image calls the activity's deleteImage with that row's
 * position, the same callback ImageAdapter uses.
 */
package com.NorlaVo.EgyPets.Adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.NorlaVo.EgyPets.R;
import com.NorlaVo.EgyPets.activity.AddadsActivity;
import com.squareup.picasso.Picasso;

import java.util.List;

public class ImageAdapter2 extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private List<String> List_Item;
    private Context context;
    AddadsActivity addAdsActivity;


    public ImageAdapter2(List<String> List_Item, Context context, AddadsActivity addAdsActivity) {
        this.List_Item = List_Item;
        this.context = context;
        this.addAdsActivity = addAdsActivity;

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.custom_item_image, viewGroup, false);
        return new MenuItemViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        final MenuItemViewHolder viewHolder = (MenuItemViewHolder) holder;

        // A null entry starts no load.
        if (List_Item.get(position) != null) {
            Picasso.with(context)
                    .load(List_Item.get(position))
                    .fit()
                    .centerInside()
                    .into(viewHolder.image_shop);
        }


        viewHolder.image_shop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The position passed is the one captured when this row was bound.
                addAdsActivity.deleteImage(position);

            }
        });


    }


    @Override
    public int getItemCount() {
        // A null list counts as empty rather than throwing.
        return List_Item != null ? List_Item.size() : 0;
    }

    protected class MenuItemViewHolder extends RecyclerView.ViewHolder {

        private ImageView image_shop;

        public MenuItemViewHolder(View itemView) {
            super(itemView);
            this.image_shop = itemView.findViewById(R.id.image_shop);

        }
    }
}
