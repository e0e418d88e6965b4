/*
 * Drives the options menu for one App item. prepareOptionsMenu shows only the favorites action
 * that fits the item's state, hiding both when the loaded AppConfig disables the menu or
 * favorites, and drops the email, phone, map and locale actions when the item has no data for
 * them. handleOptionsItem turns a chosen item id into an action, mostly an Intent started from the
 * given Activity. After a favorite toggle it saves the App and calls prepareOptionsMenu again on
 * the same Menu, so the add and remove actions swap.
 */
package app.ui;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.ContactsContract;
import android.view.Menu;
import android.view.MenuItem;

import com.cyvibex.smartcity.palamos.R;
import app.resources.IdResources;
import app.content.AppFragment;

import com.google.android.gms.maps.model.LatLng;
import com.cyvibex.core.model.ApiClient;
import com.cyvibex.core.model.App;
import com.cyvibex.core.model.AppConfig;

public class AppMenuHelper {

    /**
     * Favorites use setVisible, so a later call can switch them back. The other four actions are
     * removed with removeItem and stay gone from this Menu instance. A literal "null" string
     * counts as no email or phone.
     */
    public static void prepareOptionsMenu(Menu menu, App app) {
        // Add or remove from favorites option
        Boolean disableEmail = false;
        Boolean disablePhone = false;
        Boolean disableMap = false;
        Boolean disableLocale = false;

        if(!AppConfig.getLoadedInstance().isMenuEnabled()) {
            menu.findItem(IdResources.action_add_favorites).setVisible(false);
            menu.findItem(IdResources.action_remove_favorites).setVisible(false);
        } else {
            if(!AppConfig.getLoadedInstance().isFavoritesEnabled()) {
                menu.findItem(IdResources.action_add_favorites).setVisible(false);
                menu.findItem(IdResources.action_remove_favorites).setVisible(false);

            } else {
                menu.findItem(IdResources.action_add_favorites).setVisible(true);
                menu.findItem(IdResources.action_remove_favorites).setVisible(true);

                // Exactly one favorites action stays visible: add when the item is not a favorite,
                // remove when it is.
                if (app.isFavorite())
                    menu.findItem(IdResources.action_add_favorites).setVisible(false);
                else
                    menu.findItem(IdResources.action_remove_favorites).setVisible(false);
            }
        }

        // Remove email if local has no email defined
        if (app.getEmail().isEmpty() || app.getEmail().equals("null")) {
            disableEmail = true;
        }
        // Remove phone if local has no phone defined
        if (app.getPhone().isEmpty() || app.getPhone().equals("null")) {
            disablePhone = true;
        }
        // Remove map if local has no LatLng
        if(app.getLatLng() == null) {
            disableMap = true;
        }
        // Disable locale button
        if(app.getLocales().length() == 0) {
            disableLocale = true;
        }

        if(disableEmail) {
            menu.removeItem(IdResources.action_email);
        }
        if(disablePhone) {
            menu.removeItem(IdResources.action_phone);
        }
        if(disableMap) {
            menu.removeItem(IdResources.action_map);
        }

        if(disableLocale) {
            menu.removeItem(IdResources.action_locale);
        }
    }

    /**
     * Returns true only when an Activity was started; the locale, favorites and unknown ids return
     * false. localeId must be non-null, because the share branch calls isEmpty on it.
     */
    public static boolean handleOptionsItem(Activity activity, Menu menu, MenuItem item, App app, String localeId, AppFragment fragment) {
        int id = item.getItemId();

        if(id == IdResources.action_locale) {
            if (fragment != null)
                fragment.showLanguageDialog();
            return false;
        }

        // Menu share
        if(id == IdResources.action_share) {
            Intent sendIntent = new Intent(Intent.ACTION_SEND);
            sendIntent.setType("text/plain");

            String contentId;
            // A non-empty locale id that differs from the default content id is shared as "-" plus
            // that id; otherwise the item is shared as "@" plus its own id.
            if(!localeId.isEmpty() && !localeId.equals(app.getDefaultContentId()))
                contentId = "-" + localeId;
            else
                contentId = "@" + app.getId();

            // The checks start at index 1 to skip the prefix character. An id that is already a
            // full http or https URL is shared as-is with the prefix stripped; anything else is
            // appended to ApiClient.baseUrl, e.g. locale "ca1" gives baseUrl + "-ca1".
            if(!contentId.startsWith("http://", 1) && !contentId.startsWith("https://", 1))
                contentId = ApiClient.baseUrl + contentId;
            else
                contentId = contentId.substring(1);

            String shareText =
                   activity.getString(R.string.core_share_message)
                   + " " + contentId;
            sendIntent.putExtra(Intent.EXTRA_TEXT, shareText);

            activity.startActivity(Intent.createChooser(sendIntent, activity.getString(R.string.core_share_with)));
            return true;
        }

        // Menu add to favorites
        if(id == IdResources.action_add_favorites || id == IdResources.action_remove_favorites) {
            // Save or update local
            app.setFavorite(id == IdResources.action_add_favorites);
            // Persists the new favorite flag before the menu is rebuilt from it.
            app.save();
            // Show or hide menu elements
            prepareOptionsMenu(menu, app);
            return false;
        }

        // Send email
        if(id == IdResources.action_email) {
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setType("text/plain");
            intent.putExtra(Intent.EXTRA_EMAIL, new String[] {app.getEmail()});
            activity.startActivity(intent);
            return true;
        }
        // Call phone
        if(id == IdResources.action_phone) {
            activity.startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + app.getPhone())));
            return true;
        }

        // Show map
        if(id == IdResources.action_map) {
            LatLng latLng = app.getLatLng();
            // The coordinates appear twice, once as the geo point and once in the query with the
            // title in parentheses as its label, e.g. 41.8, 3.1 and "Port" give
            // geo:41.8,3.1?q=41.8,3.1(Port).
            activity.startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("geo:" + latLng.latitude + "," + latLng.longitude + "?q=" + latLng.latitude + "," + latLng.longitude + "(" + app.getTitle() + ")")));
            return true;
        }

        // Create contact
        if(id == IdResources.action_contact) {
            Intent intent = new Intent(Intent.ACTION_INSERT);
            intent.setType(ContactsContract.RawContacts.CONTENT_TYPE);
            intent
                .putExtra(ContactsContract.Intents.Insert.NAME, app.getTitle());
            // Phone and email are added only when non-empty and not the "null" string; the address
            // is skipped only when empty.
            if(!app.getPhone().isEmpty() && !app.getPhone().equals("null"))
                intent.putExtra(ContactsContract.Intents.Insert.PHONE, app.getPhone());
            if(!app.getEmail().isEmpty() && !app.getEmail().equals("null"))
                intent.putExtra(ContactsContract.Intents.Insert.EMAIL, app.getEmail());
            if(!app.getAddress().isEmpty())
                intent.putExtra(ContactsContract.Intents.Insert.POSTAL, app.getAddress());

            activity.startActivityForResult(intent, 0);
            return true;
        }

        return false;
    }
}
