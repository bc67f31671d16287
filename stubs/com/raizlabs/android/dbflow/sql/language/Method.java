// Stand-in for DBFlow's Method (com.raizlabs.android.dbflow, not served by Maven Central): SQL functions used
// as selected columns.
package com.raizlabs.android.dbflow.sql.language;

import com.raizlabs.android.dbflow.sql.language.property.IProperty;

public final class Method {
    private Method() {
    }

    public static IProperty count() {
        NameAlias alias = new NameAlias("COUNT(*)", false);
        return () -> alias;
    }
}
