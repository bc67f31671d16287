/*
 * Keeps the process's default uncaught-exception handler from construction time and passes each
 * uncaught exception on to it unchanged.
 */
package com.talrelia.ckubt;

public class CrashHandler implements Thread.UncaughtExceptionHandler {
    private Thread.UncaughtExceptionHandler defaultUEH;


    public CrashHandler() {
        this.defaultUEH = Thread.getDefaultUncaughtExceptionHandler();


    }

    @Override
    public void uncaughtException(Thread t, Throwable e) {
        defaultUEH.uncaughtException(t, e);

    }
}
