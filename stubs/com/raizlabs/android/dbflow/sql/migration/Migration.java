// Stand-in for DBFlow's Migration (com.raizlabs.android.dbflow, not served by Maven Central): a step run
// when the database is upgraded to the version it is listed under.
package com.raizlabs.android.dbflow.sql.migration;

import com.raizlabs.android.dbflow.structure.database.DatabaseWrapper;

public interface Migration {
    void onPreMigrate();

    void migrate(DatabaseWrapper database);

    void onPostMigrate();
}
