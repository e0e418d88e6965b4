/*
 * Gives SendFailureReceiver the generic send-error message for every action it is registered for,
 * whatever the intent carries.
 */
package com.belrenia.core.activities;

import android.content.Intent;

import com.cyvibex.smartcity.palamos.R;

/**
 * El servidor no ha aceptado la incidencia.
 */
class SendErrorReceiver extends SendFailureReceiver {

    SendErrorReceiver(IncidenceActivity activity) {
        super(activity);
    }

    @Override
    int message(Intent intent) {
        return R.string.incidence_send_error;
    }
}
