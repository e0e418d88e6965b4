package com.belrenia.core.activities;

import android.view.View;
import android.widget.AdapterView;

/**
 * Toma el tipo elegido en el desplegable y actualiza si se puede enviar.
 */
class TypeSelectedListener implements AdapterView.OnItemSelectedListener {
    private final IncidenceActivity activity;

    TypeSelectedListener(IncidenceActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        activity.incidenceType = activity.incidenceTypes.get(position);
        activity.updateSendState();
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }
}
