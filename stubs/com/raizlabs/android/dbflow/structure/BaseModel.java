// Stand-in for DBFlow's BaseModel (com.raizlabs.android.dbflow, not served by Maven Central): a table row
// that inserts itself through its model adapter.
package com.raizlabs.android.dbflow.structure;

import com.raizlabs.android.dbflow.config.FlowManager;

public class BaseModel {
    @SuppressWarnings("unchecked")
    public boolean insert() {
        return FlowManager.getModelAdapter((Class<BaseModel>) getClass()).insert(this) > -1;
    }
}
