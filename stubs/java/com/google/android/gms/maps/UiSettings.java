/* Stand-in for Google Maps' UiSettings: it keeps the switches the app sets. */
package com.google.android.gms.maps;

public class UiSettings {
    private boolean zoomControlsEnabled;
    /**
     * Starts false here, while the real my-location button starts enabled.
     */
    private boolean myLocationButtonEnabled;
    private boolean mapToolbarEnabled = true;

    public void setZoomControlsEnabled(boolean enabled) { zoomControlsEnabled = enabled; }
    public void setMyLocationButtonEnabled(boolean enabled) { myLocationButtonEnabled = enabled; }
    public void setMapToolbarEnabled(boolean enabled) { mapToolbarEnabled = enabled; }
    public boolean isZoomControlsEnabled() { return zoomControlsEnabled; }
    public boolean isMyLocationButtonEnabled() { return myLocationButtonEnabled; }
    public boolean isMapToolbarEnabled() { return mapToolbarEnabled; }
}
