package testsupport;

import android.os.Looper;

import com.cyvibex.core.model.ApiClient;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import app.incidence.Incidence;
import app.incidence.IncidenceClient;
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
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(5));
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The last dialog shown that is not a loading one and is still open. */
    public static android.app.AlertDialog dialog() {
        java.util.concurrent.atomic.AtomicReference<android.app.AlertDialog> found = new java.util.concurrent.atomic.AtomicReference<>();
        waitFor(() -> {
            for (android.app.Dialog d : org.robolectric.shadows.ShadowAlertDialog.getShownDialogs()) {
                if (d instanceof android.app.AlertDialog && !(d instanceof android.app.ProgressDialog) && d.isShowing()) {
                    found.set((android.app.AlertDialog) d);
                }
            }
            return found.get() != null;
        });
        return found.get();
    }

    /** The next activity the given one starts. */
    public static android.content.Intent nextStarted(android.app.Activity activity) {
        java.util.concurrent.atomic.AtomicReference<android.content.Intent> started = new java.util.concurrent.atomic.AtomicReference<>();
        waitFor(() -> started.updateAndGet(i -> i != null ? i : shadowOf(activity).getNextStartedActivity()) != null);
        return started.get();
    }

    private static void resetSingletons() throws Exception {
        setStatic("com.cyvibex.core.model.AppInitializer", "initialized", false);
        for (String[] field : new String[][]{
                {"com.cyvibex.core.model.AppList", "sInstance"}, {"com.cyvibex.core.model.AppConfig", "instance"},
                {"com.cyvibex.core.model.ApiClient", "instance"}, {"com.cyvibex.core.model.CategoryList", "instance"},
                {"com.cyvibex.core.model.ActivityList", "instance"}, {"com.j256.ormlite.android.apptools.OpenHelperManager", "helper"},
                {"android.support.v4.content.LocalBroadcastManager", "mInstance"}}) {
            setStatic(field[0], field[1], null);
        }
        setStatic("com.j256.ormlite.android.apptools.OpenHelperManager", "instanceCount", 0);
        setStatic("com.cyvibex.core.model.ApiClient", "apps", new java.util.ArrayList<>());
        setStatic("com.cyvibex.core.model.ApiClient", "searchParams", null);
        setStatic("com.cyvibex.core.model.ApiClient", "cursor", new android.database.MatrixCursor(new String[]{"_id", "publicId", "title", "image", "color"}));
        app.incidence.IncidenceStore.getInstance().loadIncidences(new com.google.gson.JsonArray());
        app.incidence.IncidenceTypes.getInstance().setTypes(new com.google.gson.JsonArray());
        if (ImageLoader.getInstance().isInited()) ImageLoader.getInstance().destroy();
    }

    private static void setStatic(String className, String name, Object value) throws Exception {
        Field field = Class.forName(className).getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }
}
