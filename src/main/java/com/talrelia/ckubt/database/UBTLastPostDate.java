/*
 * Marked deprecated, this model holds the last post date in a one-row table; uuid defaults to
 * "last", so every new instance addresses the same row.
 */
package com.talrelia.ckubt.database;

import com.raizlabs.android.dbflow.structure.BaseModel;

import java.util.Date;

@Deprecated
public class UBTLastPostDate extends BaseModel {
    public static final String NAME = "lastPostDate";

    private String uuid = "last";

    private Date lastPostDate;


    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public Date getLastPostDate() {
        return lastPostDate;
    }

    public void setLastPostDate(Date lastPostDate) {
        this.lastPostDate = lastPostDate;
    }
}
