/*
 * Tracks page loads in a WebLinkFragment's WebView. A load start shows the controls and progress
 * bar, and a finished load hides the bar and enables back and forward from the history. SSL errors
 * ask the user whether to proceed, and link clicks are routed through LinkHandler.
 */
package app.content;

import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.cyvibex.smartcity.palamos.R;
import app.util.LinkHandler;

class BrowserViewClient extends WebViewClient {

    final WebLinkFragment owner;

    BrowserViewClient(WebLinkFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        // Single-view mode skips every control update, both here and in onPageStarted.
        if (owner.emulateSingleView) return;

        owner.progressBar.setVisibility(View.INVISIBLE);

        owner.backButton.setEnabled(view.canGoBack());
        owner.forwardButton.setEnabled(view.canGoForward());

        // Disabled buttons are dimmed to half opacity, using the enabled state set just above.
        owner.backButton.setAlpha(owner.backButton.isEnabled() ? 1F : .5F);
        owner.forwardButton.setAlpha(owner.forwardButton.isEnabled() ? 1F : .5F);

        owner.updateControls();
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        if (owner.emulateSingleView) return;

        owner.controlsLayout.setVisibility(View.VISIBLE);
        owner.progressBar.setVisibility(View.VISIBLE);
    }

    @Override
    public void onReceivedSslError(WebView view, final SslErrorHandler handler, SslError error) {

        // The handler is kept on the owner, and the dialog callbacks read it from there. A newer
        // SSL error therefore replaces the handler an open dialog will act on.
        owner.sslHandler = handler;

        AlertDialog.Builder builder = new AlertDialog.Builder(owner.getActivity());
        builder.setTitle(R.string.dialog_ssl_error_title).setMessage(R.string.ssl_error_title)
                .setPositiveButton(android.R.string.yes, (dialog, which) -> {
                    dialog.dismiss();
                    owner.sslHandler.proceed();
                })
                .setNegativeButton(android.R.string.no, (dialog, which) -> owner.sslHandler.cancel())
                .setOnCancelListener(dialog -> owner.sslHandler.cancel())
                .show();
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        // LinkHandler's answer is returned as is: true stops the WebView from loading the URL
        // itself.
        return LinkHandler.openLink(url, owner.getListener());
    }
}
