/*
 * Binds a list of classified items into cards for either a home list or a favourites list, chosen
 * by the isFav flag given at construction. Each bound row shows the item's category, first image,
 * name, description, price and a time label. It also wires two taps: the heart or delete icon
 * calls back into the fragment that owns the list, and the card opens ClassifiedDetailsActivity
 * for a result. The fragments carry out the add and delete requests; the adapter only flips the
 * item's local liked flag. In favourites mode favouritFragment is used for both taps, and in home
 * mode a null homeFragment sends card taps to favouritFragment.
 */
package com.NorlaVo.EgyPets.Adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.NorlaVo.EgyPets.R;
import com.NorlaVo.EgyPets.activity.ClassifiedDetailsActivity;
import com.NorlaVo.EgyPets.fragment.FavouritFragment;
import com.NorlaVo.EgyPets.fragment.HomeFragment;
import com.NorlaVo.EgyPets.model.HomeModel;
import com.NorlaVo.EgyPets.utilities.BaseActivity;
import com.NorlaVo.EgyPets.utilities.ResourceUtil;
import com.NorlaVo.EgyPets.utilities.SharedPrefManager;
import com.NorlaVo.EgyPets.view.MyTextView;
import com.squareup.picasso.Picasso;

import java.util.List;

public class HomeAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * The caller's list is kept by reference, not copied, so later changes the caller makes to it
     * are what the next bind and getItemCount see.
     */
    private List<HomeModel.ClassifedModel> List_Item;
    private Context context;
    HomeFragment homeFragment;
    FavouritFragment favouritFragment;
    /**
     * When true, the row acts as a favourites entry. The icon is always the delete drawable, and a
     * tap removes the item through favouritFragment whatever its liked flag.
     */
    boolean isFav = false;

    public HomeAdapter(List<HomeModel.ClassifedModel> list, Context context, HomeFragment homeFragment, FavouritFragment favouritFragment, boolean isFav) {
        this.List_Item = list;
        this.context = context;
        this.homeFragment = homeFragment;
        this.favouritFragment = favouritFragment;
        this.isFav = isFav;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.custom_home_item, viewGroup, false);
        return new MenuItemViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        MenuItemViewHolder viewHolder = (MenuItemViewHolder) holder;

        final HomeModel.ClassifedModel homeModel = List_Item.get(position);

        // The category is read without a null check, so every item must carry a category.
        viewHolder.mTextType.setText(homeModel.getCategory().getName());
        // Color.parseColor throws IllegalArgumentException for a string it cannot parse, so a
        // non-empty color must be in a form it accepts, such as #RRGGBB.
        if (!TextUtils.isEmpty(homeModel.getCategory().getColor())) {
            viewHolder.mTextType.setBackgroundColor(Color.parseColor(homeModel.getCategory().getColor()));
            viewHolder.mTextType.setGravity(Gravity.CENTER);
        }
        // Only the first image is shown. An item with no images clears the view, which a recycled
        // row may have filled with another item's picture.
        if (homeModel.getImages().size() > 0)
            Picasso.with(context)
                    .load(homeModel.getImages().get(0))
                    .fit()
                    .into(viewHolder.mImagehome);
        else {
            Picasso.with(context).cancelRequest(viewHolder.mImagehome);
            viewHolder.mImagehome.setImageDrawable(null);
        }


        viewHolder.mTextSearch.setText(homeModel.getName());
        viewHolder.mTextDescrption.setText(homeModel.getDescription());
        // A price of 0 hides the field instead of showing a zero. Otherwise the number and the
        // price string are joined with no space, so 150 becomes "150" directly followed by the
        // resource text.
        if (homeModel.getPrice() != 0) {
            viewHolder.mTextPrice.setVisibility(View.VISIBLE);
            viewHolder.mTextPrice.setText(homeModel.getPrice() + context.getString(R.string.price));
        } else {
            viewHolder.mTextPrice.setVisibility(View.GONE);
        }

        // The icon depends only on the mode and the liked flag: delete in favourites mode, a
        // filled heart for a liked item, and an outline heart otherwise.
        if (isFav) {
            viewHolder.mImageLike.setImageResource(R.drawable.ic_delete);

        } else {
            if (homeModel.isIs_liked()) {
                viewHolder.mImageLike.setImageResource(R.drawable.ic_heart);
            } else {
                viewHolder.mImageLike.setImageResource(R.drawable.ic_favorite_border);
            }

        }

        viewHolder.mImageLike.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A guest gets the login alert and nothing else changes. The cast means the
                // context must be a BaseActivity, or the tap throws ClassCastException.
                if (SharedPrefManager.getInstance(context).isLoggedIn()) {
                    if (isFav) {
                        favouritFragment.callDeleteFromfavourit(homeModel.getId(), position);
                    } else {
                        // In home mode the fragment call and the local flag flip happen together,
                        // so a second tap on the same item sends the opposite request. The icon is
                        // not redrawn here; it shows the new flag only when the row is next bound.
                        // With no homeFragment the tap is ignored.
                        if (homeModel.isIs_liked()) {
                            if (homeFragment != null) {
                                homeFragment.callDeleteFromfavourit(homeModel.getId(), position);

                                homeModel.setIs_liked(false);
                            }
                        } else {
                            if (homeFragment != null) {

                                homeFragment.addToFavourit(homeModel.getId(), position);
                                homeModel.setIs_liked(true);


                            }

                        }
                    }


                } else {
                    ResourceUtil.showAlertLogin((BaseActivity) context);
                }

            }
        });
        // The 1000L factor scales created_at to milliseconds in long arithmetic, so a value such
        // as 1,600,000,000 becomes 1,600,000,000,000 without overflowing int.
        long time = homeModel.getCreated_at() * 1000L;
        ResourceUtil.countDownStart(ResourceUtil.getCompleteDate(time), viewHolder.mTextTime, context, time);

        viewHolder.mLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Home mode passes the row position as "pos" along with the id and name, while the
                // favourites path sends only the id and name. Both use request code 1, so the
                // result is delivered to the fragment that started the activity.
                if (homeFragment != null) {
                    homeFragment.startActivityForResult(new Intent(context, ClassifiedDetailsActivity.class)
                            .putExtra("class_id", homeModel.getId())
                            .putExtra("pos", position)
                            .putExtra("name", homeModel.getName()), 1);
                } else {
                    favouritFragment.startActivityForResult(new Intent(context, ClassifiedDetailsActivity.class)
                            .putExtra("class_id", homeModel.getId())
                            .putExtra("name", homeModel.getName()), 1);
                }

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
        private ImageView mImageUser;
        private ImageView mImageLike;
        private MyTextView mTextSearch;
        private MyTextView mTextPrice;
        private MyTextView mTextTime;
        private MyTextView mTextView;
        private MyTextView mTextLike;
        private MyTextView mTextType;
        private MyTextView mTextDescrption;
        private MyTextView mTextUserName;
        private LinearLayout mLayout;
        private LinearLayout line;


        public MenuItemViewHolder(View itemView) {
            super(itemView);

            this.mImagehome = itemView.findViewById(R.id.image_home);
            this.mImageUser = itemView.findViewById(R.id.image_user);
            this.mTextUserName = itemView.findViewById(R.id.text_name);
            this.mTextType = itemView.findViewById(R.id.text_type);
            this.mTextSearch = itemView.findViewById(R.id.text_search);
            this.mTextView = itemView.findViewById(R.id.text_view);
            this.mTextPrice = itemView.findViewById(R.id.text_price);
            this.mTextLike = itemView.findViewById(R.id.text_like);
            this.mTextTime = itemView.findViewById(R.id.text_date);
            this.mImageLike = itemView.findViewById(R.id.image_like);
            this.mTextDescrption = itemView.findViewById(R.id.text_descrption);
            this.mLayout = itemView.findViewById(R.id.linear_category);

        }
    }
}
