// Stands in for AMap's SCTX SDK: where a log line comes from and which order it is about.
package com.amap.sctx.log;

public final class LogInfo {
    private final LogSource source;
    private final LogCaller caller;

    private LogInfo(LogSource source, LogCaller caller) {
        this.source = source;
        this.caller = caller;
    }

    public static LogInfo create(LogSource source, LogCaller caller) {
        return new LogInfo(source, caller);
    }

    public static LogInfo build(LogSource source, LogCaller caller) {
        return create(source, caller);
    }

    @Override
    public String toString() {
        return "[" + caller + (source == null ? "" : ", " + source) + "]";
    }
}
