/* Stand-in for Google Maps' CameraUpdateFactory. */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

public final class CameraUpdateFactory {
    private CameraUpdateFactory() {
    }

    public static CameraUpdate newCameraPosition(CameraPosition position) {
        return new CameraUpdate(current -> position);
    }

    public static CameraUpdate newLatLngZoom(LatLng latLng, float zoom) {
        return new CameraUpdate(current -> new CameraPosition(latLng, zoom, current.tilt, current.bearing));
    }

    /** Centres on the bounds, with the zoom at which their larger side fills a 256 px world tile. */
    public static CameraUpdate newLatLngBounds(LatLngBounds bounds, int padding) {
        return new CameraUpdate(current -> {
            double span = Math.max(bounds.northeast.latitude - bounds.southwest.latitude,
                    bounds.northeast.longitude - bounds.southwest.longitude);
            // Padding and view size are ignored, unlike Google Maps; a 0.1° span gives log2(3600),
            // about 11.8, and a zero span gives 17.
            float zoom = span <= 0 ? 17 : (float) Math.min(17, Math.log(360 / span) / Math.log(2));
            return new CameraPosition(bounds.getCenter(), zoom, current.tilt, current.bearing);
        });
    }
}
