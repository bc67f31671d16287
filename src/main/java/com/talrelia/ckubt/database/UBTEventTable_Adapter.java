/*
 * Maps UBTEventTable objects to and from the `events` SQLite table for DBFlow: an INTEGER
 * auto-increment uuid key, then logLevel, log, logTime and ubtType. The insert paths bind only the
 * four non-key columns so SQLite assigns uuid, and updateAutoIncrement lets the library store the
 * assigned id back on the model; the full-statement and ContentValues paths bind uuid as well.
 * logTime is stored as an INTEGER through the holder's DateConverter and turned back into a Date
 * on load. Column order in the SQL strings and the bind indexes must stay in step.
 */
package com.talrelia.ckubt.database;

import android.content.ContentValues;
import android.database.Cursor;

import com.raizlabs.android.dbflow.config.DatabaseDefinition;
import com.raizlabs.android.dbflow.config.DatabaseHolder;
import com.raizlabs.android.dbflow.converter.DateConverter;
import com.raizlabs.android.dbflow.sql.language.ConditionGroup;
import com.raizlabs.android.dbflow.sql.language.Method;
import com.raizlabs.android.dbflow.sql.language.Select;
import com.raizlabs.android.dbflow.sql.language.property.BaseProperty;
import com.raizlabs.android.dbflow.sql.language.property.IProperty;
import com.raizlabs.android.dbflow.structure.ModelAdapter;
import com.raizlabs.android.dbflow.structure.database.DatabaseStatement;
import com.raizlabs.android.dbflow.structure.database.DatabaseWrapper;

import java.util.Date;

/**
 * This is generated code. Please do not modify. <br/>
 * This is generated code. Please do not modify. <br/>
 */
public final class UBTEventTable_Adapter extends ModelAdapter<UBTEventTable> {
    /**
     * The Date converter is looked up once per adapter and reused for every bind and load.
     */
    public UBTEventTable_Adapter(DatabaseHolder holder, DatabaseDefinition databaseDefinition) {
        super(databaseDefinition);
        dateConverter = (DateConverter) holder.getTypeConverterForClass(Date.class);
    }

    /**
     * Converter used to convert {@link Date} to an object compatible with the column
     * used.
     */
    private final DateConverter dateConverter;

    @Override
    public final Class<UBTEventTable> getModelClass() {
        return UBTEventTable.class;
    }

    @Override
    public final void updateAutoIncrement(UBTEventTable model, Number id) {
        // The new row id arrives as a Number; intValue narrows it to the int uuid field, so an id
        // beyond int range would wrap.
        model.setUuid(id.intValue());
    }

    @Override
    public final Number getAutoIncrementingId(UBTEventTable model) {
        return model.getUuid();
    }

    @Override
    public final IProperty[] getAllColumnProperties() {
        return UBTEventTable_Table.getAllColumnProperties();
    }

    @Override
    public final void bindToInsertValues(ContentValues values, UBTEventTable model) {
        if (model.getLogLevel() != null) {
            values.put(UBTEventTable_Table.logLevel.getCursorKey(), model.getLogLevel());
        } else {
            values.putNull(UBTEventTable_Table.logLevel.getCursorKey());
        }

        if (model.getLog() != null) {
            values.put(UBTEventTable_Table.log.getCursorKey(), model.getLog());
        } else {
            values.putNull(UBTEventTable_Table.log.getCursorKey());
        }

        // The converter is called only for a non-null time; a null Date is stored as SQL NULL.
        Long refdateConverter = model.getLogTime() != null ? dateConverter.getDBValue(model.getLogTime()) : null;
        if (refdateConverter != null) {
            values.put(UBTEventTable_Table.logTime.getCursorKey(), refdateConverter);
        } else {
            values.putNull(UBTEventTable_Table.logTime.getCursorKey());
        }

        // ubtType is an int, so it is always written and never NULL.
        values.put(UBTEventTable_Table.ubtType.getCursorKey(), model.getUbtType());
    }

    @Override
    public final void bindToContentValues(ContentValues values, UBTEventTable model) {
        // Adds uuid to the four insert columns, giving all five columns for a full save.
        values.put(UBTEventTable_Table.uuid.getCursorKey(), model.getUuid());
        bindToInsertValues(values, model);
    }

    @Override
    public final void bindToInsertStatement(DatabaseStatement statement, UBTEventTable model, int start) {
        // Indexes are offset by start: with start 0 they fill placeholders 1 to 4 of
        // getInsertStatementQuery, with start 1 they fill 2 to 5 after uuid.
        if (model.getLogLevel() != null) {
            statement.bindString(start + 1, model.getLogLevel());
        } else {
            statement.bindNull(start + 1);
        }

        if (model.getLog() != null) {
            statement.bindString(start + 2, model.getLog());
        } else {
            statement.bindNull(start + 2);
        }

        Long refdateConverter = model.getLogTime() != null ? dateConverter.getDBValue(model.getLogTime()) : null;
        if (refdateConverter != null) {
            statement.bindLong(start + 3, refdateConverter);
        } else {
            statement.bindNull(start + 3);
        }

        statement.bindLong(start + 4, model.getUbtType());
    }

    @Override
    public final void bindToStatement(DatabaseStatement statement, UBTEventTable model) {
        // uuid takes placeholder 1 of getCompiledStatementQuery, so the rest are bound with start
        // 1.
        statement.bindLong(1, model.getUuid());
        bindToInsertStatement(statement, model, 1);
    }

    @Override
    public final void loadFromCursor(Cursor cursor, UBTEventTable model) {
        // Columns are found by name, so a cursor lacking a column, or holding NULL, leaves the
        // field at 0 for numbers and null for objects.
        int index_uuid = cursor.getColumnIndex("uuid");
        if (index_uuid != -1 && !cursor.isNull(index_uuid)) {
            model.setUuid(cursor.getInt(index_uuid));
        } else {
            model.setUuid(0);
        }

        int index_logLevel = cursor.getColumnIndex("logLevel");
        if (index_logLevel != -1 && !cursor.isNull(index_logLevel)) {
            model.setLogLevel(cursor.getString(index_logLevel));
        } else {
            model.setLogLevel(null);
        }

        int index_log = cursor.getColumnIndex("log");
        if (index_log != -1 && !cursor.isNull(index_log)) {
            model.setLog(cursor.getString(index_log));
        } else {
            model.setLog(null);
        }

        int index_logTime = cursor.getColumnIndex("logTime");
        if (index_logTime != -1 && !cursor.isNull(index_logTime)) {
            // The stored INTEGER goes back through the same converter used when binding.
            Long ref_ = cursor.getLong(index_logTime);
            model.setLogTime(dateConverter.getModelValue(ref_));
        } else {
            model.setLogTime(null);
        }

        int index_ubtType = cursor.getColumnIndex("ubtType");
        if (index_ubtType != -1 && !cursor.isNull(index_ubtType)) {
            model.setUbtType(cursor.getInt(index_ubtType));
        } else {
            model.setUbtType(0);
        }
    }

    @Override
    public final boolean exists(UBTEventTable model, DatabaseWrapper wrapper) {
        // A uuid of 0 or less means the model has no stored id, so the answer is false without a
        // query.
        return model.getUuid() > 0 && new Select(Method.count()).from(UBTEventTable.class)
                .where(getPrimaryConditionClause(model)).count(wrapper) > 0;
    }

    @Override
    public final ConditionGroup getPrimaryConditionClause(UBTEventTable model) {
        ConditionGroup clause = ConditionGroup.clause();
        // Rows are identified by uuid alone.
        clause.and(UBTEventTable_Table.uuid.eq(model.getUuid()));
        return clause;
    }

    @Override
    public final UBTEventTable newInstance() {
        return new UBTEventTable();
    }

    @Override
    public final BaseProperty getProperty(String columnName) {
        return UBTEventTable_Table.getProperty(columnName);
    }

    @Override
    public final String getAutoIncrementingColumnName() {
        return "uuid";
    }

    @Override
    public final String getCompiledStatementQuery() {
        // Five placeholders: uuid first, then the same four columns as the insert query.
        return "INSERT INTO `events`(`uuid`,`logLevel`,`log`,`logTime`,`ubtType`) VALUES (?,?,?,?,?)";
    }

    @Override
    public final String getCreationQuery() {
        // IF NOT EXISTS lets this run on an existing database without error; AUTOINCREMENT keeps
        // SQLite from reusing ids of deleted rows, so a uuid taken into a chunk never points at a
        // different row later.
        return "CREATE TABLE IF NOT EXISTS `events`(`uuid` INTEGER PRIMARY KEY AUTOINCREMENT,`logLevel` TEXT,`log` TEXT,`logTime` INTEGER,`ubtType` INTEGER);";
    }

    @Override
    public final String getInsertStatementQuery() {
        // uuid is left out so SQLite assigns it.
        return "INSERT INTO `events`(`logLevel`,`log`,`logTime`,`ubtType`) VALUES (?,?,?,?)";
    }

    @Override
    public final String getTableName() {
        return "`events`";
    }
}
