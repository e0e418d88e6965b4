/*
 * Hands a related app's id to other parts of the app, without showing a screen. create reads
 * relatedId from the item data. open sends it in an "APP_RELATED" local broadcast, which reaches
 * only receivers registered in this process.
 */
package app.content;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;

import org.json.JSONObject;

public class RelatedAppFragment extends DetailFragment implements FragmentFactory.Openable {
    /**
     * Empty when the data has no "relatedId", and then the broadcast carries an empty id.
     */
    private String relatedId;

    public static RelatedAppFragment create(JSONObject js, AppFragment app) {
        RelatedAppFragment instance = new RelatedAppFragment();
        instance.bind(js, app);
        instance.relatedId = instance.getData().optString("relatedId");
        return instance;
    }

    @Override
    public Boolean isFragment() {
        return false;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void open(Activity activity) {
        Intent intent = new Intent("APP_RELATED");
        intent.putExtra("APP_RELATED_PUBLIC_ID", this.relatedId);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        // With no activity to get the broadcast manager from, nothing is sent.
        if (activity != null) {
            LocalBroadcastManager.getInstance(activity).sendBroadcast(intent);
        }
    }
}
