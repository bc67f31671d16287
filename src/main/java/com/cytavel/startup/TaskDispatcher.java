/*
 * Coordinates start-up tasks through one CountDownLatch per task plus one latch for the waited
 * ones. start() sorts the tasks, sizes each task's latch by its present dependencies and records
 * which tasks wait on each class. It then submits the pool tasks and runs the main-thread ones
 * inline. A finishing task, whether it ends normally or throws, counts down its dependents'
 * latches and, when it needWait, the wait latch.
 */
package com.cytavel.startup;

import android.app.Application;
import android.util.Log;

import com.cytavel.startup.task.Task;
import com.cytavel.startup.util.TaskUbtBean;
import com.cytavel.startup.util.TaskUbtList;
import com.cytavel.startup.v2.task.TaskManager;
import com.cytavel.startup.v2.task.inter.ITaskPriority;
import com.cytavel.startup.v2.task.inter.Priority;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs the start-up tasks in dependency order: main-thread tasks on the thread that calls {@link #start()}, the
 * others on a pool, each once the tasks it depends on have finished. {@link #await()} blocks until every task that
 * {@link Task#needWait()} has finished.
 */
public class TaskDispatcher {

    private static final String TAG = "TaskDispatcher";
    /**
     * Static, so a Task constructed after create() picks up the application in its field
     * initialiser.
     */
    private static Application sApplication;

    private final List<Task> tasks = new ArrayList<>();
    /**
     * Filled in start() before any task is submitted, so the worker threads only read it.
     */
    private final Map<Task, CountDownLatch> depLatches = new HashMap<>();
    /**
     * Keyed by dependency class: a finishing task counts down every task that named its class.
     */
    private final Map<Class<?>, List<Task>> dependents = new HashMap<>();
    private CountDownLatch waitLatch;
    private ExecutorService executor;

    private TaskDispatcher() {
    }

    public static TaskDispatcher create(Application application, boolean isRelease) {
        sApplication = application;
        return new TaskDispatcher();
    }

    public static Application getApplication() {
        return sApplication;
    }

    public TaskDispatcher addTask(Task task) {
        tasks.add(task);
        return this;
    }

    public void start() {
        List<Task> sorted = sort();
        int waitCount = 0;
        for (Task task : sorted) {
            task.setContext(sApplication);
            if (task.needWait()) {
                waitCount++;
            }
            // Dependencies not added here are dropped, so the latch count covers only tasks that
            // will count it down.
            List<Class<? extends Task>> deps = present(task.dependsOn());
            depLatches.put(task, new CountDownLatch(deps.size()));
            for (Class<? extends Task> dep : deps) {
                List<Task> list = dependents.get(dep);
                if (list == null) {
                    list = new ArrayList<>();
                    dependents.put(dep, list);
                }
                list.add(task);
            }
        }
        waitLatch = new CountDownLatch(waitCount);
        // One thread fewer than the processor count, but at least 2: 8 processors give 7 threads,
        // and 2 processors give 2.
        executor = Executors.newFixedThreadPool(Math.max(2, Runtime.getRuntime().availableProcessors() - 1));
        // Pool tasks are queued first so they can start while the main thread works through its
        // own tasks.
        for (final Task task : sorted) {
            if (!task.runOnMainThread()) {
                executor.execute(new Runnable() {
                    @Override
                    public void run() {
                        execute(task);
                    }
                });
            }
        }
        // Sorted order keeps a main-thread task after its dependencies, yet it still blocks here
        // until any pool dependency finishes.
        for (Task task : sorted) {
            if (task.runOnMainThread()) {
                execute(task);
            }
        }
        // shutdown lets queued tasks finish without waiting for them; await() does the waiting,
        // and only for needWait tasks.
        executor.shutdown();
    }

    public void await() {
        try {
            if (waitLatch != null) {
                waitLatch.await();
            }
        } catch (InterruptedException e) {
            // Restores the interrupt flag and returns before the waited tasks have finished.
            Thread.currentThread().interrupt();
        }
    }

    private void execute(Task task) {
        try {
            depLatches.get(task).await();
            long start = System.currentTimeMillis();
            task.run();
            TaskUbtList.getInstance().addTaskUbt(task.getClass().getSimpleName(),
                    String.valueOf(System.currentTimeMillis() - start), TaskUbtBean.TASK_PHASE_APP_START, "task");
        } catch (Throwable t) {
            // one failing task must not hold the launch: its dependents still run
            Log.e(TAG, "task " + task.getClass().getSimpleName() + " failed", t);
        } finally {
            // Also reached when the latch wait is interrupted, so dependents are released even
            // though this task never ran.
            List<Task> list = dependents.get(task.getClass());
            if (list != null) {
                for (Task dependent : list) {
                    depLatches.get(dependent).countDown();
                }
            }
            if (task.needWait()) {
                waitLatch.countDown();
            }
        }
    }

    /** Dependencies that were added to this dispatcher; others are not waited for. */
    private List<Class<? extends Task>> present(List<Class<? extends Task>> deps) {
        List<Class<? extends Task>> result = new ArrayList<>();
        if (deps != null) {
            for (Class<? extends Task> dep : deps) {
                for (Task task : tasks) {
                    if (task.getClass() == dep && !result.contains(dep)) {
                        result.add(dep);
                    }
                }
            }
        }
        return result;
    }

    /** Kahn's order: each task after its dependencies; among ready tasks High priority first, then in added order. */
    private List<Task> sort() {
        List<Task> remaining = new ArrayList<>(tasks);
        List<Task> sorted = new ArrayList<>();
        List<Class<?>> done = new ArrayList<>();
        while (!remaining.isEmpty()) {
            Task next = null;
            for (Task task : remaining) {
                // A task is ready when all its present dependencies are already done. Among ready
                // tasks the first in added order wins, unless a later one is High and the current
                // pick isn't.
                if (done.containsAll(present(task.dependsOn())) && (next == null || before(task, next))) {
                    next = task;
                }
            }
            if (next == null) {
                // If no task is ready while tasks remain, they form a cycle, and start() throws
                // before any task runs.
                throw new IllegalStateException("start-up tasks depend on each other in a cycle: " + remaining);
            }
            remaining.remove(next);
            sorted.add(next);
            done.add(next.getClass());
        }
        return sorted;
    }

    private static boolean before(Task task, Task current) {
        // Applies only when priority is enabled; two High tasks keep their added order, since
        // neither beats the other.
        return TaskManager.isPriorityEnabled() && isHigh(task) && !isHigh(current);
    }

    private static boolean isHigh(Task task) {
        return task instanceof ITaskPriority && ((ITaskPriority) task).getPriority() == Priority.High;
    }
}
