package app.incidence;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * Las preferencias de la app.
 *
 */
public class IncidencePreferences {

    /**
     * Las preferencias.
     */
    private static final IncidencePreferences instance = new IncidencePreferences();

    /**
     * El contexto de la app.
     */
    private static Context context;

    /**
     * Configuración del ayuntamiento
     */
    private CityConfig cityConfig;

    /**
     * Constructor.
     */
    private IncidencePreferences() {
    }

    /**
     * Devuelve la instancia de la clase.
     *
     * @return Devuelve la instancia de la clase.
     */
    public static IncidencePreferences getInstance() {
        return instance;
    }

    /**
     * Devuelve las preferencias de la app.
     *
     * @return Devuelve las preferencias de la app.
     */
    private SharedPreferences getPreferences() {
        // context is static and set only by setContext. It must be called before any read or
        // write, as AppBootstrap does.
        return PreferenceManager.getDefaultSharedPreferences(context);
    }

    /**
     * Devuelve todos los identificadores de las incidencias (las archivadas, las no archivadas)
     *
     * @return Devuelve todos los identificadores de las incidencias (las archivadas, las no archivadas)
     */
    public ArrayList<String> getAllIdentifiers() {
        // Active identifiers come first, then archived ones. Duplicates are kept.
        ArrayList<String> s = getActiveIdentifiers();
        s.addAll(getArchivedIdentifiers());

        return s;
    }

    /**
     * Indica el contexto
     *
     * @param context el contexto
     */
    public void setContext(Context context) {
        // Shared by the singleton for all later reads and writes.
        IncidencePreferences.context = context;
    }

    /**
     * Asigna la configuración del ayuntamiento.
     *
     * @param cityConfig la configuración a asignar
     */
    public void setCityConfig(CityConfig cityConfig) {
        this.cityConfig = cityConfig;
    }

    /**
     * Añade un nuevo identificador de incidencia a las preferencias.
     *
     * @param id El identificador
     */
    public void addIdentifier(String id) {
        SharedPreferences preferences = getPreferences();

        // lista actual
        String data = preferences.getString("INCIDENCE_IDENTIFIERS", "");
        // transformar y añadir
        ArrayList<String> elements = new ArrayList<>(Arrays.asList(data.split(",")));
        // The stored form always starts with a comma, because split keeps the leading empty entry.
        // Example: "" splits to [""], adding "7" joins to ",7", and adding "9" gives ",7,9". There
        // is no duplicate check.
        elements.add(id);

        // almacenar
        data = TextUtils.join(",", elements);
        preferences.edit().putString("INCIDENCE_IDENTIFIERS", data).apply();
    }

    /**
     * Devuelve los identificadores de las incidencias que se han archivado.
     *
     * @return Devuelve los identificadores de las incidencias que se han archivado.
     */
    public ArrayList<String> getArchivedIdentifiers() {
        ArrayList<String> s = new ArrayList<>();
        String data = getPreferences().getString("ARCHIVED_INCIDENCE_IDENTIFIERS", "");

        // devolver y romper
        if (!data.isEmpty()) {
            s.addAll(Arrays.asList(data.split(",")));
            // Drops the leading empty entry, using the same format as INCIDENCE_IDENTIFIERS.
            s.remove(0);
        }

        return s;
    }

    /**
     * Eliminar un identificador específico
     *
     * @param id El identificador a eliminar
     */
    public void removeIdentifier(String id) {
        SharedPreferences preferences = getPreferences();

        // obtener lista y eliminar
        ArrayList<String> identifiers = getActiveIdentifiers();
        // Removes only the first matching id, and an absent id leaves the list unchanged.
        // Re-adding the empty entry restores the leading comma. An emptied list joins to "", which
        // reads back as no identifiers.
        identifiers.remove(id);
        // el primer elemento se descarta al leer la lista
        identifiers.add(0, "");
        // limpiar identificadores
        clearIdentifiers();

        // guardar identificadores actualizados
        preferences.edit().putString("INCIDENCE_IDENTIFIERS", TextUtils.join(",", identifiers)).apply();
    }

    /**
     * Devuelve la configuración del ayuntamiento.
     *
     * @return la configuración.
     */
    public CityConfig getCityConfig() {
        // Null until setCityConfig is called.
        return cityConfig;
    }

    /**
     * Devuelve los identificadores de las incidencias que no se han archivado.
     *
     * @return Devuelve los identificadores de las incidencias que no se han archivado.
     */
    public ArrayList<String> getActiveIdentifiers() {
        ArrayList<String> s = new ArrayList<>();
        String data = getPreferences().getString("INCIDENCE_IDENTIFIERS", "");

        // devolver y romper
        if (!data.isEmpty()) {
            s.addAll(Arrays.asList(data.split(",")));
            // The first entry is always the empty one before the leading comma. Example: ",7,9"
            // splits to ["", "7", "9"] and returns [7, 9].
            s.remove(0);
        }

        return s;
    }

    /**
     * Devuelve la fecha del último la última comprobación de la lista de incidencias.
     *
     * @return Devuelve la fecha del último la última comprobación de la lista de incidencias.
     */
    public long getLastCheckTime() {
        // Returns 0 until saveLastCheckTime has run once.
        return getPreferences().getLong("LAST_CHECK_INCIDENCES_LIST", 0);
    }

    /**
     * Eliminar todos los identificadores
     */
    public void clearIdentifiers() {
        // apply() changes the in-memory values at once and writes to disk later.
        getPreferences().edit().remove("INCIDENCE_IDENTIFIERS").apply();
    }

    /**
     * Actualiza la última fecha de comprobación de las incidencias con la fecha actual.
     */
    public void saveLastCheckTime() {
        // Wall-clock milliseconds, comparable with getLastCheckTime.
        getPreferences().edit().putLong("LAST_CHECK_INCIDENCES_LIST", System.currentTimeMillis()).apply();
    }
}
