// Stand-in for DBFlow 4 (com.raizlabs.android.dbflow, not served by any registry), backed by Android's SQLite: the tables and databases that a
// generated holder registers (each generated database definition puts its tables here).
package com.raizlabs.android.dbflow.config;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;

/**
 * No type converters are held here, while DBFlow's DatabaseHolder also keeps a TypeConverter for
 * each class.
 */
public class DatabaseHolder {
    protected final Map<Class<?>, DatabaseDefinition> databaseDefinitionMap = new LinkedHashMap<>();
    protected final Map<String, DatabaseDefinition> databaseNameMap = new LinkedHashMap<>();
    protected final Map<Class<?>, DatabaseDefinition> databaseClassLookupMap = new LinkedHashMap<>();

    public void putDatabaseForTable(Class<?> table, DatabaseDefinition databaseDefinition) {
        databaseDefinitionMap.put(table, databaseDefinition);
        databaseNameMap.put(databaseDefinition.getDatabaseName(), databaseDefinition);
        databaseClassLookupMap.put(databaseDefinition.getAssociatedDatabaseClassFile(), databaseDefinition);
    }

    public DatabaseDefinition getDatabaseForTable(Class<?> table) {
        return databaseDefinitionMap.get(table);
    }

    public DatabaseDefinition getDatabase(Class<?> databaseClass) {
        return databaseClassLookupMap.get(databaseClass);
    }

    public DatabaseDefinition getDatabase(String databaseName) {
        return databaseNameMap.get(databaseName);
    }

    public Collection<DatabaseDefinition> getDatabaseDefinitions() {
        return new LinkedHashSet<>(databaseNameMap.values());
    }

    void add(DatabaseHolder holder) {
        databaseDefinitionMap.putAll(holder.databaseDefinitionMap);
        databaseNameMap.putAll(holder.databaseNameMap);
        databaseClassLookupMap.putAll(holder.databaseClassLookupMap);
    }

    void clear() {
        databaseDefinitionMap.clear();
        databaseNameMap.clear();
        databaseClassLookupMap.clear();
    }
}
