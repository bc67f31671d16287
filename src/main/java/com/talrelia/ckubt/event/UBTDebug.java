package com.talrelia.ckubt.event;

/**
 * Debug event, stored as a "debug" log; the deprecated value is kept with it.
 */
public class UBTDebug extends UBTBaseEvent {

    private double value;

    public UBTDebug(String eventID, String description) {
        super(eventID, description);
    }

    @Deprecated
    public void setValue(double value) {
        this.value = value;
    }

    @Deprecated
    public double getValue() {
        return value;
    }

    @Override
    public String getType() {
        return "debug";
    }
}
