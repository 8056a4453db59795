/*
 * Shows a list of FilterModel entries as tappable cards and reports taps to a HomeFragment.
 * Binding draws each row from its entry's name, color and selected flag, and copies the selected
 * row's id into animalId. A tap clears every flag, sets the tapped one, requests a full rebind and
 * then calls the fragment. Because animalId is shared by the bind and click paths, the value the
 * fragment receives depends on which selected row was bound before the tap.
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
import com.NorlaVo.EgyPets.model.FilterModel;
import com.NorlaVo.EgyPets.view.MyTextView;

import java.util.List;

public class AnimalAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private List<FilterModel> List_Item;
    private Context context;
    /**
     * Id of the selected entry as last seen by a bind or a tap. It is 0 until one of them sets it,
     * so a tap before any selected row has been bound reports 0.
     */
    int animalId;
    HomeFragment homeFragment;


    public AnimalAdapter(List<FilterModel> list_Item, Context context, HomeFragment homeFragment) {
        this.List_Item = list_Item;
        this.context = context;
        this.homeFragment = homeFragment;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {

        LayoutInflater layoutInflater = LayoutInflater.from(viewGroup.getContext());
        // Passing the parent with attachToRoot false resolves the item root's layout params
        // against the RecyclerView, while leaving RecyclerView to add the view itself.
        @SuppressLint("InflateParams") View customView = layoutInflater.inflate(R.layout.custom_animal_item, viewGroup, false);
        return new MenuItemViewHolder(customView);

    }


    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, final int position) {
        final MenuItemViewHolder menuItemHolder = (MenuItemViewHolder) viewHolder;
        menuItemHolder.mTextFilter.setText(List_Item.get(position).getName());
        menuItemHolder.mTextFilter1.setText(List_Item.get(position).getName());

        // An empty color string keeps the layout's background. Any other value goes to
        // Color.parseColor, which throws IllegalArgumentException for text it cannot read.
        if (!List_Item.get(position).getColor().equals("")) {
            int color = Color.parseColor(List_Item.get(position).getColor());
            menuItemHolder.mTextFilter.setBackgroundColor(color);
        }

        // The selected row hides the second text and uses white text; other rows show it in black.
        // Both branches set visibility and colors, so a recycled holder never keeps the look of
        // the row it showed before.
        if (List_Item.get(position).isSelected()) {
            animalId = List_Item.get(position).getId();
            menuItemHolder.mTextFilter1.setVisibility(View.GONE);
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
                // Example: ids 5 and 9, with 5 selected. Tapping 9 clears both flags and sets 9's,
                // the fragment receives 5, and animalId becomes 9.
                for (int j = 0; j < List_Item.size(); j++) {
                    List_Item.get(j).setSelected(false);
                }
                List_Item.get(position).setSelected(true);
                // The rebind runs on a later layout pass, so onBindViewHolder has not yet touched
                // animalId when the fragment call below runs.
                notifyDataSetChanged();
                // Runs with the id chosen before this tap, which the fragment compares with the
                // new selection.
                homeFragment.getAnimalId(animalId);
                animalId = List_Item.get(position).getId();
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
         * Looks up the row's views once per holder, so binding does not repeat findViewById for
         * every row.
         */
        public MenuItemViewHolder(View view) {
            super(view);
            mTextFilter = view.findViewById(R.id.text_filter);
            mTextFilter1 = view.findViewById(R.id.text_filter1);
            mCardView = view.findViewById(R.id.cardview);

        }
    }

}
