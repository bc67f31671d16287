/*
 * Initializes face authentication during startup when TaskInitService reports the gray switch on,
 * timing the init call and recording the elapsed milliseconds as a homepage-start task metric;
 * priority() returns 2 to the action queue.
 */
package com.cytavel.atlas.application.task.delaytask;

import android.content.Context;

import com.cytavel.actionqueue.IActionPriority;
import com.cytavel.actionqueue.inter.IActionUpdateConfiguration;
import com.cytavel.atlas.services.TaskInitService;
import com.cytavel.facebundle.FaceAuth;
import com.cytavel.startup.util.TaskUbtBean;
import com.cytavel.startup.util.TaskUbtList;

public class FaceAuthAction implements IActionPriority, IActionUpdateConfiguration {

    @Override
    public int priority() {
        return 2;
    }

    @Override
    public void asyncUpdateConfiguration(Context context) {
        // Exceptions from init or from recording the metric are printed and swallowed, so they do
        // not propagate to the action queue.
        if (context != null && TaskInitService.isGrayEnable()) {
            try {
                long start = System.currentTimeMillis();
                FaceAuth.INSTANCE.init(context);
                long duration = System.currentTimeMillis() - start;
                TaskUbtList.getInstance().addTaskUbt("FaceAuthInitTask", String.valueOf(duration), TaskUbtBean.TASK_PHASE_HOMEPAGE_START,"task");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
