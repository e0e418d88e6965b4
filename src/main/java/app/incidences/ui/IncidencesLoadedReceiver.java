package app.incidences.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import app.incidence.IncidenceStore;

/**
 * Este receptor implementa la recepción de Mensajes cuando las incidencias se descargan correctamente
 *
 */
class IncidencesLoadedReceiver extends BroadcastReceiver {
    final IncidencesFragment fragment;

    IncidencesLoadedReceiver(IncidencesFragment fragment) {
        this.fragment = fragment;
    }

    /**
     * Runs on each SERVER_DID_LOAD_INCIDENCES broadcast, only while the fragment is resumed.
     */
    @Override
    public void onReceive(Context context, Intent intent) {

        // ocultar el progreso y el botón de reintentar
        fragment.progressBar.setVisibility(View.GONE);
        fragment.retryButton.setVisibility(View.GONE);

        // actualizar texto si no hay incidencias
        fragment.noIncidencesButton.setVisibility(IncidenceStore.getInstance().getCount() > 0 ? View.GONE : View.VISIBLE);

        // The store was replaced before this broadcast, so without this call the list keeps
        // showing the previous rows.
        fragment.adapter.notifyDataSetChanged();
    }
}
