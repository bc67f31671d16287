/*
 * Declares the DBFlow database named imdb at schema version 8, holding the conversation and
 * message tables. The constructor registers both table classes with the shared DatabaseHolder,
 * files one migration per target version from 2 to 8, and builds each table's adapter. The getters
 * below report the name, version and flags that DBFlow reads when it opens the database.
 */
package com.raizlabs.android.dbflow.config;

import com.cytavel.imbundle.db.ImDatabase;
import com.cytavel.imbundle.db.table.ImConversation;
import com.cytavel.imbundle.db.table.ImConversation_Adapter;
import com.cytavel.imbundle.db.table.ImMessage;
import com.cytavel.imbundle.db.table.ImMessage_Adapter;
import com.raizlabs.android.dbflow.sql.migration.Migration;

import java.util.ArrayList;
import java.util.List;

public final class ImDatabaseimdb_Database extends DatabaseDefinition {
  public ImDatabaseimdb_Database(DatabaseHolder holder) {
    super();
    // Maps each table class to this definition in the holder, so a lookup of the database for
    // ImConversation or ImMessage lands here.
    holder.putDatabaseForTable(ImConversation.class, this);
    holder.putDatabaseForTable(ImMessage.class, this);
    // Migrations keyed by the database version they upgrade to
    List<Migration> migrationsTo2 = new ArrayList<>();
    // The list goes into the map before it is filled. This works because the map holds the same
    // list object, so later adds appear under key 2.
    migrationMap.put(2, migrationsTo2);
    migrationsTo2.add(new ImDatabase.Companion.MigrationTo2(ImMessage.class));
    List<Migration> migrationsTo3 = new ArrayList<>();
    migrationMap.put(3, migrationsTo3);
    migrationsTo3.add(new ImDatabase.Companion.MigrationTo3(ImConversation.class));
    List<Migration> migrationsTo4 = new ArrayList<>();
    migrationMap.put(4, migrationsTo4);
    migrationsTo4.add(new ImDatabase.Companion.MigrationTo4(ImConversation.class));
    List<Migration> migrationsTo5 = new ArrayList<>();
    migrationMap.put(5, migrationsTo5);
    migrationsTo5.add(new ImDatabase.Companion.MigrationTo5(ImConversation.class));
    List<Migration> migrationsTo6 = new ArrayList<>();
    migrationMap.put(6, migrationsTo6);
    migrationsTo6.add(new ImDatabase.Companion.MigrationTo6(ImMessage.class));
    List<Migration> migrationsTo7 = new ArrayList<>();
    migrationMap.put(7, migrationsTo7);
    migrationsTo7.add(new ImDatabase.Companion.MigrationTo7(ImMessage.class));
    List<Migration> migrationsTo8 = new ArrayList<>();
    migrationMap.put(8, migrationsTo8);
    migrationsTo8.add(new ImDatabase.Companion.MigrationTo8(ImConversation.class));
    // Each model is recorded three ways: in the model list, by its table name for name lookups,
    // and with an adapter built from the same holder and this definition.
    models.add(ImConversation.class);
    modelTableNames.put("im_conversation", ImConversation.class);
    modelAdapters.put(ImConversation.class, new ImConversation_Adapter(holder, this));
    models.add(ImMessage.class);
    modelTableNames.put("im_message", ImMessage.class);
    modelAdapters.put(ImMessage.class, new ImMessage_Adapter(holder, this));
  }

  @Override
  public final Class getAssociatedDatabaseClassFile() {
    return ImDatabase.class;
  }

  @Override
  public final String getDatabaseName() {
    return "imdb";
  }

  @Override
  public final boolean isInMemory() {
    return false;
  }

  @Override
  public final int getDatabaseVersion() {
    // An upgrade runs the lists for each version above the stored one, up to this value. For
    // example, a database at version 5 gets the migrations filed under 6, 7 and 8.
    return 8;
  }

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
