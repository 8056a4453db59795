/*
 * Robolectric tests for the news and channel screens reached from HomeActivity's bottom bar, and
 * for the NewsActivity and VideoActivity they start. They rely on helpers from AppTest such as
 * waitFor, rows, row, texts and started. Robolectric only records activities an app starts, so
 * each test takes the Intent a click produced and builds the next activity from it by hand. screen
 * switches the bottom bar and returns the view of the fragment tagged with the given class name.
 * send fills the comment field and taps send. Two tests end by giving their HomeActivity
 * controller to answerAfterLeaving.
 */
package com.NorlaVo.EgyPets;

import android.content.Intent;
import android.support.design.widget.BottomNavigationView;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.NorlaVo.EgyPets.activity.LoginActivity;
import com.NorlaVo.EgyPets.activity.NewsActivity;
import com.NorlaVo.EgyPets.activity.VideoActivity;
import com.NorlaVo.EgyPets.fragment.ChanelsFragment;
import com.NorlaVo.EgyPets.fragment.NewsFragment;
import com.NorlaVo.EgyPets.utilities.ActivityHelper;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** News with details and comments, video channels with their videos; and the news comment rules. */
public class MediaTest extends AppTest {

    /** Bottom bar -> news, the next page on scroll; an item -> details, images, comments; add a comment; a reply after leaving. */
    @Test
    public void newsPageDetailsAndComment() throws Exception {
        // Signing in first lets the comment go through; the second test shows that a signed-out
        // send opens a sign-in prompt instead.
        signUp("Reader");
        ActivityController<HomeActivity> controller = Robolectric.buildActivity(HomeActivity.class).setup();
        HomeActivity home = controller.get();
        RecyclerView list = screen(home, R.id.articles, NewsFragment.class).findViewById(R.id.recycle_articails);
        // The first page shows 5 articles.
        waitFor(() -> rows(list) == 5);
        // A scroll much larger than the list reaches its end, which should ask for the next page.
        // The expected total of 7 means that page adds 2 articles.
        list.scrollBy(0, 100000);
        waitFor(() -> rows(list) == 7);

        row(list, 0).findViewById(R.id.cardview).performClick();
        // The captured Intent is kept so the same details screen can be built a second time from
        // it.
        Intent open = started(home, NewsActivity.class);
        NewsActivity news = Robolectric.buildActivity(NewsActivity.class, open).setup().get();
        RecyclerView comments = news.findViewById(R.id.recycle_comment);
        // Comments load separately from the article, so at least the two existing comments must be
        // shown before the texts are checked.
        waitFor(() -> rows(comments) >= 2);
        assertTrue(texts(news).containsAll(Arrays.asList("Pet travel rules for the summer", "2024-06-10",
                "Airlines ask for a health certificate issued within ten days of the trip.", "Useful, thank you.")));
        // Two pages in the image pager: one per image of this article.
        assertEquals(2, ((ViewPager) news.findViewById(R.id.pager)).getAdapter().getCount());

        // nanoTime makes the text unique, so a comment left by an earlier run cannot satisfy the
        // checks below.
        String text = "Good to know " + System.nanoTime();
        send(news, text);
        waitFor(() -> texts(comments).contains(text));
        // After a successful send the input field is emptied.
        assertEquals("", ((TextView) news.findViewById(R.id.mEditComment)).getText().toString());

        // A fresh screen built from the same Intent loads the comments again. Seeing the new text
        // there shows it was stored, not only added to the first screen's list.
        NewsActivity again = Robolectric.buildActivity(NewsActivity.class, open).setup().get();
        waitFor(() -> texts(again.findViewById(R.id.recycle_comment)).contains(text));

        // Covers the reply that arrives after the user has left the news tab.
        answerAfterLeaving(controller, NewsFragment.class, ActivityHelper.Tags.News);
    }

    /** A news comment: empty text gives the r_comment toast; signed out, the sign-in prompt opens LoginActivity. The slider stops with the screen. */
    @Test
    public void newsCommentNeedsTextAndSignIn() throws Exception {
        // Threads alive before the screen opens; later, subtracting them isolates the threads this
        // screen started.
        List<Thread> before = timers();
        // No user is signed in here, and the article comes only from the news_id extra, passed as
        // a string.
        ActivityController<NewsActivity> controller = Robolectric.buildActivity(NewsActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), NewsActivity.class).putExtra("news_id", "7")).setup();
        NewsActivity news = controller.get();
        waitFor(() -> rows(news.findViewById(R.id.recycle_comment)) > 0);
        // Empty text is rejected with a toast even while signed out, so the text check comes
        // before the sign-in check.
        send(news, "");
        assertEquals(news.getString(R.string.r_comment), ShadowToast.getTextOfLatestToast());

        send(news, "Hello");
        // The non-empty comment by a signed-out user shows an alert whose message is alert_login.
        AlertDialog prompt = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(news.getString(R.string.alert_login), ((TextView) prompt.findViewById(android.R.id.message)).getText().toString());
        prompt.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Running the main looper lets the button's work finish before the started LoginActivity
        // is looked for.
        shadowOf(news.getMainLooper()).idle();
        started(news, LoginActivity.class);

        // the slider's timer thread ends with the screen
        List<Thread> timers = timers();
        // What remains are the threads started since the screen opened. At least one must exist,
        // or the final check would pass trivially.
        timers.removeAll(before);
        assertFalse(timers.isEmpty());
        // A full teardown. Every thread found above must then end, so the slider's timer may not
        // outlive the screen.
        controller.pause().stop().destroy();
        waitFor(() -> timers.stream().noneMatch(Thread::isAlive));
    }

    /** Bottom bar -> channels, the next page on scroll; a channel -> its videos, next page (also after being offline); a video opens its link; a reply after leaving. */
    @Test
    public void channelsVideosAndLink() throws Exception {
        ActivityController<HomeActivity> controller = Robolectric.buildActivity(HomeActivity.class).setup();
        HomeActivity home = controller.get();
        RecyclerView channels = screen(home, R.id.chaneles, ChanelsFragment.class).findViewById(R.id.recycle_channels);
        // The first page of channels holds 5 rows, and a scroll to the end adds one more.
        waitFor(() -> rows(channels) == 5);
        channels.scrollBy(0, 100000);
        waitFor(() -> rows(channels) == 6);

        row(channels, 0).findViewById(R.id.cardview).performClick();
        // The title shown on the videos screen is the tapped channel's name.
        VideoActivity videos = Robolectric.buildActivity(VideoActivity.class, started(home, VideoActivity.class)).setup().get();
        assertEquals("Dog training", ((TextView) videos.findViewById(R.id.toolbar_title)).getText().toString());
        RecyclerView list = videos.findViewById(R.id.recycle_videos);
        waitFor(() -> rows(list) == 5);
        // at the end while offline, then online again: the next scroll still pages
        network(false);
        list.scrollBy(0, 100000);
        network(true);
        list.scrollBy(0, -100);
        list.scrollBy(0, 100000);
        waitFor(() -> rows(list) == 7);

        View first = row(list, 0);
        assertEquals("Stay and wait", ((TextView) first.findViewById(R.id.name)).getText().toString());
        first.findViewById(R.id.cardview).performClick();
        // A video opens its link as an ACTION_VIEW Intent, not as a screen of this app.
        Intent watch = shadowOf(videos).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, watch.getAction());
        assertEquals("https://video.example/watch/7", watch.getDataString());

        answerAfterLeaving(controller, ChanelsFragment.class, ActivityHelper.Tags.Chanels);
    }

    /**
     * Selecting the bottom bar item runs its listener. Idling the main looper lets the fragment
     * transaction commit before the fragment is looked up by its class name. If no fragment
     * carries that tag, getView() throws a NullPointerException.
     */
    static View screen(HomeActivity home, int item, Class<?> fragment) {
        ((BottomNavigationView) home.findViewById(R.id.navigation)).setSelectedItemId(item);
        shadowOf(home.getMainLooper()).idle();
        return home.getSupportFragmentManager().findFragmentByTag(fragment.getName()).getView();
    }

    /**
     * Sets the comment text and taps send; the checks that follow decide what the tap produced.
     */
    static void send(NewsActivity news, String text) {
        ((TextView) news.findViewById(R.id.mEditComment)).setText(text);
        news.findViewById(R.id.image_send_comment).performClick();
    }
}
