/*
 * Wraps a content item that holds a phone number, so that opening it launches the system dialer
 * with that number filled in instead of showing a screen.
 */
package app.content;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import org.json.JSONObject;

public class CallFragment extends DetailFragment implements FragmentFactory.Openable {
    private String phoneNumber;

    public static CallFragment create(JSONObject pContent, AppFragment pListener) {
        CallFragment cF = new CallFragment();
        cF.bind(pContent, pListener);
        cF.phoneNumber = cF.getData().optString("phoneNumber");
        return cF;
    }

    public CallFragment() {
        super();
    }

    @Override
    public Boolean isFragment() {
        return false;
    }

    @Override
    public void open(Activity activity) {
        // A missing phoneNumber key yields an empty string, so the URI is just "tel:".
        Intent dialIntent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phoneNumber));
        getListener().startActivity(dialIntent);
    }
}
