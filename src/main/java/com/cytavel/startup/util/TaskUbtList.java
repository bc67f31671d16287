package com.cytavel.startup.util;

import java.util.ArrayList;
import java.util.List;

/** Collects the durations of the start-up tasks until they are reported. */
public final class TaskUbtList {

    private static final TaskUbtList INSTANCE = new TaskUbtList();

    private final List<TaskUbtBean> list = new ArrayList<>();

    private TaskUbtList() {
    }

    public static TaskUbtList getInstance() {
        return INSTANCE;
    }

    public synchronized void addTaskUbt(String taskName, String duration, String phase, String type) {
        list.add(new TaskUbtBean(taskName, duration, phase, type));
    }

    /** Hands over the durations collected so far, for reporting, and starts a new list. */
    public synchronized List<TaskUbtBean> takeAll() {
        List<TaskUbtBean> taken = new ArrayList<>(list);
        list.clear();
        return taken;
    }

}
