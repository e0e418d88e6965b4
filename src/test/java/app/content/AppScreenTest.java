/*
 * Robolectric tests of the app screen, AppActivity, run against a ReplacementServer that is
 * started before and stopped after each test. Helpers open the activity with an app id, find the
 * app fragment in appContainer and the current content in contentContainer, and poll with
 * TestEnv.waitFor until loading finishes. The tests cover the toolbar and first content, offline
 * fallbacks, refused apps, the options menu, locale choice, consent and the back stack. Dialogs
 * are read through TestEnv.dialog.
 */
package app.content;

import android.app.AlertDialog;
import android.app.Fragment;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.content.LocalBroadcastManager;
import android.view.Menu;
import android.view.View;
import android.widget.TextView;

import com.cyvibex.core.activity.AppActivity;
import com.cyvibex.core.model.ApiClient;
import com.cyvibex.core.model.AppConfig;
import com.cyvibex.core.model.AppList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.List;

import app.resources.IdResources;
import replacementserver.ReplacementServer;
import testsupport.TestEnv;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AppScreenTest {
    private ReplacementServer server;

    @Before
    public void setUp() throws Exception {
        server = TestEnv.startServer();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** AppActivity started as MainActivity starts it, for an app id. */
    static AppActivity open(String appId) {
        // The id goes in the APP_PUBLIC_ID extra with its leading "@", e.g. "@palamos".
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AppActivity.class).putExtra("APP_PUBLIC_ID", appId);
        // setup() drives the activity through create, start and resume, so its fragments are
        // attached on return.
        return Robolectric.buildActivity(AppActivity.class, intent).setup().get();
    }

    static AppFragment appFragment(AppActivity activity) {
        return (AppFragment) activity.getFragmentManager().findFragmentById(IdResources.appContainer);
    }

    static AppActivity openLoaded(String appId) {
        AppActivity activity = open(appId);
        // Loaded means the app fragment holds an app and some content fragment is in place.
        TestEnv.waitFor(() -> appFragment(activity).getApp() != null && content(activity) != null);
        return activity;
    }

    /** Asks the app screen for a content and waits until it shows, as the given kind. */
    static <T> T show(AppActivity activity, String contentId, Class<T> kind) {
        // The content id is passed with a leading "-", so "palTexto" becomes "-palTexto", as the
        // back-stack test does by hand.
        appFragment(activity).showContentById("-" + contentId);
        // Waiting on the type rather than on non-null skips past content that was already showing.
        TestEnv.waitFor(() -> kind.isInstance(content(activity)));
        return kind.cast(content(activity));
    }

    static Fragment content(AppActivity activity) {
        return activity.getFragmentManager().findFragmentById(IdResources.contentContainer);
    }


    private static String text(AppActivity activity, int id) {
        return ((TextView) appFragment(activity).getView().findViewById(id)).getText().toString();
    }

    @Test
    public void openingAnAppShowsItsTitleHeaderThemeAndDefaultContent() {
        // Registered before opening so that the broadcast sent while the app loads is recorded.
        List<Intent> willShow = new ArrayList<>();
        LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication()).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                willShow.add(intent);
            }
        }, new IntentFilter("APP_WILL_SHOW"));

        AppActivity activity = openLoaded("@palamos");
        assertEquals("Palamós", activity.getToolbar().getTitle().toString());
        assertEquals(0xFF1E5A8C, ((ColorDrawable) activity.getToolbar().getBackground()).getColor());
        assertEquals(View.VISIBLE, appFragment(activity).getView().findViewById(IdResources.imageViewInfoBackground).getVisibility());
        assertTrue(content(activity) instanceof DetailListFragment);

        // Exactly one APP_WILL_SHOW is expected, and its public id drops the leading "@" of the
        // opened id.
        assertEquals(1, willShow.size());
        assertEquals("palamos", willShow.get(0).getStringExtra("APP_WILL_SHOW_PUBLIC_ID"));
        assertEquals("Palamós", willShow.get(0).getStringExtra("APP_WILL_SHOW_TITLE"));
        assertEquals(1, willShow.get(0).getIntExtra("APP_WILL_SHOW_ACTIVITY", 0));
    }

    @Test
    public void aServerThatIsDownOffersTheStoredCopyOrARetry() throws Exception {
        // Opening @museu once while the server is up leaves a stored copy for the offline run.
        AppActivity first = openLoaded("@museu");
        first.finish();
        server.stop();
        Thread.sleep(2100);

        AppActivity offline = open("@museu");
        // With the server down, the screen shows a dialog whose negative button offers browsing
        // offline; content still appears without pressing it.
        AlertDialog stored = TestEnv.dialog();
        assertEquals(activityString(offline, com.cyvibex.smartcity.palamos.R.string.dialog_browse_offline),
                stored.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
        TestEnv.waitFor(() -> content(offline) != null);

        // Clears the shadow's record of shown dialogs, so the next dialog read belongs to the
        // @platja screen.
        ShadowAlertDialog.reset();
        AppActivity noCopy = open("@platja");
        TestEnv.dialog();
        // @platja was not loaded earlier in this test, so there is no stored copy: the info text
        // turns into the retry label and becomes clickable.
        TestEnv.waitFor(() -> activityString(noCopy, com.cyvibex.smartcity.palamos.R.string.dialog_button_retry).equals(text(noCopy, IdResources.textViewInfo)));
        assertTrue(appFragment(noCopy).getView().findViewById(IdResources.textViewInfo).hasOnClickListeners());
    }

    private static String activityString(AppActivity activity, int id) {
        return activity.getString(id);
    }

    @Test
    public void anUnknownAppAndAnAppOfAnotherParentAreRefused() {
        // An id the server doesn't know ends with a dialog and the not-exists message in the info
        // text.
        AppActivity unknown = open("@nadie");
        TestEnv.dialog();
        TestEnv.waitFor(() -> unknown.getString(com.cyvibex.smartcity.palamos.R.string.dialog_content_not_exists).equals(text(unknown, IdResources.textViewInfo)));

        ShadowAlertDialog.reset();
        // An app of another parent shows the not-parent message; confirming its dialog opens the
        // app's web address, ApiClient.baseUrl plus the id.
        AppActivity other = open("@otra-ciudad");
        TestEnv.waitFor(() -> other.getString(com.cyvibex.smartcity.palamos.R.string.dialog_app_not_parent).equals(text(other, IdResources.textViewInfo)));
        TestEnv.dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestEnv.waitFor(() -> true);
        Intent browser = shadowOf(other).getNextStartedActivity();
        assertEquals(ApiClient.baseUrl + "@otra-ciudad", browser.getDataString());
    }

    private static Menu menu(AppActivity activity) {
        return shadowOf(activity).getOptionsMenu();
    }

    private static Intent select(AppActivity activity, int itemId) {
        // Clicks a menu item and returns the next activity it started, or null when it started
        // none.
        shadowOf(activity).clickMenuItem(itemId);
        TestEnv.waitFor(() -> true);
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void theOptionsMenuActsOnTheAppAndHidesItemsWithoutData() {
        AppActivity activity = openLoaded("@palamos");
        Menu menu = menu(activity);
        // A non-favorite app shows only the add item. After adding, the add item hides, and
        // removing clears the flag again.
        assertTrue(menu.findItem(IdResources.action_add_favorites).isVisible());
        assertFalse(menu.findItem(IdResources.action_remove_favorites).isVisible());

        Intent share = select(activity, IdResources.action_share);
        assertEquals(Intent.ACTION_CHOOSER, share.getAction());
        // Share wraps a send intent in a chooser, and the wrapped text ends with the app's web
        // address.
        assertTrue(((Intent) share.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT).endsWith(ApiClient.baseUrl + "@palamos"));

        select(activity, IdResources.action_add_favorites);
        assertTrue(AppList.getInstance().getApp("palamos").isFavorite());
        assertFalse(menu.findItem(IdResources.action_add_favorites).isVisible());
        select(activity, IdResources.action_remove_favorites);
        assertFalse(AppList.getInstance().getApp("palamos").isFavorite());

        // The email, phone, map and contact items each start an intent built from the app's data;
        // the map item, for example, gives a geo URI that begins with the app's coordinates.
        assertArrayEquals(new String[]{"info@palamos.example"}, select(activity, IdResources.action_email).getStringArrayExtra(Intent.EXTRA_EMAIL));
        assertEquals("tel:972600500", select(activity, IdResources.action_phone).getDataString());
        assertTrue(select(activity, IdResources.action_map).getDataString().startsWith("geo:41.8467,3.1292"));
        assertEquals("972600500", select(activity, IdResources.action_contact).getStringExtra(android.provider.ContactsContract.Intents.Insert.PHONE));
        select(activity, IdResources.action_locale);
        // The locale item answers with a dialog rather than an intent.
        assertTrue(TestEnv.dialog().isShowing());

        AppActivity beach = openLoaded("@platja");
        // Items for missing data are removed from the menu, so findItem returns null for them,
        // while the map item stays.
        assertNull(menu(beach).findItem(IdResources.action_email));
        assertNull(menu(beach).findItem(IdResources.action_phone));
        assertNull(menu(beach).findItem(IdResources.action_locale));
        assertNotNull(menu(beach).findItem(IdResources.action_map));
    }

    @Test
    public void anAppWithSeveralLocalesAsksForOneAndKeepsIt() {
        AppActivity activity = open("@festival");
        AlertDialog languages = TestEnv.dialog();
        // @festival has three locales, so the screen asks first; item 1 selects "ca", and the
        // content shown is the one tagged "fesCa".
        assertEquals(3, languages.getListView().getCount());
        shadowOf(languages).clickOnItem(1);
        TestEnv.waitFor(() -> content(activity) != null);
        assertEquals("ca", AppConfig.getLoadedInstance().getLocaleCode());
        assertEquals("fesCa", content(activity).getTag());
    }

    @Test
    public void contentWaitsForRgpdConsentWhichIsStored() {
        AppActivity activity = open("@mercat");
        AlertDialog consent = TestEnv.dialog();
        // No content is placed while the consent dialog waits; accepting it stores the
        // confirmation on the app.
        assertNull(content(activity));
        consent.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestEnv.waitFor(() -> content(activity) != null);
        assertTrue(AppList.getInstance().getApp("mercat").hasConfirmedRGPD());
    }

    @Test
    public void backPopsTheContentStackThenClosesTheScreen() {
        AppActivity activity = openLoaded("@palamos");
        appFragment(activity).showContentById("-palTexto");
        TestEnv.waitFor(() -> content(activity) instanceof TextFragment);
        // Back from a pushed content pops to the default content without closing the screen.
        activity.onBackPressed();
        TestEnv.waitFor(() -> content(activity) instanceof DetailListFragment);
        assertFalse(activity.isFinishing());
        // Choosing the default content again returns to the root.
        appFragment(activity).showContentById("-palTexto");
        TestEnv.waitFor(() -> content(activity) instanceof TextFragment);
        appFragment(activity).showContentById("-palInicio");
        TestEnv.waitFor(() -> content(activity) instanceof DetailListFragment);
        // Returning to the default content leaves an empty back stack, so the next back finishes
        // the activity.
        assertEquals(0, activity.getFragmentManager().getBackStackEntryCount());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }
}
