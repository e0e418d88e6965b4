/*
 * Acts as the main screen: it takes drawer positions from NavigationDrawerFragment and swaps the
 * matching section fragment into the container. Each section is created on first use and reused
 * afterwards. Broadcasts for showing, scanning, opening and related apps are registered in
 * onResume and unregistered in onPause, so they reach the activity only while it is resumed. Ids
 * from push messages or openContentById go into the home fragment when the home app owns the
 * content. Otherwise they go to position 7, which either hosts the other app in place or starts
 * AppActivity.
 */
package com.cyvibex.app;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;

import app.content.AppFragment;
import app.host.ToolbarHost;
import app.state.ObjectHolder;
import app.incidences.callback.SectionHost;
import app.incidence.AppBootstrap;
import app.incidence.Category;
import app.incidences.ui.IncidencesFragment;
import lib.startup.core.hook.StartupHook;

import com.cyvibex.core.activity.AppActivity;
import com.cyvibex.core.activity.GiActivity;
import com.cyvibex.core.model.AppConfig;
import com.cyvibex.core.model.AppInitializer;
import com.cyvibex.core.model.FileChooserHolder;
import com.cyvibex.core.model.ApiClient;
import com.cyvibex.core.model.PushMessage;
import com.cyvibex.core.model.PushStore;
import com.cyvibex.core.model.ThemeColors;
import com.cyvibex.smartcity.palamos.R;

/**
 * Hosts the navigation drawer and swaps sections into R.id.container. Drawer positions are 0 home,
 * 1 search, 2 QR scanner, 3 favorites, 4 recent, 5 notifications, 6 incidences, 7 another app and
 * 8 the language dialog.
 */
public class MainActivity extends AppCompatActivity implements ToolbarHost, SectionHost, NavigationDrawerFragment.NavigationDrawerCallbacks {

    private FrameLayout firstSeparator;
    private Button mainButton;
    FrameLayout lastSeparator;
    Button secondaryButton;
    NavigationDrawerFragment drawerFragment;
    private Toolbar toolbar;
    /**
     * When true, the next back press with the menu enabled and the drawer closed returns to home,
     * and the flag is reset.
     */
    Boolean backToHome = false;

    /**
     * Fragments
     */
    AppFragment homeFragment;
    SearchFragment searchFragment;
    private QrScannerFragment qrScannerFragment;
    private RecentAppsFragment recentAppsFragment;
    private NotificationsFragment notificationsFragment;
    private FavoritesFragment favoritesFragment;
    private IncidencesFragment incidencesFragment;
    private AppFragment appFragment;
    /**
     * Recorded by openAppById for the next position-7 selection; it is not cleared after use, so a
     * later position 7 opens the same id again.
     */
    private String pendingAppId;
    /**
     * The fragment last committed to R.id.container; onDrawerItemSelected uses it to skip
     * replacing a section with itself, and onBackPressed compares it with the search fragment.
     */
    private Fragment currentFragment = null;

    /**
     * Each receiver is created once per activity, because onPause must pass the same instances to
     * unregisterReceiver that onResume registered.
     */
    private BroadcastReceiver appWillShowReceiver = new AppWillShowReceiver(this);
    private BroadcastReceiver validQrReceiver = new QrScannedReceiver(this);
    private BroadcastReceiver openAppReceiver = new OpenAppReceiver(this);
    private BroadcastReceiver actionReceiver = new ActionReceiver(this);
    private BroadcastReceiver appRelatedReceiver = new AppRelatedReceiver(this);


    @Override
    protected void onCreate(Bundle savedInstanceState) {

        StartupHook.attach(this);

        super.onCreate(savedInstanceState);
        // Initialization runs before any AppConfig.getLoadedInstance call in this method.
        AppInitializer.initialize(getApplicationContext());

        setContentView(R.layout.activity_main);

        // The drawer fragment is declared in the layout, so it can only be found after
        // setContentView.
        drawerFragment = (NavigationDrawerFragment) getFragmentManager().findFragmentById(R.id.navigation_drawer);

        mainButton = (Button) findViewById(R.id.buttonMain);
        firstSeparator = (FrameLayout) findViewById(R.id.firstSeparator);
        secondaryButton =  (Button) findViewById(R.id.buttonSecondary);
        lastSeparator = (FrameLayout) findViewById(R.id.lastSeparator);

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // When there is no public id, the home button and the separator after it are hidden.
        if (!AppConfig.getLoadedInstance().hasPublicId())
        {
            mainButton.setVisibility(View.GONE);
            firstSeparator.setVisibility(View.GONE);
        }

        // setUp needs the toolbar, so it runs after setSupportActionBar has installed it.
        drawerFragment.setUp(
                R.id.navigation_drawer,
                (DrawerLayout) findViewById(R.id.drawer_layout),
                toolbar);


        // The ThemeColors instance is not kept; only the work its constructor does matters.
        new ThemeColors(this, AppConfig.getLoadedInstance().getBaseColorValue());

        // Request permissions if needed
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
            if (checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED)
                requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                        1);
    }

    @Override
    protected void onPause() {
        super.onPause();

        // Removing all five receivers here pairs with onResume, so no broadcast is handled while
        // the activity is paused.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(appWillShowReceiver);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(validQrReceiver);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(openAppReceiver);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(appRelatedReceiver);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(actionReceiver);

        AppInitializer.stopLocationTracking(this.getApplicationContext());

    }

    @Override
    protected void onResume() {
        super.onResume();

        LocalBroadcastManager.getInstance(this).registerReceiver(appWillShowReceiver, new IntentFilter("APP_WILL_SHOW"));
        LocalBroadcastManager.getInstance(this).registerReceiver(validQrReceiver, new IntentFilter("VALID_QR_SCANNED"));
        LocalBroadcastManager.getInstance(this).registerReceiver(openAppReceiver, new IntentFilter("OPEN_APP"));
        LocalBroadcastManager.getInstance(this).registerReceiver(appRelatedReceiver, new IntentFilter("APP_RELATED"));
        LocalBroadcastManager.getInstance(this).registerReceiver(actionReceiver, new IntentFilter("ACTION"));

        // Both run on every resume, so a push message stored while the activity was in the
        // background is shown as soon as it returns.
        updateLocaleButton();
        showPendingNotification();
    }

    @Override
    public void setTitle(int titleId) {
        // Titles given by resource id also clear the subtitle. Titles passed straight to setToolbarTitle
        // leave it as it is.
        if (toolbar != null)
        {
            toolbar.setTitle(titleId);
            toolbar.setSubtitle("");
            setToolbarTitle(getString(titleId));
        }
    }

    @Override
    public void setToolbarTitle(String title) {
        if (toolbar != null)
            toolbar.setTitle(title);
    }

    @Override
    public Toolbar getToolbar() {
        return toolbar;
    }

    /**
     * Shows the drawer's locale button only when the home fragment has loaded an app with a
     * non-empty locale list; before home is first opened, the button is hidden.
     */
    final void updateLocaleButton()
    {
        if (this.homeFragment != null && this.homeFragment.getApp() != null && this.homeFragment.getApp().getLocales().length() > 0)
            drawerFragment.showLocaleButton();
        else
            drawerFragment.hideLocaleButton();
    }

    private void showPendingNotification()
    {
        // A null result means nothing is pending, and then no dialog appears.
        PushMessage msg = new PushStore(this).takePendingMessage();

        if (msg != null)
        {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(R.string.notification).setMessage(msg.message)
                    .setPositiveButton(android.R.string.ok,  (dialog, id) -> {
                        // Content owned by the home app opens inside home. Any other target id is
                        // opened as a separate app. content and incidence must be non-null;
                        // empty means "none".
                        if (!msg.content.isEmpty())
                            if (homeFragment != null && homeFragment.getApp() != null && homeFragment.getApp().checkOwnContentId(msg.content))
                            {
                                // Home is selected first so that it is the fragment in the
                                // container when the content is requested.
                                onDrawerItemSelected(0);
                                homeFragment.showContentById(msg.content);
                            }
                            else
                                openAppById(msg.content);

                        // This runs after the target step, so when both ids are set the user ends
                        // on incidences.
                        if (!msg.incidence.isEmpty()) {
                            onDrawerItemSelected(6);
                        }
                          });

            builder.show();
        }
    }

    /**
     * Sends a null id, or one equal to getPublicIdReference(), to home at position 0. Any other id
     * is stored in pendingAppId and position 7 is selected. For example, an id that differs from
     * the public id reference becomes pendingAppId and is opened at position 7.
     */
    final void openAppById(String id)
    {
        int position = 0;

        if (id !=null && !id.equals(AppConfig.getLoadedInstance().getPublicIdReference()))
        {
            position = 7;
            pendingAppId = id;
        }

        onDrawerItemSelected(position);
    }



    /**
     * Each case picks a fragment and creates it on first use. Cases 7 and 8, and any unlisted
     * position, can leave fragment null, and then the container is not touched.
     */
    @Override
    public void onDrawerItemSelected(int position) {

        FragmentManager fragmentManager = getFragmentManager();
        Fragment fragment = null;

        switch (position)
        {
            case 0:
                if (homeFragment == null)
                    homeFragment = AppFragment.newInstance(AppConfig.getLoadedInstance().getDefaultContentId() == null ? AppConfig.getLoadedInstance().getPublicIdReference() : AppConfig.getLoadedInstance().getDefaultContentId());

                fragment = homeFragment;
                break;
            case 1:
                if (searchFragment == null)
                {
                    searchFragment = new SearchFragment();
                }
                fragment = searchFragment;
                break;
            case 2:
                if (qrScannerFragment == null)
                    qrScannerFragment = new QrScannerFragment();

                fragment = qrScannerFragment;
                break;
            case 3:
                if (favoritesFragment == null)
                    favoritesFragment = new FavoritesFragment();

                fragment = favoritesFragment;
                break;
            case 4:
                if (recentAppsFragment == null)
                    recentAppsFragment = new RecentAppsFragment();

                fragment = recentAppsFragment;
                break;
            case 5:
                if (notificationsFragment == null)
                    notificationsFragment = new NotificationsFragment();

                fragment = notificationsFragment;
                break;

            case 6:
                if (incidencesFragment == null)
                {
                    // AppBootstrap is started only once, just before the incidences fragment is
                    // first built. Color.parseColor throws if the base colour string is not in a
                    // colour format it accepts.
                    AppBootstrap.start(this, new Category(AppConfig.getLoadedInstance().getGiOwner(), Color.parseColor(AppConfig.getLoadedInstance().getBaseColor())), null);
                    incidencesFragment = new IncidencesFragment();
                }
                fragment = incidencesFragment;
                break;
            case 7:
                // In app-in-app mode a new AppFragment is built on each selection, so it never
                // equals currentFragment and always replaces the container. Otherwise AppActivity
                // is started with the pending id, and the container stays as it is.
                if (AppConfig.getLoadedInstance().isAppInApp())
                {
                    appFragment = AppFragment.newInstance(pendingAppId);
                    if (appFragment != null)
                        fragment = appFragment;
                }
                else if (pendingAppId != null)
                {
                    Intent intent = new Intent(this, AppActivity.class);
                    intent.putExtra("APP_PUBLIC_ID", pendingAppId);
                    startActivity(intent);
                }
                break;
            case 8:
                // The language dialog comes from the home fragment and leaves the container
                // untouched.
                homeFragment.showLanguageDialog();
                break;
        }

        // Reselecting the section already shown does nothing. Transactions are not added to the
        // back stack, so popBackStack never returns to an earlier section.
        if (fragment != null && (this.currentFragment == null || !this.currentFragment.equals(fragment))) {
            this.currentFragment = fragment;
            fragmentManager.beginTransaction()
                    .replace(R.id.container, fragment)
                    .commit();
        }
    }

    @Override
    public void showIncidenceReport()
    {
        // The home app loads asynchronously. Only when it succeeds is the app handed over through
        // ObjectHolder and GiActivity started with the GI owner id; a null app is ignored.
        ApiClient.peekInstance().loadApp(AppConfig.getLoadedInstance().getPublicIdReference(), this, (exception, app) -> {
            if (app != null)
            {
                ObjectHolder.setValue(app);
                Intent intent = new Intent(this, GiActivity.class);
                intent.putExtra("OWNER_ID", AppConfig.getLoadedInstance().getGiOwner());
                startActivity(intent);
            }
        });
    }

    @Override
    public void setSectionTitle(String title) {
        setToolbarTitle(title);
    }


    /**
     * Unlike the push dialog, this path passes the id to home through setPendingContent after
     * switching, rather than showContentById.
     */
    public void openContentById(String contentId)
    {
        if (this.homeFragment != null && this.homeFragment.getApp() != null && this.homeFragment.getApp().checkOwnContentId(contentId))
        {
            this.onDrawerItemSelected(0);
            this.homeFragment.setPendingContent(contentId);
        }
        else
            openAppById(contentId);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent)
    {
        // Request code 1 is handled only while a file chooser callback is waiting; otherwise the
        // result is dropped.
        if(requestCode == 1)
        {
            if(FileChooserHolder.getInstance().filePathCallback == null)
                return;

            Uri results = null;

            if(intent != null && resultCode == Activity.RESULT_OK)
                results = intent.getData();

            // On cancel or missing data, the callback receives null; it is answered only once.
            FileChooserHolder.getInstance().filePathCallback.onReceiveValue(results == null ? null : new Uri[] {results});
            FileChooserHolder.getInstance().filePathCallback = null;
        }
    }

    @Override
    public void onBackPressed() {

        // The checks run in this order: close an open drawer, return home if backToHome is set,
        // pop the back stack, then fall back to search. The search step applies only when search
        // is not already shown, its button is not hidden and close-on-back is off. Only after all
        // of these does the activity leave. With the menu disabled, back always uses the default
        // handling.
        if (AppConfig.getLoadedInstance().isMenuEnabled()) {
            if (this.drawerFragment.isDrawerOpen()) {
                this.drawerFragment.closeDrawer();
            } else if (this.backToHome) {
                this.backToHome = false;
                this.onDrawerItemSelected(0);
            } else if (getFragmentManager().getBackStackEntryCount() > 0) {
                getFragmentManager().popBackStack();
            } else if (getFragmentManager().getBackStackEntryCount() == 0 && !this.currentFragment.equals(this.searchFragment) && !AppConfig.getLoadedInstance().isSearchButtonHidden() && !AppConfig.getLoadedInstance().isCloseOnBack()) {
                this.onDrawerItemSelected(1);
            } else {
                super.onBackPressed();
            }
        }
        else
        {
            super.onBackPressed();
        }
    }
}
