/*
 * Hands each link tapped in a TextFragment's WebView to LinkHandler. True means the app dealt with
 * it and the WebView stays put; false lets the WebView load the URL.
 */
package app.content;

import android.webkit.WebView;
import android.webkit.WebViewClient;

import app.util.LinkHandler;

class InlineLinkWebClient extends WebViewClient {
    final TextFragment owner;

    InlineLinkWebClient(TextFragment owner) {
        this.owner = owner;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        return LinkHandler.openLink(url, this.owner.getListener());
    }
}
