/*
 * Robolectric tests that drive the community screens against the live backend: the posts list
 * reached from the home bottom bar, a post's details with its comments, AddPostActivity for both
 * adding and editing, and the My posts list. Most tests call signUp before anything else, so
 * adding and commenting go straight through; signedOutAddingAsksToSignIn skips it to reach the
 * sign-in prompt. Loads run asynchronously, so each step waits with waitFor on row counts, texts
 * or toasts instead of asserting at once. Post and comment screens share the ids edit_text_comment
 * and image_send_comment, which lets the single send helper type and submit on either.
 */
package com.NorlaVo.EgyPets;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.support.design.widget.BottomNavigationView;
import android.support.design.widget.NavigationView;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.NorlaVo.EgyPets.Adapter.PostAdapter;
import com.NorlaVo.EgyPets.activity.AddPostActivity;
import com.NorlaVo.EgyPets.activity.LoginActivity;
import com.NorlaVo.EgyPets.activity.MyPostsActivity;
import com.NorlaVo.EgyPets.activity.PostDetailActivity;
import com.NorlaVo.EgyPets.fragment.PostFragment;
import com.NorlaVo.EgyPets.fragment.ProfileFragment;
import com.NorlaVo.EgyPets.model.PostModel;
import com.google.gson.Gson;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Collections;

import okhttp3.OkHttpClient;
import okhttp3.Request;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Community posts, post details, adding / editing a post, my posts; and their sign-in and empty-text rules. */
public class CommunityTest extends AppTest {

    /**
     * Text of post "8", which the detail and signed-out tests use to tell that the post's details
     * have loaded.
     */
    static final String ADOPTION_DAY = "Adoption day this Friday at the park, bring your friends!";

    /** Bottom bar -> posts, the next page on scroll (again after a pull past the last page), open a post, add one through + (signed in). */
    @Test
    public void postsPageOpenAndAdd() throws Exception {
        signUp("Poster");
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        View posts = postsScreen(home);
        RecyclerView list = posts.findViewById(R.id.mrecycle_posts);
        // The first page holds five rows; a 100000 px scroll always reaches the end of the list,
        // which asks for the next page.
        waitFor(() -> rows(list) == 5);
        list.scrollBy(0, 100000);
        waitFor(() -> rows(list) > 5);
        // on to past the last page, then a pull: the reloaded first page pages again
        for (int all = allPosts(); rows(list) < all; ) {
            // Copied to a local because the lambda needs an effectively final value.
            int now = rows(list);
            list.scrollBy(0, 100000);
            waitFor(() -> rows(list) > now);
        }
        // One more scroll past the last page, then the pull reloads page one; the list must drop
        // to five rows and page again on the next scroll.
        list.scrollBy(0, 100000);
        pull(posts.findViewById(R.id.loading_old_data));
        waitFor(() -> rows(list) == 5);
        list.scrollBy(0, 100000);
        waitFor(() -> rows(list) > 5);

        // Read before the click, so the detail screen can be checked to show this same post.
        String first = ((TextView) row(list, 0).findViewById(R.id.post_descption)).getText().toString();
        row(list, 0).findViewById(R.id.linear_category).performClick();
        // Robolectric does not launch started activities, so the detail screen is built from the
        // Intent that started() gives back for home.
        PostDetailActivity detail = Robolectric.buildActivity(PostDetailActivity.class, started(home, PostDetailActivity.class)).setup().get();
        waitFor(() -> texts(detail).contains(first));

        posts.findViewById(R.id.fab_image).performClick();
        Intent add = started(home, AddPostActivity.class);
        // nanoTime keeps the text unique on the shared backend, so the match below cannot hit an
        // older post; the later tests do the same.
        String text = "New post " + System.nanoTime();
        AddPostActivity adding = send(Robolectric.buildActivity(AddPostActivity.class, add).setup().get(), text);
        waitFor(adding::isFinishing);
        // Hands the adding screen's result back to home as if it had returned, which should bring
        // the new post to row 0.
        shadowOf(home).receiveResult(add, Activity.RESULT_OK, shadowOf(adding).getResultIntent());
        waitFor(() -> ((TextView) row(list, 0).findViewById(R.id.post_descption)).getText().toString().equals(text));

        // a post whose image is an empty text shows as one without a photo
        PostModel.DataBeanX.Post bare = new Gson().fromJson("{\"id\":1,\"text\":\"Bare\",\"image\":\"\",\"created_at\":1700000000,"
                + "\"user\":{\"name\":\"Sara\",\"image\":\"\"}}", PostModel.DataBeanX.Post.class);
        // An adapter holding only the parsed post, so row 0 is that post with no backend involved.
        list.setAdapter(new PostAdapter(new ArrayList<>(Collections.singletonList(bare)), home, null));
        assertEquals(View.GONE, row(list, 0).findViewById(R.id.image_post).getVisibility());
    }

    /** A post with its comments, the next comment page on scroll (also after being offline), add a comment (also before the details), report one. */
    @Test
    public void postDetailsPageCommentAndReport() throws Exception {
        signUp("Commenter");
        // opened offline, so without its details: a scroll to the bottom asks for no page, a comment is sent
        network(false);
        PostDetailActivity early = openPost("8", 3);
        network(true);
        NestedScrollView earlyScroll = early.findViewById(R.id.nested);
        earlyScroll.scrollTo(0, 100000);
        // Calls the framework method by reflection so the scroll listeners on the view tree run.
        ReflectionHelpers.callInstanceMethod(earlyScroll.getViewTreeObserver(), "dispatchOnScrollChanged");
        send(early, "Before the details " + System.nanoTime());
        waitFor(() -> text(early, R.id.edit_text_comment).isEmpty());

        // pos 3 is the list position the screen returns on back.
        PostDetailActivity detail = openPost("8", 3);
        RecyclerView comments = detail.findViewById(R.id.recycle_comment);
        waitFor(() -> rows(comments) == 5);
        assertTrue(texts(detail).contains(ADOPTION_DAY));
        // Kept to compare with the count returned after one comment is added.
        String count = text(detail, R.id.post_count);

        NestedScrollView scroll = detail.findViewById(R.id.nested);
        scroll.scrollTo(0, 100000);
        // a frame tells the tree's scroll listeners; Robolectric draws no frames. At the bottom
        // while offline, then online again: the next scroll event still pages
        network(false);
        // This dispatch runs offline, so its page request fails; the next one, online, must still
        // page rather than stay stuck.
        ReflectionHelpers.callInstanceMethod(scroll.getViewTreeObserver(), "dispatchOnScrollChanged");
        network(true);
        ReflectionHelpers.callInstanceMethod(scroll.getViewTreeObserver(), "dispatchOnScrollChanged");
        waitFor(() -> rows(comments) > 5);

        String text = "See you there " + System.nanoTime();
        send(detail, text);
        waitFor(() -> texts(comments).contains(text));
        // A sent comment also empties the input field.
        assertEquals("", text(detail, R.id.edit_text_comment));

        row(comments, 0).findViewById(R.id.text_report).performClick();
        waitFor(() -> "Thank you, we will review it".equals(ShadowToast.getTextOfLatestToast()));

        // Back puts pos and com_num in the result; replaceAll("\\D", "") strips non-digits, so "12
        // comments" gives 12 and com_num must be 13.
        detail.onBackPressed();
        Intent back = shadowOf(detail).getResultIntent();
        assertEquals(3, back.getIntExtra("pos", -1));
        int before = Integer.parseInt(count.replaceAll("\\D", ""));
        assertEquals(before + 1, back.getIntExtra("com_num", -1));
        PostDetailActivity again = openPost("8", 3);
        // The reopened screen reads the count again, and its text must begin with the new number
        // and a space.
        waitFor(() -> text(again, R.id.post_count).startsWith((before + 1) + " "));
    }

    /** Posts + -> a post with a photo; edited from My posts: new text, photo removed. */
    @Test
    public void addAndEditAPostWithAPhoto() throws Exception {
        signUp("Photographer");
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        postsScreen(home).findViewById(R.id.fab_image).performClick();
        AddPostActivity add = Robolectric.buildActivity(AddPostActivity.class, started(home, AddPostActivity.class)).setup().get();
        // attatch_image opens a dialog; its camera option starts an activity for a result,
        // answered here with a 60x40 bitmap in the "data" extra.
        add.findViewById(R.id.attatch_image).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.camera).performClick();
        Intent camera = shadowOf(add).getNextStartedActivityForResult().intent;
        shadowOf(add).receiveResult(camera, Activity.RESULT_OK,
                new Intent().putExtra("data", Bitmap.createBitmap(60, 40, Bitmap.Config.ARGB_8888)));
        // image_del appears once a photo is attached.
        assertEquals(View.VISIBLE, add.findViewById(R.id.image_del).getVisibility());
        String text = "With photo " + System.nanoTime();
        send(add, text);
        waitFor(add::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(add).getResultCode());

        // Built with no intent; the newly signed-up user has exactly one post.
        ActivityController<MyPostsActivity> controller = Robolectric.buildActivity(MyPostsActivity.class).setup();
        RecyclerView list = controller.get().findViewById(R.id.mrecycle_posts);
        waitFor(() -> rows(list) == 1 && text(row(list, 0), R.id.post_descption).equals(text));
        assertEquals(View.VISIBLE, row(list, 0).findViewById(R.id.image_post).getVisibility());

        row(list, 0).findViewById(R.id.edit).performClick();
        // Editing reuses AddPostActivity, filled with the post's current text.
        AddPostActivity edit = Robolectric.buildActivity(AddPostActivity.class, started(controller.get(), AddPostActivity.class)).setup().get();
        assertEquals(text, text(edit, R.id.edit_text_comment));
        edit.findViewById(R.id.image_del).performClick();
        String edited = "No photo " + System.nanoTime();
        send(edit, edited);
        // A saved edit shows "Saved"; the test waits on that toast rather than on the screen
        // finishing.
        waitFor(() -> "Saved".equals(ShadowToast.getTextOfLatestToast()));

        // Pausing and resuming makes the list reload, which must show the new text and no photo.
        controller.pause().resume();
        waitFor(() -> text(row(list, 0), R.id.post_descption).equals(edited));
        assertEquals(View.GONE, row(list, 0).findViewById(R.id.image_post).getVisibility());
    }

    /** Profile -> My posts, the next page on scroll (after being offline, again after a reload), delete one after the confirm dialog. */
    @Test
    public void myPostsPageAndDelete() throws Exception {
        signUp("Owner");
        // Six posts, one more than a page of five, so the second page holds exactly one row.
        for (int i = 1; i <= 6; i++) {
            AddPostActivity add = send(Robolectric.buildActivity(AddPostActivity.class).setup().get(), "Mine " + i);
            waitFor(add::isFinishing);
        }
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        ((NavigationView) home.findViewById(R.id.nav_view)).getHeaderView(0).findViewById(R.id.user_profile).performClick();
        shadowOf(home.getMainLooper()).idle();
        home.getSupportFragmentManager().findFragmentByTag(ProfileFragment.class.getName()).getView()
                .findViewById(R.id.lay_my_post).performClick();
        ActivityController<MyPostsActivity> controller = Robolectric.buildActivity(MyPostsActivity.class, started(home, MyPostsActivity.class)).setup();
        MyPostsActivity my = controller.get();
        RecyclerView list = my.findViewById(R.id.mrecycle_posts);
        waitFor(() -> rows(list) == 5);
        // at the end while offline, then online again: the next scroll still pages
        network(false);
        // This end-of-list request fails offline; scrolling up 100 px and back down must ask
        // again.
        list.scrollBy(0, 100000);
        network(true);
        list.scrollBy(0, -100);
        list.scrollBy(0, 100000);
        waitFor(() -> rows(list) == 6);
        // past the last page, then back to the screen: the reloaded first page pages again
        list.scrollBy(0, 100000);
        controller.pause().resume();
        waitFor(() -> rows(list) == 5);
        list.scrollBy(0, 100000);
        waitFor(() -> rows(list) == 6);

        String gone = text(row(list, 0), R.id.post_descption);
        row(list, 0).findViewById(R.id.delete).performClick();
        // Delete first shows a confirm dialog with the showdelete message; only its positive
        // button deletes.
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(my.getString(R.string.showdelete), text(confirm, android.R.id.message));
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The list shrinks to five and the remembered text is gone.
        waitFor(() -> rows(list) == 5 && !texts(list).contains(gone));
    }

    /** Signed out, the + of the posts and sending a comment ask to sign in, and the prompt opens LoginActivity. */
    @Test
    public void signedOutAddingAsksToSignIn() throws Exception {
        // No signUp here, so the screens run signed out.
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        postsScreen(home).findViewById(R.id.fab_image).performClick();
        signInFromPrompt(home);

        // Details still load signed out; only sending asks to sign in.
        PostDetailActivity detail = openPost("8", 0);
        waitFor(() -> texts(detail).contains(ADOPTION_DAY));
        send(detail, "Hello");
        signInFromPrompt(detail);
    }

    /** An empty post or comment is not sent: the r_post / r_comment toasts. */
    @Test
    public void emptyTextIsRefused() throws Exception {
        signUp("Silent");
        AddPostActivity add = send(Robolectric.buildActivity(AddPostActivity.class).setup().get(), "");
        // Idles before reading the toast, unlike the comment case below, which reads it right
        // after the click.
        shadowOf(add.getMainLooper()).idle();
        assertEquals(add.getString(R.string.r_post), ShadowToast.getTextOfLatestToast());

        PostDetailActivity detail = openPost("8", 0);
        waitFor(() -> rows(detail.findViewById(R.id.recycle_comment)) > 0);
        send(detail, "");
        assertEquals(detail.getString(R.string.r_comment), ShadowToast.getTextOfLatestToast());
    }

    /**
     * Selects the society item, idles so the fragment commits, and returns PostFragment's view,
     * found by its class-name tag.
     */
    static View postsScreen(HomeActivity home) {
        ((BottomNavigationView) home.findViewById(R.id.navigation)).setSelectedItemId(R.id.society);
        shadowOf(home.getMainLooper()).idle();
        return home.getSupportFragmentManager().findFragmentByTag(PostFragment.class.getName()).getView();
    }

    /** The number of posts the backend lists, over all pages of getPosts. */
    static int allPosts() throws Exception {
        int all = 0;
        for (String url = "https://api.animalhub.example/api/getPosts?lang=en"; url != null; ) {
            JSONObject page = new JSONObject(new OkHttpClient().newCall(new Request.Builder().url(url).build()).execute().body().string())
                    .getJSONObject("data");
            all += page.getJSONArray("data").length();
            url = page.isNull("next_page_url") ? null : page.getString("next_page_url");
        }
        return all;
    }

    /**
     * Builds the detail screen from the same two extras the app sends: the id as a string in
     * post_id and the list position in pos.
     */
    static PostDetailActivity openPost(String id, int pos) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PostDetailActivity.class)
                .putExtra("post_id", id).putExtra("pos", pos);
        return Robolectric.buildActivity(PostDetailActivity.class, intent).setup().get();
    }

    /** Types the text into the screen's edit_text_comment and taps image_send_comment. */
    static <T extends Activity> T send(T activity, String text) {
        ((TextView) activity.findViewById(R.id.edit_text_comment)).setText(text);
        activity.findViewById(R.id.image_send_comment).performClick();
        return activity;
    }

    /**
     * The latest dialog must carry the alert_login message; its positive button is clicked, and
     * after idling the started LoginActivity is looked up from this activity.
     */
    static void signInFromPrompt(Activity activity) {
        AlertDialog prompt = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(activity.getString(R.string.alert_login), text(prompt, android.R.id.message));
        prompt.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(activity.getMainLooper()).idle();
        started(activity, LoginActivity.class);
    }

    /**
     * Each overload casts to TextView, so the id must name a TextView or subclass; an EditText
     * such as edit_text_comment fits.
     */
    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * For views such as a list row.
     */
    static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /**
     * For dialog views such as an AlertDialog's android.R.id.message.
     */
    static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }
}
