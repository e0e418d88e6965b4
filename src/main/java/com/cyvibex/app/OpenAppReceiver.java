/*
 * Receives a broadcast carrying "OPEN_APP_PUBLIC_ID" and asks MainActivity to open that app. The
 * id is passed with a leading "@".
 */
package com.cyvibex.app;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class OpenAppReceiver extends BroadcastReceiver {
    final MainActivity activity;

    OpenAppReceiver(MainActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String appPublicId = intent.getStringExtra("OPEN_APP_PUBLIC_ID");
        activity.openAppById("@" + appPublicId);
    }
}
