/*
 * Re-evaluates the activity's send state after every edit of the notes text; the two earlier
 * callbacks are empty, so each change makes one updateSendState call.
 */
package com.belrenia.core.activities;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * Actualiza si se puede enviar cada vez que cambian las observaciones.
 */
class NotesTextWatcher implements TextWatcher {
    private final IncidenceActivity activity;

    NotesTextWatcher(IncidenceActivity activity) {
        this.activity = activity;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        activity.updateSendState();
    }
}
