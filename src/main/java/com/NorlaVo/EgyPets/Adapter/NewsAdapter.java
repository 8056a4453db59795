/*
 * Shows news entries as cards, each with a centered title and date and a picture loaded with
 * Picasso. A tap on a card opens NewsActivity and passes the entry's id as a String under news_id.
 */
package com.NorlaVo.EgyPets.Adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.NorlaVo.EgyPets.R;
import com.NorlaVo.EgyPets.activity.NewsActivity;
import com.NorlaVo.EgyPets.fragment.NewsFragment;
import com.NorlaVo.EgyPets.model.NewsModel;
import com.NorlaVo.EgyPets.view.MyTextView;
import com.squareup.picasso.Picasso;

import java.util.List;

/**
 * Adapter for custom news item
 */
public class NewsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private List<NewsModel.DataBean> List_Item;
    private Context context;
    NewsFragment newsFragment;

    public NewsAdapter(List<NewsModel.DataBean> List_Item, Context context, NewsFragment newsFragment) {
        this.List_Item = List_Item;
        this.context = context;
        this.newsFragment = newsFragment;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Every row uses the same layout, so viewType is ignored and the view is left for
        // RecyclerView to attach.
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.custmer_news_items, parent, false);
        return new MenuItemViewHolder(v);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {

        final MenuItemViewHolder mHolder = (MenuItemViewHolder) holder;

        mHolder.name.setText(List_Item.get(position).getTitle());
        // Gravity is set on every bind, so the title and date are always centered whatever the
        // layout says.
        mHolder.name.setGravity(Gravity.CENTER);

        mHolder.date.setText(List_Item.get(position).getDate());
        mHolder.date.setGravity(Gravity.CENTER);

        // Image
        Picasso.with(context)
                .load(List_Item.get(position).getImage())
                .fit()
                .centerInside()
                .into(mHolder.image);

            // The listener reads the list at the position captured in this bind, and it is
            // re-created each time the holder is bound.
            mHolder.mCardView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    context.startActivity(new Intent(context, NewsActivity.class)
                            .putExtra("news_id",String.valueOf(List_Item.get(position).getId())));

                }
            });
    }

    @Override
    public int getItemCount() {

        // A null list counts as zero rows.
        return List_Item != null ? List_Item.size() : 0;

    }

    /**
     * Caches the four views of custmer_news_items. The card is the tap target.
     */
    protected class MenuItemViewHolder extends RecyclerView.ViewHolder {

        private ImageView image;
        private MyTextView name;
        private MyTextView date;
        private CardView mCardView;


        public MenuItemViewHolder(View view) {
            super(view);
            name = (MyTextView) view.findViewById(R.id.name);
            date = (MyTextView) view.findViewById(R.id.date);
            image = (ImageView) view.findViewById(R.id.image);
            mCardView = (CardView) view.findViewById(R.id.cardview);

        }
    }

}
