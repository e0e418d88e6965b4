/*
 * Rebuilds the type list and the spinner from IncidenceTypes on each load, keeping the earlier
 * choice by matching the JSON id field.
 */
package com.belrenia.core.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ArrayAdapter;

import app.incidence.IncidenceType;
import app.incidence.IncidenceTypes;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Llena el desplegable con los tipos cargados y vuelve a elegir el tipo indicado al abrir.
 */
class TypesLoadedReceiver extends BroadcastReceiver {
    private final IncidenceActivity activity;

    TypesLoadedReceiver(IncidenceActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        activity.loadingDialog.dismiss();
        activity.retryButton.setVisibility(View.GONE);

        IncidenceTypes types = IncidenceTypes.getInstance();
        // loaded and names are filled in the same order, so spinner position i names
        // loaded.get(i), which is the object TypeSelectedListener reads back by position.
        List<JsonObject> loaded = new ArrayList<>();
        List<String> names = new ArrayList<>();
        int selected = -1;

        for (int i = 0; i < types.getCount(); i++) {
            JsonObject type = types.getType(i);
            loaded.add(type);
            names.add(new IncidenceType(type).getName());
            // Compares the JSON id elements. If several types share the chosen id, the last index
            // wins; with no earlier choice or no match, selected stays -1.
            if (activity.incidenceType != null && type.get("id").equals(activity.incidenceType.get("id"))) {
                selected = i;
            }
        }

        // Set before the adapter, so a selection event from the new adapter indexes into the new
        // list.
        activity.incidenceTypes = loaded;

        ArrayAdapter<String> adapter = new ArrayAdapter<>(activity, android.R.layout.simple_spinner_item, names);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        activity.typeSpinner.setAdapter(adapter);

        if (selected >= 0) {
            activity.typeSpinner.setSelection(selected);
        }
    }
}
