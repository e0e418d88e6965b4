package app.util;

import android.content.Intent;
import android.net.Uri;

import app.content.AppFragment;

public class LinkHandler {

    /**
     * Open a link within the app or, for non-web links, with an external application
     * @param href Link in uri string format
     * @param fragment Calling fragment to read app content ids, etc
     * @return True if link was handled
     */
    public static Boolean openLink(String href, AppFragment fragment) {
        Uri content = Uri.parse(href);

        // Open non-web links with external apps
        // A relative link has no scheme; it is left to the caller like other web links.
        if (content.getScheme() != null && !content.getScheme().equals("http") && !content.getScheme().equals("https")) {
            try {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(content);
                fragment.getActivity().startActivity(intent);
                return true;
            } catch(Exception e) {
                return false;
            }
        }

        // Open links with contentID to content within App without reloading app or opening a browser
        String host = content.getHost();
        String key = content.getLastPathSegment();

        // Only an 8-character last path segment on the two listed hosts counts as a content id.
        // Dashes are stripped before the lookup, so "ab-cd-ef" becomes "abcdef".
        if(host != null && key != null && key.length() == 8 && (host.equals("catalog.example") || host.equals("www.catalog.example"))) {
            key = key.replace("-", "");

            // Show one content as fragment if from own domain and contentId exists
            if(fragment.getApp().checkOwnContentId(key)) {
                fragment.showContentById(key);
                return true;
            }

        }

        // Other web links and unknown ids return false and are left to the caller.
        return false;
    }

}
