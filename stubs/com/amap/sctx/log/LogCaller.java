// Stands in for AMap's SCTX SDK: the class and method a log line comes from.
package com.amap.sctx.log;

public final class LogCaller {
    final boolean passenger;
    final String className;
    final String method;

    public LogCaller(boolean passenger, String className, String method) {
        this.passenger = passenger;
        this.className = className;
        this.method = method;
    }

    @Override
    public String toString() {
        return (passenger ? "passenger " : "driver ") + className + "." + method;
    }
}
