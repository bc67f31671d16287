// Stand-in for DBFlow's Select (com.raizlabs.android.dbflow, not served by Maven Central): SELECT of the given
// columns (all when none), FROM a table class.
package com.raizlabs.android.dbflow.sql.language;

import com.raizlabs.android.dbflow.sql.language.property.IProperty;

public class Select {
    private final IProperty[] properties;

    public Select(IProperty... properties) {
        this.properties = properties;
    }

    public <T> From<T> from(Class<T> table) {
        StringBuilder columns = new StringBuilder();
        for (IProperty property : properties) {
            columns.append(columns.length() == 0 ? "" : ",").append(property.getNameAlias().getQuery());
        }
        return new From<>(columns.length() == 0 ? "*" : columns.toString(), table);
    }
}
