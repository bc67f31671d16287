package com.talrelia.ckubt.database;

import com.raizlabs.android.dbflow.sql.language.property.BaseProperty;
import com.raizlabs.android.dbflow.sql.language.property.IProperty;

import java.util.Date;

/**
 * This is generated code. Please do not modify. <br/>
 */
public final class UBTLastPostDate_Table {
    public static final BaseProperty<String> uuid = new BaseProperty<>(UBTLastPostDate.class, "uuid");
    public static final BaseProperty<Date> lastpostdate = new BaseProperty<>(UBTLastPostDate.class, "lastpostdate");

    public static IProperty[] getAllColumnProperties() {
        return new IProperty[]{uuid, lastpostdate};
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
