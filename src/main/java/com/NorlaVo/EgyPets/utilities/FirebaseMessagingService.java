/*
 * Turns incoming push messages into system notifications. onMessageReceived reapplies the current
 * language, then reads a title, body, click action and an id from the data payload, or from the
 * notification block when the data is empty, and passes them to sendNotification. sendNotification
 * builds an intent for the click action, puts the id under post_id, news_id or video_url, wraps it
 * in a pending intent and posts it on a fixed channel. Every exception in either method is printed
 * and dropped.
 */
package com.NorlaVo.EgyPets.utilities;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

import com.NorlaVo.EgyPets.R;
import com.google.firebase.messaging.RemoteMessage;
import com.google.gson.JsonSyntaxException;

import org.json.JSONObject;

public class FirebaseMessagingService extends com.google.firebase.messaging.FirebaseMessagingService {


    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        try {
            // Reapplies the current language so that resources loaded later use it. Any value
            // other than ar falls back to en.
            if (ResourceUtil.getCurrentLanguage(FirebaseMessagingService.this).equals("ar")) {
                ResourceUtil.changeLang("ar", FirebaseMessagingService.this);
            } else {
                ResourceUtil.changeLang("en", FirebaseMessagingService.this);

            }

            // The data payload wins; the notification block is read only when data is null or
            // empty.
            if (remoteMessage.getData() != null && !remoteMessage.getData().isEmpty()) {
                // Building a JSONObject from the data map lets optString return an empty string
                // for any missing key.
                JSONObject json = new JSONObject(remoteMessage.getData());
                String title = json.optString("title");
                String body = json.optString("body");
                String postId = json.optString("post_id");
                boolean isNews = false;
                boolean isVideo = false;

                // Fall back to a news id, then to a video url, when no post id is sent
                if (postId.equals("") || postId.isEmpty()) {

                    isNews = true;
                    postId = json.optString("news_id");
                }

                // isNews is already true when this check runs, so if news_id is also empty both
                // flags end up true. For example, a message with only video_url gives isNews true,
                // isVideo true and postId set to the URL.
                if (postId.equals("") || postId.isEmpty()) {
                    isVideo = true;
                    postId = json.optString("video_url");

                }

                String clickAction = json.optString("click_action");

                sendNotification(title, body, clickAction, postId, isNews, isVideo);
            } else if (remoteMessage.getNotification() != null) {
                // The notification block carries no id, so an empty id is sent under post_id.
                String title = remoteMessage.getNotification().getTitle();
                String body = remoteMessage.getNotification().getBody();
                String clickAction = remoteMessage.getNotification().getClickAction();

                sendNotification(title, body, clickAction, "", false, false);
            }
        } catch (JsonSyntaxException e) {
            e.printStackTrace();

        } catch (NullPointerException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDeletedMessages() {

    }


    private void sendNotification(String title, String messageBody, String clickAction, String PostID, boolean fromNews, boolean fromVideo) {
        try {
            if (ResourceUtil.getCurrentLanguage(FirebaseMessagingService.this).equals("ar")) {
                ResourceUtil.changeLang("ar", FirebaseMessagingService.this);
            } else {
                ResourceUtil.changeLang("en", FirebaseMessagingService.this);

            }
            // The sender's click action becomes the intent action, which chooses the activity that
            // opens when the notification is tapped.
            Intent intent = new Intent(clickAction);
            // fromVideo is tested before fromNews because both flags are true when the id came
            // from video_url.
            if (fromVideo) {
                intent.putExtra("fromVideo", fromVideo);
                intent.putExtra("video_url", PostID);
            } else if (fromNews) {
                intent.putExtra("news_id", PostID);
            } else
                intent.putExtra("post_id", PostID);

            // If the target activity is already in the task, the activities above it are cleared.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

            // The tap fires only once; request code 0 is shared by every notification, so a
            // pending intent still alive for the same action takes this message's extras.
            PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent,
                    PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT);

            // The launcher icon is decoded here for use as the large icon, which is only set on
            // Lollipop and later.
            Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher);

            Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
            // This channel id must match the channel created below. On Android O and later, a
            // notification posts only to a channel that exists.
            NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this, "noti_chanel_id")
                    .setContentTitle(title)
                    .setContentText(messageBody)
                    .setAutoCancel(true)
                    .setSound(defaultSoundUri)
                    .setStyle(new NotificationCompat.BigTextStyle().bigText(messageBody))
                    .setContentIntent(pendingIntent);

            // Both branches set the same small icon; only the large icon differs.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                notificationBuilder.setSmallIcon(R.mipmap.ic_launcher);
                notificationBuilder.setLargeIcon(bitmap);
            } else {
                notificationBuilder.setSmallIcon(R.mipmap.ic_launcher);

            }

            NotificationManager notificationManager =
                    (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // The channel name comes from the current message's title. Creating a channel that
                // already exists updates its name rather than adding a second channel.
                NotificationChannel channel = new NotificationChannel("noti_chanel_id", title, NotificationManager.IMPORTANCE_DEFAULT);
                notificationManager.createNotificationChannel(channel);
            }
            // Every notification uses id 0, so each new message replaces the one shown before it.
            notificationManager.notify(0, notificationBuilder.build());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
