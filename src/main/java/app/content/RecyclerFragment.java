/*
 * Lays out a list of component rows with an optional fixed header and footer, each in its own
 * RecyclerView fed by a ComponentAdapter. Map components created by the adapters register through
 * onMapCreated. The fragment then forwards resume, low-memory and view-destroy events to them and
 * asks them to save and restore their camera. The main list's scroll position is saved when the
 * view is destroyed and restored when it is rebuilt. Header and footer use the same margin and
 * row-style settings as the main list.
 */
package app.content;

import android.app.Activity;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import app.resources.IdResources;
import app.resources.LayoutResources;
import app.ui.components.ComponentAdapter;
import app.map.MapController;
import app.util.ColorUtils;

import com.cyvibex.core.model.VisibilityFilter;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class RecyclerFragment extends DetailFragment implements FragmentFactory.Openable, ComponentAdapter.MapCallback {

    /**
     * Only the entries VisibilityFilter keeps; the filter runs once, in newInstance.
     */
    private JSONArray items;
    /**
     * Header and footer hold at most one item each, wrapped in an array so the same adapter type
     * can render them.
     */
    private JSONArray headerItems;
    private JSONArray footerItems;
    private JSONArray rowStyles;
    private LinearLayoutManager layoutManager;
    private RelativeLayout root;
    private RecyclerView recyclerView;
    private RecyclerView headerRecyclerView;
    private RecyclerView footerRecyclerView;
    /**
     * Kept on the fragment instance, which outlives its view, so it carries over from
     * onDestroyView to the next onViewCreated.
     */
    private Parcelable scrollState = null;
    /**
     * Filled by onMapCreated as adapters create map rows, then iterated in the lifecycle callbacks
     * below.
     */
    private ArrayList<MapController> observers = new ArrayList<>();

    public static RecyclerFragment newInstance(JSONObject data, AppFragment listener) {
        RecyclerFragment fragment = new RecyclerFragment();
        fragment.bind(data, listener);
        // listener.getActivity() must be non-null here, because the filter is built from its
        // application context.
        fragment.items = VisibilityFilter.getInstance(listener.getActivity().getApplicationContext()).filterVisible(fragment.getData().optJSONArray("items"));
        fragment.headerItems = new JSONArray();
        if (fragment.getData().has("headerItem"))
            fragment.headerItems.put(fragment.getData().optJSONObject("headerItem"));
        fragment.footerItems = new JSONArray();
        if (fragment.getData().has("footerItem"))
            fragment.footerItems.put(fragment.getData().optJSONObject("footerItem"));
        fragment.rowStyles = fragment.getData().optJSONArray("rowStyles");
        return fragment;
    }

    @Override
    public Boolean isFragment() {
        return true;
    }

    @Override
    public void open(Activity activity) { }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        root = (RelativeLayout)inflater.inflate(LayoutResources.fragment_layout, container, false);
        recyclerView = (RecyclerView)root.findViewById(IdResources.recyclerView);
        headerRecyclerView = (RecyclerView)root.findViewById(IdResources.recyclerViewHeader);
        footerRecyclerView = (RecyclerView)root.findViewById(IdResources.recyclerViewFooter);
        return root;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Captured as the view goes away so onViewCreated can restore it when the view is rebuilt;
        // this relies on onViewCreated having set layoutManager.
        scrollState = layoutManager.onSaveInstanceState();

        for (MapController observer : observers) {
            observer.saveCameraPosition();
        }
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        for (MapController observer : observers) observer.onLowMemory();
    }

    @Override
    public void onMapCreated(MapController mapController) {
        this.observers.add(mapController);
    }

    @Override
    public void onResume() {
        super.onResume();
        for (MapController observer : observers) {
            observer.onResume();
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        layoutManager = new LinearLayoutManager(getActivity());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        // The gap comes from marginCells.vertical in dp, which MarginDecoration converts to
        // pixels.
        recyclerView.addItemDecoration(new MarginDecoration(getData().optJSONObject("marginCells")));
        recyclerView.setAdapter(new ComponentAdapter(items, rowStyles, getListener(), this));
        recyclerView.setLayoutManager(layoutManager);

        if (headerItems.length() > 0) {
            LinearLayoutManager headerLayoutManager = new LinearLayoutManager(getActivity());
            headerRecyclerView.addItemDecoration(new MarginDecoration(getData().optJSONObject("marginCells")));
            headerRecyclerView.setAdapter(new ComponentAdapter(headerItems, rowStyles, getListener(), this));
            headerRecyclerView.setLayoutManager(headerLayoutManager);
            headerRecyclerView.setOverScrollMode(RecyclerView.OVER_SCROLL_NEVER);
        } else {
            // Without a header item, the empty header view is removed from the layout so it takes
            // no space; the footer below works the same way.
            root.removeView(headerRecyclerView);
        }

        if (footerItems.length() > 0) {
            LinearLayoutManager footerLayoutManager = new LinearLayoutManager(getActivity());
            footerRecyclerView.addItemDecoration(new MarginDecoration(getData().optJSONObject("marginCells")));
            footerRecyclerView.setAdapter(new ComponentAdapter(footerItems, rowStyles, getListener(), this));
            footerRecyclerView.setLayoutManager(footerLayoutManager);
            footerRecyclerView.setOverScrollMode(RecyclerView.OVER_SCROLL_NEVER);
        } else {
            root.removeView(footerRecyclerView);
        }

        // Restored after the adapter and layout manager are attached, so the position applies to
        // the new view.
        if (scrollState != null) {
            layoutManager.onRestoreInstanceState(scrollState);
        }

        // Controllers registered so far are moved to their initial position each time the view is
        // built.
        for (MapController observer : observers) {
            observer.moveToInitialPosition();
        }

        // The background is applied only when a non-empty backgroundColor is given.
        if (this.getView() != null && !this.getData().optString("backgroundColor", "").equals(""))
            this.getView().setBackgroundColor(ColorUtils.parseHexColor(this.getData().optString("backgroundColor")));
    }

    /**
     * Adds a vertical gap above each row except the first, so there is no gap at the top. For
     * example, vertical 8 on a density-2 screen gives a 16-pixel top offset for rows 1 onward.
     */
    private class MarginDecoration extends RecyclerView.ItemDecoration {
        private int margin = 0;

        private MarginDecoration(JSONObject margins) {
            // A missing margins object or a missing vertical key means no gap; the dp value is
            // scaled by density and truncated to int.
            if (margins != null) {
                margin = (int)(margins.optInt("vertical", 0) * getResources().getDisplayMetrics().density);
            }
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            // getChildAdapterPosition returns -1 for views without an adapter position, so they
            // also get no offset.
            if (parent.getChildAdapterPosition(view) > 0) {
                outRect.top = this.margin;
            }
        }
    }
}
