/*
 * Hosts a search page from the app's assets in a WebView and feeds it data by calling its
 * JavaScript functions through javascript: URLs. refresh sends the apps held by ApiClient, first
 * as one escaped JSON array and then element by element as Base64 between begin and end update
 * calls, or shows a no-results text when there are none. sendLocale and sendCategories push the
 * language code, API base URL and category list. A ReloadReceiver listens for
 * "SERVER_DID_LOAD_CATEGORIES" only while the fragment is resumed.
 */
package com.cyvibex.app;

import android.app.Fragment;
import android.content.BroadcastReceiver;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.TextView;

import com.cyvibex.core.model.App;
import com.cyvibex.core.model.ApiClient;
import com.cyvibex.core.model.Category;
import com.cyvibex.core.model.CategoryList;
import com.cyvibex.smartcity.palamos.R;

import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

public class SearchPluginFragment extends Fragment implements SearchFragment.Refreshable {
    private WebView webView;
    private TextView noResultsView;
    /**
     * Set only through newInstance; an instance the system rebuilds through the no-argument
     * constructor has it null.
     */
    SearchFragment host;

    public static SearchPluginFragment newInstance(SearchFragment host) {
        SearchPluginFragment f = new SearchPluginFragment();
        f.host = host;
        return f;
    }

    @Override
    public void refresh() {
        List<App> apps = ApiClient.peekInstance().getApps();

        // Null and empty both count as no results; the page is hidden and gets no calls.
        if (apps == null || apps.size() == 0) {
            noResultsView.setVisibility(View.VISIBLE);
            webView.setVisibility(View.GONE);
            return;
        }

        JSONArray dataSource = new JSONArray();

        for (App app : apps) {
            JSONObject o = app.getJson();
            dataSource.put(o);
        }

        // The page receives the whole array first, then beginUpdatesDataSource, each element, and
        // endUpdatesDataSource, in that order.
        webView.loadUrl("javascript:setDataSource('" + quoted(dataSource) + "')");
        webView.loadUrl("javascript:beginUpdatesDataSource()");

        noResultsView.setVisibility(View.GONE);
        webView.setVisibility(View.VISIBLE);

        // Each element is passed Base64-encoded to keep the JavaScript string literal intact
        for (App app : apps) {
            String encodedData = Base64.encodeToString(app.getJson().toString().getBytes(), Base64.DEFAULT);
            webView.loadUrl("javascript:addDataSourceElement('" + encodedData + "')");
        }

        webView.loadUrl("javascript:endUpdatesDataSource()");
    }

    public void sendLocale() {
        // ISO language code of the device's default locale, for example "en" or "ca".
        String language = Locale.getDefault().getLanguage();
        webView.loadUrl("javascript:setLanguageCode('" + language + "')");
        webView.loadUrl("javascript:setCyvibexBaseURL('" + ApiClient.baseUrl + "')");
    }

    public void sendCategories() {
        JSONArray array = new JSONArray();

        // Each category is converted with toJson, and the array is escaped with quoted just like
        // the app list.
        for (Category category : CategoryList.getInstance().getCategories()) {
            array.put(category.toJson());
        }

        webView.loadUrl("javascript:setCategories('" + quoted(array) + "')");
    }

    /**
     * Backslashes and single quotes are escaped so the JSON stays whole inside a single-quoted
     * JavaScript string.
     */
    private static String quoted(JSONArray json) {
        // Backslashes are doubled before quotes are escaped so the backslashes added for quotes
        // are not doubled again; a JSON text holding it's becomes it\'s.
        return json.toString().replace("\\", "\\\\").replace("'", "\\'");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_search_plugin, container, false);

        noResultsView = (TextView) rootView.findViewById(R.id.textViewNoResults);

        webView = (WebView) rootView.findViewById(R.id.webView);
        WebSettings webSettings = webView.getSettings();
        // Needed so the javascript: calls from refresh, sendLocale and sendCategories run on the
        // page.
        webSettings.setJavaScriptEnabled(true);
        webView.setWebViewClient(new AppWebViewClient(this));
        webView.setWebChromeClient(new ConsoleChromeClient(this));
        webView.loadUrl("file:///android_asset/plugins/search/index.html");
        webView.setBackgroundColor(Color.TRANSPARENT);

        return rootView;
    }

    @Override
    public void onPause() {
        super.onPause();
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(categoriesReceiver);
    }

    /**
     * Registered for "SERVER_DID_LOAD_CATEGORIES" in onResume and removed in onPause.
     */
    private BroadcastReceiver categoriesReceiver = new ReloadReceiver(this);

    @Override
    public void onResume() {
        super.onResume();
        LocalBroadcastManager.getInstance(getActivity())
                .registerReceiver(categoriesReceiver, new IntentFilter("SERVER_DID_LOAD_CATEGORIES"));
    }
}
