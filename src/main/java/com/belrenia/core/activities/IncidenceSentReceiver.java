/*
 * On the success broadcast, dismisses the activity's sending dialog, shows a long toast and
 * finishes the activity, so sendingDialog must already be set when this receiver runs.
 */
package com.belrenia.core.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.cyvibex.smartcity.palamos.R;

/**
 * La incidencia y sus fotos se han enviado: avisa y cierra el formulario.
 */
class IncidenceSentReceiver extends BroadcastReceiver {
    private final IncidenceActivity activity;

    IncidenceSentReceiver(IncidenceActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        activity.sendingDialog.dismiss();
        Toast.makeText(activity, R.string.incidence_sent, Toast.LENGTH_LONG).show();
        activity.finish();
    }
}
