package com.talrelia.ckubt;

import com.talrelia.ckubt.model.UbtLogData;

/**
 * Told of every log the recorder stores or posts, with its type ("info", "debug" or "error").
 */
public interface UbtLogListener {
    void onUbtRecord(String eventType, UbtLogData ubtLogData);
}
