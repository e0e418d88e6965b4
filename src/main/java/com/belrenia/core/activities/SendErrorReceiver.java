package com.belrenia.core.activities;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.cyvibex.smartcity.palamos.R;

/**
 * El servidor no ha aceptado la incidencia: se avisa y el formulario sigue abierto.
 */
class SendErrorReceiver extends BroadcastReceiver {
    private final IncidenceActivity activity;

    SendErrorReceiver(IncidenceActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        activity.sendingDialog.dismiss();
        new AlertDialog.Builder(activity)
                .setTitle(R.string.dialog_error_title)
                .setMessage(R.string.incidence_send_error)
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }
}
