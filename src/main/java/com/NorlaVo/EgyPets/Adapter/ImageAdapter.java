/*
 * Shows the images gathered in AddadsActivity, one image per row. Each entry is either loaded by
 * Picasso from its image reference or drawn from a bitmap it holds, depending on its isHasImage
 * flag. Tapping an image hands that row's position to the activity's deleteImage.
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
import com.NorlaVo.EgyPets.model.ImageModel;
import com.squareup.picasso.Picasso;

import java.util.List;

public class ImageAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private List<ImageModel> List_Item;
    private Context context;
    AddadsActivity addAdsActivity;


    public ImageAdapter(List<ImageModel> List_Item, Context context, AddadsActivity addAdsActivity) {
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

        // Items flagged isHasImage are loaded by Picasso from getImage(), and the rest show their
        // in-memory bitmap directly, once a load still pending for this row is cancelled.
        if (List_Item.get(position).isHasImage()) {
            if (List_Item.get(position).getImage() != null) {
                // fit() with centerInside() scales the picture down to the view's bounds, keeping
                // its proportions without cropping. A null image reference starts no load.
                Picasso.with(context)
                        .load(List_Item.get(position).getImage())
                        .fit()
                        .centerInside()
                        .into(viewHolder.image_shop);
            }
        } else {

            Picasso.with(context).cancelRequest(viewHolder.image_shop);
            viewHolder.image_shop.setImageBitmap(List_Item.get(position).getBitmap());
        }

        // The position passed is the one captured when this row was bound.
        viewHolder.image_shop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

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
