/*
 * Shows the comments of a post, each with the author's name and image and the comment text, and
 * lets a logged-in user report a comment through PostDetailActivity. Binding turns web addresses
 * in the text into links when a substring check suggests one may be present. It falls back to the
 * avatar drawable when the author has no image. The report tap checks the stored login state first
 * and shows the login prompt otherwise.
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
import com.NorlaVo.EgyPets.activity.PostDetailActivity;
import com.NorlaVo.EgyPets.model.PostDetailModel;
import com.NorlaVo.EgyPets.utilities.BaseActivity;
import com.NorlaVo.EgyPets.utilities.ResourceUtil;
import com.NorlaVo.EgyPets.utilities.SharedPrefManager;
import com.NorlaVo.EgyPets.view.MyTextView;
import com.squareup.picasso.Picasso;

import java.util.List;

public class CommentAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private List<PostDetailModel.DataBeanX.CommentsBean.DataBean> List_Item;
    private Context context;
    PostDetailActivity postDetailActivity;


    /**
     * The context must be a BaseActivity, because the report handler casts it to one for the login
     * prompt.
     */
    public CommentAdapter(List<PostDetailModel.DataBeanX.CommentsBean.DataBean> list_Item, Context context, PostDetailActivity postDetailActivity) {
        this.List_Item = list_Item;
        this.context = context;
        this.postDetailActivity = postDetailActivity;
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
        // Captured as final so that the report handler acts on the comment that was bound to this
        // row.
        final PostDetailModel.DataBeanX.CommentsBean.DataBean postDetail = List_Item.get(position);
        // Each comment must carry a user and non-null text, since both are dereferenced without
        // checks.
        menuItemHolder.mTextUserName.setText(postDetail.getUser().getName());
        menuItemHolder.mTextDescrption.setText(postDetail.getText());
        // The substring test only decides whether Linkify runs; Linkify.WEB_URLS then finds the
        // real addresses. For example, "welcome" passes the test through "com" but gets no link,
        // because it holds no address.
        if (postDetail.getText().contains("http") || postDetail.getText().contains("www") || postDetail.getText().contains("com") || postDetail.getText().contains(".com")) {
            Linkify.addLinks(menuItemHolder.mTextDescrption, Linkify.WEB_URLS);
            menuItemHolder.mTextDescrption.setLinkTextColor(Color.BLUE);
        }

        // TextUtils.isEmpty covers both null and empty, so no load is started for authors without
        // an image; they get the layout's avatar back.
        if (!TextUtils.isEmpty(postDetail.getUser().getImage()))
            Picasso.with(context).load(postDetail.getUser().getImage()).fit().centerInside().into(menuItemHolder.mImageUser);
        else
            menuItemHolder.mImageUser.setImageResource(R.drawable.ic_avatar);


        menuItemHolder.mTextReport.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (SharedPrefManager.getInstance(context).isLoggedIn()) {
                    // Passes the id of this comment, taken from the bound comment object.
                    postDetailActivity.reportPost(postDetail.getId());
                } else {
                    // If this adapter was built with a context that is not a BaseActivity, this
                    // cast throws ClassCastException when a logged-out user taps report.
                    ResourceUtil.showAlertLogin((BaseActivity) context);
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
        private ImageView mImageUser;
        private MyTextView mTextUserName, mTextDescrption, mTextReport;


        /**
         * Looks up the avatar, name, text and report views once per holder, so binding reuses them
         * for every row.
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
