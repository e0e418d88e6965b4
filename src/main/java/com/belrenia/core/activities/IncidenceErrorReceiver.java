package com.belrenia.core.activities;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.cyvibex.smartcity.palamos.R;

/**
 * Falta un campo obligatorio; la acción dice cuál.
 */
class IncidenceErrorReceiver extends BroadcastReceiver {
    private final IncidenceActivity activity;

    IncidenceErrorReceiver(IncidenceActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        activity.sendingDialog.dismiss();
        new AlertDialog.Builder(activity)
                .setTitle(R.string.dialog_error_title)
                .setMessage(messageFor(intent.getAction()))
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }

    private static int messageFor(String action) {
        switch (action) {
            case "SERVER_SEND_INCIDENCE_ERROR_REQUIRED_EMAIL":
                return R.string.incidence_required_email;
            case "SERVER_SEND_INCIDENCE_ERROR_REQUIRED_PHONE":
                return R.string.incidence_required_phone;
            default:
                return R.string.incidence_required_name;
        }
    }
}
