package app.incidence;

/**
 * Sesión del módulo de incidencias: el propietario de las incidencias, el color de la app y el
 * identificador del dispositivo.
 *
 */
public class Category {

    // color de la app
    private int color;
    // propietario de las incidencias
	private String ownerId;
    // identificador del dispositivo
	private String deviceId;

	/**
     * Constructor
     *
     * @param ownerId el propietario
     * @param color el color de la app
     */
    public Category(String ownerId, int color) {
		this.ownerId = ownerId;
		this.color = color;
        // An empty string rather than null, so getDeviceId never returns null for sessions built
        // without a device id.
        this.deviceId = "";
	}

    /**
     * Constructor.
     *
     * @param ownerId  propietario
     * @param color  color de la app
     * @param deviceId  identificador del dispositivo
     */
    public Category(String ownerId, int color, String deviceId) {
        this.ownerId = ownerId;
        this.color = color;
        // Stored as given, with no default, so it may be null.
        this.deviceId = deviceId;
    }

    /**
     * Devuelve el color de la app.
     *
     * @return Devuelve el color de la app.
     */
	public int getColor() {
		return color;
	}

    /**
     * Devuelve el propietario de las incidencias.
     *
     * @return Devuelve el propietario de las incidencias.
     */
	public String getOwnerId() {
		return ownerId;
	}

    /**
     * Devuelve el identificador del dispositivo.
     *
     * @return Devuelve el identificador del dispositivo.
     */
    public String getDeviceId() {
        return deviceId;
    }
}
