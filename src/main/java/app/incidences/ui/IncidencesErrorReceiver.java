package app.incidences.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;

/**
 * Este receptor implementa la recepción de Mensajes cuando las incidencias no se descargan correctamente
 *
 */
class IncidencesErrorReceiver extends BroadcastReceiver {

    final IncidencesFragment fragment;

    IncidencesErrorReceiver(IncidencesFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // no se ha podido obtener la lista
        fragment.progressBar.setVisibility(View.GONE);
        // The list and the empty message keep their previous state. Only retry is offered, and
        // tapping it reloads.
        fragment.retryButton.setVisibility(View.VISIBLE);
    }
}
