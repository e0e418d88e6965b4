/*
 * Shows the current ApiClient apps as markers on a Google map, with an info window for the tapped
 * app. onCreateView wires the views and asks for the map; when the map arrives, it sets the marker
 * and map click listeners and draws the markers. A second map callback from onViewCreated handles
 * the location permission and the starting camera. Marker taps set selectedApp, which the info
 * window and the options button then act on. The camera position is kept across view recreation in
 * savedCamera, and the MapView gets the fragment's lifecycle events.
 */
package com.cyvibex.app;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import android.app.AlertDialog;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.TextView;

import app.ui.AppMenuHelper;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.cyvibex.core.model.App;
import com.cyvibex.core.model.ApiClient;
import com.cyvibex.smartcity.palamos.R;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MapFragment2 extends Fragment implements View.OnClickListener {

    private MapView mapView;
    private GoogleMap googleMap;

    /**
     * Camera position taken when the view is destroyed and restored when the next view's map is
     * ready.
     */
    private CameraPosition savedCamera;

    /**
     * Bounds update waiting for the map to be laid out; null when none is pending.
     */
    private CameraUpdate pendingUpdate;

    private TextView titleText;
    private TextView distanceText;
    private ImageView logoView;
    private ImageButton optionsButton;
    private View infoWindow;

    /**
     * Set by a marker click and cleared by a map click; null when no marker is selected.
     */
    private App selectedApp = null;
    private Menu optionsMenu;

    /**
     * Lets a marker click find its app. Created in onViewCreated and filled by refreshMarkers.
     */
    private Map<Marker, App> markerApps;

    private TextView noResultsText;

    /**
     * Before Android M, permissions are granted at install, so only newer versions need the
     * runtime check.
     */
    private boolean hasLocationPermission() {
        return (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.M
                || getActivity().checkSelfPermission(android.Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED);
    }

    private void moveToLastLocation() {

        if (hasLocationPermission()) {

            // Go to last location
            Criteria criteria = new Criteria();
            criteria.setAccuracy(Criteria.ACCURACY_FINE);
            LocationManager locationManager = (LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE);

            // With enabledOnly true, getBestProvider returns only an enabled provider, or null
            // when it finds none.
            String locationProvider = locationManager.getBestProvider(criteria, true);
            // With no suitable enabled provider, an error dialog is shown and the camera is left
            // where it is.
            if (locationProvider == null) {

                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity())
                        .setTitle(R.string.dialog_error_title)
                        .setMessage(R.string.dialog_error_gps)
                        .setPositiveButton(android.R.string.ok, (dialog, which) -> {
                            // Do nothing
                        });

                builder.show();

            } else {
                // This is a cached location, so it can be null or old; no new location request is
                // made.
                Location loc = locationManager.getLastKnownLocation(locationProvider);

                if (loc != null) {

                    // The camera moves only when both latitude and longitude are above zero;
                    // otherwise it stays where it is.
                    if (loc.getLatitude() > 0 && loc.getLongitude() > 0) {
                        double lat = loc.getLatitude();
                        double lon = loc.getLongitude();
                        LatLng latLng = new LatLng(lat, lon);
                        // Zoom 16, tilt 45 degrees, bearing 0.
                        CameraPosition position = new CameraPosition(latLng, 16, 45, 0);
                        this.googleMap.moveCamera(CameraUpdateFactory.newCameraPosition(position));
                    }

                }

            }

        }

    }

    /**
     * Redraws one marker per app that has a position and then fits the camera to all of them. Does
     * nothing until the map has arrived, so calls from onResume before then have no effect.
     */
    public void refreshMarkers() {

        if (googleMap != null) {

            // Removes all markers from the map before they are added again.
            googleMap.clear();

            List<App> apps = ApiClient.peekInstance().getApps();

            // No result, or an empty one, shows the no-results label and leaves the camera where
            // it is.
            if (apps == null || apps.size() == 0) {

                noResultsText.setVisibility(View.VISIBLE);

                return;
            }

            noResultsText.setVisibility(View.GONE);

            // The start values lie past any real coordinate, so the first app's position replaces
            // them.
            double left = Integer.MAX_VALUE;
            double right = Integer.MIN_VALUE;
            double top = Integer.MIN_VALUE;
            double bottom = Integer.MAX_VALUE;

            for (App app : apps) {

                LatLng latLng = app.getLatLng();

                // Apps without a position get no marker and don't count toward the bounds.
                if (latLng == null) {
                    continue;
                }

                MarkerOptions options = new MarkerOptions();
                options.position(latLng);
                options.icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_marker));

                Marker marker = googleMap.addMarker(options);
                markerApps.put(marker, app);

                // right and left track latitude, and top and bottom track longitude. The corners are
                // rebuilt as (right, top) and (left, bottom).
                right = Math.max(latLng.latitude, right);
                left = Math.min(latLng.latitude, left);
                top = Math.max(latLng.longitude, top);
                bottom = Math.min(latLng.longitude, bottom);

            }

            // With apps at (41.8, 3.1) and (41.9, 3.2), right=41.9, top=3.2, left=41.8,
            // bottom=3.1, giving corners (41.9, 3.2) and (41.8, 3.1).
            LatLngBounds.Builder boundsBuilder = new LatLngBounds.Builder();

            boundsBuilder.include(new LatLng(right, top));
            boundsBuilder.include(new LatLng(left, bottom));

            LatLngBounds bounds = boundsBuilder.build();

            try {

                // 50 pixels of padding are kept around the bounds; the animation takes 600 ms.
                this.pendingUpdate = CameraUpdateFactory.newLatLngBounds(bounds, 50);

                this.googleMap.animateCamera(this.pendingUpdate, 600, null);
                // Not reached when animateCamera throws, so the update stays pending for the
                // listener below.
                this.pendingUpdate = null;

            } catch (Exception e) {
                // The map may not be laid out yet; animate on the next camera change instead

                this.googleMap.setOnCameraChangeListener((GoogleMap.OnCameraChangeListener) position -> {

                    // The listener removes itself after the one pending animation, so later camera
                    // moves are not affected.
                    if (this.pendingUpdate != null) {

                        this.googleMap.animateCamera(this.pendingUpdate, 600, null);
                        this.pendingUpdate = null;

                        MapFragment2.this.googleMap.setOnCameraChangeListener((GoogleMap.OnCameraChangeListener) null);
                    }

                });

            }

        }

    }

    @Override
    public void onClick(View view) {

        // Clicks on an ImageButton, such as the options button, open the app menu; other clicks,
        // such as on the info window, open the selected app.
        if (view instanceof ImageButton) {

            PopupMenu popupMenu = new PopupMenu(getActivity(), view);

            popupMenu.inflate(R.menu.app);

            // The menu is prepared for selectedApp before it is shown, and the item handler below
            // reads selectedApp as well.
            AppMenuHelper.prepareOptionsMenu(popupMenu.getMenu(), this.selectedApp);

            // Kept in a field so the item handler gets the same menu it was built from.
            this.optionsMenu = popupMenu.getMenu();

            popupMenu.setOnMenuItemClickListener(item -> AppMenuHelper.handleOptionsItem(
                    MapFragment2.this.getActivity(),
                    MapFragment2.this.optionsMenu,
                    item,
                    MapFragment2.this.selectedApp,
                    MapFragment2.this.selectedApp.getDefaultContentId(),
                    null
            ));

            popupMenu.show();

            return;
        }

        // The same local OPEN_APP broadcast that js-app links send, here with the selected app's
        // public id.
        Intent intent = new Intent("OPEN_APP");

        intent.putExtra("OPEN_APP_PUBLIC_ID", MapFragment2.this.selectedApp.getPublicId());

        LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(intent);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        super.onCreateView(inflater, container, savedInstanceState);

        View rootView = inflater.inflate(R.layout.fragment_search_map, container, false);

        this.titleText = (TextView) rootView.findViewById(R.id.textView);
        this.distanceText = (TextView) rootView.findViewById(R.id.textViewDistance);
        this.noResultsText = (TextView) rootView.findViewById(R.id.textViewNoResults);
        this.logoView = (ImageView) rootView.findViewById(R.id.imageView);
        this.infoWindow = rootView.findViewById(R.id.infoWindow);
        this.optionsButton = (ImageButton) this.infoWindow.findViewById(R.id.buttonOptions);

        this.optionsButton.setOnClickListener(this);

        this.titleText.setMaxLines(1);

        this.infoWindow.setVisibility(View.GONE);
        this.infoWindow.setClickable(true);
        this.infoWindow.setOnClickListener(this);

        this.mapView = (MapView) rootView.findViewById(R.id.map);

        // Initialization errors are ignored; the map is still requested below.
        try {
            MapsInitializer.initialize(getActivity().getApplicationContext());
        } catch (Exception ignored) {
        }

        // MapView must get onCreate before the map is requested; the saved state is passed on to
        // it.
        this.mapView.onCreate(savedInstanceState);

        this.mapView.getMapAsync(googleMap -> {

            MapFragment2.this.googleMap = googleMap;

            if (MapFragment2.this.googleMap != null) {

                MapFragment2.this.googleMap.setOnMarkerClickListener(marker -> {

                    // The tapped marker's app becomes the selection, and the info window is filled
                    // with its title, distance, logo and color.
                    MapFragment2.this.selectedApp = MapFragment2.this.markerApps.get(marker);

                    MapFragment2.this.infoWindow.setVisibility(View.VISIBLE);

                    MapFragment2.this.titleText.setText(selectedApp.getTitle());
                    MapFragment2.this.distanceText.setText(selectedApp.getDistance());

                    if (!MapFragment2.this.selectedApp.getImageUrl().isEmpty()) {

                        ImageLoader imageLoader = ImageLoader.getInstance();

                        // The image URL is a format string filled with the numbers 320 and 60; the
                        // image is cached on disk and in memory and drawn with a corner radius of
                        // 100.
                        String imageUrl = String.format(MapFragment2.this.selectedApp.getImageUrl(), 320, 60);

                        ImageView view = MapFragment2.this.logoView;

                        DisplayImageOptions.Builder imageOptions = new DisplayImageOptions.Builder();

                        imageOptions.cacheOnDisk(true);
                        imageOptions.cacheInMemory(true);
                        imageOptions.considerExifParams(true);
                        imageOptions.displayer(new com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer(100));

                        imageLoader.displayImage(imageUrl, view, imageOptions.build());
                    } else {
                        // The previous app's logo, loaded or still loading, is cleared.
                        ImageLoader.getInstance().cancelDisplayTask(MapFragment2.this.logoView);
                        MapFragment2.this.logoView.setImageDrawable(null);
                        MapFragment2.this.logoView.setBackgroundColor(Color.parseColor("#FFFFFF"));
                    }

                    String color = selectedApp.getLogoAverageColor();

                    // An empty color leaves the window's previous background in place.
                    if (!color.isEmpty()) {
                        MapFragment2.this.infoWindow.setBackgroundColor(Color.parseColor(color));
                    }

                    // Returning false keeps the map's default marker behavior, which centers the
                    // marker and opens its info window.
                    return false;
                });

                // Tapping elsewhere on the map hides the info window and clears the selection.
                MapFragment2.this.googleMap.setOnMapClickListener((GoogleMap.OnMapClickListener) latLng -> {

                    MapFragment2.this.infoWindow.setVisibility(View.GONE);

                    MapFragment2.this.selectedApp = null;

                });

                // Markers are drawn as soon as the map is set, so results loaded before the map
                // arrived are shown.
                MapFragment2.this.refreshMarkers();

            }

        });

        return rootView;
    }

    @Override
    public void onDestroy() {

        super.onDestroy();

    }

    @Override
    public void onDestroyView() {

        super.onDestroyView();

        // googleMap is null if the map never arrived, and then no camera is saved.
        if (this.googleMap != null) {
            this.savedCamera = this.googleMap.getCameraPosition();
        }
        // MapView needs its host's lifecycle events. These overrides each forward one; each view's
        // MapView is destroyed with its view.
        this.mapView.onDestroy();

    }

    @Override
    public void onLowMemory() {

        super.onLowMemory();
        this.mapView.onLowMemory();

    }

    @Override
    public void onPause() {

        super.onPause();
        this.mapView.onPause();

    }

    /**
     * Answers the request made in onViewCreated. If it was granted, the my-location layer is
     * turned on; moveToLastLocation checks the permission again, so a denial leaves the camera
     * alone.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

        if (hasLocationPermission()) {
            this.googleMap.setMyLocationEnabled(true);
        }

        moveToLastLocation();
    }

    @Override
    public void onResume() {

        super.onResume();
        this.mapView.onResume();

        // Picks up results that changed while the fragment was paused.
        this.refreshMarkers();

    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {

        super.onViewCreated(view, savedInstanceState);

        // Created here, before the map callbacks can add markers to it.
        this.markerApps = new HashMap<>();

        // This acts once this view's map is ready, after the callback in onCreateView has set
        // googleMap to it.
        this.mapView.getMapAsync(map -> {

            // The my-location layer and button need the permission; without it, on Android M and
            // later the user is asked, with request code 1.
            if (hasLocationPermission()) {

                this.googleMap.setMyLocationEnabled(true);
                this.googleMap.getUiSettings().setMyLocationButtonEnabled(true);

            } else {

                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
                    requestPermissions(new String[]{android.Manifest.permission.ACCESS_FINE_LOCATION}, 1);
                }
            }

            // A camera saved by onDestroyView takes precedence over the last known location.
            if (this.savedCamera != null) {
                this.googleMap.moveCamera(CameraUpdateFactory.newCameraPosition(this.savedCamera));
            } else {
                this.moveToLastLocation();
            }

        });

    }

}
