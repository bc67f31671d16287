// Stand-in for DBFlow's Condition (com.raizlabs.android.dbflow, not served by Maven Central): column = value,
// or column IN (values), each value bound as a parameter.
package com.raizlabs.android.dbflow.sql.language;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class Condition implements SQLOperator {
    private final NameAlias column;
    private Object value;

    Condition(NameAlias column) {
        this.column = column;
    }

    public static Condition column(NameAlias column) {
        return new Condition(column);
    }

    public Condition is(Object value) {
        this.value = value;
        return this;
    }

    public Condition eq(Object value) {
        return is(value);
    }

    public In in(Collection<?> values) {
        return new In(column, values);
    }

    /**
     * Values are bound as their String.valueOf text, where DBFlow writes each value into the SQL
     * text itself.
     */
    @Override
    public void appendConditionToQuery(StringBuilder query, List<String> args) {
        if (value == null) {
            query.append(column.getQuery()).append(" IS NULL");
        } else {
            query.append(column.getQuery()).append("=?");
            args.add(String.valueOf(value));
        }
    }

    public static class In implements SQLOperator {
        private final NameAlias column;
        private final List<Object> values;

        In(NameAlias column, Collection<?> values) {
            this.column = column;
            this.values = new ArrayList<>(values);
        }

        @Override
        public void appendConditionToQuery(StringBuilder query, List<String> args) {
            query.append(column.getQuery()).append(" IN (");
            for (int i = 0; i < values.size(); i++) {
                query.append(i == 0 ? "?" : ",?");
                args.add(String.valueOf(values.get(i)));
            }
            query.append(")");
        }
    }
}
