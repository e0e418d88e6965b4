/*
 * Builds an alert dialog that the user cannot cancel. create reads a title, a message and an items
 * array of button descriptions. open inflates the alert layout and hands itself to
 * AlertButtonAdapter, which reads the package-visible items field, renders the buttons in array
 * order and handles their taps.
 */
package app.content;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import app.resources.IdResources;
import app.resources.LayoutResources;

import com.cyvibex.core.model.VisibilityFilter;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AlertContent extends DetailFragment implements FragmentFactory.Openable {
    private String title;
    private String message;
    JSONArray items;

    @Override
    public Boolean isFragment() {
        return false;
    }

    /**
     * title and message fall back to the empty string when the data lacks them.
     */
    public static AlertContent create(JSONObject json, AppFragment appFragment) {
        AlertContent c = new AlertContent();
        c.bind(json, appFragment);
        c.title = c.getData().optString("title", "");
        c.message = c.getData().optString("message", "");
        JSONArray rawItems = c.getData().optJSONArray("items");
        // With no items array, a single button is used: labelled with the platform OK string and
        // carrying no link, so tapping it only dismisses the alert.
        if (rawItems == null) {
            rawItems = new JSONArray();
            JSONObject jo = new JSONObject();
            try {
                jo.put("text", appFragment.getActivity().getString(android.R.string.ok));
                rawItems.put(jo);
            } catch (JSONException localJSONException) {
            }
        }
        // The raw list, whether given or the default, passes through
        // VisibilityFilter.filterVisible before it is stored, so the filter decides which buttons
        // remain.
        c.items = VisibilityFilter.getInstance(appFragment.getActivity().getApplicationContext()).filterVisible(rawItems);
        // While the fragment still has a back-stack reset pending, a Cancel button linked to
        // "__CLOSE__" is appended after the filtered buttons. Its tap finishes the activity
        // through the adapter.
        if (appFragment.isResetPending()) {
            try {
                JSONObject jo = new JSONObject();
                jo.put("text", appFragment.getActivity().getString(android.R.string.cancel));
                jo.put("link", "__CLOSE__");
                c.items.put(jo);
            } catch (JSONException localJSONException) {
            }
        }
        return c;
    }



    /**
     * The layout is inflated with the activity's root view as parent for layout params, but it is
     * not attached. Because setCancelable(false) is used, back presses and outside taps are
     * ignored and only a list button dismisses the dialog.
     */
    @Override
    public void open(Activity activity) {
        AlertDialog dialog = new AlertDialog.Builder(activity).create();
        View dialogView = activity.getLayoutInflater().inflate(LayoutResources.fragment_alert, (ViewGroup)
                activity.findViewById(IdResources.root), false);
        ((TextView) dialogView.findViewById(IdResources.textViewTitle)).setText(title);
        ((TextView) dialogView.findViewById(IdResources.textViewMessage)).setText(message);
        ((TextView) dialogView.findViewById(IdResources.textViewMessage)).setText(message);
        ListView listView = (ListView) dialogView.findViewById(IdResources.listView);
        listView.setAdapter(new AlertButtonAdapter(this, activity,dialog));
        dialog.setView(dialogView);
        dialog.setCancelable(false);
        dialog.show();
    }

}
