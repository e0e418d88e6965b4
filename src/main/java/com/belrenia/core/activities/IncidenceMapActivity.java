/*
 * Opens the map and centres it on the incoming coordinates once the map is ready. The set-location
 * menu item returns the camera target as the result with RESULT_OK, while going up finishes with
 * no result.
 */
package com.belrenia.core.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;

import app.incidence.ToolbarStyler;
import app.resources.IdResources;
import app.resources.LayoutResources;
import app.resources.StringResources;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.model.LatLng;

/**
 * Elige la ubicación de la incidencia: el punto bajo la mira del centro del mapa. Recibe y
 * devuelve CURRENT_LATITUDE y CURRENT_LONGITUDE.
 */
public class IncidenceMapActivity extends AppCompatActivity {

    /**
     * Null until getMapAsync calls back; the set-location item does nothing before then.
     */
    private GoogleMap googleMap;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutResources.activity_map);

        Toolbar toolbar = (Toolbar) findViewById(IdResources.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        ToolbarStyler.style(this, toolbar);

        // A missing extra reads as 0, so a caller that sends neither extra gets the map's starting
        // view.
        double latitude = getIntent().getDoubleExtra("CURRENT_LATITUDE", 0);
        double longitude = getIntent().getDoubleExtra("CURRENT_LONGITUDE", 0);

        MapFragment mapFragment = (MapFragment) getFragmentManager().findFragmentById(IdResources.map);
        // The callback runs later, so latitude and longitude are captured as effectively final
        // locals.
        mapFragment.getMapAsync(map -> {
            googleMap = map;
            // 0, 0 means "no location yet": the map then stays where it opens.
            if (latitude != 0 || longitude != 0) {
                googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(latitude, longitude), 17));
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(StringResources.map, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Before the map is ready this check fails, and the item falls to super instead of
        // closing.
        if (item.getItemId() == IdResources.action_set_location && googleMap != null) {
            // The camera target is the centre of the map view, so the user pans the map to choose.
            // For example, panning until the target reads 41.85, 3.13 returns exactly those
            // values.
            LatLng target = googleMap.getCameraPosition().target;
            Intent result = new Intent();
            result.putExtra("CURRENT_LATITUDE", target.latitude);
            result.putExtra("CURRENT_LONGITUDE", target.longitude);
            setResult(RESULT_OK, result);
            finish();
            return true;
        } else if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
