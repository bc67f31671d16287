package com.cytavel.atlas.application.task.delaytask;

import android.content.Context;

import com.cytavel.actionqueue.IActionPriority;
import com.cytavel.actionqueue.inter.IActionUpdateConfiguration;

import org.joda.time.DateTimeZone;

/** After the home page: loads joda-time's zone data off the main thread, before a screen first formats a date. */
public class DateTimeInitAction implements IActionPriority, IActionUpdateConfiguration {

    @Override
    public int priority() {
        return 2;
    }

    @Override
    public void asyncUpdateConfiguration(Context context) {
        DateTimeZone.getDefault();
    }
}
