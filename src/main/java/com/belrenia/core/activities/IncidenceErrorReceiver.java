/*
 * Picks the dialog message for a missing required field from the broadcast action;
 * SendFailureReceiver then shows it.
 */
package com.belrenia.core.activities;

import android.content.Intent;

import com.cyvibex.smartcity.palamos.R;

/**
 * Falta un campo obligatorio; la acción dice cuál.
 */
class IncidenceErrorReceiver extends SendFailureReceiver {

    IncidenceErrorReceiver(IncidenceActivity activity) {
        super(activity);
    }

    @Override
    int message(Intent intent) {
        // Any action other than the email and phone ones, including the name case, falls to the
        // name message.
        switch (intent.getAction()) {
            case "SERVER_SEND_INCIDENCE_ERROR_REQUIRED_EMAIL":
                return R.string.incidence_required_email;
            case "SERVER_SEND_INCIDENCE_ERROR_REQUIRED_PHONE":
                return R.string.incidence_required_phone;
            default:
                return R.string.incidence_required_name;
        }
    }
}
