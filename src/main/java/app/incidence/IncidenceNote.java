package app.incidence;

import app.incidence.util.DateFormatter;
import b.c.c.y;

/**
 * Nota de la incidencia
 *
 */
public class IncidenceNote {

    // los datos
	private y json;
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
        json = new y();
        this.state = state;

        json.a("text", text);
        json.a("date", System.currentTimeMillis());
        json.a("fromApp", true);
    }

    /**
     * Constructor.
     *
     * @param json the json
     */
    public IncidenceNote(y json) {
        this.json = json;
    }

    /**
     * Devuelve la fecha de la nota.
     *
     * @return Devuelve la fecha de la nota.
     */
    public String getDate() {

        long time = (long) json.a("date").b();

        return DateFormatter.format(time);
    }

    /**
     * Indica si ha sido escrita desde la app.
     *
     * @return true si ha sido escrita desde la app, false en caso contrario
     */
    public Boolean isFromApp() {
        return json.a("fromApp").a();
    }

    /**
     * Devuelve el estado de la nota.
     *
     * @return Devuelve el estado de la nota.
     */
    public IncidenceType getState() {
        // The field takes priority. Otherwise a new IncidenceType is built from json on each call.
        return state != null ? state : new IncidenceType(json.a("state").e());
    }

    /**
     * Devuelve el texto.
     *
     * @return Devuelve el texto.
     */
    public String getText() {
        // An empty string rather than null when json.b("text") fails.
        return json.b("text") ? json.a("text").h() : "";
    }
}
