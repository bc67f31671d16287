/*
 * Turns a Throwable into an "error" event. The event ID is the cause's toString when there is a
 * cause, or else the throwable's class name. The description is its message, and the printed stack
 * trace, causes included, is kept as text. The second constructor takes those three values
 * directly.
 */
package com.talrelia.ckubt.event;

import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * UBT catches exception and performs event reports
 * <p>
 */
public class UBTException extends UBTBaseEvent {

    private String stackTrace;

    public UBTException(Throwable t) {
        super(
                t.getCause() == null ? t.getClass().getName() : t.getCause().toString(),
                t.getMessage()
        );
        // printStackTrace writes into an in-memory writer so the whole trace becomes one string.
        StringWriter strWriter = new StringWriter();
        t.printStackTrace(new PrintWriter(strWriter));
        this.stackTrace = strWriter.toString();
    }

    public UBTException(String eventID, String description, String stackTrace) {

            super(eventID,description);
            this.stackTrace = stackTrace;

    }

    public String getStackTrace() {
        return stackTrace;
    }

    @Override
    public String getType() {
        return "error";
    }
}
