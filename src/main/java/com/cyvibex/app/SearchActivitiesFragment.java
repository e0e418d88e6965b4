/*
 * Shows, as a grid inside the search screen, the activity groups that the API client's current
 * apps fall into. refresh reads the client's app list, sorts it into the shared ActivityList
 * groups and tells SearchResultsAdapter to redraw. An empty list shows the no-results text instead
 * and leaves the grid unchanged. Clicks go to SearchActivitiesItemClickListener. newInstance keeps
 * the parent SearchFragment in searchResultsHost.
 */
package com.cyvibex.app;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyvibex.core.model.ActivityList;
import com.cyvibex.core.model.App;
import com.cyvibex.core.model.ApiClient;
import com.cyvibex.smartcity.palamos.R;

import java.util.List;

public class SearchActivitiesFragment extends Fragment implements SearchFragment.Refreshable
{
    BaseAdapter adapter;
    AdapterView.OnItemClickListener itemClickListener;
    SearchFragment searchResultsHost;
    private GridView gridView;
    private TextView noResultsView;

    class ResultViewHolder {
        View root;
        ImageView icon;
        TextView label;
    }

    public static SearchActivitiesFragment newInstance(SearchFragment superior)
    {
        SearchActivitiesFragment fragment =  new SearchActivitiesFragment();
        fragment.searchResultsHost = superior;

        return fragment;
    }

    public SearchActivitiesFragment() {

        // Listener and adapter are created in the constructor, so both exist before onCreateView
        // attaches them to the grid.
        itemClickListener = new SearchActivitiesItemClickListener(this);

        adapter = new SearchResultsAdapter(this);

    }

    @Override
    public void refresh() {

        // noResultsView is set in onCreateView, so refresh works only after the view exists. A
        // null list does not count as empty: it hides the no-results text and is still passed to
        // distributeApps.
        List<App> apps = ApiClient.peekInstance().getApps();

        if (apps != null && apps.size() == 0)
            noResultsView.setVisibility(View.VISIBLE);
        else {
            noResultsView.setVisibility(View.GONE);

            ActivityList.getInstance().distributeApps(apps);

            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_search_activities, container, false);

        noResultsView = (TextView) view.findViewById(R.id.textViewNoResults);

        gridView = ((GridView)view.findViewById(R.id.gridView));
        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener(itemClickListener);

        // Runs after the adapter is attached, so the first display matches the apps the client
        // holds now.
        refresh();

        return view;
    }

}
