/*
 * Runs app searches and shows the results in an activities tab and, unless the config hides it, a
 * map tab. Query text from the SearchView goes to runSearch, which adds the last known location,
 * calls ApiClient.search, and then refreshes the suggestions cursor and both child fragments.
 * Child fragments are created lazily by showTab and dropped with the view. A category opened with
 * showCategory goes on the back stack; onPause pops it and onResume shows it again, and the
 * categories receiver is registered only from onResume to onPause.
 */
package com.cyvibex.app;

import android.support.v4.view.MenuItemCompat;

import android.Manifest;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.widget.SimpleCursorAdapter;
import android.support.v7.widget.SearchView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.CursorAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TabHost;
import android.widget.TextView;

import app.util.ColorUtils;
import com.nostra13.universalimageloader.core.ImageLoader;

import com.cyvibex.core.model.ActivityGroup;
import com.cyvibex.core.model.AppConfig;
import com.cyvibex.core.model.ApiClient;
import com.cyvibex.smartcity.palamos.R;

/**
 * Search screen with an activities tab and an optional map tab. After each search, both child
 * fragments re-read the shared results held by ApiClient.
 */
public class SearchFragment extends Fragment implements TabHost.OnTabChangeListener {

    private TabHost tabHost;

    /**
     * 0 for the activities tab, 1 for the map tab; read when the view is set up and kept when the
     * view is recreated.
     */
    private int tabIndex = 0;
    private String activitiesTag = "ACTIVITIES";
    private String mapTag = "MAP";

    /**
     * The last query sent, so a repeat of it is skipped; null until the first search.
     */
    private String lastQuery = null;

    ProgressBar progressBar;
    SearchView searchView;
    private AppListFragment detailFragment = null;

    SimpleCursorAdapter suggestionsAdapter;

    /**
     * Kept so later searches can refresh it; it must also be a Fragment, as showTab casts it.
     */
    private Refreshable activitiesFragment;
    private MapFragment2 mapFragment;

    private TabHost.TabSpec createTabSpec(String tag, int resId, int contentId) {

        TabHost.TabSpec ts = tabHost.newTabSpec(tag);
        ts.setIndicator(getString(resId));
        ts.setContent(contentId);

        return ts;
    }

    /**
     * A query equal to the last one only hides the progress bar. Otherwise the location, if any,
     * and the text go to ApiClient.search, and the results are shown when its callback runs.
     */
    void runSearch(String query) {

        if (this.lastQuery != null && this.lastQuery.equals(query)) {

            progressBar.setVisibility(View.GONE);

            return;
        }

        this.lastQuery = query;

        ApiClient.SearchParams searchParams = new ApiClient.SearchParams();

        if (hasLocationPermission()) {
            LocationManager locationManager = (LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE);
            String locationProvider = findBestProvider();
            if (locationProvider != null) {
                Location lastKnownLocation = locationManager.getLastKnownLocation(locationProvider);
                // A location is only sent when it reports an accuracy and neither coordinate is
                // exactly 0; otherwise lat and lon keep whatever SearchParams starts with.
                if (lastKnownLocation != null && lastKnownLocation.hasAccuracy() &&
                        lastKnownLocation.getLatitude() != 0 && lastKnownLocation.getLongitude() != 0) {
                    searchParams.lat = lastKnownLocation.getLatitude();
                    searchParams.lon = lastKnownLocation.getLongitude();
                }
            }
        }

        searchParams.text = query;

        // The tab content is dimmed to half opacity while the search runs and restored in the
        // callback.
        progressBar.setVisibility(View.VISIBLE);
        tabHost.getTabContentView().setAlpha(0.5f);

        ApiClient service = ApiClient.peekInstance();

        service.search(searchParams, getActivity(), (error, response) -> {

            progressBar.setVisibility(View.GONE);
            tabHost.getTabContentView().setAlpha(1.0f);

            // Results are read back from ApiClient rather than from the callback argument.
            // changeCursor closes the previous cursor.
            suggestionsAdapter.changeCursor(ApiClient.peekInstance().getCursor());

            // The child fragments are null after onDestroyView, so only live ones are refreshed.
            if (mapFragment != null) {
                mapFragment.refreshMarkers();
            }

            if (activitiesFragment != null) {
                activitiesFragment.refresh();
            }

        });

    }

    /**
     * Creates each tab's fragment on first use and reuses it until the view is destroyed, then
     * puts it in the tab's container under the tab tag. Unknown tags do nothing.
     */
    private void showTab(String tag, int containerId) {

        FragmentManager fm = getFragmentManager();

        Fragment frg = null;
        if (tag.equals(activitiesTag)) {

            if (activitiesFragment == null) {

                // With custom categories the plugin fragment is used and the progress bar is shown
                // as it is created; otherwise the plain activities fragment is used.
                if (AppConfig.getLoadedInstance().hasCustomCategories()) {
                    progressBar.setVisibility(View.VISIBLE);
                    activitiesFragment = SearchPluginFragment.newInstance(this);
                } else {
                    activitiesFragment = SearchActivitiesFragment.newInstance(this);
                }

            }

            frg = (Fragment) activitiesFragment;

        } else if (tag.equals(mapTag)) {
            if (mapFragment == null) {
                mapFragment = new MapFragment2();
            }
            frg = mapFragment;
        }

        if (frg != null) {
            fm.beginTransaction().replace(containerId, frg, tag).commit();
        }

    }

    private boolean hasLocationPermission() {
        return (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.M
                || getActivity().checkSelfPermission(android.Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED);
    }

    /**
     * Asks for an enabled provider with low power use, coarse accuracy and speed, at no cost; null
     * means none was found.
     */
    private String findBestProvider() {

        LocationManager locationManager = (LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE);

        Criteria newCriteria = new Criteria();
        newCriteria.setPowerRequirement(Criteria.POWER_LOW);
        newCriteria.setAccuracy(Criteria.ACCURACY_COARSE);
        newCriteria.setSpeedRequired(true);
        newCriteria.setAltitudeRequired(false);
        newCriteria.setBearingRequired(false);
        newCriteria.setCostAllowed(false);

        return locationManager.getBestProvider(newCriteria, true);

    }

    final void hideKeyboard() {

        searchView.clearFocus();

        // The keyboard is hidden only while the activity has a focused view, whose window token
        // the call needs.
        if (getActivity() != null && getActivity().getCurrentFocus() != null) {
            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }

    }

    /**
     * Shows the text of the last search kept by ApiClient, if any. Passing false sets the text
     * without submitting it.
     */
    private void restoreQuery() {

        ApiClient.SearchParams params = ApiClient.peekInstance().getSearchParams();

        if (params != null) {
            searchView.setQuery(params.text, false);
        }

    }

    /**
     * Opens the detail list for a category in searchLayout, on the back stack under the category
     * id, so Back returns to the search tabs.
     */
    public void showCategory(ActivityGroup category) {
        FragmentTransaction transaction = this.getFragmentManager().beginTransaction();
        detailFragment = detailFragment == null ? AppListFragment.newInstance(category) : detailFragment;
        transaction.replace(R.id.searchLayout, detailFragment, String.valueOf(category.getId()));
        transaction.addToBackStack(String.valueOf(category.getId()));
        // Added once, however many categories are opened before onPause removes it.
        this.getFragmentManager().removeOnBackStackChangedListener(backStackListener);
        this.getFragmentManager().addOnBackStackChangedListener(backStackListener);
        transaction.commit();
    }

    /**
     * Once the back stack is empty, the detail fragment is forgotten so the next category gets a
     * new one.
     */
    FragmentManager.OnBackStackChangedListener backStackListener = () -> {
        if (getFragmentManager() != null && getFragmentManager().getBackStackEntryCount() == 0) {
            detailFragment = null;
        }
    };

    /**
     * The tab index is read by onActivityCreated, and a shown search switches to it at once.
     * Switching tabs drops any open category detail.
     */
    public void selectActivitiesTab() {
        detailFragment = null;
        tabIndex = 0;
        // The current-tab check keeps setCurrentTab from firing onTabChanged again when this is
        // called from it.
        if (tabHost != null && tabHost.getCurrentTab() != tabIndex) tabHost.setCurrentTab(tabIndex);
    }

    public void selectMapTab() {
        detailFragment = null;
        tabIndex = 1;
        if (tabHost != null && tabHost.getCurrentTab() != tabIndex) tabHost.setCurrentTab(tabIndex);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {

        super.onActivityCreated(savedInstanceState);

        // The listener is set first so that selecting the map tab here also shows its fragment.
        // addTab in onCreateView already made tab 0 current, so for index 0 setCurrentTab does
        // nothing and the activities fragment is shown below either way.
        tabHost.setOnTabChangedListener(this);
        tabHost.setCurrentTab(this.tabIndex);

        showTab(this.activitiesTag, R.id.tab1);

        // The adapter starts on the cursor ApiClient holds now, and runSearch swaps in each new
        // one.
        this.suggestionsAdapter = new SimpleCursorAdapter(
                getActivity(),
                R.layout.row_suggestion_search,
                ApiClient.peekInstance().getCursor(),
                new String[]{
                        "title",
                        "image"
                },
                new int[]{
                        R.id.textView,
                        R.id.imageView
                },
                CursorAdapter.FLAG_REGISTER_CONTENT_OBSERVER);

        // The binder reads cursor columns by position: 2 for text, 3 for the image name, 4 for a
        // color int. For the text view it returns false, so the adapter then also sets the text
        // from the "title" column.
        this.suggestionsAdapter.setViewBinder((v, c, i) -> {

            if (v.getId() == R.id.textView) {
                TextView textView = (TextView) v;
                textView.setText(c.getString(2));
                textView.setBackgroundColor(c.getInt(4));
                textView.setTextColor(ColorUtils.placeholderColor(c.getInt(4)));
            } else if (v.getId() == R.id.imageView) {
                ImageView imageView = (ImageView) v;

                imageView.setColorFilter(ColorUtils.placeholderColor(c.getInt(4)));

                // With custom categories the image is loaded from the server under
                // resources/category/; otherwise it is a drawable looked up by name, and
                // getIdentifier returns 0 if none matches.
                if (AppConfig.getLoadedInstance().hasCustomCategories()) {

                    String url = ApiClient.baseUrl + "resources/category/" + c.getString(3);
                    ImageLoader.getInstance().displayImage(url, imageView);
                } else {

                    int resId = getResources().getIdentifier(c.getString(3), "drawable", getActivity().getPackageName());
                    imageView.setImageResource(resId);
                }

                return true;
            }

            return false;

        });

        // On Android M and later the location permission is asked for with request code 1, and the
        // answer goes to onRequestPermissionsResult.
        if (!hasLocationPermission() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 1);
        }

    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {

        super.onCreateOptionsMenu(menu, inflater);

        getActivity().setTitle(R.string.search_title);
        // The host's menu items are cleared so only the search menu shows.
        menu.clear();
        inflater.inflate(R.menu.search, menu);

        MenuItem searchItem = menu.findItem(R.id.search);

        searchView = (SearchView) MenuItemCompat.getActionView(searchItem);

        // Suggestions come from the same adapter that runSearch updates.
        searchView.setSuggestionsAdapter(suggestionsAdapter);
        searchView.setOnSuggestionListener(suggestionListener);
        searchView.setOnQueryTextListener(queryListener);
        searchView.setOnCloseListener(closeListener);

        // Keeps the search field expanded rather than shown as an icon.
        searchView.setIconifiedByDefault(false);

        searchView.setQuery(this.lastQuery, false);

        // Runs after the lastQuery assignment, so a query kept in ApiClient takes precedence.
        restoreQuery();

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,

                             Bundle savedInstanceState) {

        // Needed for onCreateOptionsMenu to be called for this fragment.
        setHasOptionsMenu(true);

        View view = inflater.inflate(R.layout.fragment_search, container, false);

        this.tabHost = (TabHost) view.findViewById(R.id.tabHost);
        this.progressBar = (ProgressBar) view.findViewById(R.id.progressBar);

        // setup must run before tabs are added, because this TabHost is not inside a TabActivity.
        this.tabHost.setup();

        TabHost.TabSpec spec1 = createTabSpec(this.activitiesTag, R.string.search_tab_activities, R.id.tab1);

        tabHost.addTab(spec1);

        // With the map hidden, the whole tab bar is hidden and only the activities tab exists.
        if (AppConfig.getLoadedInstance().isSearchMapHidden()) {
            tabHost.getTabWidget().setVisibility(View.GONE);
        } else {
            TabHost.TabSpec spec2 = createTabSpec(this.mapTag, R.string.search_tab_map, R.id.tab2);
            tabHost.addTab(spec2);
        }

        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Dropped so that showTab builds new child fragments for the next view.
        this.activitiesFragment = null;
        this.mapFragment = null;
    }

    @Override
    public void onPause() {
        super.onPause();
        if (getFragmentManager() != null) {
            getFragmentManager().removeOnBackStackChangedListener(backStackListener);
            // Any open category detail is removed when the fragment pauses; onResume shows it
            // again from detailFragment.
            getFragmentManager().popBackStack();
        }
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(this.categoriesReceiver);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Passes the last query to runSearch, whatever the user answered.
        runSearch(this.lastQuery);
    }

    @Override
    public void onResume() {

        super.onResume();

        // A category that was open before the pause is shown again, and refreshed when there are
        // results.
        if (this.detailFragment != null) {
            showCategory(this.detailFragment.getCategory());
        }

        if (ApiClient.peekInstance().getApps().size() > 0) {

            if (this.detailFragment != null) {
                this.detailFragment.refresh();
            }

        }

        if (getFragmentManager().getBackStackEntryCount() >= 1) {
            detailFragment = null;
        }

        // Paired with the unregister in onPause.
        LocalBroadcastManager.getInstance(getActivity())
                .registerReceiver(categoriesReceiver,
                        new android.content.IntentFilter("SERVER_DID_LOAD_CATEGORIES"));

        // The host must be MainActivity. The tab bar takes the toolbar's color and the tab host a
        // variant of it from ColorUtils.adjustHsv.
        int backgroundColor = ((MainActivity)getActivity()).getToolbar().getDrawingCacheBackgroundColor();
        int backgroundColorDark = ColorUtils.adjustHsv(backgroundColor, 1, 0.2f, 4);

        this.tabHost.getTabWidget().setBackgroundColor(backgroundColor);
        this.tabHost.setBackgroundColor(backgroundColorDark);

    }

    @Override
    public void onTabChanged(String tabId) {

        // Shows the tab's fragment, then records the index; the select call finds the tab already
        // current and doesn't set it again.
        if (activitiesTag.equals(tabId)) {
            showTab(tabId, R.id.tab1);
            selectActivitiesTab();
        } else if (mapTag.equals(tabId)) {
            showTab(tabId, R.id.tab2);
            selectMapTab();
        }

    }

    /**
     * Implemented by the activities tab fragments; runSearch calls refresh after each search.
     */
    public interface Refreshable {
        void refresh();
    }

    SearchView.OnQueryTextListener queryListener = new SearchQueryListener(this);

    SearchView.OnSuggestionListener suggestionListener = new SuggestionClickListener(this);

    /**
     * Returning false keeps the SearchView's default close behavior.
     */
    SearchView.OnCloseListener closeListener = () -> false;

    /**
     * Registered for SERVER_DID_LOAD_CATEGORIES broadcasts in onResume.
     */
    private BroadcastReceiver categoriesReceiver = new MainButtonHideReceiver(this);

}
