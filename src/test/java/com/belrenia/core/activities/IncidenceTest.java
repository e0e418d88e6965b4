/*
 * Robolectric tests of the incidence report form, run against a replacement server. openForm loads
 * an app through ApiClient, puts it in ObjectHolder, starts GiActivity, follows the intent it
 * launches into IncidenceActivity, and waits until the type spinner holds three types. Gallery is
 * registered as the "media" content provider, so a picked content URI resolves to a JPEG that
 * photo has tagged with GPS EXIF data. Each test fills fields, picks photos or places through
 * result intents, and presses the send menu item. It then checks the toast or dialog message and
 * the contents of the server's incidences map.
 */
package com.belrenia.core.activities;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.cyvibex.core.activity.GiActivity;
import com.cyvibex.core.model.ApiClient;
import com.cyvibex.core.model.App;
import com.cyvibex.core.model.AppInitializer;
import com.cyvibex.smartcity.palamos.R;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.concurrent.atomic.AtomicReference;

import javax.imageio.ImageIO;

import app.incidence.IncidencePreferences;
import app.resources.IdResources;
import app.state.ObjectHolder;
import replacementserver.ReplacementServer;
import testsupport.TestEnv;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class IncidenceTest {
    private ReplacementServer server;

    /** The device's media store, for the pictures a test puts in its gallery. */
    public static class Gallery extends ContentProvider {
        /**
         * Each test sets this before returning a gallery URI; query reads it, and a null value
         * would throw there.
         */
        static File picture;
        @Override public boolean onCreate() { return true; }
        /**
         * Every argument is ignored: any URI gets one row whose data column is the current
         * picture's path.
         */
        @Override public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor cursor = new MatrixCursor(new String[]{MediaStore.Images.Media.DATA});
            cursor.addRow(new Object[]{picture.getAbsolutePath()});
            return cursor;
        }
        @Override public String getType(Uri uri) { return "image/jpeg"; }
        /**
         * The gallery is only read, so writes do nothing.
         */
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    @Before
    public void setUp() throws Exception {
        server = TestEnv.startServer();
        AppInitializer.initialize(RuntimeEnvironment.getApplication());
        Robolectric.setupContentProvider(Gallery.class, "media");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** A JPEG taken at the given place, as a phone's camera writes it. */
    private static File photo(File file, String lat, String lon) throws Exception {
        // ImageIO writes a blank 64x48 JPEG with no EXIF data, so the GPS tags are added
        // afterwards through ExifInterface.
        file.getParentFile().mkdirs();
        ImageIO.write(new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB), "jpg", file);
        ExifInterface exif = new ExifInterface(file.getAbsolutePath());
        // EXIF stores degrees, minutes and seconds as rationals: "41/1,50/1,4884/100" is 41 +
        // 50/60 + 48.84/3600 ≈ 41.8469.
        exif.setAttribute(ExifInterface.TAG_GPS_LATITUDE, lat);
        // The N and E references keep both coordinates positive.
        exif.setAttribute(ExifInterface.TAG_GPS_LATITUDE_REF, "N");
        exif.setAttribute(ExifInterface.TAG_GPS_LONGITUDE, lon);
        exif.setAttribute(ExifInterface.TAG_GPS_LONGITUDE_REF, "E");
        exif.saveAttributes();
        return file;
    }

    /** GiActivity started as the "gi" content starts it, and the report form it opens. */
    private IncidenceActivity openForm() {
        // AtomicReference carries the callback's result back to the polling lambda.
        AtomicReference<App> app = new AtomicReference<>();
        // The error argument is ignored, so a failed load leaves the reference null and the wait
        // does not end on it.
        ApiClient.peekInstance().loadApp("@palamos", RuntimeEnvironment.getApplication(), (e, a) -> app.set(a));
        TestEnv.waitFor(() -> app.get() != null);
        // The app is stored before GiActivity is built, since that activity's intent carries only
        // the owner id.
        ObjectHolder.setValue(app.get());
        GiActivity gi = Robolectric.buildActivity(GiActivity.class, new Intent().putExtra("OWNER_ID", "palamos")).setup().get();
        AtomicReference<Intent> form = new AtomicReference<>();
        // getNextStartedActivity consumes the intent it returns, so the first non-null intent is
        // kept in form. When getAndSet stores it, it returns the old null, and the right side of
        // the || then ends the wait.
        TestEnv.waitFor(() -> (form.get() == null ? form.getAndSet(shadowOf(gi).getNextStartedActivity()) : null) != null || form.get() != null);
        assertEquals(IncidenceActivity.class.getName(), form.get().getComponent().getClassName());
        // GiActivity finishes itself once it has handed over to the form.
        assertTrue(gi.isFinishing());
        // Reusing GiActivity's intent passes its extras on to the form.
        IncidenceActivity activity = Robolectric.buildActivity(IncidenceActivity.class, form.get()).setup().get();
        Spinner types = (Spinner) activity.findViewById(R.id.spinnertype);
        // The types arrive asynchronously after the form is created.
        TestEnv.waitFor(() -> types.getAdapter() != null && types.getAdapter().getCount() == 3);
        return activity;
    }


    private static void send(IncidenceActivity activity) {
        // Sending is only reachable through the options menu item, so the click goes through the
        // shadow activity.
        shadowOf(activity).clickMenuItem(IdResources.action_send);
        // The condition is always true, so this call adds only whatever waitFor does before its
        // first check.
        TestEnv.waitFor(() -> true);
    }

    @Test
    public void aReportWithTypeLocationNotesAndAGalleryPhotoReachesTheHub() throws Exception {
        IncidenceActivity activity = openForm();
        // The first type is selected by default; index 1 is the type the server later records as
        // "Limpieza".
        assertEquals("Alumbrado", ((Spinner) activity.findViewById(R.id.spinnertype)).getSelectedItem());
        ((Spinner) activity.findViewById(R.id.spinnertype)).setSelection(1);
        TestEnv.waitFor(() -> true);
        ((EditText) activity.findViewById(R.id.editTextNotes)).setText("Papelera rota");
        ((EditText) activity.findViewById(R.id.editTextEmail)).setText("ana@correo.example");
        ((EditText) activity.findViewById(R.id.editTextAddress)).setText("Carrer Major 3");

        Gallery.picture = photo(new File(activity.getCacheDir(), "gallery/photo.jpg"), "41/1,50/1,4884/100", "3/1,7/1,4440/100");
        // Robolectric keeps the latest dialog, so it is reset to make TestEnv.dialog return the
        // one this click opens.
        ShadowAlertDialog.reset();
        activity.findViewById(R.id.imageButton1).performClick();
        // Item 1 of the photo chooser picks from the gallery, and item 0 opens the camera.
        shadowOf(TestEnv.dialog()).clickOnItem(1);
        Intent pick = shadowOf(activity).getNextStartedActivity();
        ShadowAlertDialog.reset();
        // The URI's authority routes the form's lookup to Gallery, whose row points at the tagged
        // JPEG.
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/media/7")));
        AlertDialog useGps = TestEnv.dialog();
        // Finding GPS tags in the photo makes the form ask whether to use them as the location;
        // the positive button accepts.
        assertEquals(activity.getString(R.string.incidence_geolocation_detected), shadowOf(useGps).getMessage().toString());
        useGps.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestEnv.waitFor(() -> true);

        send(activity);
        TestEnv.waitFor(activity::isFinishing);
        assertEquals(activity.getString(R.string.incidence_sent), ShadowToast.getTextOfLatestToast());
        assertEquals(1, server.incidences.size());
        JsonObject sent = server.incidences.values().iterator().next();
        assertEquals("Limpieza", sent.getAsJsonObject("type").get("name").getAsString());
        assertEquals("Papelera rota", sent.get("notes").getAsString());
        // 41.847 comes from the EXIF latitude traced in photo: 41 + 0.8333 + 0.0136 ≈ 41.8469.
        assertEquals(41.847, sent.getAsJsonObject("address").getAsJsonObject("geolocation").get("latitude").getAsDouble(), 0.001);
        assertEquals(1, sent.getAsJsonArray("photos").size());
        // The sent incidence's id is kept in IncidencePreferences, and the detail screen's setup
        // waits on that same list.
        assertTrue(IncidencePreferences.getInstance().getAllIdentifiers().contains(sent.get("id").getAsString()));
    }

    @Test
    public void aReportWithoutTypeOrWithoutARequiredFieldIsRefused() throws Exception {
        IncidenceActivity activity = openForm();
        // A photo added and then deleted leaves nothing to send.
        Gallery.picture = photo(new File(activity.getCacheDir(), "gallery/photo.jpg"), "41/1,50/1,4884/100", "3/1,7/1,4440/100");
        activity.findViewById(R.id.imageButton1).performClick();
        shadowOf(TestEnv.dialog()).clickOnItem(1);
        Intent pick = shadowOf(activity).getNextStartedActivity();
        ShadowAlertDialog.reset();
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/media/7")));
        // The negative button declines the photo's GPS location, so no place is taken from it.
        TestEnv.dialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        ShadowAlertDialog.reset();
        // With a photo present, the image button now opens a confirmation whose positive button
        // removes the photo.
        activity.findViewById(R.id.imageButton1).performClick();
        TestEnv.dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestEnv.waitFor(() -> true);
        ShadowAlertDialog.reset();
        ((EditText) activity.findViewById(R.id.editTextAddress)).setText("Carrer Major 3");
        send(activity);
        assertEquals(activity.getString(R.string.incidences_fields_required_message), shadowOf(TestEnv.dialog()).getMessage().toString());

        ShadowAlertDialog.reset();
        ((EditText) activity.findViewById(R.id.editTextNotes)).setText("Sin correo");
        ((EditText) activity.findViewById(R.id.editTextAddress)).setText("Carrer Major 3");
        // Notes and address are now filled but email is still missing, which gives the
        // email-specific message.
        send(activity);
        assertEquals(activity.getString(R.string.incidence_required_email), shadowOf(TestEnv.dialog()).getMessage().toString());
        // Neither refused attempt reached the server.
        assertTrue(server.incidences.isEmpty());

        // The type field is visible to the test, so clearing it reaches the type check, which has
        // its own message.
        activity.incidenceType = null;
        ShadowAlertDialog.reset();
        send(activity);
        assertEquals(activity.getString(R.string.incidences_fields_required_message_type), shadowOf(TestEnv.dialog()).getMessage().toString());
    }

    @Test
    public void aReportSentBeforeTheFormSettingsArriveAndARecreatedStartKeepTheirWay() {
        IncidenceActivity first = openForm();
        // The hub knows no settings for this owner, so the form's bootstrap is not ready.
        app.incidence.Category session = app.incidence.IncidenceClient.getInstance().getSession();
        // A session for an owner the server does not know keeps the colour and device id but
        // leaves the form's settings unloaded.
        app.incidence.IncidenceClient.getInstance().init(first, new app.incidence.Category("nadie", session.getColor(), session.getDeviceId()));
        // The second form is created while that unknown-owner session is active.
        IncidenceActivity activity = Robolectric.buildActivity(IncidenceActivity.class, first.getIntent()).setup().get();
        app.incidence.IncidenceClient.getInstance().init(first, session);
        // The first form's type is copied over, so the second form differs from a normal one only
        // in its missing settings.
        activity.incidenceType = first.incidenceType;
        ((EditText) activity.findViewById(R.id.editTextNotes)).setText("Sin configuración");
        ((EditText) activity.findViewById(R.id.editTextEmail)).setText("ana@correo.example");
        ((EditText) activity.findViewById(R.id.editTextAddress)).setText("Carrer Major 3");
        send(activity);
        // The report still reaches the server although the form's settings never arrived.
        TestEnv.waitFor(() -> server.incidences.size() == 1);

        // GiActivity recreated (a rotation) keeps its owner and stays, here with the hub out of
        // reach so that no answer closes it.
        org.robolectric.android.controller.ActivityController<GiActivity> gi =
                Robolectric.buildActivity(GiActivity.class, new Intent().putExtra("OWNER_ID", "palamos")).create();
        // The server is stopped before recreating, so no reply can make GiActivity finish.
        server.stop();
        // recreate stands for a configuration change such as rotation; the owner id stays in the
        // kept intent.
        gi.recreate();
        assertFalse(gi.get().isFinishing());
    }

    @Test
    public void aPlaceOutsideTheTownIsRefused() {
        IncidenceActivity activity = openForm();
        ((EditText) activity.findViewById(R.id.editTextNotes)).setText("Lejos");
        ((EditText) activity.findViewById(R.id.editTextEmail)).setText("ana@correo.example");
        activity.findViewById(R.id.buttonOpenMap).performClick();
        Intent pick = shadowOf(activity).getNextStartedActivity();
        // The map picker returns the place as CURRENT_LATITUDE and CURRENT_LONGITUDE extras; this
        // point is rejected as outside the area.
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK,
                new Intent().putExtra("CURRENT_LATITUDE", 41.95).putExtra("CURRENT_LONGITUDE", 3.25));
        send(activity);
        assertEquals(activity.getString(R.string.incidence_location_out_of_area), shadowOf(TestEnv.dialog()).getMessage().toString());
        assertTrue(server.incidences.isEmpty());
    }

    @Test
    public void aCameraPhotoIsTakenIntoTheFileProvidersOutput() throws Exception {
        IncidenceActivity activity = openForm();
        // The camera path needs both permissions before it starts an image-capture intent.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // The package manager is given an activity for ACTION_IMAGE_CAPTURE, so the form finds a
        // camera to start.
        android.content.pm.ResolveInfo camera0 = new android.content.pm.ResolveInfo();
        camera0.activityInfo = new android.content.pm.ActivityInfo();
        camera0.activityInfo.packageName = "com.example.camera";
        camera0.activityInfo.name = "com.example.camera.Capture";
        camera0.activityInfo.applicationInfo = new android.content.pm.ApplicationInfo();
        camera0.activityInfo.applicationInfo.packageName = "com.example.camera";
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), camera0);
        // On a device the public Pictures folder lies in external storage, as FileProvider expects.
        File pictures = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        pictures.mkdirs();
        // External storage is rooted at the parent of Pictures, so FileProvider can map files in
        // Pictures to a content URI.
        org.robolectric.shadows.ShadowEnvironment.setExternalStorageDirectory(pictures.getParentFile().toPath());

        activity.findViewById(R.id.imageButton1).performClick();
        // Item 0 of the chooser opens the camera.
        shadowOf(TestEnv.dialog()).clickOnItem(0);
        Intent camera = shadowOf(activity).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        Uri output = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The output URI comes from the app's FileProvider, whose authority is the package name
        // followed by ".provider".
        assertEquals("com.cyvibex.smartcity.palamos.provider", output.getAuthority());

        // The camera writes to EXTRA_OUTPUT and returns no data intent, so null is passed as the
        // result data.
        shadowOf(activity).receiveResult(camera, Activity.RESULT_OK, null);
        // After the capture the photo is attached to the first image button's tag, and the second
        // image slot appears.
        assertNotNull(activity.findViewById(R.id.imageButton1).getTag());
        assertTrue(activity.findViewById(R.id.imageButton2).isShown());
    }

    @Test
    public void theMapPickerReturnsTheChosenPointToTheForm() {
        IncidenceActivity activity = openForm();
        activity.findViewById(R.id.buttonOpenMap).performClick();
        Intent pick = shadowOf(activity).getNextStartedActivity();
        assertEquals(IncidenceMapActivity.class.getName(), pick.getComponent().getClassName());

        // The picker is built from the form's own pick intent, so it receives the same extras.
        IncidenceMapActivity picker = Robolectric.buildActivity(IncidenceMapActivity.class, pick).setup().get();
        MapFragment map = (MapFragment) picker.getFragmentManager().findFragmentById(IdResources.map);
        TestEnv.waitFor(() -> true);
        // The picker returns the camera's target, so the point chosen here reappears in the result
        // extras.
        map.getMap().moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(41.8455, 3.1266), 17));
        shadowOf(picker).clickMenuItem(IdResources.action_set_location);
        // Setting the location finishes the picker with a result intent.
        assertTrue(picker.isFinishing());
        Intent result = shadowOf(picker).getResultIntent();
        assertEquals(41.8455, result.getDoubleExtra("CURRENT_LATITUDE", 0), 1e-9);

        // The result is fed back to the form, which marks the place on its own map.
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, result);
        MapFragment formMap = (MapFragment) activity.getFragmentManager().findFragmentById(IdResources.map);
        // The marker is added asynchronously, so the test waits for exactly one.
        TestEnv.waitFor(() -> formMap.getMap().getMarkers().size() == 1);
        assertEquals(3.1266, formMap.getMap().getMarkers().get(0).getPosition().longitude, 1e-9);
    }
}
