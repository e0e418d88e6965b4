/*
 * Base screen for one content item: bind stores the content JSON and a listener, and getData
 * lazily reads and caches the item's "data" object, from which the title and subclass fields come.
 * resolveTitle falls back to a resource string chosen by the content kind when no usable title
 * exists. When the view is created it is styled with the app theme or the loaded config's base
 * colour, and when the screen resumes the toolbar subtitle is set; both steps report the item to
 * the listener. The hosting activity must implement ToolbarHost.
 */
package app.content;

import android.app.Fragment;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;

import com.cyvibex.smartcity.palamos.R;
import app.host.ToolbarHost;

import com.cyvibex.core.model.AppConfig;
import com.cyvibex.core.model.ThemeColors;

import org.json.JSONObject;

public class DetailFragment extends Fragment {
    private JSONObject content;
    private AppFragment listener;
    /**
     * Filled on the first getData call; it stays null while content is null or lacks a "data"
     * object, so later calls try again.
     */
    private JSONObject contentData;
    private String title;

    public DetailFragment() {
        super();
    }

    /**
     * Must run before the item is used; content is assigned before the title is read because
     * getData derives from it, and the subclass factories call this before reading their own
     * fields.
     */
    public void bind(JSONObject pContent, AppFragment pListener) {
        content = pContent;
        listener = pListener;
        title = getData().optString("title");
    }

    public AppFragment getListener() {
        return listener;
    }

    public JSONObject getContent() {
        return content;
    }

    public String getContentId() {
        return content.optString("id");
    }

    public JSONObject getData() {
        if (contentData == null && content != null) {
            contentData = content.optJSONObject("data");
        }
        return contentData;
    }

    // Without an explicit title, falls back to a default title for the content kind
    public String resolveTitle() {
        // A title counts as missing when it is null (never bound), empty (optString's default for
        // an absent key) or the literal text "null".
        if (title == null || title.isEmpty() || title.equals("null")) {
            if (content != null) {
                // -1 marks an unmapped kind; for example, kind "im" with no title returns the
                // image title string, while kind "xx" returns the raw, empty title.
                int stringId = -1;
                String kind = content.optString("kind");
                if (kind.equals("dl")) {
                    stringId = R.string.content_detail_list_title;
                }
                else if (kind.equals("im")) {
                    stringId = R.string.content_image_title;
                }
                else if (kind.equals("ig")) {
                    stringId = R.string.content_image_gallery_title;
                }
                else if (kind.equals("lk")) {
                    stringId = R.string.content_link_title;
                }
                else if (kind.equals("vd")) {
                    stringId = R.string.content_video_title;
                }
                else if (kind.equals("ct")) {
                    stringId = R.string.content_contact_title;
                }
                else if (kind.equals("tf")) {
                    stringId = R.string.content_text_title;
                }
                else if (kind.equals("cf")) {
                    stringId = R.string.content_contact_form_title;
                }
                else if (kind.equals("mp")) {
                    stringId = R.string.content_map_title;
                }

                if (stringId > -1) {
                    // Reading a resource string needs the fragment attached to an activity.
                    return getString(stringId);
                }
            }
        }
        
        return title;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Stays empty when there is no listener or app, which clears any subtitle left by a
        // previous screen.
        String newSubTitle = "";

        // Both branches cast the activity to ToolbarHost, so an activity that does not implement
        // it fails here.
        if (getListener() != null && getListener().getApp() != null) {
            // The title is hidden only when this item is the app's default content and the app
            // hides that title; every other item shows its resolved title.
            if (!getListener().getApp().getDefaultContentId().equals(content.optString("id")) || !getListener().getApp().hiddenTitleMainContent()) {
                newSubTitle = resolveTitle();
            }
            ((ToolbarHost)getActivity()).getToolbar().setSubtitle(newSubTitle);
        }
        else {
            ((ToolbarHost)getActivity()).getToolbar().setSubtitle(newSubTitle);
        }

        // Called from both onViewCreated and onResume, so a freshly created screen reports the
        // same item twice.
        if (listener != null && content != null) {
            listener.onContentSelected(content);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        if (view != null) {
            ThemeColors themeColors = null;
            // Without a listener or app, colours come from the loaded config's base colour; an app
            // with a theme first configures the activity and then supplies it; an app without a
            // theme leaves the background unstyled.
            if (getListener() == null || getListener().getApp() == null) {
                themeColors = new ThemeColors((ToolbarHost)getActivity(), AppConfig.getLoadedInstance().getBaseColorValue());
            } else if (getListener().getApp().getTheme() != null) {
                getListener().getApp().configureTheme((ToolbarHost)getActivity());
                themeColors = getListener().getApp().getTheme();
            }

            if (themeColors != null) {
                themeColors.styleBackground(view);
            }
        }

        if (listener != null && content != null) {
            listener.onContentSelected(content);
        }
    }
}
