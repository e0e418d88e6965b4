/*
 * Shows the apps of one ActivityGroup in the list that AppListFragment2 builds, and fetchApps is
 * what feeds that list. The group is set only through the newInstance factory. When a group is
 * set, the options-menu step puts its label in the MainActivity toolbar and then empties the menu.
 * The view's background takes the configured base colour. Selecting an app does nothing, and the
 * empty message is blank.
 */
package com.cyvibex.app;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;

import com.cyvibex.core.model.ActivityGroup;
import com.cyvibex.core.model.App;
import com.cyvibex.core.model.AppConfig;

import java.util.List;

public class AppListFragment extends AppListFragment2
{
    private ActivityGroup category;

    /**
     * category is set only here; without it, fetchApps lists nothing and the menu sets no title.
     */
    public static AppListFragment newInstance(ActivityGroup category)
    {
        AppListFragment instance = new AppListFragment();
        instance.category = category;
        return instance;
    }

    @Override
    public List<App> fetchApps() {
        // When no category was set, a fresh empty list is returned instead of null, so the base
        // list still receives a list.
        return this.category == null ? new java.util.ArrayList<>() : this.category.getApps();
    }

    @Override
    public void onAppSelected(App app){}

    @Override
    public String getEmptyMessage()
    {
        return "";
    }

    public ActivityGroup getCategory() {
        return category;
    }


    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
    {

        super.onCreateOptionsMenu(menu, inflater);

        // The cast requires the host activity to be MainActivity; the title changes only when a
        // category exists.
        if (this.category != null) ((MainActivity) getActivity()).setToolbarTitle(this.category.getLabel());

        // Clearing runs after super, so it also removes any items the base class added, and this
        // screen ends up with an empty menu.
        menu.clear();

    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Without this flag the framework never calls onCreateOptionsMenu, so the toolbar title
        // would not change.
        setHasOptionsMenu(true);

        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);

        getView().setBackgroundColor(AppConfig.getLoadedInstance().getBaseColorValue());
    }
}
