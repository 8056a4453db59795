/*
 * Binds a list of posts to rows that show the author's name and avatar, an optional post picture,
 * the text, a comment count and a created-time label, and that offer edit and delete buttons.
 * onCreateViewHolder inflates a row and caches its views in MenuItemViewHolder, and
 * onBindViewHolder fills them from one post and re-creates its click listeners. A row tap opens
 * PostDetailActivity, edit opens AddPostActivity prefilled in edit mode, and delete shows a
 * confirmation dialog whose positive button passes the post id to the owning MyPostsActivity.
 */
package com.NorlaVo.EgyPets.Adapter;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.NorlaVo.EgyPets.R;
import com.NorlaVo.EgyPets.activity.AddPostActivity;
import com.NorlaVo.EgyPets.activity.MyPostsActivity;
import com.NorlaVo.EgyPets.activity.PostDetailActivity;
import com.NorlaVo.EgyPets.model.PostModel;
import com.NorlaVo.EgyPets.utilities.ResourceUtil;
import com.NorlaVo.EgyPets.view.MyTextView;
import com.squareup.picasso.Picasso;

import java.util.List;

/**
 * Adapter for custom Post item in {@link MyPostsActivity}
 */
public class MyPostAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Backing list, held by reference. A null list shows as empty, but binding requires each post
     * and its user to be non-null.
     */
    private List<PostModel.DataBeanX.Post> List_Item;
    private Context context;
    /**
     * Owning screen that carries out a deletion once the dialog is confirmed.
     */
    MyPostsActivity myPostsActivity;

    public MyPostAdapter(List<PostModel.DataBeanX.Post> List_Item, Context context, MyPostsActivity myPostsActivity) {
        this.List_Item = List_Item;
        this.context = context;
        this.myPostsActivity = myPostsActivity ;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The row is inflated unattached because RecyclerView attaches it itself. viewType is
        // ignored, since every row uses this one layout.
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.custom_my_post_item, parent, false);
        return new MenuItemViewHolder(v);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {

        final MenuItemViewHolder mHolder = (MenuItemViewHolder) holder;
        // The post is final so the anonymous listeners can capture it. Each bind replaces the
        // listeners, so a recycled row always acts on the post it currently shows.
        final PostModel.DataBeanX.Post postModel = List_Item.get(position);

        // Set Name
        mHolder.mTextUserName.setText(postModel.getUser().getName());

        // A null or empty avatar URL falls back to the bundled avatar.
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
        // The screen width in pixels sets the picture height below.
        int width = display.getWidth();

        ViewGroup.LayoutParams params = mHolder.mImagePost.getLayoutParams();
        // The height is two thirds of the screen width: 1080 / 1.5 = 720, truncated to int. It is
        // set even when the picture ends up hidden.
        params.height = (int) (width / 1.5);

        // Both branches set both views, picture and divider line, because the holder may have
        // shown the other state before.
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
        // The text is the count, a space, then the localized word; for 3 it reads "3 " followed by
        // the comment string.
        mHolder.mTextPostCount.setText(postModel.getComments_no() + " " + context.getString(R.string.comment));

        // Scaled by 1000 from seconds to milliseconds, so 90 becomes 90000. The long literal keeps
        // the product in long arithmetic.
        long createdTime = postModel.getCreated_at() * 1000L;
        // The same millisecond value is passed twice, once formatted by getCompleteDate and once
        // raw, together with the view that shows the label.
        ResourceUtil.countDownStart(ResourceUtil.getCompleteDate(createdTime), mHolder.mtxtTime, context, createdTime);



        mHolder.mLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                                context.startActivity(new Intent(context, PostDetailActivity.class)
                        .putExtra("post_id", String.valueOf(postModel.getId()))
                        .putExtra("name",postModel.getText()));
            }
        });
        //bt edit

        mHolder.edit.setOnClickListener(new View.OnClickListener(){

            @Override

            public void onClick(View v) {

                // The Edit flag, text and image URL prefill the editor. Here post_id carries the
                // id in its own type rather than as a String, so AddPostActivity must read it with
                // that type.
                context.startActivity(new Intent (context,AddPostActivity.class)
                        .putExtra("post_id", postModel.getId())
                        .putExtra("Text",postModel.getText())
                        .putExtra("Image",postModel.getImage())
                        .putExtra("Edit",true));
            }
        });

        //bt delete
        mHolder.delete.setOnClickListener(new View.OnClickListener() {//ask for confirmation before deleting
            @Override
            public void onClick(View v) {
                // Any failure while building or showing the dialog is logged under the ERROR tag,
                // and the click has no other effect.
                try {

                    AlertDialog.Builder delet  = new AlertDialog.Builder(context); //creating an object from alert dialog
                    delet.setMessage(context.getString(R.string.showdelete));//set the message
                    delet.setTitle(context.getString(R.string.M_title1));// show a title for that alert
                    delet.setCancelable(false); //the dialog can only be closed by its buttons
                    delet.setPositiveButton(context.getString(R.string.M_go), //positive button deletes the post
                            new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog,int which) {
                                    // Only the post id is handed over. The adapter does not remove
                                    // the row itself, so updating the list is left to
                                    // MyPostsActivity.
                                    myPostsActivity.delPost(postModel.getId());
                                }
                            });

                    // negative button only closes the dialog
                    delet.setNegativeButton(context.getString(R.string.M_no),
                            new DialogInterface.OnClickListener() {

                                // Empty on purpose: an AlertDialog dismisses itself when any of
                                // its buttons is pressed.
                                @Override
                                public void onClick(DialogInterface dialog, int which) {


                                }
                            });

                    AlertDialog  del= delet.create();
                    del.show();

                }catch (Exception e)
                {
                    Log.v("ERROR", e.getMessage());
                }

            }
        });

    }

    @Override
    public int getItemCount() {
        return List_Item != null ? List_Item.size() : 0;

    }

    /**
     * Looks up the row's views once per inflated layout. The ids must exist in
     * custom_my_post_item, or findViewById returns null.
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
        private ImageView edit ;
        private ImageView delete ;

        public MenuItemViewHolder(View view) {
            super(view);
            mImagePost = (ImageView) view.findViewById(R.id.image_post);
            mImageUser = (ImageView) view.findViewById(R.id.image_user);
            mTextUserName = (MyTextView) view.findViewById(R.id.text_name);
            mTextDescrption = (MyTextView) view.findViewById(R.id.post_descption);
            mTextPostCount = (MyTextView) view.findViewById(R.id.post_count);
            mLayout = (LinearLayout) view.findViewById(R.id.linear_category);

            mtxtTime = (MyTextView) view.findViewById(R.id.text_date);
            mLayoutLine = (LinearLayout) view.findViewById(R.id.linear_line);
            edit = (ImageView) view.findViewById(R.id.edit);
            delete = (ImageView) view.findViewById(R.id.delete);
        }
    }

}
