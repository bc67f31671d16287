// Stand-in for DBFlow's IProperty (com.raizlabs.android.dbflow, not served by Maven Central): a column or
// expression that can be selected.
package com.raizlabs.android.dbflow.sql.language.property;

import com.raizlabs.android.dbflow.sql.language.NameAlias;

public interface IProperty {
    NameAlias getNameAlias();
}
