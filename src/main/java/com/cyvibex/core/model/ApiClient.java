package com.cyvibex.core.model;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.os.Build;
import android.support.v4.content.LocalBroadcastManager;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import app.util.AccentUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.Future;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Singleton whose search results, search parameters and context are static, so every caller sees
 * the same last successful search.
 */
public class ApiClient {
    // Public properties
    public static String baseUrl = System.getProperty("showcase.baseUrl", "https://www.showcase.example/");
    /**
     * Built once when the class loads; changing baseUrl afterwards does not change apiUrl.
     */
    public static String apiUrl = baseUrl + "api/v1/";

    public static Boolean loggingEnabled = true;

    // Private singleton properties
    private static ApiClient instance = null;
    private static Context context = null;
    private static ApiClient.SearchParams searchParams = null;

    // Private dynamic properties
    private static List<App> apps = new ArrayList<>();
    /**
     * Columns must match those of the cursor built in search, since that one replaces this one.
     */
    private static MatrixCursor cursor = new MatrixCursor(new String[]{ "_id", "publicId", "title", "image", "color" });
    /**
     * Keyed by public id. loadApp looks up the requested id with "@" removed, so a hit needs the
     * stored public id to equal that stripped form.
     */
    private static HashMap<String, Date> appLoadTimes = new HashMap<>();
    private Future pendingSearch;

    private ApiClient(Context newContext) {
        // Store the singleton context
        context = newContext;
    }

    /**
     * Adds to the same params object and returns it. Version is the package name plus a fixed " -
     * 1.0".
     */
    private JsonObject addCommonParams(JsonObject params) {
        // Common parameters for requests
        params.addProperty("sdk", Build.VERSION.RELEASE);
        params.addProperty("platform", "android");
        params.addProperty("version", context.getPackageName() + " - 1.0");
        params.addProperty("device", Build.MANUFACTURER + " " + Build.MODEL);

        return params;
    }

    public static ApiClient peekInstance() {
        // Return a nullable instance
        return instance;
    }

    /**
     * Only the first context passed is kept; later arguments are ignored.
     */
    public static ApiClient getInstance(Context newContext) {
        // ApiClient singleton accessor

        if (instance == null) {
            // Create the singleton instance
            instance = new ApiClient(newContext);
        }

        // Return the singleton instance
        return instance;
    }

    /**
     * Group 3 is an optional two-character segment such as "xx/". Group 4 is the id: everything
     * after that segment, starting with one of the characters in [@|-].
     */
    private Matcher matchAppUrl(String url) {
        // Regex matcher for deep linking to an app by url
        Pattern pattern = Pattern.compile("^https?://(www.)?showcase.(example)/(\\w\\w/)?([@|-].+?)$");

        return pattern.matcher(url);
    }

    public String extractAppId(String url) {
        // Extract the app id from any variation of the url

        Matcher matcher = matchAppUrl(url);

        // A url that does not match gives an empty string, never null.
        return matcher.matches() ? AccentUtils.removeAccents(matcher.group(4)) : "";
    }

    public void sendForm(JsonObject data, Context context, FutureCallback<Boolean> callback) {
        // Send a form to the server

        Ion.with(context).load("POST", apiUrl + "form").setJsonObjectBody(data).asJsonObject().setCallback((exception, result) -> {
            boolean success = false;

            if (exception != null) {
                callback.onCompleted(exception, success);
                return;
            }

            if (!result.get("error").getAsBoolean()) {
                callback.onCompleted(null, true);
            } else {
                // Exception is always null here, so a failed reply without a message reaches the
                // callback as (null, false).
                callback.onCompleted(result.has("message") ? new Exception(result.get("message").getAsString()) : exception, success);
            }
        });
    }

    public void search(ApiClient.SearchParams params, Context context, FutureCallback<Boolean> callback) {
        // Search apps through the web api

        ApiClient.searchParams = params;

        // Only the latest search is kept pending; the previous one is cancelled without
        // interrupting it.
        if(this.pendingSearch != null) this.pendingSearch.cancel(false);

        // Overwrites the caller's parentId. The same object was stored above, so getSearchParams
        // returns the changed value.
        params.parentId = AppConfig.getLoadedInstance().getUserId();

        this.pendingSearch = Ion.with(context).load("POST", apiUrl + "search").setJsonObjectBody(params.toJson()).asJsonArray().setCallback((exception, result) -> {
            Boolean success = false;

            // New apps array
            List<App> tempApps = new ArrayList<>();
            // Results are built aside and swapped in only on success, so a failed search keeps the
            // previous apps and cursor.
            MatrixCursor tempCursor = new MatrixCursor(new String[]{ "_id", "publicId", "title", "image", "color" });

            if (exception == null && result != null) {
                // _id is the row's 0-based position, which equals the app's index in apps.
                int cursorIndex = 0;

                for (JsonElement element : result) {
                    // Create a new temp app
                    App app = new App(element.toString());

                    // The image column holds either a category id or an icon name, depending on
                    // the loaded configuration; the color column always holds a color int.
                    if (AppConfig.getLoadedInstance().hasCustomCategories()) {
                        Category mainCategory = app.getMainCategory();
                        tempCursor.addRow(new Object[]{cursorIndex, app.getPublicId(), app.getTitle(), mainCategory.getCategoryId(), android.graphics.Color.parseColor(mainCategory.getColor())});
                    }
                    else {
                        ActivityGroup mainActivity = app.getMainActivity();
                        tempCursor.addRow(new Object[]{cursorIndex, app.getPublicId(), app.getTitle(), mainActivity.getIconName(), mainActivity.getAdjustedColor()});
                    }

                    cursorIndex += 1;
                    tempApps.add(app);
                }

                success = true;

                apps = tempApps;
                cursor = tempCursor;
                exception = null;
            }

            // Called on every outcome; success is true only when the swap above happened.
            callback.onCompleted(exception, success);
        });
    }

    public void loadApp(String appId, Context context, FutureCallback<App> callback) {
        // Load a single app from the server

        AppList appList = AppList.getInstance();
        App existingApp = appList.getApp(appId);

        // Looked up without "@", while entries are stored under the app's public id.
        Date lastModified = appLoadTimes.get(appId.replace("@", ""));

        // An app fetched within the last 2000 ms is reused without a request. If it was loaded at
        // 0 ms, a call at 1500 ms reuses it and a call at 2500 ms fetches again.
        if (existingApp != null && lastModified != null && new Date().getTime() - lastModified.getTime() <= 2000) {
            // If an app is already loaded and was just loaded return it
            existingApp.updateRecentPosition();
            callback.onCompleted(null, existingApp);

        } else {
            // Send the existing app modification date if there is one
            String date = (existingApp != null && existingApp.getData() != null) ? existingApp.getLastModificationDate() : null;

            // Request the app from the server
            JsonObject params = new JsonObject();

            params.addProperty("id", appId);
            // The date is sent only when the existing app holds data; the 204 branch below then
            // reuses that app.
            if (date != null) params.addProperty("lastModificationDate", date);
            if (AppConfig.getLoadedInstance().getUserId() != null  && !AppConfig.getLoadedInstance().getUserId().isEmpty()) params.addProperty("parentId", AppConfig.getLoadedInstance().getUserId());
            if (AppConfig.getLoadedInstance().hasAgent()) params.addProperty("agent", AppConfig.getLoadedInstance().getAgent());

            addCommonParams(params);

            Ion.getDefault(context).cancelAll(context);

            Ion.with(context).load("POST", apiUrl + "app").setTimeout(10000).setJsonObjectBody(params).asJsonObject().withResponse().setCallback((exception, result) -> {
                App app = null;

                if (exception == null && result != null)  {
                    // A 204 means the existing app is still current
                    if (result.getHeaders().code() == 204) {
                        // Use the existing app
                        app = existingApp;

                        // Without a cached app, a 204 still ends with (null, null), so callers
                        // must accept a null app with no error.
                        if (app != null) {
                            appLoadTimes.put(app.getPublicId(), new Date());
                            app.updateRecentPosition();
                            AppList.getInstance().saveAppInfo(app);
                        }

                        // Return the existing app (may be null)
                        callback.onCompleted(null, app);
                        return;

                    } else if (result.getHeaders().code() == 200 && result.getResult() != null) {
                        JsonObject data = result.getResult();

                        if (!data.has("error")) {
                            // The server sent us data, create an app or use the provided one
                            app = new App(data.toString());

                            appLoadTimes.put(app.getPublicId(), new Date());

                            if (existingApp == null) {
                                // Save the new app and continue
                                AppList.getInstance().saveAppInfo(app);
                            } else {
                                // Update the existing app with new data and continue
                                existingApp.setData(data.toString());
                                existingApp.updateRecentPosition();
                                AppList.getInstance().saveAppInfo(existingApp);
                                // Returns the existing object, updated in place above, so
                                // references already held to it see the new data; the newly parsed
                                // app is dropped.
                                app = existingApp;
                            }

                            // Everything correct and app is valid (existing or new)
                            callback.onCompleted(null, app);
                            return;

                        } else {
                            // The server has returned an error. Publish using a specific message.
                            int errorCode = data.get("error").getAsInt();

                            // -120 and -140 get their own messages; any other code maps to the
                            // generic load error.
                            exception = (errorCode == -120)    // Content not found
                                    ? new Exception("SERVER_LOAD_CONTENT_NOT_EXISTS")
                                    : (errorCode == -140  // App doesn't belong to the parent
                                    ? new Exception("SERVER_LOAD_APP_NOT_PARENT")
                                    : new Exception("SERVER_LOAD_APP_ERROR"));
                        }
                    } else {
                        // An unknown error happened in the server
                        exception = new Exception("SERVER_LOAD_APP_ERROR");
                    }
                } else {
                    exception = new Exception("SERVER_LOAD_APP_ERROR");
                }

                // Every failure path ends here with a null app.
                callback.onCompleted(exception, null);
            });
        }
    }

    public void loadNotifications(String userId, FutureCallback<JsonArray> callback) {
        // Load the notifications for a user

        JsonObject params = new JsonObject();

        params.addProperty("userId", userId);
        params.addProperty("device", "android");

        this.addCommonParams(params);

        // The callback receives the exception and result exactly as returned.
        Ion.with(context).load("POST", apiUrl + "notifications").setJsonObjectBody(params).asJsonArray().setCallback(callback::onCompleted);
    }

    public SearchParams getSearchParams() {
        return searchParams;
    }

    /**
     * The same broadcast follows a cached list, a successful load and a failed one, so listeners
     * must read CategoryList rather than assume new data.
     */
    public void loadCategories(String parentId) {
        // Broadcast immediately if the category list isn't empty
        if (!CategoryList.getInstance().isEmpty()) {
            LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("SERVER_DID_LOAD_CATEGORIES"));

        } else {
            JsonObject params = new JsonObject();

            params.addProperty("userId", parentId);

            Ion.with(context).load("POST", apiUrl + "categories").setJsonObjectBody(params).asJsonArray().setCallback((exception, result) -> {
                if (exception == null && result != null) {
                    List<Category> tempCategories = new ArrayList<>();

                    for (JsonElement element : result) {
                        // Create a new category object
                        JsonObject item = element.getAsJsonObject();

                        LocalizedText text = new LocalizedText(item.get("name").getAsJsonObject());
                        tempCategories.add(new Category(item.get("id").getAsString(), text.toString(), item.get("color").getAsString()));
                    }

                    // The list is replaced only when the request succeeded; otherwise the previous
                    // list stays.
                    CategoryList.getInstance().setCategories(tempCategories);
                }

                // Broadcast the load of categories
                LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("SERVER_DID_LOAD_CATEGORIES"));
            });
        }
    }

    /**
     * Matches a single word-character path segment on the go subdomain, with no query or trailing
     * slash.
     */
    public Boolean isGoUrl(String url) {
        // Check if a url is a short go url
        return Pattern.compile("^https?://go.showcase.(example)/(\\w+?)$").matcher(url).matches();
    }

    public List<App> getApps() {
        return apps;
    }

    public Cursor getCursor() {
        return cursor;
    }

    public Boolean isAppUrl(String url) {
        // Check if a url matches an app url
        return matchAppUrl(url).matches();
    }

    /**
     * A scanned http(s) address that is not an app's url; it opens in the browser (short go urls
     * too, which only the server resolves).
     */
    public Boolean isWebUrl(String code) {
        return code.matches("^https?://\\S+$") && !isAppUrl(code);
    }

    /**
     * A scanned code that names an app or one of its contents.
     */
    public Boolean isAppQrCode(String code) {
        return isAppUrl(code);
    }

    /**
     * The "@app" or "-content" id of an app code, the form MainActivity.openAppById compares.
     */
    public String getQrContentId(String code) {
        return extractAppId(code);
    }

    public void logContent(String contentId) {
        // Publish a log to the server for a content id
        if (loggingEnabled) {
            JsonObject params = new JsonObject();

            params.addProperty("contentId", contentId);

            addCommonParams(params);

            // Fire and forget: the result and any error are ignored.
            Ion.with(context).load("POST", apiUrl + "log").setJsonObjectBody(params).asString().setCallback((exception, result) -> { });
        }
    }

    public static class SearchParams {

        // Search parameter classes
        public enum SearchDistance {
            D500, D1000, UNLIMITED
        }

        public enum SearchScope {
            ALL, NAME, TAG
        }

        public String text = "";
        public String parentId = "";
        public SearchScope scope = SearchScope.ALL;
        public Boolean beginningOnly = false;
        public SearchDistance distance = SearchDistance.UNLIMITED;
        public Double lat = null;
        public Double lon = null;

        public JsonObject toJson() {
            JsonObject jsonParams = new JsonObject();
            JsonObject jsonOptions = new JsonObject();
            JsonObject jsonGeo = new JsonObject();

            jsonParams.addProperty("text", text);

            // parentId is left out when null or empty.
            if (parentId != null && !parentId.isEmpty()) jsonParams.addProperty("parentId", parentId);

            jsonOptions.addProperty("beginning", beginningOnly);
            // Sent as the enum name, for example "NAME".
            jsonOptions.addProperty("where", scope.toString());

            // Coordinates are sent only as a pair. The geo object itself is always sent, and is
            // empty when nothing applies.
            if (lat != null && lon != null) {
                jsonGeo.addProperty("lat", lat);
                jsonGeo.addProperty("lon", lon);
            }

            // Distance is sent as the enum name, for example "D500"; UNLIMITED sends no dist key.
            if (!distance.equals(ApiClient.SearchParams.SearchDistance.UNLIMITED)) {
                jsonGeo.addProperty("dist", distance.toString());
            }

            jsonParams.add("options", jsonOptions);
            jsonParams.add("geo", jsonGeo);

            return jsonParams;
        }
    }
}
