/*
 * Drives a Google map inside a map fragment from a JSON content object: items become markers,
 * tracks become polylines, and map-kind content named under externalDataSources adds its own items
 * and tracks. The data constructor or reload fills items and tracks, then setupMap waits for the
 * map to arrive, installs marker click listeners, positions the camera and draws.
 * moveToInitialPosition creates the marker-to-item table that drawMarkersAndTracks fills and both
 * click listeners read, so it has to run before drawing. saveCameraPosition stores a position that
 * the next moveToInitialPosition reuses instead of centring on the device location.
 */
package app.map;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationManager;
import android.os.Build;
import android.provider.Settings;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.Log;

import com.cyvibex.smartcity.palamos.R;
import app.content.AppFragment;
import app.util.ColorUtils;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;
import com.cyvibex.core.model.JsonUtils;
import com.cyvibex.core.model.VisibilityFilter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class MapController {

    /**
     * Null until getMapAsync delivers it; the camera, drawing and resume methods skip their work
     * while it is null.
     */
    private GoogleMap map; // from the Google API
    private JSONObject data;
    private Context context;
    /**
     * Set by saveCameraPosition; when present, moveToInitialPosition restores it instead of
     * looking up the device location.
     */
    private CameraPosition cameraPosition;
    /**
     * Becomes true on reload; it changes which UI controls are shown and lowers the location zoom
     * from 12 to 10.
     */
    private Boolean restored = false;
    /**
     * Marker entries, each an object with geolocation lat and lon plus optional title, msg and
     * link.
     */
    private JSONArray items;
    /**
     * Polyline entries, each with points as [lat, lon] pairs and optional lineWidth and color; may
     * stay null.
     */
    private JSONArray tracks;

    private MapFragment mapFragment;
    private AppFragment host;
    /**
     * Maps each drawn marker back to the JSON item it came from.
     */
    private Map<Marker, JSONObject> markerData;
    /**
     * Set once the map arrives, after which setupMap no longer requests it.
     */
    private Boolean mapReady = false;

    /**
     * Camera move that drawMarkersAndTracks could not animate at once; the map-loaded callback
     * plays it later.
     */
    private CameraUpdate pendingUpdate;

    /**
     * Does not call setupMap, so nothing is drawn until reload supplies data.
     */
    public MapController(Context context, MapFragment mapFragment, AppFragment host) {
        this.context = context;
        this.mapFragment = mapFragment;
        this.host = host;
    }

    public MapController(Context context, MapFragment mapFragment, JSONObject data, AppFragment host) {
        this.context = context;
        this.mapFragment = mapFragment;
        this.host = host;

        this.data = data;

        // Items and tracks pass through VisibilityFilter here, before external sources are
        // appended, so appended entries are not filtered.
        if (data.has("items")){
            this.items = VisibilityFilter.getInstance(host.getActivity().getApplicationContext()).filterVisible(data.optJSONArray("items"));
        } else {
            this.items = new JSONArray();
        }

        this.tracks = VisibilityFilter.getInstance(host.getActivity().getApplicationContext()).filterVisible(data.optJSONArray("tracks"));

        loadExternalSources(data.optJSONArray("externalDataSources"));
        setupMap();
    }

    /**
     * Looks each id up through the host app and appends, in order, the items and tracks of entries
     * whose kind is mp, creating either array if it is null. Entries of another kind are logged
     * and skipped; a null id list or a lookup returning null is skipped silently.
     */
    private void loadExternalSources(JSONArray externalDataSources) {
        if (externalDataSources != null) {
            for (int i = 0; i < externalDataSources.length(); i++) {
                JSONObject externalDataSource = host.getApp().getContent((String) externalDataSources.opt(i), false);
                if (externalDataSource != null) {
                    if (externalDataSource.optString("kind").equals("mp")) {
                        JSONObject externalData = externalDataSource.optJSONObject("data");
                        if (externalData.has("items")) {
                            if (items == null) items = new JSONArray();
                            JSONArray externalItems = externalData.optJSONArray("items");
                            for (int j = 0; j < externalItems.length(); j++) {
                                items.put(externalItems.opt(j));
                            }
                        }
                        if (externalData.has("tracks")) {
                            if (tracks == null) tracks = new JSONArray();
                            JSONArray externalTracks = externalData.optJSONArray("tracks");
                            for (int j = 0; j < externalTracks.length(); j++) {
                                tracks.put(externalTracks.opt(j));
                            }
                        }
                    } else {
                        Log.e("ERROR", String.format("Trying to get external datasource from %s that is not a map: %s",
                                data.optString("contentId"), externalDataSource.optString("contentId")));
                    }
                }
            }
        }
    }



    /**
     * From KitKat on, requires a readable LOCATION_MODE that is not off plus both fine and coarse
     * location permissions; a missing setting counts as disabled. Before KitKat it only checks
     * that some location provider is allowed.
     */
    private boolean isLocationEnabled() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            int locationMode = 0;
            String locationProviders;

            try {
                locationMode = Settings.Secure.getInt(context.getContentResolver(), Settings.Secure.LOCATION_MODE);
            } catch (Settings.SettingNotFoundException e) {
                return false;
            }

            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
                return context.checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED && context.checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED && locationMode != Settings.Secure.LOCATION_MODE_OFF;
            }else{

                return ContextCompat.checkSelfPermission(context,  Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED && locationMode != Settings.Secure.LOCATION_MODE_OFF;
            }
        } else {
            String locationProviders = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.LOCATION_PROVIDERS_ALLOWED);
            return !TextUtils.isEmpty(locationProviders);
        }
    }

    /**
     * Requests the map only while none has arrived; the callback later positions the camera and
     * draws with whatever items and tracks are current.
     */
    private void setupMap() {
        if(!mapReady)
            mapFragment.getMapAsync(googleMap -> {
                map = googleMap;
                if (map != null) {
                    mapReady = true;
                    // Returning true consumes the tap, so an item with no title or msg but a link
                    // opens that link directly; returning false keeps the default info window.
                    map.setOnMarkerClickListener(marker -> {
                        JSONObject markerData = MapController.this.markerData.get(marker);
                        String title = JsonUtils.emptyIfNull(markerData.optString("title"));
                        String text = JsonUtils.emptyIfNull(markerData.optString("msg"));
                        String link = JsonUtils.emptyIfNull(markerData.optString("link"));
                        if (title.isEmpty() && text.isEmpty() && !link.isEmpty()) {
                            host.showContentById(link);
                            return true;
                        }
                        return false;
                    });

                    // Tapping an info window opens the item's link when it has one.
                    map.setOnInfoWindowClickListener((GoogleMap.OnInfoWindowClickListener) marker -> {
                        JSONObject markerData = MapController.this.markerData.get(marker);
                        String link = JsonUtils.emptyIfNull(markerData.optString("link"));

                        if (!link.isEmpty())
                            host.showContentById(link);
                    });
                }

                moveToInitialPosition();
                drawMarkersAndTracks();
            });
    }
    /**
     * Requires the map callback to have run, since map is null before that.
     */
    public int getMapType(){
        return map.getMapType();
    }
    public void setMapType(int mapType){
        map.setMapType(mapType);
    }

    /**
     * Rebuilds items and tracks from the new data without the visibility filter. If the map has
     * already arrived, setupMap does nothing, so the new data appears only at the next onResume or
     * drawMarkersAndTracks.
     */
    public void reload(JSONObject data, AppFragment host) {
        restored = true;
        this.data = data;
        this.host = host;

        // Copies (empty when absent), so that the external sources appended below stay out of the
        // caller's data.
        this.items = copyOf(data.optJSONArray("items"));
        this.tracks = copyOf(data.optJSONArray("tracks"));
        loadExternalSources(data.optJSONArray("externalDataSources"));
        setupMap();
    }

    /**
     * A null array yields an empty one.
     */
    private static JSONArray copyOf(JSONArray array) {
        JSONArray copy = new JSONArray();
        for (int i = 0; array != null && i < array.length(); i++) copy.put(array.opt(i));
        return copy;
    }

    public void onLowMemory() {
        if (mapFragment != null) mapFragment.onLowMemory();
    }

    /**
     * Prefers a saved camera position; otherwise it centres on the last known location of the best
     * enabled provider, tilted 45 degrees. An early return only skips this camera move; in
     * setupMap the draw that follows still animates to the content.
     */
    public void moveToInitialPosition() {
        if (map != null) {
            // Fresh table for drawMarkersAndTracks to fill, so this has to run before drawing.
            markerData = new HashMap<>();

            if (isLocationEnabled())
                map.setMyLocationEnabled(true);

            // After reload, zoom buttons are shown and the toolbar and my-location button hidden;
            // otherwise only the my-location button is turned on when location is available.
            if (restored) {
                map.getUiSettings().setZoomControlsEnabled(true);
                map.getUiSettings().setMapToolbarEnabled(false);
                map.getUiSettings().setMyLocationButtonEnabled(false);
            } else if (isLocationEnabled()) {
                map.getUiSettings().setMyLocationButtonEnabled(true);
            }
            CameraUpdate cameraUpdate;
            if (cameraPosition != null){
                cameraUpdate = CameraUpdateFactory.newCameraPosition(cameraPosition);
            } else {
                Criteria criteria = new Criteria();
                LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
                // Getting the name of the best provider
                String provider = null;
                if (locationManager != null)
                    provider = locationManager.getBestProvider(criteria, true);

                // With no enabled provider an error dialog is shown and the camera stays where it
                // is.
                if (provider == null) {
                    new AlertDialog.Builder(context)
                            .setTitle(R.string.dialog_error_title)
                            .setMessage(R.string.dialog_error_gps)
                            .setPositiveButton(android.R.string.yes, (dialog, which) -> dialog.dismiss())
                            .show();
                    return;
                }

                if (!isLocationEnabled())
                    return;

                Location location;

                if (locationManager != null && (location = locationManager.getLastKnownLocation(provider)) != null) {
                    // Getting latitude of the current location
                    double latitude = location.getLatitude();

                    // Getting longitude of the current location
                    double longitude = location.getLongitude();
                    // A 0,0 fix counts as no fix; e.g. latitude 41.8 and longitude 0 still passes.
                    if (latitude != 0 || longitude != 0) {
                        // Creating a LatLng object for the current location
                        LatLng latLng = new LatLng(latitude, longitude);

                        // Zoom 12 on first show, 10 after reload.
                        cameraUpdate = CameraUpdateFactory.newCameraPosition(new CameraPosition(latLng, restored ? 10f : 12f, 45f, 0f));
                    } else {
                        return;
                    }
                } else {
                    return;
                }
            }
            map.moveCamera(cameraUpdate);
        }
    }

    /**
     * Forwards the resume to the fragment and redraws, which picks up data given to reload after
     * the map arrived.
     */
    public void onResume() {
        if (map !=null  && mapFragment != null) {
            mapFragment.onResume();
            drawMarkersAndTracks();
        }
    }

    public void saveCameraPosition() {
        if (map != null)
            cameraPosition = map.getCameraPosition();
    }

    /**
     * Clears the map, adds a marker per item and a polyline per track while widening a bounding
     * box over every point, then animates the camera to that content and applies the data's
     * mapType.
     */
    public void drawMarkersAndTracks() {
        if (map != null) {
            map.clear();
            LatLng position;

            // Starting values lie far outside any latitude or longitude, so the first point sets
            // both ends of each range.
            double maxLat = Integer.MIN_VALUE;
            double minLat = Integer.MAX_VALUE;
            double maxLon = Integer.MIN_VALUE;
            double minLon = Integer.MAX_VALUE;
            for (int i = 0; i < items.length(); i++) {
                JSONObject item = items.optJSONObject(i);
                // An item without geolocation fails here and is logged and skipped, leaving the
                // other markers drawn.
                try {
                    JSONObject geolocation = item.optJSONObject("geolocation");
                    position = new LatLng(geolocation.optDouble("lat"), geolocation.optDouble("lon"));
                    MarkerOptions marker = new MarkerOptions();
                    marker.position(position);
                    String title = JsonUtils.emptyIfNull(item.optString("title"));
                    if (!title.isEmpty()) marker.title(title);
                    String text = JsonUtils.emptyIfNull(item.optString("msg"));
                    if (!text.isEmpty()) marker.snippet(text);
                    // Hue 0 gives the default red marker.
                    marker.icon(BitmapDescriptorFactory.defaultMarker(0));

                    Marker mapMarker = map.addMarker(marker);
                    markerData.put(mapMarker, item);
                    maxLat = Math.max(position.latitude, maxLat);
                    minLat = Math.min(position.latitude, minLat);
                    maxLon = Math.max(position.longitude, maxLon);
                    minLon = Math.min(position.longitude, minLon);
                } catch (Exception e) {
                    Log.e("ERROR", "Error on load map marker: " + e.getLocalizedMessage());
                }
            }
            if (tracks != null )
            for (int i = 0; i < tracks.length(); i++) {
                JSONObject trackData = tracks.optJSONObject(i);

                ArrayList<LatLng> latLngs = new ArrayList<>();
                JSONArray points = trackData.optJSONArray("points");
                for (int j = 0; j < points.length(); j++) {
                    JSONArray point = points.optJSONArray(j);
                    // Each point is a [lat, lon] array.
                    position = new LatLng(point.optDouble(0), point.optDouble(1));
                    latLngs.add(position);
                    maxLat = Math.max(position.latitude, maxLat);
                    minLat = Math.min(position.latitude, minLat);
                    maxLon = Math.max(position.longitude, maxLon);
                    minLon = Math.min(position.longitude, minLon);
                }

                // Width in density-independent units, default 3, scaled to pixels; e.g. 3 at
                // density 2.0 gives 6.
                float lineWidth = trackData.optInt("lineWidth", 3) * context.getResources().getDisplayMetrics().density;
                // An explicit color string is parsed as hex; otherwise the theme supplies a color
                // by track index.
                int lineColor = trackData.optString("color", null) != null ? ColorUtils.parseHexColor(trackData.optString("color","#000000")) : host.getApp().getTheme().getTrackColor(i);

                PolylineOptions polyline = new PolylineOptions();
                polyline.geodesic(true);
                polyline.width(lineWidth);
                polyline.color(lineColor);
                polyline.addAll(latLngs);
                map.addPolyline(polyline);
            }

            // The box is built from its two extreme corners.
            LatLngBounds.Builder builder = new LatLngBounds.Builder();
            builder.include(new LatLng(maxLat, maxLon));
            builder.include(new LatLng(minLat, minLon));
            LatLngBounds bounds = builder.build();

            try {
                // A single item is centred at zoom 17, even if tracks extend further; otherwise
                // the bounds are fitted with 50 pixels of padding.
                if (items.length() == 1) {
                    JSONObject geolocation = items.optJSONObject(0).optJSONObject("geolocation");
                    pendingUpdate = CameraUpdateFactory.newLatLngZoom(new LatLng(geolocation.optDouble("lat"), geolocation.optDouble("lon")), 17);
                } else {
                    pendingUpdate = CameraUpdateFactory.newLatLngBounds(bounds, 50);
                }

                map.animateCamera(pendingUpdate, 600, null);
                // Cleared so a map-loaded callback registered by an earlier draw does not replay
                // it.
                pendingUpdate = null;
            } catch (Exception e) {
                // the map may not be laid out yet; animate once it has loaded
                map.setOnMapLoadedCallback(() -> {
                    if (pendingUpdate != null) {
                        map.animateCamera(pendingUpdate, 600, null);
                        pendingUpdate = null;
                    }
                });
            }

            // Codes sa and hy pick satellite and hybrid, anything else or absent gives normal;
            // since this runs on every draw, a type chosen through setMapType is replaced at the
            // next redraw.
            switch (this.data.optString("mapType", "")) {
                case "sa":
                    map.setMapType(GoogleMap.MAP_TYPE_SATELLITE);
                    break;
                case "hy":
                    map.setMapType(GoogleMap.MAP_TYPE_HYBRID);
                    break;
                default:
                    map.setMapType(GoogleMap.MAP_TYPE_NORMAL);
                    break;
            }
        }
    }
}
