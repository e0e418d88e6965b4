/*
 * Handles Firebase Cloud Messaging for the app. An incoming data message is stored as a pending
 * PushMessage and posted as a notification that opens MainActivity when tapped. When Firebase
 * issues a new registration token, the token is stored locally and posted with the user id to the
 * backend's registerPush endpoint. On Android O and later, the notification channel is created
 * just before each post.
 */
package com.cyvibex.app;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

import com.google.gson.JsonObject;
import com.koushikdutta.ion.Ion;
import com.koushikdutta.ion.builder.Builders;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.cyvibex.core.model.AppConfig;
import com.cyvibex.core.model.ApiClient;
import com.cyvibex.core.model.PushMessage;
import com.cyvibex.core.model.PushStore;
import com.cyvibex.smartcity.palamos.R;

import java.util.Random;

public class FirebasePushMessagingService extends FirebaseMessagingService {

  /**
   * Returns a value from 100 to 9099. Each call draws a fresh value, so the PendingIntent request
   * code and the notification id are picked separately.
   */
  private static int randomId() {
    return (new Random()).nextInt(9000) + 100;
  }

  @Override
  public void onMessageReceived(RemoteMessage remoteMessage) {
    // Messages whose data has no entries post nothing.
    if (remoteMessage.getData().size() > 0) {
      // Any of the three keys may be absent from the data map, in which case the value is null.
      String text = remoteMessage.getData().get("text");
      String contentId = remoteMessage.getData().get("contentId");
      String number = remoteMessage.getData().get("number");

      // The message is saved before posting, and the tap intent carries no extras.
      PushMessage msg = new PushMessage(text, contentId, number);
      (new PushStore(getApplicationContext())).savePendingMessage(msg);

      Intent sIntent = new Intent();

      sIntent.setClass(getApplicationContext(), MainActivity.class);

      // FLAG_UPDATE_CURRENT only replaces an existing PendingIntent that has the same request
      // code, so a random code usually gives each notification its own intent.
      PendingIntent contentIntent =
          PendingIntent.getActivity(getApplicationContext(), randomId(), sIntent, PendingIntent.FLAG_UPDATE_CURRENT);

      String channelId = getString(R.string.default_notification_channel_id);
      Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

      NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this, channelId);
      notificationBuilder.setSmallIcon(R.drawable.ic_silhouette);
      notificationBuilder.setContentTitle(getText(R.string.app_name));
      notificationBuilder.setContentText(text);
      notificationBuilder.setTicker(getText(R.string.app_name));
      notificationBuilder.setAutoCancel(true);
      notificationBuilder.setSound(defaultSoundUri);
      notificationBuilder.setContentIntent(contentIntent);

      NotificationManager notificationManager =
          (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

      // From API 26 a notification must name an existing channel or it is not shown. Creating a
      // channel whose id already exists does not add a second channel.
      if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
        int importance = NotificationManager.IMPORTANCE_DEFAULT;

        NotificationChannel mChannel = new NotificationChannel(channelId, getText(R.string.app_name), importance);

        notificationManager.createNotificationChannel(mChannel);
      }

      // Posting under a new random id usually adds a separate notification rather than replacing
      // an earlier one.
      notificationManager.notify(randomId(), notificationBuilder.build());
    }
  }

  @Override
  public void onNewToken(String token) {
    super.onNewToken(token);
    try {
      JsonObject json = new JsonObject();
      // The body pairs the new token, sent as "udid", with the id of the current user from
      // AppConfig.
      json.addProperty("udid", token);
      json.addProperty("userid", AppConfig.getInstance(getApplicationContext()).getUserId());

      (new PushStore(getApplicationContext())).saveToken(token);

      // Register the token with the backend and wait for the response
      Builders.Any.B request = Ion.with(getApplicationContext()).load("POST", ApiClient.apiUrl + "registerPush");
      request.setJsonObjectBody(json);
      // get() on the Ion future blocks this service thread until the POST completes. Any failure
      // thrown here lands in the empty catch below; the token is saved locally before the request
      // either way.
      request.asString().get();
    } catch (Exception e) {
    }
  }
}
