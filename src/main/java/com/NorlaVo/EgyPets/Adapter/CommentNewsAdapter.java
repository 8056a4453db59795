/*
 * Shows the comments of a news item, each with the author's name and image and the comment text,
 * using the same row layout as the post comments. Binding links web addresses when the text
 * contains one of a few substrings, and shows the avatar drawable when the author has no image.
 * The report control in that layout is hidden on every row, and no click handlers are set.
 */
package com.NorlaVo.EgyPets.Adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.text.util.Linkify;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.NorlaVo.EgyPets.R;
import com.NorlaVo.EgyPets.activity.NewsActivity;
import com.NorlaVo.EgyPets.model.NewsDetailesModel;
import com.NorlaVo.EgyPets.view.MyTextView;
import com.squareup.picasso.Picasso;

import java.util.List;

public class CommentNewsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private List<NewsDetailesModel.CommentsBean> List_Item;
    private Context context;
    NewsActivity newsActivity;


    /**
     * The activity reference is stored with the list and context, but binding uses only the list
     * and context.
     */
    public CommentNewsAdapter(List<NewsDetailesModel.CommentsBean> list_Item, Context context, NewsActivity newsActivity) {
        this.List_Item = list_Item;
        this.context = context;
        this.newsActivity = newsActivity;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {

        LayoutInflater layoutInflater = LayoutInflater.from(viewGroup.getContext());
        @SuppressLint("InflateParams") View customView = layoutInflater.inflate(R.layout.custom_comment_item, viewGroup, false);
        return new MenuItemViewHolder(customView);

    }


    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, final int position) {
        final MenuItemViewHolder menuItemHolder = (MenuItemViewHolder) viewHolder;
        // Each comment needs a non-null user and non-null comment text, since both are
        // dereferenced directly.
        final NewsDetailesModel.CommentsBean postDetail = List_Item.get(position);
        menuItemHolder.mTextUserName.setText(postDetail.getUser().getName());
        menuItemHolder.mTextDescrption.setText(postDetail.getComment());
        // Linkify.WEB_URLS marks only real addresses. For example, a comment such as "come see"
        // passes the substring check through "com" yet gains no link.
        if (postDetail.getComment().contains("http") || postDetail.getComment().contains("www") || postDetail.getComment().contains("com") || postDetail.getComment().contains(".com")) {
            Linkify.addLinks(menuItemHolder.mTextDescrption, Linkify.WEB_URLS);
            menuItemHolder.mTextDescrption.setLinkTextColor(Color.BLUE);
        }
        // Skips loading when the author image is null or empty, and shows the layout's avatar.
        if (!TextUtils.isEmpty(postDetail.getUser().getImage()))
            Picasso.with(context).load(postDetail.getUser().getImage()).fit().centerInside().into(menuItemHolder.mImageUser);
        else
            menuItemHolder.mImageUser.setImageResource(R.drawable.ic_avatar);

        // Hidden on each bind because the shared custom_comment_item layout includes the report
        // text, and news comments offer no report action.
        menuItemHolder.mTextReport.setVisibility(View.GONE);

    }

    @Override
    public int getItemCount() {
        // A null list counts as empty instead of throwing.
        return (null != List_Item ? List_Item.size() : 0);
    }

    protected class MenuItemViewHolder extends RecyclerView.ViewHolder {
        private ImageView mImageUser;
        private MyTextView mTextUserName, mTextDescrption, mTextReport;


        /**
         * Finds the report view even though it is only hidden, because the shared layout still
         * contains it.
         */
        public MenuItemViewHolder(View view) {
            super(view);
            mImageUser = view.findViewById(R.id.image_user);
            mTextUserName = view.findViewById(R.id.text_name);
            mTextDescrption = view.findViewById(R.id.comment_descption);
            mTextReport = view.findViewById(R.id.text_report);

        }
    }

}
