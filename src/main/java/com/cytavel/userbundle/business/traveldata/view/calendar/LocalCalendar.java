package com.cytavel.userbundle.business.traveldata.view.calendar;

import com.cytavel.userbundle.business.traveldata.model.entity.CalendarEntity;

import java.io.Serializable;
import java.util.Calendar;
import java.util.Locale;

/**
 * One day on the travel charts, with the travel data the backend gave for it (or for its page).
 * toString() is the day as yyyyMMdd, the form the charts send as queryDate.
 */
public class LocalCalendar implements Serializable {
    public int year;
    /** 1 to 12. */
    public int month;
    public int day;
    public CalendarEntity calendarEntity;

    public static LocalCalendar of(Calendar c) {
        LocalCalendar local = new LocalCalendar();
        local.year = c.get(Calendar.YEAR);
        local.month = c.get(Calendar.MONTH) + 1;
        local.day = c.get(Calendar.DAY_OF_MONTH);
        return local;
    }

    public Calendar toCalendar() {
        Calendar c = Calendar.getInstance();
        c.clear();
        c.set(year, month - 1, day);
        return c;
    }

    /** The week starting on this day, e.g. "3.4-3.10". */
    public String toWeekString() {
        Calendar end = toCalendar();
        end.add(Calendar.DAY_OF_MONTH, 6);
        return month + "." + day + "-" + (end.get(Calendar.MONTH) + 1) + "." + end.get(Calendar.DAY_OF_MONTH);
    }

    public String toMonthStringWithUnit() {
        return year + "年" + month + "月";
    }

    @Override
    public String toString() {
        return String.format(Locale.US, "%04d%02d%02d", year, month, day);
    }
}
