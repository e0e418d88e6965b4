/*
 * Opens an email draft in a mail app instead of showing a screen. create binds the item JSON and
 * reads the recipient and an optional cc list from its data. open builds a send intent from them
 * and starts a chooser through the listener.
 */
package app.content;

import android.app.Activity;
import android.content.Intent;

import org.json.JSONArray;
import org.json.JSONObject;

public class EmailFragment extends DetailFragment implements FragmentFactory.Openable {

    private String email;
    private JSONArray ccAddresses;

    public static EmailFragment create(JSONObject json, AppFragment root) {
        EmailFragment instance = new EmailFragment();
        instance.bind(json, root);
        instance.email = instance.getData().optString("email");
        instance.ccAddresses = instance.getData().optJSONArray("cc");
        return instance;
    }

    @Override
    public Boolean isFragment() {
        return false;
    }

    /**
     * Copies each cc entry with optString. This is only called when ccAddresses is non-null.
     */
    private String[] getCcArray() {
        String[] addresses = new String[this.ccAddresses.length()];

        for (int i = 0; i < this.ccAddresses.length(); i++) {
            addresses[i] = this.ccAddresses.optString(i);
        }

        return addresses;
    }

    @Override
    public void open(Activity activity) {
        Intent emailIntent = new Intent(Intent.ACTION_SEND);
        // This type asks for apps that accept an email message.
        emailIntent.setType("message/rfc822");
        emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{this.email});

        if (this.ccAddresses != null) {
            emailIntent.putExtra(Intent.EXTRA_CC, this.getCcArray());
        }

        // A null title leaves the chooser with the system's default title.
        Intent chooser = Intent.createChooser(emailIntent, null);

        // The chooser is started through the listener, not through the activity argument.
        this.getListener().startActivity(chooser);
    }
}
