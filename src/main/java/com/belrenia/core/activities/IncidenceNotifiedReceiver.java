package com.belrenia.core.activities;

import android.content.Intent;

import com.cyvibex.smartcity.palamos.R;

/**
 * La incidencia se ha notificado, pero sus fotos no han llegado.
 */
class IncidenceNotifiedReceiver extends SendFailureReceiver {

    IncidenceNotifiedReceiver(IncidenceActivity activity) {
        super(activity);
    }

    @Override
    int message(Intent intent) {
        return R.string.incidence_photos_not_sent;
    }
}
