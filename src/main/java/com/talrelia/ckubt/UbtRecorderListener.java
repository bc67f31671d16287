package com.talrelia.ckubt;

import com.talrelia.ckubt.event.UBTBaseEvent;

/**
 * Told of every event the recorder records.
 */
public interface UbtRecorderListener {
    void onRecordEvent(UBTBaseEvent event);
}
