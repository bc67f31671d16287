// Stand-in for DBFlow's From/Where (com.raizlabs.android.dbflow, not served by Maven Central): runs a SELECT
// on the table's database, its condition values bound as parameters.
package com.raizlabs.android.dbflow.sql.language;

import android.database.Cursor;

import com.raizlabs.android.dbflow.config.FlowManager;
import com.raizlabs.android.dbflow.structure.ModelAdapter;
import com.raizlabs.android.dbflow.structure.database.DatabaseWrapper;

import java.util.ArrayList;
import java.util.List;

public class From<T> {
    private final String columns;
    private final Class<T> table;
    private final ConditionGroup where = ConditionGroup.clause();
    private int limit = -1;

    From(String columns, Class<T> table) {
        this.columns = columns;
        this.table = table;
    }

    public From<T> where(SQLOperator... conditions) {
        for (SQLOperator condition : conditions) {
            where.and(condition);
        }
        return this;
    }

    public From<T> limit(int limit) {
        this.limit = limit;
        return this;
    }

    public Cursor query() {
        return query(FlowManager.getDatabaseForTable(table).getWritableDatabase());
    }

    private Cursor query(DatabaseWrapper wrapper) {
        List<String> args = new ArrayList<>();
        StringBuilder sql = new StringBuilder("SELECT ").append(columns).append(" FROM ")
                .append(FlowManager.getModelAdapter(table).getTableName());
        StringBuilder clause = new StringBuilder();
        where.appendConditionToQuery(clause, args);
        if (clause.length() > 0) {
            sql.append(" WHERE ").append(clause);
        }
        if (limit >= 0) {
            sql.append(" LIMIT ").append(limit);
        }
        return wrapper.rawQuery(sql.toString(), args.toArray(new String[0]));
    }

    public List<T> queryList() {
        ModelAdapter<T> adapter = FlowManager.getModelAdapter(table);
        List<T> list = new ArrayList<>();
        try (Cursor cursor = query()) {
            while (cursor.moveToNext()) {
                T model = adapter.newInstance();
                adapter.loadFromCursor(cursor, model);
                list.add(model);
            }
        }
        return list;
    }

    public long count(DatabaseWrapper wrapper) {
        try (Cursor cursor = query(wrapper)) {
            return cursor.moveToFirst() ? cursor.getLong(0) : 0;
        }
    }
}
