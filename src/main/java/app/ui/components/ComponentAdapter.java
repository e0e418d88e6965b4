/*
 * Turns a JSON array of component descriptions into a RecyclerView list. It picks one holder class
 * per item from the item's "kind" string and hands the item's JSON to that holder's bind method.
 * The constructor copies the items and gives each one a "layoutParamsWidth" (the screen width in
 * pixels) unless it already has one; the holders read this value to size their views.
 * getItemViewType, onCreateViewHolder and onBindViewHolder share one set of type numbers, so a
 * kind, its number and its holder cast must change together. Rows build nested adapters of this
 * same class, and map holders report their controller through MapCallback.
 */
package app.ui.components;

import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import app.content.AppFragment;
import app.map.MapController;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ComponentAdapter extends RecyclerView.Adapter {

    /**
     * Receives the controller of every map holder as soon as it is created, before it is bound;
     * rows pass the same callback to their nested adapters, so maps inside rows are reported too.
     */
    public interface MapCallback {
        void onMapCreated(MapController mapController);
    }

    private AppFragment host;
    private JSONArray items;
    private MapCallback mapCallback;
    private JSONArray styles;

    public ComponentAdapter(JSONArray items, JSONArray styles, AppFragment host, MapCallback mapCallback) {
        try {
            this.items = new JSONArray();
            this.host = host;
            this.mapCallback = mapCallback;
            this.styles = styles;

            for (int i = 0; i < items.length(); i++) {
                JSONObject item = items.optJSONObject(i);

                // Rows set a width per cell before they build a nested adapter, so only items
                // without one get the full screen width; the item objects are changed in place, so
                // the caller's objects gain this key as well.
                if (!item.has("layoutParamsWidth"))
                    item.put("layoutParamsWidth", host.getResources().getDisplayMetrics().widthPixels);

                this.items.put(item);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private JSONObject getItem(int position) {
        return items.optJSONObject(position);
    }

    @Override
    public int getItemCount() {
        return items.length();
    }

    @Override
    public int getItemViewType(int position) {
        switch (getItem(position).optString("kind")) {
            case "t": return  2;
            case "r": return  5;
            case "b": return  3;
            case "s": return  0;
            case "m": return  4;
            case "p": return  1;
            case "cevron": return -1;
        }
        // Any other kind falls back to the base adapter's default type, 0, and is therefore
        // created and bound as a separator.
        return super.getItemViewType(position);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        JSONObject data = getItem(position);

        switch (getItemViewType(position)) {
            case -1: {
                ((ImageHolder) holder).bind(data);
                break;
            }
            case 0: {
                ((SeparatorHolder) holder).bindData(data);
                break;
            }
            case 1: {
                ((PhotoHolder) holder).bindData(data);
                break;
            }
            case 2: {
                ((TextHolder) holder).bindData(data);
                break;
            }
            case 3: {
                ((ButtonsHolder) holder).bind(data);
                break;
            }
            case 4: {
                ((MapHolder) holder).bindData(data);
                break;
            }
            case 5: {
                ((RowHolder) holder).bindData(data);
                break;
            }
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        switch (viewType) {
            case -1: {
                return ImageHolder.create(parent, host);
            }
            case 0: {
                return SeparatorHolder.create(parent, host);
            }
            case 1: {
                return PhotoHolder.create(parent, host);
            }
            case 2: {
                return TextHolder.create(parent, host);
            }
            case 3: {
                return ButtonsHolder.create(parent, host);
            }
            case 4: {
                MapHolder mapHolder = MapHolder.create(parent, host);
                mapCallback.onMapCreated(mapHolder.getMapController());
                return mapHolder;
            }
            case 5: {
                return RowHolder.create(parent, host, styles, mapCallback);
            }
        }
        return null;
    }

    @Override
    public boolean onFailedToRecycleView(RecyclerView.ViewHolder viewHolder) {
        return false;
    }
}
