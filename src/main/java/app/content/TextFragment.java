/*
 * Shows an item's rich text inside a bundled HTML template in a WebView. The template is read from
 * raw resources and coloured by the app theme. The "%@" marker is replaced with the item's text.
 * Links go through InlineLinkWebClient.
 */
package app.content;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import app.resources.LayoutResources;
import app.resources.RawResources;

import java.io.InputStream;
import java.util.Scanner;

import org.json.JSONObject;

public class TextFragment extends DetailFragment implements FragmentFactory.Openable {
    private String text;

    public static TextFragment create(JSONObject js, AppFragment app) {
        TextFragment instance = new TextFragment();
        instance.bind(js, app);
        // Missing text becomes an empty string, so the template is shown with nothing in it.
        instance.text = instance.getData().optString("text");
        return instance;
    }

    @Override
    public Boolean isFragment() {
        return true;
    }

    @Override
    public void open(Activity activity) {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(LayoutResources.fragment_text, container, false);
        WebView webView = (WebView) root;
        webView.setWebViewClient(new InlineLinkWebClient(this));
        webView.getSettings().setJavaScriptEnabled(true);

        // Load the template from the raw resources.
        InputStream stream = getResources().openRawResource(RawResources.rich_text);
        // The "\\A" delimiter reads the whole template as one token.
        Scanner scanner = new Scanner(stream, "utf-8").useDelimiter("\\A");

        // An empty template resource leaves the WebView blank.
        if (scanner.hasNext()) {
            String template = scanner.next();
            String theme = this.getListener().getApp().getTheme().applyFontColor(template);
            // Every "%@" is replaced with the text, which goes into the page as HTML.
            webView.loadDataWithBaseURL("", theme.replace("%@", this.text), "text/html", "utf-8", null);
        }
        scanner.close();

        return root;
    }
}
