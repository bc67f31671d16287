// Stand-in for DBFlow's Delete (com.raizlabs.android.dbflow, not served by Maven Central): deletes the rows of
// a table class that match the conditions, their values bound as parameters.
package com.raizlabs.android.dbflow.sql.language;

import com.raizlabs.android.dbflow.config.FlowManager;

import java.util.ArrayList;
import java.util.List;

public final class Delete {
    private Delete() {
    }

    public static void table(Class<?> table, SQLOperator... conditions) {
        List<String> args = new ArrayList<>();
        StringBuilder clause = new StringBuilder();
        ConditionGroup group = ConditionGroup.clause();
        for (SQLOperator condition : conditions) {
            group.and(condition);
        }
        group.appendConditionToQuery(clause, args);
        FlowManager.getDatabaseForTable(table).getWritableDatabase().delete(FlowManager.getModelAdapter(table).getTableName(),
                clause.length() == 0 ? null : clause.toString(), args.toArray(new String[0]));
    }
}
