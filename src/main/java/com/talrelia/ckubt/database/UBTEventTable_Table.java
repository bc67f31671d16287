package com.talrelia.ckubt.database;

import com.raizlabs.android.dbflow.sql.language.property.BaseProperty;
import com.raizlabs.android.dbflow.sql.language.property.IProperty;

import java.util.Date;

/**
 * This is generated code. Please do not modify. <br/>
 */
public final class UBTEventTable_Table {
    public static final BaseProperty<Integer> uuid = new BaseProperty<>(UBTEventTable.class, "uuid");
    public static final BaseProperty<String> logLevel = new BaseProperty<>(UBTEventTable.class, "logLevel");
    public static final BaseProperty<String> log = new BaseProperty<>(UBTEventTable.class, "log");
    public static final BaseProperty<Date> logTime = new BaseProperty<>(UBTEventTable.class, "logTime");
    public static final BaseProperty<Integer> ubtType = new BaseProperty<>(UBTEventTable.class, "ubtType");

    public static IProperty[] getAllColumnProperties() {
        return new IProperty[]{uuid, logLevel, log, logTime, ubtType};
    }

    public static BaseProperty getProperty(String columnName) {
        for (IProperty property : getAllColumnProperties()) {
            if (property.getNameAlias().name().equals(columnName)) {
                return (BaseProperty) property;
            }
        }
        throw new IllegalArgumentException("Invalid column name passed. Ensure you are calling the correct table's column");
    }
}
