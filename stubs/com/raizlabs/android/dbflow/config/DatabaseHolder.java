// Stand-in for DBFlow's DatabaseHolder (com.raizlabs.android.dbflow, not served by Maven Central): the base
// of generated holders, mapping table classes to their database and value classes to type converters.
package com.raizlabs.android.dbflow.config;

import com.raizlabs.android.dbflow.converter.TypeConverter;

import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;

public class DatabaseHolder {
    protected final Map<Class<?>, TypeConverter> typeConverters = new HashMap<>();
    protected final Map<Class<?>, DatabaseDefinition> databaseDefinitionMap = new HashMap<>();

    public TypeConverter getTypeConverterForClass(Class<?> clazz) {
        return typeConverters.get(clazz);
    }

    public void putDatabaseForTable(Class<?> table, DatabaseDefinition databaseDefinition) {
        databaseDefinitionMap.put(table, databaseDefinition);
    }

    public DatabaseDefinition getDatabaseForTable(Class<?> table) {
        return databaseDefinitionMap.get(table);
    }

    Collection<DatabaseDefinition> databaseDefinitions() {
        return new LinkedHashSet<>(databaseDefinitionMap.values());
    }

    void add(DatabaseHolder other) {
        typeConverters.putAll(other.typeConverters);
        databaseDefinitionMap.putAll(other.databaseDefinitionMap);
    }
}
