package com.belrenia.core.activities;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.cyvibex.smartcity.palamos.R;

/**
 * Un envío que no ha salido bien: se cierra el diálogo de envío y se avisa con el mensaje de cada
 * caso; el formulario sigue abierto.
 */
abstract class SendFailureReceiver extends BroadcastReceiver {
    final IncidenceActivity activity;

    SendFailureReceiver(IncidenceActivity activity) {
        this.activity = activity;
    }

    abstract int message(Intent intent);

    @Override
    public void onReceive(Context context, Intent intent) {
        activity.sendingDialog.dismiss();
        new AlertDialog.Builder(activity)
                .setTitle(R.string.dialog_error_title)
                .setMessage(message(intent))
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }
}
