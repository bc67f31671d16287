// Stand-in for DBFlow's FlowManager (com.raizlabs.android.dbflow, not served by Maven Central): builds the
// configured database holders and finds the database and model adapter of a table class.
package com.raizlabs.android.dbflow.config;

import android.content.Context;

import com.raizlabs.android.dbflow.structure.ModelAdapter;

public final class FlowManager {
    private static Context context;
    private static final DatabaseHolder holder = new DatabaseHolder();

    private FlowManager() {
    }

    /**
     * Loads only the listed holders, once for each time one is listed; DBFlow also loads its
     * generated default holder unasked.
     */
    public static synchronized void init(FlowConfig config) {
        context = config.context;
        for (Class<? extends DatabaseHolder> holderClass : config.holders) {
            try {
                holder.add(holderClass.newInstance());
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException("cannot create " + holderClass, e);
            }
        }
        if (config.openDatabasesOnInit) {
            for (DatabaseDefinition definition : holder.databaseDefinitions()) {
                definition.getWritableDatabase();
            }
        }
    }

    public static Context getContext() {
        if (context == null) {
            throw new IllegalStateException("FlowManager.init was not called");
        }
        return context;
    }

    public static DatabaseDefinition getDatabaseForTable(Class<?> table) {
        DatabaseDefinition definition = holder.getDatabaseForTable(table);
        if (definition == null) {
            throw new IllegalArgumentException("no database holds " + table);
        }
        return definition;
    }

    @SuppressWarnings("unchecked")
    public static <T> ModelAdapter<T> getModelAdapter(Class<T> table) {
        // Gives null when the table's database lacks its adapter, where DBFlow throws.
        return (ModelAdapter<T>) getDatabaseForTable(table).modelAdapters.get(table);
    }
}
