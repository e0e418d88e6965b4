/*
 * Shows a row component: a nested horizontal or vertical list whose cells are other components,
 * laid out by a named style from the shared styles array. bindData finds the style that matches
 * the item's styleId, gives each child a width and may append a chevron item. It then builds a new
 * ComponentAdapter over the children with the same styles and map callback. The holder also
 * listens to touches on the nested list, and a tap on it opens the row's link, which is kept in
 * the list's tag.
 */
package app.ui.components;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.OrientationHelper;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import app.resources.IdResources;
import app.resources.LayoutResources;
import app.resources.ResourceIds;
import app.content.AppFragment;
import app.geometry.Margins;
import app.util.ColorUtils;

import org.json.JSONArray;
import org.json.JSONObject;

class RowHolder extends ComponentHolder implements RecyclerView.OnItemTouchListener {

    private RecyclerView recyclerView;
    private ComponentAdapter.MapCallback callback;
    private JSONArray styles;

    private RowHolder(View itemView, AppFragment host, JSONArray styles, ComponentAdapter.MapCallback callback) {
        super(itemView, host);
        this.recyclerView = (RecyclerView) itemView.findViewById(IdResources.layoutRow);
        this.styles = styles;
        this.callback = callback;
    }

    static RowHolder create(ViewGroup parent, AppFragment host, JSONArray styles, ComponentAdapter.MapCallback callback) {
        View view = LayoutInflater.from(parent.getContext()).inflate(LayoutResources.fragment_layout_component_row, parent, false);
        return new RowHolder(view, host, styles, callback);
    }

    public void bindData(JSONObject data) {
        this.recyclerView.setLayoutParams(new LinearLayout.LayoutParams(data.optInt("layoutParamsWidth"), ViewGroup.LayoutParams.WRAP_CONTENT));

        try {
            JSONObject style = null;
            int i = 0;

            // Searches by style name and stops at the first match; with no styles or no match, the
            // method returns before it sets an adapter, so only the width set above is applied.
            while (styles != null && i < styles.length() && style == null) {
                if (data.optString("styleId").equals(styles.optJSONObject(i).optString("name"))) {
                    style = styles.optJSONObject(i);
                }

                i++;
            }

            if (style == null)
                return;

            // Show or not Chevron symbol

            int viewsWidthSum = data.optInt("layoutParamsWidth");
            // The chevron shows when the style sets chevronHidden to false, or when the row has a
            // link and the style does not set chevronHidden to true.
            boolean chevron = (data.has("link") && !style.optBoolean("chevronHidden")) || !style.optBoolean("chevronHidden", true);
            boolean horizontal = style.optString("orientation", "horizontal").equals("horizontal");
            boolean chevronOverlay = style.optString("chevronOverlay", "d").equals("l"); // Default false

            if (chevron && !chevronOverlay) {
                // An inline chevron takes 20 dp from the width the cells share; for example, 1080
                // − 40 = 1040 px at density 2.0.
                viewsWidthSum -= 20 * getResources().getDisplayMetrics().density;   // 20dp
            }

            JSONArray dataViews = data.optJSONArray("views");
            JSONArray views = new JSONArray();
            JSONArray cellsWidth = style.optJSONArray("cells");

            for (i = 0; i < dataViews.length(); i++) {

                if (chevron && chevronOverlay && i == dataViews.length() - 1) {
                    // With an overlay chevron, only the last cell is sized from a width reduced by
                    // 20 dp for each other cell; with three cells at density 2.0, that is 80 px
                    // less.
                    viewsWidthSum -= 20 * (dataViews.length() - 1) * getResources().getDisplayMetrics().density;
                }

                JSONObject view = dataViews.optJSONObject(i);

                if (horizontal) {
                    // Horizontal cells get a fraction of the width from the style's cells array;
                    // for example, 0.25 and 0.75 of 1040 px give 260 and 780 px. The factor is
                    // stored as well so that map cells scale their height. These puts change the
                    // objects inside the item's own views array.
                    view.put("layoutParamsWidthFactor", cellsWidth.optDouble(i));
                    view.put("layoutParamsWidth", viewsWidthSum * (double) (cellsWidth.optDouble(i)));
                } else {
                    view.put("layoutParamsWidth", viewsWidthSum);
                }

                views.put(view);
            }

            // Add chevron symbol

            if (chevron) {
                JSONObject chevronObject = new JSONObject();
                // This kind maps to view type -1 in ComponentAdapter; the icon follows what the
                // link does, checked in the order call, browse, calendar, with the generic link
                // icon otherwise.
                chevronObject.put("kind", "cevron");
                String url = data.optString("link");
                chevronObject.put("RESOURCE", getHost().getApp().linkWillCall(url) ? ResourceIds.ic_row_call : (getHost().getApp().linkWillBrowse(url) ? ResourceIds.ic_row_external : (getHost().getApp().linkWillAddCalendar(url) ? ResourceIds.ic_row_calendar_event : ResourceIds.ic_row_link)));
                // When the style has no chevronColor, putting null removes the key, so the item
                // carries no COLOR.
                chevronObject.put("COLOR", style.optString("chevronColor", null));
                views.put(chevronObject);
            }

            /* ADAPTER */

            LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
            layoutManager.setOrientation(horizontal ? OrientationHelper.HORIZONTAL : OrientationHelper.VERTICAL);

            recyclerView.setAdapter(new ComponentAdapter(views, styles, getHost(), this.callback));
            recyclerView.setLayoutManager(layoutManager);
            // Removed first so that rebinding this holder never registers the listener twice.
            recyclerView.removeOnItemTouchListener(this);
            recyclerView.addOnItemTouchListener(this);
            recyclerView.setTag(data.optString("link", null));

            /* LAYOUT DEFAULT PADDING */

            setPadding(recyclerView, style);

            /* LAYOUT MARGINS */

            RecyclerView.LayoutParams params = new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            Margins margins = getMargin(style);
            params.setMargins(margins.start, margins.top, margins.end, margins.bottom);

            recyclerView.setLayoutParams(params);

            /* BACKGROUND COLOR */

            if (style.has("backgroundColor")) {
                recyclerView.setBackgroundColor(ColorUtils.parseHexColor(style.optString("backgroundColor")));
            } else {
                recyclerView.setBackgroundColor(0);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /* TOUCH LISTENER RECYCLER VIEW */

    @Override
    public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {

        if (recyclerView.getTag() == null)
            return false;

        if (e.getAction() == MotionEvent.ACTION_UP) {
            getHost().showContentById((String) recyclerView.getTag());
        }

        return onTouchFade(rv, e);
    }

    @Override
    public void onTouchEvent(RecyclerView rv, MotionEvent e) {

    }

    @Override
    public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {

    }
}
