// Stand-in for DBFlow's SQLOperator (com.raizlabs.android.dbflow, not served by Maven Central): a piece of a
// WHERE clause; its values go into args and the clause holds "?" for each.
package com.raizlabs.android.dbflow.sql.language;

import java.util.List;

public interface SQLOperator {
    void appendConditionToQuery(StringBuilder query, List<String> args);
}
