package com.cyvibex.app;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.support.v4.app.aa;

import b.c.c.y;
import b.d.b.b.d_2;
import b.d.b.b.f;
import b.d.b.b.o;
import b.d.b.b.r;
import b.d.b.m;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.c_2;
import com.cyvibex.core.model.AppConfig;
import com.cyvibex.core.model.CyvibexService;
import com.cyvibex.core.model.PushMessage;
import com.cyvibex.core.model.PushStore;
import com.cyvibex.smartcity.palamos.R;

import java.util.Random;

/**
 * Shows push messages as system notifications and registers refreshed tokens with the backend.
 */
public class FirebasePushMessagingService extends FirebaseMessagingService {

  /**
   * Yields 100 to 9099: nextInt(9000) gives 0..8999. It is called separately for the request code
   * and the notification id, and a repeated id replaces the earlier notification.
   */
  private static int randomId() {
    return (new Random()).nextInt(9000) + 100;
  }

  public void a(c_2 remoteMessage) {
    // Messages whose b() has no entries post nothing.
    if (remoteMessage.b().size() > 0) {
      String text = (String) remoteMessage.b().get("text");
      String contentId = (String) remoteMessage.b().get("contentId");
      String number = (String) remoteMessage.b().get("number");

      // Stored as pending before the notification is posted; the tap intent itself carries no
      // extras.
      PushMessage msg = new PushMessage(text, contentId, number);
      (new PushStore(getApplicationContext())).savePendingMessage(msg);

      Intent sIntent = new Intent();

      sIntent.setClass(getApplicationContext(), MainActivity.class);

      PendingIntent contentIntent =
          PendingIntent.getActivity(getApplicationContext(), randomId(), sIntent, PendingIntent.FLAG_UPDATE_CURRENT);

      String channelId = getString(R.string.default_notification_channel_id);
      Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

      aa.d_2 notificationBuilder = new aa.d_2(this, channelId);
      notificationBuilder.c(R.drawable.ic_silhouette);
      notificationBuilder.c(getText(R.string.app_name));
      notificationBuilder.b(text);
      notificationBuilder.d(getText(R.string.app_name));
      notificationBuilder.a(true);
      notificationBuilder.a(defaultSoundUri);
      notificationBuilder.a(contentIntent);

      NotificationManager notificationManager =
          (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

      // Channels only exist from Android O; repeating the call for an existing id keeps the user's
      // channel settings.
      if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
        int importance = NotificationManager.IMPORTANCE_DEFAULT;

        NotificationChannel mChannel = new NotificationChannel(channelId, getText(R.string.app_name), importance);

        notificationManager.createNotificationChannel(mChannel);
      }

      notificationManager.notify(randomId(), notificationBuilder.a());
    }
  }

  /**
   * Stores the new token locally, then posts it with the user id to "registerPush" and blocks on
   * get() for the reply. Any exception ends the method silently, leaving only the local copy.
   */
  public void b(String token) {
    super.b(token);
    try {
      y json = new y();
      json.a("udid", token);
      json.a("userid", AppConfig.getInstance(getApplicationContext()).getUserId());

      (new PushStore(getApplicationContext())).saveToken(token);

      // Register the token with the backend and wait for the response
      o request = m.d(getApplicationContext());
      request.c("POST", CyvibexService.apiUrl + "registerPush");
      r bodyRequest = (d_2) request;
      bodyRequest.a(json);
      ((f) bodyRequest).a().get();
    } catch (Exception e) {
    }
  }
}
