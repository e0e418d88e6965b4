package app.incidence.location;

import android.app.Activity;
import android.app.AlertDialog;
import android.location.Location;

import app.incidence.CityConfig;
import app.incidence.IncidencePreferences;

import com.cyvibex.smartcity.palamos.R;

/**
 * Comprueba que la ubicación de una incidencia esté dentro del radio del municipio.
 */
public class LocationValidator {

    /**
     * Acepta un punto dentro del radio (en metros) alrededor del centro del municipio, cualquier
     * punto cuando el municipio no tiene radio y la ausencia de ubicación (0, 0). Si lo rechaza,
     * avisa al usuario.
     *
     * @return true si se puede enviar con esa ubicación
     */
    public static boolean validate(Double latitude, Double longitude, Activity activity) {
        CityConfig city = IncidencePreferences.getInstance().getCityConfig();

        if (city == null || city.hasNoRadius() || latitude == null || longitude == null
                || (latitude == 0 && longitude == 0)) {
            return true;
        }

        float[] distance = new float[1];
        Location.distanceBetween(city.getLatitude(), city.getLongitude(), latitude, longitude, distance);

        if (distance[0] <= city.getRadius()) {
            return true;
        }

        new AlertDialog.Builder(activity)
                .setTitle(R.string.incidence_fields_required)
                .setMessage(R.string.incidence_location_out_of_area)
                .setPositiveButton(android.R.string.ok, null)
                .show();
        return false;
    }
}
