package app.incidence;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;

/**
 * Clase que procesa los datos para obtener las incidencias del servidor.
 *
 */
public class IncidenceStore {

	// la instancia
	private static final IncidenceStore instance = new IncidenceStore();

	// lista de incidencias
	private ArrayList<Incidence> incidences;

    /**
     * Constructor.
     */
    private IncidenceStore() {
        incidences = new ArrayList<>();
    }

    /**
     * Devuelve la instancia del objeto.
     *
     * @return Devuelve la instancia del objeto.
     */
	public static IncidenceStore getInstance() {
		return instance;
	}

    /**
     * Devuelve el número de incidencias cargadas del servidor.
     *
     * @return Devuelve el número de incidencias cargadas del servidor.
     */
	public int getCount() {
		return incidences.size();
	}

    /**
     * Devuelve la incidencia cargada en la posición indicada
     *
     * @param id la posición en al lista de la incidencia
     * @return Devuelve la incidencia cargada en la posición indicada
     */
	public Incidence getIncidence(int id) {
		// Throws IndexOutOfBoundsException for positions outside 0 to getCount()-1.
		return incidences.get(id);
	}

    /**
     * Carga todas las incidencias indicadas el JSonArray.
     *
     * @param reports el JSonArray
     */
	public void loadIncidences(JsonArray reports) {

		// The previous list is replaced entirely, not merged.
		incidences.clear();

        for (int i = 0; i < reports.size(); i++) {

            JsonObject item = reports.get(i).getAsJsonObject();

            // Null entries are skipped, so store positions count only the kept incidences and may
            // differ from indexes in reports.
            if (item != null) {

                // añadir la incidencia a la lista
                Incidence incidence = new Incidence(item);
                incidences.add(incidence);
            }
        }
	}

}
