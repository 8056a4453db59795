/*
 * Robolectric tests for push handling. A payload is built and handed to the app's
 * FirebaseMessagingService directly. Then the Intent behind the posted notification's content
 * PendingIntent is read and resolved against the manifest to see which activity it opens. push,
 * tap and opens form that chain. push always reads notification id 0, so each new message is
 * expected to replace the previous notification. The second test checks the order in which the
 * payload keys win: post_id over news_id over video_url. It also checks a message without data and
 * follows the video case through HomeActivity to the ACTION_VIEW it starts.
 */
package com.NorlaVo.EgyPets;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;

import com.NorlaVo.EgyPets.activity.NewsActivity;
import com.NorlaVo.EgyPets.activity.PostDetailActivity;
import com.NorlaVo.EgyPets.utilities.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Push notification: a data message becomes a notification whose tap opens the post, news item or video. */
public class PushTest extends AppTest {

    /** Hands the payload (key, value, key, value...) to the app's messaging service; answers the shown notification. */
    static Notification push(String... pairs) {
        // Pairs are read two at a time, so an odd count throws ArrayIndexOutOfBoundsException on
        // the last key. A repeated key keeps its later value.
        Map<String, String> data = new HashMap<>();
        for (int i = 0; i < pairs.length; i += 2)
            data.put(pairs[i], pairs[i + 1]);
        // The service is created by Robolectric and given the message directly, with no Firebase
        // delivery involved.
        Robolectric.buildService(FirebaseMessagingService.class).create().get().onMessageReceived(new RemoteMessage(data));
        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        // Reads the notification posted with id 0; a message shown under another id would not be
        // found here.
        return shadowOf(manager).getNotification(0);
    }

    static Intent tap(Notification notification) {
        // The Intent saved inside the notification's PendingIntent, that is, what a tap would
        // start.
        return shadowOf(notification.contentIntent).getSavedIntent();
    }

    static String opens(Intent intent) {
        // Resolves the Intent through the manifest's intent filters. If nothing matches, info is
        // null and the next line throws.
        ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(intent, 0);
        return info.activityInfo.name;
    }

    @Test
    public void postMessageShowsANotificationThatOpensThePost() throws Exception {
        // click_action carries a custom action string, and the manifest decides which activity it
        // opens.
        Notification notification = push("title", "New comment", "body", "Someone answered your post",
                "post_id", "2", "click_action", "com.NorlaVo.EgyPets.POST");

        assertEquals("New comment", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Someone answered your post", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        Intent intent = tap(notification);
        // The POST action resolves to PostDetailActivity, and the post_id extra lets that screen
        // load the post's text.
        assertEquals(PostDetailActivity.class.getName(), opens(intent));

        final PostDetailActivity post = Robolectric.buildActivity(PostDetailActivity.class, intent).setup().get();
        waitFor(() -> texts(post).contains("Our dog learned to sit in one week!"));
    }

    @Test
    public void payloadPicksPostThenNewsThenVideo() throws Exception {
        // With post_id, news_id and video_url all present, only post_id is passed on; the other
        // two extras are left off the Intent.
        Intent post = tap(push("title", "t", "body", "b", "post_id", "3", "news_id", "4", "video_url", "https://video.example/v",
                "click_action", "com.NorlaVo.EgyPets.POST"));
        assertEquals("3", post.getStringExtra("post_id"));
        assertFalse(post.hasExtra("news_id") || post.hasExtra("video_url"));
        // a second post message while the first tap is still pending opens the second post
        assertEquals("2", tap(push("title", "t", "body", "b", "post_id", "2", "click_action", "com.NorlaVo.EgyPets.POST"))
                .getStringExtra("post_id"));

        // Without a post_id, news_id wins over video_url and the NEWS action opens NewsActivity.
        Intent news = tap(push("title", "t", "body", "b", "news_id", "4", "video_url", "https://video.example/v",
                "click_action", "com.NorlaVo.EgyPets.NEWS"));
        assertEquals(NewsActivity.class.getName(), opens(news));
        assertEquals("4", news.getStringExtra("news_id"));
        assertFalse(news.hasExtra("post_id") || news.hasExtra("video_url"));
        // a notification-only message (no data) shows its own texts
        Robolectric.buildService(FirebaseMessagingService.class).create().get().onMessageReceived(
                new RemoteMessage(new RemoteMessage.Notification("Hello", "World", "com.NorlaVo.EgyPets.NEWS")));
        // Reads id 0 again, so this notification replaced the earlier one.
        Notification shown = shadowOf((NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(0);
        assertEquals("Hello", shown.extras.getString(Notification.EXTRA_TITLE));
        assertEquals(NewsActivity.class.getName(), opens(tap(shown)));

        // The video case resolves to HomeActivity with the URL and a fromVideo flag, not to a
        // separate video screen.
        Intent video = tap(push("title", "t", "body", "b", "video_url", "https://video.example/v",
                "click_action", "com.NorlaVo.EgyPets.VIDEO"));
        assertEquals(HomeActivity.class.getName(), opens(video));
        assertEquals("https://video.example/v", video.getStringExtra("video_url"));
        assertTrue(video.getBooleanExtra("fromVideo", false));
        assertNull(video.getStringExtra("news_id"));

        // HomeActivity may start other activities first. The loop skips them until the ACTION_VIEW
        // one. If the queue runs out first, getNextStartedActivity returns null and the loop
        // throws a NullPointerException, failing the test.
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, video).setup().get();
        Intent view;
        while (!Intent.ACTION_VIEW.equals((view = shadowOf(home).getNextStartedActivity()).getAction())) ;
        assertEquals("https://video.example/v", view.getDataString());
    }
}
