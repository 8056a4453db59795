/*
 * Binds classified items for MyAdsActivity into cards with edit and delete controls. Each row
 * shows the category, first image, price, name, description and a time label. Edit opens
 * AddadsActivity with the ad id and an "Edit" flag of true, and delete goes through
 * ResourceUtil.showAlertDelete with the activity and id. Tapping the card opens
 * ClassifiedDetailsActivity with plain startActivity, so unlike HomeAdapter no result comes back
 * to a list.
 */
package com.NorlaVo.EgyPets.Adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.NorlaVo.EgyPets.R;
import com.NorlaVo.EgyPets.activity.AddadsActivity;
import com.NorlaVo.EgyPets.activity.ClassifiedDetailsActivity;
import com.NorlaVo.EgyPets.activity.MyAdsActivity;
import com.NorlaVo.EgyPets.model.HomeModel;
import com.NorlaVo.EgyPets.utilities.ResourceUtil;
import com.NorlaVo.EgyPets.view.MyTextView;
import com.squareup.picasso.Picasso;

import java.util.List;

public class MyHomeAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * The caller's list is kept by reference, not copied, so later changes the caller makes to it
     * are what the next bind and getItemCount see.
     */
    private List<HomeModel.ClassifedModel> List_Item;
    private Context context;
    MyAdsActivity myAdsActivity;

    public MyHomeAdapter(List<HomeModel.ClassifedModel> list, Context context,MyAdsActivity myAdsActivity) {
        this.List_Item = list;
        this.context = context;
        this.myAdsActivity = myAdsActivity;

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.custom_my_home_item, viewGroup, false);
        return new MenuItemViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        MenuItemViewHolder viewHolder = (MenuItemViewHolder) holder;
        final HomeModel.ClassifedModel homeModel = List_Item.get(position);
        // The category is read without a null check, so every item must carry a category.
        viewHolder.mTextType.setText(homeModel.getCategory().getName());
        // Color.parseColor throws IllegalArgumentException for a string it cannot parse, so a
        // non-empty color must be in a form it accepts, such as #RRGGBB. Unlike HomeAdapter, the
        // text gravity is left as the layout sets it.
        if (!TextUtils.isEmpty(homeModel.getCategory().getColor())) {
            viewHolder.mTextType.setBackgroundColor(Color.parseColor(homeModel.getCategory().getColor()));
        }

        // Only the first image is shown, scaled inside the view without cropping. An ad with no
        // images clears the view, which a recycled row may have filled with another ad's picture.
        if (homeModel.getImages().size() > 0)
            Picasso.with(context)
                    .load(homeModel.getImages().get(0))
                    .fit()
                    .centerInside()
                    .into(viewHolder.mImagehome);
        else {
            Picasso.with(context).cancelRequest(viewHolder.mImagehome);
            viewHolder.mImagehome.setImageDrawable(null);
        }


        // The price is always shown, with a space before the price string. A price of 0 reads "0 "
        // followed by the resource text, and 150 reads "150 " followed by it.
        viewHolder.mTextPrice.setText(homeModel.getPrice() + " " + context.getResources().getString(R.string.price));
        viewHolder.mTextSearch.setText(homeModel.getName());
        viewHolder.mTextDescrption.setText(homeModel.getDescription());


        viewHolder.edit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Sends the ad id as "id" and true as "Edit" through the adapter's context. It
                // uses plain startActivity, so no result returns here.
                context.startActivity(new Intent(context,AddadsActivity.class)
                .putExtra("id",homeModel.getId())
                .putExtra("Edit",true));
            }
        });

        viewHolder.delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The activity and id go to ResourceUtil's delete alert; this adapter does not
                // remove the row itself.
                ResourceUtil.showAlertDelete(myAdsActivity,homeModel.getId());

            }
        });


        // The 1000L factor scales created_at to milliseconds in long arithmetic, so the product
        // cannot overflow int.
        long time = homeModel.getCreated_at() * 1000L;
        ResourceUtil.countDownStart(ResourceUtil.getCompleteDate(time), viewHolder.mtxtTime, context, time);


        viewHolder.mLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Only the id and name are sent, with no position extra and no request code.
                context.startActivity(new Intent(context, ClassifiedDetailsActivity.class)
                        .putExtra("class_id", homeModel.getId())
                .putExtra("name", homeModel.getName()));
            }
        });


    }

    @Override
    public int getItemCount() {
        // A null list counts as empty rather than throwing.
        return List_Item != null ? List_Item.size() : 0;
    }

    /**
     * Looks up each child view once per inflated row, so binding only assigns values and
     * listeners.
     */
    protected class MenuItemViewHolder extends RecyclerView.ViewHolder {

        private ImageView mImagehome;
        private ImageView edit;
        private ImageView delete;
        private MyTextView mTextSearch;
        private MyTextView mTextPrice;
        private MyTextView mtxtTime;
        private MyTextView mTextType;
        private MyTextView mTextDescrption;
        private LinearLayout mLayout;


        public MenuItemViewHolder(View itemView) {
            super(itemView);

            this.mImagehome = itemView.findViewById(R.id.image_home);
            this.delete = itemView.findViewById(R.id.delete);
            this.edit = itemView.findViewById(R.id.edit);
            this.mTextType = itemView.findViewById(R.id.text_type);
            this.mTextSearch = itemView.findViewById(R.id.text_search);
            this.mTextPrice = itemView.findViewById(R.id.text_price);
            this.mtxtTime = itemView.findViewById(R.id.text_date);
            this.mTextDescrption = itemView.findViewById(R.id.text_descrption);
            this.mLayout = itemView.findViewById(R.id.linear_category);
        }
    }
}
