/*
 * Decides where a link tapped in an HtmlFragment's WebView goes. LinkHandler gets the first try,
 * and then the system's viewer. Returning true keeps the WebView from loading the URL itself.
 */
package app.content;

import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import app.util.LinkHandler;

class ExternalLinkWebClient extends WebViewClient {
    final HtmlFragment owner;

    ExternalLinkWebClient(HtmlFragment owner) {
        this.owner = owner;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        if (!LinkHandler.openLink(url, this.owner.getListener())) {
            // Use the system handler when the link can't be handled in the app.
            try {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(url));
                this.owner.getListener().startActivity(intent);
                return true;
            }
            catch (Exception e) {
                return false;
            }
        }
        return true;
    }
}
