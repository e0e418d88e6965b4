/*
 * Connects a SearchPluginFragment's WebView page to native code. When a page finishes loading, the
 * fragment sends the page its locale and categories and then refreshes. Links with two custom
 * schemes are caught instead of loaded: one builds a category from apps already held by ApiClient
 * and asks the fragment's host to show it, the other broadcasts a local OPEN_APP intent with an
 * app's public id. Any other link goes to the default WebViewClient handling.
 */
package com.cyvibex.app;

import android.content.Intent;
import android.net.Uri;
import android.support.v4.content.LocalBroadcastManager;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.cyvibex.core.model.ActivityGroup;
import com.cyvibex.core.model.App;
import com.cyvibex.core.model.ApiClient;

import java.util.Arrays;
import java.util.List;

class AppWebViewClient extends WebViewClient {

    final SearchPluginFragment fragment;

    AppWebViewClient(SearchPluginFragment inFragment) {
        fragment = inFragment;
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);

        // Runs on every finished load, so a reloaded page gets the locale and categories again
        // before the refresh.
        fragment.sendLocale();
        fragment.sendCategories();

        fragment.refresh();
    }

    @Override
    public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
        super.onReceivedError(view, request, error);
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {

        if (url.startsWith("js-apps-custom://?")) {

            // Every '#' is stripped before parsing, so it can't start a URI fragment and hide the
            // parameters after it; a color value loses its '#' too.
            Uri uri = Uri.parse(url.replace("#", ""));

            ActivityGroup category = new ActivityGroup(0, uri.getQueryParameter("name"), uri.getQueryParameter("color"));

            // For publicIds "a1,b2" the list is ["a1", "b2"]; only apps whose public id equals one
            // of these are added, in ApiClient's order.
            List<String> publicIds = Arrays.asList(uri.getQueryParameter("publicIds").split(","));

            List<App> apps = ApiClient.peekInstance().getApps();

            for (App app : apps) {

                if (publicIds.contains(app.getPublicId())) {
                    category.addApp(app);
                }

            }

            // If no loaded app matches, nothing is shown, but the link is still consumed.
            if (category.hasApps()) {
                fragment.host.showCategory(category);
            }

            // Returning true keeps the WebView from trying to load the custom-scheme URL.
            return true;
        }

        if (url.startsWith("js-app://?")) {

            Uri uri = Uri.parse(url);

            Intent intent = new Intent("OPEN_APP");

            intent.putExtra("OPEN_APP_PUBLIC_ID", uri.getQuery().replace("@", ""));

            LocalBroadcastManager.getInstance(fragment.getActivity()).sendBroadcast(intent);

            return true;
        }

        return super.shouldOverrideUrlLoading(view, url);
    }

}
