package com.talrelia.ckubt.database;

/**
 * The UBT log database: the events table and the deprecated last-post-date table.
 */
public final class UBTDatabase {
    public static final String NAME = "ubt";
    public static final int VERSION = 1;
}
