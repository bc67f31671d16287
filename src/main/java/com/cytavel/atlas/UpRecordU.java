package com.cytavel.atlas;

import com.cytavel.hiubt.HiUBT;
import com.cytavel.hiubt.event.BasePointUbtEvent;

/**
 * The launch stamps (attach, application create, portal create and resume, tab load, record) and their one report.
 */
public final class UpRecordU {

    public static long attachBaseContextTime;
    public static long appCreateStartTime;
    public static long appCreateEndTime;
    public static long portalCreateTime;
    public static long portalResumeTime;
    public static long tabLoadStartTime;
    public static long tabLoadEndTime;
    public static long recordTime;

    private UpRecordU() {
    }

    /** Reports each launch phase as the time from the base-context attach, in milliseconds. */
    public static void upload() {
        BasePointUbtEvent event = new BasePointUbtEvent("app_launch_record", "platform");
        event.putParam("appCreateStart", String.valueOf(appCreateStartTime - attachBaseContextTime));
        event.putParam("appCreateEnd", String.valueOf(appCreateEndTime - attachBaseContextTime));
        event.putParam("portalCreate", String.valueOf(portalCreateTime - attachBaseContextTime));
        event.putParam("portalResume", String.valueOf(portalResumeTime - attachBaseContextTime));
        event.putParam("tabLoadStart", String.valueOf(tabLoadStartTime - attachBaseContextTime));
        event.putParam("tabLoadEnd", String.valueOf(tabLoadEndTime - attachBaseContextTime));
        event.putParam("record", String.valueOf(recordTime - attachBaseContextTime));
        HiUBT.getInstance().track(event);
    }
}
