/*
 * Shows the favorite apps from AppList in the shared app-list screen, with its own empty message
 * and a screen title set when attached.
 */
package com.cyvibex.app;

import android.app.Activity;

import com.cyvibex.core.model.App;
import com.cyvibex.core.model.AppList;
import com.cyvibex.smartcity.palamos.R;

import java.util.List;

public class FavoritesFragment extends AppListFragment2 {
    @Override
    public List<App> fetchApps() {
        return AppList.getInstance().getFavorites();
    }

    /**
     * Does nothing extra; the base class still broadcasts "OPEN_APP" after this call.
     */
    @Override
    public void onAppSelected(App app) {

    }

    @Override
    public String getEmptyMessage() {
        return getString(R.string.favorites_empty);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        activity.setTitle(R.string.favorites_title);
    }
}
