/*
 * Passes the APP_RELATED_PUBLIC_ID extra of each received broadcast to the main activity's
 * openAppById, on the thread that delivers the broadcast.
 */
package com.cyvibex.app;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class AppRelatedReceiver extends BroadcastReceiver {
  final MainActivity activity;

  AppRelatedReceiver(MainActivity activity) {
    this.activity = activity;
  }

  @Override
  public void onReceive(Context context, Intent intent) {
    // getStringExtra gives null when the broadcast has no such extra, and that null goes to
    // openAppById unchanged.
    final String appId = intent.getStringExtra("APP_RELATED_PUBLIC_ID");
    activity.openAppById(appId);
  }
}
