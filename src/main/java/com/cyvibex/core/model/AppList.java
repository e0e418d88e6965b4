/*
 * Singleton wrapping the ORMLite DAO for App rows. It offers queries for all apps, one app,
 * favorites and recents. Its writes send LIST_UPDATE_NOTIFICATION through LocalBroadcastManager,
 * carrying the changed app's public id, or no id for bulk changes. initInstance must be called
 * with a Context before getInstance returns anything but null. Database errors are swallowed, and
 * reads then fall back to an empty list or null.
 */
package com.cyvibex.core.model;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.UpdateBuilder;
import com.j256.ormlite.stmt.Where;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class AppList {

    public static final String LIST_UPDATE_NOTIFICATION = "LIST_UPDATE_NOTIFICATION";

    private static AppList sInstance;
    private Dao<App, String> mDao;
    private Context sContext;

    private AppList(Context context) {

        this.sContext = context;
        // OpenHelperManager hands out a shared DBHelper for the Context.
        DBHelper dbHelper = OpenHelperManager.getHelper(context, DBHelper.class);

        try {

            this.mDao = dbHelper.getAppDao();
            // With the object cache on, ORMLite reuses the App instance already loaded for a given
            // id.
            this.mDao.setObjectCache(true);

        } catch (Exception e) {
        }

    }

    public static AppList getInstance() {
        return AppList.sInstance;
    }

    public static void initInstance(Context context) {

        if (AppList.sInstance == null) {
            AppList.sInstance = new AppList(context);
        }
    }

    private void sendNotification(App app) {

        Intent intent = new Intent(LIST_UPDATE_NOTIFICATION);

        if (app != null) {
            // Receivers read the id with App.APPINFO_INTENT_PUBLIC_ID_KEY.
            intent.putExtra(App.APPINFO_INTENT_PUBLIC_ID_KEY, app.getPublicId());
        }

        LocalBroadcastManager.getInstance(sContext).sendBroadcast(intent);
    }

    public void clearRecent() {

        try {

            // With no where clause, every row gets recent set to false, and positions are left as
            // they are.
            UpdateBuilder<App, String> update = this.mDao.updateBuilder();
            update.updateColumnValue(App.RECENT, false);
            update.update();

        } catch (Exception e) {
            ;
        }

        // Sent even if the update failed. The missing id tells receivers the whole list may have
        // changed.
        this.sendNotification(null);
    }

    public List<App> getAll() {

        try {
            return this.mDao.queryForAll();
        } catch (SQLException e) {
            return new ArrayList<>();
        }

    }

    public App getApp(String publicId) {

        // Strips one leading "@" or "-", so "@abc" and "-abc" both look up "abc".
        if (publicId.startsWith("@")) {
            publicId = publicId.substring(1);
        } else if (publicId.startsWith("-")) {
            publicId = publicId.substring(1);
        }

        try {

            return this.mDao.queryForId(publicId);

        } catch (Exception e) {
            return null;
        }

    }

    public List<App> getFavorites() {

        try {

            QueryBuilder<App, String> builder = this.mDao.queryBuilder();
            Where<App, String> where = builder.where();
            where.eq(App.FAVORITE, true);
            builder.setWhere(where);
            // Descending position puts the most recently favorited app first.
            builder.orderBy(App.FAVORITE_POSITION, false);
            PreparedQuery<App> query = builder.prepare();

            return this.mDao.query(query);

        } catch (Exception e) {

            return new ArrayList<>();

        }

    }

    public List<App> getRecent() {

        try {

            QueryBuilder<App, String> builder = this.mDao.queryBuilder();
            Where<App, String> where = builder.where();

            where.eq(App.RECENT, true);
            builder.setWhere(where);
            // Descending position puts the most recently stamped app first.
            builder.orderBy(App.RECENT_POSITION, false);
            PreparedQuery<App> query = builder.prepare();

            return this.mDao.query(query);

        } catch (Exception e) {

            return new ArrayList<>();

        }
    }

    public void saveAppInfo(App appInfo) {

        if (appInfo != null) {
            try {
                // Inserts or updates by public id. The notification is sent only when no
                // SQLException is thrown.
                this.mDao.createOrUpdate(appInfo);
                this.sendNotification(appInfo);
            } catch (SQLException e) {

            }
        }

    }

}
