/*
 * Checks VisibilityFilter's rules on a JSON visibility object: platform, saved locale, a date
 * window in epoch seconds, and a geolocation radius that needs a known location, plus findNearest
 * picking among visible entries. The filter's lastLocation is assigned directly, so results do not
 * depend on a real location provider.
 */
package com.cyvibex.core.model;

import android.location.Location;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import testsupport.TestEnv;

import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class VisibilityFilterTest {
    private VisibilityFilter filter;

    @Before
    public void setUp() throws Exception {
        // The server start resets the app's singletons, and AppConfig is loaded before the filter
        // because the locale test calls AppConfig.getLoadedInstance.
        TestEnv.startServer().stop();
        AppConfig.getInstance(RuntimeEnvironment.getApplication());
        filter = VisibilityFilter.getInstance(RuntimeEnvironment.getApplication());
        // Updates are stopped and the cached location cleared, so only locations the tests assign
        // are seen.
        filter.stopLocationUpdates();
        filter.lastLocation = null;
    }

    @After
    public void tearDown() {
        // VisibilityFilter is not among the singletons TestEnv resets, so the location is cleared
        // to keep it from carrying into the next test.
        filter.lastLocation = null;
    }

    private boolean visible(String visibility) throws Exception {
        return filter.isVisible(new JSONObject(visibility));
    }

    private static Location at(double lat, double lon) {
        Location location = new Location("gps");
        location.setLatitude(lat);
        location.setLongitude(lon);
        return location;
    }

    @Test
    public void platformLocaleAndDateRules() throws Exception {
        // A null visibility object counts as visible.
        assertTrue(filter.isVisible(null));
        assertTrue(visible("{\"platform\":{\"android\":true}}"));
        assertFalse(visible("{\"platform\":{\"ios\":true}}"));

        // The locale rule fails while no locale is saved and passes once "ca" is saved.
        assertFalse(visible("{\"locale\":{\"code\":\"ca\"}}"));
        AppConfig.getLoadedInstance().saveLocaleCode("ca");
        assertTrue(visible("{\"locale\":{\"code\":\"ca\"}}"));

        // Times are in seconds and a 0 start or end leaves that side open: start now+60 with end 0
        // is not yet visible, and start 0 with end now-60 has ended.
        long now = System.currentTimeMillis() / 1000;
        assertTrue(visible("{\"date\":{\"start\":" + (now - 60) + ",\"end\":" + (now + 60) + "}}"));
        assertTrue(visible("{\"date\":{\"start\":0,\"end\":" + (now + 60) + "}}"));
        assertTrue(visible("{\"date\":{\"start\":" + (now - 60) + ",\"end\":0}}"));
        assertFalse(visible("{\"date\":{\"start\":" + (now + 60) + ",\"end\":0}}"));
        assertFalse(visible("{\"date\":{\"start\":0,\"end\":" + (now - 60) + "}}"));
    }

    @Test
    public void distanceNeedsAFixWithinTheRadius() throws Exception {
        // The point set next is about 37 m from this centre, well inside 1000 m; the second is
        // about 15 km away.
        String nearCentre = "{\"geolocation\":{\"coordinates\":{\"lat\":41.8467,\"lon\":3.1292},\"radius\":1000}}";
        // With no location known, the geolocation rule fails.
        assertFalse(visible(nearCentre));
        filter.lastLocation = at(41.8470, 3.1290);
        assertTrue(visible(nearCentre));
        filter.lastLocation = at(41.95, 3.25);
        assertFalse(visible(nearCentre));
    }

    @Test
    public void findNearestRanksByDistanceAndByTheLatestStart() throws Exception {
        filter.lastLocation = at(41.8470, 3.1290);
        // near is about 37 m from the location and far about 8 km; hidden is dropped by its
        // platform rule.
        JSONArray places = new JSONArray("[{\"link\":\"far\",\"visibility\":{\"geolocation\":{\"coordinates\":{\"lat\":41.90,\"lon\":3.20}}}},"
                + "{\"link\":\"near\",\"visibility\":{\"geolocation\":{\"coordinates\":{\"lat\":41.8467,\"lon\":3.1292}}}},"
                + "{\"link\":\"hidden\",\"visibility\":{\"platform\":{\"ios\":true}}}]");
        assertEquals("near", filter.findNearest(places).optString("link"));

        long now = System.currentTimeMillis() / 1000;
        // With no geolocation, the entry that started 30 days ago ranks above the one that started
        // 60 days ago.
        JSONArray events = new JSONArray("[{\"link\":\"older\",\"visibility\":{\"date\":{\"start\":" + (now - 60 * 86400) + "}}},"
                + "{\"link\":\"newer\",\"visibility\":{\"date\":{\"start\":" + (now - 30 * 86400) + "}}}]");
        assertEquals("newer", filter.findNearest(events).optString("link"));
        // A lone entry with an empty platform rule and nothing to rank by gives null.
        assertNull(filter.findNearest(new JSONArray("[{\"visibility\":{\"platform\":{}}}]")));
    }
}
