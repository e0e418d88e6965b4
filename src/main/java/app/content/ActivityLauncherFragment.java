/*
 * Opens a separate activity rather than showing a fragment. The factory builds it from item JSON
 * and keeps the "key" field as the owner id. Because isFragment is false, open runs later: it
 * stores the listener's app in ObjectHolder and starts GiActivity with that id.
 */
package app.content;

import android.app.Activity;
import android.content.Intent;

import app.state.ObjectHolder;

import com.cyvibex.core.activity.GiActivity;

import org.json.JSONObject;

public class ActivityLauncherFragment extends DetailFragment implements FragmentFactory.Openable {

    private String ownerId;

    public static ActivityLauncherFragment newInstance(JSONObject data, AppFragment listener) {
        ActivityLauncherFragment fragment = new ActivityLauncherFragment();
        fragment.bind(data, listener);
        fragment.ownerId = fragment.getData().optString("key");
        return fragment;
    }

    @Override
    public Boolean isFragment() {
        return false;
    }

    @Override
    public void open(Activity activity) {
        // The app object is put in the shared holder before startActivity, so it is in place when
        // the new activity starts; the intent itself carries only the id string.
        ObjectHolder.setValue(this.getListener().getApp());
        Intent intent = new Intent(this.getListener().getActivity(), GiActivity.class);
        intent.putExtra("OWNER_ID", ownerId);
        getListener().startActivity(intent);
    }
}
