// Stand-in for DBFlow's SQLite (com.raizlabs.android.dbflow, not served by Maven Central): the entry of the
// query builder.
package com.raizlabs.android.dbflow.sql.language;

import com.raizlabs.android.dbflow.sql.language.property.IProperty;

public final class SQLite {
    private SQLite() {
    }

    public static Select select(IProperty... properties) {
        return new Select(properties);
    }
}
