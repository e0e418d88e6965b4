/*
 * Shows a list of apps supplied by a subclass, with an empty-state message, and announces taps to
 * the rest of the app. refresh pulls a new list through fetchApps, lets the shared AppListAdapter
 * redraw it and toggles the empty text. It runs from onCreateView and whenever a
 * "LIST_UPDATE_NOTIFICATION" local broadcast arrives while the fragment is resumed. A row tap
 * calls onAppSelected and then broadcasts "OPEN_APP" with the app's public id, while a row's
 * options button opens a popup menu whose actions go to AppMenuHelper.
 */
package com.cyvibex.app;

import android.app.Fragment;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TextView;

import app.ui.AppMenuHelper;

import com.cyvibex.core.model.App;
import com.cyvibex.smartcity.palamos.R;

import java.util.ArrayList;
import java.util.List;

public abstract class AppListFragment2 extends Fragment implements AdapterView.OnItemClickListener, View.OnClickListener {
    /**
     * Read directly by AppListAdapter; refresh replaces it with whatever fetchApps returns.
     */
    List<App> apps = new ArrayList<>();
    BaseAdapter adapter;
    private TextView emptyView;
    private Menu optionsMenu;
    private App selectedApp = null;

    public AppListFragment2() {
        // Created together with the fragment, before any view exists, and tied to this instance
        // for its whole life.
        adapter = new AppListAdapter(this);
    }

    /**
     * Called on each refresh; the result's size is read at once, so it must not be null.
     */
    public abstract List<App> fetchApps();
    public abstract void onAppSelected(App app);
    public abstract String getEmptyMessage();

    public void refresh() {
        // emptyView is assigned in onCreateView, so refresh needs the view to exist.
        apps = fetchApps();
        adapter.notifyDataSetChanged();

        // Hidden when at least one app is listed; the message is read again on each refresh.
        emptyView.setVisibility(apps.size() > 0 ? View.GONE : View.VISIBLE);
        emptyView.setText(getEmptyMessage());
    }

    @Override
    public void onClick(View v) {
        // The row position that AppListAdapter wrote into the button's tag on its last bind.
        int position = (Integer) v.getTag();

        App app = (App) adapter.getItem(position);
        // Kept in a field so the menu listener below acts on the app whose button was pressed.
        selectedApp = app;

        PopupMenu popupMenu = new PopupMenu(getActivity(), v);
        popupMenu.inflate(R.menu.app);
        AppMenuHelper.prepareOptionsMenu(popupMenu.getMenu(), app);
        optionsMenu = popupMenu.getMenu();

        // The chosen item, the menu, the app and its default content id all go to AppMenuHelper,
        // whose result is the listener's return value.
        popupMenu.setOnMenuItemClickListener(item -> AppMenuHelper.handleOptionsItem(getActivity(), optionsMenu, item, selectedApp, selectedApp.getDefaultContentId(), null));

        popupMenu.show();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_list_app, container, false);
        emptyView = (TextView) rootView.findViewById(R.id.textView);

        ListView listView = (ListView) rootView.findViewById(R.id.listView);

        listView.setAdapter(adapter);

        listView.setOnItemClickListener(this);

        // Runs after the adapter is attached, so the first list and empty message are in place
        // before the view is returned.
        refresh();

        listView.setBackgroundColor(Color.TRANSPARENT);

        return rootView;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        App app = (App) adapter.getItem(position);

        onAppSelected(app);

        // Listeners for "OPEN_APP" receive the app's public id under "OPEN_APP_PUBLIC_ID".
        Intent intent = new Intent("OPEN_APP");
        intent.putExtra("OPEN_APP_PUBLIC_ID", app.getPublicId());
        LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(intent);
    }

    /**
     * Registered in onResume and removed in onPause, so list updates reach this fragment only
     * while it is resumed.
     */
    private BroadcastReceiver listUpdateReceiver = new ListUpdateReceiver(this);

    @Override
    public void onPause() {
        super.onPause();
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(listUpdateReceiver);
    }

    @Override
    public void onResume() {
        super.onResume();
        LocalBroadcastManager.getInstance(getActivity())
                .registerReceiver(listUpdateReceiver, new IntentFilter("LIST_UPDATE_NOTIFICATION"));
    }
}
