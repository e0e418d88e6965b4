package com.belrenia.core.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Avanza la barra del diálogo de envío con el estado que manda el cliente.
 */
class SendingStatusReceiver extends BroadcastReceiver {
    private final IncidenceActivity activity;

    SendingStatusReceiver(IncidenceActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        activity.sendingDialog.setProgress(intent.getIntExtra("status", 0));
    }
}
