package app.incidence.util;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Fechas de las incidencias y sus notas, que llegan en milisegundos.
 */
public class DateFormatter {

    /**
     * Devuelve la fecha y hora locales, p. ej. "05/03/2024 14:30".
     *
     * @param millis Milisegundos desde 1970
     * @return La fecha formateada
     */
    public static String format(long millis) {
        return new SimpleDateFormat("dd/MM/yyyy HH:mm").format(new Date(millis));
    }
}
