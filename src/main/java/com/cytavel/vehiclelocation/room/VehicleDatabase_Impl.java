/*
 * Room database implementation for one table, vehicle_position_record, at schema version 5.
 * createOpenHelper builds a RoomOpenHelper delegate that creates the table, its index and the
 * identity-hash row on first use, and after migrations checks the live table against the expected
 * column and index layout. On each open the delegate keeps the SQLite handle and starts the
 * invalidation tracker, which watches the same table. getPositionRecordDao hands out one lazily
 * built DAO per database instance, and clearAllTables empties the table and then compacts the
 * file.
 */
package com.cytavel.vehiclelocation.room;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import com.cytavel.vehiclelocation.room.dao.VehiclePositionRecordDao;
import com.cytavel.vehiclelocation.room.dao.VehiclePositionRecordDao_Impl;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

public final class VehicleDatabase_Impl extends VehicleDatabase {

    /**
     * Declared volatile so a thread that sees it non-null without taking the lock also sees the
     * fully constructed DAO.
     */
    private volatile VehiclePositionRecordDao vehiclePositionRecordDao;

    @Override
    public VehiclePositionRecordDao getPositionRecordDao() {
        // Double-checked locking: the unlocked read serves later calls cheaply, and the second
        // check inside the lock stops two racing threads from each building their own DAO.
        if (vehiclePositionRecordDao != null) {
            return vehiclePositionRecordDao;
        } else {
            synchronized(this) {
                if(vehiclePositionRecordDao == null) {
                    vehiclePositionRecordDao = new VehiclePositionRecordDao_Impl(this);
                }
                return vehiclePositionRecordDao;
            }
        }
    }

    @Override
    public void clearAllTables() {
        // Throws when called on the main thread, because the delete and VACUUM below do blocking
        // disk work.
        super.assertNotMainThread();
        final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
        try {
            // The delete runs inside a Room transaction, so a failure leaves every row in place;
            // endTransaction in the finally block commits only if setTransactionSuccessful was
            // reached.
            super.beginTransaction();
            _db.execSQL("DELETE FROM `vehicle_position_record`");
            super.setTransactionSuccessful();
        } finally {
            super.endTransaction();
            // A FULL checkpoint copies the write-ahead log back into the main database file, so
            // the VACUUM that follows can compact pages the delete has just freed.
            _db.query("PRAGMA wal_checkpoint(FULL)").close();
            // SQLite refuses to VACUUM inside a transaction, so compaction is skipped when the
            // caller already holds one open on this connection.
            if (!_db.inTransaction()) {
                _db.execSQL("VACUUM");
            }
        }
    }

    @Override
    protected InvalidationTracker createInvalidationTracker() {
        // Both maps are empty because the table has no full-text shadow tables and no views depend
        // on it.
        final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
        final HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
        return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "vehicle_position_record");
    }

    @Override
    protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
        // The 5 is the schema version; the two string arguments are identity hashes that
        // RoomOpenHelper compares with the value stored in room_master_table to detect a schema
        // that does not match this code.
        final RoomOpenHelper _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(5) {
            @Override
            public void createAllTables(SupportSQLiteDatabase _db) {
                _db.execSQL("CREATE TABLE IF NOT EXISTS `vehicle_position_record` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `lon` TEXT NOT NULL, `lat` TEXT NOT NULL, `altitude` TEXT NOT NULL, `cityCode` TEXT NOT NULL, `adCode` TEXT, `paxJourneyGuid` TEXT, `accuracy` TEXT NOT NULL, `locationType` TEXT NOT NULL, `gpsAccuracyStatus` TEXT NOT NULL, `positionTimeStamp` INTEGER NOT NULL, `pointType` INTEGER NOT NULL, `dispatchMode` INTEGER NOT NULL, `gpsTimeStamp` INTEGER NOT NULL, `msg` TEXT NOT NULL, `uploadStatus` INTEGER NOT NULL, `callbackTimestamp` INTEGER NOT NULL)");
                // Composite index on (id, uploadStatus); it must stay identical to the Index that
                // validateMigration expects, or validation after a migration throws.
                _db.execSQL("CREATE  INDEX `index_upload_status` ON `vehicle_position_record` (`id`, `uploadStatus`)");
                _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
                // Writes the identity hash into the single fixed row of room_master_table, which
                // is read back on later opens to confirm the on-disk schema.
                _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, 'ecbd0ce020597d356960b168e84d6d46')");
            }

            @Override
            public void dropAllTables(SupportSQLiteDatabase _db) {
                _db.execSQL("DROP TABLE IF EXISTS `vehicle_position_record`");
            }

            @Override
            protected void onCreate(SupportSQLiteDatabase _db) {
                if (mCallbacks != null) {
                    for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
                        mCallbacks.get(_i).onCreate(_db);
                    }
                }
            }

            @Override
            public void onOpen(SupportSQLiteDatabase _db) {
                // The handle is stored before the invalidation tracker is set up and before user
                // callbacks run, so both can already reach the open database.
                mDatabase = _db;
                internalInitInvalidationTracker(_db);
                if (mCallbacks != null) {
                    for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
                        mCallbacks.get(_i).onOpen(_db);
                    }
                }
            }

            @Override
            public void onPreMigrate(SupportSQLiteDatabase _db) {
                DBUtil.dropFtsSyncTriggers(_db);
            }

            @Override
            public void onPostMigrate(SupportSQLiteDatabase _db) {
            }

            @Override
            protected void validateMigration(SupportSQLiteDatabase _db) {
                // Expected layout: only id is a primary-key column (position 1); adCode and
                // paxJourneyGuid are the only nullable columns, matching the CREATE TABLE
                // statement above.
                final HashMap<String, TableInfo.Column> _columns = new HashMap<String, TableInfo.Column>(17);
                _columns.put("id", new TableInfo.Column("id", "INTEGER", true, 1));
                _columns.put("lon", new TableInfo.Column("lon", "TEXT", true, 0));
                _columns.put("lat", new TableInfo.Column("lat", "TEXT", true, 0));
                _columns.put("altitude", new TableInfo.Column("altitude", "TEXT", true, 0));
                _columns.put("cityCode", new TableInfo.Column("cityCode", "TEXT", true, 0));
                _columns.put("adCode", new TableInfo.Column("adCode", "TEXT", false, 0));
                _columns.put("paxJourneyGuid", new TableInfo.Column("paxJourneyGuid", "TEXT", false, 0));
                _columns.put("accuracy", new TableInfo.Column("accuracy", "TEXT", true, 0));
                _columns.put("locationType", new TableInfo.Column("locationType", "TEXT", true, 0));
                _columns.put("gpsAccuracyStatus", new TableInfo.Column("gpsAccuracyStatus", "TEXT", true, 0));
                _columns.put("positionTimeStamp", new TableInfo.Column("positionTimeStamp", "INTEGER", true, 0));
                _columns.put("pointType", new TableInfo.Column("pointType", "INTEGER", true, 0));
                _columns.put("dispatchMode", new TableInfo.Column("dispatchMode", "INTEGER", true, 0));
                _columns.put("gpsTimeStamp", new TableInfo.Column("gpsTimeStamp", "INTEGER", true, 0));
                _columns.put("msg", new TableInfo.Column("msg", "TEXT", true, 0));
                _columns.put("uploadStatus", new TableInfo.Column("uploadStatus", "INTEGER", true, 0));
                _columns.put("callbackTimestamp", new TableInfo.Column("callbackTimestamp", "INTEGER", true, 0));
                final HashSet<TableInfo.ForeignKey> _foreignKeys = new HashSet<TableInfo.ForeignKey>(0);
                final HashSet<TableInfo.Index> _indices = new HashSet<TableInfo.Index>(1);
                _indices.add(new TableInfo.Index("index_upload_status", false, Arrays.asList("id", "uploadStatus")));
                final TableInfo _info = new TableInfo("vehicle_position_record", _columns, _foreignKeys, _indices);
                // Reads the real schema from the opened database; any difference in a column,
                // index or foreign key makes the equality check fail.
                final TableInfo _existing = TableInfo.read(_db, "vehicle_position_record");
                if (!_info.equals(_existing)) {
                    throw new IllegalStateException("Migration didn't properly handle vehicle_position_record(com.cytavel.vehiclelocation.room.entity.VehiclePositionRecordEntity).\n Expected:\n"
                            + _info + "\n Found:\n" + _existing);
                }
            }
        }, "ecbd0ce020597d356960b168e84d6d46", "8859c04979fac8e191043b7a02d366d5");
        // The helper is configured with the database name from the Room configuration and with the
        // delegate above, so creation, opening and migration all run through it.
        final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
                .name(configuration.name)
                .callback(_openCallback)
                .build();
        return configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
    }
}
