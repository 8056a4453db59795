/*
 * Binds posts to rows in PostFragment: the author's name and avatar, an optional picture sized
 * from the screen width, the text, a comment count and a created-time label. Binding follows the
 * same steps as MyPostAdapter but has no edit or delete. A tap starts PostDetailActivity through
 * the fragment with request code 1 and passes the row position, so the result returns to the
 * fragment's onActivityResult.
 */
package com.NorlaVo.EgyPets.Adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.NorlaVo.EgyPets.R;
import com.NorlaVo.EgyPets.activity.PostDetailActivity;
import com.NorlaVo.EgyPets.fragment.PostFragment;
import com.NorlaVo.EgyPets.model.PostModel;
import com.NorlaVo.EgyPets.utilities.ResourceUtil;
import com.NorlaVo.EgyPets.view.MyTextView;
import com.squareup.picasso.Picasso;

import java.util.List;

/**
 * Adapter for custom Post item in {@link PostFragment}
 */
public class PostAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private List<PostModel.DataBeanX.Post> List_Item;
    private Context context;
    /**
     * Used only to launch the detail screen, so its result goes to this fragment rather than to
     * the hosting activity.
     */
    PostFragment postFragment;

    public PostAdapter(List<PostModel.DataBeanX.Post> List_Item, Context context, PostFragment postFragment) {
        this.List_Item = List_Item;
        this.context = context;
        this.postFragment = postFragment;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The row is inflated unattached because RecyclerView attaches it, and viewType is
        // ignored.
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.custom_post_item, parent, false);
        return new MenuItemViewHolder(v);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {

        final MenuItemViewHolder mHolder = (MenuItemViewHolder) holder;
        // The post is final so the click listener can capture it. The listener is replaced on
        // every bind, so a recycled row opens its current post.
        final PostModel.DataBeanX.Post postModel = List_Item.get(position);

        // Set Name
        mHolder.mTextUserName.setText(postModel.getUser().getName());

        // A null or empty avatar URL shows the bundled avatar instead.
        if (!TextUtils.isEmpty(postModel.getUser().getImage())) {
            Picasso.with(context)
                    .load(postModel.getUser().getImage())
                    .fit()
                    .centerInside()
                    .into(mHolder.mImageUser);
        } else {
            mHolder.mImageUser.setImageResource(R.drawable.ic_avatar);
        }
        // Set Info
        android.view.Display display = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        int width = display.getWidth();
        ViewGroup.LayoutParams params = mHolder.mImagePost.getLayoutParams();
        // The height is two thirds of the screen width, e.g. 1080 / 1.5 = 720 px, and it is set
        // even when the picture is hidden.
        params.height = (int) (width / 1.5);

        // Both views are set in each branch, because a reused holder may still show the other
        // state.
        if (!TextUtils.isEmpty(postModel.getImage())) {
            mHolder.mImagePost.setVisibility(View.VISIBLE);
            mHolder.mLayoutLine.setVisibility(View.GONE);
            Picasso.with(context)
                    .load(postModel.getImage())
                    .fit()
                    .centerInside()
                    .into(mHolder.mImagePost);
        } else {
            mHolder.mLayoutLine.setVisibility(View.VISIBLE);
            mHolder.mImagePost.setVisibility(View.GONE);

        }


        mHolder.mTextDescrption.setText(postModel.getText());
        // For 4 comments the text is "4 " followed by the localized comment string.
        mHolder.mTextPostCount.setText(postModel.getComments_no() + " " + context.getString(R.string.comment));
        // Scaled by 1000 from seconds to milliseconds (90 becomes 90000), using long arithmetic
        // because of the 1000L literal.
        long createdTime = postModel.getCreated_at() * 1000L;
        // The same millisecond value is passed both formatted and raw, together with the view that
        // receives the label.
        ResourceUtil.countDownStart(ResourceUtil.getCompleteDate(createdTime), mHolder.mtxtTime, context, createdTime);


        mHolder.mLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The id goes as a String under post_id, the row position under pos and the post
                // text under name, with request code 1 so the fragment can tell this result apart.
                postFragment.startActivityForResult(new Intent(context, PostDetailActivity.class).putExtra("post_id", String.valueOf(postModel.getId()))
                        .putExtra("pos", position).putExtra("name",postModel.getText()), 1);
            }
        });

    }

    @Override
    public int getItemCount() {
        return List_Item != null ? List_Item.size() : 0;

    }

    /**
     * Looks up the row's views once. The ids must exist in custom_post_item, or findViewById
     * returns null.
     */
    protected class MenuItemViewHolder extends RecyclerView.ViewHolder {

        private ImageView mImagePost;
        private ImageView mImageUser;
        private MyTextView mTextUserName;
        private MyTextView mTextDescrption;
        private MyTextView mTextPostCount;
        private LinearLayout mLayout;
        private MyTextView mtxtTime;
        private LinearLayout mLayoutLine;


        public MenuItemViewHolder(View view) {
            super(view);
            mImagePost = (ImageView) view.findViewById(R.id.image_post);
            mImageUser = (ImageView) view.findViewById(R.id.image_user);
            mTextUserName = (MyTextView) view.findViewById(R.id.text_name);
            mTextDescrption = (MyTextView) view.findViewById(R.id.post_descption);
            mTextPostCount = (MyTextView) view.findViewById(R.id.post_count);
            mtxtTime = (MyTextView) view.findViewById(R.id.text_date);
            mLayout = (LinearLayout) view.findViewById(R.id.linear_category);
            mLayoutLine = (LinearLayout) view.findViewById(R.id.linear_line);

        }
    }

}
