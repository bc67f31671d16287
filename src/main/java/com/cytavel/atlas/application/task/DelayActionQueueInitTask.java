/*
 * Configures the shared action queue after UriRouterTask has run. It then adds one action for each
 * service the router returns for IActionUpdateConfiguration. When built on the main looper's
 * thread, the task adds a one-shot idle handler that fires the after-home-finish trigger in debug
 * builds when the main queue first goes idle. Each queued action times its service's
 * asyncUpdateConfiguration call, logs the duration and sends a tracking event with the stored
 * home-finish delay and whether the home-page finish time was recorded yet.
 */
package com.cytavel.atlas.application.task;

import android.os.Looper;
import android.os.MessageQueue;

import app.cytavel.executor.DispatcherExecutor;

import com.cytavel.actionqueue.Action;
import com.cytavel.actionqueue.ActionQueueManager;
import com.cytavel.actionqueue.ActionRunnerConfig;
import com.cytavel.actionqueue.IActionPriority;
import com.cytavel.actionqueue.inter.IActionUpdateConfiguration;
import com.cytavel.actionqueue.trigger.AfterHomeFinishTrigger;
import com.cytavel.atlas.utils.ViewTraceConfig;
import com.cytavel.hiubt.HiUBT;
import com.cytavel.hiubt.event.BasePointUbtEvent;
import com.cytavel.publicbundle.logger.Logger;
import com.cytavel.publicbundle.sp.SPHandle;
import com.cytavel.publicbundle.utils.SystemUtils;
import com.cytavel.router.HelloRouter;
import com.cytavel.startup.task.Task;

import java.util.ArrayList;
import java.util.List;

public class DelayActionQueueInitTask extends Task {


    /**
     * Returning false removes the handler after its first idle callback, so the trigger fires at
     * most once. In non-debug builds the callback does nothing.
     */
    private MessageQueue.IdleHandler mIdleHandler = new MessageQueue.IdleHandler() {
        @Override
        public boolean queueIdle() {
            if (SystemUtils.isDebug(mContext)) {
                new AfterHomeFinishTrigger().trigger();
            }
            return false;
        }
    };

    public DelayActionQueueInitTask() {
        // 获取消息队列对象，并添加 IdleHandler
        if (Looper.getMainLooper() == Looper.myLooper()) {
            Looper.myQueue().addIdleHandler(mIdleHandler);
        }
    }

    @Override
    public List<Class<? extends Task>> dependsOn() {
        List<Class<? extends Task>> list = new ArrayList<>();
        list.add(UriRouterTask.class);
        return list;
    }

    @Override
    public void run() {
        // The thread count is a quarter of the cores, but at least 2. For example, 16 cores give
        // 4, while 8 cores and 4 cores both give 2.
        ActionRunnerConfig runnerConfig = ActionRunnerConfig.newBuilder()
                .executor(DispatcherExecutor.getExecutor())
                .threadCount(Math.max(Runtime.getRuntime().availableProcessors() / 4, 2))
                .build();
        ActionQueueManager.getInstance().setRunnerConfig(runnerConfig);

        // The runner config is set before any action is added, so the queued actions use the
        // shared executor.
        loadAfterHomeFinishAction();
    }

    private void loadAfterHomeFinishAction() {
        // If no services are registered, the loop adds nothing.
        final List<IActionUpdateConfiguration> afterHomeServices = HelloRouter.getServices(IActionUpdateConfiguration.class);
        for (final IActionUpdateConfiguration actionUpdateConfiguration : afterHomeServices) {
            Runnable runnable = new Runnable() {
                @Override
                public void run() {
                    // The duration is wall-clock time around the service call only, excluding
                    // logging and tracking.
                    long startTime = System.currentTimeMillis();
                    actionUpdateConfiguration.asyncUpdateConfiguration(mContext);
                    long cost = System.currentTimeMillis() - startTime;
                    Logger.info("simply", "afterHomeService:" + actionUpdateConfiguration + ",duration:" + cost);
                    traceDelayTask(actionUpdateConfiguration.getClass().getSimpleName(), cost);
                }
            };
            // Actions default to priority 3 unless the service also implements IActionPriority.
            int priority = 3;
            if (actionUpdateConfiguration instanceof IActionPriority) {
                priority = ((IActionPriority) actionUpdateConfiguration).priority();
            }
            Action action = new Action(runnable, priority);
            ActionQueueManager.getInstance().addAction(action);
        }
    }

    private void traceDelayTask(String name, long duration) {
        try {
            // Falls back to 0 when no delay has been stored.
            final long delay = SPHandle.getInstance(mContext).getLong("home_finish_callback_delay", 0L);
            final String homepageFinishTimestamp = ViewTraceConfig.INSTANCE.getTimestamps().get(ViewTraceConfig.HOMEPAGE_FINISH_TIMESTAMP);
            BasePointUbtEvent ubtEvent = new BasePointUbtEvent("delayAction", "platform");
            // The value is 1 when the home-page finish time was not yet recorded as this action
            // reported, and 0 otherwise.
            ubtEvent.putIntParam("beforeHomeFinish", homepageFinishTimestamp == null ? 1 : 0);
            ubtEvent.putParam("delay", String.valueOf(delay));
            ubtEvent.putParam("name", name);
            ubtEvent.putParam("duration", String.valueOf(duration));
            HiUBT.getInstance().track(ubtEvent);
        }catch (Exception e){
            e.printStackTrace();
        }
    }
}
