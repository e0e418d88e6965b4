/*
 * Drives component layouts, map contents and the contact form inside AppActivity against the
 * replacement server. It checks both what is shown and what the server receives. Each test starts
 * a server and a loaded activity, and stops the server afterwards. The helpers find views of a
 * class in a view tree, lay out a list at its current size, wait for a map fragment and return its
 * GoogleMap, and press the form's send button by its label. Form tests read submitted forms from
 * server.forms, and one edits the served app data in server.apps so a later send is refused.
 */
package app.content;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.location.Location;
import android.location.LocationManager;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.cyvibex.core.activity.AppActivity;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.model.Marker;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.List;

import app.resources.IdResources;
import b.e.a.g.MultiSpinner;
import replacementserver.ReplacementServer;
import testsupport.TestEnv;

import static app.content.AppScreenTest.appFragment;
import static app.content.AppScreenTest.content;
import static app.content.AppScreenTest.openLoaded;
import static app.content.AppScreenTest.show;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Component layouts (ly), map contents (mp) and the contact form (cf). */
@RunWith(RobolectricTestRunner.class)
public class LayoutMapFormTest {
    private ReplacementServer server;
    private AppActivity activity;

    @Before
    public void setUp() throws Exception {
        server = TestEnv.startServer();
        activity = openLoaded("@palamos");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Waits until the manager holds a MapFragment, then returns the map of the last one found.
     */
    private static GoogleMap mapOf(android.app.FragmentManager manager) {
        TestEnv.waitFor(() -> {
            for (android.app.Fragment f : manager.getFragments()) if (f instanceof MapFragment) return true;
            return false;
        });
        GoogleMap last = null;
        for (android.app.Fragment f : manager.getFragments()) if (f instanceof MapFragment) last = ((MapFragment) f).getMap();
        return last;
    }

    /**
     * Depth first with the root before its children, so results come in tree order. Tests rely on
     * this when they pick entries by index.
     */
    private static <T extends View> List<T> find(View root, Class<T> kind) {
        List<T> found = new ArrayList<>();
        if (kind.isInstance(root)) found.add(kind.cast(root));
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) found.addAll(find(((ViewGroup) root).getChildAt(i), kind));
        }
        return found;
    }

    /** One layout pass of a list at its current size, as a device's next frame makes. */
    private static void layOut(View view) {
        // Measuring EXACTLY at the current width and height keeps the view's size and only places
        // its children.
        view.measure(View.MeasureSpec.makeMeasureSpec(view.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(view.getHeight(), View.MeasureSpec.EXACTLY));
        view.layout(view.getLeft(), view.getTop(), view.getRight(), view.getBottom());
    }

    /** Taps the contact form's send button. */
    private void pressSend(View form) {
        // Matches the button by its label text. get() throws if no button has that label.
        find(form, android.widget.Button.class).stream()
                .filter(b -> b.getText().toString().equals(activity.getString(com.cyvibex.smartcity.palamos.R.string.contact_form_submit_button)))
                .findFirst().get().performClick();
    }

    @Test
    public void aLayoutShowsEveryComponentKindAndOpensALinkOnce() {
        RecyclerFragment layout = show(activity, "palPortada", RecyclerFragment.class);
        RecyclerView main = (RecyclerView) layout.getView().findViewById(IdResources.recyclerView);
        RecyclerView header = (RecyclerView) layout.getView().findViewById(IdResources.recyclerViewHeader);
        // Both lists are laid out by hand because their child views exist only after a layout
        // pass.
        layOut(main);
        layOut(header);
        // The portada holds five components.
        assertEquals(5, main.getAdapter().getItemCount());
        assertEquals("Bienvenidos a Palamós", ((TextView) header.getChildAt(0).findViewById(IdResources.textView)).getText().toString());
        // The blurred-image request is matched by prefix because its path continues after the
        // image id.
        TestEnv.waitFor(() -> server.requests.stream().anyMatch(r -> r.startsWith("GET resource/image_custom_blur/foto-1/")));

        // Component 2 holds two rows of buttons.
        LinearLayout buttons = (LinearLayout) main.getChildAt(2).findViewById(IdResources.layoutButtons);
        assertEquals(2, buttons.getChildCount());
        int shown = 0;
        // Tagged buttons are counted as shown; four are expected.
        for (View cell : find(buttons, android.widget.ImageButton.class)) if (cell.getTag() != null) shown++;
        assertEquals(4, shown);


        // Bound twice before its map is added, the map cell adds one map with its own marker and
        // its source's, at the height it gives.
        main.scrollToPosition(4);
        // Scrolling, laying out, rebinding and laying out again binds the map cell twice before
        // its map is added.
        layOut(main);
        main.getAdapter().notifyDataSetChanged();
        layOut(main);
        GoogleMap map = mapOf(appFragment(activity).getChildFragmentManager());
        // One marker is the cell's own and one comes from its source.
        TestEnv.waitFor(() -> map.getMarkers().size() == 2);
        View mapCell = main.findViewHolderForAdapterPosition(4).itemView.findViewById(IdResources.layoutMap);
        // The height is given in dp. With a density of 1.5, 150 becomes 225 px, and the int cast
        // drops any fraction.
        assertEquals((int) (150 * activity.getResources().getDisplayMetrics().density), mapCell.getLayoutParams().height);

        // Scrolled back, and the list rebound: the row's holder is bound again before the tap.
        main.scrollToPosition(0);
        layOut(main);
        main.getAdapter().notifyDataSetChanged();
        layOut(main);
        // The view at position 3 is itself a RecyclerView row.
        RecyclerView row = (RecyclerView) main.findViewHolderForAdapterPosition(3).itemView;
        // The row's two cells stand side by side, and its chevron after them.
        assertEquals(3, row.getChildCount());
        assertEquals(row.getChildAt(0).getRight(), row.getChildAt(1).getLeft());
        assertEquals(row.getChildAt(1).getRight(), row.getChildAt(2).getLeft());
        // The chevron starts inside the row's right padding.
        assertTrue(row.getChildAt(2).getLeft() < row.getWidth() - row.getPaddingRight());
        // Counting back-stack entries before and after the tap shows the link opened once.
        int before = activity.getFragmentManager().getBackStackEntryCount();
        long now = SystemClock.uptimeMillis();
        // A down and an up at (5, 5), 10 ms apart, make a tap on the row.
        row.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, 5, 0));
        row.dispatchTouchEvent(MotionEvent.obtain(now, now + 10, MotionEvent.ACTION_UP, 5, 5, 0));
        TestEnv.waitFor(() -> content(activity) instanceof ContactFragment);
        assertEquals(before + 1, activity.getFragmentManager().getBackStackEntryCount());
    }

    @Test
    public void componentMarginsFollowLeftTopRightBottom() throws Exception {
        // A single map component, kind m, with each margin side given its own value.
        org.json.JSONObject data = new org.json.JSONObject("{\"kind\":\"m\",\"size\":\"m\",\"layoutParamsWidth\":300,"
                + "\"margin\":{\"left\":1,\"top\":2,\"right\":3,\"bottom\":4},\"items\":[]}");
        // The adapter is built directly with the one component, an empty second array and a
        // callback that does nothing.
        app.ui.components.ComponentAdapter adapter = new app.ui.components.ComponentAdapter(
                new org.json.JSONArray().put(data), new org.json.JSONArray(), appFragment(activity), controller -> { });
        RecyclerView.ViewHolder holder = adapter.onCreateViewHolder(new android.widget.FrameLayout(activity), adapter.getItemViewType(0));
        adapter.onBindViewHolder(holder, 0);
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) holder.itemView.findViewById(IdResources.layoutMap).getLayoutParams();
        float density = activity.getResources().getDisplayMetrics().density;
        // Each margin is multiplied by density and truncated. With density 2, the values 1, 2, 3
        // and 4 become 2, 4, 6 and 8 px.
        assertEquals((int) (1 * density), params.leftMargin);
        assertEquals((int) (2 * density), params.topMargin);
        assertEquals((int) (3 * density), params.rightMargin);
        assertEquals((int) (4 * density), params.bottomMargin);
    }

    @Test
    public void aMapDrawsVisibleMarkersTracksAndSourcesAndOpensTheirLinks() {
        MapViewFragment content = show(activity, "palMapa", MapViewFragment.class);
        GoogleMap map = mapOf(content.getChildFragmentManager());
        // Three markers and one three-point track are drawn. The camera is centred near latitude
        // 41.846.
        TestEnv.waitFor(() -> map.getMarkers().size() == 3);
        assertEquals(1, map.getPolylines().size());
        assertEquals(3, map.getPolylines().get(0).getPoints().size());
        assertEquals(41.846, map.getCameraPosition().target.latitude, 0.003);

        // The titled marker and the untitled one are told apart by their titles.
        Marker town = null, plain = null;
        for (Marker m : map.getMarkers()) {
            if ("Ayuntamiento".equals(m.getTitle())) town = m;
            if (m.getTitle() == null) plain = m;
        }
        // clickMarker returns false for the titled marker, and tapping its info window opens the
        // linked contact.
        assertFalse(map.clickMarker(town));
        map.clickInfoWindow(town);
        TestEnv.waitFor(() -> content(activity) instanceof ContactFragment);
        activity.onBackPressed();
        TestEnv.waitFor(() -> content(activity) instanceof MapViewFragment);
        GoogleMap again = mapOf(content(activity).getChildFragmentManager());
        TestEnv.waitFor(() -> again.getMarkers().size() == 3);
        for (Marker m : again.getMarkers()) if (m.getTitle() == null) plain = m;
        // The untitled marker handles its own click, returning true, and opens its link directly.
        assertTrue(again.clickMarker(plain));
        TestEnv.waitFor(() -> content(activity) instanceof ImageFragment);
        activity.onBackPressed();
        TestEnv.waitFor(() -> content(activity) instanceof MapViewFragment);
        // Only one child fragment remains after returning to the map screen.
        assertEquals(1, content(activity).getChildFragmentManager().getFragments().size());

        shadowOf(activity).clickMenuItem(IdResources.action_map_type);
        AlertDialog types = TestEnv.dialog();
        // Item 1 of the map-type dialog selects the satellite type. The empty wait lets that
        // change run.
        shadowOf(types).clickOnItem(1);
        TestEnv.waitFor(() -> true);
        assertEquals(GoogleMap.MAP_TYPE_SATELLITE, mapOf(content(activity).getChildFragmentManager()).getMapType());
    }

    @Test
    public void theFormChecksItsFieldsSendsTheValuesWithTheLocationAndCloses() {
        ContactFormFragment form = show(activity, "palFormulario", ContactFormFragment.class);
        View root = form.getView();
        List<EditText> texts = find(root, EditText.class);
        MultiSpinner areas = find(root, MultiSpinner.class).get(0);
        Spinner topic = null;
        for (Spinner s : find(root, Spinner.class)) if (!(s instanceof MultiSpinner)) topic = s;
        // The form has three text fields, a multi-choice list and a topic spinner that starts on
        // Otros. The topic spinner is the last plain Spinner found.
        assertEquals(3, texts.size());
        assertEquals("Otros", topic.getSelectedItem().toString());
        // The first checkbox starts checked.
        assertTrue(find(root, CheckBox.class).get(0).isChecked());

        Runnable submit = () -> pressSend(root);
        submit.run();
        // Sending with the first field empty marks it with an error, and nothing reaches the
        // server.
        assertNotNull(texts.get(0).getError());
        assertTrue(server.forms.isEmpty());

        texts.get(0).setText("Ana");
        texts.get(1).setText("Farola rota");
        areas.performClick();
        AlertDialog choices = areas.getDialog();
        shadowOf(choices).clickOnItem(0);
        shadowOf(choices).clickOnItem(1);
        // Reset so a dialog opened by the third choice can be seen. After that choice, the
        // selection stays at two and a dialog is showing.
        ShadowAlertDialog.reset();
        shadowOf(choices).clickOnItem(2);
        assertEquals(List.of("Centro", "Puerto"), areas.getSelectedStrings());
        assertTrue(TestEnv.dialog().isShowing());
        choices.dismiss();

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager locations = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        // West of Greenwich, as in Madrid.
        here.setLatitude(40.4168);
        here.setLongitude(-3.7038);
        shadowOf(locations).simulateLocation(here);

        ShadowAlertDialog.reset();
        // Reset so the dialog shown on sending is read. Its positive button is then pressed.
        submit.run();
        TestEnv.dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestEnv.waitFor(() -> !server.forms.isEmpty());
        // The sent form is keyed by content id. Value 0 is the name and value 4 is the
        // multi-choice, joined with ", ". The geo object carries the simulated longitude.
        JsonObject sent = server.forms.get(0).getAsJsonObject("palFormulario");
        assertEquals("Ana", sent.getAsJsonArray("values").get(0).getAsString());
        assertEquals("Centro, Puerto", sent.getAsJsonArray("values").get(4).getAsString());
        assertEquals(-3.7038, sent.getAsJsonObject("geo").get("lon").getAsDouble(), 1e-6);

        // Pressing the next dialog's positive button closes the form screen.
        TestEnv.dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestEnv.waitFor(() -> !(content(activity) instanceof ContactFormFragment));
    }

    @Test
    public void aFormSentWithoutTheDeclinedLocationOrRefusedByTheServer() throws Exception {
        ContactFormFragment form = show(activity, "palFormulario", ContactFormFragment.class);
        // The served form data is edited in place, first to version 3 and later back to 2.
        JsonObject data = server.apps.get(0).getAsJsonObject().getAsJsonObject("contents").getAsJsonObject("palFormulario")
                .getAsJsonObject("data");
        data.addProperty("version", "3");
        List<EditText> texts = find(form.getView(), EditText.class);
        // The third field's hint marks it as optional.
        assertEquals("Observaciones (Opcional)", texts.get(2).getHint().toString());
        texts.get(0).setText("Ana");
        texts.get(1).setText("Hola");
        MultiSpinner areas = find(form.getView(), MultiSpinner.class).get(0);
        areas.performClick();
        shadowOf(areas.getDialog()).clickOnItem(0);
        areas.getDialog().dismiss();
        // Each run presses send and reads the dialog that opens. It resets the shadow so the next
        // dialog read is a new one, declines with the negative button and waits for the dialog to
        // close.
        Runnable sendDecliningTheLocation = () -> {
            ShadowAlertDialog.reset();
            pressSend(form.getView());
            AlertDialog where = TestEnv.dialog();
            ShadowAlertDialog.reset();
            where.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
            TestEnv.waitFor(() -> !where.isShowing());
        };

        sendDecliningTheLocation.run();
        AlertDialog refused = TestEnv.dialog();
        // With version 3, the send is refused with a message asking to reopen the form. Nothing is
        // stored and the form stays open.
        assertEquals("El formulario ha cambiado: vuelve a abrirlo", shadowOf(refused).getMessage().toString());
        assertTrue(server.forms.isEmpty());
        assertTrue(content(activity) instanceof ContactFormFragment);
        refused.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        // Back at version 2 the send succeeds, and the declined location leaves no geo object in
        // the form.
        data.addProperty("version", "2");
        sendDecliningTheLocation.run();
        TestEnv.waitFor(() -> !server.forms.isEmpty());
        assertFalse(server.forms.get(0).getAsJsonObject("palFormulario").has("geo"));
    }
}
