/*
 * Robolectric tests of the launch path. SplashActivity loads the home app and starts MainActivity,
 * and each drawer button swaps the section in R.id.container. A configuration without a public id
 * skips the load and opens search. Each test has its own ReplacementServer, stopped afterwards.
 * startMain is shared with ShellTest as the way to get a MainActivity whose home app is loaded.
 */
package com.cyvibex.app;

import android.content.Intent;
import android.view.View;

import com.cyvibex.smartcity.palamos.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;


import app.content.AppFragment;
import replacementserver.ReplacementServer;
import testsupport.TestEnv;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
    private ReplacementServer server;

    @Before
    public void setUp() throws Exception {
        server = TestEnv.startServer();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void splashShowsItsLogosLoadsTheHomeAppAndOpensMainActivity() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        assertEquals(View.VISIBLE, splash.findViewById(R.id.imageViewMainLogo).getVisibility());
        assertEquals(View.VISIBLE, splash.findViewById(R.id.imageViewLogo).getVisibility());
        // In this configuration both logos show and the big sponsor image stays hidden.
        assertEquals(View.GONE, splash.findViewById(R.id.imageViewSponsorBig).getVisibility());

        TestEnv.waitFor(() -> splash.dataReady);
        // Being data-ready is not enough. Idling the main looper 2.1 s runs the delayed work that
        // starts MainActivity.
        ShadowLooper.idleMainLooper(2100, java.util.concurrent.TimeUnit.MILLISECONDS);
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());

        // Built from the very intent the splash started, so the extras it carries are used.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        AppFragment home = main.homeFragment;
        // The home app and its first content fragment must both be in place before the title is
        // read.
        TestEnv.waitFor(() -> home.getApp() != null && main.getFragmentManager().findFragmentById(app.resources.IdResources.contentContainer) != null);
        assertEquals("palamos", home.getApp().getPublicId());
        assertEquals("Palamós", main.getSupportActionBar().getTitle().toString());
    }

    /** MainActivity started with its home app loaded; the location permission request it makes is set aside. */
    static MainActivity startMain() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        TestEnv.waitFor(() -> main.homeFragment.getApp() != null);
        while (shadowOf(main).getNextStartedActivity() != null) ;
        return main;
    }

    @Test
    public void eachDrawerButtonOpensItsSection() {
        MainActivity main = startMain();
        // Each button id is paired with the section its click must leave in R.id.container; the
        // main button comes last and restores the home AppFragment.
        Object[][] buttons = {
                {R.id.buttonSearch, SearchFragment.class}, {R.id.buttonQr, QrScannerFragment.class},
                {R.id.buttonFavorites, FavoritesFragment.class}, {R.id.buttonRecent, RecentAppsFragment.class},
                {R.id.buttonNotifications, NotificationsFragment.class},
                {R.id.buttonIncidences, app.incidences.ui.IncidencesFragment.class}, {R.id.buttonMain, AppFragment.class}};
        for (Object[] button : buttons) {
            main.findViewById((Integer) button[0]).performClick();
            // An always-true condition, used only so queued work gets run before the container is
            // read.
            TestEnv.waitFor(() -> true);
            assertEquals(button[1], main.getFragmentManager().findFragmentById(R.id.container).getClass());
        }
        main.findViewById(R.id.buttonLocale).performClick();
        TestEnv.waitFor(() -> true);
        assertTrue(org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog().isShowing());
    }

    @Test
    public void withoutAPublicIdTheSplashGoesStraightOnAndMainOpensSearch() throws Exception {
        // getInstance loads the configuration, so its properties can be edited before the splash
        // reads them.
        com.cyvibex.core.model.AppConfig config = com.cyvibex.core.model.AppConfig.getInstance(org.robolectric.RuntimeEnvironment.getApplication());
        java.lang.reflect.Field properties = com.cyvibex.core.model.AppConfig.class.getDeclaredField("properties");
        properties.setAccessible(true);
        // A build without a home app: no public id and no default drawer position.
        ((java.util.Properties) properties.get(config)).remove("publicId");
        ((java.util.Properties) properties.get(config)).remove("defaultMenuItemPosition");

        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // Without a publicId the splash has already started MainActivity during setup, with no
        // wait and no app request to the server.
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(server.appRequests.isEmpty());

        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        TestEnv.waitFor(() -> true);
        // With no default drawer position either, MainActivity opens the search section.
        assertEquals(SearchFragment.class, main.getFragmentManager().findFragmentById(R.id.container).getClass());
    }
}
