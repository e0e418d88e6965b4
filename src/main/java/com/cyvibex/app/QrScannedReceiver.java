/*
 * Turns a scanned-QR broadcast into opening an app by passing the id found in "QR_SCANNED_ID" to
 * MainActivity.openAppById.
 */
package com.cyvibex.app;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class QrScannedReceiver extends BroadcastReceiver {
    final MainActivity activity;

    QrScannedReceiver(MainActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Null when the intent has no such extra, and passed on unchanged.
        String appId = intent.getStringExtra("QR_SCANNED_ID");
        activity.openAppById(appId);
    }
}
