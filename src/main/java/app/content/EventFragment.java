/*
 * Turns an event content item into a prefilled calendar entry. create binds the content and copies
 * the start and end times (whole seconds), location, URL, notes and all-day flag out of its data.
 * open converts the times to milliseconds shifted into the device zone, then hands all the fields
 * to a calendar app's event editor through an intent started from the given activity.
 */
package app.content;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.provider.CalendarContract;

import java.util.Calendar;
import java.util.TimeZone;

import org.json.JSONObject;

public class EventFragment extends DetailFragment implements FragmentFactory.Openable {
    private long startDate;
    private long endDate;
    private String location;
    private String url;
    private String notes;
    private boolean allDay;

    // The stored time is a wall-clock time given as UTC: it is read as that time in the device's zone
    public static long toLocalMillis(long millis) {
        Calendar calendar = Calendar.getInstance();
        TimeZone tz = calendar.getTimeZone();
        // With the device at UTC+2, the offset is 7,200,000 ms, so a stored 12:00 UTC becomes the
        // instant that reads 12:00 local.
        long offset = tz.getOffset(millis);

        return millis - offset;
    }

    public static EventFragment create(JSONObject pContent, AppFragment pListener) {
        EventFragment eF = new EventFragment();
        eF.bind(pContent, pListener);
        // A missing date defaults to 0, which open treats as unset and omits from the intent.
        eF.startDate = eF.getData().optLong("startDate", 0);
        eF.endDate = eF.getData().optLong("endDate", 0);

        eF.location = eF.getData().optString("location", "");
        eF.url = eF.getData().optString("url", "");
        eF.notes = eF.getData().optString("notes", "");
        eF.allDay = eF.getData().optBoolean("allDay", false);

        return eF;
    }

    public EventFragment() {
        super();
    }

    @Override
    public Boolean isFragment() {
        return false;
    }

    @Override
    public void open(Activity activity) {
        Intent calIntent = null;

        Calendar beginTime = Calendar.getInstance();
        // Seconds are scaled to milliseconds before the zone shift; for example, 1,700,000,000
        // becomes 1,700,000,000,000.
        beginTime.setTimeInMillis(toLocalMillis((startDate * 1000)));

        Calendar endTime = Calendar.getInstance();
        endTime.setTimeInMillis(toLocalMillis((endDate * 1000)));

        // An edit action on the event item type opens an event editor with these fields filled in;
        // nothing is saved unless the user confirms there.
        calIntent = new Intent(Intent.ACTION_EDIT);
        calIntent.setType("vnd.android.cursor.item/event");
        if (startDate > 0)
            calIntent.putExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, beginTime.getTimeInMillis());

        if (endDate > 0)
            calIntent.putExtra(CalendarContract.EXTRA_EVENT_END_TIME, endTime.getTimeInMillis());

        calIntent.putExtra(CalendarContract.EXTRA_EVENT_ALL_DAY, allDay);
        calIntent.putExtra("allDay", allDay);

        // If the data has no title and the content kind is not one that resolveTitle maps, the
        // event title is empty.
        calIntent.putExtra(CalendarContract.Events.TITLE, resolveTitle());
        // Notes and URL are separated by a blank line; when both are empty, the description is
        // just two newlines.
        calIntent.putExtra(CalendarContract.Events.DESCRIPTION, notes + "\n\n" + url);
        calIntent.putExtra(CalendarContract.Events.EVENT_LOCATION, location);

        activity.startActivity(calIntent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
}
