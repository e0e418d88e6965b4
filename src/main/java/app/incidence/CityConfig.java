package app.incidence;

import b.c.c.y;

/**
 * Configuración del ayuntamiento cargada desde el servidor.
 *
 */
public class CityConfig {

    // datos json obtenidos del servidor
    private y json;

    /**
     * Constructor.
     *
     * @param json la configuración cargada desde el servidor
     */
    public CityConfig(y json) {
        this.json = json;
    }

    /**
     * Indica si no tiene radio.
     *
     * @return true si no tiene radio, false en caso contrario
     */
    public Boolean hasNoRadius() {
        // Also true when json.b("radius") fails, because getRadius falls back to 0 then.
        return getRadius() == 0;
    }

    /**
     * Devuelve la latitud.
     *
     * @return Devuelve la latitud.
     */
    public Double getLatitude() {
        y geo = json.a("location").e();
        // Falls back to 0 when geo is null or geo.b("latitude") fails, so this cannot be told
        // apart from a real zero coordinate.
        return geo != null && geo.b("latitude") ? geo.a("latitude").b() : 0d;
    }

    /**
     * Devuelve la longitud.
     *
     * @return Devuelve la longitud.
     */
    public Double getLongitude() {
        y geo = json.a("location").e();
        // Follows the same fallback rules as getLatitude.
        return geo != null && geo.b("longitude") ? geo.a("longitude").b() : 0d;
    }

    /**
     * Devuelve el radio.
     *
     * @return Devuelve el radio.
     */
    public int getRadius() {
        return json.b("radius") ? json.a("radius").c() : 0;
    }

    /**
     * Indica si el email es obligatorio.
     *
     * @return true si el email es obligatorio false en caso contrario
     */
    public Boolean isEmailRequired() {
        // False unless json.b("requiredEmail") holds. Name and phone use the same default.
        return json.b("requiredEmail") && json.a("requiredEmail").a();
    }

    /**
     * Indica si el nombre es obligatorio.
     *
     * @return true si el nombre es obligatorio false en caso contrario
     */
    public Boolean isNameRequired() {
        return json.b("requiredName") && json.a("requiredName").a();
    }

    /**
     * Indica si el teléfono es obligatorio.
     *
     * @return true si el teléfono es obligatorio false en caso contrario
     */
    public Boolean isPhoneRequired() {
        return json.b("requiredPhone") && json.a("requiredPhone").a();
    }
}
