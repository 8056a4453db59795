/*
 * Binds search results, each a classified ad showing the author's name and avatar, a category
 * label tinted with the category colour, the first image, name, description, likes, views and
 * price. The heart icon reflects each model's is_liked flag at bind time. Tapping the heart asks
 * SearchActivity to add or remove a favourite if a user is logged in, and otherwise shows a login
 * alert. Tapping the row opens ClassifiedDetailsActivity for that ad.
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
import com.NorlaVo.EgyPets.activity.ClassifiedDetailsActivity;
import com.NorlaVo.EgyPets.activity.SearchActivity;
import com.NorlaVo.EgyPets.model.HomeModel;
import com.NorlaVo.EgyPets.utilities.BaseActivity;
import com.NorlaVo.EgyPets.utilities.ResourceUtil;
import com.NorlaVo.EgyPets.utilities.SharedPrefManager;
import com.NorlaVo.EgyPets.view.MyTextView;
import com.squareup.picasso.Picasso;

import java.util.List;

/**
 * Adapter for the search item in {@link SearchActivity}
 */
public class SearchAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private List<HomeModel.ClassifedModel> List_Item;
    private Context context;
    /**
     * Sends the favourite add and remove requests and receives the ad id together with the row
     * position.
     */
    SearchActivity searchActivity;

    public SearchAdapter(List<HomeModel.ClassifedModel> List_Item, Context context, SearchActivity searchActivity) {
        this.List_Item = List_Item;
        this.context = context;
        this.searchActivity = searchActivity;

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Uses the home screen's row layout, so the holder's ids must match custom_home_item.
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.custom_home_item, parent, false);
        return new MenuItemViewHolder(v);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {

        final MenuItemViewHolder mHolder = (MenuItemViewHolder) holder;
        // The model is final so the listeners can capture it. Both listeners are re-created on
        // each bind, so a recycled row acts on its current ad.
        final HomeModel.ClassifedModel homeModel =  List_Item.get(position);

        // Set Name
        mHolder.mTextUserName.setText(homeModel.getUser().getName());

        // Set Image User
        if (!TextUtils.isEmpty(homeModel.getUser().getImage())) {
            // A null or empty avatar URL shows the bundled avatar instead.
            Picasso.with(context)
                    .load(homeModel.getUser().getImage())
                    .fit()
                    .centerInside()
                    .into(mHolder.mImageUser);
        } else {
            mHolder.mImageUser.setImageResource(R.drawable.ic_avatar);
        }
        // Binding requires each model's user, category and image list to be non-null.
        mHolder.mTextType.setText(homeModel.getCategory().getName());
        if (!TextUtils.isEmpty(homeModel.getCategory().getColor())) {
            // The colour string must be in a form Color.parseColor accepts, such as #RRGGBB or
            // #AARRGGBB, or it throws IllegalArgumentException. A null or empty colour skips the
            // tint.
            int color = Color.parseColor(homeModel.getCategory().getColor());
            mHolder.mTextType.setBackgroundColor(color);
        }
        // Only the first image of the classified is shown. With no images the row's picture
        // (and any load still pending for it) is cleared, as the row may have shown another one.
        if (homeModel.getImages().size() > 0 ) {
            Picasso.with(context)
                    .load(homeModel.getImages().get(0))
                    .fit()
                    .centerInside()
                    .into(mHolder.mImagehome);
        } else {
            Picasso.with(context).cancelRequest(mHolder.mImagehome);
            mHolder.mImagehome.setImageDrawable(null);
        }
        mHolder.mTextSearch.setText(homeModel.getName());
        mHolder.mTextDescrption.setText(homeModel.getDescription());
        // Prefixing "" turns the count into a String, so setText(CharSequence) is called. A bare
        // int would be read as a string resource id.
        mHolder.mTextLike.setText("" + homeModel.getLikes());
        // The count and the localized suffix are joined with no space, so 12 views gives "12"
        // followed directly by the view string. The price on the next line is built the same way.
        mHolder.mTextView.setText(homeModel.getViews() + context.getString(R.string.view));
        mHolder.mTextPrice.setText(homeModel.getPrice()+ context.getString(R.string.price));

        // Both branches set the icon, because a recycled row may still show the other state.
        if (homeModel.isIs_liked()) {
            mHolder.mImageLike.setImageResource(R.drawable.ic_heart);
        } else {
            mHolder.mImageLike.setImageResource(R.drawable.ic_favorite_border);
        }

        mHolder.mImageLike.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Logged-out users get the login alert. That path casts context to BaseActivity,
                // so the adapter must be created with a BaseActivity context.
                if ( SharedPrefManager.getInstance(context).isLoggedIn()) {
                    // The local flag and the icon are changed by the activity once the server
                    // confirms, so the next tap sends the opposite request. The position is
                    // passed along with the id.
                    if ( homeModel.isIs_liked()) {

                        searchActivity.callDeleteFromfavourit(homeModel.getId(), position);
                    } else {
                        searchActivity.addToFavourit(homeModel.getId(), position);
                    }
                } else {
                    ResourceUtil.showAlertLogin((BaseActivity) context);
                }
            }
        });

        mHolder.mLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // class_id carries the ad id in its own type, and name carries the ad name for the
                // detail screen.
                context.startActivity(new Intent(context, ClassifiedDetailsActivity.class)
                        .putExtra("class_id", homeModel.getId())
                        .putExtra("name",homeModel.getName()));
            }
        });
    }

    @Override
    public int getItemCount() {
        // A null list counts as zero rows.
        return List_Item != null ? List_Item.size() : 0;

    }

    /**
     * Looks up the row's views once per inflated layout. linear_category is the whole-row tap
     * target.
     */
    protected class MenuItemViewHolder extends RecyclerView.ViewHolder {


        private ImageView mImagehome;
        private ImageView mImageUser;
        private MyTextView mTextUserName;
        private MyTextView mTextType;
        private MyTextView mTextSearch;
        private MyTextView mTextView;
        private MyTextView mTextPrice;
        private MyTextView mTextLike;
        private ImageView mImageLike;
        private MyTextView mTextDescrption;

        private LinearLayout mLayout;

        public MenuItemViewHolder(View view) {
            super(view);
            mImagehome = (ImageView) view.findViewById(R.id.image_home);
            mImageUser = (ImageView) view.findViewById(R.id.image_user);
            mTextUserName = (MyTextView) view.findViewById(R.id.text_name);
            mTextType = (MyTextView) view.findViewById(R.id.text_type);
            mTextSearch = (MyTextView) view.findViewById(R.id.text_search);
            mTextView = (MyTextView) view.findViewById(R.id.text_view);
            mTextPrice = (MyTextView) view.findViewById(R.id.text_price);
            mTextLike = (MyTextView) view.findViewById(R.id.text_like);
            mImageLike = (ImageView) view.findViewById(R.id.image_like);
            mTextDescrption = (MyTextView) view.findViewById(R.id.text_descrption);
            mLayout = (LinearLayout) view.findViewById(R.id.linear_category);

        }
    }

}
