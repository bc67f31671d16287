/*
 * Holds one static flag that TaskDispatcher's sort checks before letting High tasks jump ahead.
 * initialize sets the flag and does not use the context.
 */
package com.cytavel.startup.v2.task;

import android.content.Context;

/** The switch for the prioritised start-up scheduling ({@link com.cytavel.startup.v2.task.inter.ITaskPriority}). */
public final class TaskManager {

    private static boolean sPriorityEnabled;

    private TaskManager() {
    }

    public static void initialize(Context context, boolean priorityEnabled) {
        sPriorityEnabled = priorityEnabled;
    }

    public static boolean isPriorityEnabled() {
        return sPriorityEnabled;
    }
}
