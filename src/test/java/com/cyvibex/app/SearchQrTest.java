/*
 * Robolectric tests of the search section and the QR scanner, run against a replacement server
 * with native graphics enabled. The search helper submits a query and waits until ApiClient's app
 * list has been replaced, the server has recorded a request with that text, and the progress bar
 * is gone. Tests then check suggestions, the group grid, the map tab's markers, and a WebView
 * plugin page driven through its WebViewClient. Scanner tests grant the camera and choose a flash
 * feature, feed decoded frames or picked pictures, and check the started intents or the error
 * dialogs. setConfig writes into AppConfig's private Properties by reflection.
 */
package com.cyvibex.app;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.support.v7.widget.SearchView;
import android.view.View;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.cyvibex.core.activity.AppActivity;
import com.cyvibex.core.model.AppConfig;
import com.cyvibex.core.model.AppInitializer;
import com.cyvibex.smartcity.palamos.R;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.model.Marker;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPopupMenu;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.Properties;
import java.util.concurrent.atomic.AtomicReference;

import javax.imageio.ImageIO;

import replacementserver.ReplacementServer;
import testsupport.TestEnv;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Search (drawer position 1) and the QR scanner (position 2). */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SearchQrTest {
    private ReplacementServer server;

    @Before
    public void setUp() throws Exception {
        server = TestEnv.startServer();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * AppConfig exposes no setter, so its private properties field is opened by reflection and
     * changed in place.
     */
    private static void setConfig(String key, String value) throws Exception {
        java.lang.reflect.Field field = AppConfig.class.getDeclaredField("properties");
        field.setAccessible(true);
        ((Properties) field.get(AppConfig.getInstance(RuntimeEnvironment.getApplication()))).setProperty(key, value);
    }

    private static SearchFragment openSearch(MainActivity main) {
        main.onDrawerItemSelected(1);
        // Search is opened asynchronously, and the test needs both the fragment and its searchView
        // before it can use them.
        TestEnv.waitFor(() -> main.searchFragment != null && main.searchFragment.searchView != null);
        return main.searchFragment;
    }

    private void search(SearchFragment search, String text) {
        // Each answered search swaps in a new result list.
        java.util.List<?> before = com.cyvibex.core.model.ApiClient.peekInstance().getApps();
        // The second argument submits the query, so it is sent rather than just typed.
        search.searchView.setQuery(text, true);
        // A reference comparison detects the new list. The text check ensures the answer is for
        // this query and not an earlier one, and the hidden progress bar marks the end of the
        // update.
        TestEnv.waitFor(() -> com.cyvibex.core.model.ApiClient.peekInstance().getApps() != before
                && !server.searchRequests.isEmpty()
                && text.equals(server.searchRequests.get(server.searchRequests.size() - 1).get("text").getAsString())
                && search.progressBar.getVisibility() == View.GONE);
    }



    /** The device stands in the town centre, with location granted. */
    private static void inTheCentre() {
        // The permission is granted, GPS is enabled, and one fix is simulated at 10 m accuracy, so
        // search requests can carry the position.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager locations = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(41.8470);
        here.setLongitude(3.1290);
        here.setAccuracy(10);
        shadowOf(locations).simulateLocation(here);
    }

    @Test
    public void aTextSearchSendsTheLocationFillsSuggestionsAndTheActivityGroups() {
        inTheCentre();
        MainActivity main = StartTest.startMain();
        SearchFragment search = openSearch(main);
        search(search, "museo");
        // The latitude sent is the simulated 41.8470.
        assertEquals(41.847, server.searchRequests.get(server.searchRequests.size() - 1).getAsJsonObject("geo").get("lat").getAsDouble(), 1e-6);

        assertEquals(1, search.suggestionsAdapter.getCount());
        search.searchView.getSuggestionsAdapter();
        // Clicking the only suggestion puts its title into the query field.
        new SuggestionClickListener(search).onSuggestionClick(0);
        assertEquals("Museu del Peix", search.searchView.getQuery().toString());

        // An empty query lists everything, and the first grid cell is the all-apps group whose
        // label ends with its count.
        search(search, "");
        SearchActivitiesFragment groups = (SearchActivitiesFragment) main.getFragmentManager().findFragmentById(R.id.tab1);
        GridView grid = (GridView) groups.getView().findViewById(R.id.gridView);
        TextView all = (TextView) grid.getAdapter().getView(0, null, grid).findViewById(R.id.textView);
        assertTrue(all.getText().toString(), all.getText().toString().endsWith("(5)"));
        // Scans to the first group without apps and stops there; this relies on at least one such
        // group existing.
        int none = 0;
        while (((com.cyvibex.core.model.ActivityGroup) grid.getAdapter().getItem(none)).hasApps()) none++;
        View empty = grid.getAdapter().getView(none, null, grid);
        // A group without apps is drawn dimmed, with background alpha below half of 255.
        assertTrue(empty.getBackground().getAlpha() < 128);

        // Finds the group with id 5; if none matched, museums would stay -1.
        int museums = -1;
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            if (((com.cyvibex.core.model.ActivityGroup) grid.getAdapter().getItem(i)).getId() == 5) museums = i;
        }
        shadowOf(grid).performItemClick(museums);
        // Choosing a group replaces searchLayout with a list of that group's apps.
        TestEnv.waitFor(() -> main.getFragmentManager().findFragmentById(R.id.searchLayout) instanceof AppListFragment);
        ListView list = (ListView) main.getFragmentManager().findFragmentById(R.id.searchLayout).getView().findViewById(R.id.listView);
        assertEquals(1, list.getAdapter().getCount());
        shadowOf(list).performItemClick(0);
        // Tapping an app starts an activity whose APP_PUBLIC_ID extra is the app's public id.
        assertEquals("@museu", TestEnv.nextStarted(main).getStringExtra("APP_PUBLIC_ID"));
    }

    @Test
    public void theMapTabShowsAMarkerPerPlaceWithAnInfoPanelThatOpensTheApp() {
        inTheCentre();
        MainActivity main = StartTest.startMain();
        SearchFragment search = openSearch(main);
        ((android.widget.TabHost) search.getView().findViewById(R.id.tabHost)).setCurrentTab(1);
        TestEnv.waitFor(() -> main.getFragmentManager().findFragmentById(R.id.tab2) != null);
        search(search, "a");
        View tab = main.getFragmentManager().findFragmentById(R.id.tab2).getView();
        GoogleMap map = ((MapView) tab.findViewById(R.id.map)).getMap();
        // Markers are added after the search answer arrives, so the test waits for them.
        TestEnv.waitFor(() -> !map.getMarkers().isEmpty());
        // The first map of the tab shows where the device is.
        assertTrue(map.isMyLocationEnabled());
        // There is one marker for each app in the current result list.
        assertEquals(com.cyvibex.core.model.ApiClient.peekInstance().getApps().size(), map.getMarkers().size());

        Marker marker = null;
        // This takes the last marker whose latitude is not exactly 41.8467, which skips the place
        // at that point.
        for (Marker m : map.getMarkers()) if (m.getPosition().latitude != 41.8467) marker = m;
        map.clickMarker(marker);
        assertEquals(View.VISIBLE, tab.findViewById(R.id.infoWindow).getVisibility());
        String title = ((TextView) tab.findViewById(R.id.textView)).getText().toString();
        assertFalse(title.isEmpty());
        // The device's position is known, so the panel shows a distance, here ending in metres.
        assertTrue(((TextView) tab.findViewById(R.id.textViewDistance)).getText().toString().endsWith("m"));

        tab.findViewById(R.id.buttonOptions).performClick();
        assertNotNull(ShadowPopupMenu.getLatestPopupMenu().getMenu().findItem(com.cyvibex.smartcity.palamos.R.id.action_share));
        tab.findViewById(R.id.infoWindow).performClick();
        assertEquals(AppActivity.class.getName(), TestEnv.nextStarted(main).getComponent().getClassName());
    }

    @Test
    public void customCategoriesFeedThePageWhoseLinksOpenAListOrAnApp() throws Exception {
        // Set before MainActivity starts, so the first search tab is the plugin page rather than
        // the group grid.
        setConfig("hasCustomCategories", "true");
        MainActivity main = StartTest.startMain();
        SearchFragment search = openSearch(main);
        SearchPluginFragment plugin = (SearchPluginFragment) main.getFragmentManager().findFragmentById(R.id.tab1);
        WebView page = (WebView) plugin.getView().findViewById(R.id.webView);
        // The page has loaded.
        shadowOf(page).getWebViewClient().onPageFinished(page, "file:///android_asset/plugins/search/index.html");
        com.cyvibex.core.model.ApiClient.peekInstance().loadCategories("ajuntament-palamos");
        // Categories reach the page as a javascript:setCategories(...) URL; String.valueOf avoids
        // a null while nothing has loaded yet.
        TestEnv.waitFor(() -> String.valueOf(shadowOf(page).getLastLoadedUrl()).startsWith("javascript:setCategories("));
        assertTrue(shadowOf(page).getLastLoadedUrl().contains("cat-turismo"));

        search(search, "a");
        // The results reach the page once the reply is read.
        TestEnv.waitFor(() -> "javascript:endUpdatesDataSource()".equals(shadowOf(page).getLastLoadedUrl()));
        android.database.Cursor suggestions = search.suggestionsAdapter.getCursor();
        assertTrue(suggestions.moveToFirst());
        // Column 4 of the suggestion cursor holds the suggestion's colour as an int.
        assertEquals(android.graphics.Color.parseColor("#2980B9"), suggestions.getInt(4));
        search.searchView.getSuggestionsAdapter().getView(0, null, new android.widget.FrameLayout(main));

        // The page opens a custom list through this scheme: name, colour with %23 for '#', and
        // comma-separated public ids, which gives two apps.
        shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "js-apps-custom://?name=Turismo&color=%232980B9&publicIds=museu,platja");
        TestEnv.waitFor(() -> main.getFragmentManager().findFragmentById(R.id.searchLayout) instanceof AppListFragment);
        ListView list = (ListView) main.getFragmentManager().findFragmentById(R.id.searchLayout).getView().findViewById(R.id.listView);
        assertEquals(2, list.getAdapter().getCount());

        // The js-app scheme carries one public id after the "?".
        shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "js-app://?@mercat");
        TestEnv.waitFor(() -> true);
        assertEquals("@mercat", TestEnv.nextStarted(main).getStringExtra("APP_PUBLIC_ID"));
    }

    @Test
    public void actionsOpenSearchOnTheirTabEvenWhenItIsShown() {
        MainActivity main = StartTest.startMain();
        android.support.v4.content.LocalBroadcastManager broadcasts = android.support.v4.content.LocalBroadcastManager.getInstance(main);
        // A local broadcast named "ACTION" opens search; ACTION_OPEN_SEARCH_MAP selects tab 1.
        broadcasts.sendBroadcast(new Intent("ACTION").putExtra("ACTION", "ACTION_OPEN_SEARCH_MAP"));
        TestEnv.waitFor(() -> main.searchFragment != null && main.searchFragment.getView() != null);
        assertEquals(1, ((android.widget.TabHost) main.searchFragment.getView().findViewById(R.id.tabHost)).getCurrentTab());
        // Sent while search is already showing, the categories action still switches to tab 0.
        broadcasts.sendBroadcast(new Intent("ACTION").putExtra("ACTION", "ACTION_OPEN_SEARCH_CATEGORIES"));
        TestEnv.waitFor(() -> ((android.widget.TabHost) main.searchFragment.getView().findViewById(R.id.tabHost)).getCurrentTab() == 0);
    }

    /** The QR scanner with the camera granted, as a device with the given flash. */
    private static QrScannerFragment openScanner(MainActivity main, boolean flash) {
        // The flash feature is set before the scanner opens, so the options menu reflects it.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_FLASH, flash);
        main.onDrawerItemSelected(2);
        TestEnv.waitFor(() -> main.getFragmentManager().findFragmentById(R.id.container) instanceof QrScannerFragment);
        return (QrScannerFragment) main.getFragmentManager().findFragmentById(R.id.container);
    }

    private static File qrPicture(File file, String text) throws Exception {
        BufferedImage image = new BufferedImage(200, 200, BufferedImage.TYPE_INT_RGB);
        // The whole image starts white, so a null text leaves a blank picture with no code.
        for (int x = 0; x < 200; x++) for (int y = 0; y < 200; y++) image.setRGB(x, y, 0xFFFFFF);
        if (text != null) {
            // Each set module of the 200x200 matrix becomes a black pixel.
            BitMatrix matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 200, 200);
            for (int x = 0; x < 200; x++) for (int y = 0; y < 200; y++) if (matrix.get(x, y)) image.setRGB(x, y, 0);
        }
        file.getParentFile().mkdirs();
        ImageIO.write(image, "png", file);
        return file;
    }

    @Test
    public void scannedCodesOpenAnAppOrTheBrowserAndAnythingElseRescans() {
        MainActivity main = StartTest.startMain();
        QrScannerFragment scanner = openScanner(main, true);
        // With the camera granted, the scanner starts the camera at once.
        assertTrue(scanner.scannerView.isCameraStarted());

        // A link whose path holds an @ public id opens that app.
        scanner.scannerView.onFrameDecoded("https://www.showcase.example/@museu", me.dm7.barcodescanner.zbar.BarcodeFormat.QRCODE);
        assertEquals("@museu", TestEnv.nextStarted(main).getStringExtra("APP_PUBLIC_ID"));

        // Handling a code turns scanning off, so it is switched back on before each further frame.
        scanner.scanEnabled = true;
        scanner.scannerView.onFrameDecoded("https://www.palamos.example/agenda", me.dm7.barcodescanner.zbar.BarcodeFormat.QRCODE);
        Intent browser = TestEnv.nextStarted(main);
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("https://www.palamos.example/agenda", browser.getDataString());

        scanner.scanEnabled = true;
        // Text that is neither an app link nor a web address gives an error dialog and leaves
        // scanning off.
        scanner.scannerView.onFrameDecoded("hola", me.dm7.barcodescanner.zbar.BarcodeFormat.QRCODE);
        AlertDialog error = TestEnv.dialog();
        assertEquals(main.getString(R.string.qr_error), shadowOf(error).getMessage().toString());
        assertFalse(scanner.scanEnabled);
        error.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Dismissing the error switches scanning back on.
        TestEnv.waitFor(() -> scanner.scanEnabled);
        assertNotNull(shadowOf(main).getOptionsMenu().findItem(R.id.qr_action_flash));
    }

    /** The device's media store, which decodes the picture a picker returns. */
    @org.robolectric.annotation.Implements(android.provider.MediaStore.Images.Media.class)
    public static class DeviceMediaStore {
        @org.robolectric.annotation.Implementation
        protected static android.graphics.Bitmap getBitmap(android.content.ContentResolver resolver, Uri uri) throws java.io.IOException {
            try (java.io.InputStream in = resolver.openInputStream(uri)) {
                return android.graphics.BitmapFactory.decodeStream(in);
            }
        }
    }

    @Test
    @org.robolectric.annotation.Config(shadows = DeviceMediaStore.class)
    public void aPickedPictureIsDecodedOrReportsThatNoCodeWasFound() throws Exception {
        MainActivity main = StartTest.startMain();
        QrScannerFragment scanner = openScanner(main, false);
        // Without a flash the options menu has no flash item.
        assertNull(shadowOf(main).getOptionsMenu().findItem(R.id.qr_action_flash));

        File withCode = qrPicture(new File(main.getCacheDir(), "qr/code.png"), "https://www.showcase.example/@platja");
        // A picked picture arrives through onActivityResult and is decoded with the shadowed
        // getBitmap above.
        scanner.onActivityResult(1, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(withCode)));
        assertEquals("@platja", TestEnv.nextStarted(main).getStringExtra("APP_PUBLIC_ID"));

        scanner.scanEnabled = true;
        File blank = qrPicture(new File(main.getCacheDir(), "qr/blank.png"), null);
        // A blank picture gives the no-code-found dialog.
        scanner.onActivityResult(1, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(blank)));
        assertEquals(main.getString(R.string.qr_not_found), shadowOf(TestEnv.dialog()).getMessage().toString());
    }

    @Test
    public void theCameraIsAskedForOnceAndARefusalShowsThePlaceholder() {
        MainActivity main = StartTest.startMain();
        main.onDrawerItemSelected(2);
        TestEnv.waitFor(() -> main.getFragmentManager().findFragmentById(R.id.container) instanceof QrScannerFragment);
        // Without the camera permission, the first visit asks for it through a REQUEST_PERMISSIONS
        // intent, which goes unanswered.
        Intent ask = TestEnv.nextStarted(main);
        assertTrue(ask.getAction().endsWith("REQUEST_PERMISSIONS"));

        // Refused: the next visit shows the placeholder and does not ask again.
        main.onDrawerItemSelected(0);
        TestEnv.waitFor(() -> true);
        main.onDrawerItemSelected(2);
        TestEnv.waitFor(() -> true);
        QrScannerFragment scanner = (QrScannerFragment) main.getFragmentManager().findFragmentById(R.id.container);
        // The placeholder is a plain FrameLayout rather than the scanner view.
        assertNull(scanner.getView().findViewById(R.id.map));
        assertFalse(scanner.getView() instanceof me.dm7.barcodescanner.zbar.ZBarScannerView);
        assertTrue(scanner.getView() instanceof android.widget.FrameLayout);
        // No second permission request is started.
        assertNull(shadowOf(main).getNextStartedActivity());
    }
}
