/*
 * Robolectric tests of MainActivity's shell. Each test starts a fresh ReplacementServer and
 * initialises the app model, then stops the server afterwards. Small helpers pick drawer
 * positions, send local broadcasts, load apps through ApiClient and edit AppConfig's properties by
 * reflection. Tests then check which fragment sits in R.id.container, which intent is started next
 * and what dialogs show. All tests but the push test build MainActivity through
 * StartTest.startMain, so the home app is loaded before their first assertion.
 */
package com.cyvibex.app;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.cyvibex.core.activity.AppActivity;
import com.cyvibex.core.activity.GiActivity;
import com.cyvibex.core.model.ApiClient;
import com.cyvibex.core.model.App;
import com.cyvibex.core.model.AppConfig;
import com.cyvibex.core.model.AppInitializer;
import com.cyvibex.core.model.AppList;
import com.cyvibex.core.model.PushStore;
import com.cyvibex.smartcity.palamos.R;
import com.google.firebase.messaging.RemoteMessage;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPopupMenu;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Properties;
import java.util.concurrent.atomic.AtomicReference;

import app.content.AlertContent;
import app.content.AppFragment;
import app.incidence.AppBootstrap;
import app.incidence.Category;
import app.incidence.Incidence;
import app.incidence.IncidenceClient;
import app.incidence.IncidencePreferences;
import app.incidence.IncidenceTypes;
import app.incidences.ui.IncidencesFragment;
import app.resources.IdResources;
import com.belrenia.core.activities.IncidenceDetailActivity;
import replacementserver.ReplacementServer;
import testsupport.TestEnv;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The drawer and its sections, MainActivity's broadcasts, push and back. */
@RunWith(RobolectricTestRunner.class)
public class ShellTest {
    /**
     * A new server per test, so its request logs (requests, pushRegistrations) hold only what the
     * current test caused.
     */
    private ReplacementServer server;

    @Before
    public void setUp() throws Exception {
        // Started before AppInitializer.initialize, so the model is set up while the server is
        // already running.
        server = TestEnv.startServer();
        AppInitializer.initialize(RuntimeEnvironment.getApplication());
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** Draws frames, which move the drawer, until the drawer is in the wanted state. */
    private static void drawerSettles(MainActivity main, boolean open) {
        View decor = main.getWindow().getDecorView();
        // One ARGB bitmap the size of the decor view is the target for every frame.
        // Bitmap.createBitmap throws if the decor has zero width or height, so this needs a
        // laid-out window.
        android.graphics.Canvas canvas = new android.graphics.Canvas(android.graphics.Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), android.graphics.Bitmap.Config.ARGB_8888));
        // Each poll draws one frame and then compares isDrawerOpen with the wanted state, so the
        // loop ends once the drawer has moved all the way in that direction.
        TestEnv.waitFor(() -> {
            decor.draw(canvas);
            return main.drawerFragment.isDrawerOpen() == open;
        });
    }

    /**
     * R.id.container is the slot each drawer section replaces; tests compare the class of what is
     * there to see which section shows.
     */
    private static android.app.Fragment section(MainActivity main) {
        return main.getFragmentManager().findFragmentById(R.id.container);
    }

    /**
     * Goes through the same entry point a drawer tap uses. As the tests below use them, position 3
     * is favourites, 4 recent, 5 notifications and 6 incidences.
     */
    private static void select(MainActivity main, int position) {
        main.onDrawerItemSelected(position);
        // The condition is true at once; the call is here so whatever waitFor runs before checking
        // happens before the caller reads section().
        TestEnv.waitFor(() -> true);
    }



    private static void broadcast(Intent intent) {
        // MainActivity's receivers listen on the application's LocalBroadcastManager, which is why
        // the tests see its reactions after this.
        LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication()).sendBroadcast(intent);
        TestEnv.waitFor(() -> true);
    }

    private App load(String id) {
        AtomicReference<App> app = new AtomicReference<>();
        // The error argument is dropped; the wait below ends only when a non-null app arrives, so
        // a load that yields no app never meets it.
        ApiClient.peekInstance().loadApp(id, RuntimeEnvironment.getApplication(), (e, a) -> app.set(a));
        TestEnv.waitFor(() -> app.get() != null);
        return app.get();
    }

    private static void configure(String key, String value) throws Exception {
        // AppConfig keeps its settings in a private Properties field; the value written here is
        // seen by whatever reads the config after the call.
        java.lang.reflect.Field field = AppConfig.class.getDeclaredField("properties");
        field.setAccessible(true);
        ((Properties) field.get(AppConfig.getLoadedInstance())).setProperty(key, value);
    }

    @Test
    public void theDrawerOpensFirstAndFollowsTheConfiguration() throws Exception {
        // Set before MainActivity is built, so the drawer is laid out without the QR button.
        configure("hideQrButton", "true");

        MainActivity main = StartTest.startMain();
        // On first launch the drawer starts open.
        assertTrue(main.drawerFragment.isDrawerOpen());
        assertEquals(View.GONE, main.findViewById(R.id.buttonQr).getVisibility());
        Button incidences = (Button) main.findViewById(R.id.buttonIncidences);
        assertEquals(View.VISIBLE, incidences.getVisibility());
        // getCompoundDrawables returns left, top, right, bottom. So index 1 is the incidences
        // button's top icon and index 0 below is the main button's left icon. 0xFFFFFFFF is opaque
        // white.
        assertNotNull(incidences.getCompoundDrawables()[1]);
        assertEquals(0xFFFFFFFF, incidences.getCurrentTextColor());
        assertNotNull(((Button) main.findViewById(R.id.buttonMain)).getCompoundDrawables()[0]);

        View locale = main.findViewById(R.id.buttonLocale);
        // The locale button becomes visible later than the rest of the drawer, so the click waits
        // for it.
        TestEnv.waitFor(() -> locale.getVisibility() == View.VISIBLE);
        locale.performClick();
        // The dialog the locale button opens lists exactly one entry.
        assertEquals(1, TestEnv.dialog().getListView().getCount());
    }

    @Test
    public void favouritesAndRecentListStoredAppsThatOpenAsAnotherApp() throws Exception {
        load("@museu");
        // The pause keeps the two loads from sharing a timestamp. Recent then reads newest first:
        // the home app palamos at 0, platja at 1 and museu, loaded first, at 2.
        Thread.sleep(5);
        App beach = load("@platja");
        // Marked and saved before MainActivity starts, so the favourites section has exactly this
        // one row.
        beach.setFavorite(true);
        beach.save();
        MainActivity main = StartTest.startMain();

        select(main, 4);
        ListView recent = (ListView) section(main).getView().findViewById(R.id.listView);
        assertEquals(3, recent.getAdapter().getCount());
        assertEquals("palamos", ((App) recent.getAdapter().getItem(0)).getPublicId());
        assertEquals("museu", ((App) recent.getAdapter().getItem(2)).getPublicId());

        select(main, 3);
        ListView favourites = (ListView) section(main).getView().findViewById(R.id.listView);
        assertEquals(1, favourites.getAdapter().getCount());
        View row = favourites.getAdapter().getView(0, null, favourites);
        // The row's options button opens a popup menu; choosing remove-from-favourites takes the
        // only row away.
        row.findViewById(R.id.buttonOptions).performClick();
        ShadowPopupMenu.getLatestPopupMenu().getMenu().performIdentifierAction(IdResources.action_remove_favorites, 0);
        TestEnv.waitFor(() -> favourites.getAdapter().getCount() == 0);

        select(main, 4);
        ListView again = (ListView) section(main).getView().findViewById(R.id.listView);
        // Position 2 is museu, per the order checked above. A stored app other than home starts
        // AppActivity rather than switching the section.
        shadowOf(again).performItemClick(2);
        Intent other = TestEnv.nextStarted(main);
        assertEquals(AppActivity.class.getName(), other.getComponent().getClassName());
        assertEquals("@museu", other.getStringExtra("APP_PUBLIC_ID"));

        // Erasing asks first. The positive button empties the list and brings up the empty-state
        // text.
        shadowOf(main).clickMenuItem(R.id.recent_action_erase);
        TestEnv.dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestEnv.waitFor(() -> again.getAdapter().getCount() == 0);
        assertEquals(View.VISIBLE, section(main).getView().findViewById(R.id.textView).getVisibility());
    }

    @Test
    public void notificationsAreDatedAndOpenTheirContent() {
        MainActivity main = StartTest.startMain();
        select(main, 5);
        ListView list = (ListView) section(main).getView().findViewById(R.id.listView);
        // The server answers this user with three notifications, which arrive after the section
        // appears.
        TestEnv.waitFor(() -> list.getAdapter().getCount() == 3);
        View first = list.getAdapter().getView(0, null, list);
        assertEquals("01/01/2026 00:00", ((TextView) first.findViewById(R.id.textViewDate)).getText().toString());
        // Row 2 cannot be clicked, unlike rows 1 and 0 clicked below.
        assertFalse(list.getAdapter().isEnabled(2));

        // Row 1 points to another app, so it starts an activity carrying @museu.
        shadowOf(list).performItemClick(1);
        assertEquals("@museu", TestEnv.nextStarted(main).getStringExtra("APP_PUBLIC_ID"));

        // Row 0's content opens inside the home AppFragment, which then shows a dialog.
        shadowOf(list).performItemClick(0);
        TestEnv.waitFor(() -> section(main) instanceof AppFragment);
        assertTrue(TestEnv.dialog().isShowing());
    }

    @Test
    public void withoutNotificationsTheListSaysSo() throws Exception {
        MainActivity main = StartTest.startMain();
        select(main, 5);
        // The first visit loads twice (attach and view); both answers are read before going on.
        TestEnv.waitFor(() -> ((ListView) section(main).getView().findViewById(R.id.listView)).getCount() == 3
                && server.requests.stream().filter("POST api/v1/notifications"::equals).count() == 2);
        long later = System.currentTimeMillis() + 500;
        TestEnv.waitFor(() -> System.currentTimeMillis() > later);
        select(main, 3);
        // Shown again when the server has none left, the list empties.
        configure("userId", "sin-avisos");
        // The server has no notifications for this userId. Leaving for position 3 first makes
        // position 5 build its section again and ask the server anew.
        select(main, 5);
        TextView empty = (TextView) section(main).getView().findViewById(R.id.textView);
        TestEnv.waitFor(() -> empty.getVisibility() == View.VISIBLE);
        assertEquals("No hay notificaciones", empty.getText().toString());
        assertEquals(0, ((ListView) section(main).getView().findViewById(R.id.listView)).getCount());
    }

    @Test
    public void withTheMenuOffAConfigurationChangeKeepsTheScreen() throws Exception {
        configure("menu", "false");
        MainActivity main = StartTest.startMain();
        // The configuration is handled in place with a copy of the current one; with the menu off
        // the activity must stay open.
        main.onConfigurationChanged(new android.content.res.Configuration(main.getResources().getConfiguration()));
        assertFalse(main.isFinishing());
    }

    /** The context menu a long press on a list row opens. */
    private static ContextMenu contextMenu(RoboMenu menu) {
        // Each call on the proxy is forwarded to the RoboMenu method with the same name and
        // parameter types, so items the fragment adds end up in menu.
        return (ContextMenu) Proxy.newProxyInstance(ContextMenu.class.getClassLoader(), new Class<?>[]{ContextMenu.class},
                (proxy, method, args) -> {
                    try {
                        return RoboMenu.class.getMethod(method.getName(), method.getParameterTypes()).invoke(menu, args);
                    } catch (NoSuchMethodException e) {
                        // ContextMenu methods that RoboMenu does not declare are ignored.
                        // Returning the proxy lets chained calls carry on.
                        return proxy;
                    }
                });
    }

    @Test
    public void incidencesLoadFromTheHubOpenDeleteAndLeadToTheReportForm() {
        // A plain activity is enough to host AppBootstrap, which must finish before the incidence
        // client can be used.
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        boolean[] ready = {false};
        // The category's id palamos comes back at the end as OWNER_ID on the report intent.
        AppBootstrap.start(host, new Category("palamos", 0xFF1E5A8C, ""), (e, ok) -> ready[0] = ok);
        TestEnv.waitFor(() -> ready[0]);
        IncidenceClient.getInstance().loadTypes();
        TestEnv.waitFor(() -> IncidenceTypes.getInstance().getCount() == 3);
        // Type 1 is one of the three types just loaded. Once created, the incidence's identifier
        // is kept in IncidencePreferences, which the wait below checks.
        IncidenceClient.getInstance().createIncidence(new Incidence(IncidenceTypes.getInstance().getType(1), 41.8467, 3.1292,
                "", "ana@correo.example", "", "Contenedor lleno", "Plaça Major", new ArrayList<>()));
        TestEnv.waitFor(() -> IncidencePreferences.getInstance().getAllIdentifiers().size() == 1);

        MainActivity main = StartTest.startMain();
        select(main, 6);
        IncidencesFragment incidences = (IncidencesFragment) section(main);
        ListView list = (ListView) incidences.getView().findViewById(IdResources.listView);
        // The one stored identifier shows up as one row once the section has loaded it.
        TestEnv.waitFor(() -> list.getAdapter().getCount() == 1);

        // A plain click opens the detail screen; the long-press path is driven by hand below.
        shadowOf(list).performItemClick(0);
        assertEquals(IncidenceDetailActivity.class.getName(), TestEnv.nextStarted(main).getComponent().getClassName());

        RoboMenu menu = new RoboMenu(main);
        View row = list.getAdapter().getView(0, null, list);
        // The fragment's own callbacks are called with the proxy menu and menu info for row 0, as
        // a long press would.
        incidences.onCreateContextMenu(contextMenu(menu), list, new AdapterView.AdapterContextMenuInfo(row, 0, 0));
        // Item id 1 is the delete entry; choosing it removes the incidence and empties the list.
        assertEquals("Borrar", menu.findItem(1).getTitle().toString());
        incidences.onContextItemSelected(menu.findItem(1));
        TestEnv.waitFor(() -> list.getAdapter().getCount() == 0);
        View empty = incidences.getView().findViewById(IdResources.textViewNoIncidences);
        TestEnv.waitFor(() -> empty.getVisibility() == View.VISIBLE);

        // The empty-state text is clickable and leads to the report form in GiActivity.
        empty.performClick();
        assertEquals(GiActivity.class.getName(), TestEnv.nextStarted(main).getComponent().getClassName());
        shadowOf(main).clickMenuItem(IdResources.action_send);
        Intent report = TestEnv.nextStarted(main);
        assertEquals("palamos", report.getStringExtra("OWNER_ID"));
    }

    @Test
    public void broadcastsActOnTheMainScreen() {
        MainActivity main = StartTest.startMain();
        // OPEN_APP takes a bare id, and the started intent carries it with a leading @.
        // APP_RELATED and VALID_QR_SCANNED pass their ids through as given.
        broadcast(new Intent("OPEN_APP").putExtra("OPEN_APP_PUBLIC_ID", "museu"));
        assertEquals("@museu", TestEnv.nextStarted(main).getStringExtra("APP_PUBLIC_ID"));
        broadcast(new Intent("APP_RELATED").putExtra("APP_RELATED_PUBLIC_ID", "@platja"));
        assertEquals("@platja", TestEnv.nextStarted(main).getStringExtra("APP_PUBLIC_ID"));
        broadcast(new Intent("VALID_QR_SCANNED").putExtra("QR_SCANNED_ID", "@mercat"));
        assertEquals("@mercat", TestEnv.nextStarted(main).getStringExtra("APP_PUBLIC_ID"));

        // Each ACTION value is paired with the section class it must leave in R.id.container; the
        // last pair returns to the home AppFragment.
        Object[][] actions = {{"ACTION_OPEN_CAMERA", QrScannerFragment.class}, {"ACTION_OPEN_FAVORITES", FavoritesFragment.class},
                {"ACTION_OPEN_RECENT", RecentAppsFragment.class}, {"ACTION_OPEN_SEARCH_MAP", SearchFragment.class},
                {"ACTION_GO_TO_HOME", AppFragment.class}};
        for (Object[] action : actions) {
            broadcast(new Intent("ACTION").putExtra("ACTION", (String) action[0]));
            assertEquals(action[1], section(main).getClass());
        }
        // Closing and settling first makes the open-menu broadcast a real change of state.
        main.drawerFragment.closeDrawer();
        drawerSettles(main, false);
        broadcast(new Intent("ACTION").putExtra("ACTION", "ACTION_OPEN_MAIN_MENU"));
        drawerSettles(main, true);

        // APP_WILL_SHOW fills the secondary button with the app's title and a left icon.
        broadcast(new Intent("APP_WILL_SHOW").putExtra("APP_WILL_SHOW_PUBLIC_ID", "museu")
                .putExtra("APP_WILL_SHOW_TITLE", "Museu del Peix").putExtra("APP_WILL_SHOW_ACTIVITY", 5));
        assertEquals(View.VISIBLE, main.secondaryButton.getVisibility());
        assertEquals("Museu del Peix", main.secondaryButton.getText().toString());
        assertNotNull(main.secondaryButton.getCompoundDrawables()[0]);
    }

    @Test
    public void aPushIsStoredNotifiedShownAndOpened() {
        // The service is created directly and fed messages the way the platform would deliver
        // them.
        FirebasePushMessagingService service = Robolectric.buildService(FirebasePushMessagingService.class).create().get();
        // This push has a contentId and an empty number, so confirming it opens that content. The
        // second push below has a number and no contentId, and opens the incidences section
        // instead.
        service.onMessageReceived(new RemoteMessage.Builder("palamos@fcm").addData("text", "Corte de agua")
                .addData("contentId", "-palTexto").addData("number", "").build());
        NotificationManager notifications = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(1, shadowOf(notifications).getAllNotifications().size());

        // Built through a controller so the same activity can be paused and resumed for the second
        // push.
        org.robolectric.android.controller.ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        AlertDialog shown = TestEnv.dialog();
        assertEquals("Corte de agua", shadowOf(shown).getMessage().toString());
        // The user reads the message while the home app arrives.
        TestEnv.waitFor(() -> main.homeFragment.getApp() != null);
        // Confirming only after the home app has arrived lets the content open inside it. The
        // pending message is then cleared from PushStore.
        shown.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestEnv.waitFor(() -> main.homeFragment.getFragmentManager().findFragmentById(IdResources.contentContainer) instanceof app.content.TextFragment);
        assertNull(new PushStore(main).takePendingMessage());

        service.onMessageReceived(new RemoteMessage.Builder("palamos@fcm").addData("text", "Incidencia resuelta")
                .addData("number", "12").build());
        // Clears the record of the earlier dialog, so the next lookup finds only one raised by the
        // resume.
        ShadowAlertDialog.reset();
        // The push arrived while the activity was running; the pause and resume is what brings up
        // its dialog.
        controller.pause().resume();
        TestEnv.dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestEnv.waitFor(() -> section(main) instanceof IncidencesFragment);

        // A new token is kept in PushStore and also registered with the server under udid.
        service.onNewToken("token-9");
        assertEquals("token-9", new PushStore(main).getToken());
        assertEquals("token-9", server.pushRegistrations.get(0).get("udid").getAsString());
    }

    @Test
    public void backClosesTheDrawerThenGoesHomeThenToSearchThenFinishes() {
        MainActivity main = StartTest.startMain();
        assertTrue(main.drawerFragment.isDrawerOpen());
        // The first back press only closes the open drawer.
        main.onBackPressed();
        drawerSettles(main, false);

        broadcast(new Intent("ACTION").putExtra("ACTION", "ACTION_OPEN_FAVORITES"));
        // From a section other than home, back returns to the home AppFragment; from home it goes
        // to search; from search it finishes the activity.
        main.onBackPressed();
        TestEnv.waitFor(() -> section(main) instanceof AppFragment);
        main.onBackPressed();
        TestEnv.waitFor(() -> section(main) instanceof SearchFragment);
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }
}
