/*
 * Shows FilterModel categories as tappable cards and reports the chosen one to the HomeFragment or
 * ServiceFragment it was built with. Binding paints each row from its name, color and selected
 * flag, and copies the selected row's id into categoryId. A tap clears all flags, selects the
 * tapped row, requests a rebind, passes the earlier categoryId to a fragment and then stores the
 * tapped id. The list and categoryId are shared by the bind and click paths.
 */
package com.NorlaVo.EgyPets.Adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.NorlaVo.EgyPets.R;
import com.NorlaVo.EgyPets.fragment.HomeFragment;
import com.NorlaVo.EgyPets.fragment.ServiceFragment;
import com.NorlaVo.EgyPets.model.FilterModel;
import com.NorlaVo.EgyPets.view.MyTextView;

import java.util.List;

public class CategoryAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private List<FilterModel> List_Item;
    private Context context;
    /**
     * Starts at 0, so a tap before any selected row has been bound reports 0.
     */
    int categoryId;
    HomeFragment homeFragment;
    ServiceFragment serviceFragment;

    /**
     * Either fragment may be null as long as the other is set, since the click handler picks
     * whichever is present.
     */
    public CategoryAdapter(List<FilterModel> list_Item, Context context, HomeFragment homeFragment, ServiceFragment serviceFragment) {
        this.List_Item = list_Item;
        this.context = context;
        this.homeFragment = homeFragment;
        this.serviceFragment = serviceFragment;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        LayoutInflater layoutInflater = LayoutInflater.from(viewGroup.getContext());
        @SuppressLint("InflateParams") View customView = layoutInflater.inflate(R.layout.custom_category_item, viewGroup, false);
        return new MenuItemViewHolder(customView);

    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, final int position) {
        final MenuItemViewHolder menuItemHolder = (MenuItemViewHolder) viewHolder;
        menuItemHolder.mTextFilter.setText(List_Item.get(position).getName());
        menuItemHolder.mTextFilter1.setText(List_Item.get(position).getName());

        // Only a null color is skipped. Any other string, empty ones included, goes to
        // Color.parseColor, which throws IllegalArgumentException for text it cannot read.
        if (List_Item.get(position).getColor() != null) {
            int color = Color.parseColor(List_Item.get(position).getColor());
            menuItemHolder.mTextFilter.setBackgroundColor(color);
        }
        // Both branches keep the second text visible and differ only in text color: white for the
        // selected row, black otherwise. Setting the colors on every bind stops a recycled holder
        // from keeping an older row's colors.
        if (List_Item.get(position).isSelected()) {
            menuItemHolder.mTextFilter1.setVisibility(View.VISIBLE);
            categoryId = List_Item.get(position).getId();
            menuItemHolder.mTextFilter1.setTextColor(context.getResources().getColor(R.color.white));
            menuItemHolder.mTextFilter.setTextColor(context.getResources().getColor(R.color.white));

        } else {
            menuItemHolder.mTextFilter1.setVisibility(View.VISIBLE);
            menuItemHolder.mTextFilter1.setTextColor(context.getResources().getColor(R.color.black));
            menuItemHolder.mTextFilter.setTextColor(context.getResources().getColor(R.color.black));
        }

        menuItemHolder.mCardView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Example: rows with ids 3, 7 and 8, with 3 selected. Tapping 8 leaves only 8's
                // flag set, the fragment receives 3, and categoryId becomes 8.
                for (int j = 0; j < List_Item.size(); j++) {
                    List_Item.get(j).setSelected(false);
                }
                List_Item.get(position).setSelected(true);
                // The rebind happens on a later layout pass, so categoryId still holds the earlier
                // selection when the fragment is called below.
                notifyDataSetChanged();
                // The home fragment takes precedence; when it is null the service fragment must be
                // non-null or the tap throws. Both get the id chosen before this tap.
                if (homeFragment != null) {
                    homeFragment.getCategoryId(categoryId);
                } else {
                    serviceFragment.getCategoryId(categoryId);
                }
                categoryId = List_Item.get(position).getId();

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
         * Looks up the row's views once per holder, so binding reuses them for every row it shows.
         */
        public MenuItemViewHolder(View view) {
            super(view);
            mTextFilter = view.findViewById(R.id.text_filter);
            mTextFilter1 = view.findViewById(R.id.text_filter1);
            mCardView = view.findViewById(R.id.cardview);

        }
    }

}
