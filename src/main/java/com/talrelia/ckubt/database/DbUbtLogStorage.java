/*
 * Stores UBT log entries as rows of the `events` table through DBFlow and hands them back in
 * batches. save turns a UbtLogData into JSON and inserts one row stamped with the current time.
 * getLatestUbtLogs reads up to limit rows of one level and wraps them in a DbUbtLogChunk, or
 * returns EmptyLogChunk when none are found or the query fails. The chunk renders its rows as a
 * JSON array of comma-joined strings, and the rows stay in the table until delete is called on the
 * chunk that holds them.
 */
package com.talrelia.ckubt.database;

import android.database.Cursor;
import android.util.Log;

import com.talrelia.ckubt.EmptyLogChunk;
import com.talrelia.ckubt.UBTEventRecorder;
import com.talrelia.ckubt.UbtLogChunk;
import com.talrelia.ckubt.UbtLogStorage;
import com.talrelia.ckubt.model.UbtLogData;
import com.talrelia.ckubt.utils.DateTimeUtils;
import com.talrelia.ckubt.utils.JSONUtils;
import com.raizlabs.android.dbflow.sql.language.Condition;
import com.raizlabs.android.dbflow.sql.language.Delete;
import com.raizlabs.android.dbflow.sql.language.SQLite;
import com.raizlabs.android.dbflow.sql.language.Select;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class DbUbtLogStorage implements UbtLogStorage {
    private static final String TAG = "DbUbtLogStorage";

    @Override
    public void save(String logLevel, UbtLogData log) {
        // The success flag from saveUbtLogToDb is dropped, so a failed insert shows only in the
        // error log.
        saveUbtLogToDb(logLevel,log);
    }

    @Override
    public UbtLogChunk getLatestUbtLogs(String logLevel, int limit) {
        List<UBTEventTable> list = queryUbtEventFromDb(logLevel,limit);
        // A null list means the query threw and an empty one means no row matched; both give the
        // shared empty chunk.
        if(list != null && list.size() != 0){
            return new  DbUbtLogChunk(logLevel,list);
        }else{
            return EmptyLogChunk.get();
        }
    }

    @Override
    public int totalUbtLogCount() {
        // -1 is returned when the query yields no cursor, which callers can tell apart from a real
        // count of 0; the count covers rows of every level.
        int count = -1;
        Cursor cursor = SQLite.select()
                .from(UBTEventTable.class)
                .query();
        if(cursor != null){
            try {
                count = cursor.getCount();
            }finally {
                // Closing in finally releases the cursor even if getCount throws.
                cursor.close();
            }
        }
        return count;
    }

    /**
     * Holds one batch of rows read for a single level, so every line it renders carries that
     * level.
     */
    private class DbUbtLogChunk implements UbtLogChunk{
        private List<UBTEventTable> eventTableItem;
        private String              logLevel;

        public DbUbtLogChunk(String logLevel,List<UBTEventTable> eventTableItem){
            this.eventTableItem = eventTableItem;
            this.logLevel = logLevel;
        }

        @Override
        public String getLogText() {
            List<String> logList = new ArrayList<>();
            for(UBTEventTable t: eventTableItem){
                // For an info row the string is "info," then the log time to the millisecond, then
                // ",3," and the stored JSON payload.
                logList.add(logLevel+","+DateTimeUtils.getFormat(t.getLogTime(),"yyyy-MM-dd HH:mm:ss.SSS")+","+t.getUbtType()+","+t.getLog());
            }
            return JSONUtils.toJson(logList);
        }

        @Override
        public boolean delete() {

            return deleteLogs(eventTableItem);
        }

        /**
         * delete ubt log from db
         * @param logItemList
         * @return
         */
        private boolean deleteLogs(List<UBTEventTable> logItemList){
            // An empty batch counts as deleted, so the caller sees success with nothing to remove.
            if(logItemList == null || logItemList.size() == 0){
                return true; //do nothing
            }

            List<Integer> uuids = new ArrayList<>();
            for(UBTEventTable table : logItemList){
                uuids.add(table.getUuid());
            }
            // Rows are matched by their auto-increment uuid, so only the rows read into this chunk
            // are removed even if newer rows of the same level were inserted since.
            Condition.In inCondition = Condition.column(UBTEventTable_Table.uuid.getNameAlias()).in(uuids);
            try {
                // Any exception is logged and turned into false, leaving the rows in place.
                Delete.table(UBTEventTable.class, inCondition);
                return true;
            }catch (Exception e){
                Log.e(TAG, "delete rows error!", e);
            }

            return false;
        }

        @Override
        public int getLogCounts() {
            // At most the limit passed to getLatestUbtLogs.
            return eventTableItem.size();
        }
    }

    /**
     * query ubt log
     * @param logLevel
     * @param limit
     * @return
     */
    private List<UBTEventTable> queryUbtEventFromDb(String logLevel, int limit) {
        try {
            // Rows are filtered by level and capped at limit; no ordering clause is added.
            return new Select()
                    .from(UBTEventTable.class)
                    .where(UBTEventTable_Table.logLevel.is(logLevel))
                    .limit(limit)
                    .queryList();
        } catch (Exception e) {
            // Failure returns null, which getLatestUbtLogs treats like no rows.
            Log.e(TAG, "ubt getlogs error!", e);
            return null;
        }
    }

    /**
     * save ubt log to db
     * @param logLevel
     * @param logString
     * @return
     */
    private boolean saveUbtLogToDb(String logLevel,UbtLogData logString){
        try{
            UBTEventTable openTable = new UBTEventTable();
            openTable.setLog(JSONUtils.toJson(logString));
            openTable.setLogTime(new Date());
            openTable.setLogLevel(logLevel);
            // ubtType is 3 for info and 2 for debug or error; any other level leaves the model's
            // type unset.
            if("info".equals(logLevel)){
                openTable.setUbtType(3);
            }else if("debug".equals(logLevel)){
                openTable.setUbtType(2);
            }else if("error".equals(logLevel)){
                openTable.setUbtType(2);
            }
            openTable.insert();

            // The debug flag is read from the recorder singleton on every save.
            if(UBTEventRecorder.getInstance().isDebug()){
                Log.d(TAG,openTable.toString());  //print db content
            }
        } catch (Exception e) {
            Log.e(TAG, "ubt event record error!", e);
            return false;
        }
        return true;
    }
}
