/*
 * Robolectric tests of ApiClient against a local ReplacementServer. Each call gets a callback that
 * records its error and result; TestEnv.waitFor polls until it has run, and the server's request
 * logs show what was sent. The client is taken from peekInstance only after
 * AppInitializer.initialize has run. The tests cover app loading with its error codes and reuse of
 * an unchanged app, search, forms, notifications, categories and content logging.
 */
package com.cyvibex.core.model;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.support.v4.content.LocalBroadcastManager;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.atomic.AtomicReference;

import replacementserver.ReplacementServer;
import testsupport.TestEnv;

import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class ApiClientTest {
    private ReplacementServer server;
    private Context context;
    private ApiClient client;

    @Before
    public void setUp() throws Exception {
        server = TestEnv.startServer();
        context = RuntimeEnvironment.getApplication();
        AppInitializer.initialize(context);
        client = ApiClient.peekInstance();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Returns [error, app] in one array. The reference is set even when the app is null, so a
     * failed load also ends the wait.
     */
    private AtomicReference<Object[]> loadApp(String id) {
        AtomicReference<Object[]> result = new AtomicReference<>();
        client.loadApp(id, context, (e, app) -> result.set(new Object[]{e, app}));
        TestEnv.waitFor(() -> result.get() != null);
        return result;
    }

    @Test
    public void loadAppSavesAKnownAppAndSendsTheCommonParameters() {
        Object[] result = loadApp("@museu").get();
        assertNull(result[0]);
        assertEquals("Museu del Peix", ((App) result[1]).getTitle());
        assertEquals("Museu del Peix", AppList.getInstance().getApp("@museu").getTitle());

        // The first logged request carries the parent id and platform alongside the requested id.
        JsonObject sent = server.appRequests.get(0);
        assertEquals("@museu", sent.get("id").getAsString());
        assertEquals("ajuntament-palamos", sent.get("parentId").getAsString());
        assertEquals("android", sent.get("platform").getAsString());
    }

    @Test
    public void loadAppErrorsByServerCode() {
        // Each failure has its own message: an unknown id, an app belonging to another parent,
        // and, once the server is stopped, a plain load error.
        assertEquals("SERVER_LOAD_CONTENT_NOT_EXISTS", ((Exception) loadApp("@no-such-app").get()[0]).getMessage());
        assertEquals("SERVER_LOAD_APP_NOT_PARENT", ((Exception) loadApp("@otra-ciudad").get()[0]).getMessage());
        server.stop();
        assertEquals("SERVER_LOAD_APP_ERROR", ((Exception) loadApp("@museu").get()[0]).getMessage());
    }

    @Test
    public void anUnchangedAppIsAnsweredWith204AndTheStoredCopyIsUsed() throws Exception {
        App first = (App) loadApp("@platja").get()[1];
        // The second load, made after more than two seconds, sends the stored copy's
        // lastModificationDate. The server answers 204, and the callback gets the very same App
        // object back.
        Thread.sleep(2100);
        Object[] again = loadApp("@platja").get();
        assertEquals("1700000000", server.appRequests.get(1).get("lastModificationDate").getAsString());
        assertNull(again[0]);
        assertSame(first, again[1]);
    }

    @Test
    public void searchFillsAppsAndSuggestionsAndSendsTheQuery() {
        ApiClient.SearchParams params = new ApiClient.SearchParams();
        params.text = "museo";
        params.lat = 41.8467;
        params.lon = 3.1292;
        AtomicReference<Boolean> done = new AtomicReference<>();
        client.search(params, context, (e, ok) -> done.set(ok));
        TestEnv.waitFor(() -> done.get() != null);

        // A successful search fills getApps, with a distance because lat and lon were given, and a
        // suggestions Cursor whose column 2 is the title and column 3 the icon name.
        assertTrue(done.get());
        assertEquals(1, client.getApps().size());
        assertEquals("museu", client.getApps().get(0).getPublicId());
        assertFalse(client.getApps().get(0).getDistance().isEmpty());
        Cursor cursor = client.getCursor();
        assertTrue(cursor.moveToFirst());
        assertEquals("Museu del Peix", cursor.getString(2));
        assertEquals("icon_05", cursor.getString(3));
        JsonObject sent = server.searchRequests.get(0);
        // Coordinates are sent nested under geo; a delta of 0 demands exact equality.
        assertEquals(41.8467, sent.getAsJsonObject("geo").get("lat").getAsDouble(), 0);
        assertEquals("ajuntament-palamos", sent.get("parentId").getAsString());
    }

    @Test
    public void sendFormReachesTheServerAndReportsItsError() {
        // The smallest accepted form: a palFormulario entry holding an empty values array and
        // version 2.
        JsonObject form = new JsonObject();
        JsonObject values = new JsonObject();
        values.add("values", new JsonArray());
        values.addProperty("version", "2");
        form.add("palFormulario", values);
        AtomicReference<Object[]> result = new AtomicReference<>();
        client.sendForm(form, context, (e, ok) -> result.set(new Object[]{e, ok}));
        TestEnv.waitFor(() -> result.get() != null);
        assertEquals(true, result.get()[1]);
        assertEquals(1, server.forms.size());

        JsonObject unknown = new JsonObject();
        unknown.add("palTexto", values);
        // Cleared so the wait below can only end on the second callback.
        result.set(null);
        client.sendForm(unknown, context, (e, ok) -> result.set(new Object[]{e, ok}));
        TestEnv.waitFor(() -> result.get() != null);
        // The same values under palTexto are refused. The callback gets false and an error whose
        // message names that key.
        assertEquals(false, result.get()[1]);
        assertTrue(((Exception) result.get()[0]).getMessage().contains("palTexto"));
    }

    @Test
    public void loadNotificationsReturnsTheUsersList() {
        AtomicReference<JsonArray> list = new AtomicReference<>();
        client.loadNotifications("ajuntament-palamos", (e, result) -> list.set(result));
        TestEnv.waitFor(() -> list.get() != null);
        assertEquals(3, list.get().size());
    }

    @Test
    public void loadCategoriesFillsTheListAndBroadcasts() {
        AtomicReference<Boolean> broadcast = new AtomicReference<>(false);
        LocalBroadcastManager.getInstance(context).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent intent) {
                broadcast.set(true);
            }
        }, new IntentFilter("SERVER_DID_LOAD_CATEGORIES"));
        // Created before the load so there is a list to fill. The SERVER_DID_LOAD_CATEGORIES
        // broadcast tells the test the load has finished.
        CategoryList.getOrCreateInstance();
        client.loadCategories("ajuntament-palamos");
        TestEnv.waitFor(broadcast::get);
        assertEquals(2, CategoryList.getInstance().getCategories().size());
        assertEquals("#C0392B", CategoryList.getInstance().getCategoryById("cat-comercio").getColor());
    }

    @Test
    public void logContentReachesTheServer() {
        // logContent takes no callback, so the test polls the server's log until the content type
        // shows up.
        client.logContent("palTexto");
        TestEnv.waitFor(() -> server.loggedContents.contains("palTexto"));
    }
}
