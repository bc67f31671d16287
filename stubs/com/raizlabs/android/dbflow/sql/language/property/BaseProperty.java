// Stand-in for DBFlow's BaseProperty (com.raizlabs.android.dbflow, not served by Maven Central): a table
// column that builds conditions on itself.
package com.raizlabs.android.dbflow.sql.language.property;

import com.raizlabs.android.dbflow.sql.language.Condition;
import com.raizlabs.android.dbflow.sql.language.NameAlias;

public class BaseProperty<T> implements IProperty {
    private final NameAlias nameAlias;

    public BaseProperty(Class<?> table, String columnName) {
        nameAlias = new NameAlias(columnName, true);
    }

    @Override
    public NameAlias getNameAlias() {
        return nameAlias;
    }

    public String getCursorKey() {
        return nameAlias.name();
    }

    public Condition is(T value) {
        return Condition.column(nameAlias).is(value);
    }

    public Condition eq(T value) {
        return is(value);
    }
}
