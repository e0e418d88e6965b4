package app.content;

import org.json.JSONObject;

public class ContentFactory2 {
    /**
     * Resolves a link item by looking up "data.link" in the app content and building it with
     * FragmentFactory. Returns null when "data" is absent.
     */
    public static FragmentFactory.Openable createFragment(JSONObject json, AppFragment parent) {
        if (json.has("data")) {
            // Fetch the data object with URL info.
            JSONObject data = json.optJSONObject("data");

            // Fetch the content from the App JSON.
            return FragmentFactory.createItem(parent.getApp()
                    .getContent(data.optString("link"), true), parent);
        }
        else {
            return null;
        }
    }
}
