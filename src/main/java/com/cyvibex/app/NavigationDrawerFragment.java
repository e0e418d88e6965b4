/*
 * Builds the navigation drawer's buttons from AppConfig and turns each click into a position
 * number that the host activity handles through NavigationDrawerCallbacks. Each button's tag is
 * parsed as its position. selectPosition records that position, closes the drawer and notifies the
 * host. onAttach stores the host, and onCreate restores the saved position and selects a first
 * one. The host must call setUp once its layout exists, to link the DrawerLayout and the toolbar
 * toggle. A stored preference flag decides whether the drawer opens by itself on launch.
 */
package com.cyvibex.app;

import android.app.Activity;
import android.app.Fragment;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.devspark.robototextview.widget.RobotoButton;
import com.cyvibex.components.layout.FlowLayout;
import com.cyvibex.core.model.AppConfig;
import com.cyvibex.smartcity.palamos.R;

import java.lang.reflect.Field;

/**
 * Fragment used for managing interactions for and presentation of a navigation drawer.
 */
public class NavigationDrawerFragment extends Fragment {

    /**
     * Remember the position of the selected item.
     */
    private static final String STATE_SELECTED_POSITION = "selected_navigation_drawer_position";

    /**
     * Shared preference telling whether the user has already learned about the drawer;
     * until then the drawer is opened on launch.
     */
    private static final String PREF_USER_LEARNED_DRAWER = "navigation_drawer_learned";

    /**
     * A pointer to the current callbacks instance (the Activity).
     */
    private NavigationDrawerCallbacks callbacks;

    /**
     * Helper component that ties the action bar to the navigation drawer.
     */
    ActionBarDrawerToggle drawerToggle;

    /**
     * Both stay null until setUp; methods that use them without a null check require setUp to have
     * run.
     */
    private DrawerLayout drawerLayout;
    private View drawerView;
    /**
     * Loaded in onCreate; while false and the fragment is not restored from saved state, setUp
     * opens the drawer.
     */
    boolean drawerLearned;
    /**
     * True when onCreate received a saved bundle, which stops setUp from opening the drawer
     * automatically.
     */
    private boolean fromSavedState;
    /**
     * The last position passed to selectPosition; it is written by onSaveInstanceState and read
     * back in onCreate.
     */
    private int selectedPosition = 0;



    /**
     * The locale button is inside drawerView, so both methods need setUp to have run.
     */
    public void hideLocaleButton()
    {
        drawerView.findViewById(R.id.buttonLocale).setVisibility(View.GONE);
    }

    public void showLocaleButton()
    {
        drawerView.findViewById(R.id.buttonLocale).setVisibility(View.VISIBLE);
    }

    public boolean isDrawerOpen() {
        // Returns false before setUp, while there is no drawer layout.
        return drawerLayout != null && drawerLayout.isDrawerOpen(drawerView);
    }

    public void openDrawer() {

        drawerLayout.openDrawer(drawerView);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // Fails fast with a clearer message when the activity does not implement the
            // callbacks.
            callbacks = (NavigationDrawerCallbacks) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException("Activity must implement NavigationDrawerCallbacks.");
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Forward the new configuration the drawer toggle component, once setUp has made it.
        if (drawerToggle != null) drawerToggle.onConfigurationChanged(newConfig);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Read in the flag indicating whether or not the user has demonstrated awareness of the
        // drawer. See PREF_USER_LEARNED_DRAWER for details.
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(getActivity());
        drawerLearned = sp.getBoolean(PREF_USER_LEARNED_DRAWER, false);

        if (savedInstanceState != null) {
            selectedPosition = savedInstanceState.getInt(STATE_SELECTED_POSITION);
            fromSavedState = true;
        }

        // A configured default position takes priority. Otherwise apps with a public id use the
        // restored position (0 on first launch) and apps without one start at 1. Example: no
        // default, no public id, saved position 3 gives 1. onAttach has already set callbacks, so
        // the host is told right away, while drawerLayout is still null and nothing is closed.
        selectPosition(AppConfig.getLoadedInstance().isDefaultMenuItemPositionSet() ? AppConfig.getLoadedInstance().getDefaultMenuItemPosition() : (AppConfig.getLoadedInstance().hasPublicId() ? selectedPosition : 1));

        // Indicate that this fragment would like to influence the set of actions in the action bar.
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_navigation_drawer, container, false);

        // This one colour is used for button text, both separators, tinted icons and the locale
        // icon filter.
        int textColor = AppConfig.getLoadedInstance().getMenuTextColor();
        AppConfig.MenuPosition menuPosition = AppConfig.getLoadedInstance().getMenuPosition();

        FrameLayout firstSeparator = ((FrameLayout) view.findViewById(R.id.firstSeparator));
        firstSeparator.setBackgroundColor(textColor);
        FrameLayout lastSeparator =  ((FrameLayout) view.findViewById(R.id.lastSeparator));
        lastSeparator.setBackgroundColor(textColor);

        RobotoButton mainButton = (RobotoButton) view.findViewById(R.id.buttonMain);

        Drawable homeDrawable = AppConfig.getLoadedInstance().getHomeDrawable();

        // The home button always uses the left icon layout, whatever the menu position. A
        // configured home drawable is tinted only if the config asks for it. setCompoundDrawables
        // does not size it, but styleButton re-applies it with intrinsic bounds.
        if (homeDrawable==null)
        {
            styleButton(mainButton, textColor, AppConfig.MenuPosition.left, true);
        }
        else {
            mainButton.setCompoundDrawables(homeDrawable, null, null, null);
            styleButton(mainButton, textColor, AppConfig.MenuPosition.left, AppConfig.getLoadedInstance().isHomeDrawableTinted());
        }

        styleButton(((RobotoButton) view.findViewById(R.id.buttonQr)), textColor, menuPosition, true);

        styleButton(((RobotoButton) view.findViewById(R.id.buttonSearch)), textColor, menuPosition, true);

        styleButton(((RobotoButton) view.findViewById(R.id.buttonFavorites)), textColor, menuPosition, true);
        styleButton(((RobotoButton) view.findViewById(R.id.buttonRecent)), textColor, menuPosition, true);
        styleButton(((RobotoButton) view.findViewById(R.id.buttonNotifications)), textColor, menuPosition, true);
        RobotoButton incidencesButton = ((RobotoButton) view.findViewById(R.id.buttonIncidences));
        styleButton(incidencesButton, textColor, menuPosition, true);
        styleButton(((RobotoButton) view.findViewById(R.id.buttonSecondary)), textColor, menuPosition, true);

        // GONE removes hidden buttons from the layout entirely instead of leaving gaps.
        if (AppConfig.getLoadedInstance().isQrButtonHidden())
            view.findViewById(R.id.buttonQr).setVisibility(View.GONE);

        if (AppConfig.getLoadedInstance().isSearchButtonHidden())
            view.findViewById(R.id.buttonSearch).setVisibility(View.GONE);

        if (AppConfig.getLoadedInstance().isFavoritesButtonHidden())
            view.findViewById(R.id.buttonFavorites).setVisibility(View.GONE);

        if (AppConfig.getLoadedInstance().isRecentButtonHidden())
            view.findViewById(R.id.buttonRecent).setVisibility(View.GONE);

        if (!AppConfig.getLoadedInstance().isPushNotificationsEnabled())
            view.findViewById(R.id.buttonNotifications).setVisibility(View.GONE);


        // The incidences button is shown only when a GI owner is configured.
        if (!AppConfig.getLoadedInstance().hasGiOwner())
        {
            view.findViewById(R.id.buttonIncidences).setVisibility(View.GONE);
        }
        else {
            Drawable giDrawable = AppConfig.getLoadedInstance().getGiDrawable();
            if (giDrawable != null) {
                incidencesButton.setCompoundDrawables(giDrawable, null, null, null);
                // Styled again after the icon swap, so the new drawable also gets its tint,
                // placement and intrinsic bounds.
                styleButton(incidencesButton, textColor, menuPosition, true);
            }
        }

        // This only ever makes the button visible; otherwise it keeps the visibility set in the
        // layout.
        if (AppConfig.getLoadedInstance().isPoweredByMenuShown())
            view.findViewById(R.id.poweredByButton).setVisibility(View.VISIBLE);

        ImageView localeButton = ((ImageView) view.findViewById(R.id.buttonLocale));
        localeButton.setColorFilter(textColor, PorterDuff.Mode.SRC_ATOP);
        localeButton.setBackgroundColor(AppConfig.getLoadedInstance().getMenuButtonBackgroundColor());

        // The locale button shares the click listener, so its tag must also hold a position
        // number.
        localeButton.setOnClickListener(onItemClickListener);

        return view;
    }

    /**
     * Sets the text colour, the shared click listener and the background. Each present compound
     * drawable moves to the side named by position, and is tinted first when mustTint is set.
     * Right and left also apply FlowLayout params of -1 width and -2 height, which are
     * match-parent and wrap-content. Top and the default case keep the existing params, and the
     * default case places the icon below the text. The drawable array is read once before the
     * loop, so moving icons does not change what is iterated.
     */
    private void styleButton(RobotoButton button, int textColor, AppConfig.MenuPosition position, Boolean mustTint)
    {
        button.setTextColor(textColor);
        button.setOnClickListener(onItemClickListener);

        for (Drawable d : button.getCompoundDrawables()) {
            if (d != null) {

                if (mustTint)
                    d.setColorFilter(textColor, PorterDuff.Mode.SRC_ATOP);

                switch (position)
                {
                    case top:
                        button.setCompoundDrawablesWithIntrinsicBounds(null,d,null,null);
                        break;
                    case right:
                        button.setCompoundDrawablesWithIntrinsicBounds(null,null,d,null);
                        button.setLayoutParams(new FlowLayout.FlowLayoutParams(-1, -2));
                        break;
                    case left:
                        button.setCompoundDrawablesWithIntrinsicBounds(d,null,null,null);
                        button.setLayoutParams(new FlowLayout.FlowLayoutParams(-1, -2));
                        break;
                    default:
                        button.setCompoundDrawablesWithIntrinsicBounds(null,null,null,d);
                        break;
                }
            }
        }

        button.setBackgroundColor(AppConfig.getLoadedInstance().getMenuButtonBackgroundColor());
    }

    /**
     * Every button using this listener needs a numeric tag: a missing tag throws
     * NullPointerException and a non-numeric one throws NumberFormatException.
     */
    View.OnClickListener onItemClickListener = view -> {
        selectPosition(Integer.parseInt(view.getTag().toString()));
    };

    /**
     * The drawer view is looked up in the activity by fragmentId, so the activity layout must
     * already be set. With the menu disabled, no toggle is created, drawerToggle stays null and
     * the drawer is locked closed.
     */
    public void setUp(int fragmentId, DrawerLayout drawerLayout, Toolbar toolbar) {
        drawerView = getActivity().findViewById(fragmentId);
        this.drawerLayout = drawerLayout;

        if (AppConfig.getLoadedInstance().isMenuEnabled())
        {
            // set up the drawer arrow drawable
            drawerToggle = new DrawerToggle(this, getActivity(), this.drawerLayout, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);


            // If the user hasn't 'learned' about the drawer, open it to introduce them to the drawer.
            if (!drawerLearned && !fromSavedState) {
                this.drawerLayout.openDrawer(drawerView);
            }

            // Posted to the drawer layout's message queue, so it runs after the current layout
            // pass rather than right away.
            this.drawerLayout.post(new SyncStateRunnable(this));

            // setDrawerListener replaces any earlier listener, leaving the toggle as the only one.
            this.drawerLayout.setDrawerListener(drawerToggle);

            try {
                ViewConfiguration config = ViewConfiguration.get(getActivity());
                // Sets ViewConfiguration's private static field so the device is treated as having
                // no permanent menu key, which makes the action bar show its overflow button. Any
                // failure, such as the field not existing, is swallowed, and the setting stays as
                // it was.
                Field menuKeyField = ViewConfiguration.class.getDeclaredField("sHasPermanentMenuKey");
                if (menuKeyField != null)
                {
                    menuKeyField.setAccessible(true);
                    menuKeyField.setBoolean(config, false);
                }
            } catch (Exception ex) {
                // Ignore
            }
        }
        else
            this.drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
    }

    /**
     * Before onAttach or after onDetach there are no callbacks, so the position is only recorded;
     * before setUp, no drawer is closed.
     */
    private void selectPosition(int position) {

        selectedPosition = position;
        if (drawerLayout != null)
            drawerLayout.closeDrawer(drawerView);
        if (callbacks != null)
            callbacks.onDrawerItemSelected(position);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt(STATE_SELECTED_POSITION, selectedPosition);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so that clicks arriving after detach are not forwarded to the old activity.
        callbacks = null;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (drawerToggle != null) {
            // The toggle handles the drawer button first; any item it does not consume falls
            // through to the default handling.
            return drawerToggle.onOptionsItemSelected(item) ||
                    super.onOptionsItemSelected(item);
        }
        else
            return super.onOptionsItemSelected(item);
    }

    public void closeDrawer()
    {
        // closeDrawers closes every drawer in the layout, not just drawerView.
        drawerLayout.closeDrawers();
    }

    /**
     * Callbacks interface that all activities using this fragment must implement.
     */
    public interface NavigationDrawerCallbacks {
        /**
         * Called when an item in the navigation drawer is selected.
         */
        void onDrawerItemSelected(int position);
    }
}
