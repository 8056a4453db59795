/*
 * Lists FilterModel categories as cards, each of which opens another screen when tapped. Binding
 * sets and centers the name and applies the entry's color. The click handler uses the position
 * captured at bind time: position 0 opens NearActivity, and every other position opens
 * ServiceActivity with that entry's id in the "categoryId" extra. Unlike the selecting adapters,
 * this one neither reads nor changes any selected flag.
 */
package com.NorlaVo.EgyPets.Adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.NorlaVo.EgyPets.R;
import com.NorlaVo.EgyPets.activity.NearActivity;
import com.NorlaVo.EgyPets.activity.ServiceActivity;
import com.NorlaVo.EgyPets.fragment.HomeFragment;
import com.NorlaVo.EgyPets.fragment.ServiceFragment;
import com.NorlaVo.EgyPets.model.FilterModel;
import com.NorlaVo.EgyPets.view.MyTextView;

import java.util.List;

public class CategoryServiceAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private List<FilterModel> List_Item;
    /**
     * Used to start the screens below. The intents set no FLAG_ACTIVITY_NEW_TASK, so this must be
     * an Activity context.
     */
    private Context context;
    /**
     * Every bind overwrites this with that row's id, so it ends up holding the id of the row bound
     * most recently. The click handler reads ids from the list instead.
     */
    int categoryId;
    HomeFragment homeFragment;
    ServiceFragment serviceFragment;

    public CategoryServiceAdapter(List<FilterModel> list_Item, Context context, HomeFragment homeFragment, ServiceFragment serviceFragment) {
        this.List_Item = list_Item;
        this.context = context;
        this.homeFragment = homeFragment;
        this.serviceFragment = serviceFragment;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        LayoutInflater layoutInflater = LayoutInflater.from(viewGroup.getContext());
        @SuppressLint("InflateParams") View customView = layoutInflater.inflate(R.layout.custom_services_item, viewGroup, false);
        return new MenuItemViewHolder(customView);

    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, final int position) {
        final MenuItemViewHolder menuItemHolder = (MenuItemViewHolder) viewHolder;
        menuItemHolder.mTextFilter.setText(List_Item.get(position).getName());
        menuItemHolder.mTextFilter.setGravity(Gravity.CENTER);
        // A null color keeps the layout background. Other strings go through Color.parseColor,
        // which throws IllegalArgumentException on text it cannot parse.
        if (List_Item.get(position).getColor() != null) {
            int color = Color.parseColor(List_Item.get(position).getColor());
            menuItemHolder.mTextFilter.setBackgroundColor(color);
        }
        categoryId = List_Item.get(position).getId();


        menuItemHolder.mCardView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // the first entry opens the nearby screen
                if (position == 0) {
                    context.startActivity(new Intent(context, NearActivity.class));
                } else {
                    // The id is read from the list at tap time. For example, position 2 holding id
                    // 14 sends ServiceActivity a categoryId of 14.
                    context.startActivity(new Intent(context, ServiceActivity.class).putExtra("categoryId", (List_Item.get(position).getId())));
                }
            }
        });


    }

    @Override
    public int getItemCount() {
        // A null list counts as empty instead of throwing.
        return (null != List_Item ? List_Item.size() : 0);
    }

    protected class MenuItemViewHolder extends RecyclerView.ViewHolder {

        private MyTextView mTextFilter, mTextFilter1;
        private CardView mCardView;

        /**
         * Finds only the name text and the card, which are the two views the bind step uses.
         */
        public MenuItemViewHolder(View view) {
            super(view);
            mTextFilter = view.findViewById(R.id.text_filter);
            mCardView = view.findViewById(R.id.cardview);

        }
    }

}
