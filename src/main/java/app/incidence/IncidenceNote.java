package app.incidence;

import app.incidence.util.DateFormatter;
import com.google.gson.JsonObject;

/**
 * Nota de la incidencia
 *
 */
public class IncidenceNote {

    // los datos
	private JsonObject json;
    // el estado de la nota
	private IncidenceType state;

    /**
     * Constructor.
     *
     * @param state el estado
     * @param text la nota
     */
    public IncidenceNote(IncidenceType state, String text) {
        // For notes written in the app. The state is held in the field and is not put into json.
        // The date is the current time in milliseconds.
        json = new JsonObject();
        this.state = state;

        json.addProperty("text", text);
        json.addProperty("date", System.currentTimeMillis());
        json.addProperty("fromApp", true);
    }

    /**
     * Constructor.
     *
     * @param json the json
     */
    public IncidenceNote(JsonObject json) {
        this.json = json;
    }

    /**
     * Devuelve la fecha de la nota.
     *
     * @return Devuelve la fecha de la nota.
     */
    public String getDate() {

        long time = (long) json.get("date").getAsDouble();

        return DateFormatter.format(time);
    }

    /**
     * Indica si ha sido escrita desde la app.
     *
     * @return true si ha sido escrita desde la app, false en caso contrario
     */
    public Boolean isFromApp() {
        return json.get("fromApp").getAsBoolean();
    }

    /**
     * Devuelve el estado de la nota.
     *
     * @return Devuelve el estado de la nota.
     */
    public IncidenceType getState() {
        // The field takes priority. Otherwise a new IncidenceType is built from json on each call.
        return state != null ? state : new IncidenceType(json.get("state").getAsJsonObject());
    }

    /**
     * Devuelve el texto.
     *
     * @return Devuelve el texto.
     */
    public String getText() {
        // An empty string rather than null when json.has("text") fails.
        return json.has("text") ? json.get("text").getAsString() : "";
    }
}
