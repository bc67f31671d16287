package com.cytavel.startup.util;

/** How long one start-up task took, and in which phase of the launch. */
public class TaskUbtBean {

    public static final String TASK_PHASE_APP_START = "appStart";
    public static final String TASK_PHASE_HOMEPAGE_START = "homepageStart";

    public final String taskName;
    public final String duration;
    public final String phase;
    public final String type;

    public TaskUbtBean(String taskName, String duration, String phase, String type) {
        this.taskName = taskName;
        this.duration = duration;
        this.phase = phase;
        this.type = type;
    }
}
