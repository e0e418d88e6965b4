/*
 * Exercises AppList with a replacement server running: saved apps appear newest first in the
 * favourites and recent lists, clearing recent leaves favourites as they were, every write sends a
 * local broadcast the test collects, and a lookup by id accepts one leading marker character.
 */
package com.cyvibex.core.model;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import replacementserver.ReplacementServer;
import testsupport.TestEnv;

import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class AppListTest {
    private ReplacementServer server;
    /**
     * Every LIST_UPDATE_NOTIFICATION intent delivered during a test, in arrival order.
     */
    private final List<Intent> updates = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        server = TestEnv.startServer();
        Context context = RuntimeEnvironment.getApplication();
        AppInitializer.initialize(context);
        // TestEnv has nulled LocalBroadcastManager's instance, so this receiver goes on the new
        // manager that later getInstance calls in this test return.
        LocalBroadcastManager.getInstance(context).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent intent) {
                updates.add(intent);
            }
        }, new IntentFilter(AppList.LIST_UPDATE_NOTIFICATION));
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Builds an app from minimal JSON whose publicId and name are both the id, marks it recent,
     * and saves it; the 5 ms pause keeps successive saves apart in time for the newest-first order
     * the tests expect.
     */
    private App save(String id, boolean favorite) throws Exception {
        App app = new App("{\"publicId\":\"" + id + "\",\"name\":\"" + id + "\"}");
        app.setRecent(true);
        app.setFavorite(favorite);
        AppList.getInstance().saveAppInfo(app);
        Thread.sleep(5);
        return app;
    }

    private static List<String> ids(List<App> apps) {
        List<String> ids = new ArrayList<>();
        for (App app : apps) ids.add(app.getPublicId());
        return ids;
    }

    @Test
    public void favouritesAndRecentAreListedNewestFirstAndRecentClears() throws Exception {
        save("a", true);
        save("b", false);
        save("c", true);

        // b was saved recent but not favourite, so it shows only in the recent list.
        assertEquals(List.of("c", "a"), ids(AppList.getInstance().getFavorites()));
        assertEquals(List.of("c", "b", "a"), ids(AppList.getInstance().getRecent()));

        AppList.getInstance().clearRecent();
        assertTrue(AppList.getInstance().getRecent().isEmpty());
        // Clearing recent leaves the favourites list unchanged.
        assertEquals(List.of("c", "a"), ids(AppList.getInstance().getFavorites()));
    }

    @Test
    public void eachWriteBroadcastsTheUpdateWithTheAppsIdOrNone() throws Exception {
        save("a", false);
        AppList.getInstance().clearRecent();
        // LocalBroadcastManager delivers through the main looper, so waitFor drives it until both
        // the save's and the clear's intents have arrived.
        TestEnv.waitFor(() -> updates.size() == 2);
        assertEquals("a", updates.get(0).getStringExtra(App.APPINFO_INTENT_PUBLIC_ID_KEY));
        // The clear's broadcast carries no public id, unlike the save's.
        assertFalse(updates.get(1).hasExtra(App.APPINFO_INTENT_PUBLIC_ID_KEY));
    }

    @Test
    public void getAppStripsOneLeadingMarker() throws Exception {
        save("a", false);
        // "@a" and "-a" both resolve to a but "@@a" does not, so only one leading marker is
        // removed.
        assertNotNull(AppList.getInstance().getApp("@a"));
        assertNotNull(AppList.getInstance().getApp("-a"));
        assertNull(AppList.getInstance().getApp("@@a"));
    }
}
