package com.talrelia.ckubt.database;

import com.raizlabs.android.dbflow.structure.BaseModel;

import java.util.Date;

/**
 * One stored log of the `events` table; uuid is given by SQLite on insert.
 */
public class UBTEventTable extends BaseModel {
    private int uuid;
    private String logLevel;
    private String log;
    private Date logTime;
    private int ubtType;

    public int getUuid() {
        return uuid;
    }

    public void setUuid(int uuid) {
        this.uuid = uuid;
    }

    public String getLogLevel() {
        return logLevel;
    }

    public void setLogLevel(String logLevel) {
        this.logLevel = logLevel;
    }

    public String getLog() {
        return log;
    }

    public void setLog(String log) {
        this.log = log;
    }

    public Date getLogTime() {
        return logTime;
    }

    public void setLogTime(Date logTime) {
        this.logTime = logTime;
    }

    public int getUbtType() {
        return ubtType;
    }

    public void setUbtType(int ubtType) {
        this.ubtType = ubtType;
    }

    @Override
    public String toString() {
        return "UBTEventTable{uuid=" + uuid + ", logLevel=" + logLevel + ", logTime=" + logTime + ", ubtType=" + ubtType + ", log=" + log + "}";
    }
}
