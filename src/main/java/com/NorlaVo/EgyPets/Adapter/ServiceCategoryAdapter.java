/*
 * Lists service categories by name and lets the user toggle each one on or off by tapping its row.
 * The checked state lives in the ServiceCategoryModel objects themselves, so any code holding the
 * same list sees the selections, and a tick image is shown or hidden to match. Rows are inflated
 * in onCreateViewHolder and filled in onBindViewHolder.
 */
package com.NorlaVo.EgyPets.Adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.NorlaVo.EgyPets.R;
import com.NorlaVo.EgyPets.activity.RegisterCategoryActivity;
import com.NorlaVo.EgyPets.model.ServiceCategoryModel;
import com.NorlaVo.EgyPets.view.MyTextView;

import java.util.List;

public class ServiceCategoryAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context context;
    private RegisterCategoryActivity registerCategoryActivity;
    private List<ServiceCategoryModel> List_Item;

    public ServiceCategoryAdapter(List<ServiceCategoryModel> list_Item, Context context, RegisterCategoryActivity registerCategoryActivity) {
        this.List_Item = list_Item;
        this.context = context;
        this.registerCategoryActivity = registerCategoryActivity;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_list_content, parent, false);
        return new MenuItemViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        final MenuItemViewHolder menuItemHolder = (MenuItemViewHolder) holder;
        // Gravity START puts the name on the leading edge of the reading direction, left in
        // English and right in Arabic.
        menuItemHolder.content.setText(List_Item.get(position).getName());
        menuItemHolder.content.setGravity(Gravity.START);
        // A tap flips the model's checked flag and updates the tick directly, without a rebind, so
        // model and view stay in step.
        menuItemHolder.item_click.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (List_Item.get(position).isChecked()) {
                   List_Item.get(position).setChecked(false);
                    menuItemHolder.checkbox.setVisibility(View.GONE);
                } else {
                    List_Item.get(position).setChecked(true);
                    menuItemHolder.checkbox.setVisibility(View.VISIBLE);
                }

            }
        });
        // The tick is set from the model on every bind, because a recycled row may still show the
        // tick of another category.
        if (!List_Item.get(position).isChecked()) {
            menuItemHolder.checkbox.setVisibility(View.GONE);
        } else {
            menuItemHolder.checkbox.setVisibility(View.VISIBLE);
        }
    }


    @Override
    public int getItemCount() {

        // A null list yields zero rows.
        return (null != List_Item ? List_Item.size() : 0);
    }


    protected class MenuItemViewHolder extends RecyclerView.ViewHolder {
        private ImageView checkbox;
        private LinearLayout item_click;
        private MyTextView content;


        public MenuItemViewHolder(View view) {
            super(view);
            this.checkbox = (ImageView) view.findViewById(R.id.checkbox);
            this.content = (MyTextView) view.findViewById(R.id.content);
            this.item_click = (LinearLayout) view.findViewById(R.id.item_click);
        }
    }
}
