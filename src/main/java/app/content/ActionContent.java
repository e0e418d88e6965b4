/*
 * Turns a content node whose data holds a short action code into a local broadcast. create binds
 * the JSON and reads data.action. open maps that code to an "ACTION" extra on an intent with
 * action "ACTION" and sends it through LocalBroadcastManager. isFragment returns false for this
 * content.
 */
package app.content;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.cyvibex.core.model.App;

import org.json.JSONObject;

public class ActionContent extends DetailFragment implements FragmentFactory.Openable {
    private String action;
    private App app;

    @Override
    public Boolean isFragment() {
        return false;
    }

    /**
     * The action is read from getData() after bind. optString gives the empty string for a missing
     * key, so the switch below never sees null.
     */
    public static ActionContent create(JSONObject json, AppFragment appFragment) {
        ActionContent c = new ActionContent();
        c.bind(json, appFragment);
        c.action = c.getData().optString("action");
        c.app = appFragment.getApp();
        return c;
    }

    @Override
    public void open(Activity activity) {
        Intent it = new Intent("ACTION");

        // An empty or unknown code matches no case. The broadcast is still sent, but without an
        // ACTION extra.
        switch (action) {
            case "om": // open menu
                it.putExtra("ACTION", "ACTION_OPEN_MAIN_MENU");
                break;
            case "osc": //open search by categories
                it.putExtra("ACTION", "ACTION_OPEN_SEARCH_CATEGORIES");
                break;
            case "osm": //open search on map
                it.putExtra("ACTION", "ACTION_OPEN_SEARCH_MAP");
                break;
            case "oqr": //open camera
                it.putExtra("ACTION", "ACTION_OPEN_CAMERA");
                break;
            case "of": //open favorites
                it.putExtra("ACTION", "ACTION_OPEN_FAVORITES");
                break;
            case "or": //open recent contents
                it.putExtra("ACTION", "ACTION_OPEN_RECENT");
                break;
            case "gth": // go to home
                it.putExtra("ACTION", "ACTION_GO_TO_HOME");
                break;
        }
        LocalBroadcastManager.getInstance(activity).sendBroadcast(it);
    }

}
