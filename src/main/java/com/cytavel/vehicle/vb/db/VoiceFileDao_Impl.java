/*
 * Runs the SQL for voice_file rows on behalf of VoiceFileDao. The constructor prepares two insert
 * adapters, an update adapter and two reusable delete statements; the two insert adapters share
 * one binding helper and differ only in conflict handling. Every write asserts it is not inside a
 * suspending transaction and runs in a transaction that commits only if the statement returns
 * normally. That transaction is always ended in finally. findByVoiceCode reads at most one row and
 * maps each column back onto a VoiceFileEntity, turning SQL NULL into null for the nullable number
 * fields.
 */
package com.cytavel.vehicle.vb.db;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.cytavel.vehicle.vb.model.entity.VoiceFileEntity;

import java.util.List;

public final class VoiceFileDao_Impl implements VoiceFileDao {
  private final RoomDatabase __db;

  /**
   * REPLACE adapter used by insertVoiceFiles: when a row with the same id already exists, it is
   * deleted and replaced.
   */
  private final EntityInsertionAdapter<VoiceFileEntity> __insertionAdapterOfVoiceFileEntity;

  private final EntityInsertionAdapter<VoiceFileEntity> __insertionAdapterOfVoiceFileEntity_1;

  private final EntityDeletionOrUpdateAdapter<VoiceFileEntity> __updateAdapterOfVoiceFileEntity;

  /**
   * Shared statements are compiled once and handed out by acquire. Each use must call release in
   * finally so that the next caller can reuse the statement.
   */
  private final SharedSQLiteStatement __preparedStmtOfDeleteByVoiceCode;

  private final SharedSQLiteStatement __preparedStmtOfDeleteExpired;

  public VoiceFileDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfVoiceFileEntity = new EntityInsertionAdapter<VoiceFileEntity>(__db) {
      @Override
      public String createQuery() {
        // nullif(?, 0) turns a bound id of 0 into NULL, which makes AUTOINCREMENT assign a new id.
        // Example: an entity with id 0 becomes a new row, while one with id 7 replaces any
        // existing row 7.
        return "INSERT OR REPLACE INTO `voice_file`(`id`,`voice_code`,`name`,`type`,`tts`,`oss_object_name`,`oss_url`,`expire_time`) VALUES (nullif(?, 0),?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, VoiceFileEntity value) {
        bindVoiceFile(stmt, value);
      }
    };
    this.__insertionAdapterOfVoiceFileEntity_1 = new EntityInsertionAdapter<VoiceFileEntity>(__db) {
      @Override
      public String createQuery() {
        // The plain @Insert of insertVoiceFileList: a row whose id is already there aborts the
        // insert instead of replacing it.
        return "INSERT OR ABORT INTO `voice_file`(`id`,`voice_code`,`name`,`type`,`tts`,`oss_object_name`,`oss_url`,`expire_time`) VALUES (nullif(?, 0),?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, VoiceFileEntity value) {
        bindVoiceFile(stmt, value);
      }
    };
    this.__updateAdapterOfVoiceFileEntity = new EntityDeletionOrUpdateAdapter<VoiceFileEntity>(__db) {
      @Override
      public String createQuery() {
        // Nine parameters: the eight columns in insert order, then the id again for the WHERE
        // clause, so the row keeps its id. A constraint conflict aborts the update.
        return "UPDATE OR ABORT `voice_file` SET `id` = ?,`voice_code` = ?,`name` = ?,`type` = ?,`tts` = ?,`oss_object_name` = ?,`oss_url` = ?,`expire_time` = ? WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, VoiceFileEntity value) {
        // Each nullable field binds SQL NULL when its getter returns null.
        stmt.bindLong(1, value.getId());
        if (value.getVoiceCode() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getVoiceCode());
        }
        if (value.getName() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getName());
        }
        if (value.getType() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindLong(4, value.getType());
        }
        if (value.getTts() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getTts());
        }
        if (value.getOssObjectName() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getOssObjectName());
        }
        if (value.getOssUrl() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.getOssUrl());
        }
        if (value.getExpireTime() == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindLong(8, value.getExpireTime());
        }
        // The ninth parameter selects the row. If no row has this id, nothing is changed and no
        // error is raised.
        stmt.bindLong(9, value.getId());
      }
    };
    this.__preparedStmtOfDeleteByVoiceCode = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM voice_file WHERE voice_code = ?";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteExpired = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Deletes the row whose id equals the argument.
        final String _query = "DELETE FROM voice_file WHERE id = ?";
        return _query;
      }
    };
  }

  @Override
  public void insertVoiceFiles(final VoiceFileEntity... voiceFiles) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // All entities of the varargs are written in one transaction. If any of them fails,
      // setTransactionSuccessful is never reached and the whole batch rolls back.
      __insertionAdapterOfVoiceFileEntity.insert(voiceFiles);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void insertVoiceFileList(final List<VoiceFileEntity> voiceFiles) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // With the ABORT query, one duplicate id fails the whole list inside this transaction.
      __insertionAdapterOfVoiceFileEntity_1.insert(voiceFiles);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void updateVoiceFile(final VoiceFileEntity voiceFile) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __updateAdapterOfVoiceFileEntity.handle(voiceFile);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteByVoiceCode(final String voiceCode) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteByVoiceCode.acquire();
    // A null code binds SQL NULL, and voice_code = NULL matches no row in SQL, so a null argument
    // deletes nothing.
    if (voiceCode == null) {
      _stmt.bindNull(1);
    } else {
      _stmt.bindString(1, voiceCode);
    }
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      // The statement is released after the transaction ends, inside finally, so it returns to the
      // shared slot even when execution throws.
      __preparedStmtOfDeleteByVoiceCode.release(_stmt);
    }
  }

  @Override
  public void deleteById(final long id) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteExpired.acquire();
    // Removes at most one row, since id is the primary key.
    _stmt.bindLong(1, id);
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteExpired.release(_stmt);
    }
  }

  @Override
  public VoiceFileEntity findByVoiceCode(final String voiceCode) {
    // LIMIT 1 with no ORDER BY: when several rows share a code, any one of them may be returned.
    // As with the delete, a null code matches no row and the result is null.
    final String _sql = "SELECT * FROM voice_file WHERE voice_code = ? LIMIT 1";
    // The query object is taken from a pool sized for one argument and is given back by release in
    // finally.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (voiceCode == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, voiceCode);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false);
    try {
      // Columns are located by name, so the mapping does not depend on the column order of SELECT
      // *. A missing column throws.
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfVoiceCode = CursorUtil.getColumnIndexOrThrow(_cursor, "voice_code");
      final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
      final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
      final int _cursorIndexOfTts = CursorUtil.getColumnIndexOrThrow(_cursor, "tts");
      final int _cursorIndexOfOssObjectName = CursorUtil.getColumnIndexOrThrow(_cursor, "oss_object_name");
      final int _cursorIndexOfOssUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "oss_url");
      final int _cursorIndexOfExpireTime = CursorUtil.getColumnIndexOrThrow(_cursor, "expire_time");
      final VoiceFileEntity _result;
      // When no row matches, the result is null rather than an empty entity.
      if(_cursor.moveToFirst()) {
        _result = new VoiceFileEntity();
        final long _tmpId;
        _tmpId = _cursor.getLong(_cursorIndexOfId);
        _result.setId(_tmpId);
        final String _tmpVoiceCode;
        _tmpVoiceCode = _cursor.getString(_cursorIndexOfVoiceCode);
        _result.setVoiceCode(_tmpVoiceCode);
        final String _tmpName;
        _tmpName = _cursor.getString(_cursorIndexOfName);
        _result.setName(_tmpName);
        final Integer _tmpType;
        // type and expire_time are boxed, so SQL NULL is read as null instead of 0. The String
        // columns need no such check, because getString already yields null for NULL.
        if (_cursor.isNull(_cursorIndexOfType)) {
          _tmpType = null;
        } else {
          _tmpType = _cursor.getInt(_cursorIndexOfType);
        }
        _result.setType(_tmpType);
        final String _tmpTts;
        _tmpTts = _cursor.getString(_cursorIndexOfTts);
        _result.setTts(_tmpTts);
        final String _tmpOssObjectName;
        _tmpOssObjectName = _cursor.getString(_cursorIndexOfOssObjectName);
        _result.setOssObjectName(_tmpOssObjectName);
        final String _tmpOssUrl;
        _tmpOssUrl = _cursor.getString(_cursorIndexOfOssUrl);
        _result.setOssUrl(_tmpOssUrl);
        final Long _tmpExpireTime;
        if (_cursor.isNull(_cursorIndexOfExpireTime)) {
          _tmpExpireTime = null;
        } else {
          _tmpExpireTime = _cursor.getLong(_cursorIndexOfExpireTime);
        }
        _result.setExpireTime(_tmpExpireTime);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /** Binds the eight columns of both insert adapters (REPLACE and ABORT). */
  private static void bindVoiceFile(SupportSQLiteStatement stmt, VoiceFileEntity value) {
    // The eight positions follow the column order in both INSERT queries. The id is bound even
    // when it is 0, so that nullif can turn it into a fresh key.
    stmt.bindLong(1, value.getId());
    if (value.getVoiceCode() == null) {
      stmt.bindNull(2);
    } else {
      stmt.bindString(2, value.getVoiceCode());
    }
    if (value.getName() == null) {
      stmt.bindNull(3);
    } else {
      stmt.bindString(3, value.getName());
    }
    if (value.getType() == null) {
      stmt.bindNull(4);
    } else {
      stmt.bindLong(4, value.getType());
    }
    if (value.getTts() == null) {
      stmt.bindNull(5);
    } else {
      stmt.bindString(5, value.getTts());
    }
    if (value.getOssObjectName() == null) {
      stmt.bindNull(6);
    } else {
      stmt.bindString(6, value.getOssObjectName());
    }
    if (value.getOssUrl() == null) {
      stmt.bindNull(7);
    } else {
      stmt.bindString(7, value.getOssUrl());
    }
    if (value.getExpireTime() == null) {
      stmt.bindNull(8);
    } else {
      stmt.bindLong(8, value.getExpireTime());
    }
  }
}
