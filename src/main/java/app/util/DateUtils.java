/*
 * Formats Unix timestamps given in seconds as UTC strings. Each fixed-pattern method delegates to
 * the one that takes any SimpleDateFormat pattern.
 */
package app.util;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.TimeZone;

public class DateUtils {

    public static String formatDate(long timestampInSeconds) {
        return formatDate(timestampInSeconds, "dd/MM/yyyy");
    }

    /**
     * Seconds are multiplied by 1000 for Calendar. An invalid pattern throws inside the try and
     * yields an empty string. For example, 86400 with the default pattern gives 02/01/1970.
     */
    public static String formatDate(long timestampInSeconds, String format) {
        // Convert timestamp to milliseconds and UTC timezone
        long mls = timestampInSeconds * 1000L;

        try {
            Calendar calendar = Calendar.getInstance();
            TimeZone tz = TimeZone.getTimeZone("UTC");
            calendar.setTimeInMillis(mls);
            calendar.add(Calendar.MILLISECOND, tz.getOffset(calendar.getTimeInMillis()));

            SimpleDateFormat sdf = new SimpleDateFormat(format);
            sdf.setTimeZone(tz);
            return sdf.format(calendar.getTime());
        } catch(Exception e) {
            return "";
        }
    }

    public static String formatDateTime(long timestampInSeconds) {
        return formatDate(timestampInSeconds, "dd/MM/yyyy HH:mm");
    }

    public static String formatTime(long timestampInSeconds) {
        return formatDate(timestampInSeconds, "HH:mm");
    }

}
