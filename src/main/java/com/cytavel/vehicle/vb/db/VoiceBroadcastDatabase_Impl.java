/*
 * Backs the voice-broadcast database with a single table, voice_file, and hands out its DAO.
 * createOpenHelper builds the SQLite open helper, whose delegate creates, drops, opens and
 * validates that table at schema version 1. createInvalidationTracker watches the same table for
 * changes. clearAllTables empties it off the main thread, and voiceFileDao lazily creates one
 * VoiceFileDao_Impl that is shared by all callers.
 */
package com.cytavel.vehicle.vb.db;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

public final class VoiceBroadcastDatabase_Impl extends VoiceBroadcastDatabase {
  /**
   * Volatile so that the double-checked read in voiceFileDao sees a fully built DAO published by
   * another thread.
   */
  private volatile VoiceFileDao _voiceFileDao;

  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    // The first hash string passed here equals the one written to room_master_table by
    // createAllTables. RoomOpenHelper uses it to check that an existing database file has this
    // schema.
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(1) {
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        // id is the only NOT NULL column, and AUTOINCREMENT assigns it when a row is inserted with
        // a NULL id. Every other column may hold NULL.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `voice_file` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `voice_code` TEXT, `name` TEXT, `type` INTEGER, `tts` TEXT, `oss_object_name` TEXT, `oss_url` TEXT, `expire_time` INTEGER)");
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // Records the schema's identity hash in a single fixed row. INSERT OR REPLACE overwrites
        // that row instead of adding a second one.
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '5d41ac0062db473b645db26c47cd4efc')");
      }

      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        _db.execSQL("DROP TABLE IF EXISTS `voice_file`");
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
        // mDatabase is set before the invalidation tracker is initialised with the same connection
        // and before the callbacks run, so all of them see the open database.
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
        // Removes FTS sync triggers before a migration runs.
        DBUtil.dropFtsSyncTriggers(_db);
      }

      @Override
      public void onPostMigrate(SupportSQLiteDatabase _db) {
      }

      @Override
      protected void validateMigration(SupportSQLiteDatabase _db) {
        // Expected schema: eight columns, with id the only one marked non-null and at primary-key
        // position 1, and no foreign keys or indices. It is compared with what TableInfo.read
        // finds, and any difference throws with both shapes in the message.
        final HashMap<String, TableInfo.Column> _columnsVoiceFile = new HashMap<String, TableInfo.Column>(8);
        _columnsVoiceFile.put("id", new TableInfo.Column("id", "INTEGER", true, 1));
        _columnsVoiceFile.put("voice_code", new TableInfo.Column("voice_code", "TEXT", false, 0));
        _columnsVoiceFile.put("name", new TableInfo.Column("name", "TEXT", false, 0));
        _columnsVoiceFile.put("type", new TableInfo.Column("type", "INTEGER", false, 0));
        _columnsVoiceFile.put("tts", new TableInfo.Column("tts", "TEXT", false, 0));
        _columnsVoiceFile.put("oss_object_name", new TableInfo.Column("oss_object_name", "TEXT", false, 0));
        _columnsVoiceFile.put("oss_url", new TableInfo.Column("oss_url", "TEXT", false, 0));
        _columnsVoiceFile.put("expire_time", new TableInfo.Column("expire_time", "INTEGER", false, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysVoiceFile = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesVoiceFile = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoVoiceFile = new TableInfo("voice_file", _columnsVoiceFile, _foreignKeysVoiceFile, _indicesVoiceFile);
        final TableInfo _existingVoiceFile = TableInfo.read(_db, "voice_file");
        if (! _infoVoiceFile.equals(_existingVoiceFile)) {
          throw new IllegalStateException("Migration didn't properly handle voice_file(com.cytavel.vehicle.vb.model.entity.VoiceFileEntity).\n"
                  + " Expected:\n" + _infoVoiceFile + "\n"
                  + " Found:\n" + _existingVoiceFile);
        }
      }
    }, "5d41ac0062db473b645db26c47cd4efc", "c3da1c0c6202875ac2e1b2bbaf20dfe2");
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
        .name(configuration.name)
        .callback(_openCallback)
        .build();
    final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  @Override
  protected InvalidationTracker createInvalidationTracker() {
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    final HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    // No shadow tables or views exist, so voice_file is the only table tracked.
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "voice_file");
  }

  @Override
  public void clearAllTables() {
    // Must not run on the main thread. The delete runs inside a transaction. After the transaction
    // ends, a full WAL checkpoint is taken, and VACUUM runs only if no outer transaction is still
    // open, because SQLite refuses VACUUM inside a transaction.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      super.beginTransaction();
      _db.execSQL("DELETE FROM `voice_file`");
      super.setTransactionSuccessful();
    } finally {
      super.endTransaction();
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  @Override
  public VoiceFileDao voiceFileDao() {
    // Double-checked locking: the unsynchronized read serves the common case, and the second check
    // inside the lock stops two threads from each building a DAO.
    if (_voiceFileDao != null) {
      return _voiceFileDao;
    } else {
      synchronized(this) {
        if(_voiceFileDao == null) {
          _voiceFileDao = new VoiceFileDao_Impl(this);
        }
        return _voiceFileDao;
      }
    }
  }
}
