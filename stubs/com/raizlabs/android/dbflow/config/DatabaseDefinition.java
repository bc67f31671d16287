// Stand-in for DBFlow's DatabaseDefinition (com.raizlabs.android.dbflow, not served by Maven Central): one
// database over Android's SQLiteOpenHelper; creates the tables of its model adapters and runs its migrations.
package com.raizlabs.android.dbflow.config;

import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.raizlabs.android.dbflow.sql.migration.Migration;
import com.raizlabs.android.dbflow.structure.ModelAdapter;
import com.raizlabs.android.dbflow.structure.database.DatabaseWrapper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class DatabaseDefinition {
    protected final Map<Integer, List<Migration>> migrationMap = new HashMap<>();
    protected final List<Class<?>> models = new ArrayList<>();
    protected final Map<String, Class<?>> modelTableNames = new HashMap<>();
    protected final Map<Class<?>, ModelAdapter> modelAdapters = new HashMap<>();
    private DatabaseWrapper database;

    public abstract Class getAssociatedDatabaseClassFile();

    public abstract String getDatabaseName();

    public abstract boolean isInMemory();

    public abstract int getDatabaseVersion();

    public abstract boolean isForeignKeysSupported();

    public abstract boolean areConsistencyChecksEnabled();

    public abstract boolean backupEnabled();

    /**
     * isForeignKeysSupported, areConsistencyChecksEnabled and backupEnabled are never read here,
     * while DBFlow turns on SQLite foreign keys when such a database opens.
     */
    public synchronized DatabaseWrapper getWritableDatabase() {
        if (database == null) {
            String name = isInMemory() ? null : getDatabaseName() + ".db";
            SQLiteOpenHelper helper = new SQLiteOpenHelper(FlowManager.getContext(), name, null, getDatabaseVersion()) {
                @Override
                public void onCreate(SQLiteDatabase db) {
                    for (ModelAdapter adapter : modelAdapters.values()) {
                        db.execSQL(adapter.getCreationQuery());
                    }
                }

                @Override
                public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
                    onCreate(db);
                    DatabaseWrapper wrapper = new DatabaseWrapper(db);
                    for (int version = oldVersion + 1; version <= newVersion; version++) {
                        List<Migration> migrations = migrationMap.get(version);
                        if (migrations != null) {
                            for (Migration migration : migrations) {
                                migration.onPreMigrate();
                                migration.migrate(wrapper);
                                migration.onPostMigrate();
                            }
                        }
                    }
                }
            };
            database = new DatabaseWrapper(helper.getWritableDatabase());
        }
        return database;
    }
}
