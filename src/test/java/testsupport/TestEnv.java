/*
 * Lets Robolectric tests run the app as if in a fresh process. startServer clears the app's static
 * singletons by reflection, starts a replacement server and points the app's API and photo URLs at
 * it; tests call it before touching the app's singletons and stop the returned server afterwards.
 * waitFor, dialog and nextStarted poll by moving the main looper's clock forward in small steps
 * while real time passes, so replies from other threads can arrive and be posted back.
 */
package testsupport;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.database.MatrixCursor;
import android.os.Looper;

import com.cyvibex.core.model.ApiClient;
import com.google.gson.JsonArray;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import app.incidence.Incidence;
import app.incidence.IncidenceClient;
import app.incidence.IncidenceStore;
import app.incidence.IncidenceTypes;
import org.robolectric.shadows.ShadowAlertDialog;
import replacementserver.ReplacementServer;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * One replacement server per test, the app's base URLs pointed at it, and the app's process-wide
 * singletons cleared so that each test starts as a fresh process would.
 */
public final class TestEnv {
    private TestEnv() {
    }

    /**
     * Resetting comes first, so nothing a previous test left in the statics survives; the URLs are
     * joined straight onto baseUrl(), which must end in a slash for the paths to come out right.
     */
    public static ReplacementServer startServer() throws Exception {
        resetSingletons();
        ReplacementServer server = new ReplacementServer(0, new File("stubs/server"));
        server.start();
        ApiClient.baseUrl = server.baseUrl();
        ApiClient.apiUrl = server.baseUrl() + "api/v1/";
        IncidenceClient.apiUrl = server.baseUrl() + "api/v1/";
        Incidence.photoUrl = server.baseUrl() + "api/v1/photo/";
        return server;
    }

    /**
     * Runs the main looper, its clock moving on as time passes, until the condition holds while
     * network replies arrive.
     */
    public static void waitFor(BooleanSupplier condition) {
        // The condition has 10 s of wall time before the assertion fails the test.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            // Each round moves the looper clock 5 ms and sleeps 5 ms, so delayed posts fall due
            // and work from other threads can arrive; the final idle runs what is already due once
            // the condition holds.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(5));
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The last dialog shown that is not a loading one and is still open. */
    public static AlertDialog dialog() {
        // Every shown dialog is scanned each round and the last matching one is kept, so a later
        // open alert wins over an earlier one.
        AtomicReference<AlertDialog> found = new AtomicReference<>();
        waitFor(() -> {
            for (Dialog d : ShadowAlertDialog.getShownDialogs()) {
                // ProgressDialog is a subclass of AlertDialog, so it has to be excluded by name.
                if (d instanceof AlertDialog && !(d instanceof ProgressDialog) && d.isShowing()) {
                    found.set((AlertDialog) d);
                }
            }
            return found.get() != null;
        });
        return found.get();
    }

    /** The next activity the given one starts. */
    public static Intent nextStarted(Activity activity) {
        AtomicReference<Intent> started = new AtomicReference<>();
        // getNextStartedActivity removes the intent it returns, so the first non-null one is kept
        // in the reference and never asked for again.
        waitFor(() -> started.updateAndGet(i -> i != null ? i : shadowOf(activity).getNextStartedActivity()) != null);
        return started.get();
    }

    private static void resetSingletons() throws Exception {
        // AppInitializer is marked not initialized, so the next initialize call sets things up
        // again.
        setStatic("com.cyvibex.core.model.AppInitializer", "initialized", false);
        for (String[] field : new String[][]{
                {"com.cyvibex.core.model.AppList", "sInstance"}, {"com.cyvibex.core.model.AppConfig", "instance"},
                {"com.cyvibex.core.model.ApiClient", "instance"}, {"com.cyvibex.core.model.CategoryList", "instance"},
                {"com.cyvibex.core.model.ActivityList", "instance"}, {"com.j256.ormlite.android.apptools.OpenHelperManager", "helper"},
                {"android.support.v4.content.LocalBroadcastManager", "mInstance"}}) {
            // Nulling each static instance makes the next getInstance build a new one; dropping
            // LocalBroadcastManager's instance also drops the receivers earlier tests registered.
            setStatic(field[0], field[1], null);
        }
        // OpenHelperManager's usage count is zeroed along with its helper, so its reference
        // counting starts again from nothing.
        setStatic("com.j256.ormlite.android.apptools.OpenHelperManager", "instanceCount", 0);
        setStatic("com.cyvibex.core.model.ApiClient", "apps", new ArrayList<>());
        setStatic("com.cyvibex.core.model.ApiClient", "searchParams", null);
        setStatic("com.cyvibex.core.model.ApiClient", "cursor", new MatrixCursor(new String[]{"_id", "publicId", "title", "image", "color"}));
        // These two singletons are not nulled; they are emptied by loading empty arrays.
        IncidenceStore.getInstance().loadIncidences(new JsonArray());
        IncidenceTypes.getInstance().setTypes(new JsonArray());
        // ImageLoader is destroyed only when it was initialised, so the app can initialise it
        // again in the next test.
        if (ImageLoader.getInstance().isInited()) ImageLoader.getInstance().destroy();
    }

    /**
     * Passing null as the target works only for static fields; a missing class or field throws and
     * fails startServer.
     */
    private static void setStatic(String className, String name, Object value) throws Exception {
        Field field = Class.forName(className).getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }
}
