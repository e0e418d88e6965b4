/*
 * A TimerTask that VisibilityFilter schedules every 10 s. It refreshes the owner's lastLocation
 * from the fused provider's last known fix. When location is switched off or not permitted, it
 * clears lastLocation and cancels the owner's timer.
 */
package com.cyvibex.core.model;

import android.location.Location;
import android.os.Handler;

import com.google.android.gms.tasks.OnSuccessListener;

import com.google.android.gms.location.LocationServices;

import java.util.TimerTask;

class LocationUpdateTask extends TimerTask {

    final VisibilityFilter owner;

    final Handler handler;

    LocationUpdateTask(VisibilityFilter owner, Handler h) {
        this.owner = owner;
        handler = h;
    }

    @Override
    public void run() {
        // run executes on the Timer's background thread; posting hands the work to the looper
        // thread the Handler was created on.
        handler.post(() -> {
            if (owner.isLocationEnabled()) {
                try {
                    LocationServices.getFusedLocationProviderClient(owner.context).getLastLocation()
                            .addOnSuccessListener((OnSuccessListener<Location>) location -> {
                                if (location != null) {
                                    // Only keep fixes that are younger than five minutes.
                                    if (System.currentTimeMillis() - location.getTime() < 5 * 60000) {
                                        owner.lastLocation = location;
                                    } else {
                                        owner.lastLocation = null;
                                    }
                                }
                            });
                } catch (Exception e) {
                }
            } else {
                owner.lastLocation = null;
                // This cancels the timer that runs this task, so no further ticks follow until
                // getInstance restarts it.
                owner.stopLocationUpdates();
            }
        });
    }
}
