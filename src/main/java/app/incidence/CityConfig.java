package app.incidence;

import com.google.gson.JsonObject;

/**
 * Configuración del ayuntamiento cargada desde el servidor.
 *
 */
public class CityConfig {

    // datos json obtenidos del servidor
    private JsonObject json;

    /**
     * Constructor.
     *
     * @param json la configuración cargada desde el servidor
     */
    public CityConfig(JsonObject json) {
        this.json = json;
    }

    /**
     * Indica si no tiene radio.
     *
     * @return true si no tiene radio, false en caso contrario
     */
    public Boolean hasNoRadius() {
        // Also true when json.has("radius") fails, because getRadius falls back to 0 then.
        return getRadius() == 0;
    }

    /**
     * Devuelve la latitud.
     *
     * @return Devuelve la latitud.
     */
    public Double getLatitude() {
        JsonObject geo = json.get("location").getAsJsonObject();
        // Falls back to 0 when geo is null or geo.has("latitude") fails, so this cannot be told
        // apart from a real zero coordinate.
        return geo != null && geo.has("latitude") ? geo.get("latitude").getAsDouble() : 0d;
    }

    /**
     * Devuelve la longitud.
     *
     * @return Devuelve la longitud.
     */
    public Double getLongitude() {
        JsonObject geo = json.get("location").getAsJsonObject();
        // Follows the same fallback rules as getLatitude.
        return geo != null && geo.has("longitude") ? geo.get("longitude").getAsDouble() : 0d;
    }

    /**
     * Devuelve el radio.
     *
     * @return Devuelve el radio.
     */
    public int getRadius() {
        return json.has("radius") ? json.get("radius").getAsInt() : 0;
    }

    /**
     * Indica si el email es obligatorio.
     *
     * @return true si el email es obligatorio false en caso contrario
     */
    public Boolean isEmailRequired() {
        // False unless json.has("requiredEmail") holds. Name and phone use the same default.
        return json.has("requiredEmail") && json.get("requiredEmail").getAsBoolean();
    }

    /**
     * Indica si el nombre es obligatorio.
     *
     * @return true si el nombre es obligatorio false en caso contrario
     */
    public Boolean isNameRequired() {
        return json.has("requiredName") && json.get("requiredName").getAsBoolean();
    }

    /**
     * Indica si el teléfono es obligatorio.
     *
     * @return true si el teléfono es obligatorio false en caso contrario
     */
    public Boolean isPhoneRequired() {
        return json.has("requiredPhone") && json.get("requiredPhone").getAsBoolean();
    }
}
