/*
 * Decides whether JSON items are shown, using an optional "visibility" object with rules for
 * platform, locale, date window and geofence. It also picks the visible item with the lowest
 * distance score. The singleton's getInstance with a non-null context starts a 10 s timer whose
 * LocationUpdateTask keeps lastLocation fresh, and stopLocationUpdates cancels it. The rules are
 * checked in order, and each later rule is skipped once one fails.
 */
package com.cyvibex.core.model;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Build;
import android.os.Handler;
import android.provider.Settings;
import android.provider.Settings.Secure;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONObject;

public class VisibilityFilter {

    /**
     * Replaced on every getInstance call with a non-null context; LocationUpdateTask reads it for
     * the location client.
     */
    Context context;

    private static final VisibilityFilter instance = new VisibilityFilter();

    /**
     * Written by LocationUpdateTask; null when no fix younger than five minutes is known.
     */
    Location lastLocation;

    private Timer timer;

    private VisibilityFilter() {
    }

    /**
     * A null context returns the singleton without touching its context or starting updates.
     */
    public static VisibilityFilter getInstance(Context context) {
        if (context != null) {
            instance.context = context;
            instance.startLocationUpdates();
        }

        return instance;
    }

    /**
     * The score adds milliseconds since the date window's start to metres from the geofence
     * centre; a null rule set is visible with score 0.
     */
    private VisibilityResult evaluateVisibility(JSONObject visibility) {
        long distance = 0;
        if (visibility == null) {
            return new VisibilityResult(true, distance);
        }

        boolean ok = true;
        JSONObject platform = visibility.optJSONObject("platform");
        if (platform != null) {
            // A platform object without "android": true hides the item.
            ok = platform.optBoolean("android", false);
        }

        JSONObject locale = visibility.optJSONObject("locale");
        if (ok && locale != null) {
            // A locale object without "code" does not filter; otherwise the code must equal the
            // saved locale code, which is "" if none was saved.
            if (locale.has("code")) {
                ok = locale.optString("code")
                        .equals(AppConfig.getLoadedInstance().getLocaleCode());
            }
        }

        JSONObject date = visibility.optJSONObject("date");
        if (ok && date != null) {
            long now = System.currentTimeMillis();
            // Seconds are converted to milliseconds, and a missing field becomes 0.
            long start = date.optLong("start") * 1000;
            long end = date.optLong("end") * 1000;
            // A zero end means open-ended and a zero start means no lower bound; with both zero,
            // now >= 0 holds, so the item is visible.
            ok = (now >= start && end == 0)
                    || (now >= start && now <= end)
                    || (start == 0 && now <= end);

            // For example, a start one hour ago adds 3,600,000; with start 0 this adds roughly the
            // current epoch time, which ranks the item last.
            distance += now - start;
        }

        JSONObject geolocation = visibility.optJSONObject("geolocation");
        if (ok && geolocation != null) {
            if (geolocation.has("coordinates")) {
                if (lastLocation == null) {
                    ok = false;
                    // Having no known location hides the item and replaces the score accumulated
                    // so far.
                    distance = Integer.MAX_VALUE;
                } else {
                    JSONObject coordinates = geolocation.optJSONObject("coordinates");
                    if (coordinates != null) {
                        Location centre = new Location("");
                        centre.setLatitude(coordinates.optDouble("lat"));
                        centre.setLongitude(coordinates.optDouble("lon"));

                        float currentDistance = lastLocation.distanceTo(centre);

                        // Without "radius", any distance passes; the distance in metres is still
                        // added to the score.
                        ok = !geolocation.has("radius") || currentDistance <= geolocation.optDouble("radius");

                        // The compound assignment casts back to long, dropping the fractional
                        // metres.
                        distance += currentDistance;
                    }
                }
            }
        }

        return new VisibilityResult(ok, distance);
    }

    /**
     * From KitKat on, this requires a non-zero location mode, since 0 is off, and both fine and
     * coarse permission granted; older versions only need a non-empty allowed-providers list.
     */
    final boolean isLocationEnabled() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            int mode;

            try {
                mode = Settings.Secure.getInt(context.getContentResolver(), Secure.LOCATION_MODE);
            } catch (Settings.SettingNotFoundException e) {
                return false;
            }

            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
                return context.checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED &&
                        context.checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED &&
                        mode != 0;
            } else {
                return ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED &&
                        ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED &&
                        mode != 0;
            }
        } else {
            return !TextUtils.isEmpty(Secure.getString(context.getContentResolver(), Secure.LOCATION_PROVIDERS_ALLOWED));
        }
    }

    private void startLocationUpdates() {
        // The null check keeps a single timer. The no-argument Handler binds to the calling
        // thread's Looper, so the first start must come from a thread that has one.
        if (timer == null) {
            Handler handler = new Handler();
            timer = new Timer();
            TimerTask task = new LocationUpdateTask(this, handler);
            // The first run happens immediately, then once every 10,000 ms.
            timer.schedule(task, 0, 10000);
        }
    }

    public JSONArray filterVisible(JSONArray items) {
        if (items == null) {
            return null;
        }

        JSONArray result = new JSONArray();
        for (int i = 0; i < items.length(); ++i) {
            JSONObject item = items.optJSONObject(i);
            // Each element must be a JSON object; an item without "visibility" counts as visible.
            if (isVisible(item.optJSONObject("visibility"))) {
                result.put(item);
            }
        }

        return result;
    }

    public void stopLocationUpdates() {
        if (timer != null) {
            timer.cancel();
            timer.purge();
            // Clearing the field lets a later getInstance call start a fresh timer.
            timer = null;
        }
    }

    public boolean isVisible(JSONObject visibility) {
        return evaluateVisibility(visibility).visible;
    }

    public JSONObject findNearest(JSONArray items) {
        if (items == null) {
            return null;
        }

        JSONObject result = null;
        // The comparison is strict, so on a tie the earlier item wins; with no visible items the
        // result is null.
        long minDistance = Long.MAX_VALUE;
        for (int i = 0; i < items.length(); ++i) {
            JSONObject item = items.optJSONObject(i);
            VisibilityResult vr = evaluateVisibility(item.optJSONObject("visibility"));
            if (vr.visible) {
                if (vr.distance < minDistance) {
                    minDistance = vr.distance;
                    result = item;
                }
            }
        }

        return result;
    }

    /**
     * A non-static inner class, so each instance holds a reference to its VisibilityFilter.
     */
    public class VisibilityResult {

        public boolean visible;

        public long distance;

        public VisibilityResult(boolean visible, long distance) {
            this.visible = visible;
            this.distance = distance;
        }
    }
}
