/*
 * A WebChromeClient holding a SearchPluginFragment whose console-message callback only defers to
 * the base class handling.
 */
package com.cyvibex.app;

import android.webkit.WebChromeClient;

class ConsoleChromeClient extends WebChromeClient {

    final SearchPluginFragment fragment;

    ConsoleChromeClient(SearchPluginFragment inFragment) {
        fragment = inFragment;
    }

    @Override
    public void onConsoleMessage(String message, int lineNumber, String sourceID) {
        super.onConsoleMessage(message, lineNumber, sourceID);
    }

}
