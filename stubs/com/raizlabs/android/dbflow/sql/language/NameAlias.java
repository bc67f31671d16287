// Stand-in for DBFlow's NameAlias (com.raizlabs.android.dbflow, not served by Maven Central): a column name
// as written into SQL, quoted unless it is an expression.
package com.raizlabs.android.dbflow.sql.language;

public class NameAlias {
    private final String name;
    private final boolean quote;

    public NameAlias(String name, boolean quote) {
        this.name = name;
        this.quote = quote;
    }

    public String name() {
        return name;
    }

    public String getQuery() {
        return quote ? "`" + name + "`" : name;
    }
}
