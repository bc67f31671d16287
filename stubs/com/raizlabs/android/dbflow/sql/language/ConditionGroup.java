// Stand-in for DBFlow's ConditionGroup (com.raizlabs.android.dbflow, not served by Maven Central): conditions
// joined by AND.
package com.raizlabs.android.dbflow.sql.language;

import java.util.ArrayList;
import java.util.List;

public class ConditionGroup implements SQLOperator {
    private final List<SQLOperator> conditions = new ArrayList<>();

    public static ConditionGroup clause() {
        return new ConditionGroup();
    }

    /**
     * Only AND joins conditions here; DBFlow also offers OR.
     */
    public ConditionGroup and(SQLOperator condition) {
        conditions.add(condition);
        return this;
    }

    @Override
    public void appendConditionToQuery(StringBuilder query, List<String> args) {
        for (int i = 0; i < conditions.size(); i++) {
            query.append(i == 0 ? "(" : " AND (");
            conditions.get(i).appendConditionToQuery(query, args);
            query.append(")");
        }
    }
}
