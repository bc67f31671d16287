/*
 * Ties the two UBT tables to one DBFlow database definition. The constructor registers each table
 * class with the holder, then fills the definition's model list, table-name map and adapter map.
 * The overrides return fixed settings, with the name and version taken from UBTDatabase's
 * constants.
 */
package com.raizlabs.android.dbflow.config;

import com.talrelia.ckubt.database.UBTDatabase;
import com.talrelia.ckubt.database.UBTEventTable;
import com.talrelia.ckubt.database.UBTEventTable_Adapter;
import com.talrelia.ckubt.database.UBTLastPostDate;
import com.talrelia.ckubt.database.UBTLastPostDate_Adapter;

/**
 * Binds the events and last-post-date tables to the "ubt" database definition through the holder.
 */
public final class UBTDatabaseubt_Database extends DatabaseDefinition {
  public UBTDatabaseubt_Database(DatabaseHolder holder) {
    holder.putDatabaseForTable(UBTEventTable.class, this);
    holder.putDatabaseForTable(UBTLastPostDate.class, this);
    models.add(UBTEventTable.class);
    // The events table is keyed by a literal name, and the other table by UBTLastPostDate.NAME.
    modelTableNames.put("events", UBTEventTable.class);
    modelAdapters.put(UBTEventTable.class, new UBTEventTable_Adapter(holder, this));
    models.add(UBTLastPostDate.class);
    modelTableNames.put(UBTLastPostDate.NAME, UBTLastPostDate.class);
    modelAdapters.put(UBTLastPostDate.class, new UBTLastPostDate_Adapter(holder, this));
  }

  @Override
  public final Class getAssociatedDatabaseClassFile() {
    return UBTDatabase.class;
  }

  @Override
  public final String getDatabaseName() {
    return UBTDatabase.NAME;
  }

  /**
   * The database is kept in a file, not in memory.
   */
  @Override
  public final boolean isInMemory() {
    return false;
  }

  @Override
  public final int getDatabaseVersion() {
    return UBTDatabase.VERSION;
  }

  /**
   * Foreign key support, consistency checks and backups are all off for this database.
   */
  @Override
  public final boolean isForeignKeysSupported() {
    return false;
  }

  @Override
  public final boolean areConsistencyChecksEnabled() {
    return false;
  }

  @Override
  public final boolean backupEnabled() {
    return false;
  }
}
