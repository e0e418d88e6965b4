/*
 * Supplies the invalid-email message to SendFailureReceiver, which dismisses the sending dialog
 * and shows that message in an error dialog.
 */
package com.belrenia.core.activities;

import android.content.Intent;

import com.cyvibex.smartcity.palamos.R;

/**
 * El correo electrónico no es válido.
 */
class InvalidEmailReceiver extends SendFailureReceiver {

    InvalidEmailReceiver(IncidenceActivity activity) {
        super(activity);
    }

    @Override
    int message(Intent intent) {
        return R.string.incidence_invalid_email;
    }
}
