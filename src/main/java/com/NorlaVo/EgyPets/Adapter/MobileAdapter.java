/*
 * Lists strings for ServiceDetailActivity, one per row, each shown as text. Tapping a row first
 * runs ResourceUtil.verifyPermissions1 on the host activity and then shows ResourceUtil's call
 * alert for that row's string.
 */
package com.NorlaVo.EgyPets.Adapter;

import android.app.Activity;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.NorlaVo.EgyPets.R;
import com.NorlaVo.EgyPets.activity.ServiceDetailActivity;
import com.NorlaVo.EgyPets.utilities.ResourceUtil;
import com.NorlaVo.EgyPets.view.MyTextView;

import java.util.List;

public class MobileAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private List<String> List_Item;
    private Context context;
    ServiceDetailActivity serviceDetailActivity;

    public MobileAdapter(List<String> List_Item, Context context, ServiceDetailActivity serviceDetailActivity) {
        this.List_Item = List_Item;
        this.context = context;
        this.serviceDetailActivity = serviceDetailActivity;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.custom_mobile_item, viewGroup, false);
        return new MenuItemViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        final MenuItemViewHolder viewHolder = (MenuItemViewHolder) holder;
        // The string is shown as is, with no formatting or null check on the entry.
        viewHolder.mTextMobile.setText(List_Item.get(position));

        viewHolder.mLinear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The cast requires the context passed to the constructor to be an Activity, or
                // the tap throws ClassCastException. The permission step runs before the alert on
                // every tap.
                ResourceUtil.verifyPermissions1((Activity) context);
                ResourceUtil.showAlertCall(context,List_Item.get(position));
            }
        });
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty rather than throwing.
        return List_Item != null ? List_Item.size() : 0;
    }

    protected class MenuItemViewHolder extends RecyclerView.ViewHolder {

        private LinearLayout mLinear;
        private MyTextView mTextMobile;
        private MyTextView mTextCall;

        /**
         * Looks up the row views once; during binding only the string view and the clickable
         * layout are set.
         */
        public MenuItemViewHolder(View itemView) {
            super(itemView);
            this.mTextCall = itemView.findViewById(R.id.text_call);
            this.mTextMobile = itemView.findViewById(R.id.text_mobile);
            this.mLinear = itemView.findViewById(R.id.linear);
        }
    }
}
