/*
 * Shows a web page for an item, or hands its URL to the system. create reads the URL and display
 * flags from the item data. With external set, isFragment is false and open starts a view intent;
 * otherwise onCreateView builds a WebView with back and forward buttons and loads the URL.
 * updateControls is called after back navigation to hide the control bar when there is no history
 * and hideControls is set. onPause and onResume are passed on to the WebView.
 */
package app.content;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.cyvibex.smartcity.palamos.R;
import app.resources.IdResources;
import app.resources.LayoutResources;
import app.resources.ResourceIds;

import com.cyvibex.core.model.App;

import org.json.JSONObject;

public class WebLinkFragment extends DetailFragment implements FragmentFactory.Openable {

    private WebView webView;

    /**
     * When true, long press and zoom are turned off so the page acts like a single app screen.
     */
    boolean emulateSingleView;
    /**
     * Decides isFragment: true sends the URL to an outside app, false shows it in this fragment.
     */
    private boolean external;
    /**
     * Hides the back/forward bar when the view is built.
     */
    private boolean hideControls;
    /**
     * Removes the open-external menu item.
     */
    private boolean hideOpenExternal;
    private String url;

    /**
     * Taken from the parent at create time, not from getActivity.
     */
    Activity activity;
    LinearLayout controlsLayout;
    ProgressBar progressBar;
    Button backButton;
    Button forwardButton;
    SslErrorHandler sslHandler;

    private App app;

    public static WebLinkFragment create(JSONObject json, AppFragment root) {
        WebLinkFragment instance = new WebLinkFragment();
        instance.bind(json, root);
        // The parent's activity at create time; it may differ from the one this fragment attaches
        // to later.
        instance.activity = root.getActivity();
        instance.hideControls = instance.getData().optBoolean("hideControls");
        instance.external = instance.getData().optBoolean("external");
        instance.hideOpenExternal = instance.getData().optBoolean("hideOpenExternal");
        instance.emulateSingleView = instance.getData().optBoolean("emulateSingleView");
        instance.url = instance.getData().optString("url");
        instance.app = root.getApp();
        return instance;
    }

    @Override
    public Boolean isFragment() {
        // Only external links skip the in-app view.
        return !external;
    }


    final boolean hasStoragePermission() {
        // Below Android 6.0 (API 23) this is always true, because permissions are granted at
        // install.
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.M ||
                getActivity().checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                        == PackageManager.PERMISSION_GRANTED;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        if (!hideOpenExternal) {
            menu.add(
                    Menu.NONE, IdResources.action_link_open, Menu.NONE,
                    getText(R.string.link_open))
                    .setIcon(ResourceIds.ic_menu_open_external)
                    .setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
        }
    }

    @Override
    public void open(Activity activity) {
        // Used on the external path; the system picks the app that handles the URL.
        Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(this.url));
        getListener().startActivity(i);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(LayoutResources.fragment_link, container, false);
        this.webView = (WebView) root.findViewById(IdResources.webView);
        this.controlsLayout = (LinearLayout) root.findViewById(IdResources.layoutControls);
        this.backButton = (Button) root.findViewById(IdResources.buttonBack);
        this.forwardButton = (Button) root.findViewById(IdResources.buttonForward);
        this.progressBar = (ProgressBar) root.findViewById(IdResources.progressBar);

        // The control bar gets the theme's logo background for this app.
        this.getListener().getApp().getTheme().styleLogoBackground(this.controlsLayout, this.app);

        this.backButton.setOnClickListener((View v) -> {
                if (this.webView != null) {
                    if (this.webView.canGoBack()) {
                        this.webView.goBack();
                        // Only back navigation re-checks the controls; forward cannot empty the
                        // back history.
                        this.updateControls();
                    }
                }
            });

        this.forwardButton.setOnClickListener((View v) -> {
            if (this.webView != null) {
                if (this.webView.canGoForward()) {
                    this.webView.goForward();
                }
            }
        });

        if (this.hideControls) {
            // Hidden from the start when hideControls is set; updateControls only ever hides the
            // bar too.
            this.controlsLayout.setVisibility(View.GONE);
        }

        WebSettings settings = this.webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setUseWideViewPort(true);
        settings.setDomStorageEnabled(true);
        settings.setAllowContentAccess(true);
        settings.setAllowFileAccess(true);

        // Single-view mode: disables long press and zooming.
        if (this.emulateSingleView) {
            // Returning true uses up the long press, so the WebView shows no selection or context
            // menu.
            webView.setOnLongClickListener((View v) -> true);
            webView.setLongClickable(false);
            webView.setHapticFeedbackEnabled(false);
            // Zoom buttons and pinch zoom are both off in single-view mode.
            settings.setDisplayZoomControls(false);
            settings.setBuiltInZoomControls(false);
        }
        else {
            // Built-in zoom is on here; the on-screen zoom buttons are left at the WebView
            // default.
            settings.setBuiltInZoomControls(true);
        }

        // Both clients get this fragment, so they can reach its package-visible fields.
        this.webView.setWebChromeClient(new BrowserChromeClient(this));
        this.webView.setWebViewClient(new BrowserViewClient(this));
        // The URL loads as soon as the view is built, before the fragment is resumed.
        this.webView.loadUrl(this.url);

        return root;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == IdResources.action_link_open) {
            // Always the URL from the data, not the page the WebView is showing now.
            Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(this.url));
            startActivity(i);
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pausing the WebView with the fragment keeps a page in the background from running on.
        this.webView.onPause();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Call super implementation.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Show an error message. An interrupted request gives no results and counts as denied.
        if (grantResults.length == 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
            (new AlertDialog.Builder(getActivity()))
                    .setMessage(getString(R.string.dialog_error_pdf_permission))
                    .setPositiveButton(
                            android.R.string.ok,
                            (DialogInterface dialog, int which) -> {
                                    dialog.dismiss();

                                    // The activity may be gone by the time the dialog is
                                    // dismissed.
                                    if (getActivity() != null) {
                                        getActivity().onBackPressed();
                                    }
                                }
                            )
                    .setCancelable(false)
                    .show();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        this.webView.onResume();
        // Asking for the menu here adds the open-external item once the fragment is resumed.
        this.setHasOptionsMenu(true);
    }

    final void updateControls() {
        // The bar is hidden only when hideControls is set and there is no back history; nothing
        // here shows it again.
        if (!this.webView.canGoBack() && (this.hideControls)) {
            this.controlsLayout.setVisibility(View.GONE);
        }
    }
}
