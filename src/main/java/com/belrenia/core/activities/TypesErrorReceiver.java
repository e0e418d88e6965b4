/*
 * Runs on the type-load failure broadcast; the retry button it reveals starts the same load over
 * with the loading dialog back up.
 */
package com.belrenia.core.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.Toast;

import app.incidence.IncidenceClient;

import com.cyvibex.smartcity.palamos.R;

/**
 * Los tipos no se han cargado: avisa y muestra el botón para reintentarlo.
 */
class TypesErrorReceiver extends BroadcastReceiver {
    private final IncidenceActivity activity;

    TypesErrorReceiver(IncidenceActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        activity.loadingDialog.dismiss();
        Toast.makeText(activity, R.string.incidence_types_error, Toast.LENGTH_LONG).show();

        activity.retryButton.setVisibility(View.VISIBLE);
        // setOnClickListener replaces any listener from an earlier failure, so repeated failures
        // still leave a single handler.
        activity.retryButton.setOnClickListener(v -> {
            // Hiding the button first keeps it from being pressed twice while the reload runs.
            activity.retryButton.setVisibility(View.GONE);
            activity.loadingDialog.show();
            IncidenceClient.getInstance().loadTypes();
        });
    }
}
