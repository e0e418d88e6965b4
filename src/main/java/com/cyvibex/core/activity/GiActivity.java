/*
 * Starts the incidence-reporting flow for the owner id from the OWNER_ID extra, and keeps that id
 * in saved state so it survives recreation. The App object is read from ObjectHolder and supplies
 * the brand color. Each time the activity resumes and the loaded config has a Gi owner, it calls
 * AppBootstrap with a Category built from the owner id, that color and the stored push token.
 */
package com.cyvibex.core.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;

import com.cyvibex.smartcity.palamos.R;
import app.resources.LayoutResources;
import app.state.ObjectHolder;
import app.incidence.AppBootstrap;
import app.incidence.Category;

import com.belrenia.core.activities.IncidenceActivity;
import com.cyvibex.core.model.App;
import com.cyvibex.core.model.AppConfig;
import com.cyvibex.core.model.PushStore;

public class GiActivity extends Activity {
    private App app;
    private String ownerId;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (savedInstanceState == null) ownerId = getIntent().getStringExtra("OWNER_ID");
        else ownerId = savedInstanceState.getString("OWNER_ID", null);
        app = (App)ObjectHolder.getValue();

        // finish() does not stop onCreate, so the layout is still set and onResume may still run.
        if (ownerId == null) finish();

        setContentView(LayoutResources.activity_gi);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("OWNER_ID", ownerId);
    }

    @Override
    protected void onResume()
    {
        super.onResume();

        // Without a Gi owner, nothing is started and the activity just shows its layout.
        if (AppConfig.getLoadedInstance().hasGiOwner()) {
            PushStore pushStore = new PushStore(getApplicationContext());
            // Color.parseColor throws IllegalArgumentException on a string it cannot parse, so the
            // logo color must be a valid color string.
            int appColor = Color.parseColor(app.getLogoAverageColor());
            // Success opens IncidenceActivity in place of this one, so Back leaves the form for
            // the screen that opened it. Failure shows an error dialog whose OK button closes
            // this activity.
            AppBootstrap.start(this, new Category(ownerId, appColor, pushStore.getToken()), (error, success) -> {
                if (success) { startActivity(new Intent(this, IncidenceActivity.class)); finish(); }
                else {
                    new AlertDialog.Builder(this).setTitle(R.string.dialog_error_title).setPositiveButton(android.R.string.ok, (dialog, which) -> finish()).show();
                }
            });
        }
    }
}
