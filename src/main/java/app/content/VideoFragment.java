/*
 * Shows a YouTube or Vimeo video, chosen by the "service" and "video" keys of the bound JSON,
 * either inline in a WebView or by handing it to another app. create binds the data, reads both
 * keys and fixes the value that isFragment later reports, based on whether this is the app's
 * default content and whether the service's app is installed. onCreateView loads the service's
 * page into the WebView and wires a button to open, which fires a view intent for the same video.
 * playVimeo is exposed to page JavaScript and can switch isFragment to true when no activity
 * handles its intent.
 */
package app.content;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;

import app.resources.IdResources;
import app.resources.LayoutResources;

import org.json.JSONObject;

public class VideoFragment extends DetailFragment implements FragmentFactory.Openable {

    private String service;

    private String video;

    private Boolean external = false;

    /**
     * Uses the package manager's launch intent as the test, so a package without a launchable
     * activity counts as not installed.
     */
    private boolean isInstalled(String packageName) {
        return (getListener().getActivity()).getPackageManager().getLaunchIntentForPackage(packageName) != null;

    }
    /**
     * Use this instead of the constructor, because service and video are set only here; for any
     * service other than the two known names, external stays false.
     */
    public static VideoFragment create(JSONObject data, AppFragment parent) {
        VideoFragment fragment = new VideoFragment();
        fragment.bind(data, parent);
        fragment.service = fragment.getData().optString("service");
        fragment.video = fragment.getData().optString("video");
        switch (fragment.service) {
            case "youtube":
                // The default content, or a device without the app, is shown inline as a fragment
                // (external is what isFragment returns) rather than handed to the app.
                fragment.external = fragment.getListener().getApp().getDefaultContentId().equals(fragment.getContentId()) || !fragment.isYoutubeInstalled();
                break;
            case "vimeo":
                fragment.external = fragment.getListener().getApp().getDefaultContentId().equals(fragment.getContentId()) || !fragment.isVimeoInstalled();
                break;
        }
        return fragment;
    }

    private boolean isVimeoInstalled() {
        return isInstalled("com.vimeo.android.videoapp");
    }

    private boolean isYoutubeInstalled() {
        return isInstalled("com.google.android.youtube");
    }

    private void openVimeo() {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://player.vimeo.com/video/" + video));
        getListener().getActivity().startActivity(intent);
    }

    private void openYoutube() {
        // With the app present, the vnd.youtube scheme targets it directly; otherwise the web
        // watch URL goes to whatever handles it, such as a browser.
        Intent intent = isYoutubeInstalled() ?
                new Intent(Intent.ACTION_VIEW, Uri.parse("vnd.youtube:" + video)) :
                new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.youtube.com/watch?v=" + video));
        getListener().getActivity().startActivity(intent);
    }

    @Override
    public Boolean isFragment() {
        return external;
    }

    @Override
    public void open(Activity activity) {
        // The passed activity is not used; the intent is started from the listener's activity, and
        // an unknown service does nothing.
        switch (service) {
            case "youtube":
                openYoutube();
                break;
            case "vimeo":
                openVimeo();
                break;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(LayoutResources.fragment_video, container, false);
        WebView webView = view.findViewById(IdResources.webView);
        // JavaScript is needed for the service pages to play, and setting a plain WebViewClient
        // keeps page navigation inside this WebView instead of leaving it to a browser.
        webView.getSettings().setJavaScriptEnabled(true);

        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setBuiltInZoomControls(true);

        webView.setWebViewClient(new WebViewClient());

        webView.setWebChromeClient(new WebChromeClient());

        switch (service) {
            case "youtube":
                webView.loadUrl("https://www.youtube.com/watch?v=" + video);
                break;
            case "vimeo":
                webView.loadUrl("https://vimeo.com/" + video);
                break;
        }

        Button button = view.findViewById(IdResources.button);
        button.setOnClickListener(v -> open(getListener().getActivity()));

        return view;

    }

    /**
     * Called from page JavaScript on a thread other than the UI thread; when no app can view the
     * player URL, it flips the isFragment result to true.
     */
    @SuppressWarnings("unused")// Javascript call
    @JavascriptInterface
    public void playVimeo(String id){
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://player.vimeo.com/video/" + id));
            getListener().getActivity().startActivity(intent);
        } catch (ActivityNotFoundException e) {
            this.external = true;
        }
    }
}
