/*
 * ORMLite SQLite open helper for the single App table in the database file "data", at schema
 * version 2. It creates the table on first open. On a version change it drops the table and
 * creates it again, which discards the stored rows. The App DAO is cached until close.
 */
package com.cyvibex.core.model;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;

import java.sql.SQLException;

public class DBHelper extends OrmLiteSqliteOpenHelper {

    // name of the database file
    private static final String DATABASE_NAME = "data";
    // database schema version
    private static final int DATABASE_VERSION = 2;

    private Dao<App, String> appDao;

    public DBHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    public Dao<App, String> getAppDao() throws SQLException {
        // Opening a writable database first runs onCreate or onUpgrade if needed, before the DAO
        // is built.
        this.getWritableDatabase();

        if (appDao == null) {
            appDao = getDao(App.class);
        }

        return appDao;
    }

    @Override
    public void close() {
        super.close();
        // Dropping the cached DAO makes the next getAppDao build a new one.
        this.appDao = null;
    }

    @Override
    public void onCreate(SQLiteDatabase database, ConnectionSource connectionSource) {

        try {
            TableUtils.createTable(connectionSource, App.class);
        } catch (SQLException e) {
            // The override cannot throw a checked exception, so SQLException is rethrown
            // unchecked.
            throw new RuntimeException(e);
        }

    }

    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, ConnectionSource connectionSource, int oldVersion, int newVersion) {

        try {
            TableUtils.dropTable(connectionSource, App.class, true);

            if (oldVersion == 2) {
                this.appDao.executeRaw("ALTER TABLE `App` ADD COLUMN rgpd_confirmed BOOLEAN;");
            }

        } catch (SQLException e) {
            throw new RuntimeException(e);
        }

        // Rebuilds the table from the current App fields, so saved favorites, recents and consent
        // flags are lost after an upgrade.
        this.onCreate(sqLiteDatabase, connectionSource);

    }
}
