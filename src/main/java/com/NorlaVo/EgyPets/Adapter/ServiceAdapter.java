/*
 * Shows a list of service entries in a RecyclerView, one card per entry, and opens a detail screen
 * when a card is tapped. onCreateViewHolder inflates the card layout and MenuItemViewHolder looks
 * up its views once; onBindViewHolder then fills them from the entry at the given position. Every
 * view is set in both branches of each check, because a recycled holder still carries the previous
 * entry's values. The list and context given to the constructor are kept and read again on each
 * bind and click.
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
import com.NorlaVo.EgyPets.activity.ServiceDetailActivity;
import com.NorlaVo.EgyPets.model.ServiceModel;
import com.NorlaVo.EgyPets.utilities.ResourceUtil;
import com.NorlaVo.EgyPets.view.MyTextView;
import com.squareup.picasso.Picasso;

import java.util.List;

public class ServiceAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context context;
    /**
     * Entries shown, in display order; a null list is treated as empty by getItemCount.
     */
    private List<ServiceModel.DataBeanX.ServicesBean.DataBean> List_Item;

    public ServiceAdapter(List<ServiceModel.DataBeanX.ServicesBean.DataBean> list_Item, Context context) {
        this.List_Item = list_Item;
        this.context = context;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.custom_service_item, parent, false);
        return new MenuItemViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder only ever creates MenuItemViewHolder, whatever
        // the view type.
        final MenuItemViewHolder menuItemHolder = (MenuItemViewHolder) holder;
        final ServiceModel.DataBeanX.ServicesBean.DataBean serviceModel = List_Item.get(position);
        // An open entry shows the online string in the primary colour, any other the offline
        // string in red; this same text is later passed on to the detail screen.
        if (serviceModel.isOpen()) {
            menuItemHolder.mTextStatus.setText(context.getString(R.string.online));
            menuItemHolder.mTextStatus.setTextColor(context.getResources().getColor(R.color.colorPrimary));
        } else {
            menuItemHolder.mTextStatus.setText(context.getString(R.string.ofline));
            menuItemHolder.mTextStatus.setTextColor(context.getResources().getColor(R.color.red));
        }
        // The tag is set to a single space and read straight back, so it serves only as the
        // separator placed around the dash.
        menuItemHolder.mTextTime.setTag(" ");
        String tag = (String) menuItemHolder.mTextTime.getTag();
        // Hours appear only when a start time is present. For a start of 09:00 and an end of
        // 17:00, English gives "09:00 - 17:00" while Arabic puts the end first, "17:00 - 09:00".
        if (serviceModel.getTime_from() != null && !serviceModel.getTime_from().isEmpty()) {
            menuItemHolder.mTextTime.setVisibility(View.VISIBLE);
            if (ResourceUtil.getCurrentLanguage(context).equals("ar")) {
                menuItemHolder.mTextTime.setText(serviceModel.getTime_to() + tag + "-" + tag + serviceModel.getTime_from());
            } else {
                menuItemHolder.mTextTime.setText(serviceModel.getTime_from() + tag + "-" + tag + serviceModel.getTime_to());
            }
        } else {
            menuItemHolder.mTextTime.setVisibility(View.GONE);
        }
        menuItemHolder.mTextServiceName.setText(serviceModel.getName());
        // getCategory() is read without a null check, so each entry must carry a category.
        menuItemHolder.mTextCategory.setText(serviceModel.getCategory().getName());
        // A non-empty colour string is parsed with Color.parseColor, for example "#FF5722"; an
        // empty or null one falls back to gray.
        if (!TextUtils.isEmpty(serviceModel.getCategory().getColor())) {
            int color = Color.parseColor(serviceModel.getCategory().getColor());
            menuItemHolder.mTextCategory.setTextColor(color);
        } else {
            menuItemHolder.mTextCategory.setTextColor(context.getResources().getColor(R.color.gray));
        }
        // With an image, Picasso loads it scaled to fit the view; without one, any pending load on
        // this recycled view is cancelled first so it cannot later overwrite the placeholder
        // avatar.
        if (serviceModel.getImage() != null) {
            Picasso.with(context).load(serviceModel.getImage()).fit().centerInside().into(menuItemHolder.mImageService);
        } else {
            Picasso.with(context).cancelRequest(menuItemHolder.mImageService);
            menuItemHolder.mImageService.setImageResource(R.drawable.ic_avatar);
        }
        // The location is written only when both city and region are present, as "City - Region";
        // otherwise it is cleared.
        if (serviceModel.getRegion() != null && serviceModel.getCity() != null) {
            menuItemHolder.mTextLocation.setText(serviceModel.getCity().getName() + " - " + serviceModel.getRegion().getName());
        } else {
            menuItemHolder.mTextLocation.setText("");
        }

        // Tapping the card opens ServiceDetailActivity with the entry's id, its name and the shown
        // status text as the extras "service_id", "name" and "status".
        menuItemHolder.mLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                context.startActivity(new Intent(context, ServiceDetailActivity.class)
                        .putExtra("service_id", serviceModel.getId())
                        .putExtra("name", serviceModel.getName())
                        .putExtra("status", menuItemHolder.mTextStatus.getText().toString()));

            }
        });

    }


    @Override
    public int getItemCount() {

        // A null list yields zero rows instead of failing.
        return (null != List_Item ? List_Item.size() : 0);
    }


    /**
     * Holds the card's views, found once per inflated layout so that binding does not repeat the
     * lookups.
     */
    protected class MenuItemViewHolder extends RecyclerView.ViewHolder {
        private ImageView mImageService;
        private LinearLayout mLayout;
        private MyTextView mTextCategory, mTextTime, mTextServiceName, mTextLocation, mTextStatus;


        public MenuItemViewHolder(View view) {
            super(view);
            this.mImageService = (ImageView) view.findViewById(R.id.image_service);
            this.mTextServiceName = (MyTextView) view.findViewById(R.id.text_name);
            this.mTextCategory = (MyTextView) view.findViewById(R.id.text_category);
            this.mTextLocation = (MyTextView) view.findViewById(R.id.text_location);
            this.mTextTime = (MyTextView) view.findViewById(R.id.text_time);
            this.mTextStatus = (MyTextView) view.findViewById(R.id.text_status);
            // The click target is the linear_category layout, not the whole item view.
            this.mLayout = (LinearLayout) view.findViewById(R.id.linear_category);
        }
    }
}
