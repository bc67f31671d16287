/*
 * Room DAO that reads and writes rows of vehicle_position_record through the RoomDatabase given to
 * the constructor. The constructor prepares an insert adapter, an update adapter and two reusable
 * delete statements. Each public method checks that no suspending transaction is active, runs its
 * single statement inside a database transaction, and ends that transaction in a finally block, so
 * an exception leaves the table unchanged. The id-list delete builds a new statement sized to its
 * list, and the read method copies each cursor row into a new VehiclePositionRecordEntity through
 * its setters.
 */
package com.cytavel.vehiclelocation.room.dao;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.room.util.StringUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.cytavel.vehiclelocation.room.entity.VehiclePositionRecordEntity;

import java.util.ArrayList;
import java.util.List;

public final class VehiclePositionRecordDao_Impl implements VehiclePositionRecordDao {

    private final RoomDatabase __db;

    /**
     * Holds the INSERT OR REPLACE statement and its binding; used only by insertRecord.
     */
    private final EntityInsertionAdapter<VehiclePositionRecordEntity> __insertionAdapterOfVehiclePositionRecordEntity;

    /**
     * Binds a whole-row UPDATE keyed by id; used by updateRecord and updateRecords.
     */
    private final EntityDeletionOrUpdateAdapter<VehiclePositionRecordEntity> __updateAdapterOfVehiclePositionRecordEntity;

    /**
     * Shared statements are compiled once and reused between calls through acquire and release
     * instead of being recompiled each time.
     */
    private final SharedSQLiteStatement __preparedStmtOfDeleteRecordById;

    private final SharedSQLiteStatement __preparedStmtOfDeleteAllRecords;

    public VehiclePositionRecordDao_Impl(RoomDatabase database) {
        this.__db = database;
        this.__insertionAdapterOfVehiclePositionRecordEntity = new EntityInsertionAdapter<VehiclePositionRecordEntity>(database) {
            @Override
            public String createQuery() {
                // nullif(?, 0) turns an id of 0 into NULL so AUTOINCREMENT assigns a fresh id; any
                // other id replaces the row already holding that id. Example: id 0 inserts a new
                // row, and id 7 overwrites row 7 if it exists.
                return "INSERT OR REPLACE INTO `vehicle_position_record`(`id`,`lon`,`lat`,`altitude`,`cityCode`,`adCode`,`paxJourneyGuid`,`accuracy`,`locationType`,`gpsAccuracyStatus`,`positionTimeStamp`,`pointType`,`dispatchMode`,`gpsTimeStamp`,`msg`,`uploadStatus`,`callbackTimestamp`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, VehiclePositionRecordEntity value) {
                // Parameter order follows the column list in createQuery, positions 1 to 17;
                // reordering one without the other stores values in the wrong columns.
                stmt.bindLong(1, value.getId());
                // Null strings are bound as SQL NULL; only adCode and paxJourneyGuid accept it, so
                // a null in any other text field makes the statement fail on a NOT NULL column.
                if (value.getLon() == null) {
                    stmt.bindNull(2);
                } else {
                    stmt.bindString(2, value.getLon());
                }
                if (value.getLat() == null) {
                    stmt.bindNull(3);
                } else {
                    stmt.bindString(3, value.getLat());
                }
                if (value.getAltitude() == null) {
                    stmt.bindNull(4);
                } else {
                    stmt.bindString(4, value.getAltitude());
                }
                if (value.getCityCode() == null) {
                    stmt.bindNull(5);
                } else {
                    stmt.bindString(5, value.getCityCode());
                }
                if (value.getAdCode() == null) {
                    stmt.bindNull(6);
                } else {
                    stmt.bindString(6, value.getAdCode());
                }
                if (value.getPaxJourneyGuid() == null) {
                    stmt.bindNull(7);
                } else {
                    stmt.bindString(7, value.getPaxJourneyGuid());
                }
                if (value.getAccuracy() == null) {
                    stmt.bindNull(8);
                } else {
                    stmt.bindString(8, value.getAccuracy());
                }
                if (value.getLocationType() == null) {
                    stmt.bindNull(9);
                } else {
                    stmt.bindString(9, value.getLocationType());
                }
                if (value.getGpsAccuracyStatus() == null) {
                    stmt.bindNull(10);
                } else {
                    stmt.bindString(10, value.getGpsAccuracyStatus());
                }
                // Timestamps and integer codes come from primitive getters and are bound directly
                // with no null check.
                stmt.bindLong(11, value.getPositionTimeStamp());
                stmt.bindLong(12, value.getPointType());
                stmt.bindLong(13, value.getDispatchMode());
                stmt.bindLong(14, value.getGpsTimeStamp());
                if (value.getMsg() == null) {
                    stmt.bindNull(15);
                } else {
                    stmt.bindString(15, value.getMsg());
                }
                stmt.bindLong(16, value.getUploadStatus());
                stmt.bindLong(17, value.getCallbackTimestamp());
            }
        };
        this.__updateAdapterOfVehiclePositionRecordEntity = new EntityDeletionOrUpdateAdapter<VehiclePositionRecordEntity>(database) {
            @Override
            public String createQuery() {
                // OR ABORT stops the statement on a constraint violation; an entity whose id
                // matches no row changes nothing and adds zero to the count.
                return "UPDATE OR ABORT `vehicle_position_record` SET `id` = ?,`lon` = ?,`lat` = ?,`altitude` = ?,`cityCode` = ?,`adCode` = ?,`paxJourneyGuid` = ?,`accuracy` = ?,`locationType` = ?,`gpsAccuracyStatus` = ?,`positionTimeStamp` = ?,`pointType` = ?,`dispatchMode` = ?,`gpsTimeStamp` = ?,`msg` = ?,`uploadStatus` = ?,`callbackTimestamp` = ? WHERE `id` = ?";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, VehiclePositionRecordEntity value) {
                // Positions 1 to 17 repeat the insert binding; the id is bound again as parameter
                // 18 for the key match, so a row keeps its own id.
                stmt.bindLong(1, value.getId());
                if (value.getLon() == null) {
                    stmt.bindNull(2);
                } else {
                    stmt.bindString(2, value.getLon());
                }
                if (value.getLat() == null) {
                    stmt.bindNull(3);
                } else {
                    stmt.bindString(3, value.getLat());
                }
                if (value.getAltitude() == null) {
                    stmt.bindNull(4);
                } else {
                    stmt.bindString(4, value.getAltitude());
                }
                if (value.getCityCode() == null) {
                    stmt.bindNull(5);
                } else {
                    stmt.bindString(5, value.getCityCode());
                }
                if (value.getAdCode() == null) {
                    stmt.bindNull(6);
                } else {
                    stmt.bindString(6, value.getAdCode());
                }
                if (value.getPaxJourneyGuid() == null) {
                    stmt.bindNull(7);
                } else {
                    stmt.bindString(7, value.getPaxJourneyGuid());
                }
                if (value.getAccuracy() == null) {
                    stmt.bindNull(8);
                } else {
                    stmt.bindString(8, value.getAccuracy());
                }
                if (value.getLocationType() == null) {
                    stmt.bindNull(9);
                } else {
                    stmt.bindString(9, value.getLocationType());
                }
                if (value.getGpsAccuracyStatus() == null) {
                    stmt.bindNull(10);
                } else {
                    stmt.bindString(10, value.getGpsAccuracyStatus());
                }
                stmt.bindLong(11, value.getPositionTimeStamp());
                stmt.bindLong(12, value.getPointType());
                stmt.bindLong(13, value.getDispatchMode());
                stmt.bindLong(14, value.getGpsTimeStamp());
                if (value.getMsg() == null) {
                    stmt.bindNull(15);
                } else {
                    stmt.bindString(15, value.getMsg());
                }
                stmt.bindLong(16, value.getUploadStatus());
                stmt.bindLong(17, value.getCallbackTimestamp());
                // WHERE `id` = ?
                stmt.bindLong(18, value.getId());
            }
        };
        this.__preparedStmtOfDeleteRecordById = new SharedSQLiteStatement(database) {
            @Override
            public String createQuery() {
                // Single-parameter delete used by deleteRecordById.
                return "delete from vehicle_position_record where id = ?";
            }
        };
        this.__preparedStmtOfDeleteAllRecords = new SharedSQLiteStatement(database) {
            @Override
            public String createQuery() {
                // Deletes every row without a filter; countRecords runs it.
                return "delete from vehicle_position_record";
            }
        };
    }

    /**
     * Returns the row id that SQLite reports for the inserted or replaced row, which is the newly
     * assigned id when the entity's id was 0.
     */
    @Override
    public long insertRecord(VehiclePositionRecordEntity recordEntity) {
        // Throws if a suspending transaction is active, so this blocking call does not run inside
        // one.
        __db.assertNotSuspendingTransaction();
        __db.beginTransaction();
        try {
            long _result = __insertionAdapterOfVehiclePositionRecordEntity.insertAndReturnId(recordEntity);
            __db.setTransactionSuccessful();
            return _result;
        } finally {
            // Without setTransactionSuccessful, endTransaction rolls back, so an exception from
            // the insert stores nothing.
            __db.endTransaction();
        }
    }

    /**
     * Returns the number of rows changed, 1 when a row has the entity's id and 0 otherwise.
     */
    @Override
    public int updateRecord(VehiclePositionRecordEntity recordEntity) {
        __db.assertNotSuspendingTransaction();
        int _total = 0;
        __db.beginTransaction();
        try {
            _total +=__updateAdapterOfVehiclePositionRecordEntity.handle(recordEntity);
            __db.setTransactionSuccessful();
            return _total;
        } finally {
            __db.endTransaction();
        }
    }

    /**
     * All entities are updated in one transaction, so a failure on one rolls back the others; the
     * result is the total of changed rows, e.g. three entities of which two exist returns 2.
     */
    @Override
    public int updateRecords(List<VehiclePositionRecordEntity> recordEntities) {
        __db.assertNotSuspendingTransaction();
        int _total = 0;
        __db.beginTransaction();
        try {
            _total +=__updateAdapterOfVehiclePositionRecordEntity.handleMultiple(recordEntities);
            __db.setTransactionSuccessful();
            return _total;
        } finally {
            __db.endTransaction();
        }
    }

    @Override
    public int deleteRecordById(long recordId) {
        __db.assertNotSuspendingTransaction();
        // The statement is acquired from the shared holder and bound before the transaction
        // begins.
        final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteRecordById.acquire();
        int _argIndex = 1;
        _stmt.bindLong(_argIndex, recordId);
        __db.beginTransaction();
        try {
            final int _result = _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
            return _result;
        } finally {
            __db.endTransaction();
            // Released after the transaction ends so the same compiled statement can be reused by
            // the next call.
            __preparedStmtOfDeleteRecordById.release(_stmt);
        }
    }

    /**
     * Deletes rows whose id is in the list and returns how many were removed; ids with no row are
     * ignored, so [4, 9, 50] with only 4 and 9 present returns 2.
     */
    @Override
    public int deleteRecordsByIds(List<Long> recordIds) {
        __db.assertNotSuspendingTransaction();
        final StringBuilder _stringBuilder = StringUtil.newStringBuilder();
        _stringBuilder.append("delete from vehicle_position_record where id in (");
        final int _inputSize = recordIds.size();
        // Adds one comma-separated placeholder per list element, e.g. two ids give "... where id
        // in (?,?)".
        StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
        _stringBuilder.append(")");
        final String _sql = _stringBuilder.toString();
        // Compiled fresh on each call because the number of placeholders changes with the list
        // size, so it cannot come from a shared statement.
        final SupportSQLiteStatement _stmt = __db.compileStatement(_sql);
        int _argIndex = 1;
        for (Long _item : recordIds) {
            // A null element is bound as NULL, which never equals any id, so it deletes nothing.
            if (_item == null) {
                _stmt.bindNull(_argIndex);
            } else {
                _stmt.bindLong(_argIndex, _item);
            }
            _argIndex ++;
        }
        __db.beginTransaction();
        try {
            final int _result = _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
            return _result;
        } finally {
            __db.endTransaction();
        }
    }

    /**
     * Runs the unfiltered delete, removing every row, and returns the number of rows deleted, e.g.
     * a table with 12 rows returns 12 and is then empty.
     */
    @Override
    public int countRecords() {
        __db.assertNotSuspendingTransaction();
        final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAllRecords.acquire();
        __db.beginTransaction();
        try {
            final int _result = _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
            return _result;
        } finally {
            __db.endTransaction();
            __preparedStmtOfDeleteAllRecords.release(_stmt);
        }
    }

    @Override
    public List<VehiclePositionRecordEntity> getPositionRecordByIdAndStatus(int limit, int uploadStatus) {
        // Picks rows with the given uploadStatus, highest id first; because AUTOINCREMENT ids
        // grow, these are the most recently inserted rows, e.g. limit 3 returns the three newest
        // matching rows.
        final String _sql = "select * from vehicle_position_record where uploadStatus =? order by id desc limit ?";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
        int _argIndex = 1;
        // uploadStatus binds to the first placeholder and limit to the second, the reverse of the
        // method's parameter order, because the placeholders appear in that order in the SQL.
        _statement.bindLong(_argIndex, uploadStatus);
        _argIndex = 2;
        _statement.bindLong(_argIndex, limit);
        __db.assertNotSuspendingTransaction();
        // The read runs inside a transaction so the whole row set comes from one consistent
        // snapshot.
        __db.beginTransaction();
        try {
            final Cursor _cursor = DBUtil.query(__db, _statement, false);
            try {
                // Column positions are looked up once before the loop; a missing column throws
                // instead of yielding wrong values.
                final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
                final int _cursorIndexOfLon = CursorUtil.getColumnIndexOrThrow(_cursor, "lon");
                final int _cursorIndexOfLat = CursorUtil.getColumnIndexOrThrow(_cursor, "lat");
                final int _cursorIndexOfAltitude = CursorUtil.getColumnIndexOrThrow(_cursor, "altitude");
                final int _cursorIndexOfCityCode = CursorUtil.getColumnIndexOrThrow(_cursor, "cityCode");
                final int _cursorIndexOfAdCode = CursorUtil.getColumnIndexOrThrow(_cursor, "adCode");
                final int _cursorIndexOfPaxJourneyGuid = CursorUtil.getColumnIndexOrThrow(_cursor, "paxJourneyGuid");
                final int _cursorIndexOfAccuracy = CursorUtil.getColumnIndexOrThrow(_cursor, "accuracy");
                final int _cursorIndexOfLocationType = CursorUtil.getColumnIndexOrThrow(_cursor, "locationType");
                final int _cursorIndexOfGpsAccuracyStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "gpsAccuracyStatus");
                final int _cursorIndexOfPositionTimeStamp = CursorUtil.getColumnIndexOrThrow(_cursor, "positionTimeStamp");
                final int _cursorIndexOfPointType = CursorUtil.getColumnIndexOrThrow(_cursor, "pointType");
                final int _cursorIndexOfDispatchMode = CursorUtil.getColumnIndexOrThrow(_cursor, "dispatchMode");
                final int _cursorIndexOfGpsTimeStamp = CursorUtil.getColumnIndexOrThrow(_cursor, "gpsTimeStamp");
                final int _cursorIndexOfMsg = CursorUtil.getColumnIndexOrThrow(_cursor, "msg");
                final int _cursorIndexOfUploadStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "uploadStatus");
                final int _cursorIndexOfCallbackTimestamp = CursorUtil.getColumnIndexOrThrow(_cursor, "callbackTimestamp");
                // Capacity is set from the row count, so an empty result returns an empty list and
                // never null.
                final List<VehiclePositionRecordEntity> _result = new ArrayList<VehiclePositionRecordEntity>(_cursor.getCount());
                while(_cursor.moveToNext()) {
                    final VehiclePositionRecordEntity _item;
                    _item = new VehiclePositionRecordEntity();
                    final long _tmpId;
                    _tmpId = _cursor.getLong(_cursorIndexOfId);
                    _item.setId(_tmpId);
                    final String _tmpLon;
                    _tmpLon = _cursor.getString(_cursorIndexOfLon);
                    _item.setLon(_tmpLon);
                    final String _tmpLat;
                    _tmpLat = _cursor.getString(_cursorIndexOfLat);
                    _item.setLat(_tmpLat);
                    final String _tmpAltitude;
                    _tmpAltitude = _cursor.getString(_cursorIndexOfAltitude);
                    _item.setAltitude(_tmpAltitude);
                    final String _tmpCityCode;
                    _tmpCityCode = _cursor.getString(_cursorIndexOfCityCode);
                    _item.setCityCode(_tmpCityCode);
                    final String _tmpAdCode;
                    // adCode and paxJourneyGuid are nullable columns, so getString can return null
                    // for them and the entity then holds null.
                    _tmpAdCode = _cursor.getString(_cursorIndexOfAdCode);
                    _item.setAdCode(_tmpAdCode);
                    final String _tmpPaxJourneyGuid;
                    _tmpPaxJourneyGuid = _cursor.getString(_cursorIndexOfPaxJourneyGuid);
                    _item.setPaxJourneyGuid(_tmpPaxJourneyGuid);
                    final String _tmpAccuracy;
                    _tmpAccuracy = _cursor.getString(_cursorIndexOfAccuracy);
                    _item.setAccuracy(_tmpAccuracy);
                    final String _tmpLocationType;
                    _tmpLocationType = _cursor.getString(_cursorIndexOfLocationType);
                    _item.setLocationType(_tmpLocationType);
                    final String _tmpGpsAccuracyStatus;
                    _tmpGpsAccuracyStatus = _cursor.getString(_cursorIndexOfGpsAccuracyStatus);
                    _item.setGpsAccuracyStatus(_tmpGpsAccuracyStatus);
                    final long _tmpPositionTimeStamp;
                    _tmpPositionTimeStamp = _cursor.getLong(_cursorIndexOfPositionTimeStamp);
                    _item.setPositionTimeStamp(_tmpPositionTimeStamp);
                    final int _tmpPointType;
                    _tmpPointType = _cursor.getInt(_cursorIndexOfPointType);
                    _item.setPointType(_tmpPointType);
                    final int _tmpDispatchMode;
                    _tmpDispatchMode = _cursor.getInt(_cursorIndexOfDispatchMode);
                    _item.setDispatchMode(_tmpDispatchMode);
                    final long _tmpGpsTimeStamp;
                    _tmpGpsTimeStamp = _cursor.getLong(_cursorIndexOfGpsTimeStamp);
                    _item.setGpsTimeStamp(_tmpGpsTimeStamp);
                    final String _tmpMsg;
                    _tmpMsg = _cursor.getString(_cursorIndexOfMsg);
                    _item.setMsg(_tmpMsg);
                    final int _tmpUploadStatus;
                    _tmpUploadStatus = _cursor.getInt(_cursorIndexOfUploadStatus);
                    _item.setUploadStatus(_tmpUploadStatus);
                    final long _tmpCallbackTimestamp;
                    _tmpCallbackTimestamp = _cursor.getLong(_cursorIndexOfCallbackTimestamp);
                    _item.setCallbackTimestamp(_tmpCallbackTimestamp);
                    _result.add(_item);
                }
                // Marked successful only after every row has been mapped; an exception while
                // mapping rolls back the read transaction.
                __db.setTransactionSuccessful();
                return _result;
            } finally {
                // The cursor is closed and the pooled query object returned even when mapping
                // throws, and this happens before the transaction ends.
                _cursor.close();
                _statement.release();
            }
        } finally {
            __db.endTransaction();
        }
    }
}
