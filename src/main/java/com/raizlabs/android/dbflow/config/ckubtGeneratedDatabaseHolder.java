package com.raizlabs.android.dbflow.config;

import com.raizlabs.android.dbflow.converter.DateConverter;

import java.util.Date;

/**
 * Holder of the ckubt module's databases: the Date converter its adapters take and the UBT database.
 */
public final class ckubtGeneratedDatabaseHolder extends DatabaseHolder {
  public ckubtGeneratedDatabaseHolder() {
    typeConverters.put(Date.class, new DateConverter());
    new UBTDatabaseubt_Database(this);
  }
}
