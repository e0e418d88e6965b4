/*
 * Shows the splash screen and decides when to open MainActivity. Without a public id in the
 * config, it opens it at once; otherwise it shows the configured logos, starts SplashTimer and may
 * load the default app. The load callback and the timer side meet through timerExpired and
 * dataReady: the callback opens MainActivity only if timerExpired is already set, and otherwise
 * records dataReady. When the default menu position isn't 0, no load is made and dataReady is set
 * at once.
 */
package com.cyvibex.app;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import app.dialog.LoadingDialog;

import com.cyvibex.core.model.AppConfig;
import com.cyvibex.core.model.AppInitializer;
import com.cyvibex.core.model.ApiClient;
import com.cyvibex.smartcity.palamos.R;

public class SplashActivity extends Activity {

    LoadingDialog progressDialog;

    /**
     * Boxed Booleans, both false at first; the load callback reads timerExpired and sets
     * dataReady, and SplashTimer is given this activity.
     */
    Boolean timerExpired = false;
    Boolean dataReady = false;

    /**
     * Can be reached from more than one path, so the dialog is nulled after it is dismissed. Any
     * exception from dismissing it or starting MainActivity is ignored, and the splash activity
     * itself is not finished here.
     */
    final void openMainActivity() {

        try {

            if (progressDialog != null) {
                progressDialog.dismiss();
                progressDialog = null;
            }

            Intent mainIntent = new Intent(this, MainActivity.class);
            startActivity(mainIntent);
            overridePendingTransition(R.anim.fade_in, R.anim.fade_out);

        } catch (Exception ignored) {
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);

        AppInitializer.initialize(getApplicationContext());

        AppConfig config = AppConfig.getLoadedInstance();

        if (!config.hasPublicId()) {
            openMainActivity();
        } else {

            if (config.isMainLogo()) {

                ImageView imageViewMainLogo = (ImageView) findViewById(R.id.imageViewMainLogo);
                // Logos are drawables looked up by name; getIdentifier gives 0 when none exists.
                int mainLogoResourceId = getResources().getIdentifier("ic_main_logo", "drawable", getPackageName());
                imageViewMainLogo.setImageResource(mainLogoResourceId);
                imageViewMainLogo.setVisibility(View.VISIBLE);
            }

            if (AppConfig.getLoadedInstance().isSponsorBig()) {
                ImageView imageViewLogo = (ImageView) findViewById(R.id.imageViewSponsorBig);
                int logoResourceId = getResources().getIdentifier("ic_sponsor_big", "drawable", getPackageName());
                imageViewLogo.setImageResource(logoResourceId);
                imageViewLogo.setVisibility(View.VISIBLE);
            }

            if (AppConfig.getLoadedInstance().isSponsorLogo()) {
                ImageView imageViewLogo = (ImageView) findViewById(R.id.imageViewSponsorLogo);
                int logoResourceId = getResources().getIdentifier("ic_sponsor_logo", "drawable", getPackageName());
                imageViewLogo.setImageResource(logoResourceId);
                imageViewLogo.setVisibility(View.VISIBLE);
            }

            if (!AppConfig.getLoadedInstance().isCyvibexHidden()) {
                ImageView imageViewLogo = (ImageView) findViewById(R.id.imageViewLogo);
                int logoResourceId = getResources().getIdentifier("ic_brand", "drawable", getPackageName());
                imageViewLogo.setImageResource(logoResourceId);
                imageViewLogo.setVisibility(View.VISIBLE);
            }

            // Started before the load call, so the timer and the load run at the same time.
            new SplashTimer(this, 2000, 1000).start();

            if (config.getDefaultMenuItemPosition() == 0) {
                ApiClient service = ApiClient.peekInstance();
                // The error and app arguments are not checked; any finished load counts as ready.
                service.loadApp(config.getPublicIdReference(), this, (error, app) -> {

                    if (timerExpired) {
                        openMainActivity();
                    } else {
                        dataReady = true;
                    }

                });
            } else {
                dataReady = true;
            }

        }

    }
}
