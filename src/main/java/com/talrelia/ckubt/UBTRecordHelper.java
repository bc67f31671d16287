/*
 * Static entry points that build events from ids, descriptions and params and pass them to the
 * recorder singleton. The overloads for each kind (event, debug, exception) funnel into a shared
 * helper. Its isCreate flag chooses between recording the caller's object as it is and recording a
 * fresh copy made from its id and description, plus the stack trace for exceptions, so params
 * added here leave the caller's object unchanged. Null events are ignored. The deprecated value
 * arguments are dropped for events and kept only for debug records.
 */
package com.talrelia.ckubt;

import com.talrelia.ckubt.event.UBTDebug;
import com.talrelia.ckubt.event.UBTEvent;
import com.talrelia.ckubt.event.UBTException;

import java.util.Map;

public class UBTRecordHelper {


    /**
     * 用户行为日志，value 已废弃
     *
     * @param eventID
     * @param eventDescription
     * @param value
     * @param params
     */
    @Deprecated
    public static void recordEvent(String eventID, String eventDescription, @Deprecated double value, String... params) {
        // value is not passed on; the new event is recorded directly with NORMAL strategy.
        recordEvent(new UBTEvent(eventID, eventDescription), false, params);
    }

    /**
     * 用户行为日志
     *
     * @param eventID
     * @param eventDescription
     * @param params
     */
    public static void recordEvent(String eventID, String eventDescription, String... params) {
        recordEvent(new UBTEvent(eventID, eventDescription), false, params);
    }

    /**
     * 用户行为日志
     *
     * @param eventID
     * @param eventDescription
     * @param params
     */
    public static void recordEvent(String eventID, String eventDescription, Map<String, Object> params) {
        // The map goes in through the constructor, and the varargs helper then receives an empty
        // params array.
        recordEvent(new UBTEvent(eventID, eventDescription, params), false);
    }


    /**
     * 复制事件后记录，value 已废弃
     *
     * @param event
     * @param value
     * @param params
     */
    @Deprecated
    public static void recordEvent(UBTEvent event, @Deprecated double value, String... params) {
        // Copies the event, drops value, and records the copy with NORMAL strategy.
        recordEvent(event, true, params);
    }

    /**
     * 复制事件后立即记录
     *
     * @param event  UBTEvent
     * @param params
     */
    public static void recordEventImmediately(UBTEvent event, String... params) {
        if (event == null) {
            return;
        }

        // Only the id and description reach the copy, so params already on the passed event are
        // not carried over.
        UBTEvent createUBTEvent = new UBTEvent(event.getEventID(), event.getDescription());
        createUBTEvent.addParams(params);

        // The deprecated boolean overload maps true to IMMEDIATELY, so this copy is sent at once
        // rather than stored.
        UBTEventRecorder.getInstance().recordEvent(createUBTEvent, true);
    }

    private static void recordEvent(UBTEvent event, boolean isCreate, String... params) {
        if (event == null) {
            return;
        }

        // With false the caller's own object is recorded, so the params are added to it in place.
        UBTEvent createEvent = isCreate ? new UBTEvent(event.getEventID(), event.getDescription()) : event;


        createEvent.addParams(params);

        UBTEventRecorder.getInstance().recordEvent(createEvent);

    }


    /**
     * 用户调试日志
     *
     * @param eventID
     * @param eventDescription
     * @param params
     */
    public static void recordDebug(String eventID, String eventDescription, String... params) {
        recordDebug(new UBTDebug(eventID, eventDescription), false, params);
    }

    /**
     * 复制事件后记录
     *
     * @param event  UBTDebug
     * @param params
     */
    public static void recordDebug(UBTDebug event, String... params) {
        recordDebug(event, true, params);
    }

    private static void recordDebug(UBTDebug event, boolean isCreate, String... params) {

        if (event == null) {
            return;
        }

        UBTDebug createEvent = isCreate ? new UBTDebug(event.getEventID(), event.getDescription()) : event;
        createEvent.addParams(params);

        UBTEventRecorder.getInstance().recordDebug(createEvent);

    }


    /**
     * 用户调试日志
     *
     * @param eventID
     * @param eventDescription
     * @param value
     * @param params
     */
    @Deprecated
    public static void recordDebug(String eventID, String eventDescription, double value, String... params) {
        recordDebug(new UBTDebug(eventID, eventDescription), value, false, params);
    }

    /**
     * 用户调试日志
     *
     * @param event  UBTDebug
     * @param value
     * @param params
     */
    @Deprecated
    public static void recordDebug(UBTDebug event, double value, String... params) {
        recordDebug(event, value, true, params);
    }

    /**
     * 用户调试日志
     *
     * @param event    UBTDebug
     * @param value
     * @param isCreate 是否创建对象
     * @param params
     */
    @Deprecated
    public static void recordDebug(UBTDebug event, double value, boolean isCreate, String... params) {

        if (event == null) {
            return;
        }

        // value is set before the params, on either the copy or the original.
        UBTDebug createEvent = isCreate ? new UBTDebug(event.getEventID(), event.getDescription()) : event;

        createEvent.setValue(value);
        createEvent.addParams(params);

        UBTEventRecorder.getInstance().recordDebug(createEvent);
    }

    /**
     * 异常日志
     *
     * @param throwable
     * @param params
     */
    public static void recordException(final Throwable throwable, String... params) {

        if (throwable == null)
            return;

        // Building or recording the exception can throw; any Exception is caught here and not
        // rethrown to the caller.
        try {
            UBTException exception = new UBTException(throwable);
            recordException(exception, false, params);
        } catch (Exception exception) {
            //请定位并修复BUG
        }
    }

    /**
     * 异常日志
     *
     * @param ubtException
     * @param params
     */
    public static void recordException(UBTException ubtException, String... params) {
        recordException(ubtException, true, params);
    }

    /**
     * 异常日志
     *
     * @param ubtException
     * @param isCreate     是否采用新对象来记录数据
     * @param params
     */
    public static void recordException(UBTException ubtException, boolean isCreate, String... params) {

        if (ubtException == null) {
            return;
        }
        // The copy keeps the id, the description and the stack trace.
        UBTException createEvent = isCreate ? new UBTException(ubtException.getEventID(), ubtException.getDescription(), ubtException.getStackTrace()) : ubtException;

        createEvent.addParams(params);

        UBTEventRecorder.getInstance().recordException(createEvent);
    }
}
