package com.belrenia.core.activities;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.cyvibex.smartcity.palamos.R;

/**
 * La incidencia se ha notificado, pero sus fotos no han llegado: se avisa y el formulario sigue abierto.
 */
class IncidenceNotifiedReceiver extends BroadcastReceiver {
    private final IncidenceActivity activity;

    IncidenceNotifiedReceiver(IncidenceActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        activity.sendingDialog.dismiss();
        new AlertDialog.Builder(activity)
                .setTitle(R.string.dialog_error_title)
                .setMessage(R.string.incidence_photos_not_sent)
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }
}
