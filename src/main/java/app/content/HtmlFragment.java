/*
 * Shows an item's HTML in a WebView. Placeholders in it are swapped for a bundled stylesheet and
 * script, so the page needs no network for them. Links go through ExternalLinkWebClient.
 * savedState keeps the scroll position from onDestroyView, and onViewCreated restores it when the
 * view is rebuilt while the fragment instance lives on.
 */
package app.content;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;

import app.resources.LayoutResources;
import app.resources.RawResources;

import java.io.InputStream;
import java.util.Scanner;

import org.json.JSONObject;

public class HtmlFragment extends DetailFragment implements FragmentFactory.Openable {
    private WebView webView;
    private String html;
    /**
     * Stays null until the first view is destroyed, so the first display starts at the top.
     */
    private Bundle savedState;

    public static HtmlFragment create(JSONObject js, AppFragment app) {
        HtmlFragment instance = new HtmlFragment();
        instance.bind(js, app);
        instance.html = instance.getData().optString("html");
        return instance;
    }

    @Override
    public Boolean isFragment() {
        return true;
    }

    @Override
    public void open(Activity activity) {
    }

    public HtmlFragment() {
        this.savedState = null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root =
                inflater.inflate(LayoutResources.fragment_source, container, false);

        // The inflated layout's root is itself the WebView.
        this.webView = (WebView) root;
        this.webView.setWebViewClient(new ExternalLinkWebClient(this));
        WebSettings settings = this.webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);

        if (this.html.contains("[[OFFLINE_BULMA_CSS]]")) {
            InputStream stream = getResources().openRawResource(RawResources.bulma_min);
            // The "\\A" delimiter makes next() return the whole stream as one token.
            Scanner scanner = new Scanner(stream, "utf-8").useDelimiter("\\A");

            // An empty resource gives no token, and then the placeholder stays in the page.
            if (scanner.hasNext()) {
                // The html field itself is rewritten, so a rebuilt view finds no placeholder left
                // and skips the resource read.
                this.html = this.html.replace(
                    "[[OFFLINE_BULMA_CSS]]", "<style>" + scanner.next() + "</style>");
            }
            scanner.close();
        }

        if (this.html.contains("[[OFFLINE_VUE_JS]]")) {
            InputStream stream = getResources().openRawResource(RawResources.vue_min);
            Scanner scanner = new Scanner(stream, "utf-8").useDelimiter("\\A");

            if (scanner.hasNext()) {
                this.html = this.html.replace(
                        "[[OFFLINE_VUE_JS]]", "<script>" + scanner.next() + "</script>");
            }
            scanner.close();
        }

        // The HTML is loaded from a string with an empty base URL and no history URL.
        this.webView.loadDataWithBaseURL("", this.html, "text/html", "utf-8", null);
        return root;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        if (this.savedState == null) {
            // The same Bundle is reused on later teardowns, so it always holds the last position.
            this.savedState = new Bundle();
        }

        this.savedState.putInt("x", this.webView.getScrollX());
        this.savedState.putInt("y", this.webView.getScrollY());

    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // onViewCreated runs after onCreateView, so webView is already set here.
        if (this.savedState != null) {
            this.webView.scrollTo(this.savedState.getInt("x"), this.savedState.getInt("y"));
        }
    }
}
