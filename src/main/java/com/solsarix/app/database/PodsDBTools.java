/*
 * Keeps one process-wide Room database in the file podsdata.db, with a single DAO accessor and an
 * upgrade from schema version 1 to 2 that adds the NotificationModel table. Room.databaseBuilder
 * looks up and instantiates PodsDBTools_Impl in this package, and its overrides replace the empty
 * methods here.
 */
package com.solsarix.app.database;

import android.content.Context;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.Room;
import androidx.room.RoomDatabase;
import androidx.room.migration.Migration;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

public abstract class PodsDBTools extends RoomDatabase {
    /**
     * Written only inside the synchronized getDatabase, so at most one database object exists per
     * process.
     */
    private static PodsDBTools INSTANCE;

    public abstract DAO feedDao();

  public static synchronized PodsDBTools getDatabase(Context context) {
        if (INSTANCE == null) {
            // The application context stops the database from holding on to a short-lived
            // Activity; later calls ignore their context and return this same instance.
            INSTANCE = Room.databaseBuilder(context.getApplicationContext(), PodsDBTools.class, "podsdata.db")
                    .addMigrations(MIGRATION_1_2)
                    .allowMainThreadQueries()
                    .build();
        }
        return INSTANCE;
    }
    static final Migration MIGRATION_1_2 = new Migration(1, 2) {
        @Override
        public void migrate(SupportSQLiteDatabase database) {
            // Must match the NotificationModel statement and checks in PodsDBTools_Impl, or an
            // upgraded file fails validation when it is opened.
            database.execSQL("CREATE TABLE IF NOT EXISTS `NotificationModel` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `channelid` INTEGER NOT NULL, `groupid` TEXT, `message` TEXT, `groupname` TEXT)");
        }
    };

    @Override
    public void clearAllTables() {
    }

    @Override
    protected InvalidationTracker createInvalidationTracker() {
        return null;
    }

    @Override
    protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
        return null;
    }
}
