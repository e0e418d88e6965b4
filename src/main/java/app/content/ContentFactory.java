/*
 * Resolves a content node that points to other content into the Openable for that target. The
 * target id comes from the item in data.items that VisibilityFilter.findNearest returns, or from
 * data.default when no item is returned.
 */
package app.content;

import com.cyvibex.core.model.VisibilityFilter;

import org.json.JSONObject;

public class ContentFactory {

    public static FragmentFactory.Openable create(JSONObject node, AppFragment fragment) {
        if (node.has("data")) {
            JSONObject data = node.optJSONObject("data");
            JSONObject item = VisibilityFilter.getInstance(fragment.getActivity().getApplicationContext())
                    .findNearest(data.optJSONArray("items"));
            JSONObject content = null;
            if (item == null) {
                content = fragment.getApp().getContent(data.optString("default"), true);
            } else {
                content = fragment.getApp().getContent(item.optString("link"), true);
            }
            if (content != null) {
                return FragmentFactory.createItem(content, fragment);
            }
        }
        // Returns null when the node has no data or the chosen id resolves to no content.
        return null;
    }
}
