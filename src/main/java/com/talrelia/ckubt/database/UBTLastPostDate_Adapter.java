/*
 * Maps UBTLastPostDate objects to and from the `lastPostDate` table for DBFlow: a TEXT uuid
 * primary key plus a lastpostdate INTEGER holding the date through the holder's DateConverter.
 * With no auto-increment column, uuid is bound on every insert, and the same two placeholders
 * serve the insert and the compiled statement. Since new models default uuid to "last", inserts
 * and lookups address one row unless a caller sets another key.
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
public final class UBTLastPostDate_Adapter extends ModelAdapter<UBTLastPostDate> {
    public UBTLastPostDate_Adapter(DatabaseHolder holder, DatabaseDefinition databaseDefinition) {
        super(databaseDefinition);
        dateConverter = (DateConverter) holder.getTypeConverterForClass(Date.class);
    }

    /**
     * Converter used to convert {@link Date} to an object compatible with the column
     * used.
     */
    private final DateConverter dateConverter;

    @Override
    public final Class<UBTLastPostDate> getModelClass() {
        return UBTLastPostDate.class;
    }

    @Override
    public final IProperty[] getAllColumnProperties() {
        return UBTLastPostDate_Table.getAllColumnProperties();
    }

    @Override
    public final void bindToInsertValues(ContentValues values, UBTLastPostDate model) {
        if (model.getUuid() != null) {
            values.put(UBTLastPostDate_Table.uuid.getCursorKey(), model.getUuid());
        } else {
            values.putNull(UBTLastPostDate_Table.uuid.getCursorKey());
        }

        // The converter runs only for a non-null date; otherwise the column is NULL.
        Long refdateConverter = model.getLastPostDate() != null ? dateConverter.getDBValue(model.getLastPostDate()) : null;
        if (refdateConverter != null) {
            values.put(UBTLastPostDate_Table.lastpostdate.getCursorKey(), refdateConverter);
        } else {
            values.putNull(UBTLastPostDate_Table.lastpostdate.getCursorKey());
        }
    }

    @Override
    public final void bindToContentValues(ContentValues values, UBTLastPostDate model) {
        // There is no separate key column to add, so a full save binds the same values as an
        // insert.
        bindToInsertValues(values, model);
    }

    @Override
    public final void bindToInsertStatement(DatabaseStatement statement, UBTLastPostDate model, int start) {
        if (model.getUuid() != null) {
            statement.bindString(start + 1, model.getUuid());
        } else {
            statement.bindNull(start + 1);
        }

        Long refdateConverter = model.getLastPostDate() != null ? dateConverter.getDBValue(model.getLastPostDate()) : null;
        if (refdateConverter != null) {
            statement.bindLong(start + 2, refdateConverter);
        } else {
            statement.bindNull(start + 2);
        }
    }

    @Override
    public final void bindToStatement(DatabaseStatement statement, UBTLastPostDate model) {
        // Start 0 puts uuid at placeholder 1 and the date at 2, matching the column order of both
        // statement queries.
        bindToInsertStatement(statement, model, 0);
    }

    @Override
    public final void loadFromCursor(Cursor cursor, UBTLastPostDate model) {
        // A missing or NULL column leaves the field null, so a loaded model may have no uuid.
        int index_uuid = cursor.getColumnIndex("uuid");
        if (index_uuid != -1 && !cursor.isNull(index_uuid)) {
            model.setUuid(cursor.getString(index_uuid));
        } else {
            model.setUuid(null);
        }

        // The column is looked up as lower-case lastpostdate, the name used in the table SQL, not
        // the model's field name.
        int index_lastpostdate = cursor.getColumnIndex("lastpostdate");
        if (index_lastpostdate != -1 && !cursor.isNull(index_lastpostdate)) {
            Long ref_ = cursor.getLong(index_lastpostdate);
            model.setLastPostDate(dateConverter.getModelValue(ref_));
        } else {
            model.setLastPostDate(null);
        }
    }

    @Override
    public final boolean exists(UBTLastPostDate model, DatabaseWrapper wrapper) {
        // There is no id guard here, so a count query on uuid runs on every call.
        return new Select(Method.count()).from(UBTLastPostDate.class)
                .where(getPrimaryConditionClause(model)).count(wrapper) > 0;
    }

    @Override
    public final ConditionGroup getPrimaryConditionClause(UBTLastPostDate model) {
        ConditionGroup clause = ConditionGroup.clause();
        // Keyed on uuid alone; with the default "last" this selects the one shared row.
        clause.and(UBTLastPostDate_Table.uuid.eq(model.getUuid()));
        return clause;
    }

    @Override
    public final UBTLastPostDate newInstance() {
        return new UBTLastPostDate();
    }

    @Override
    public final BaseProperty getProperty(String columnName) {
        return UBTLastPostDate_Table.getProperty(columnName);
    }

    @Override
    public final String getCompiledStatementQuery() {
        return "INSERT INTO `lastPostDate`(`uuid`,`lastpostdate`) VALUES (?,?)";
    }

    @Override
    public final String getCreationQuery() {
        // uuid is a plain primary key, so inserting a second model with the same uuid conflicts
        // instead of adding a row.
        return "CREATE TABLE IF NOT EXISTS `lastPostDate`(`uuid` TEXT,`lastpostdate` INTEGER, PRIMARY KEY(`uuid`));";
    }

    @Override
    public final String getInsertStatementQuery() {
        return "INSERT INTO `lastPostDate`(`uuid`,`lastpostdate`) VALUES (?,?)";
    }

    @Override
    public final String getTableName() {
        return "`lastPostDate`";
    }
}
