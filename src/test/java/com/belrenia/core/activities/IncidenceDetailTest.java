/*
 * Robolectric tests of the incidence detail screen, run against a replacement server started anew
 * for each test. setUp bootstraps the incidence module with a category, waits for the three
 * incidence types, creates one incidence, and reloads the store so that it sits at index 0. Only
 * then is the detail activity built, because its intent carries nothing but that index. The tests
 * read the activity's views, post replies through its reply field and button, and check both the
 * resulting toast and the JSON the server stored.
 */
package com.belrenia.core.activities;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cyvibex.core.model.AppInitializer;
import com.cyvibex.smartcity.palamos.R;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;

import app.incidence.AppBootstrap;
import app.incidence.Category;
import app.incidence.Incidence;
import app.incidence.IncidenceClient;
import app.incidence.IncidenceStore;
import app.incidence.IncidenceTypes;
import app.resources.IdResources;
import replacementserver.ReplacementServer;
import testsupport.TestEnv;

import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class IncidenceDetailTest {
    private ReplacementServer server;
    private IncidenceDetailActivity detail;

    @Before
    public void setUp() throws Exception {
        server = TestEnv.startServer();
        AppInitializer.initialize(RuntimeEnvironment.getApplication());
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        // A one-element array lets the callback lambda set the flag, since a captured local must
        // be effectively final.
        boolean[] ready = {false};
        // The callback stores only the success flag, so a failed bootstrap leaves ready false and
        // the wait below does not end on it.
        AppBootstrap.start(host, new Category("palamos", 0xFF1E5A8C, "token-1"), (e, ok) -> ready[0] = ok);
        TestEnv.waitFor(() -> ready[0]);
        IncidenceClient.getInstance().loadTypes();
        // getType(0) below and the spinner contents rely on all three types being loaded.
        TestEnv.waitFor(() -> IncidenceTypes.getInstance().getCount() == 3);

        IncidenceClient.getInstance().createIncidence(new Incidence(IncidenceTypes.getInstance().getType(0), 41.8467, 3.1292,
                "Ana", "ana@correo.example", "600000000", "Farola apagada", "Carrer Major 3", new ArrayList<>()));
        // A saved identifier shows that the create call has finished, so the later load will find
        // the incidence.
        TestEnv.waitFor(() -> app.incidence.IncidencePreferences.getInstance().getAllIdentifiers().size() == 1);
        IncidenceClient.getInstance().loadIncidences();
        TestEnv.waitFor(() -> IncidenceStore.getInstance().getCount() == 1);
        // The extra is a position in IncidenceStore, and 0 is the only incidence loaded.
        detail = Robolectric.buildActivity(IncidenceDetailActivity.class, new Intent().putExtra("INCIDENCE", 0)).setup().get();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Throws ClassCastException if the id names a view that is not a TextView.
     */
    private String text(int id) {
        return ((TextView) detail.findViewById(id)).getText().toString();
    }

    /**
     * Sending happens asynchronously, so callers wait on the toast rather than on the click
     * returning.
     */
    private void reply(String note) {
        ((EditText) detail.findViewById(IdResources.editTextReply)).setText(note);
        detail.findViewById(IdResources.buttonReply).performClick();
    }

    @Test
    public void anIncidenceShowsItsDataAndAReplyReachesTheHub() {
        assertEquals("Alumbrado", text(IdResources.textViewType));
        assertEquals("#1", text(IdResources.textViewId));
        assertEquals("Recibida", text(IdResources.textViewState));
        assertEquals("Carrer Major 3", text(IdResources.textViewAddress));
        assertEquals("ana@correo.example", text(IdResources.textViewEmail));

        reply("¿Hay novedades?");
        // The detail screen reports success only through a toast, so the wait polls Robolectric's
        // latest toast text.
        TestEnv.waitFor(() -> detail.getString(R.string.incidence_reply_sent).equals(ShadowToast.getTextOfLatestToast()));
        // Only one incidence exists, so the map's iteration order does not matter.
        JsonObject stored = server.incidences.values().iterator().next();
        assertEquals("¿Hay novedades?", stored.getAsJsonArray("publicNotes").get(0).getAsJsonObject().get("text").getAsString());

        // The store is reloaded and a second activity is built, because the first was filled
        // before the note existed.
        IncidenceClient.getInstance().loadIncidences();
        TestEnv.waitFor(() -> IncidenceStore.getInstance().getIncidence(0).getPublicNotes().size() == 1);
        IncidenceDetailActivity again = Robolectric.buildActivity(IncidenceDetailActivity.class, new Intent().putExtra("INCIDENCE", 0)).setup().get();
        LinearLayout notes = (LinearLayout) again.findViewById(IdResources.linearLayoutPublicNotes);
        assertEquals(1, notes.getChildCount());
        assertEquals("¿Hay novedades?", ((TextView) notes.getChildAt(0).findViewById(IdResources.textViewNote)).getText().toString());
    }

    @Test
    public void aReplyTheHubRefusesShowsItsError() {
        // The server's copy is changed before the reply, so the refusal comes from the server's
        // answer rather than from the form.
        server.incidences.values().iterator().next().addProperty("publicUserCanRespond", false);
        reply("Gracias");
        TestEnv.waitFor(() -> detail.getString(R.string.incidence_reply_disabled).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(0, server.incidences.values().iterator().next().getAsJsonArray("publicNotes").size());
    }
}
