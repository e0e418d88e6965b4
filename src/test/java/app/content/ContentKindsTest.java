/*
 * Runs each content kind in the served catalogue through an AppActivity loaded against a local
 * replacement server, and checks what the kind produces. A kind may show a fragment, start an
 * intent, send a local broadcast or open a dialog. Before each test, setUp starts a fresh server
 * and opens a loaded activity, and tearDown stops the server. Screen kinds go through the shared
 * show helper. Kinds that hand off to other apps go through act, which polls the activity for the
 * next started intent. The web helper reads what a fragment's WebView loaded, and broadcasts
 * collects local broadcasts for one action.
 */
package app.content;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.provider.CalendarContract;
import android.provider.Settings;
import android.support.v4.content.LocalBroadcastManager;
import android.webkit.ValueCallback;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.cyvibex.core.activity.AppActivity;
import com.cyvibex.core.activity.GiActivity;
import com.cyvibex.core.activity.ImageGalleryActivity;
import com.github.barteksc.pdfviewer.PDFView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowWebView;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import app.resources.IdResources;
import app.resources.ResourceIds;
import replacementserver.ReplacementServer;
import ru.truba.touchgallery.GalleryWidget.GalleryViewPager;
import testsupport.TestEnv;

import static app.content.AppScreenTest.appFragment;
import static app.content.AppScreenTest.content;
import static app.content.AppScreenTest.openLoaded;
import static app.content.AppScreenTest.show;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Each content kind from the replacement server's catalogue, shown in AppActivity. */
@RunWith(RobolectricTestRunner.class)
public class ContentKindsTest {
    /**
     * Tests read this server's recorded requests and its base URL to build expected addresses.
     */
    private ReplacementServer server;
    private AppActivity activity;

    @Before
    public void setUp() throws Exception {
        // The server must be running before openLoaded, which loads the app from it.
        server = TestEnv.startServer();
        activity = openLoaded("@palamos");
    }

    @After
    public void tearDown() {
        // JUnit runs this after every test, failed ones included, so each test's setUp starts its
        // own server.
        server.stop();
    }

    /** A kind that is not a screen acts 100 ms after it is asked for. */
    private Intent act(String contentId) {
        // Content ids are passed with a leading hyphen, the same form used for palAviso, palAccion
        // and palPdf below.
        appFragment(activity).showContentById("-" + contentId);
        AtomicReference<Intent> started = new AtomicReference<>();
        // Polls because the kind acts only after a delay. getNextStartedActivity removes the
        // intent it returns, so the reference keeps the one found for the caller.
        TestEnv.waitFor(() -> {
            started.set(shadowOf(activity).getNextStartedActivity());
            return started.get() != null;
        });
        return started.get();
    }

    private static ShadowWebView web(android.app.Fragment fragment) {
        // Handles both layouts: a fragment whose root view is the WebView, and one that holds it
        // under the webView id. Any other view fails the cast.
        WebView view = fragment.getView() instanceof WebView ? (WebView) fragment.getView() : (WebView) fragment.getView().findViewById(IdResources.webView);
        return shadowOf(view);
    }

    private List<Intent> broadcasts(String action) {
        List<Intent> received = new ArrayList<>();
        // The returned list fills as broadcasts arrive, so a caller registers first, then shows
        // the content, then polls the list.
        LocalBroadcastManager.getInstance(activity).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                received.add(intent);
            }
        }, new IntentFilter(action));
        return received;
    }

    @Test
    public void linksOpenInTheAppBrowserOrOutsideAndAnswerTheFileChooser() {
        WebLinkFragment browser = show(activity, "palWeb", WebLinkFragment.class);
        // The in-app browser loads the content's address as soon as it is shown.
        assertEquals("https://www.palamos.example/", web(browser).getLastLoadedUrl());
        // The open-outside menu item starts a view of the same address.
        shadowOf(activity).clickMenuItem(IdResources.action_link_open);
        assertEquals("https://www.palamos.example/", shadowOf(activity).getNextStartedActivity().getDataString());

        // Granting storage first lets the file chooser start without a permission request in
        // between.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        AtomicReference<Uri[]> chosen = new AtomicReference<>();
        ValueCallback<Uri[]> callback = chosen::set;
        WebView webView = (WebView) browser.getView().findViewById(IdResources.webView);
        shadowOf(webView).getWebChromeClient().onShowFileChooser(webView, callback, null);
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The result is handed back to the screen, which passes its data URI to the callback as a
        // one-element array.
        shadowOf(activity).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/1")));
        assertEquals("content://media/1", chosen.get()[0].toString());

        // A certificate dialog closed with back cancels the load; an interrupted permission
        // request counts as denied.
        List<String> answers = new ArrayList<>();
        // Only cancel is overridden, so the list records whether the load was cancelled.
        shadowOf(webView).getWebViewClient().onReceivedSslError(webView, new android.webkit.SslErrorHandler() {
            @Override
            public void cancel() {
                answers.add("cancel");
            }
        }, null);
        // Cancelling the dialog is what the back key does.
        TestEnv.dialog().cancel();
        // Waited for because the cancel reaches the handler after the dialog closes.
        TestEnv.waitFor(() -> answers.equals(List.of("cancel")));
        // Empty permission and result arrays are what an interrupted request delivers.
        browser.onRequestPermissionsResult(1, new String[0], new int[0]);
        // A relative address returns false, so the WebView loads it itself.
        assertFalse(shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, "pagina.html"));
        assertTrue(TestEnv.dialog().isShowing());

        // The external-link kind skips the in-app browser and starts a view intent directly.
        Intent outside = act("palWebext");
        assertEquals(Intent.ACTION_VIEW, outside.getAction());
        assertEquals("https://www.palamos.example/", outside.getDataString());
    }

    @Test
    public void aDetailListShowsVisibleRowsWithTheirLinkKindAndOpensThem() {
        DetailListFragment list = show(activity, "palInicio", DetailListFragment.class);
        ListView rows = (ListView) list.getView().findViewById(IdResources.listView);
        // Six rows are expected in the adapter for this list.
        assertEquals(6, rows.getAdapter().getCount());
        int[] icons = new int[rows.getAdapter().getCount()];
        for (int i = 0; i < icons.length; i++) {
            android.view.View row = rows.getAdapter().getView(i, null, rows);
            // Each row's link icon is read back as the resource id its drawable was made from.
            icons[i] = shadowOf(((android.widget.ImageView) row.findViewById(IdResources.imageViewLink)).getDrawable()).getCreatedFromResId();
        }
        // Rows 1, 3, 4 and 2 carry the event, call, external and plain-link icons. Rows 0 and 5
        // are not checked.
        assertEquals(ResourceIds.ic_row_calendar_event, icons[1]);
        assertEquals(ResourceIds.ic_row_call, icons[3]);
        assertEquals(ResourceIds.ic_row_external, icons[4]);
        assertEquals(ResourceIds.ic_row_link, icons[2]);

        // Row 2, the plain link, opens a feed list. The wait is needed because the new content
        // replaces the old one asynchronously.
        shadowOf(rows).performItemClick(2);
        TestEnv.waitFor(() -> content(activity) instanceof FeedListFragment);
    }

    @Test
    public void aFeedListsItsEntriesAndOpensTheirDetail() {
        FeedListFragment feed = show(activity, "palNoticias", FeedListFragment.class);
        // The toolbar subtitle takes the feed's title.
        assertEquals("Noticias", activity.getToolbar().getSubtitle().toString());
        ListView entries = (ListView) feed.getView().findViewById(IdResources.listView);
        assertEquals(2, entries.getAdapter().getCount());
        shadowOf(entries).performItemClick(0);
        TestEnv.waitFor(() -> content(activity) instanceof FeedDetailFragment);
        // The detail WebView runs with JavaScript turned off.
        assertFalse(((WebView) content(activity).getView()).getSettings().getJavaScriptEnabled());
        // The detail page is built locally and passed to loadDataWithBaseURL. It carries the
        // entry's title, date and link.
        String page = web(content(activity)).getLastLoadDataWithBaseURL().data;
        assertTrue(page.contains("Nueva biblioteca"));
        assertTrue(page.contains("01/01/2026"));
        assertTrue(page.contains("https://www.palamos.example/biblioteca"));
    }

    @Test
    public void textAndSourcePagesAreThemedAndInlineBulmaAndVue() {
        String text = web(show(activity, "palTexto", TextFragment.class)).getLastLoadDataWithBaseURL().data;
        assertTrue(text.contains("villa marinera"));
        // The text page is themed with an inline text colour.
        assertTrue(text.contains("color: #212121"));

        String html = web(show(activity, "palHtml", HtmlFragment.class)).getLastLoadDataWithBaseURL().data;
        // The placeholder token is replaced, and the stylesheet and script are inlined into the
        // page.
        assertFalse(html.contains("[[OFFLINE_BULMA_CSS]]"));
        assertTrue(html.contains("<style>/*! bulma.io"));
        assertTrue(html.contains("<script>/*!\n * Vue.js v2.6.14"));
    }

    @Test
    public void aContactCardListsItsFieldsAndAddsTheContact() {
        ContactFragment card = show(activity, "palContacto", ContactFragment.class);
        ListView rows = (ListView) card.getView().findViewById(IdResources.listView);
        // The card lists at least four fields.
        assertTrue(rows.getAdapter().getCount() >= 4);
        // The save menu item starts a contact insert carrying the card's phone number.
        shadowOf(activity).clickMenuItem(IdResources.action_contact_save);
        Intent insert = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_INSERT, insert.getAction());
        assertEquals("972600500", insert.getStringExtra(android.provider.ContactsContract.Intents.Insert.PHONE));

        // Only the Email and Web rows are tapped, in list order. Their two intents are then read
        // back below, the web view first.
        for (int i = 0; i < rows.getAdapter().getCount(); i++) {
            String title = ((TextView) rows.getAdapter().getView(i, null, rows).findViewById(IdResources.textViewTitle)).getText().toString();
            if (title.equals("Email") || title.equals("Web")) {
                shadowOf(rows).performItemClick(i);
            }
        }
        // A website given without its scheme opens as a web address.
        assertEquals("http://www.palamos.example/", shadowOf(activity).getNextStartedActivity().getDataString());
        Intent mail = shadowOf(activity).getNextStartedActivity();
        assertArrayEquals(new String[]{"info@palamos.example"}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
    }

    @Test
    public void callMailAndEventContentsHandOnToOtherApps() {
        // The call kind starts an intent whose data is a tel: URI.
        assertEquals("tel:972600500", act("palLlamar").getDataString());

        Intent mail = act("palCorreo");
        // The mail kind starts a chooser; the message itself travels inside it as EXTRA_INTENT.
        Intent message = mail.getParcelableExtra(Intent.EXTRA_INTENT);
        assertArrayEquals(new String[]{"info@palamos.example"}, message.getStringArrayExtra(Intent.EXTRA_EMAIL));

        // The stored times are wall-clock times: in Madrid (UTC+2 in July) they begin two hours
        // earlier in UTC.
        java.util.TimeZone zone = java.util.TimeZone.getDefault();
        // The previous default zone is saved and restored in finally, so later tests do not run in
        // this zone.
        java.util.TimeZone.setDefault(java.util.TimeZone.getTimeZone("Europe/Madrid"));
        Intent event;
        try {
            event = act("palEvento");
        } finally {
            java.util.TimeZone.setDefault(zone);
        }
        assertEquals(Intent.ACTION_EDIT, event.getAction());
        // 7200000 ms is two hours. The begin is 1782900000000 − 7200000 = 1782892800000, and the
        // end is 1782907200000 − 7200000 = 1782900000000, so the event spans two hours.
        assertEquals(1782900000000L - 7200000, event.getLongExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, 0));
        assertEquals(1782907200000L - 7200000, event.getLongExtra(CalendarContract.EXTRA_EVENT_END_TIME, 0));
        assertEquals("Fiesta mayor", event.getStringExtra(CalendarContract.Events.TITLE));
    }

    @Test
    public void aGalleryOpensTheFullScreenGalleryAtTheTappedImage() {
        ImageGalleryFragment gallery = show(activity, "palGaleria", ImageGalleryFragment.class);
        GridView grid = (GridView) gallery.getView().findViewById(IdResources.gridView);
        // The grid holds three images.
        assertEquals(3, grid.getAdapter().getCount());
        // Tapping position 1 starts the full-screen gallery with every image URL in IMAGE_LIST, in
        // grid order.
        shadowOf(grid).performItemClick(1);
        Intent full = shadowOf(activity).getNextStartedActivity();
        assertEquals(ImageGalleryActivity.class.getName(), full.getComponent().getClassName());
        assertEquals(server.baseUrl() + "resource/image/foto-2", full.getStringArrayListExtra("IMAGE_LIST").get(1));

        // Building the gallery activity from that intent shows all three images, with the pager
        // opened at the tapped index.
        ImageGalleryActivity screen = Robolectric.buildActivity(ImageGalleryActivity.class, full).setup().get();
        GalleryViewPager pager = (GalleryViewPager) screen.findViewById(IdResources.image_gallery);
        assertEquals(3, pager.getAdapter().getCount());
        assertEquals(1, pager.getCurrentItem());

        // A single-image content fetches its image from the server's image resource path.
        show(activity, "palFoto", ImageFragment.class);
        TestEnv.waitFor(() -> server.requests.contains("GET resource/image/foto-2"));
    }

    @Test
    public void aPdfIsDownloadedWithProgressThenReusedAndOpensOutside() {
        // The public Download folder that a device has.
        new java.io.File(android.os.Environment.getExternalStorageDirectory(), "Download").mkdirs();
        PdfFragment pdf = show(activity, "palPdf", PdfFragment.class);
        // While storage permission is asked for, opening outside does nothing; granting it loads the PDF.
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", shadowOf(activity).getNextStartedActivity().getAction());
        shadowOf(activity).clickMenuItem(IdResources.action_link_open);
        assertNull(shadowOf(activity).getNextStartedActivity());
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // The result is delivered by hand with request code 1, after granting the permission in
        // the shadow.
        pdf.onRequestPermissionsResult(1, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, new int[]{android.content.pm.PackageManager.PERMISSION_GRANTED});
        PDFView view = (PDFView) pdf.getView().findViewById(IdResources.pdfview);
        // The PDF view gets its file only after the download finishes.
        TestEnv.waitFor(() -> view.getFile() != null);
        assertEquals(1, view.getPageCount());
        // The server is first asked with a HEAD request for the PDF.
        assertTrue(server.requests.contains("HEAD resource/pdf/programa.pdf"));
        String progress = ((TextView) pdf.getView().findViewById(IdResources.textViewProgress)).getText().toString();
        // Progress is shown as a size in Mb.
        assertTrue(progress, progress.endsWith(" Mb"));

        activity.onBackPressed();
        // Cleared so the second visit's requests can be checked on their own.
        server.requests.clear();
        PdfFragment again = show(activity, "palPdf", PdfFragment.class);
        PDFView cached = (PDFView) again.getView().findViewById(IdResources.pdfview);
        TestEnv.waitFor(() -> cached.getFile() != null);
        // No GET on the second visit shows the stored file was reused.
        assertFalse(server.requests.contains("GET resource/pdf/programa.pdf"));

        shadowOf(activity).clickMenuItem(IdResources.action_link_open);
        // Opening outside uses the server address, not the stored file.
        assertEquals(server.baseUrl() + "resource/pdf/programa.pdf", shadowOf(activity).getNextStartedActivity().getDataString());

        // Left before the server answers, the screen does nothing with the answer.
        activity.onBackPressed();
        // Deleting the stored file makes the next visit ask the server again.
        view.getFile().delete();
        appFragment(activity).showContentById("-palPdf");
        // Runs the pending transaction so the PDF screen is in place before back is pressed.
        activity.getFragmentManager().executePendingTransactions();
        activity.onBackPressed();
        long later = System.currentTimeMillis() + 500;
        // Waits for the HEAD request and at least 500 ms more, so the late answer has had time to
        // arrive.
        TestEnv.waitFor(() -> server.requests.contains("HEAD resource/pdf/programa.pdf") && System.currentTimeMillis() > later);
        // The detail list stays on screen, so the late answer did not reopen the PDF.
        assertTrue(content(activity) instanceof DetailListFragment);
    }

    @Test
    public void anAlertOffersButtonsToContentsAndToClose() {
        appFragment(activity).showContentById("-palAviso");
        AlertDialog alert = TestEnv.dialog();
        ListView buttons = (ListView) alert.findViewById(IdResources.listView);
        // The alert lists two buttons.
        assertEquals(2, buttons.getAdapter().getCount());
        // Button 0 opens a text content.
        buttons.getAdapter().getView(0, null, buttons).performClick();
        TestEnv.waitFor(() -> content(activity) instanceof TextFragment);

        // Reset so TestEnv.dialog returns the second alert, not the first.
        ShadowAlertDialog.reset();
        appFragment(activity).showContentById("-palAviso");
        ListView again = (ListView) TestEnv.dialog().findViewById(IdResources.listView);
        again.getAdapter().getView(1, null, again).performClick();
        // Button 1 closes the app screen by finishing the activity.
        TestEnv.waitFor(activity::isFinishing);
    }

    @Test
    public void aVideoPlaysInlineWithoutItsAppAndHandsOff() {
        VideoFragment video = show(activity, "palVideo", VideoFragment.class);
        // The video address is loaded inline in the fragment's WebView.
        assertEquals("https://www.youtube.com/watch?v=dQw4w9WgXcQ", web(video).getLastLoadedUrl());
        // The button hands the same address to another app.
        video.getView().findViewById(IdResources.button).performClick();
        assertEquals("https://www.youtube.com/watch?v=dQw4w9WgXcQ", shadowOf(activity).getNextStartedActivity().getDataString());
    }

    @Test
    public void relatedActionAndIncidenceContentsReachTheirReceivers() {
        Intent related = act("palRelacionada");
        // The related kind starts another AppActivity. Built from that intent, it loads a
        // different app, museu, and shows its text content.
        assertEquals(AppActivity.class.getName(), related.getComponent().getClassName());
        AppActivity museum = Robolectric.buildActivity(AppActivity.class, related).setup().get();
        TestEnv.waitFor(() -> content(museum) instanceof TextFragment);
        assertEquals("museu", appFragment(museum).getApp().getPublicId());

        // Registered before the content is shown so the broadcast is not missed.
        List<Intent> actions = broadcasts("ACTION");
        appFragment(activity).showContentById("-palAccion");
        TestEnv.waitFor(() -> !actions.isEmpty());
        // The action kind sends an ACTION broadcast whose extra names the action.
        assertEquals("ACTION_OPEN_SEARCH_MAP", actions.get(0).getStringExtra("ACTION"));

        Intent report = act("palIncidencias");
        assertEquals(GiActivity.class.getName(), report.getComponent().getClassName());
        // The incidence kind starts GiActivity with the current app's public id as OWNER_ID.
        assertEquals("palamos", report.getStringExtra("OWNER_ID"));
    }

    @Test
    public void redirectsGoToTheNearestVisibleEntryOrTheirLink() throws Exception {
        // The QR redirect resolves to a text content.
        show(activity, "palQr", TextFragment.class);
        activity.onBackPressed();

        // Without a location, palCercano resolves to a text content.
        show(activity, "palCercano", TextFragment.class);
        activity.onBackPressed();

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        // Location mode, permissions, provider and a fresh fix are all set, so a location is
        // available.
        Settings.Secure.putInt(activity.getContentResolver(), Settings.Secure.LOCATION_MODE, Settings.Secure.LOCATION_MODE_HIGH_ACCURACY);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(41.8469);
        here.setLongitude(3.1290);
        here.setTime(System.currentTimeMillis());
        LocationManager locations = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locations).setLocationEnabled(true);
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(locations).simulateLocation(here);
        // The shared filter is stopped and fetched again after the fix. The sleep and wait then
        // let pending work run before palCercano is shown.
        com.cyvibex.core.model.VisibilityFilter.getInstance(activity).stopLocationUpdates();
        com.cyvibex.core.model.VisibilityFilter.getInstance(activity);
        Thread.sleep(200);
        TestEnv.waitFor(() -> true);
        // With the location set, palCercano resolves to an image content instead.
        show(activity, "palCercano", ImageFragment.class);
    }

    @Test
    public void anUnknownKindShowsTheNotCompatibleMessage() {
        // A kind the app does not know shows an error fragment whose text says it is not
        // supported.
        ErrorFragment error = show(activity, "palDesconocido", ErrorFragment.class);
        String message = ((TextView) error.getView().findViewById(IdResources.textView)).getText().toString();
        assertTrue(message, message.contains("no es compatible"));
    }
}
