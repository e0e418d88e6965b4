package app.content;

import android.location.Location;
import android.location.LocationListener;
import android.os.Bundle;

/**
 * Hands each location fix to the contact form, which sends the latest one with the form.
 */
class LocationCallback implements LocationListener {
    private final ContactFormFragment owner;

    LocationCallback(ContactFormFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onLocationChanged(Location location) {
        owner.lastLocation = location;
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }

    @Override
    public void onProviderEnabled(String provider) {
    }

    @Override
    public void onProviderDisabled(String provider) {
    }
}
