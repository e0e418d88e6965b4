/*
 * Shows a map component: a map fragment inside a sized container, plus an optional styled title.
 * The constructor creates the fragment and its MapController together, and the adapter fetches
 * that controller through getMapController right after create, before any bind. bindData attaches
 * the fragment once and sizes and places the container from the item's JSON. It then has the
 * controller reload its data and draw markers and tracks.
 */
package app.ui.components;

import android.app.FragmentTransaction;
import android.os.Build;
import android.os.Handler;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.RelativeSizeSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.resources.IdResources;
import app.resources.LayoutResources;
import app.content.AppFragment;
import app.geometry.Margins;
import app.map.MapController;

import com.google.android.gms.maps.MapFragment;

import org.json.JSONObject;

class MapHolder extends ComponentHolder {

    /**
     * Set on the first bind, so later binds of the same recycled holder never post a second
     * fragment add.
     */
    private boolean mapAdded;
    private RelativeLayout layout;
    private TextView titleView;
    private MapController mapController;
    private MapFragment mapFragment;

    private MapHolder(View itemView, AppFragment host) {
        super(itemView, host);
        this.layout = (RelativeLayout) itemView.findViewById(IdResources.layoutMap);
        this.titleView = (TextView) itemView.findViewById(IdResources.textView);
        this.mapFragment = MapFragment.newInstance();
        this.mapController = new MapController(getContext(), mapFragment, getHost());
    }

    static MapHolder create(ViewGroup viewGroup, AppFragment host) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(LayoutResources.fragment_layout_component_map, viewGroup, false);
        return new MapHolder(view, host);
    }

    public void bindData(final JSONObject data) {

        // The fragment is added only once per holder, even when it is bound again before the add.
        // The add runs 250 ms after the bind, so the mapView container must be in the holder's
        // layout by then.
        if (!mapAdded) {
            mapAdded = true;
            new Handler().postDelayed(() -> {
                // Child fragment managers exist only from API 17, so older devices add the map to
                // the host fragment's own manager.
                android.app.FragmentManager manager = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) ? getHost().getChildFragmentManager() : getHost().getFragmentManager();
                FragmentTransaction fragmentTransaction = manager.beginTransaction();
                fragmentTransaction.add(IdResources.mapView, mapFragment);
                fragmentTransaction.commit();
            }, 250);
        }

        double factorHeight = 1.0;
        int mapHeight = -2;

        /* LAYOUT HEIGHT */

        if (data.has("size")) {
            switch (data.optString("size")) {
                case "l": mapHeight = 318; break;     // Large size map height 318dp
                case "m": mapHeight = 198; break;     // Medium size map height 198dp
                default: mapHeight = 98; break;       // Any other size: map height 98dp
            }
        } else if (data.has("height")) {
            mapHeight = data.optInt("height");
        }

        // Converts dp to pixels, and the compound assignment truncates the result to int; for
        // example, size "m" at density 2.0 gives 198 × 2.0 = 396 px.
        mapHeight *= getResources().getDisplayMetrics().density;        // pixels

        // A row cell's width factor also scales the height, so a half-width cell at 396 px gets a
        // map 198 px tall.
        if (data.has("layoutParamsWidthFactor")) {
            factorHeight = data.optDouble("layoutParamsWidthFactor", 1.0);
        }

        layout.setLayoutParams(new RelativeLayout.LayoutParams(data.optInt("layoutParamsWidth"), (int)(mapHeight * factorHeight)));

        /* LAYOUT MARGINS */

        Margins margins = getMargin(data);
        ((RelativeLayout.LayoutParams) layout.getLayoutParams()).setMargins(margins.start, margins.top, margins.end, margins.bottom);

        /* DRAW */

        mapController.reload(data, getHost());
        // Runs after reload, so the markers and tracks drawn come from this bind's data.
        mapController.drawMarkersAndTracks();

        /* TITLE */

        titleView.setVisibility(data.has("title") ? View.VISIBLE : View.GONE);

        SpannableString spannableTitle = new SpannableString(data.optString("title"));
        // The title grows by a tenth per unit of titleFontSize: 3 gives 1.3 times the base size,
        // and a missing key keeps 1.0.
        spannableTitle.setSpan(new RelativeSizeSpan(1f + (data.optInt("titleFontSize", 0) / 10f)), 0, data.optString("title").length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);

        bindText(titleView, data, layout, spannableTitle, "titleColor", "titleBackgroundColor", "titlePosition", "titleAlign", "titleMargin", "titlePadding", data.optInt("layoutParamsWidth"));
    }

    public MapController getMapController() {
        return mapController;
    }
}
