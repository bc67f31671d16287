/*
 * Reports start-up task timings by turning each TaskUbtBean that TaskUbtList hands over into one
 * platform custom event, which carries the task's name, duration, phase and type.
 */
package com.cytavel.atlas.application.task.delaytask;

import android.content.Context;

import com.cytavel.actionqueue.IActionPriority;
import com.cytavel.actionqueue.inter.IActionUpdateConfiguration;
import com.cytavel.bundlelibrary.ubt.UbtUtil;
import com.cytavel.startup.util.TaskUbtBean;
import com.cytavel.startup.util.TaskUbtList;

import java.util.HashMap;
import java.util.Map;

/** Last of the after-home actions: reports each start-up task's duration collected so far. */
public class StartupUbtAction implements IActionPriority, IActionUpdateConfiguration {

    @Override
    public int priority() {
        // The lowest of the after-home priorities here, below SyncManager 1, DateTime 2 and HotFix
        // 3.
        return 0;
    }

    @Override
    public void asyncUpdateConfiguration(Context context) {
        // Sends one event per bean, so an empty list sends nothing.
        for (TaskUbtBean bean : TaskUbtList.getInstance().takeAll()) {
            // A new map for each bean, so each event carries only its own values.
            Map<String, String> info = new HashMap<>();
            info.put("taskName", bean.taskName);
            info.put("duration", bean.duration);
            info.put("phase", bean.phase);
            info.put("type", bean.type);
            UbtUtil.addPlatformCustomEvent("platform.info.startup.task", info);
        }
    }
}
